/*
 * RecyclerView adapter used in two roles, chosen by type. Types 0 and 1 list video players. Row 0
 * is the app's own built-in player with a recommended badge, and the other rows are external apps
 * from a ResolveInfo list; each row gets a click listener built from its choice and the dialog
 * array. Type 2, built by the second constructor, lists preference options, marks the one matching
 * the current value with a tinted check and focuses it. The shared fields hold different objects
 * per type, so every method casts them according to type.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.epg.SearchFilterClickListener2;
import app.epg.ActivityLaunchTask;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.PreferencesFragment;

import java.io.Serializable;
import java.util.ArrayList;

public final class OptionListAdapter extends RecyclerView.Adapter {

    /**
     * 0 and 1 are player lists and 2 the preference list; onCreateViewHolder, onBindViewHolder and
     * getItemCount send any value other than 0 or 1 to the preference branch.
     */
    public final int type;
    /**
     * For type 0 this is the playback Intent and the next field an Activity; for type 1 a
     * FragmentActivity and a Runnable for the built-in choice; for type 2 the label and value
     * arrays.
     */
    public final Object sourceOrLabels;
    public final Object contextOrValues;
    /**
     * Holds an AlertDialog array for types 0 and 1 and the current preference value as a String
     * for type 2; Serializable covers both.
     */
    public final Serializable dialogsOrSelected;
    public final Object appsOrPreferences;
    public final Object packageManagerOrDialog;
    public final Object uriOrFragment;
    /**
     * For types 0 and 1 this list's size is the row count, so it has to cover the built-in row
     * plus one row per app; for type 2 it is the TextView showing the chosen value.
     */
    public final Object itemsOrValueView;

    public OptionListAdapter(Object source, Object context, AlertDialog[] dialogs, ArrayList apps, PackageManager pm, Uri videoUri, ArrayList items, int type) {
        this.type = type;
        this.sourceOrLabels = source;
        this.contextOrValues = context;
        this.dialogsOrSelected = dialogs;
        this.appsOrPreferences = apps;
        this.packageManagerOrDialog = pm;
        this.uriOrFragment = videoUri;
        this.itemsOrValueView = items;
    }

    /**
     * Builds the type 2 list; options and values are parallel arrays, so values needs at least as
     * many entries as options.
     */
    public OptionListAdapter(PreferencesFragment fragment, String[] options, String[] values, String currentValue, SharedPreferences pref, TextView tvValue, androidx.appcompat.app.AlertDialog dialog) {
        this.type = 2;
        this.uriOrFragment = fragment;
        this.sourceOrLabels = options;
        this.contextOrValues = values;
        this.dialogsOrSelected = currentValue;
        this.appsOrPreferences = pref;
        this.itemsOrValueView = tvValue;
        this.packageManagerOrDialog = dialog;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 reports the single view type 0; other types keep the adapter's default.
        switch (this.type) {
            case 2:
                return 0;
            default:
                return super.getItemViewType(position);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (this.type) {
            case 0:
                View view = StringFormatter.inflate(parent, R.layout.item_player_option, parent, false);
                return new OptionViewHolder(view);
            case 1:
                View view2 = StringFormatter.inflate(parent, R.layout.item_player_option, parent, false);
                return new OptionViewHolder(view2);
            default:
                // Player rows share one layout, while preference rows use another and are made
                // focusable so focus can land on them in touch mode too.
                View view3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_search_mode_item, parent, false);
                view3.setFocusable(true);
                view3.setFocusableInTouchMode(true);
                return new OptionViewHolder(view3);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (this.type) {
            case 0:
                View optionView = holder.itemView;
                ImageView ivIcon = optionView.findViewById(R.id.ivPlayerIcon);
                TextView tvName = optionView.findViewById(R.id.tvPlayerLabel);
                TextView tvRecommendedBadge = optionView.findViewById(R.id.tvBadge);

                AlertDialog[] dialogs = (AlertDialog[]) this.dialogsOrSelected;
                Intent videoIntent = (Intent) this.sourceOrLabels;
                Activity activity = (Activity) this.contextOrValues;

                // Position 0 is the built-in player; positions 1 and up map to app index position
                // - 1, so position 3 shows the third app.
                if (position == 0) {
                    // Built-in player (default)
                    tvName.setText(activity.getString(R.string.player_wave_internal_recommended));
                    tvRecommendedBadge.setVisibility(View.VISIBLE);

                    optionView.setOnClickListener(new ActionClickListener(activity, videoIntent, dialogs, 0));

                    // Because holders are recycled, a failed icon lookup falls back to the
                    // placeholder rather than keeping whatever icon the row showed before.
                    try {
                        android.content.pm.PackageManager pm = activity.getPackageManager();
                        android.graphics.drawable.Drawable icon = pm.getApplicationIcon(activity.getPackageName());
                        ivIcon.setImageDrawable(icon);
                    } catch (Exception e) {
                        ivIcon.setImageResource(R.drawable.programguide_icon_placeholder);
                    }
                } else {
                    // External player from list
                    ResolveInfo resolveInfo = ((ArrayList<ResolveInfo>) this.appsOrPreferences).get(position - 1);
                    android.content.pm.PackageManager pm = (android.content.pm.PackageManager) this.packageManagerOrDialog;

                    CharSequence appName = resolveInfo.loadLabel(pm);
                    tvName.setText(appName);
                    tvRecommendedBadge.setVisibility(View.GONE);

                    // Set app icon
                    try {
                        android.graphics.drawable.Drawable icon = resolveInfo.loadIcon(pm);
                        ivIcon.setImageDrawable(icon);
                    } catch (Exception e) {
                        ivIcon.setImageResource(R.drawable.programguide_icon_placeholder);
                    }

                    // Set click listener
                    optionView.setOnClickListener(new ClickHandler(0,
                        (Uri) this.uriOrFragment, resolveInfo, activity, dialogs));
                }
                return;
            case 1:
                View optionView1 = holder.itemView;
                ImageView ivIcon1 = optionView1.findViewById(R.id.ivPlayerIcon);
                TextView tvName1 = optionView1.findViewById(R.id.tvPlayerLabel);
                TextView tvRecommendedBadge1 = optionView1.findViewById(R.id.tvBadge);

                AlertDialog[] dialogs1 = (AlertDialog[]) this.dialogsOrSelected;
                FragmentActivity activity1 = (FragmentActivity) this.sourceOrLabels;

                if (position == 0) {
                    // Built-in player (default)
                    tvName1.setText(activity1.getString(R.string.player_wave_internal_recommended));
                    tvRecommendedBadge1.setVisibility(View.VISIBLE);

                    try {
                        PackageManager pm = activity1.getPackageManager();
                        Drawable icon = pm.getApplicationIcon(activity1.getPackageName());
                        ivIcon1.setImageDrawable(icon);
                    } catch (Exception e) {
                        ivIcon1.setImageResource(R.drawable.programguide_icon_placeholder);
                    }

                    // The built-in choice hands the Runnable stored as context and the dialog
                    // array to ClickHandler2.
                    optionView1.setOnClickListener(new ClickHandler2((Runnable) this.contextOrValues, dialogs1, 0));
                } else {
                    // External player from list
                    int appIndex = position - 1;
                    ArrayList<ResolveInfo> appList = (ArrayList<ResolveInfo>) this.appsOrPreferences;

                    // Positions outside the apps list leave the row's label, icon and listener as
                    // they were before binding.
                    if (appIndex >= 0 && appIndex < appList.size()) {
                        ResolveInfo resolveInfo = appList.get(appIndex);
                        PackageManager pm = (PackageManager) this.packageManagerOrDialog;

                        CharSequence appName = resolveInfo.loadLabel(pm);
                        tvName1.setText(appName);
                        tvRecommendedBadge1.setVisibility(View.GONE);

                        try {
                            Drawable icon = resolveInfo.loadIcon(pm);
                            ivIcon1.setImageDrawable(icon);
                        } catch (Exception e) {
                            ivIcon1.setImageResource(R.drawable.programguide_icon_placeholder);
                        }

                        optionView1.setOnClickListener(new ClickHandler(1,
                            (Uri) this.uriOrFragment, resolveInfo, activity1, dialogs1));
                    }
                }
                return;
            default:
                View optionView2 = holder.itemView;
                TextView tvLabel = optionView2.findViewById(R.id.tvLabel);
                String option = ((String[]) this.sourceOrLabels)[position];
                tvLabel.setText(option);

                String[] values = (String[]) this.contextOrValues;
                // A null current value matches nothing, so no row gets the check and none is
                // focused.
                boolean isSelected = values[position].equals((String) this.dialogsOrSelected);

                if (isSelected) {
                    tvLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
                    // Index 2 of the compound drawables is the right drawable just set, tinted
                    // with the accent color.
                    tvLabel.getCompoundDrawables()[2].setTint(((PreferencesFragment) this.uriOrFragment).getResources().getColor(R.color.colorAccent));
                } else {
                    // Clearing is needed because a recycled row may still carry the check from
                    // another option.
                    tvLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

                // The listener gets the adapter, the values array, the position, the preferences,
                // the value view and the dialog, all it needs to act on this row's value.
                holder.itemView.setOnClickListener(new SearchFilterClickListener2(
                    this, values, position, (SharedPreferences) this.appsOrPreferences,
                    (TextView) this.itemsOrValueView, (androidx.appcompat.app.AlertDialog) this.packageManagerOrDialog));

                if (isSelected) {
                    // Focusing while binding puts focus on the current option as soon as its row
                    // is bound.
                    holder.itemView.requestFocus();
                }
        }
    }

    @Override
    public final int getItemCount() {
        switch (this.type) {
            case 0:
                // Player lists count rows from the items list, not from the apps list.
                return ((ArrayList) this.itemsOrValueView).size();
            case 1:
                return ((ArrayList) this.itemsOrValueView).size();
            default:
                return ((String[]) this.sourceOrLabels).length;
        }
    }
}
