/*
 * Shows the settings screen, where a navigation menu, in a drawer or beside the page, picks pages
 * that are swapped into the settings_container frame. The tag of the page on show is saved across
 * recreation, so onCreate can check the same menu item and set the same title again. onCreate also
 * binds UpdateService, observes the session's playlist id and the subscription's premium state,
 * and fetches an activity-scoped UpdateViewModel. syncUpdateState merges update progress from the
 * bound service, the view model and SharedPreferences, then pushes it to the general and settings
 * fragments. After recreation, those fragments are found again by tag. Menu selection is posted to
 * the navigation view as a task carrying an attempt counter rather than done at once.
 */
package com.albevo.wave_iptv;

import androidx.appcompat.app.AlertDialog;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.IntArgTaskRunnable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelStoreOwner;

import com.google.android.material.navigation.NavigationView;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;

import app.epg.ViewFocusListener;
import app.epg.ValueObserver;
import app.epg.ViewKeyRouter;
import app.epg.ClickHandler;
import app.epg.DialogDismissListener;
import app.epg.ChannelKeyListener;
import app.epg.SettingsTask;
import app.epg.SwitchRunnable;
import androidx.lifecycle.ViewModelProvider;
import app.epg.SettingsObserver;
import app.epg.ServiceConnectionHandler;

import androidx.appcompat.app.ActionBarDrawerToggle;

import api.IdApiClient;

import app.session.SessionManager2;
import app.session.SubscriptionManager;

import androidx.core.content.ContextCompat;
import androidx.room.Room;
import androidx.room.RoomDatabase;



import app.update.UpdateState;

import app.navigation.SettingsNavigationListener;

public class SettingsActivity extends BaseActivity {

    public static final int UNUSED_FLAG = 0;

    public FragmentManager fragmentManager;
    public RemoteControlMappingFragment remoteMappingFragment;
    public AppVersionFragment appVersionFragment;
    public PlaylistGeneralFragment generalFragment;
    public PlaylistSettingsFragment settingsFragment;
    /**
     * Tag of the page in settings_container. It is written to the saved state and read back in
     * onCreate to pick the checked menu item and toolbar title, with "general" as the fallback.
     */
    public String currentFragmentTag;
    public Toolbar toolbar;
    public NavigationView navigationView;
    public DrawerLayout drawerLayout;
    public TextView toolbarTitle;

    // IPTV / Update
    public IdApiClient apiClient;
    /**
     * Read by syncUpdateState; while it is null, the view model and then SharedPreferences supply
     * the update state instead.
     */
    public UpdateService updateService;
    /**
     * Gates unbindService in onDestroy, because unbinding a connection that is not registered
     * throws; it is reset right after the unbind.
     */
    public boolean serviceBound = false;
    public final ServiceConnectionHandler serviceConnection = new ServiceConnectionHandler(this, 0);
    public SubscriptionManager subscriptionManager;
    public UpdateViewModel updateViewModel;
    /** The update repository's callback, handed to UpdateService when it binds (ServiceConnectionHandler 0). */
    public app.update2.UpdateCallback updateCallback;

    /**
     * Depth-first, pre-order search. It returns the view itself when it is focusable and visible
     * (0 is VISIBLE), otherwise the first match among its descendants, or null when there is none.
     */
    public static android.view.View findFirstFocusable(android.view.View view) {
        if (view == null) {
            return null;
        }

            boolean focusable = view.isFocusable();
            boolean selectrest = false;
            if (focusable && view.getVisibility() == 0) {
                if ((view instanceof android.widget.FrameLayout)) {
                    // settings_container only hosts pages, so even when it is focusable it is
                    // passed over and its children are searched instead.
                    if ((view instanceof android.widget.FrameLayout) && view.getId() == R.id.settings_container) {
                        selectrest = true;
                    }
                }

                if (!selectrest) {
                    return view;
                }
            }

            // Visibility is tested only on the view being checked, so a group that fails the test
            // is still descended; the first hit among its children, in child order, wins.
            if ((view instanceof android.view.ViewGroup)) {
                android.view.ViewGroup group = (android.view.ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    android.view.View firstFocusable = findFirstFocusable(group.getChildAt(i));
                    if (firstFocusable != null) {
                        return firstFocusable;
                    }
                }
            }

        return null;
    }

