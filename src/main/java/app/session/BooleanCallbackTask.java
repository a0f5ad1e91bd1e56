package app.session;

import app.epg.GroupLockAction;

/**
 * Transmet un résultat booléen (ex: le statut de verrouillage) à une interface de rappel.
 * Posté via le Handler du gestionnaire après l'action de fond.
 */
public final class BooleanCallbackTask implements Runnable {

    public final int kind;
    public final GroupLockAction callback;
    public final boolean value;

    /**
     * Constructeur.
     * @param callback L'interface de rappel à déclencher.
     * @param value La valeur booléenne résultante (ex: le statut de verrouillage).
     * @param kind Le type de notification.
     */
    public BooleanCallbackTask(GroupLockAction callback, boolean value, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.value = value;
    }

    /**
     * Exécute l'appel de rappel.
     */
    @Override
    public final void run() {
        // Every kind passes the value unchanged to onPermissionResult, so kind has no effect on
        // the call. This task is posted back once the background lookup ends.
        switch (this.kind) {
            case 0:
                callback.onPermissionResult(value);
                break;
            default:
                callback.onPermissionResult(value);
                break;
        }
    }
}
