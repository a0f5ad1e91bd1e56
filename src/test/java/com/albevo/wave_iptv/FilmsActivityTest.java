package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.GroupVisibilityEntity;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;
import com.haxapps.waveiptv.R;

import app.customgroups.preview.ChannelItem;
import app.session.SubscriptionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home grid of an Xtream playlist's films and series, its group menu and sort; the premium sections through their lock. */
@RunWith(RobolectricTestRunner.class)
public class FilmsActivityTest {
    private TestSession session;
    private FilmsActivity activity;

    /** A film row as the Xtream import writes it (PlaylistLoadTask2.importXtreamVods). */
    private FilmEntity film(int id, String name, long groupId, int added, String rating) {
        FilmEntity film = new FilmEntity();
        film.streamId = id;
        film.name = name;
        film.positionMs = session.userId;
        film.lengthMs = session.playlistId;
        film.sizeBytes = groupId;
        film.posterUrl = "http://localhost/u/p/" + id + ".mp4";
        film.coverUrl = "";
        film.year = added;
        film.duration = "mp4";
        film.director = rating;
        return film;
    }

    @Before
    public void setUp() throws Exception {
        SubscriptionManager.instance = null;
        session = new TestSession("id", "http://localhost");
        TestSession.onBackground(() -> {
            // the first category of the import, as PlaylistLoadTask2.importCategories writes it
            GroupEntity group = new GroupEntity();
            group.setPlaylistId(session.playlistId);
            group.setCategoryId("1");
            group.setOriginalName("Action");
            group.setCustomName("Action");
            group.setVisible(true);
            group.setAddedOn(new Date());
            group.setType("VOD");
            group.userId = session.userId;
            long groupId = session.db().getGroupDao().insertGroup(group);
            session.db().getFilmDao().insertFilms(Arrays.asList(film(1, "Bravo", groupId, 1_700_000_000, "6.5"),
                    film(2, "Alpha", groupId, 1_600_000_000, "8.0"), film(3, "Charlie", groupId, 1_650_000_000, "5.1")));
            session.db().getMovieFavoriteDao().addFavorite(new MovieFavoriteEntity(session.userId, session.playlistId, 3));
            return null;
        });
        activity = Robolectric.buildActivity(FilmsActivity.class,
                new Intent(session.context, FilmsActivity.class).putExtra("initialContentType", "films")).setup().get();
        TestSession.idle(2000);
    }

