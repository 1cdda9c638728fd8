/*
 * Shows PickFeaturedSongDialog for a fixed group id and checks that choosing a song posts it to
 * that group's add-song endpoint. The listener must then receive the group's songs, and the dialog
 * must close. The song comes either from the recent list, seeded in shared preferences before
 * launch, or from a search whose started intent is handed back to the activity. The third test
 * recreates the activity to check that the dialog restored by the fragment manager still posts to
 * the same group.
 */
package com.zendafen.saphira.musicplayer.ui.dialog;

import static com.zendafen.saphira.musicplayer.MusicUi.positionOf;
import static com.zendafen.saphira.musicplayer.MusicUi.tapRow;
import static com.zendafen.saphira.musicplayer.MusicUi.waitForDialog;
import static com.zendafen.saphira.musicplayer.MusicUi.waitForRows;
import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zendafen.saphira.musicplayer.AppLauncher;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

/** M15 pick a featured song for a group chat from the recent songs: POST add-song, the group's songs come back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.zendafen.saphira.musicplayer.ui.search.ManifestSearchManager.class)
public class PickFeaturedSongDialogTest {
    /**
     * The same id builds each dialog and is matched inside the request path, tying every POST to
     * this group.
     */
    private static final String GROUP = "8a4f2c61-7d95-4e03-b812-60f9e3a1c274";

    @Test
    public void recentSongIsAddedToTheGroup() {
        StubServer server = TestBackend.start();
        // Seeded before launch so the recent list the dialog reads already holds this song; Gson
        // builds it from JSON with only id, title and description set.
        SharedPrefHelper.getInstance(RuntimeEnvironment.getApplication()).addRecentSong(new Gson().fromJson(
                "{\"id\":\"1009\",\"title\":\"Quiet Storm\",\"description\":\"Northbound\"}", Song.class));
        MainActivity main = AppLauncher.launch().get();
        PickFeaturedSongDialog pick = new PickFeaturedSongDialog(GROUP);
        List<Song> groupSongs = new ArrayList<>();
        // The listener collects the songs the dialog reports after the add, so groupSongs becoming
        // non-empty marks the end of the round trip.
        pick.setListener(groupSongs::addAll);
        pick.show(main.getSupportFragmentManager(), "pick");
        waitForDialog(main.getSupportFragmentManager(), PickFeaturedSongDialog.class);

        RecyclerView recent = waitForRows(pick.getView(), R.id.item_rv, 1);
        tapRow(recent, positionOf(recent, "Quiet Storm"), R.id.container);
        waitUntil(() -> !groupSongs.isEmpty());

        assertTrue(server.requests().contains("POST /api/v4/conversations/" + GROUP + "/add-song"));
        // Both the picked song 1009 and song 1002 must arrive, showing that the listener gets the
        // group's song list from the answer rather than only the picked song.
        assertTrue(groupSongs.stream().anyMatch(s -> s.getId().equals("1009")));
        assertTrue(groupSongs.stream().anyMatch(s -> s.getId().equals("1002")));
        // Dismissal can follow the listener call, so it is awaited rather than asserted at once.
        waitUntil(() -> !pick.isAdded());
        assertFalse(pick.isAdded());
    }

    @Test
    public void searchInThePickerIsRoutedBackToItAndAddsTheChosenSong() {
        StubServer server = TestBackend.start();
        ActivityController<MainActivity> controller = AppLauncher.launch();
        MainActivity main = controller.get();
        PickFeaturedSongDialog pick = new PickFeaturedSongDialog(GROUP);
        List<Song> groupSongs = new ArrayList<>();
        pick.setListener(groupSongs::addAll);
        pick.show(main.getSupportFragmentManager(), "pick");
        waitForDialog(main.getSupportFragmentManager(), PickFeaturedSongDialog.class);

        androidx.appcompat.widget.SearchView search = pick.getView().findViewById(R.id.search_view);
        // Submitting the query (true) starts a search activity intent. The test takes that intent
        // and delivers it to the running activity with newIntent, which leads to the search
        // request awaited next.
        search.setQuery("kite", true);
        android.content.Intent intent = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        controller.newIntent(intent);
        waitUntil(() -> server.requests().contains("GET /api/v2/songs/search"));

        RecyclerView results = pick.getView().findViewById(R.id.item_rv);
        // Each poll lays the list out again, so rows bound after the answer become child views
        // whose texts can be read.
        waitUntil(() -> {
            com.zendafen.saphira.musicplayer.MusicUi.layOut(results);
            return com.zendafen.saphira.musicplayer.MusicUi.texts(results).contains("Far Away Home");
        });
        tapRow(results, positionOf(results, "Far Away Home"), R.id.container);
        waitUntil(() -> !groupSongs.isEmpty());
        assertTrue(groupSongs.stream().anyMatch(s -> s.getId().equals("1012")));
    }

    @Test
    public void pickerShownWhenTheScreenIsRecreatedStillAddsToItsGroup() {
        StubServer server = TestBackend.start();
        SharedPrefHelper.getInstance(RuntimeEnvironment.getApplication()).addRecentSong(new Gson().fromJson(
                "{\"id\":\"1009\",\"title\":\"Quiet Storm\",\"description\":\"Northbound\"}", Song.class));
        ActivityController<MainActivity> controller = AppLauncher.launch();
        new PickFeaturedSongDialog(GROUP).show(controller.get().getSupportFragmentManager(), "pick");
        waitForDialog(controller.get().getSupportFragmentManager(), PickFeaturedSongDialog.class);

        // recreate destroys and rebuilds the activity. The fragment manager restores the dialog as
        // a new instance, so it is looked up again, and the POST path containing GROUP shows that
        // the id survived.
        controller.recreate();
        PickFeaturedSongDialog pick = waitForDialog(controller.get().getSupportFragmentManager(), PickFeaturedSongDialog.class);
        RecyclerView recent = waitForRows(pick.getView(), R.id.item_rv, 1);
        tapRow(recent, positionOf(recent, "Quiet Storm"), R.id.container);
        waitUntil(() -> server.requests().contains("POST /api/v4/conversations/" + GROUP + "/add-song"));
        waitUntil(() -> !pick.isAdded());
    }
}
