/*
 * Runs one of three deferred actions on a group list fragment, chosen by mode. Mode 0 focuses the
 * item at the stored position if its ViewHolder is bound. Mode 1 opens a rename dialog for the
 * group at that position, or a feature-locked dialog when liveObserving is false. Any other mode
 * focuses the item directly if it is laid out. If it is not, it scrolls there and posts a mode 0
 * task to retry the focus later.
 */
package app.epg;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.GroupListFragment;

import app.util.IptvUtils;

public final class GroupListTask implements Runnable {
    public final int mode;
    public final int position;
    public final GroupListFragment fragment;

    public GroupListTask(GroupListFragment groupListFragment, int position, int mode) {
        this.mode = mode;
        this.fragment = groupListFragment;
        this.position = position;
    }

    @Override // java.lang.Runnable
    public final void run() {
        GroupListFragment groupListFragment = this.fragment;
        switch (this.mode) {
            case 0:
                RecyclerView.ViewHolder viewHolder = groupListFragment.recyclerView.findViewHolderForAdapterPosition(this.position);
                // Nothing happens if the item is not bound yet, for example when it is still off
                // screen.
                if (viewHolder == null || viewHolder.itemView == null) {
                    return;
                }
                viewHolder.itemView.requestFocus();
                return;
            case 1:
                int selectionEnd = 0;
                // With liveObserving false the rename is refused. The locked-feature dialog is
                // shown only while the fragment is added, because requireActivity throws when it
                // is detached.
                if (!groupListFragment.liveObserving) {
                    String string = groupListFragment.getString(R.string.menu_gestion_des_groupes);
                    if (groupListFragment.isAdded()) {
                        IptvUtils.showFeatureLockedDialog(groupListFragment.requireActivity(), string, new ChannelHistoryManager(groupListFragment, 12));
                        return;
                    }
                    return;
                }
                boolean reorderMode = groupListFragment.reorderMode;
                int groupPosition = this.position;
                if (reorderMode) {
                    groupListFragment.exitReorderMode(false);
                }
                // The position must be a valid index into groups, or get throws before any dialog
                // is built.
                String str = ((GroupItem) groupListFragment.groups.get(groupPosition)).label;
                if (groupListFragment.getContext() != null) {
                    // The dialog is inflated through a context wrapped in AppTheme, so the
                    // Material text field and dialog builder resolve their theme attributes from
                    // it.
                    androidx.appcompat.view.ContextThemeWrapper themedContext = new androidx.appcompat.view.ContextThemeWrapper(groupListFragment.requireContext(), R.style.AppTheme);
                    View inflate = LayoutInflater.from(themedContext).inflate(R.layout.dialog_custom_group_text_input, null);
                    TextInputLayout textInputLayout = (TextInputLayout) inflate.findViewById(R.id.dialogInputLayout);
                    TextInputEditText textInputEditText = (TextInputEditText) inflate.findViewById(R.id.dialogInputEditText);
                    textInputLayout.setHint(groupListFragment.getString(R.string.custom_groups_dialog_name_hint));
                    if (textInputEditText != null) {
                        textInputEditText.setText(str);
                        // The cursor goes after the current name. For a label "Sports" the
                        // selection is set to 6. It stays at 0 when getText is null.
                        if (textInputEditText.getText() != null) {
                            selectionEnd = textInputEditText.getText().length();
                        }
                        textInputEditText.setSelection(selectionEnd);
                    }
                    // The positive button is created with no listener. renameAction, built from
                    // the field, the old label and the position, is passed with the dialog to
                    // ButtonStyler.style.
                    com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(themedContext).setTitle(groupListFragment.getString(R.string.dialog_renommer_le_groupe)).setView(inflate).setNegativeButton(R.string.text_annuler, new androidx.media3.ui.DialogChoiceListener(groupListFragment, textInputEditText, 2)).setPositiveButton(R.string.btn_renommer, null);
                    DialogShowListener renameAction = new DialogShowListener(groupListFragment, textInputEditText, str, groupPosition, 1);
                    androidx.appcompat.app.AlertDialog dialog = builder.create();
                    app.style.ButtonStyler.style(dialog, renameAction);
                    dialog.setOnDismissListener(new DismissListener(groupListFragment, textInputEditText, 1));
                    dialog.show();
                    return;
                }
                return;
            default:
                RecyclerView.LayoutManager layoutManager = groupListFragment.recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    View view = layoutManager.findViewByPosition(this.position);
                    if (view != null) {
                        view.requestFocus();
                        return;
                    }
                }
                // Scrolling does not lay out the item at once. The mode 0 task is posted to the
                // view's queue so it runs later, when the item's ViewHolder can be bound.
                groupListFragment.recyclerView.scrollToPosition(this.position);
                groupListFragment.recyclerView.post(new GroupListTask(groupListFragment, this.position, 0));
                return;
        }
    }
}
