package app.epg;

import app.loading.ActivityTag;

import com.albevo.wave_iptv.LoadingActivity;

import java.util.function.Supplier;

/**
 * Every kind does the same lookup. The kind only tells instances apart.
 */
public final class LoadingSupplier implements Supplier {
    public final LoadingActivity activity;
    public final String key;
    public final int kind;

    public LoadingSupplier(LoadingActivity loadingActivity, String str, int i) {
        this.kind = i;
        this.activity = loadingActivity;
        this.key = str;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        switch (this.kind) {
            case 0:
                ActivityTag activityTag = LoadingActivity.DEFAULT_OPTIONS;
                // The key is resolved on each get() call, not at construction.
                return this.activity.resolveKey(this.key);
            case 1:
                ActivityTag activityTag2 = LoadingActivity.DEFAULT_OPTIONS;
                return this.activity.resolveKey(this.key);
            case 2:
                ActivityTag activityTag3 = LoadingActivity.DEFAULT_OPTIONS;
                return this.activity.resolveKey(this.key);
            default:
                ActivityTag activityTag4 = LoadingActivity.DEFAULT_OPTIONS;
                return this.activity.resolveKey(this.key);
        }
    }
}
