/*
 * Tests the local playlists in the profile's My playlist tab for a logged-in user: creating,
 * renaming, and deleting a playlist, opening one and removing its song, and closing options sheets
 * when the activity is recreated. setUp saves the session, seeds a playlist with one song directly
 * in the database, and only then launches the app and selects the profile tab, so the tab lists
 * the seeded playlist from the start. Helpers find the tab fragment, fill the name dialog, and
 * poll a list until a name appears. Sync is checked through the stub server's request log.
 */
package com.zendafen.saphira.musicplayer.ui.myPlaylist;

import static com.zendafen.saphira.musicplayer.MusicUi.current;
import static com.zendafen.saphira.musicplayer.MusicUi.db;
import static com.zendafen.saphira.musicplayer.MusicUi.positionOf;
import static com.zendafen.saphira.musicplayer.MusicUi.tap;
import static com.zendafen.saphira.musicplayer.MusicUi.tapRow;
import static com.zendafen.saphira.musicplayer.MusicUi.texts;
import static com.zendafen.saphira.musicplayer.MusicUi.waitForDialog;
import static com.zendafen.saphira.musicplayer.MusicUi.waitForRows;
import static com.zendafen.saphira.musicplayer.MusicUi.waitForScreen;
import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.zendafen.saphira.musicplayer.AppLauncher;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.repositories.AppDatabase;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.dialog.ConfirmRemoveMyPlaylistDialog;
import com.zendafen.saphira.musicplayer.ui.dialog.LocalPlaylistOptionsDialog;
import com.zendafen.saphira.musicplayer.ui.dialog.LocalSongOptionsDialog;
import com.zendafen.saphira.musicplayer.ui.dialog.SaveMyPlaylistDialog;
import com.zendafen.saphira.musicplayer.ui.myProfile.MyProfileFragment;
import com.zendafen.saphira.musicplayer.ui.myProfile.PlaceholderFragment;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.server.StubServer;

/** M10 local playlists in My library (logged in): create, rename, open, remove a song, delete, with the sync calls. */
@RunWith(RobolectricTestRunner.class)
public class MyPlaylistFragmentTest {
    private StubServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private AppDatabase database;
    /**
     * The database id of the seeded playlist, used to check that its song links are gone.
     */
    private int roadId;
    // The local database outlives a test in this JVM: names are made unique.
    private final String road = "Road Songs " + System.nanoTime();
    private final String gym = "Gym " + System.nanoTime();

