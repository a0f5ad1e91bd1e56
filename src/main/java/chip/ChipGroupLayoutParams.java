/*
 * Margin-aware layout params for ChipGroup children. Each constructor passes straight to
 * ViewGroup.MarginLayoutParams, building from XML attributes, from an explicit width and height,
 * or from other params.
 */
package chip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class ChipGroupLayoutParams extends ViewGroup.MarginLayoutParams {

  public ChipGroupLayoutParams(Context c, AttributeSet attrs) {
    super(c, attrs);
  }

  public ChipGroupLayoutParams(int width, int height) {
    super(width, height);
  }

  public ChipGroupLayoutParams(ViewGroup.LayoutParams p) {
    super(p);
  }
}
