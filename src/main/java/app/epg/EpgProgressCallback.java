/*
 * Holds a little captured state for two unrelated callbacks. Built with a view holder and a paging
 * state, it is an item-ready callback that applies a selection only while its own request is still
 * the latest. Built with a request id, a count and a kind, it turns EPG promotion stage events
 * into progress reports between 97 and 100 percent. Those reports go either to an update service,
 * with counts, or to a ProgressCallback, with text only.
 */
package app.epg;

import android.content.Context;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.UpdateService;

import app.playlist.update.ProgressCallback;
import app.playlist.update.UpdateServiceLogic;

import app.util.EpgPromoteState;

public final class EpgProgressCallback implements ItemReadyCallback {
    public final int kind;
    public final Object target;
    public final int arg;

    /**
     * Holds the column in the first constructor and the count in the second; reportEpgProgress
     * uses it as the completed count when mode is not positive.
     */
    public final int fallbackValue;
    public final Object extra;

    public EpgProgressCallback(SectionViewHolder h, PagingState item, int generation, int column) {
        this.kind = 0;
        this.target = h;
        this.extra = item;
        this.arg = generation;
        this.fallbackValue = column;
    }

    @Override
    public void onItemReady(SectionViewHolder h) {
        SectionViewHolder self = (SectionViewHolder) this.target;
        PagingState cb = (PagingState) this.extra;
        // Both the id and the request counter must still equal the values captured at creation; if
        // another request started in the meantime, the selection is dropped.
        if (self.adapter.lastRequestedId == cb.id && self.adapter.requestCounter == this.arg)
            h.applySelection(this.fallbackValue, this.arg);
    }

    public EpgProgressCallback(int requestId, int currentCount, int kind, Object target, Object extra) {
        this.kind = kind;
        this.target = target;
        this.arg = requestId;
        this.extra = extra;
        this.fallbackValue = currentCount;
    }

    /**
     * mode is the number of items so far, and percent is the total when positive, otherwise arg is
     * used. currentCount is a stage code that EpgPromoteState.ordinal maps to a stage index from 0
     * to 3; any other index reports nothing.
     */
    public void reportEpgProgress(int mode, int percent, int currentCount) {
        int requestId = this.arg;
        int fallback = this.fallbackValue;
        Object target = this.target;
        Object extra = this.extra;
        switch(this.kind) {
            case 1: {
                UpdateService service = (UpdateService) target;
                Context service2 = (UpdateService)extra;
                int total = percent > 0 ? percent : requestId;
                int percentx;
                int stageLabel;
                switch(EpgPromoteState.ordinal(currentCount)) {
                    case 0:
                        stageLabel = R.string.update_epg_promoting_prepare;
                        percentx = 97;
                        service.reportContentProgress("epg", percentx, mode, service2.getString(stageLabel), total);
                        break;
                    case 1:
                        stageLabel = R.string.update_epg_promoting_copy;
                        // The copy stage spans 97 to 99 percent. With 500 of 1000 copied, 500 * 2
                        // / 1000 = 1 gives 98; a quotient above 2 is capped at 2, and a zero total
                        // stays at 97.
                        percentx = total > 0 ? 97 + Math.min(2, (int)((float)mode * 2.0F / (float)total)) : 97;
                        Object[] stageArgs = new Object[]{mode, total};
                        service.reportContentProgress("epg", percentx, mode, service2.getString(stageLabel, stageArgs), total);
                        break;
                    case 2:
                        stageLabel = R.string.update_epg_promoting_cleanup;
                        percentx = 99;
                        service.reportContentProgress("epg", percentx, mode, service2.getString(stageLabel), total);
                        break;
                    case 3:
                        stageLabel = R.string.update_epg_completed;
                        // A completed stage that reports no count falls back to the captured
                        // count, and a zero total is then replaced by that count.
                        int finalCount = mode > 0 ? mode : fallback;
                        total = total > 0 ? total : finalCount;
                        percentx = 100;
                        Object[] stageArgs1 = new Object[]{finalCount};
                        service.reportContentProgress("epg", percentx, finalCount, service2.getString(stageLabel, stageArgs1), total);
                }

                return;
            }
            default: {
                // Every kind other than 1 takes this branch, which needs an UpdateServiceLogic
                // target and a ProgressCallback extra.
                UpdateServiceLogic logic = (UpdateServiceLogic) target;

                Context context = logic.context;
                ProgressCallback callback = (ProgressCallback) extra;
                int total = percent > 0 ? percent : requestId;
                int percentx;
                int stageLabel;
                switch(EpgPromoteState.ordinal(currentCount)) {
                    case 0:
                        stageLabel = R.string.update_epg_promoting_prepare;
                        percentx = 97;
                        callback.reportProgress(percentx, context.getString(stageLabel));
                        break;
                    case 1:
                        stageLabel = R.string.update_epg_promoting_copy;
                        percentx = total > 0 ? 97 + Math.min(2, (int)((float)mode * 2.0F / (float)total)) : 97;
                        Object[] stgeArgs2 = new Object[]{mode, total};
                        callback.reportProgress(percentx, context.getString(stageLabel, stgeArgs2));
                        break;
                    case 2:
                        stageLabel = R.string.update_epg_promoting_cleanup;
                        percentx = 99;
                        callback.reportProgress(percentx, context.getString(stageLabel));
                        break;
                    case 3:
                        stageLabel = R.string.update_epg_completed;
                        int finalCount = mode > 0 ? mode : fallback;
                        Object[] stageArgs3 = new Object[]{finalCount};
                        // Unlike the service branch, this one passes only the percentage and the
                        // text, so no total is sent at completion.
                        callback.reportProgress(100, context.getString(stageLabel, stageArgs3));
                }
            }
        }
    }
}