    private List<String> grid() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < activity.filmsAdapter.getItemCount(); i++) names.add(FilmsActivity.getMediaTitle(activity.filmsAdapter.getItem(i)));
        return names;
    }

    /** A series group and its series as LoadM3UTask writes them (group id in playlistId, rating in releaseYear, added date in rating). */
    private long seriesGroup(String name, int order, String... titles) {
        GroupEntity group = new GroupEntity();
        group.setPlaylistId(session.playlistId);
        group.setCategoryId("s" + order);
        group.setOriginalName(name);
        group.setCustomName(name);
        group.setVisible(true);
        group.setAddedOn(new Date());
        group.setType("SERIE");
        group.setOrder(order);
        group.userId = session.userId;
        long groupId = session.db().getGroupDao().insertGroup(group);
        List<SerieEntity> series = new ArrayList<>();
        for (String title : titles) {
            SerieEntity serie = new SerieEntity();
            serie.seriesId = order * 10 + series.size();
            serie.title = title;
            serie.dateAdded = session.userId;
            serie.updatedTime = session.playlistId;
            serie.playlistId = groupId;
            serie.releaseYear = "7";
            serie.rating = 1_700_000_000;
            series.add(serie);
        }
        session.db().getSerieDao().insertAll(series);
        return groupId;
    }

    @Test
    public void gridShowsTheFirstGroupsFilmsAndRemembersIt() throws Exception {
        assertEquals("Action", activity.currentCategory);
        assertEquals(Arrays.asList("Bravo", "Charlie", "Alpha"), grid()); // newest first
        int[] menu = new int[2], cards = new int[2]; activity.findViewById(R.id.static_menu).getLocationOnScreen(menu); activity.recyclerView.getLocationOnScreen(cards);
        assertTrue("at start the menu is the collapsed rail and covers no card", menu[0] + activity.findViewById(R.id.static_menu).getWidth() <= cards[0]);
        assertEquals("films", session.context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getString("last_screen", null));
        assertEquals("Action", session.context.getSharedPreferences("WaveIPTVPrefs", Context.MODE_PRIVATE).getString(activity.buildUserScopedKey("lastGroup_films"), null));
        activity.recyclerView.getChildAt(1).requestFocusFromTouch(); // a focused card fills the details pane after its 400 ms delay
        TestSession.idle(1000);
        assertEquals("Charlie", ((TextView) activity.findViewById(R.id.tvFilmTitle)).getText().toString());
    }

    /** Séries opens the group menu: the All group when enabled, no hidden group; a series group shows its own series. */
    @Test
    public void seriesGroupShowsItsSeries() throws Exception {
        long hidden = TestSession.onBackground(() -> {
            seriesGroup("Series FR", 1, "Serie One", "Serie Two");
            return seriesGroup("Series US", 2, "Serie Three");
        });
        activity.findViewById(R.id.menuSeriesClickable).performClick();
        TestSession.idle(1500);
        // the settings hide a group and turn the All group on
        TestSession.onBackground(() -> {
            session.db().getGroupVisibilityDao().saveVisibility(new GroupVisibilityEntity(session.userId, hidden, false));
            return null;
        });
        session.context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putBoolean("vod_all_group_enabled", true).commit();
        LocalBroadcastManager.getInstance(session.context).sendBroadcast(new Intent("com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED"));
        activity.findViewById(R.id.menuFilmsClickable).performClick();
        TestSession.idle(1500);
        activity.findViewById(R.id.menuSeriesClickable).performClick();
        TestSession.idle(1500);
        // the group panel is open, in front of the content that slides aside for it
        ViewGroup screen = (ViewGroup) activity.dimOverlay.getParent();
        assertSame(screen, activity.drawerLayout.getParent());
        assertTrue(screen.indexOfChild(activity.dimOverlay) > screen.indexOfChild(activity.drawerLayout));
        assertTrue(activity.dimOverlay.isShown() && activity.dimOverlay.getWidth() > 0);
        List<String> menu = new ArrayList<>();
        for (Object group : activity.integratedMenuAdapter.groups) menu.add(((GroupEntity) group).getCustomName());
        assertEquals(Arrays.asList("Tous", "Series FR"), menu);
        assertEquals("Groupes de séries (2)", ((TextView) activity.findViewById(R.id.integrated_films_menu_title)).getText().toString());

        GroupEntity seriesFr = (GroupEntity) activity.integratedMenuAdapter.groups.get(1);
        activity.selectGroup(seriesFr.getId(), "Series FR", "series");
        TestSession.idle(1500);
        assertEquals(Arrays.asList("Serie One", "Serie Two"), grid());
    }

    /** With the user's id differing from the playlist's: a film group hidden in the settings is passed over at start, and the home opens again on the last group viewed. */
    @Test
    public void homeStartsOnAVisibleGroupThenOnTheLastOneViewed() throws Exception {
        long[] groups = TestSession.onBackground(() -> {
            long[] ids = new long[2];
            String[] names = {"Adultes", "Drame"};
            for (int i = 0; i < 2; i++) {
                GroupEntity group = new GroupEntity();
                group.setPlaylistId(session.playlistId);
                group.setCategoryId("g" + i);
                group.setOriginalName(names[i]);
                group.setCustomName(names[i]);
                group.setVisible(true);
                group.setAddedOn(new Date());
                group.setType("VOD");
                group.setOrder(i * 2 - 1); // "Adultes" before "Action", "Drame" after it
                group.userId = session.userId;
                ids[i] = session.db().getGroupDao().insertGroup(group);
                session.db().getFilmDao().insertFilms(Arrays.asList(film(10 + i, names[i] + " 1", ids[i], 1_700_000_000, "5.0")));
            }
            session.db().getGroupVisibilityDao().saveVisibility(new GroupVisibilityEntity(session.userId, ids[0], false)); // as the settings save it
            return ids;
        });
        session.context.getSharedPreferences("WaveIPTVPrefs", Context.MODE_PRIVATE).edit().clear().commit(); // no group viewed yet
        Intent home = new Intent(session.context, FilmsActivity.class).putExtra("initialContentType", "films");
        activity = Robolectric.buildActivity(FilmsActivity.class, home).setup().get();
        TestSession.idle(2000);
        assertEquals("Action", activity.currentCategory);

        activity.selectGroup(groups[1], "Drame", "films");
        TestSession.idle(500);
        activity = Robolectric.buildActivity(FilmsActivity.class, home).setup().get();
        TestSession.idle(2000);
        assertEquals("Drame", activity.currentCategory);
        assertEquals(Arrays.asList("Drame 1"), grid());
    }

    /** The All group of 100 films, chosen in the group menu on a TV, its grid walked down to the end with the remote: its count asks for the page past the first 40, the scroll for the last, and every film is listed. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void allGroupListsEveryFilm() throws Exception {
        TestSession.onBackground(() -> {
            List<FilmEntity> films = new ArrayList<>();
            long action = ((FilmEntity) activity.filmsAdapter.getItem(0)).sizeBytes;
            for (int i = 0; i < 97; i++) films.add(film(100 + i, "Film " + i, action, 1_500_000_000 + i, "5.0"));
            session.db().getFilmDao().insertFilms(films);
            return null;
        });
        session.context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putBoolean("vod_all_group_enabled", true).commit();
        LocalBroadcastManager.getInstance(session.context).sendBroadcast(new Intent("com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED"));
        Remote.leaveTouchMode(activity);
        activity.findViewById(R.id.menuFilmsClickable).performClick();
        TestSession.idle(1500);
        activity.filmsMenuRecycler.findViewHolderForAdapterPosition(0).itemView.performClick(); // "Tous", above "Action"
        TestSession.idle(1500);
        for (int row = 0; row < 17; row++) Remote.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Tous", activity.currentCategory);
        assertEquals(100, grid().size());
        assertEquals("Film 0", FilmsActivity.getMediaTitle(activity.filmsAdapter.getItem(99))); // the oldest, last
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1)); // a held BACK asks before closing the app
        assertTrue(asked().startsWith("\n  " + activity.getString(R.string.label_quit) + "\n  " + activity.getString(R.string.dialog_exit_app_message) + "\n"));
    }

    /** Sorting by rating, in descending order, through the sort dialog: each option shows its word; the best rated comes first, its rating in the detail panel. */
    @Test
    public void sortByRating() throws Exception {
        activity.findViewById(R.id.btnSort).performClick();
        Dialog sort = ShadowDialog.getLatestDialog();
        int[][] words = {{R.id.switchSortOrder, R.string.label_sort_desc}, {R.id.sortByName, R.string.label_sort_name},
                {R.id.sortByAddDate, R.string.label_sort_add_date}, {R.id.sortByRating, R.string.label_sort_rating}};
        for (int[] option : words) assertEquals(activity.getString(option[1]), AppStartTest.texts(sort.findViewById(option[0])).trim());
        sort.findViewById(R.id.switchSortOrder).performClick();
        sort.findViewById(R.id.sortByRating).performClick();
        TestSession.idle(500);
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), grid());
        activity.bindFilmDetails((FilmEntity) activity.filmsAdapter.getItem(0));
        assertEquals("8.0/10", ((TextView) activity.findViewById(R.id.tvFilmNoteValue)).getText().toString());
    }

    @Test
    public void sortByName() throws Exception {
        activity.findViewById(R.id.btnSort).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sortByName).performClick();
        TestSession.idle(500);
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), grid());
    }

    /** Favourites are premium: the paywall first; once the app's free trial is taken, the favourite films. */
    @Test
    public void favouritesOpenBehindThePremiumLock() throws Exception {
        activity.findViewById(R.id.menuFavorisClickable).performClick();
        Dialog paywall = ShadowDialog.getLatestDialog();
        assertTrue(paywall.isShowing());
        assertTrue(paywall.findViewById(R.id.btnSubscribe).isShown());
        assertFalse(activity.isFavoritesGroup);
        paywall.dismiss();

        SubscriptionManager.getInstance(session.context).grantFreeAccess();
        activity.findViewById(R.id.menuFavorisClickable).performClick();
        TestSession.idle(1500);
        assertTrue(activity.isFavoritesGroup);
        assertEquals(Arrays.asList("Charlie"), grid());
        activity.findViewById(R.id.btnClearAll).performClick();
        assertTrue(asked().startsWith("\n  " + activity.getString(R.string.text_effacer_tous_les_favoris) + "\n"));
    }

    /** The words of the latest dialog, its question above its buttons. */
    private static String asked() {
        return AppStartTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Waits for the history to list these titles (in any order) under this header, counted "(1/n)". */
    private void awaitHistory(int title, List<String> names) throws InterruptedException {
        String header = activity.getString(title) + " (1/" + names.size() + ")";
        TextView position = activity.findViewById(R.id.tvCategoryPosition);
        LocalHost.await(() -> {
            List<String> shown = new ArrayList<>();
            for (Object item : activity.historyAdapter == null ? new ArrayList<>() : activity.historyAdapter.items) shown.add(FilmsActivity.getMediaTitle(item));
            shown.sort(null);
            return shown.equals(names) && header.equals(position.getText().toString());
        });
    }

    /** A choice of the history's filter dialog, as clicked. */
    private void filterHistory(int choice, int word) {
        activity.findViewById(R.id.btnFilter).performClick();
        View row = ShadowDialog.getLatestDialog().findViewById(choice);
        assertEquals(activity.getString(word), AppStartTest.texts(row).trim());
        row.performClick();
    }

    /** Historique lists a film and a series, its filter narrows them, the header counts them; its own clear button empties watch_history, its header counting none, and leaves the favourites. */
    @Test
    public void historyClearsItselfAlone() throws Exception {
        TestSession.onBackground(() -> {
            seriesGroup("Series FR", 1, "Serie One");
            for (String[] played : new String[][] {{"MOVIE", "2"}, {"SERIE", "10"}}) {
                WatchHistoryEntity seen = new WatchHistoryEntity(); // as the player writes it
                seen.userId = session.userId;
                seen.playlistId = session.playlistId;
                seen.contentType = played[0];
                seen.contentId = played[1];
                seen.watchedAt = new Date();
                session.db().getWatchHistoryDao().insertHistory(seen);
            }
            return null;
        });
        SubscriptionManager.getInstance(session.context).grantFreeAccess();
        activity.findViewById(R.id.menuHistoryClickable).performClick();
        View clear = activity.findViewById(R.id.btnClearAll);
        LocalHost.await(clear::isShown);
        awaitHistory(R.string.category_indicator_history, Arrays.asList("Alpha", "Serie One"));
        filterHistory(R.id.filterMovies, R.string.pref_search_filter_movies);
        awaitHistory(R.string.category_indicator_history_movies, Arrays.asList("Alpha"));
        filterHistory(R.id.filterSeries, R.string.pref_search_filter_series);
        awaitHistory(R.string.category_indicator_history_series, Arrays.asList("Serie One"));
        filterHistory(R.id.filterAll, R.string.pref_search_filter_all);
        awaitHistory(R.string.category_indicator_history, Arrays.asList("Alpha", "Serie One"));
        assertEquals(activity.getString(R.string.btn_effacer_tout_lhistorique), clear.getContentDescription());
        clear.performClick();
        assertTrue(asked().startsWith("\n  " + activity.getString(R.string.btn_effacer_tout_lhistorique) + "\n"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        LocalHost.await(() -> LocalHost.count(session.db(), "SELECT COUNT(*) FROM watch_history") == 0
                && activity.getString(R.string.toast_history_deleted).equals(ShadowToast.getTextOfLatestToast()));
        LocalHost.await(() -> (activity.getString(R.string.category_indicator_history) + " (0/0)").equals(((TextView) activity.findViewById(R.id.tvCategoryPosition)).getText().toString()));
        assertEquals(1, TestSession.onBackground(() -> session.db().getMovieFavoriteDao()
                .getFavoriteMovies(session.userId, session.playlistId)).size());
    }

    /** A dialog's button, as pressed: the dialog hands the click to its listener through the main looper. */
    private static void answer(int button) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A long press of the remote's centre key on the focused card. */
    private void longPress() throws InterruptedException {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        TestSession.idle(1000);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        TestSession.idle(300);
    }

    /** One key of the remote in a popup's window; an arrow that no view takes moves the focus as the platform does. */
    private static void key(PopupWindow popup, int keyCode) throws InterruptedException {
        View root = popup.getContentView().getRootView(), focused = root.findFocus();
        if (!root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)) && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) focused.focusSearch(View.FOCUS_DOWN).requestFocus(View.FOCUS_DOWN);
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        TestSession.idle(300);
    }

    private static List<String> titles(CustomGroupManagementActivity screen) {
        List<String> titles = new ArrayList<>();
        for (Object item : (List<?>) screen.contentAdapter.items) titles.add(((ChannelItem) item).getName());
        return titles;
    }

    /** From the home footer, a films group is created (an empty name refused), two films toggled in, a colour chosen, and the search narrows the items; on the home, the remote adds the third from its card's long press. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void customGroupOfTwoFilms() throws Exception {
        SubscriptionManager.getInstance(session.context).grantFreeAccess();
        activity.filmsMenuView.performClick();
        CustomGroupManagementActivity screen = Robolectric.buildActivity(CustomGroupManagementActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        LocalHost.await(() -> titles(screen).size() == 3);
        String leftOut = titles(screen).get(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnTutorialSkip).performClick();

        screen.createGroupButton.performClick();
        answer(DialogInterface.BUTTON_POSITIVE); // type: films
        answer(DialogInterface.BUTTON_POSITIVE); // no name
        assertEquals(activity.getString(R.string.custom_groups_toast_name_required), ShadowToast.getTextOfLatestToast());
        screen.createGroupButton.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialogInputEditText)).setText("Mes films");
        answer(DialogInterface.BUTTON_POSITIVE);
        LocalHost.await(() -> screen.getSelectedGroupId() != null);
        GroupEntity group = TestSession.onBackground(() -> session.db().getGroupDao().getGroupById(screen.getSelectedGroupId()));
        assertEquals("Mes films", group.customName);
        assertTrue(group.isCustom);
        assertEquals("custom:vod", group.categoryId);

        for (int i = 0; i < 2; i++) {
            int row = i;
            screen.contentRecycler.findViewHolderForAdapterPosition(row).itemView.performClick();
            LocalHost.await(() -> screen.getSelectedKeys().size() == row + 1);
        }
        assertEquals(2, TestSession.onBackground(() -> session.db().getCustomGroupEntryDao().getEntries(group.id)).size());

        screen.editPaletteButton.performClick();
        ListView colours = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        colours.performItemClick(colours, 2, 2); // violet
        LocalHost.await(() -> LocalHost.count(session.db(), "SELECT COUNT(*) FROM groups WHERE id = ? AND accentColor = ?", group.id, "#7C4DFF") == 1);

        TextView search = screen.searchView.findViewById(R.id.search_src_text);
        assertTrue(search.isShown());
        search.setText("brav");
        LocalHost.await(() -> titles(screen).equals(Arrays.asList("Bravo")));
        TextView section = (TextView) ((ViewGroup) screen.findViewById(R.id.sectionMoviesHeader)).getChildAt(1);
        assertEquals(activity.getString(R.string.custom_groups_type_movies) + " (1)", section.getText() + " " + ((TextView) screen.findViewById(R.id.tvSectionMoviesCount)).getText());

        // on the home, with the remote, the film left out is added to "Mes films" from its card's long press; a second time it is already there
        Remote.leaveTouchMode(activity);
        activity.recyclerView.findViewHolderForAdapterPosition(grid().indexOf(leftOut)).itemView.requestFocus();
        longPress();
        key(activity.filmsAdapter.popup, KeyEvent.KEYCODE_BACK); // the first long press only asks for the groups
        for (String toast : new String[] {activity.getString(R.string.custom_groups_add_to_group_success, "Mes films"), activity.getString(R.string.custom_groups_toast_content_exists)}) {
            longPress();
            key(activity.filmsAdapter.popup, KeyEvent.KEYCODE_DPAD_DOWN);
            key(activity.filmsAdapter.popup, KeyEvent.KEYCODE_DPAD_CENTER);
            key(activity.groupPickerPopup, KeyEvent.KEYCODE_DPAD_CENTER);
            LocalHost.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals(3, TestSession.onBackground(() -> session.db().getCustomGroupEntryDao().getEntries(group.id)).size());
    }

    @Test
    public void customGroupsOpenBehindThePremiumLock() throws Exception {
        activity.filmsMenuView.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowDialog.getLatestDialog().dismiss();

        SubscriptionManager.getInstance(session.context).grantFreeAccess();
        activity.filmsMenuView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomGroupManagementActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("VOD", next.getStringExtra("extra_group_type"));
    }

    /** The details screen reports a film watched, then no longer watched: its badge on the grid shows, then goes. */
    @Test
    public void aFilmNoLongerWatchedLosesItsBadge() throws Exception {
        session.context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putBoolean("watched_movies_badge_enabled", true).commit();
        activity = Robolectric.buildActivity(FilmsActivity.class,
                new Intent(session.context, FilmsActivity.class).putExtra("initialContentType", "films")).setup().get();
        TestSession.idle(2000);
        View badge = activity.recyclerView.findViewHolderForAdapterPosition(grid().indexOf("Alpha")).itemView.findViewById(R.id.tvWatchedBadge);
        for (boolean watched : new boolean[] {true, false}) {
            activity.onActivityResult(3, android.app.Activity.RESULT_OK, new Intent().putExtra("filmId", 2).putExtra("isWatched", watched));
            TestSession.idle(300);
            assertEquals(watched ? View.VISIBLE : View.GONE, badge.getVisibility());
        }
    }
}
