/*
 * Shows and hides a profile card's edit/delete icon row as focus moves among the avatar and the
 * two icons. One listener class serves all three views, and the code given at construction tells
 * it which view it is on. The row stays shown while any of the three holds focus. It is hidden,
 * and both icons are made unfocusable, only when the view that loses focus sees neither of the
 * other two holding it.
 */
package app.ui;

import android.util.Log;
import android.view.View;

public final class AvatarFocusListener implements View.OnFocusChangeListener {
    /**
     * ProfileViewHolder passes 0 for the avatar, 1 for the edit icon and 2 for the delete icon;
     * any value other than 0 or 1 runs the delete-icon branch.
     */
    public final int focusType;

    public final ProfileViewHolder holder;

    public AvatarFocusListener(ProfileViewHolder profileViewHolder, int n2) {
        this.focusType = n2;
        this.holder = profileViewHolder;
    }

    @Override
    public final void onFocusChange(View defaultValue, boolean bl) {
        switch (this.focusType) {
            case 0: {
                ProfileViewHolder holder = this.holder;
                View view = holder.iconsLayout;
                View view2 = holder.editIcon;
                View view3 = holder.deleteIcon;
                // Only the avatar's gain of focus makes the icons focusable again, so focus can
                // move on to them with directional keys. The icon branches merely re-show the row.
                if (bl) {
                    Log.d((String)"ProfileAdapter", (String)"Avatar a le focus");
                    // A null iconsLayout stops every change here, including icon focusability,
                    // because the layout lookup may find nothing.
                    if (view == null) break;
                    view.setVisibility(0);
                    view2.setFocusable(true);
                    view2.setFocusableInTouchMode(true);
                    view3.setFocusable(true);
                    view3.setFocusableInTouchMode(true);
                    break;
                }
                Log.d((String)"ProfileAdapter", (String)"Avatar a perdu le focus");
                // If focus moved from the avatar to the edit or delete icon, the row must stay
                // visible. Otherwise hiding it (8 is View.GONE) would remove the view that just
                // took focus.
                if (view == null || view2.hasFocus() || view3.hasFocus()) break;
                view.setVisibility(8);
                view2.setFocusable(false);
                view2.setFocusableInTouchMode(false);
                view3.setFocusable(false);
                view3.setFocusableInTouchMode(false);
                Log.d((String)"ProfileAdapter", (String)"Avatar perdu focus & ic\u00f4nes sans focus -> Ic\u00f4nes GONE et NON FOCUSABLE");
                break;
            }
            case 1: {
                ProfileViewHolder holder = this.holder;
                defaultValue = holder.iconsLayout;
                if (bl) {
                    if (defaultValue == null) break;
                    defaultValue.setVisibility(0);
                    break;
                }
                // Same check from the edit icon's side: a move to the avatar or the delete icon
                // leaves the row and focusability unchanged.
                if (defaultValue == null || holder.avatarImage.hasFocus() || holder.deleteIcon.hasFocus()) break;
                defaultValue.setVisibility(8);
                defaultValue = holder.editIcon;
                // Once both icons are unfocusable, focus can reach them again only after the
                // avatar regains focus and runs case 0.
                defaultValue.setFocusable(false);
                defaultValue.setFocusableInTouchMode(false);
                defaultValue = holder.deleteIcon;
                defaultValue.setFocusable(false);
                defaultValue.setFocusableInTouchMode(false);
                Log.d((String)"ProfileAdapter", (String)"Edit perdu focus & autres sans focus -> Ic\u00f4nes GONE et NON FOCUSABLE");
                break;
            }
            default: {
                ProfileViewHolder profileViewHolder = this.holder;
                defaultValue = profileViewHolder.iconsLayout;
                if (bl) {
                    if (defaultValue == null) break;
                    defaultValue.setVisibility(0);
                    break;
                }
                // Delete-icon side of the same rule: nothing is hidden while the avatar or the
                // edit icon holds focus.
                if (defaultValue == null || profileViewHolder.avatarImage.hasFocus() || profileViewHolder.editIcon.hasFocus()) break;
                defaultValue.setVisibility(8);
                defaultValue = profileViewHolder.editIcon;
                defaultValue.setFocusable(false);
                defaultValue.setFocusableInTouchMode(false);
                defaultValue = profileViewHolder.deleteIcon;
                defaultValue.setFocusable(false);
                defaultValue.setFocusableInTouchMode(false);
                Log.d((String)"ProfileAdapter", (String)"Delete perdu focus & autres sans focus -> Ic\u00f4nes GONE et NON FOCUSABLE");
            }
        }
    }
}
