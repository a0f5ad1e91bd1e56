/*
 * Image transformation that center-crops the source into the output size and darkens its edges
 * with a radial gradient. transform draws the scaled bitmap onto an ARGB bitmap taken from the
 * pool, then paints the gradient over it. The cache key is a fixed string, so every instance
 * shares one disk-cache identity.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Transformation d'image qui ajoute un effet vignette
 * Utilise un gradient radial pour effet vignetting
 */
public final class VignetteTransformation extends BitmapTransformation {

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update("vignette".getBytes());
    }

    @Override
    public final Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // A requested size of zero or less falls back to the source's own size.
        int width = outWidth > 0 ? outWidth : toTransform.getWidth();
        int height = outHeight > 0 ? outHeight : toTransform.getHeight();
        
        // If the size is still not positive, the source is returned unchanged.
        if (width <= 0 || height <= 0) return toTransform;
        
        Bitmap source = toTransform;
        // A software Canvas cannot draw a hardware bitmap, so an ARGB copy is made. If copying
        // fails, the original is returned without the effect.
        if (toTransform.getConfig() == Bitmap.Config.HARDWARE) {
            Bitmap copy = null;
            try {
                copy = toTransform.copy(Bitmap.Config.ARGB_8888, false);
            } catch (IllegalStateException ignored) {}
            if (copy == null) {
                return toTransform;
            }
            source = copy;
        }

        // Reuses a bitmap from the pool when one fits, and allocates a new one when the pool
        // returns null.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        // Marked as having alpha so the translucent gradient blends with the pixels below it.
        result.setHasAlpha(true);
        
        Canvas canvas = new Canvas(result);
        
        // 1. Dessiner l'image originale redimensionnée
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        
        // Scale to fill (centerCrop)
        float scaleX = (float) width / source.getWidth();
        float scaleY = (float) height / source.getHeight();
        // The larger scale fills the whole output and crops the overflow. Example: a 200x100
        // source into 100x100 gives scales 0.5 and 1.0, so the scale is 1.0 and 100 pixels are
        // cut, 50 on each side.
        float scale = Math.max(scaleX, scaleY);
        
        float targetScaleWidth = source.getWidth() * scale;
        float targetScaleHeight = source.getHeight() * scale;
        
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Shifts the scaled image so the crop is split evenly on both sides.
        matrix.postTranslate((width - targetScaleWidth) / 2f, (height - targetScaleHeight) / 2f);
        
        canvas.drawBitmap(source, matrix, p);
        
        // 2. Créer et appliquer le gradient radial (vignette)
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        
        // Gradient radial noir transparent au centre -> noir semi-transparent aux bords
        int[] colors = new int[]{
            Color.TRANSPARENT,           // Centre transparent
            Color.parseColor("#88000000") // Bords noirs (53% opacité)
        };
        
        // The inner 60% of the radius stays fully clear, and the darkening ramps up from there to
        // the outer edge.
        float[] positions = new float[]{0.6f, 1.0f}; // Gradient commence à 60% du rayon
        
        // The radius is half the diagonal, so the outer colour lands exactly on the corners.
        // Example: for 100x100 the radius is about 70.7, so darkening starts about 42.4 from the
        // center.
        RadialGradient gradient = new RadialGradient(
            width / 2f,                    // Centre X
            height / 2f,                   // Centre Y
            (float) Math.hypot(width / 2f, height / 2f), // Rayon = diagonale /2
            colors,
            positions,
            Shader.TileMode.CLAMP
        );
        
        paint.setShader(gradient);
        // Covers the whole output. CLAMP keeps anything past the radius at the outer colour.
        canvas.drawRect(0, 0, width, height, paint);
        
        return result;
    }
}
