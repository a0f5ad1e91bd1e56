package app.epg;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/**
 * Auto-scrolls the list while DPAD_UP or DPAD_DOWN is held. The same instance filters keys and is
 * the posted Runnable, so removeCallbacks(this) cancels only its own pending step.
 */
public final class KeyRepeatScroller implements Runnable {
        public final VideoPlayerActivity_TV activity;
        public final RecyclerView list; // may be null
        public final Handler handler = new Handler(Looper.getMainLooper());

        public boolean active = false;
        public int keyCode = 0;

        public KeyRepeatScroller(VideoPlayerActivity_TV activity, RecyclerView list) {
            this.activity = activity;
            this.list = list;
        }

        /**
         * Intercepte l’événement clavier pour gérer :
         * - le déclenchement du scroll après un appui suffisamment long,
         * - l’arrêt du scroll lors du relâchement de la touche,
         * - la non-invasion des autres touches / conditions.
         *
         * @param keyCode  code de la touche (DPAD_UP ou DPAD_DOWN attendu)
         * @param event    événement clavier associé
         * @return true si l'événement a été traité / consommé, false sinon
         */
        public boolean handleKey(int keyCode, KeyEvent event) {
            // Ne traiter que les touches de direction vers le haut / le bas
            if (!((keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) || list == null) {
                stop(); // Nettoyage (au cas où un runnable était en cours)
                return false; // On laisse le système gérer la touche
            }

            // Si l'événement a été annulé : stop propre
            if (event.isCanceled()) {
                stop();

                return false;
            }

            // Si l'utilisateur relâche la touche : on stoppe la répétition
            if (event.getAction() == KeyEvent.ACTION_UP) {
                stop();

                return false;
            }

            // Si déjà actif, on ignore les DOWN supplémentaires mais on continue à consommer
            if (active) {
                // While repeating, DOWN repeats are consumed so the system does not move focus a
                // second time. Any other action passes through unconsumed.
                return event.getAction() == KeyEvent.ACTION_DOWN;
            }

            // Ignorer les premiers événements tant que l'appui n'a pas duré 500 ms
            if (event.getEventTime() - event.getDownTime() < 500L) {
                return false;
            }

            // Appui "long" utilisable : on démarre le scroller si ACTION_DOWN
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                this.keyCode = keyCode;

                if (!this.active) {
                    this.active = true;
                    // Drops any pending step before posting, so only one chain of run() calls
                    // exists at a time.
                    handler.removeCallbacks(this);
                    handler.post(this);
                }

                return true; // on consomme la touche
            }

            // Autres actions : ne pas consommer
            return false;
        }

        /**
         * Arrête la répétition et nettoie le handler.
         */
        public void stop() {
            active = false;
            handler.removeCallbacks(this);
        }

        /**
         * Runnable réalisant un petit déplacement vertical dans la RecyclerView tant que la touche reste maintenue.
         * Se replanifie toutes les 110 ms.
         */
        @Override
        public void run() {
            // A step already taken off the queue can still run after stop(); this check ends the
            // chain.
            if (!active || list == null) {
                return;
            }

            RecyclerView.Adapter<?> adapter = list.getAdapter();
            final int itemCount = (adapter != null) ? adapter.getItemCount() : 0;

            // Si le contenu est insuffisant pour scroller, on arrête
            if (adapter == null || itemCount <= 1) {
                stop();

                return;
            }


            // Position courante du focus
            View focused = list.findFocus();

            int pos = -1;

            if (focused != null) {
                android.view.View child = list.findContainingItemView(focused);

                if (child != null) {
                    pos = list.getChildLayoutPosition(child);
                }
            }


            // Si le focus est déjà en bout de liste (ou la touche n'est pas verticale), on stoppe
            if (pos != -1 && (keyCode == KeyEvent.KEYCODE_DPAD_UP ? pos <= 0 : keyCode != KeyEvent.KEYCODE_DPAD_DOWN || pos >= itemCount - 1)) {
                stop();

                return;
            }

            // The next step is posted only after a move, every 110 ms, which is about 9 steps per
            // second.
            VideoPlayerActivity_TV.moveFocusVertically(list, keyCode);

            // Replanifie l'exécution
            handler.postDelayed(this, 110L);
        }
    }
