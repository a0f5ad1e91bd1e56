/*
 * Runs after a QR bitmap has been made and decides whether it is still wanted. It is shown only if
 * visibleFlag[0] is true and tagHolder[0] still equals the content the bitmap was made for. A
 * stale or unseen bitmap is recycled instead, releasing its pixel memory, since no view will hold
 * it.
 */
package app.playback;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/**
 * Applies a generated QR bitmap to the QR ImageView if the dialog is still shown
 * and the expected content still matches, otherwise recycles the bitmap.
 */
public final class QrImageUpdater implements Runnable {
    public final boolean[] visibleFlag;
    public final String[] tagHolder;
    public final String expectedTag;
    public final Bitmap qrBitmap;
    public final TextView labelView;
    public final ImageView qrView;
    public final VideoPlayerActivity_TV activity;

    public QrImageUpdater(boolean[] visibleFlag, String[] tagHolder, String expectedTag, Bitmap qrBitmap, TextView labelView, ImageView qrView, VideoPlayerActivity_TV activity) {
        this.visibleFlag = visibleFlag;
        this.tagHolder = tagHolder;
        this.expectedTag = expectedTag;
        this.qrBitmap = qrBitmap;
        this.labelView = labelView;
        this.qrView = qrView;
        this.activity = activity;
    }

    @Override
    public void run() {
        boolean visible = visibleFlag[0];
        Bitmap bitmap = qrBitmap;
        // TextUtils.equals matches two nulls, so a null expected tag passes when the holder is
        // also null.
        if (visible && TextUtils.equals(tagHolder[0], expectedTag)) {
            boolean hasBitmap = bitmap != null;
            TextView label = labelView;
            // The label is shown only alongside a bitmap and hidden when none was produced.
            if (label != null) label.setVisibility(hasBitmap ? View.VISIBLE : View.GONE);

            ImageView imageView = qrView;
            if (imageView != null) {
                if (hasBitmap) {
                    imageView.setImageBitmap(bitmap);
                    imageView.setContentDescription(activity.getString(R.string.diagnostics_qr_content_description));
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    // With no bitmap, the old image is cleared so an outdated code is not left on
                    // screen.
                    imageView.setImageDrawable(null);
                    imageView.setVisibility(View.GONE);
                }
            }
        } else if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
