package app.epg;

import app.adapters.ResultClickCallback;

import android.view.View;

public final class ItemLongClickListener2 implements View.OnLongClickListener {
    public final int kind;
    public final Object item;
    public final EpgLoader host;
    public ItemLongClickListener2(EpgLoader oArg, Object varArg, int flag) { this.kind = flag; this.host = oArg; this.item = varArg; }
    @Override public final boolean onLongClick(View view) {
        boolean handled;
        switch (this.kind) {

            // With no listener set, this returns false and the long press is not consumed. The
            // listener is cast to GlobalSearchClickHandler, so any other ResultClickCallback type
            // would throw.
            default: { handled = false; EpgLoader adapter = this.host; ResultClickCallback handlerWrap = (ResultClickCallback) adapter.longClickListener; if (handlerWrap != null) handled = ((GlobalSearchClickHandler) handlerWrap).openSearchResult(this.item); return handled; }
        }
    }
}
