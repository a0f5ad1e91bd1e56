/*
 * RecyclerView adapter whose fixed variant picks one of five list kinds: search modes in a dialog,
 * one channel's EPG programmes, player options, a channel list, or playlists followed by an
 * add-playlist footer. The untyped fields dataSource, host and items hold different objects per
 * variant. Each variant's constructor must therefore agree with its branches in getItemCount,
 * onCreateViewHolder and onBindViewHolder about what those fields contain. onCreateViewHolder
 * inflates or builds row views, and onBindViewHolder fills them by position and attaches click or
 * focus listeners that report back to the host activity or dialog.
 */
package app.epg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.EPGGuideActivity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.PlaylistManagementActivity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import app.background.PlaylistAuthRequest;
import app.util.StringFormatter;
import app.ui.ButtonViewHolder;
import app.ui.DialogClickListener;
import app.ui.PlaylistActionClickListener;
import app.ui.PlaylistViewHolder;
import app.util.ActionClickListener;
import app.util.FocusChangeHandler;
import app.util.OptionViewHolder;
import programs.ProgramActionListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Adapter polyvalent : modes de recherche (GlobalSearchActivity), programmes EPG,
 * options et chaînes (VideoPlayerActivity_TV), playlists + pied "ajouter une playlist"
 * (PlaylistManagementActivity).
 */
public final class MultiTypeAdapter extends RecyclerView.Adapter {

    /**
     * Set once per instance. Any value outside 0 to 3 behaves as the playlist variant in
     * getItemCount, onCreateViewHolder and onBindViewHolder.
     */
    public final int variant; // 0 = modes de recherche, 1 = programmes EPG, 2 = options, 3 = chaînes, 4 = playlists

    /**
     * Per variant: the dialog for 0, 2 and 3, the Context set through setContext for 1, and the
     * ArrayList of PlaylistAuthRequest rows for 4.
     */
    public Object dataSource;
    /**
     * Per variant: the calling GlobalSearchActivity or VideoPlayerActivity_TV, the
     * ProgramActionListener for 1, or the PlaylistManagementActivity that receives row actions for
     * 4.
     */
    public Object host;

