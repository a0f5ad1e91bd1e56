/*
 * Dispatches a click by the kind fixed at construction. Each case casts owner to one type, then
 * opens a confirmation dialog, toggles a switch, starts a connection test or a sign-in, picks or
 * drops a group in reorder mode, marks an avatar, or calls a listener. Any kind without its own
 * case falls to the default branch, which casts owner to AppIntroActivity. So a kind paired with
 * the wrong owner fails with a ClassCastException only when the view is clicked.
 */
package com.google.android.material.datepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;

import com.albevo.wave_iptv.ConnectionTestFragment;
import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.LoginActivity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.haxapps.waveiptv.R;

import app.adapters.ItemCallback;
import app.adapters.ClearKeywordsViewHolder;
import app.adapters.HistoryViewHolder;
import app.adapters.ResultActionCallback;
import app.callbacks.CallbackAdapter;
import app.epg.ChannelFavoritesManager;
import app.epg.ChannelHistoryAdapter;
import app.epg.ChannelViewHolder;
import app.epg.ChannelViewHolder6;
import app.epg.DismissClickListener;
import app.epg.FavoriteChannelsAdapter;
import app.epg.FragmentObserver;
import app.epg.GroupRowViewHolder;
import app.epg.GroupViewHolder;
import app.epg.TabAvatarAdapter;
import app.session.SessionManager2;
import app.ui.AvatarChoiceViewHolder;
import app.ui.OnItemSelectedListener;
import app.util.ClickHandler2;

/**
 * Click action of one view, chosen by kind. The owner is cast to the type that kind's view binds
 * it with.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    /**
     * The owner is not checked here; the cast happens in onClick, per kind.
     */
    public ViewClickListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 1: {
                // Clear row of the channel history: asks before the history is cleared.
                ChannelHistoryAdapter adapter = (ChannelHistoryAdapter) owner;
                // The dialog is built on the adapter's player activity, so it opens over the
                // player screen.
                Context context = adapter.playerActivity;
                View content = View.inflate(context, R.layout.dialog_clear_history, null);
                AlertDialog dialog = new AlertDialog.Builder(context, R.style.AudioOffsetDialogTheme)
                        .setView(content).create();
                ((Button) content.findViewById(R.id.btnCancel)).setOnClickListener(new DismissClickListener(dialog, 3));
                Button confirm = content.findViewById(R.id.btnConfirm);
                // Confirm is handed the adapter and the dialog through ClickHandler2 with kind 4;
                // that handler acts when the user confirms.
                confirm.setOnClickListener(new ClickHandler2(adapter, dialog, 4));
                dialog.show();
                // Focus is asked for after show(), once the dialog's views are on screen, so a
                // remote's centre key lands on Confirm first.
                confirm.requestFocus();
                return;
            }
            case 2:
                // The whole row toggles the channel's visibility switch.
                ((ChannelViewHolder6) owner).visibilitySwitch.toggle();
                return;
            case 3: {
                // Test button: the active playlist's credentials start the test in FragmentObserver.
                ConnectionTestFragment fragment = (ConnectionTestFragment) owner;
                // The observer is tied to the fragment's view lifecycle rather than to the
                // fragment itself.
                SessionManager2.getInstance(fragment.requireContext().getApplicationContext()).activePlaylist
                        .observe(fragment.getViewLifecycleOwner(), new FragmentObserver(fragment, 1));
                return;
            }
            case 4: {
                GroupRowViewHolder holder = (GroupRowViewHolder) owner;
                // The position is read at click time, so the row's current place in the adapter is
                // used even if it moved since it was bound.
                FavoriteChannelsAdapter.toggleSelection(holder.adapter, holder.getBindingAdapterPosition());
                return;
            }
            case 5: {
                // "Clear all favourites" row: asks before the favourites are deleted.
                ChannelFavoritesManager manager = (ChannelFavoritesManager) owner;
                Context context = manager.activity;
                View content = View.inflate(context, R.layout.delete_favorites_dialog, null);
                // This case uses the AppCompat dialog and theme, and its Cancel button dismisses
                // through a lambda rather than DismissClickListener.
                androidx.appcompat.app.AlertDialog dialog =
                        new androidx.appcompat.app.AlertDialog.Builder(context, R.style.AlertDialogTheme)
                                .setView(content).create();
                ((Button) content.findViewById(R.id.btnCancel)).setOnClickListener(v -> dialog.dismiss());
                Button confirm = content.findViewById(R.id.btnConfirm);
                confirm.setOnClickListener(new ClickHandler2(manager, dialog, 2));
                dialog.show();
                confirm.requestFocus();
                return;
            }
            case 6: {
                // A click picks the group to move; a click on the moving group drops it there.
                GroupViewHolder holder = (GroupViewHolder) owner;
                GroupListFragment fragment = (GroupListFragment) holder.adapter.source;
                int position = holder.getBindingAdapterPosition();
                // A holder no longer bound to an adapter row reports NO_POSITION; the click then
                // does nothing.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Example: with reorderMode on and movedPosition 3, a click on row 3 drops the
                // group there through exitReorderMode(false), while a click on row 5 calls
                // enterReorderMode(5). With reorderMode off, any row enters it.
                if (fragment.reorderMode && fragment.movedPosition == position) {
                    fragment.exitReorderMode(false);
                } else {
                    fragment.enterReorderMode(position);
                }
                return;
            }
            case 7:
                // The whole row toggles its switch, which reports through its own listener.
                ((ChannelViewHolder) owner).switchView.toggle();
                return;
            case 8: {
                LoginActivity activity = (LoginActivity) owner;
                // Only the email is trimmed; the password is sent exactly as typed, spaces
                // included.
                String email = activity.usernameField.getText().toString().trim();
                String password = activity.passwordField.getText().toString();
                // If either field is empty, a toast is shown and no sign-in request is made.
                if (email.isEmpty() || password.isEmpty()) {
                    Toast.makeText(activity, activity.getString(R.string.error_identifiants_manquants), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The completion listener is bound to the activity, so Play services drops it when
                // the activity stops and the result then never reaches CallbackAdapter.
                activity.auth.signInWithEmailAndPassword(email, password)
                        .addOnCompleteListener(activity, (OnCompleteListener) new CallbackAdapter(activity, 8));
                return;
            }
            case 11: {
                ItemCallback listener = ((HistoryViewHolder) owner).adapter.clearHistoryListener;
                // With no listener set, the clear-history click is ignored.
                if (listener != null) {
                    listener.onClearHistory();
                }
                return;
            }
            case 12: {
                ResultActionCallback listener = ((ClearKeywordsViewHolder) owner).owner.clearAllListener;
                // With no listener set, the clear-all click is ignored.
                if (listener != null) {
                    listener.onClearAll();
                }
                return;
            }
            case 13: {
                // Avatar grid: marks the picked avatar and reports its position.
                AvatarChoiceViewHolder holder = (AvatarChoiceViewHolder) owner;
                TabAvatarAdapter adapter = holder.binding;
                int position = holder.getBindingAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Both the old and the new rows are redrawn, so the old one loses its mark and the
                // new one gains it; picking the same row redraws it twice.
                int previous = adapter.selectedPosition;
                adapter.selectedPosition = position;
                adapter.notifyItemChanged(previous);
                adapter.notifyItemChanged(position);
                ((OnItemSelectedListener) adapter.listener).onItemSelected(position);
                return;
            }
            default:
                // Stop button of the loading screen (kind 18).
                ((AppIntroActivity) owner).showStopLoadingConfirmation();
                return;
        }
    }
}
