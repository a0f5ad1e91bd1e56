package app.ui.shape;

import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

public final class ShapeOutlineProvider extends ViewOutlineProvider {

  public final Rect outlineBounds = new Rect();
  public final ShapeableImageView shape;
  /** Draws the view's shape to compute the outline; built on the first outline request. */
  public MaterialShapeDrawable shadowDrawable;

  public ShapeOutlineProvider(ShapeableImageView shapeableImageView) {
    shape = shapeableImageView;
  }

  @Override
  public final void getOutline(View view, Outline outline) {
    ShapeAppearanceModel model = shape.getShapeAppearanceModel();
    // With no shape set, the outline is left as the platform passed it.
    if (model == null) {
      return;
    }
    // Built on first call and reused on every later outline request.
    if (shadowDrawable == null) {
      shadowDrawable = new MaterialShapeDrawable(model);
    }
    // The shape covers the view's content area, inside its padding.
    RectF bounds = new RectF(shape.getPaddingLeft(), shape.getPaddingTop(),
        shape.getWidth() - shape.getPaddingRight(), shape.getHeight() - shape.getPaddingBottom());
    // Reuses one Rect to avoid allocating per call; each edge is rounded, so 0.4..10.6 becomes
    // 0..11.
    bounds.round(outlineBounds);
    shadowDrawable.setBounds(outlineBounds);
    shadowDrawable.getOutline(outline);
  }
}
