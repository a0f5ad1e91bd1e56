/*
 * Deferred focus and scroll steps for the films screen, posted as Runnables whose action code
 * picks one step. Several actions chain through a delay so a row has been laid out before focus is
 * asked for. Action 4 scrolls the content list and posts action 6 after 150 ms, 7 posts code 12
 * after 120 ms, 9 posts action 2 after 120 ms, and 10 posts action 3 on the main looper after 100
 * ms. Action 0 applies item details only if the pending view still has focus and its item key
 * still matches the activity's last title.
 */
package app.epg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import java.util.Objects;

public final class DelayedFocusTask implements Runnable {

  /**
   * Codes 0 to 11 have their own branches; any other value, such as the 12 posted by action 7,
   * runs the default branch, which focuses the main list row.
   */
  public final int action;

  public final FilmsActivity activity;

  public final int position;

  public DelayedFocusTask(FilmsActivity activity, int position, int action) {
    this.action = action;
    this.activity = activity;
    this.position = position;
  }

  @Override
  public void run() {
    switch (action) {
      case 0 -> {
        // The view behind the pending update; if it is gone or has lost focus since posting, the
        // update is stale and is dropped.
        View v = activity.pendingFocusRef != null ? activity.pendingFocusRef.get() : null;

        if (v == null || !v.hasFocus()) {
          Log.d("FadeMove", "Annulation mise à jour détails: vue plus focus");

          return;
        }

        // Keeps getItem within bounds: with 5 items, position 5 is rejected because the valid
        // indices are 0 to 4.
        if (activity.filmsAdapter == null || position < 0 || position >= activity.filmsAdapter.items.size()) {
          Log.d("FadeMove", "Annulation mise à jour détails: position hors bornes");

          return;
        }

        Object current = activity.filmsAdapter.getItem(position);
        String key = FilmsActivity.itemKey(current);

        // The user may have moved on between posting and running. Details are applied only while
        // the key still equals lastTitle, and Objects.equals lets two null keys match.
        if (!Objects.equals(key, activity.lastTitle)) {
          Log.d(
              "FadeMove",
              "Annulation mise à jour détails: clé différente (" + activity.lastTitle + " vs "
                  + key + ")");

          return;
        }

        activity.currentQuery = key;

        Log.d("FadeMove", "Application détails pour " + key);

        activity.loadMediaDetails(position, current);
        activity.updateCounter(position);
        // Clearing both pending fields last marks the deferred update as used.
        activity.pendingFocusRunnable = null;
        activity.pendingFocusRef = null;
      }

      case 1 -> {
        activity.focusItemAt(position, 0);
      }

      case 2 -> {
        // The view holder may be null when the row is not attached
        RecyclerView.ViewHolder vh = activity.recyclerView.findViewHolderForAdapterPosition(position);
        // Falling back to the list itself keeps focus inside the RecyclerView when the row has no
        // view holder.
        View view = vh != null ? vh.itemView : null;

        if (view != null) {
          view.requestFocus();
        } else {
          activity.recyclerView.requestFocus();
        }
      }

      case 3 -> {
        // Without a layout manager no focus is requested at all.
        if (activity.contentRecycler.getLayoutManager() != null) {
          // The view holder may be null when the row is not attached
          RecyclerView.ViewHolder vh = activity.contentRecycler.findViewHolderForAdapterPosition(position);
          View view = vh != null ? vh.itemView : null;

          if (view != null) {
            view.requestFocus();
          } else {
            activity.contentRecycler.requestFocus();
          }
        }
      }

      case 4 -> {
        RecyclerView.LayoutManager layoutManager = activity.contentRecycler.getLayoutManager();

        // The sticky manager is checked first so its centered scroll wins; a plain
        // LinearLayoutManager puts the row at the top with offset 0.
        if (layoutManager instanceof StickyFocusLinearLayoutManager) {
          ((StickyFocusLinearLayoutManager) layoutManager).scrollToPositionCentered(activity.contentRecycler, position);
        } else if (layoutManager instanceof LinearLayoutManager) {
          ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
          activity.contentRecycler.scrollToPosition(position);
        }

        // The 150 ms gives the scroll time to lay the row out before action 6 focuses it.
        activity.contentRecycler.postDelayed(
            new DelayedFocusTask(
                activity,
                position,
                6),
            150);
      }

      case 5 -> {
        // Needs a layout manager on recyclerView; findViewByPosition gives null for a row that is
        // not laid out, and focus is then left as it is.
        View view = activity.recyclerView.getLayoutManager().findViewByPosition(position);

        if (view != null) {
          view.requestFocus();
        }
      }

      case 6 -> {
        if (activity.contentRecycler.getLayoutManager() != null) {
          // The view holder may be null when the row is not attached
          RecyclerView.ViewHolder vh = activity.contentRecycler.findViewHolderForAdapterPosition(position);
          View view = vh != null ? vh.itemView : null;

          if (view != null) {
            view.requestFocus();
          } else {
            activity.contentRecycler.requestFocus();
          }
        }
      }

      // Code 12 is not a named branch, so the follow-up runs the default branch.
      case 7 -> {
        // First step: scroll to position
        activity.recyclerView.scrollToPosition(position);

        // Second step: demander le focus après un délai
        activity.recyclerView.postDelayed(
            new DelayedFocusTask(
                activity,
                position,
                12),
            120);
      }

      case 8 -> {
        activity.focusItemAt(position, 0);
      }

      case 9 -> {
        RecyclerView.LayoutManager layoutManager1 = activity.recyclerView.getLayoutManager();

        // Without a layout manager the scroll is skipped, but action 2 is still posted.
        if (layoutManager1 != null) {
          layoutManager1.scrollToPosition(position);
        }

        // Demande le focus après un délai
        activity.recyclerView.postDelayed(
            new DelayedFocusTask(
                activity,
                position,
                2),
            120);
      }

      case 10 -> {
        // Scroll AVANT de demander le focus
        RecyclerView.LayoutManager layoutManager = activity.contentRecycler.getLayoutManager();

        if (layoutManager != null) {
          if (layoutManager instanceof LinearLayoutManager) {
            // Any LinearLayoutManager gets a smooth scroll; other managers jump straight to the
            // row.
            layoutManager.smoothScrollToPosition(activity.contentRecycler, null, position);
          } else {
            layoutManager.scrollToPosition(position);
          }

          // Demande le focus après un délai
          new Handler(Looper.getMainLooper())
              .postDelayed(
                  new DelayedFocusTask(
                      activity,
                      position,
                      3),
                  100);
        }
      }

      case 11 -> {
        // Works like action 5, but on the films menu list.
        View view = activity.filmsMenuRecycler.getLayoutManager().findViewByPosition(position);

        if (view != null) {
          view.requestFocus();
        }
      }

      default -> {
        // The view holder may be null when the row is not attached
        RecyclerView.ViewHolder vh = activity.recyclerView.findViewHolderForAdapterPosition(position);
        View view = vh != null ? vh.itemView : null;

        if (view != null) {
          view.requestFocus();
        } else {
          activity.recyclerView.requestFocus();
        }
      }
    }
  }
} // end DelayedFocusTask
