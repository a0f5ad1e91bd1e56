/*
 * Exposes a Chip to accessibility services as up to two virtual views: id 0 for the chip body and
 * id 1 for its close icon. getVisibleVirtualViews lists the ids that exist, and
 * onPopulateNodeForVirtualView fills the node for each. The close icon node gets a spoken label,
 * bounds, a click action and the chip's enabled state. The body node gets an empty description and
 * the rect Chip.A.
 */
package chip;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.chip.Chip;
import com.haxapps.waveiptv.R;
import accessibility.AccessibilityActionInfo;
import accessibility.NodeInfoCompat;
import touch.VirtualViewHelper;

import java.util.ArrayList;

public final class ChipAccessibilityHelper extends VirtualViewHelper {
  public final Chip chip;

  public ChipAccessibilityHelper(Chip chip, Chip host) {
    super(host);
    this.chip = chip;
  }

  @Override
  public final void getVisibleVirtualViews(ArrayList virtualViewIds) {
    // Id 0 is listed unconditionally, so the body node always exists.
    virtualViewIds.add(0);

    Rect closeIconBounds = Chip.A;
    if (chip.c()) {
      ChipDrawable tmpDrawable = chip.e;
      // Id 1 is added only when chip.c() is true, the drawable is non-null and reports a visible
      // close icon, and chip.k is non-null.
      if (tmpDrawable != null && tmpDrawable.closeIconVisible && chip.k != null) {
        // only add close icon when available
        virtualViewIds.add(1);
      }
    }
  }

  @Override
  public final void onPopulateNodeForVirtualView(int virtualViewId, NodeInfoCompat node) {
    AccessibilityNodeInfo info = node.info;
    if (virtualViewId == 1) {
      CharSequence closeIconTalkBackText = chip.getCloseIconContentDescription();
      if (closeIconTalkBackText != null) {
        node.setContentDescription(closeIconTalkBackText);
      } else {
        CharSequence chipText = chip.getText();
        Context context = chip.getContext();
        int contentDescRes = R.string.mtrl_chip_close_icon_content_description;
        int n = 1;
        Object[] contentDescription = new Object[n];
        // only use text when needed to avoid "null"
        CharSequence output = TextUtils.isEmpty(chipText) ? (CharSequence) "" : chipText;
        contentDescription[0] = output;
        String talkBackLabel = context.getString(contentDescRes, contentDescription).trim();
        node.setContentDescription(talkBackLabel);
      }
      // Bounds come from Chip.a for this chip, and a click action is added. enabled mirrors the
      // chip, so a disabled chip's close icon is reported as disabled.
      Rect closeIconBounds = Chip.a(chip);
      info.setBoundsInParent(closeIconBounds);
      AccessibilityActionInfo actionClick = AccessibilityActionInfo.ACTION_CLICK;
      node.addAction(actionClick);
      boolean isEnabled = chip.isEnabled();
      info.setEnabled(isEnabled);
    } else {
      // Every id other than 1 gets an empty description and the bounds Chip.A.
      node.setContentDescription("");
      Rect emptyBounds = Chip.A;
      info.setBoundsInParent(emptyBounds);
    }
  }
}
