package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.datatransport.TransportScheduleCallback;

import app.intro.ContentCounts;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.BiFunction;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import android.util.Pair;

/**
 * The app's stateless callbacks, one per kind: completion and error handlers of background jobs,
 * the combiner of two counts, and a fallback value. Kind 6 is also the search results' item-click
 * listener (the adapter calls nothing on it).
 */
public final class StatelessCallback implements Action, Consumer<Object>, BiFunction<Object, Object, Object>,
        Function<Object, Object>, TransportScheduleCallback, app.epg.OnItemClickListener {
    public final int kind;

    public StatelessCallback(int kind) {
        this.kind = kind;
    }

    /** Tag of the screen whose job this callback ends. */
    private String tag() {
        switch (kind) {
            case 4:
            case 5:
            case 6:
                return "GlobalSearchActivity";
            case 7:
            case 8:
                return "M3ULoadingActivity";
            case 13:
            case 14:
                return "AppIntroActivity";
            default:
                return "FilmsActivity";
        }
    }

    /** Completion of a job whose result the job itself already applied. */
    @Override
    public final void run() {
        Log.d(tag(), "Tâche d'arrière-plan terminée");
    }

    /** A job's error is logged; a success value (search preload, kind 4) needs nothing more. */
    @Override
    public final void accept(Object value) {
        if (value instanceof Throwable) {
            Log.e(tag(), "Erreur de la tâche d'arrière-plan", (Throwable) value);
        }
    }

    /** Kind 3: the two counts of a zip, first and second. */
    @Override
    public final Object apply(Object first, Object second) {
        return new Pair<>(first, second);
    }

    /** Kind 14: the summary shown when counting the imported content failed: all zero. */
    @Override
    public final Object apply(Object error) {
        if (error instanceof Throwable) {
            Log.e(tag(), "Échec du comptage du contenu importé", (Throwable) error);
        }
        return new ContentCounts();
    }

    /** Kind 19: the result of sending an event; a failure only is logged. */
    @Override
    public final void onSchedule(Exception error) {
        if (error != null) {
            Log.w("TransportRuntime", "Envoi de l'événement échoué", error);
        }
    }
}
