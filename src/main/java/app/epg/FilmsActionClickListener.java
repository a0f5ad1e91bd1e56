/*
 * Single click handler for FilmsActivity whose behaviour is picked by the action id given at
 * construction. Most ids launch another activity, open or dismiss a dialog, or hand a follow-up
 * listener to IptvUtils.runForSection. The sort and delete-favorites ids build their dialog here
 * and wire each option to a further listener that holds that dialog. Several ids write public
 * activity state (content type, favorites and details flags, last focused view) around the
 * navigation they start, so the activity finds those fields updated when its own code next reads
 * them.
 */
package app.epg;

import android.util.Log;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import app.util.IptvUtils;
import app.util.TaggedHolder;
import app.util.PremiumCallback;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.MainActivity2;
import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.SettingsActivity;

public final class FilmsActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; any value without its own case falls through to the favorites
     * section action.
     */
    public final int actionId;
    public final FilmsActivity activity;


    public FilmsActionClickListener(FilmsActivity filmsActivity, int i) {
        this.actionId = i;
        this.activity = filmsActivity;
    }

    @Override
    public final void onClick(View view) {
        // Set to 1 when the current category is the play-history group; the chain below tests it
        // only after the Favoris name check.
        int i = 0;
        FilmsActivity filmsActivity = this.activity;
        switch (this.actionId) {
            case 0:
                // Stores the flag and the footer as pending scroll target on the activity before
                // the playlist management screen opens.
                filmsActivity.isFilterActive = true;
                filmsActivity.pendingScrollView = filmsActivity.footerView;
                filmsActivity.startActivity(new android.content.Intent(filmsActivity, (java.lang.Class<?>) com.albevo.wave_iptv.PlaylistManagementActivity.class));
                return;
            case 1:
                IptvUtils.runForSection(filmsActivity, filmsActivity.getString(R.string.group_action_manage_custom_groups_label), new TaggedHolder(filmsActivity, 12));
                return;
            case 2:
                IptvUtils.runForSection(filmsActivity, "historique", new FilmsFilterClickListener(filmsActivity, view, 10));
                return;
            case 3:
                filmsActivity.startActivity(new Intent(filmsActivity, GlobalSearchActivity.class));
                // The clicked view is kept as lastFocusedView and refocused, so the activity holds
                // the button that opened search.
                filmsActivity.lastFocusedView = view;
                view.requestFocus();
                return;
            case 4:
                filmsActivity.startActivity(new Intent(filmsActivity, SettingsActivity.class));
                filmsActivity.lastFocusedView = view;
                view.requestFocus();
                return;
            case 5:
                Log.d("FadeMove", new StringBuilder("btnFilter onClick - currentGroup: ").append(filmsActivity.currentCategory).append(", isShowingFavorites: ").append(filmsActivity.isFavoritesGroup).append(", isShowingHistory: ").append(filmsActivity.isDetailsShown).toString());
                String str = filmsActivity.currentCategory;
                // The category is compared with the localized history string and the literal
                // Favoris; a null category skips both checks.
                if (str != null && str.equals(filmsActivity.getString(com.haxapps.waveiptv.R.string.text_historique_de_lecture))) {
                    i = 1;
                }
                String str2 = filmsActivity.currentCategory;
                // A matching category name always wins over the two flags: a category named
                // Favoris opens showFilterDialog even when isDetailsShown is set. With no name
                // match and neither flag set, the click does nothing.
                if (str2 != null && str2.equals("Favoris")) {
                    filmsActivity.showFilterDialog();
                    return;
                } else if (i != 0) {
                    filmsActivity.showFilterDialog2();
                    return;
                } else if (filmsActivity.isFavoritesGroup) {
                    filmsActivity.showFilterDialog();
                    return;
                } else if (filmsActivity.isDetailsShown) {
                    filmsActivity.showFilterDialog2();
                    return;
                } else {
                    return;
                }
            case 6:
                // Dismisses only; the activity stays open.
                filmsActivity.exitDialog.dismiss();
                return;
            case 7:
                // Cas pour la confirmation de sortie
                filmsActivity.exitDialog.dismiss();


                // finishAffinity closes this activity together with the activities below it in the
                // same task, after the exit dialog is gone.
                filmsActivity.finishAffinity();
                return;
            case 8:
                filmsActivity.getClass();
                // Builds the delete-favorites confirmation: cancel dismisses through
                // DismissClickListener, and confirm goes to FilmsMenuClickListener; both hold the
                // created dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(filmsActivity, com.haxapps.waveiptv.R.style.AlertDialogTheme);

                View inflate = filmsActivity.getLayoutInflater().inflate(com.haxapps.waveiptv.R.layout.delete_favorites_dialog, null);
                builder.setView(inflate);

                Button savedStateHandle = (Button) inflate.findViewById(com.haxapps.waveiptv.R.id.btnCancel);
                Button button = (Button) inflate.findViewById(com.haxapps.waveiptv.R.id.btnConfirm);

                // The dialog is created before the button listeners because each listener needs
                // the dialog instance.
                AlertDialog create = builder.create();
                savedStateHandle.setOnClickListener(new DismissClickListener(create, 2));
                button.setOnClickListener(new FilmsMenuClickListener(filmsActivity, create, 1));

                create.show();
                return;
            case 9:
                filmsActivity.showClearHistoryDialog();
                return;
            case 10:
                filmsActivity.showClearHistoryDialog();
                return;
            case 11:
                AlertDialog.Builder builder2 = new AlertDialog.Builder(filmsActivity, com.haxapps.waveiptv.R.style.AlertDialogTheme);
                View inflate2 = filmsActivity.getLayoutInflater().inflate(com.haxapps.waveiptv.R.layout.sort_dialog, null);
                View asContentHandler = inflate2.findViewById(com.haxapps.waveiptv.R.id.sortByDate);


                // The date option is visible (0) in the favorites group or when the content type
                // is series, and gone (8) otherwise; for example, films outside favorites hide it.
                if (!filmsActivity.isFavoritesGroup) {
                    String str3 = filmsActivity.contentType;
                    if (str3 == null || !str3.equals("series")) {
                        asContentHandler.setVisibility(8);
                    } else {
                        asContentHandler.setVisibility(0);
                    }
                } else {
                    asContentHandler.setVisibility(0);
                }

                View view2 = inflate2.findViewById(com.haxapps.waveiptv.R.id.sortByType);
                // The type option is always hidden; the null check lets layouts without that view
                // pass.
                if (view2 != null) {
                    view2.setVisibility(8);
                }

                builder2.setView(inflate2);
                AlertDialog create2 = builder2.create();

                View resolve = inflate2.findViewById(com.haxapps.waveiptv.R.id.sortByName);
                View asArray2 = inflate2.findViewById(com.haxapps.waveiptv.R.id.sortByAddDate);
                View elements = inflate2.findViewById(com.haxapps.waveiptv.R.id.sortByRating);

                // Each option gets a SortOptionClickListener with its own index: name 0, date 1,
                // add date 2, rating 3.
                resolve.setOnClickListener(new SortOptionClickListener(filmsActivity, inflate2, create2, 0));

                String str4;
                // This is the same condition as the visibility test above, so the hidden date
                // option never receives a listener.
                if (filmsActivity.isFavoritesGroup || ((str4 = filmsActivity.contentType) != null && str4.equals("series"))) {
                    asContentHandler.setOnClickListener(new SortOptionClickListener(filmsActivity, inflate2, create2, 1));
                }

                asArray2.setOnClickListener(new SortOptionClickListener(filmsActivity, inflate2, create2, 2));
                elements.setOnClickListener(new SortOptionClickListener(filmsActivity, inflate2, create2, 3));

                create2.show();
                // Focus is requested after show, so the name option is attached to the dialog
                // window when it takes focus.
                resolve.requestFocus();
                return;
            case 12:
                // Collapses the search view first, then opens the global search as ids 13 and 14
                // do.
                filmsActivity.searchView.setIconified(true);
                filmsActivity.openGlobalSearch();
                return;
            case 13:
                filmsActivity.openGlobalSearch();
                return;
            case 14:
                filmsActivity.openGlobalSearch();
                return;
            case 15:
                filmsActivity.getClass();
                Intent intent = new Intent(filmsActivity, ProfileSelectionActivity.class);
                // The profile choice comes back to the activity's result callback under request
                // code 4.
                filmsActivity.startActivityForResult(intent, 4);
                return;
            case 16:
                // contentType and the saved group name are written before fadeOutMenuTexts
                // receives the FilmsRefreshTask, so the task finds the new type whenever it runs.
                filmsActivity.contentType = "films";
                filmsActivity.currentGroupOriginalName = filmsActivity.currentCategory;
                filmsActivity.fadeOutMenuTexts(new FilmsRefreshTask(filmsActivity, 1));
                filmsActivity.lastFocusedView = view;
                view.requestFocus();

                // Resets the filter control, both flags, the favorites indicator and the empty
                // view. The two views are null-checked because the activity may not have set them.
                filmsActivity.setFilterVisible(false);
                filmsActivity.isFavoritesGroup = false;
                filmsActivity.isDetailsShown = false;

                View favorisIndicator = filmsActivity.favorisIndicator;
                if (favorisIndicator != null) {
                    favorisIndicator.setVisibility(8);
                }
                View findViewById = filmsActivity.emptyView;
                if (findViewById != null) {
                    findViewById.setVisibility(8);
                    return;
                }
                return;
            case 17:
                // Mirrors case 16 for series, with FilmsLoadErrorTask kind 27 passed to the fade.
                filmsActivity.contentType = "series";

                filmsActivity.currentGroupOriginalName = filmsActivity.currentCategory;

                filmsActivity.fadeOutMenuTexts(new FilmsLoadErrorTask(filmsActivity, 27));


                filmsActivity.lastFocusedView = view;
                view.requestFocus();

                filmsActivity.setFilterVisible(false);
                filmsActivity.isFavoritesGroup = false;
                filmsActivity.isDetailsShown = false;

                View favorisIndicator2 = filmsActivity.favorisIndicator;
                if (favorisIndicator2 != null) {
                    favorisIndicator2.setVisibility(8);
                }
                View viewById = filmsActivity.emptyView;
                if (viewById != null) {
                    viewById.setVisibility(8);
                    return;
                }
                return;
            case 18:
                filmsActivity.getClass();
                // Opens MainActivity2 and, as with search and settings, remembers and refocuses
                // the clicked button.
                Intent intent5 = new Intent(filmsActivity, MainActivity2.class);
                filmsActivity.startActivity(intent5);
                filmsActivity.lastFocusedView = view;
                view.requestFocus();
                return;
            default:
                // Any id outside 0 to 18 runs the favorites section action with
                // FilmsFilterClickListener kind 11.
                PremiumCallback action = new FilmsFilterClickListener(filmsActivity, view, 11);
                IptvUtils.runForSection(filmsActivity, "favoris", action);
                return;
        }
    }
}
