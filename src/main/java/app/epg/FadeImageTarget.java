/*
 * Glide target that puts a loaded drawable into an ImageView. When a placeholder was given at
 * construction, it cross-fades from that placeholder over 300 ms; otherwise it sets the image at
 * once as soon as Glide calls onResourceReady.
 */
package app.epg;

import com.bumptech.glide.request.transition.Transition;

import com.bumptech.glide.request.target.CustomTarget;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

/**
 * Charge une image dans une ImageView avec un fondu enchaîné (300ms)
 * depuis le placeholder courant vers l'image chargée.
 */
public final class FadeImageTarget extends CustomTarget<Drawable> {
    public final int variant;
    public final ImageView imageView;
    public final Drawable placeholder;

    public FadeImageTarget(Drawable placeholder, ImageView imageView, int variant) {
        super();
        this.variant = variant;
        this.placeholder = placeholder;
        this.imageView = imageView;
    }

    @Override
    public final void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        Drawable drawable = resource;
        Drawable old = this.placeholder;
        // Without a starting drawable a TransitionDrawable has nothing to fade from, so the result
        // is shown directly.
        if (old == null) {
            this.imageView.setImageDrawable(drawable);
            return;
        }
        Drawable[] drawableArr = {old, drawable};
        TransitionDrawable transitionDrawable = new TransitionDrawable(drawableArr);
        this.imageView.setImageDrawable(transitionDrawable);
        // Layer 0 is the old drawable and layer 1 the new one; startTransition fades layer 1 in
        // over 300 ms.
        transitionDrawable.startTransition(300);
    }

    @Override
    public final void onLoadCleared(Drawable drawable) {
        // Rien à libérer
    }
}