        /**
         * Remplace la liste des playlists et notifie les différences à l'adapter.
         */
        public void replaceItems(java.util.ArrayList newItems) {
            // Only valid when dataSource is the playlist variant's ArrayList.
            java.util.ArrayList oldList = (java.util.ArrayList) this.dataSource;
            // The diff must be computed while oldList still holds the old rows; clearing first
            // would compare against an empty list.
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new androidx.leanback.widget.d0(oldList, newItems, 3));
            // Refilled in place so that dataSource keeps the same list object.
            oldList.clear();
            oldList.addAll(newItems);
            // Dispatched after the list is updated, so the notified positions match what
            // getItemCount and onBindViewHolder now read.
            diffResult.dispatchUpdatesTo(this);
        }

    /**
     * Used by the guide row, which then fills context, programmes and listener through the setters
     * below; items must be set before getItemCount is called.
     */
    public MultiTypeAdapter() {
        this.variant = 1;
    }

    /**
     * Variant 1 under the names the guide row (EpgAdapter mode 0) sets: the Context in dataSource,
     * the channel's programmes in items and the row listener in host, which the focus handler
     * (kind 8) reads.
     */
    public Context getContext() { return (Context) this.dataSource; }
    public void setContext(Context context) { this.dataSource = context; }
    public List getPrograms() { return (List) this.items; }
    public void setPrograms(List programs) { this.items = programs; }
    public ProgramActionListener getListener() { return (ProgramActionListener) this.host; }
    public void setListener(ProgramActionListener listener) { this.host = listener; }

    /**
     * Row list for variants 0 to 3; for variant 4 it holds the PlaylistManagementActivity used for
     * strings and resources.
     */
    public Object items;

    /**
     * The list goes to items, the activity to host and the dialog to dataSource; variant 2 needs
     * an ArrayList, because items is cast to one there.
     */
    public MultiTypeAdapter(BaseActivity activity, List list, Dialog dialog, int variant) {
        this.variant = variant;
        this.host = activity;
        this.items = list;
        this.dataSource = dialog;
    }

    /**
     * Playlist variant: the first activity supplies strings and colours, the second receives row
     * actions, and rows start empty until replaceItems fills them.
     */
    public MultiTypeAdapter(PlaylistManagementActivity activity, PlaylistManagementActivity host) {
        this.variant = 4;
        this.items = activity;
        this.host = host;
        this.dataSource = new ArrayList();
    }

    @Override
    public final int getItemCount() {
        switch (this.variant) {
            case 0: return ((List) this.items).size();
            case 1: return ((List) this.items).size();
            case 2: return ((ArrayList) this.items).size();
            case 3: return ((List) this.items).size();
            // One extra row for the add-playlist footer: three playlists give four rows.
            default: return ((ArrayList) this.dataSource).size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the playlist variant has two view types. The position equal to the list size (3
        // with three playlists) is the footer, type 1; the other variants use type 0 here.
        return variant == 0 ? 0 : variant == 4 ? position == ((ArrayList) this.dataSource).size() ? 1 : 0 : super.getItemViewType(position);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (variant) {
            case 0:
                // Search-mode row: the label comes from items, and an accent-tinted check icon
                // marks the position equal to the host's current sort mode.
                TextView textView = (TextView) viewHolder.itemView.findViewById(R.id.tvLabel);
                textView.setText((CharSequence) ((List) this.items).get(position));
                GlobalSearchActivity searchActivity = (GlobalSearchActivity) this.host;
                boolean selected = position == searchActivity.getSortMode();
                if (selected) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
                    // Index 2 of getCompoundDrawables is the right-hand drawable that was just
                    // set.
                    textView.getCompoundDrawables()[2].setTint(searchActivity.getResources().getColor(R.color.colorAccent));
                } else {
                    // Cleared explicitly so a recycled row that once showed the check does not
                    // keep it.
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                viewHolder.itemView.setOnClickListener(new app.epg.ActionClickListener(this, position, (AlertDialog) this.dataSource, 1));
                if (selected) {
                    // Focusing the selected row lets D-pad navigation start on the current mode.
                    viewHolder.itemView.requestFocus();
                    return;
                }
                return;
            case 1:
                TextView tvProgramTitle = ((TextViewHolder) viewHolder).titleView;
                EPGEntity program = (EPGEntity) ((List) this.items).get(position);
                tvProgramTitle.setText(program.title);
                // Times are parsed as yyyyMMddHHmmss followed by a zone offset.
                DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
                try {
                    Date parse = dateFormat.parse(program.startTime);
                    Date parse2 = dateFormat.parse(program.stopTime);
                    // Duration in whole minutes, truncated toward zero.
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(parse2.getTime() - parse.getTime());
                    ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
                    layoutParams.width = (int) (minutes * 5);
                    viewHolder.itemView.setLayoutParams(layoutParams);
                    // Ajuster la largeur si ce programme commence avant le créneau affiché
                    if (position == 0 && EPGGuideActivity.startDate != null && parse.before(EPGGuideActivity.startDate)) {
                        // Only the first row is trimmed. For example, a programme from 19:30 to
                        // 21:00 with the guide starting at 20:00 gives 90 − 30 = 60 visible
                        // minutes.
                        long minutesBeforeStart = TimeUnit.MILLISECONDS.toMinutes(
                            EPGGuideActivity.startDate.getTime() - parse.getTime()
                        );
                        minutes = minutes - minutesBeforeStart;
                    }
                    int n = 100; // 100 dp par créneau de 15 min
                    // Minutes are rounded up to whole 15-minute slots of 100 dp each: 60 minutes
                    // and 50 minutes both give 4 slots, 400 dp, which is 800 px at density 2.
                    float widthPx = (float) (((int) Math.ceil(((double) minutes) / 15.0d)) * n * ((Context) this.dataSource).getResources().getDisplayMetrics().density);
                    float heightPx = (float) (80 * ((Context) this.dataSource).getResources().getDisplayMetrics().density);
                    // New LayoutParams replace the ones set above, so this width and the fixed 80
                    // dp height are what the row uses.
                    ViewGroup.LayoutParams layoutParams2 = new RecyclerView.LayoutParams((int) widthPx, (int) heightPx);
                    viewHolder.itemView.setLayoutParams(layoutParams2);
                } catch (ParseException e) {
                    // An unparsable time gives the row a content-sized width at the usual height;
                    // the focus listener is still attached below.
                    e.printStackTrace();
                    float heightPx = (float) (80 * ((Context) this.dataSource).getResources().getDisplayMetrics().density);
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) heightPx));
                }
                viewHolder.itemView.setOnFocusChangeListener(new FocusChangeHandler(this, program, 8));
                return;
            case 2:
                // Option row as built in onCreateViewHolder, where child 0 is the TextView.
                LinearLayout linearLayout = (LinearLayout) viewHolder.itemView;
                TextView textView2 = (TextView) linearLayout.getChildAt(0);
                Pair pair = (Pair) ((ArrayList) this.items).get(position);
                // pair.first is a string resource id, resolved through the player activity.
                textView2.setText(((VideoPlayerActivity_TV) this.host).getString((Integer) pair.first));
                linearLayout.setOnClickListener(new app.epg.ActionClickListener((Dialog) this.dataSource, (ArrayList) this.items, position, 2));
                return;
            case 3:
                // Row layout follows onCreateViewHolder: the logo is child 0, and child 1 is a
                // column holding the name and then the quality text.
                com.albevo.wave_iptv.ChaineTVEntity channel2 = (com.albevo.wave_iptv.ChaineTVEntity) ((List) this.items).get(position);
                LinearLayout linearLayout2 = (LinearLayout) viewHolder.itemView;
                ImageView imageView = (ImageView) linearLayout2.getChildAt(0);
                LinearLayout linearLayout3 = (LinearLayout) linearLayout2.getChildAt(1);
                TextView textView3 = (TextView) linearLayout3.getChildAt(0);
                TextView textView4 = (TextView) linearLayout3.getChildAt(1);
                VideoPlayerActivity_TV videoPlayerActivity = (VideoPlayerActivity_TV) this.host;
                String channelName = VideoPlayerActivity_TV.getChannelName(channel2);
                textView3.setText(channelName);
                String quality = null;
                String qualityText = "";
                try {
                    VideoPlayerActivity_TV.getChannelName(channel2);
                    // The first 1080, 720, 576 or 480 found anywhere in the channel name picks the
                    // label: 1080 and 720 map to the Full HD and HD strings, others become, for
                    // example, 576p, and a name with none gives no label.
                    java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("(?i)(1080|720|576|480)").matcher(VideoPlayerActivity_TV.getChannelName(channel2));
                    if (matcher.find()) {
                        String qual = matcher.group(1);
                        if ("1080".equals(qual)) {
                            quality = videoPlayerActivity.getString(R.string.text_qualite_full_hd);
                        } else if ("720".equals(qual)) {
                            quality = videoPlayerActivity.getString(R.string.text_qualite_hd);
                        } else {
                            quality = qual + "p";
                        }
                    } else {
                        quality = null;
                    }
                } catch (Exception e) {
                    quality = null;
                }
                TextView textView5 = textView4;
                if (quality != null) qualityText = quality;
                // Set even when empty, so a recycled row drops the previous channel's quality.
                textView5.setText(qualityText);
                try {
                    // tvgName is the value handed to Glide as the image source, with ic_channels
                    // as both placeholder and error image.
                    String logoUrl = channel2.tvgName;
                    if (logoUrl != null && !logoUrl.trim().isEmpty()) {
                        com.bumptech.glide.Glide.with(linearLayout2.getContext()).load(logoUrl).error(R.drawable.ic_channels).placeholder(R.drawable.ic_channels).into(imageView);
                    } else {
                        // Set directly so that a recycled row does not keep another channel's
                        // logo.
                        imageView.setImageResource(R.drawable.ic_channels);
                    }
                } catch (Exception e) {
                }
                linearLayout2.setOnClickListener(new ActionClickListener(this, (Dialog) this.dataSource, channel2, 13));
                return;
        }
        // Variant 4, and any variant outside 0 to 3, reaches this code, because the switch has no
        // default.
        int viewType = getItemViewType(position);
        PlaylistManagementActivity activity = (PlaylistManagementActivity) this.items;
        PlaylistManagementActivity host = (PlaylistManagementActivity) this.host;
        if (viewType == 1) {
            Button button = ((ButtonViewHolder) viewHolder).addButton;
            if (button != null) {
                // The footer button only needs its click target and its text; there is no data row
                // behind it.
                button.setOnClickListener(new PlaylistClickListener2(host, 1));
                button.setText(activity.getString(R.string.ui_ajouter_une_playlist));
            }
        } else {
            ArrayList arrayList = (ArrayList) this.dataSource;
            // Positions below the list size map one to one onto PlaylistAuthRequest entries.
            PlaylistAuthRequest playlistAuthRequest = (PlaylistAuthRequest) arrayList.get(position);
                        int itemCount = arrayList.size();
            // showErrors drives both the visibility of the active indicator and the icon of the
            // set-active button, and it is passed to both DialogClickListeners.
            boolean showErrors = playlistAuthRequest.showErrors;
            PlaylistViewHolder playlistViewHolder = (PlaylistViewHolder) viewHolder;
            PlaylistEntity playlistEntity = playlistAuthRequest.playlist;
            String name = playlistEntity.getName();
            playlistViewHolder.titleText.setText(name);
            playlistViewHolder.subtitleText.setVisibility(!showErrors ? TextView.GONE : TextView.VISIBLE);
            TextView textView3 = playlistViewHolder.urlText;
            UserEntity userEntity = playlistAuthRequest.user;
            if (userEntity != null) {
                String userName = userEntity.getName();
                String string = activity.getString(R.string.playlist_user_format, userName);
                // Any parentheses in the formatted user label are removed, so a formatted (Main)
                // shows as Main.
                textView3.setText(string.replace("(", "").replace(")", ""));
                textView3.setVisibility(TextView.VISIBLE);
            } else {
                textView3.setVisibility(TextView.GONE);
            }
            TextView textView4 = playlistViewHolder.dateText;
            String serverUrl = playlistEntity.getServerUrl();
            // The view found by the tvPlaylistUrl id is always hidden in this row.
            textView4.setVisibility(TextView.GONE);
            TextView textView6 = playlistViewHolder.countText;
            if (textView6 != null) {
                // The username line appears only for playlists of type id that have a non-empty
                // username; the null check allows a layout without that view.
                boolean hasUsername = "id".equals(playlistEntity.getType()) && playlistEntity.getUsername() != null && !playlistEntity.getUsername().isEmpty();
                if (hasUsername) {
                    textView6.setText(activity.getString(R.string.username) + ": " + playlistEntity.getUsername());
                    textView6.setVisibility(TextView.VISIBLE);
                } else {
                    textView6.setVisibility(TextView.GONE);
                }
            }
            TextView textView7 = playlistViewHolder.detailText;
            TextView textView8 = playlistViewHolder.statusText;
            View view = playlistViewHolder.progressBar;
            // For isIdType, the progress bar takes the place of the expiration value.
            if (playlistAuthRequest.isIdType) {
                view.setVisibility(TextView.VISIBLE);
                textView7.setVisibility(TextView.GONE);
                textView8.setText(activity.getString(R.string.ui_date_dexpiration));
            } else {
                view.setVisibility(TextView.GONE);
                textView7.setVisibility(TextView.VISIBLE);
                String label = playlistAuthRequest.label;
                // A null label shows N/A; active gives the value the error colour, otherwise it
                // uses the primary text colour.
                textView7.setText(" : " + (label != null ? label : "N/A"));
                if (playlistAuthRequest.active) {
                    textView7.setTextColor(activity.getResources().getColor(R.color.error_color));
                    textView8.setText(activity.getString(R.string.ui_date_dexpiration));
                } else {
                    textView7.setTextColor(activity.getResources().getColor(R.color.text_primary));
                    textView8.setText(activity.getString(R.string.ui_date_dexpiration));
                }
            }
            ImageButton imageButton = playlistViewHolder.actionButton;
            // Active rows show the active icon with its tint removed; other rows use the
            // check-circle icon tinted with the secondary text colour.
            if (showErrors) {
                imageButton.setImageResource(R.drawable.ic_check_active_profile);
                imageButton.setImageTintList(null);
                imageButton.setContentDescription(activity.getString(R.string.ui_active));
            } else {
                imageButton.setImageResource(R.drawable.ic_check_circle);
                imageButton.setImageTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.text_secondary)));
                imageButton.setContentDescription(activity.getString(R.string.ui_definir_active));
            }
            // Edit and delete share one listener class, with codes 0 and 1. The set-active button
            // and the whole-row click both get the current showErrors value, with codes 0 and 1.
            playlistViewHolder.editButton.setOnClickListener(new PlaylistActionClickListener(host, playlistAuthRequest, 0));
            playlistViewHolder.deleteButton.setOnClickListener(new PlaylistActionClickListener(host, playlistAuthRequest, 1));
            imageButton.setOnClickListener(new DialogClickListener(showErrors, host, playlistAuthRequest, 0));
            playlistViewHolder.itemView.setOnClickListener(new DialogClickListener(showErrors, host, playlistAuthRequest, 1));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (variant) {
            case 0:
                // Inflated with the parent for layout params but not attached; made focusable so
                // D-pad focus and the requestFocus during binding work.
                View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dialog_search_mode_item, viewGroup, false);
                inflate.setFocusable(true);
                inflate.setFocusableInTouchMode(true);
                return new OptionViewHolder(inflate);
            case 1:
                Log.d("ProgramsAdapter", "onCreateViewHolder");
                // Inflated from the Context in dataSource, which must be set before any row is
                // created.
                View inflate2 = LayoutInflater.from((Context) this.dataSource).inflate(R.layout.item_program, viewGroup, false);
                TextViewHolder TextviewHolder = new TextViewHolder(inflate2);
                // The title view is looked up once here and reused on every bind.
                TextviewHolder.titleView = (TextView) inflate2.findViewById(R.id.tvProgramTitle);
                return TextviewHolder;
            case 2:
                // Built in code, as a horizontal layout with padding in raw pixels; -1 and -2 are
                // MATCH_PARENT and WRAP_CONTENT, and binding depends on the TextView being child
                // 0.
                LinearLayout linearLayout = new LinearLayout(viewGroup.getContext());
                linearLayout.setOrientation(0);
                linearLayout.setPadding(24, 20, 24, 20);
                linearLayout.setBackgroundResource(R.drawable.rect_item_focus_selector);
                linearLayout.setFocusable(true);
                TextView textView = new TextView(viewGroup.getContext());
                textView.setTextColor(-1);
                textView.setTextSize(16.0f);
                linearLayout.addView(textView, new LinearLayout.LayoutParams(-1, -2));
                return new OptionViewHolder(linearLayout);
            case 3:
                LinearLayout linearLayout2 = new LinearLayout(viewGroup.getContext());
                linearLayout2.setOrientation(0);
                linearLayout2.setPadding(24, 20, 24, 20);
                linearLayout2.setBackgroundResource(R.drawable.rect_item_focus_selector);
                linearLayout2.setFocusable(true);
                // Child 0 is the 48 × 48 px logo and child 1 is a vertical column with the name
                // and a smaller white quality line at 60% opacity; binding relies on this order.
                ImageView imageView = new ImageView(viewGroup.getContext());
                imageView.setImageResource(R.drawable.ic_channels);
                LinearLayout linearLayout3 = new LinearLayout(viewGroup.getContext());
                linearLayout3.setOrientation(1);
                TextView textView2 = new TextView(viewGroup.getContext());
                textView2.setTextColor(-1);
                textView2.setTextSize(16.0f);
                TextView textView3 = new TextView(viewGroup.getContext());
                textView3.setTextColor(0x99FFFFFF);
                textView3.setTextSize(12.0f);
                linearLayout3.addView(textView2);
                linearLayout3.addView(textView3);
                linearLayout3.setPadding(16, 0, 0, 0);
                linearLayout2.addView(imageView, new LinearLayout.LayoutParams(48, 48));
                linearLayout2.addView(linearLayout3, new LinearLayout.LayoutParams(-2, -2));
                return new OptionViewHolder(linearLayout2);
            default:
                RecyclerView.ViewHolder viewHolder;
                // viewType 1 comes from getItemViewType for the position just after the last
                // playlist.
                if (viewType == 1) {
                    View inflate3 = StringFormatter.inflate(viewGroup, R.layout.item_playlist_add_footer, viewGroup, false);
                    ButtonViewHolder buttonViewHolder = new ButtonViewHolder(inflate3);
                    viewHolder = buttonViewHolder;
                    buttonViewHolder.addButton = (Button) inflate3.findViewById(R.id.btnAddPlaylistFooter);
                } else {
                    View inflate4 = StringFormatter.inflate(viewGroup, R.layout.item_playlist_management, viewGroup, false);
                    PlaylistViewHolder PlaylistviewHolder = new PlaylistViewHolder(inflate4);
                    viewHolder = PlaylistviewHolder;
                    // Field names differ from the view ids they hold: urlText holds the user line,
                    // dateText the URL line, countText the Xtream username, statusText the
                    // expiration label and detailText the expiration date.
                    PlaylistviewHolder.titleText = (TextView) inflate4.findViewById(R.id.tvPlaylistName);
                    PlaylistviewHolder.subtitleText = (TextView) inflate4.findViewById(R.id.tvPlaylistActiveIndicator);
                    PlaylistviewHolder.urlText = (TextView) inflate4.findViewById(R.id.tvPlaylistUser);
                    PlaylistviewHolder.dateText = (TextView) inflate4.findViewById(R.id.tvPlaylistUrl);
                    PlaylistviewHolder.countText = (TextView) inflate4.findViewById(R.id.tvPlaylistXtreamUsername);
                    PlaylistviewHolder.statusText = (TextView) inflate4.findViewById(R.id.tvExpirationLabel);
                    PlaylistviewHolder.detailText = (TextView) inflate4.findViewById(R.id.tvExpirationDate);
                    PlaylistviewHolder.progressBar = (ProgressBar) inflate4.findViewById(R.id.pbExpirationLoading);
                    PlaylistviewHolder.editButton = (ImageButton) inflate4.findViewById(R.id.btnEditPlaylist);
                    PlaylistviewHolder.deleteButton = (ImageButton) inflate4.findViewById(R.id.btnDeletePlaylist);
                    PlaylistviewHolder.actionButton = (ImageButton) inflate4.findViewById(R.id.btnSetActive);
                }
                return viewHolder;
        }
    }
}
