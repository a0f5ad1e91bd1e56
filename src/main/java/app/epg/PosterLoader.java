/*
 * Runnable covering two steps of one image load on the player screen, chosen by the variant.
 * Variant 1 looks up a series by its id in the app database and takes its groupTitle. It then
 * posts a variant 0 loader with that value to the activity's handler. Variant 0 loads the value
 * through Glide as an image source into the ImageView, with rounded corners. It shows the episode
 * placeholder while loading and on error. Because variant 1 posts instead of loading directly, the
 * Glide call runs on the handler's thread.
 */
package app.epg;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;


import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

public final class PosterLoader implements Runnable {
    public final int variant;
    public final VideoPlayerActivity activity;
    public final String value;
    public final ImageView imageView;

    public PosterLoader(VideoPlayerActivity videoPlayerActivity, String str, ImageView imageView, int i) {
        this.variant = i;
        this.activity = videoPlayerActivity;
        this.value = str;
        this.imageView = imageView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.variant) {
            case 0:
                VideoPlayerActivity videoPlayerActivity = this.activity;
                ImageView imageView = this.imageView;
                String str = this.value;
                String[] strArr = VideoPlayerActivity.FORCED_KEYWORDS;
                videoPlayerActivity.getClass();
                // A null or empty value leaves the ImageView untouched, with no placeholder set.
                if (str != null && !str.isEmpty()) {
                    RequestBuilder<Drawable> request = Glide.with(videoPlayerActivity.getApplicationContext()).load(str).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).error(R.drawable.placeholder_episode).placeholder(R.drawable.placeholder_episode);
                    // The 300 px radius is applied to the bitmap after decoding.
                    RequestOptions transition = RequestOptions.bitmapTransform(new RoundedCorners(300));
                    request.apply(transition).into(imageView);
                }
                break;
            default:
                // Looks up the series entry, then posts the image load to the handler
                VideoPlayerActivity videoPlayerActivity2 = this.activity;
                String str2 = this.value;
                ImageView imageView2 = this.imageView;
                String[] strArr2 = VideoPlayerActivity.FORCED_KEYWORDS;
                videoPlayerActivity2.getClass();
                try {
                    String str3 = null;
                    // A series that is not found yields null, which is still posted; variant 0
                    // then does nothing.
                    SerieEntity serieEntity = AppDatabase.getInstance(videoPlayerActivity2.getApplicationContext()).getSerieDao().findByIdString(str2);
                    if (serieEntity != null) {
                        str3 = serieEntity.groupTitle;
                    }
                    videoPlayerActivity2.handler.post(new PosterLoader(videoPlayerActivity2, str3, imageView2, 0));
                    break;
                } catch (Exception unused) {
                    break;
                }
        }
    }
}
