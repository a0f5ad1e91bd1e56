/*
 * Profile picker: a horizontal RecyclerView of profiles driven by ProfileSelectionViewModel, with
 * a button for managing profiles, a selector for the active playlist and a container for modal
 * fragments. onCreate wires the views, then subscribes ProfileObserver instances, told apart by
 * index, to the view model's LiveData and to the session's user id. Back first closes an open
 * modal, and when this activity is the task's root it opens the configured startup screen instead
 * of leaving the app. A result with request code 0 and result code 2 restarts content loading for
 * the active playlist through M3ULoadingActivity.
 */
package com.albevo.wave_iptv;

import app.callbacks.CallbackAdapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentManager;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel;

import androidx.lifecycle.ViewModelProvider;
import app.epg.LayoutChangeListener;
import app.epg.ProfileObserver;
import app.epg.ProfileSelectionClickListener;
import app.epg.SpacingItemDecoration;
import app.epg.FocusChangeListener2;
import app.epg.ValueObserver;

import app.ui.ActionCallback;
import app.ui.ProfileAdapter;

import java.util.ArrayList;
import java.util.List;

import app.session.SessionManager2;

public class ProfileSelectionActivity extends BaseActivity implements ActionCallback, FragmentManager.OnBackStackChangedListener {
    public static final int DEFAULT_VALUE = View.VISIBLE;

    public ProfileSelectionViewModel viewModel;
    public RecyclerView profilesRecycler;
    public Button manageProfilesButton;
    public View modalContainer;
    public TextView playlistSelector;
    public ProfileAdapter profileAdapter;
    public List profiles = new ArrayList<>();
    public SessionManager2 userSession;
    public ActivityResultLauncher resultLauncher;

