/*
 * Runs one of three steps of the film details screen for FilmDetailsActivity, chosen by action.
 * Action 0 turns ratingText into a rating display, action 1 reposts this task as action 2 on the
 * activity handler, and any other action shows the synopsis and reveals the given view.
 */
package app.epg;

import android.view.View;

import com.albevo.wave_iptv.FilmDetailsActivity;

public final class FilmDetailsTask implements Runnable
{
    public final int action;
    public final FilmDetailsActivity activity;
    public final View view;

    public FilmDetailsTask(FilmDetailsActivity activity, View view, int action)
    {
        this.action = action;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run()
    {
        View targetView = this.view;
        FilmDetailsActivity filmDetailsActivity = this.activity;
        switch (action) {
            case 0:
                int defaultIndex = FilmDetailsActivity.DEFAULT_INDEX;
                filmDetailsActivity.getClass();
                try {
                    // For example, "7.4" posts a FilmRatingRunnable with 3.7 and 7.4; "0" or a
                    // negative value posts ViewActionRunnable3 mode 0, and text such as "N/A"
                    // posts mode 1. A null ratingText makes parseFloat throw NullPointerException,
                    // which this catch does not take.
                    float rating = Float.parseFloat(filmDetailsActivity.ratingText);
                    if (rating <= 0.0f) {
                        filmDetailsActivity.handler.post(new ViewActionRunnable3(targetView, 0));
                    } else {
                        filmDetailsActivity.handler.post(new FilmRatingRunnable(filmDetailsActivity, rating / 2.0f, rating, targetView));
                    }
                    return;
                } catch (NumberFormatException e) {
                    filmDetailsActivity.handler.post(new ViewActionRunnable3(targetView, 1));
                    return;
                }
            case 1:
                filmDetailsActivity.handler.post(new FilmDetailsTask(filmDetailsActivity, targetView, 2));
                return;
            default:
                filmDetailsActivity.summaryView.setText(filmDetailsActivity.synopsis);
                // 0 is View.VISIBLE.
                targetView.setVisibility(0);
                // Posting to summaryView queues FilmDetailsRunnable mode 5 behind the text change
                // just made.
                filmDetailsActivity.summaryView.post(new FilmDetailsRunnable(filmDetailsActivity, 5));
                return;
        }
    }
}
