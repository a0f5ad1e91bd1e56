/*
 * Supplies an image for a key by calling LoadingActivity.loadImage, as a
 * java.util.function.Supplier that defers the work until get() is called. Every kind runs the same
 * call.
 */
package app.epg;

import com.bumptech.glide.request.RequestOptions;

import com.albevo.wave_iptv.LoadingActivity;

import java.util.function.Supplier;

public final class LoadingSupplier implements Supplier {
    public final LoadingActivity activity;
    public final String key;
    public final int kind;

    /**
     * The key is stored as given and passed unchanged to loadImage.
     */
    public LoadingSupplier(LoadingActivity loadingActivity, String str, int i) {
        this.kind = i;
        this.activity = loadingActivity;
        this.key = str;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        // Nothing is cached here: each get() calls loadImage again.
        switch (this.kind) {
            case 0:
                RequestOptions activityTag = LoadingActivity.DEFAULT_OPTIONS;
                return this.activity.loadImage(this.key);
            case 1:
                RequestOptions activityTag2 = LoadingActivity.DEFAULT_OPTIONS;
                return this.activity.loadImage(this.key);
            case 2:
                RequestOptions activityTag3 = LoadingActivity.DEFAULT_OPTIONS;
                return this.activity.loadImage(this.key);
            default:
                RequestOptions activityTag4 = LoadingActivity.DEFAULT_OPTIONS;
                return this.activity.loadImage(this.key);
        }
    }
}