    /**
     * Required by the listener interface registered in onCreate; nothing happens here, because
     * onBackPressed reads the back stack count directly.
     */
    @Override
    public final void onBackStackChanged() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_selection);

        viewModel = (ProfileSelectionViewModel) new ViewModelProvider((ViewModelStoreOwner) this).get(
                ProfileSelectionViewModel.class
        );
        userSession = SessionManager2.getInstance(this);

        TextView titleView = (TextView) findViewById(R.id.tvProfileSelectionTitle);
        profilesRecycler = (RecyclerView) findViewById(R.id.rvProfiles);
        manageProfilesButton = (Button) findViewById(R.id.btnManageProfiles);
        modalContainer = findViewById(R.id.modal_fragment_container);
        playlistSelector = (TextView) findViewById(R.id.tvActivePlaylistSelector);

        profileAdapter = new ProfileAdapter(new ArrayList<>(), this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        profilesRecycler.setLayoutManager(layoutManager);
        profilesRecycler.setPadding(0, 0, 0, 0);
        profilesRecycler.setClipToPadding(false);
        profilesRecycler.setAdapter(profileAdapter);
        profilesRecycler.setHasFixedSize(true);
        profilesRecycler.setFocusable(true);
        // FOCUS_AFTER_DESCENDANTS gives focus to a profile item first; the list itself takes focus
        // only when no child accepts it, which matters for directional navigation.
        profilesRecycler.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        // The gap between items comes from a dimension resource, already converted to pixels for
        // the screen's density.
        profilesRecycler.addItemDecoration(
                new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.profile_item_spacing))
        );

        // Capture les changements de layout
        profilesRecycler.addOnLayoutChangeListener(new LayoutChangeListener(this, 0));

        // Both click listeners share one class: index 0 for the manage button, 1 for the playlist
        // selector.
        manageProfilesButton.setOnClickListener(new ProfileSelectionClickListener(this, 0));

        playlistSelector.setOnClickListener(new ProfileSelectionClickListener(this, 1));

        viewModel.message.observe(this, new ProfileObserver(this, 1));
        viewModel.isLoading.observe(this, new ProfileObserver(this, 2));
        viewModel.errorMessage.observe(this, new ProfileObserver(this, 3));
        viewModel.mutablePlaylists.observe(this, new ProfileObserver(this, 4));
        viewModel.profileResult.observe(this, new ProfileObserver(this, 5));
        viewModel.currentUser.observe(this, new ProfileObserver(this, 6));
        userSession.userIdLiveData.observe(this, new ProfileObserver(this, 7));

        userSession.playlistIdLiveData.observe(this, new ValueObserver(0));

        viewModel.mutableCurrentProfile.observe(this, new ProfileObserver(this, 0));

        getSupportFragmentManager().addOnBackStackChangedListener(this);
        profilesRecycler.requestFocus();

        profilesRecycler.setOnFocusChangeListener(new FocusChangeListener2(8));

        // Initialiser le launcher moderne
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                (androidx.activity.result.ActivityResultCallback) new CallbackAdapter(this, 28)
        );
    }

    @Override
    public final void onBackPressed() {
        // A non-empty fragment back stack means a modal is showing, so back only pops it.
        boolean isModalOpen = getSupportFragmentManager().getBackStackEntryCount() > 0;

        if (isModalOpen) {
            super.onBackPressed();
        } else {
            // As the task root, a plain back would close the app; opening the startup screen,
            // which also finishes this activity, avoids that.
            if (isTaskRoot()) {
                openStartupScreen();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("ProfileSelectionAct", "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);

        // Only the pair request 0, result 2 acts here; any other pair is ignored, and finish keeps
        // back from returning to this screen.
        if (requestCode == 0 && resultCode == 2) {
            Intent intent = new Intent(this, M3ULoadingActivity.class);
            intent.putExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", true);
            startActivity(intent);
            finish();
        }
    }

    public final void openStartupScreen() {
        try {
            SharedPreferences globalPrefs = getSharedPreferences("IPTVPrefs", MODE_PRIVATE);
            String startupScreen = globalPrefs.getString("startup_screen", "last");
            String lastScreen = globalPrefs.getString("last_screen", "films");
            // With startup_screen "last" (the default) the saved last_screen is used, itself
            // defaulting to "films"; any other value is used as is. Example: "last" plus
            // last_screen "epg" opens MainActivity2 with navigateTo "epg".
            String targetScreen = "last".equalsIgnoreCase(startupScreen) ? lastScreen : startupScreen;

            Intent targetIntent;

            if ("epg".equalsIgnoreCase(targetScreen)) {
                targetIntent = new Intent(this, MainActivity2.class);
                targetIntent.putExtra("navigateTo", "epg");
            } else {
                targetIntent = new Intent(this, FilmsActivity.class);

                SharedPreferences lastViewPrefs = getSharedPreferences("WaveIPTVPrefs", MODE_PRIVATE);
                // The type is read from startupScreen, not targetScreen: "series" or "films"
                // forces that type, and anything else, "last" included, falls back to the saved
                // lastContentType, default "films".
                String lastContentType = "series".equalsIgnoreCase(startupScreen) ? "series" :
                        "films".equalsIgnoreCase(startupScreen) ? "films" :
                                lastViewPrefs.getString("lastContentType", "films");

                if (lastContentType != null) {
                    targetIntent.putExtra("initialContentType", lastContentType);

                    // Only "films" and "series" have a group key per type; that key falls back to
                    // the shared "lastGroup" value, and any other type adds no group.
                    String groupKey = "films".equalsIgnoreCase(lastContentType) ? "lastGroup_films" : "series".equalsIgnoreCase(lastContentType) ? "lastGroup_series" : null;
                    String lastGroup = (groupKey != null) ? lastViewPrefs.getString(groupKey, lastViewPrefs.getString("lastGroup", null)) : null;

                    if (lastGroup != null) {
                        targetIntent.putExtra("initialGroup", lastGroup);
                    }
                }
            }

            // Every target, the EPG included, gets focusTarget "films".
            targetIntent.putExtra("focusTarget", "films");

            startActivity(targetIntent);
            finish();

        } catch (Exception e) {
            // Any failure above falls back to a plain FilmsActivity with no saved state; if even
            // that start fails, the activity still finishes.
            try {
                Intent fallbackIntent = new Intent(this, FilmsActivity.class);
                fallbackIntent.putExtra("focusTarget", "films");
                startActivity(fallbackIntent);
            } catch (Exception ignored) {
            }
            finish();
        }
    }

}
