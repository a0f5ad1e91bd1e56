/*
 * Long-press handler whose mode picks the target type. Mode 0 renames a channel in the channel
 * visibility list, mode 1 plays the film on the details screen, and any other mode passes a group
 * row to GroupListFragment.handleLongClick. The target is stored as Object and cast per mode, so a
 * handler must be built with the type its mode expects or the cast throws ClassCastException.
 */
package app.epg;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.ChannelVisibilityManagementFragment;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.VideoPlayerActivity;

import androidx.appcompat.app.AlertDialog;
import app.style.ButtonStyler;
import androidx.appcompat.view.ContextThemeWrapper;
import app.util.IptvUtils;

public final class LongClickHandler implements View.OnLongClickListener {
    public final Object target;
    public final int mode;

    public LongClickHandler(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (this.mode) {

            case 0: { // Rename a channel from the visibility list
                ChannelViewHolder6 s = (ChannelViewHolder6) this.target;
                // The holder's adapter listener is cast to the fragment that owns the channel
                // list; a null listener consumes the press with no action.
                ChannelVisibilityListFragment adapter = (ChannelVisibilityListFragment) s.adapter.listener;
                if (adapter != null) {
                    int position = s.getBindingAdapterPosition();
                    // getBindingAdapterPosition gives -1 for an unbound holder, so the position is
                    // checked against the list bounds before use.
                    if (position >= 0 && position < adapter.channels.size()) {
                        // Without the right to manage channels, the press only shows the
                        // help_channel_visibility_premium text and activates the help container;
                        // no dialog opens.
                        if (!adapter.canManageChannels()) {
                            ChannelVisibilityManagementFragment parent = adapter.managementFragment;
                            if (parent != null) {
                                parent.setHelpText(R.string.help_channel_visibility_premium);
                                if (parent.helpContainer != null) {
                                    parent.helpContainer.setActivated(true);
                                }
                            }
                        } else {
                            ChannelItem channel = (ChannelItem) adapter.channels.get(position);
                            // Inflating and building through a ContextThemeWrapper applies
                            // R.style.AppTheme to the dialog views.
                            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(adapter.requireContext(), R.style.AppTheme);
                            View textInputView = LayoutInflater.from(contextThemeWrapper).inflate(R.layout.dialog_custom_group_text_input, null);
                            TextInputLayout inputLayout = textInputView.findViewById(R.id.dialogInputLayout);
                            TextInputEditText editText = textInputView.findViewById(R.id.dialogInputEditText);
                            if (inputLayout != null) {
                                inputLayout.setHint(adapter.getString(R.string.custom_groups_dialog_name_hint));
                            }
                            if (editText != null) {
                                // Pré-remplir avec le nom actuel de la chaîne
                                editText.setText(channel.name);
                                if (editText.getText() != null) {
                                    // Puts the cursor at the end of the pre-filled name.
                                    editText.setSelection(editText.getText().length());
                                }
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
                            builder.setTitle(R.string.dialog_rename_channel);
                            AlertDialog.Builder configuredBuilder = builder.setView(textInputView)
                                    .setNegativeButton(R.string.text_annuler, new androidx.media3.ui.DialogChoiceListener(adapter, editText, 1))
                                    .setPositiveButton(R.string.btn_renommer, null);
                            DialogShowListener showListener = new DialogShowListener(adapter, editText, channel, position, 0);
                            AlertDialog dialog = configuredBuilder.create();
                            ButtonStyler.style(dialog, showListener);
                            dialog.setOnDismissListener(new DismissListener(adapter, editText, 0));
                            dialog.show();
                        }
                    }
                }
                // Returns true even when nothing was done, so the long press is always consumed in
                // this mode.
                return true;
            }
            case 1: { // Play the film directly on long press
                FilmDetailsActivity s = (FilmDetailsActivity) this.target;
                boolean z = false;
                // Without a loaded film the press is not consumed (false), so normal long-click
                // handling goes on.
                if (s.film == null) {
                    return z;
                }
                z = true;
                Intent intent = new Intent(s, VideoPlayerActivity.class);
                intent.putExtra("filmId", s.film.streamId);
                intent.putExtra("filmName", s.title);
                intent.putExtra("videoUrl", s.originalTitle);
                intent.putExtra("userId", s.userId);
                intent.putExtra("playlistId", s.playlistId);
                String serverUrl = s.getIntent().getStringExtra("serverUrl");
                String username = s.getIntent().getStringExtra("username");
                String password = s.getIntent().getStringExtra("password");
                // Server URL, username and password are copied from the launching intent only when
                // present.
                if (serverUrl != null)
                    intent.putExtra("serverUrl", serverUrl);
                if (username != null)
                    intent.putExtra("username", username);
                if (password != null)
                    intent.putExtra("password", password);
                String url;
                // film.duration is used as the file extension, falling back to "mp4" when it is
                // null or empty.
                String extension = (s.film.duration != null && !s.film.duration.isEmpty()) ? s.film.duration : "mp4";
                // Example: serverUrl "S", username "u", password "p", streamId 42 and an empty
                // duration give "S/movie/u/p/42.mp4". Without all three credentials, originalTitle
                // is used if it has non-blank text; otherwise an empty string is passed.
                if (serverUrl != null && username != null && password != null) {
                    url = java.lang.String.format("%s/movie/%s/%s/%d.%s", serverUrl, username, password, s.film.streamId, extension);
                } else if (s.originalTitle != null && !s.originalTitle.trim().isEmpty()) {
                    url = s.originalTitle;
                } else
                    url = null;
                IptvUtils.launchWithUrl(s, intent, url != null ? url : "");
                return z;
            }
            default: {
                GroupViewHolder s = (GroupViewHolder) this.target;
                int position = s.getBindingAdapterPosition();
                // The press is consumed even when the position is -1 and nothing runs.
                if (position != -1) {
                    GroupListFragment.handleLongClick((GroupListFragment) s.adapter.source, position);
                }
                return true;
            }
        }
    }
}