    @Override
    public final void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_screen);

        RoomDatabase.Builder<AppDatabase> databaseBuilder = Room.databaseBuilder(getApplicationContext(), AppDatabase.class, "iptv_database");
        // Lets this database answer queries on the UI thread, where Room would otherwise throw.
        databaseBuilder.allowMainThreadQueries();
        AppDatabase db = databaseBuilder.build();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        setSupportActionBar(toolbar);

        // The built-in action bar title is hidden because the page title is shown in toolbarTitle
        // instead.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Déléguer le clic à SettingsActivity
        navigationView.setNavigationItemSelectedListener(new SettingsNavigationListener(this));

        // Setup menu separators to use custom layout
        if (navigationView != null) {
            // Each separator's title is moved into the section_title view of its action layout and
            // kept as the content description. Then title and icon are cleared. A separator id
            // missing from the menu is skipped.
            Menu menu = navigationView.getMenu();
            int[] separatorIds = {R.id.menu_separator_general, R.id.menu_separator_management, R.id.menu_separator_support};

            for (int id : separatorIds) {
                MenuItem separatorItem = menu.findItem(id);
                if (separatorItem != null) {
                    CharSequence title = separatorItem.getTitle();
                    View actionView = separatorItem.getActionView();

                    if (actionView != null) {
                        TextView sectionTitle = (TextView) actionView.findViewById(R.id.section_title);
                        if (sectionTitle != null) sectionTitle.setText(title);
                    }

                    if (!android.text.TextUtils.isEmpty(title)) {
                        separatorItem.setContentDescription(title);
                    }
                    
                    // Clear title and icon to ensure only custom view is shown
                    separatorItem.setTitle(null);
                    separatorItem.setIcon(null);
                }
            }
        }

        // Masquer le menu "Cloud Sync"
        if (navigationView != null) {
            // Cloud sync is dropped from the menu, which is why a saved "cloud_sync" tag is mapped
            // back to "general" further down.
            Menu menu = navigationView.getMenu();
            if (menu != null && menu.findItem(R.id.nav_cloud_sync) != null) {
                menu.removeItem(R.id.nav_cloud_sync);
            }
        }

        if (drawerLayout != null) {
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                    R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawerLayout.addDrawerListener(toggle);
            // The indicator position and its description follow whether the drawer is open.
            toggle.syncState();
            // Where the menu stands beside the page (settings_screen out of portrait), there is no
            // drawer to open, so no drawer button.
            toggle.setDrawerIndicatorEnabled(navigationView.getParent() == drawerLayout);
        } else {
            getSupportActionBar();
        }

        fragmentManager = getSupportFragmentManager();
        // New instances are made on every create. After recreation, the pages on screen are the
        // ones the FragmentManager restored, so these fields may hold unattached copies;
        // getGeneralFragment and syncUpdateState fall back to a tag lookup for that reason.
        generalFragment = new PlaylistGeneralFragment();
        settingsFragment = new PlaylistSettingsFragment();

        String toolbarText = getString(R.string.text_paramètres_général);
        int checkedMenuItem = R.id.nav_playlist_general;

        // On a first start, the general page is placed under the tag "general". On recreation the
        // FragmentManager has already restored the shown page, so only the menu check and the
        // title are rebuilt.
        if (savedInstanceState == null) {
            FragmentManager manager = getSupportFragmentManager();
            manager.getClass();
            androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.settings_container, generalFragment, "general");
            transaction.commit();

            navigationView.setCheckedItem(R.id.nav_playlist_general);
            toolbarTitle.setText(toolbarText);
            currentFragmentTag = "general";
        } else {
            currentFragmentTag = savedInstanceState.getString("currentFragmentTag", "general");
            String title = toolbarText;
            String fragmentTag = currentFragmentTag;

            if ("cloud_sync".equals(fragmentTag)) {
                fragmentTag = "general";
                currentFragmentTag = "general";
            }

            String tag = fragmentTag;
            tag.getClass();

            // Maps the saved tag to its menu item and title; an unknown tag keeps
            // nav_playlist_general and the generic settings title. Example: "terms" checks
            // nav_terms, shows menu_conditions_dutilisation and passes nav_terms to
            // selectMenuItem. "general" keeps the default item but shows
            // text_playlist_informations.
            switch (tag) {
                case "group_visibility":
                    checkedMenuItem = R.id.nav_group_visibility;
                    title = getString(R.string.menu_visibilité_des_groupes);
                    break;
                case "app_version":
                    checkedMenuItem = R.id.nav_app_version;
                    title = getString(R.string.menu_app_version);
                    break;
                case "group_management":
                    checkedMenuItem = R.id.nav_group_management;
                    title = getString(R.string.menu_gestion_des_groupes);
                    break;
                case "privacy":
                    checkedMenuItem = R.id.nav_privacy;
                    title = getString(R.string.menu_politique_de_confidentialité);
                    break;
                case "general":
                    title = getString(R.string.text_playlist_informations);
                    break;
                case "terms":
                    checkedMenuItem = R.id.nav_terms;
                    title = getString(R.string.menu_conditions_dutilisation);
                    break;
                case "version":
                    checkedMenuItem = R.id.nav_version;
                    title = getString(R.string.menu_info_aide);
                    break;
                case "channel_visibility_management":
                    checkedMenuItem = R.id.nav_channel_visibility_management;
                    title = getString(R.string.menu_gestion_des_chaines);
                    break;
                case "connection_test":
                    checkedMenuItem = R.id.nav_connection_test;
                    title = getString(R.string.menu_test_de_connexion);
                    break;
                case "settings":
                    checkedMenuItem = R.id.nav_playlist_settings;
                    title = getString(R.string.text_playlist_configuration);
                    break;
                case "remote_mapping":
                    checkedMenuItem = R.id.nav_remote_mapping;
                    title = getString(R.string.menu_remote_mapping);
                    break;
                case "preferences":
                    checkedMenuItem = R.id.nav_preferences;
                    title = getString(R.string.menu_preferences);
                    break;
            }

            navigationView.setCheckedItem(checkedMenuItem);
            toolbarTitle.setText(title);
            selectMenuItem(checkedMenuItem);
        }
        SessionManager2.getInstance(this).playlistIdChanges.observe(this, new SettingsObserver(this, 0));

        Intent intent = new Intent(this, UpdateService.class);
        // BIND_AUTO_CREATE starts UpdateService if it is not already running; the binding is
        // released in onDestroy while serviceBound is set.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);

        FrameLayout layout = (FrameLayout) findViewById(R.id.settings_container);

        if (navigationView != null) {
            // Key handling for the whole window and for the menu, plus the menu's focus listener,
            // is installed only when the navigation view exists; the window listener also receives
            // the settings container.
            getWindow().getDecorView().setOnKeyListener(new ChannelKeyListener(this, layout, 13));
            navigationView.setOnKeyListener(new ViewKeyRouter(this, 16));
            navigationView.setOnFocusChangeListener(new ViewFocusListener(this, 12));
        }

        try {
            // Any failure while reaching the subscription manager is swallowed.
            // subscriptionManager then stays null, and the delayed task below is not posted.
            subscriptionManager = SubscriptionManager.getInstance(this);
            if (subscriptionManager != null) {
                subscriptionManager.premiumStateView.observe(this, new SettingsObserver(this, 1));

                Boolean isPremium = (Boolean) subscriptionManager.premiumStateView.getValue();

                refreshPremium();

                subscriptionManager.skuLiveDataView.observe(this, new ValueObserver(1));
            }
        } catch (Exception e) {
        }

        if (subscriptionManager != null) {
            android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
            Runnable dispatchRunnable = new SettingsTask(this, 2);
            // Runs on the main thread about 500 ms later, and only when a subscription manager was
            // obtained.
            boolean success = handler.postDelayed(dispatchRunnable, 500);
        }

        try {
            // The view model is scoped to this activity, so it survives a configuration change. On
            // failure updateViewModel is null, and syncUpdateState skips it.
            ViewModelProvider ownerStore = new ViewModelProvider((ViewModelStoreOwner) this);
            updateViewModel = (com.albevo.wave_iptv.update.viewmodel.UpdateViewModel) ownerStore.get(com.albevo.wave_iptv.update.viewmodel.UpdateViewModel.class);
            updateCallback = updateViewModel.repository.updateCallback;
            android.util.Log.d("SettingsActivity", "UpdateViewModel initialisé avec succès");
        } catch (Exception e) {
            android.util.Log.w("SettingsActivity", "UpdateViewModel non disponible: " + e.getMessage());
            updateViewModel = null;
        }

        // Posted, so it runs only after onCreate returns, when the navigation view's message queue
        // reaches it.
        navigationView.post(new SettingsTask(this, 3));
    }

    @Override
    public final void onSaveInstanceState(android.os.Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate; when nothing was saved, onCreate falls back to "general".
        outState.putString("currentFragmentTag", currentFragmentTag);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Appui long sur retour : confirmation de sortie
        if (keyCode == 4 && event.getRepeatCount() >= 1) {
            // Reached only for a held back key (code 4 with a repeat count of at least one); a
            // single press falls through to super and the usual back handling.
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_exit_app, null);
            TextView exitTitle = (TextView) dialogView.findViewById(R.id.tvExitTitle);
            TextView exitMessage = (TextView) dialogView.findViewById(R.id.tvExitMessage);
            View cancelButton = (Button) dialogView.findViewById(R.id.btnCancel);
            View confirmButton = (Button) dialogView.findViewById(R.id.btnConfirm);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            builder.setView(dialogView);
            builder.setCancelable(true);
            AlertDialog dialog = builder.create();
            // Either button may be absent from the layout; a missing one simply gets no listener.
            if (cancelButton != null) {
                cancelButton.setOnClickListener(new DialogDismissListener(dialog, 7));
            }
            if (confirmButton != null) {
                confirmButton.setOnClickListener(new ClickHandler(this, dialog, 9));
            }
            dialog.show();
            if (confirmButton != null) {
                // Focus goes to confirm after show, so the remote's select key acts on it at once.
                confirmButton.requestFocus();
            }
            // Returning true consumes the held key, so the activity does not also go back.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onResume() {
        super.onResume();
        View navigation = navigationView;
        if (navigation != null) {
            // Posted rather than run inline, so it runs after onResume has returned.
            navigation.post(new SettingsTask(this, 1));
        }
    }

    /**
     * Reselects the checked menu item, or the first visible, enabled and checkable one when
     * nothing is checked. It does nothing when neither exists.
     */
    public final void restoreSelection() {
        NavigationView navigation = navigationView;
        if (navigation == null) {
            return;
        }
        MenuItem checkedItem = navigation.getCheckedItem();
        int itemId;
        if (checkedItem != null) {
            itemId = checkedItem.getItemId();
        } else {
            itemId = findFirstCheckableItemId();
        }
        if (itemId != -1) {
            selectMenuItem(itemId);
        }
    }

    /**
     * Scans top-level items in order and checks each item's submenu before the item itself;
     * submenus are searched one level deep. Returns the first visible, enabled, checkable id, or
     * -1. Example: a header whose submenu holds an eligible child yields that child, not the
     * header.
     */
    public final int findFirstCheckableItemId() {
        NavigationView navigation = navigationView;
        if (navigation == null) {
            return -1;
        }
        Menu menu = navigation.getMenu();
        if (menu == null) {
            return -1;
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item != null) {
                if (item.hasSubMenu()) {
                    Menu subMenu = item.getSubMenu();
                    if (subMenu != null) {
                        for (int j = 0; j < subMenu.size(); j++) {
                            MenuItem subItem = subMenu.getItem(j);
                            if (subItem != null && subItem.isVisible() && subItem.isEnabled() && subItem.isCheckable()) {
                                return subItem.getItemId();
                            }
                        }
                    }
                }
                if (item.isVisible() && item.isEnabled() && item.isCheckable()) {
                    return item.getItemId();
                }
            }
        }
        return -1;
    }

    /**
     * Returns the cached general page when it is attached. Otherwise it looks up the fragment
     * tagged "general" and caches it, which covers instances restored after recreation. Returns
     * null when neither exists or a lookup throws.
     */
    public final PlaylistGeneralFragment getGeneralFragment() {
        try {
            Fragment general = generalFragment;
            if (general != null && general.isAdded()) {
                return generalFragment;
            }
            if (getSupportFragmentManager() != null) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("general");
                if (fragment instanceof PlaylistGeneralFragment) {
                    return generalFragment = (PlaylistGeneralFragment) fragment;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    public final void selectMenuItem(int itemId) {
        if (navigationView == null) {
            return;
        }
        // -1 means no choice was given and is replaced by the first checkable item; with none,
        // nothing is posted.
        if (itemId == -1) {
            itemId = findFirstCheckableItemId();
        }
        if (itemId == -1) {
            return;
        }
        // Compteur partagé avec la tâche postée
        int[] attempts = {0};
        // Each call starts its own counter at zero. The task is posted, so the item is selected
        // after pending layout rather than here.
        android.support.v4.os.ScreenStepRunnable selectTask = new android.support.v4.os.ScreenStepRunnable(this, attempts, itemId, 1);
        navigationView.post(selectTask);
    }

    /**
     * A configured client loads subscription info. With no client, showLoading picks the loading
     * view over the unconfigured one; for example, a call with true before apiClient is set shows
     * loading. A detached fragment only stores the client.
     */
    public final void syncGeneralFragment(boolean showLoading) {
        PlaylistGeneralFragment generalFrag = getGeneralFragment();
        if (generalFrag == null) return;

        // 1. On synchronise l'API client dans le fragment
        generalFrag.settingsSubscription = apiClient;

        // 2. On exécute l'action seulement si le fragment est "vivant" (attaché à l'activité)
        if (generalFrag.isAdded()) {
            if (apiClient != null) {
                generalFrag.loadSubscriptionInfo(apiClient);
            } else if (showLoading) {
                generalFrag.showLoadingState();
            } else {
                generalFrag.showUnconfiguredState();
            }
        }
    }

    /**
     * Resolves whether an update is running and its status and progress, then pushes them to both
     * fragments and persists them. The source is the live service first, the view model next, and
     * SharedPreferences when neither reports an update.
     */
    public final void syncUpdateState() {
        try {
            UpdateService service = updateService;
            String s = "";
            boolean updating;
            String status;
            int progress;
            if (service != null) {
                // The service wins; its status and progress count only while it reports an update,
                // otherwise they are blank and zero.
                updating = service.updating;
                if (updating) {
                    status = service.currentStatus;
                    progress = service.currentProgress;
                } else {
                    status = "";
                    progress = 0;
                }
            } else {
                UpdateViewModel viewModel = updateViewModel;
                // With no bound service, the view model's last state is used; a missing model or
                // empty state means not updating.
                if (viewModel != null && viewModel.state.getValue() != null) {
                    UpdateState state = updateViewModel.state.getValue();
                    updating = state.isUpdating;
                    status = state.statusMessage;
                    progress = state.progress;
                } else {
                    status = "";
                    progress = 0;
                    updating = false;
                }
            }
            // Sinon, reprendre le dernier état enregistré
            if (!updating) {
                // Example: no service, an idle view model, and preferences holding is_updating
                // true with progress 40 give updating true and progress 40. The status is the
                // saved one, or text_mise_a_jour_en_cours when none was saved.
                SharedPreferences preferences = getSharedPreferences("IPTVPrefs", 0);
                updating = preferences.getBoolean("is_updating", false);
                if (updating) {
                    status = preferences.getString("last_update_status", getString(R.string.text_mise_a_jour_en_cours));
                    progress = preferences.getInt("last_update_progress", 0);
                }
            }
            Fragment fragment = getGeneralFragment();
            if (fragment != null && fragment.isAdded()) {
                // runOnUiThread runs the task at once on the UI thread and posts it from any other
                // thread.
                runOnUiThread(new IntArgTaskRunnable(fragment, status, progress, 17));
            }
            // Same recovery as getGeneralFragment, but for the "settings" tag; a restored instance
            // is cached into settingsFragment.
            PlaylistSettingsFragment settings;
            try {
                Fragment current = settingsFragment;
                if (current != null && current.isAdded()) {
                    settings = settingsFragment;
                } else if (getSupportFragmentManager() != null) {
                    Fragment found = getSupportFragmentManager().findFragmentByTag("settings");
                    if (found instanceof PlaylistSettingsFragment) {
                        settings = (PlaylistSettingsFragment) found;
                        settingsFragment = settings;
                    } else {
                        settings = null;
                    }
                } else {
                    settings = null;
                }
            } catch (Exception e) {
                settings = null;
            }
            if (settings != null && settings.isAdded()) {
                runOnUiThread(new SwitchRunnable(settings, 11));
            }
            // The resolved state is written back. Status and progress are written only while
            // updating, so those keys keep their last values when an update ends.
            SharedPreferences.Editor editor = getSharedPreferences("IPTVPrefs", 0).edit();
            editor.putBoolean("is_updating", updating);
            if (updating) {
                editor.putString("last_update_status", status);
                editor.putInt("last_update_progress", progress);
            }
            editor.apply();
            Log.d("FadeMove",
                    new StringBuilder("syncUpdateState termin\u00e9 - \u00c9tat: ").append(updating)
                    .append(updating ? ", " + status + ", " + progress + "%" : s).toString());
        } catch (Exception e) {
        }
    }

    public final void setPremiumTitle(int i, MenuItem menuItem) {
        if (menuItem == null) return;
        String label = getString(i);
        Drawable iconDrawable = ContextCompat.getDrawable(this, R.drawable.ic_premium);

        // Without the icon, the label gets a trailing " *" instead.
        if (iconDrawable == null) {
            menuItem.setTitle(label + " *");
            return;
        }

        // mutate gives this title its own drawable state, so the bounds and alpha set here do not
        // change the icon where else it is drawn.
        Drawable iconCopy = iconDrawable.mutate();
        float density = getResources().getDisplayMetrics().density;
        float sizeDp = 18.0f;
        // 18 dp in pixels: density 2.0 gives 36 px, and 1.5 gives 27 px.
        int sizePx = Math.round(sizeDp * density);
        iconCopy.setBounds(0, 0, sizePx, sizePx);
        iconCopy.setAlpha(255);

        android.text.SpannableStringBuilder builder = new android.text.SpannableStringBuilder(label);
        android.text.SpannableStringBuilder spannable = builder;
        builder.append(' ');
        // The icon is drawn over a single object replacement character appended after a space;
        // start and end bracket just that character.
        int start = spannable.length();
        spannable.append('￼');
        int end = spannable.length();
        android.text.style.ImageSpan imageSpan = new android.text.style.ImageSpan(iconCopy, 0);
        // Alignment 0 is ImageSpan.ALIGN_BOTTOM, and flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text
        // inserted at either edge does not join the span.
        spannable.setSpan(imageSpan, start, end, 33);

        menuItem.setTitle(spannable);
    }

    /** The premium state changed (refreshPremium). */
    public final void refreshState() {
        refreshPremium();
    }

    public final void refreshPremium() {
    }
}
