package app.ui.shape;

import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.imageview.ShapeableImageView;

import app.drawable.ShapeDrawable;

public final class ShapeOutlineProvider extends ViewOutlineProvider {

  public final Rect outlineBounds = new Rect();
  public final ShapeableImageView shape;

  public ShapeOutlineProvider(ShapeableImageView shapeableImageView) {
    shape = shapeableImageView;
  }

  @Override
  public final void getOutline(View view, Outline outline) {
    // With no o set, the outline is left as the platform passed it.
    if (shape.o == null) {
      return;
    }
    // Built on first call and reused on every later outline request.
    if (shape.n == null) {
      shape.n = new ShapeDrawable(shape.o);
    }
    RectF bounds = shape.e;
    // Reuses one Rect to avoid allocating per call; each edge is rounded, so 0.4..10.6 becomes
    // 0..11.
    bounds.round(outlineBounds);
    shape.n.setBounds(outlineBounds);
    shape.n.getOutline(outline);
  }
}
