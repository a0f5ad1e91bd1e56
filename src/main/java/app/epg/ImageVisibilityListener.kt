package app.epg

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

class ImageVisibilityListener(val imageView: ImageView?, val kind: Int) : m5.f_2<Drawable> {
    /**
     * Returning false does not mark the failure as handled, and the view stays as it was.
     */
    override fun b(error: x4.s_2?, model: Any?, target: n5.g_2<Drawable>): Boolean {
        return false
    }

    override fun h(
        resource: Drawable,
        model: Any,
        target: n5.g_2<Drawable>,
        dataSource: v4.a_2
    ) {
        // The view is shown only after a drawable has loaded.
        if (imageView != null) {
            imageView.visibility = View.VISIBLE
        }
    }
}
