/*
 * Glide listener that makes the image view visible once a drawable is ready and does nothing when
 * loading fails. Both callbacks return false, so Glide still applies its default handling of the
 * resource or the error.
 */
package app.epg

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class ImageVisibilityListener(val imageView: ImageView?, val kind: Int) : RequestListener<Drawable> {
    override fun onLoadFailed(error: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        return false
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        if (imageView != null) {
            imageView.visibility = View.VISIBLE
        }
        return false
    }
}