    /**
     * Order matters: a fresh process first, then the session user, then the seed data, then the
     * launch. The app has to find both the login and the seeded playlist when it starts.
     */
    @Before
    public void setUp() {
        server = TestBackend.start();
        // The saved state below is this test's: no database left open by an earlier one.
        AppLauncher.freshProcess();
        SharedPrefHelper.getInstance(RuntimeEnvironment.getApplication()).saveSessionUser(
                new Gson().fromJson("{\"id\":1,\"name\":\"Alice Moreau\",\"api_token\":\"token-user-1\"}", User.class));
        database = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        Song song = new Gson().fromJson("{\"id\":\"1004\",\"title\":\"City of Glass\",\"description\":\"Northbound\"}", Song.class);
        // Inserts the playlist, the song, and the link in one db() call. The link uses the id
        // returned by the playlist insert, cast from long to int.
        roadId = db(() -> {
            Playlist r = new Playlist();
            r.setName(road);
            int id = (int) database.playlistDao().insert(r);
            database.songDao().insert(song);
            database.playlistSongDao().insert(new PlaylistSong("1004", id));
            return id;
        });
        controller = AppLauncher.launch();
        main = controller.get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_graph_profile);
    }

    /**
     * Polls the profile's child fragments for the playlist tab that has a view. A one-slot array
     * holds the result, because a lambda can only capture effectively final locals. If several
     * fragments match, the last one wins.
     */
    private PlaceholderFragment playlistsTab() {
        MyProfileFragment profile = waitForScreen(main, MyProfileFragment.class);
        PlaceholderFragment[] tab = new PlaceholderFragment[1];
        waitUntil(() -> {
            for (Fragment f : profile.getChildFragmentManager().getFragments()) {
                if (f instanceof PlaceholderFragment && f.getView() != null
                        && f.getArguments().getInt("tab_type") == PlaceholderFragment.TAB_MY_PLAYLIST) {
                    tab[0] = (PlaceholderFragment) f;
                }
            }
            return tab[0] != null;
        });
        return tab[0];
    }

    /**
     * Fills in the name dialog and taps OK. Creating and renaming both use this dialog.
     */
    private void name(FragmentManager fm, String name) {
        SaveMyPlaylistDialog save = waitForDialog(fm, SaveMyPlaylistDialog.class);
        EditText field = save.getView().findViewById(R.id.name);
        field.setText(name);
        tap(save.getView().findViewById(R.id.ok));
    }

    /**
     * Each poll lays the tab's list out again before reading its texts, so a new or renamed
     * playlist becomes visible once its data arrives.
     */
    private RecyclerView waitForPlaylist(PlaceholderFragment tab, String name) {
        RecyclerView list = tab.getView().findViewById(R.id.item_rv);
        waitUntil(() -> {
            com.zendafen.saphira.musicplayer.MusicUi.layOut(list);
            return texts(list).contains(name);
        });
        return list;
    }

    @Test
    public void createRenameAndDeleteAPlaylist() {
        PlaceholderFragment tab = playlistsTab();
        FragmentManager fm = tab.getChildFragmentManager();
        RecyclerView list = waitForPlaylist(tab, road);

        // Position 0 is the header row that starts a new playlist, not a playlist.
        tapRow(list, 0, R.id.container); // the header: new playlist
        name(fm, gym);
        list = waitForPlaylist(tab, gym);

        tapRow(list, positionOf(list, gym), R.id.options);
        tap(waitForDialog(fm, LocalPlaylistOptionsDialog.class).getView().findViewById(R.id.change_name));
        name(fm, gym + " Mix");
        list = waitForPlaylist(tab, gym + " Mix");

        tapRow(list, positionOf(list, gym + " Mix"), R.id.options);
        tap(waitForDialog(fm, LocalPlaylistOptionsDialog.class).getView().findViewById(R.id.remove_playlist));
        tap(waitForDialog(fm, ConfirmRemoveMyPlaylistDialog.class).getView().findViewById(R.id.ok));
        // An effectively final copy of the list, which the lambda below needs because list is
        // reassigned above.
        RecyclerView rows = list;
        waitUntil(() -> {
            com.zendafen.saphira.musicplayer.MusicUi.layOut(rows);
            return !texts(rows).contains(gym + " Mix");
        });
        // Deleting a playlist has to send the sync remove request to the server.
        waitUntil(() -> server.requests().contains("POST /api/v2/sync/playlists/remove"));
    }

    @Test
    public void openedPlaylistShowsItsSongsAndRemovesOne() {
        PlaceholderFragment tab = playlistsTab();
        RecyclerView list = waitForPlaylist(tab, road);
        tapRow(list, positionOf(list, road), R.id.container);

        MyPlaylistFragment screen = waitForScreen(main, MyPlaylistFragment.class);
        RecyclerView songs = waitForRows(screen.getView(), R.id.playlist, 1);
        assertTrue(texts(screen.getView()).contains(road));
        tapRow(songs, positionOf(songs, "City of Glass"), R.id.options);
        tap(waitForDialog(screen.getChildFragmentManager(), LocalSongOptionsDialog.class).getView().findViewById(R.id.remove));

        // The song's link rows to the seeded playlist are all gone from the database, checked
        // through the id saved in setUp.
        waitUntil(() -> db(() -> database.playlistSongDao().getAll().stream()
                .noneMatch(ps -> ps.getPlaylistId() == roadId)));
        waitUntil(() -> server.requests().contains("POST /api/v2/sync/songs/remove"));
        // Once the last song is removed, the screen shows its empty view with the empty-playlist
        // text, and the list no longer shows the title.
        waitUntil(() -> screen.getView().findViewById(R.id.empty_container).getVisibility() == View.VISIBLE);
        assertTrue(texts(screen.getView()).contains(main.getString(R.string.my_playlist_empty)));
        assertFalse(texts(songs).contains("City of Glass"));
    }

    /** The screen recreated, e.g. on rotation: an options sheet, which lost its screen's listener, is closed. */
    private void recreateAndCheckClosed(java.util.function.Supplier<Fragment> screen, Class<?> sheet) {
        controller.recreate();
        main = controller.get();
        FragmentManager fm = screen.get().getChildFragmentManager();
        TestBackend.waitUntil(() -> true);
        assertTrue(fm.getFragments().stream().noneMatch(sheet::isInstance));
    }

    @Test
    public void sheetsShownWhenTheScreenIsRecreatedClose() {
        PlaceholderFragment tab = playlistsTab();
        RecyclerView list = waitForPlaylist(tab, road);
        tapRow(list, positionOf(list, road), R.id.options);
        waitForDialog(tab.getChildFragmentManager(), LocalPlaylistOptionsDialog.class);
        // The tab is fetched again through playlistsTab, which finds the fragment the recreated
        // activity made.
        recreateAndCheckClosed(this::playlistsTab, LocalPlaylistOptionsDialog.class);

        // After recreation, the old tab reference is stale, so the tab is looked up again before
        // the list is read.
        list = waitForPlaylist(playlistsTab(), road);
        tapRow(list, positionOf(list, road), R.id.container);
        MyPlaylistFragment screen = waitForScreen(main, MyPlaylistFragment.class);
        RecyclerView songs = waitForRows(screen.getView(), R.id.playlist, 1);
        tapRow(songs, positionOf(songs, "City of Glass"), R.id.options);
        waitForDialog(screen.getChildFragmentManager(), LocalSongOptionsDialog.class);
        // The second check covers the song options sheet on the opened playlist screen, which is
        // found again in the recreated activity.
        recreateAndCheckClosed(() -> waitForScreen(main, MyPlaylistFragment.class), LocalSongOptionsDialog.class);
    }
}
