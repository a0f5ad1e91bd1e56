/*
 * Provides one shared BillingManager per process that starts no billing work: creating it only
 * logs a warning that billing is disabled, and onPurchasesUpdated only logs a debug line.
 * getInstance builds the instance lazily with double-checked locking on the class.
 */
package app.session;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Gestion des abonnements, désactivée : aucun appel réel à Google Play n'est fait.
 */
public final class BillingManager implements PurchasesUpdatedListener {

    /**
     * volatile lets other threads see the fully built instance once getInstance has written it.
     */
    public static volatile BillingManager instance;

    public BillingManager(Context context) {
        new Handler(Looper.getMainLooper());
        new CopyOnWriteArrayList<>();
        new AtomicBoolean(false);

        // Tâches de requête créées mais jamais exécutées
        new BillingQueryTask(this, 0);
        new BillingQueryTask(this, 1);

        context.getApplicationContext();
        Log.w("BillingManager", "Billing désactivé - Play Services indisponible ou flavor Fire");
    }

    // Singleton thread-safe
    public static BillingManager getInstance(Context context) {
        // The first check avoids locking once the instance exists, and the second check, made
        // under the lock, stops two threads that both saw null from each building one. Only the
        // first caller's context is ever passed to the constructor.
        if (instance == null) {
            synchronized (BillingManager.class) {
                if (instance == null) {
                    instance = new BillingManager(context);
                }
            }
        }
        return instance;
    }

    // Ignoré : billing non supporté
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d("BillingManager", "onPurchasesUpdated ignoré: billing non supporté");
    }
}
