package androidx.media3.exoplayer.analytics;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.fragment.app.PendingPinStep;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.google.android.gms.tasks.OnFailureListener;
import com.haxapps.waveiptv.R;

import app.cloudsync.CloudFunctionsRepository;
import app.background.BackgroundTask2;
import app.epg.ContentViewHolder2;
import app.epg.FocusCallback;
import app.epg.PagingState;
import app.epg.SectionViewHolder;
import app.session.FilmDaoImpl;
import app.session.SessionManager2;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * A callback holding two values, b and c, chosen by kind: the result of a background load shown
 * in a screen (16), the failure of a row's group or programme load (17–20), the PIN chosen in the
 * create-PIN dialog (22), the focused item of a films section (23), the failure of a cloud call (25). EpgAdapter keeps one as data (b the
 * search adapter, c the programme).
 */
public final class PairCallback implements Consumer<Object>, OnFailureListener, FocusCallback {
    @Nullable
    public final Object b;
    @Nullable
    public final Object c;
    public final int kind;

    public PairCallback(@Nullable Object b, @Nullable Object c, int kind) {
        this.b = b;
        this.c = c;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        switch (kind) {
            case 16:
                // The films or series of the searched key, shown from the top.
                ((FilmsActivity) b).showItems((List) value, true);
                return;
            case 17:
            case 18:
            case 19: {
                // The group of the row could not be read: its label is hidden.
                Log.w("GlobalSearchAdapter", "Groupe introuvable pour " + b, (Throwable) value);
                ((ContentViewHolder2) c).ratingText.setVisibility(View.GONE);
                return;
            }
            case 20: {
                Log.w("GlobalSearchAdapter", "Programme en cours introuvable pour la chaîne " + b, (Throwable) value);
                ContentViewHolder2 holder = (ContentViewHolder2) c;
                if (holder.selectedTextC != null) {
                    holder.selectedTextC.setText(R.string.epg_info_unavailable);
                }
                return;
            }
            default: {
                // Kind 22: the new parental PIN of the active user is saved (as its hash) on the
                // PIN store's executor; the store reports back through PendingPinStep kind 8, which runs the
                // pending action.
                GroupVisibilityListFragment fragment = (GroupVisibilityListFragment) b;
                Context context = fragment.requireContext().getApplicationContext();
                long userId = SessionManager2.getInstance(context).getActiveUserId();
                FilmDaoImpl store = FilmDaoImpl.getInstance(context);
                ((Executor) store.getUpdateAdapter()).execute(
                        new BackgroundTask2(store, (String) value, new PendingPinStep(8, fragment, c, null, null), userId));
                return;
            }
        }
    }

    /**
     * Kind 23: an item of a films section (b the section's holder, c its section) took focus: the
     * section keeps it as its selected item, so a rebind scrolls back to it, and its count shows it.
     */
    @Override
    public void onItemFocusChanged(int position, View view, boolean hasFocus) {
        if (!hasFocus || position < 0) return;
        SectionViewHolder holder = (SectionViewHolder) b;
        holder.selectedPosition = position;
        ((PagingState) c).scrollOffset = position;
        holder.updateCountText(position);
    }

    /** Kind 25: a cloud call failed; its callback gets the error result the failure maps to. */
    @Override
    public void onFailure(@NonNull Exception e) {
        Log.e("CloudFunctions", "Appel cloud échoué", e);
        try {
            ((Consumer<Object>) c).accept(CloudFunctionsRepository.toErrorResult(e));
        } catch (Throwable t) {
            Log.e("CloudFunctions", "Erreur du callback", t);
        }
    }
}
