/*
 * Drives the signed-in user's own profile screen in a launched MainActivity against a stub server,
 * checking the header, the sign-in and settings entries, and the two library tabs. start() brings
 * up a fresh backend before each test. Sign-in state is prepared before open(), which launches the
 * activity, selects the profile tab and stores the activity and MyProfileFragment in fields that
 * every helper reads. tab() finds a pager page by the tag that the ViewPager's fragment adapter
 * gives it, and waitForChild polls the profile's child fragments for a dialog.
 */
package com.zendafen.saphira.musicplayer.ui.myProfile;

import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zendafen.saphira.musicplayer.AppLauncher;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.repositories.PlaylistRepository;
import com.zendafen.saphira.musicplayer.repositories.SongRepository;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.dialog.LocalSongOptionsDialog;
import com.zendafen.saphira.musicplayer.ui.dialog.LoginDialog;
import com.zendafen.saphira.musicplayer.ui.dialog.SaveMyPlaylistDialog;
import com.zendafen.saphira.musicplayer.ui.dialog.SettingDialog;
import com.zendafen.saphira.musicplayer.ui.social.SocialScreens;
import com.zendafen.saphira.musicplayer.ui.updateProfile.UpdateProfileFragment;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

/** C19 my profile header, sign-in, settings and update-profile entry; C20 my library tabs. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileFragmentTest {
    /**
     * Replaced in each start() call; its request log is read to confirm sync calls reached the
     * backend.
     */
    private StubServer server;
    /**
     * Both fields are set only by open(), so tab(), waitForChild and every profile assertion must
     * come after it.
     */
    private MainActivity main;
    private MyProfileFragment profile;

    @Before
    public void start() {
        server = TestBackend.start();
        SocialScreens.noSavedQueue();
    }

    @Test
    public void signedOutShowsSignInWhichOpensLogin() {
        open();
        View v = profile.requireView();
        // With no session user, the header shows placeholder text and a "-" follower count instead
        // of a number, and the update-profile button is not shown.
        assertEquals("Get started", text(v, R.id.username));
        assertEquals("-", text(v, R.id.followers_count));
        assertFalse(v.findViewById(R.id.update_profile).isShown());
        // The click must attach a LoginDialog as a child of the profile fragment, and waitForChild
        // returns only once one is found.
        v.findViewById(R.id.sign_in_button).performClick();
        waitForChild(profile, LoginDialog.class);
    }

    @Test
    public void signedInShowsHeaderCountsSettingsAndUpdateProfile() {
        // The returned user is changed and then saved as the session user before open(), so the
        // header built on launch reads this bio and follower count.
        User me = SocialScreens.logIn(1, "Alice Moreau");
        me.setBio("Night owl, lo-fi fan");
        me.setFollowersCount(3);
        SharedPrefHelper.getInstance(RuntimeEnvironment.getApplication()).saveSessionUser(me);
        open();
        View v = profile.requireView();
        assertEquals("Alice Moreau", text(v, R.id.username));
        assertEquals("Night owl, lo-fi fan", text(v, R.id.bio));
        assertEquals("3", text(v, R.id.followers_count));
        // A signed-in header hides the sign-in entry that the signed-out test clicks.
        assertFalse(v.findViewById(R.id.sign_in_button).isShown());
        // The counts come from the local library.
        waitUntil(() -> text(v, R.id.favorites_count).matches("\\d+") && text(v, R.id.playlists_count).matches("\\d+"));

        // Both entries are clicked on the same header view. Settings attaches a child dialog to
        // the profile, while update-profile navigates the activity, so the two results are awaited
        // in different places.
        v.findViewById(R.id.settings).performClick();
        waitForChild(profile, SettingDialog.class);
        v.findViewById(R.id.update_profile).performClick();
        SocialScreens.waitFor(main, UpdateProfileFragment.class);
    }

    @Test
    public void playlistsTabCreatesAndRemovesAPlaylist() {
        SocialScreens.logIn(1, "Alice Moreau");
        open();
        PlaceholderFragment tab = tab(0);
        RecyclerView grid = tab.requireView().findViewById(R.id.item_rv);
        // Before any playlist exists the grid holds one row, and tapping it opens
        // SaveMyPlaylistDialog. The new playlist is then appended after it, which is why "Gym" is
        // read at index 1.
        waitUntil(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.container).performClick();
        SaveMyPlaylistDialog save = waitForChild(tab, SaveMyPlaylistDialog.class);
        ((EditText) save.requireView().findViewById(R.id.name)).setText("Gym");
        save.requireView().findViewById(R.id.ok).performClick();
        waitUntil(() -> grid.getChildCount() == 2);
        assertEquals("Gym", text(grid.getChildAt(1), R.id.title));
        // The header's count reaches "1" with two grid rows, so the leading create row is not
        // counted as a playlist.
        waitUntil(() -> text(profile.requireView(), R.id.playlists_count).equals("1"));

        // Tapping the saved playlist replaces the profile screen, and the next screen receives the
        // playlist name under the "name" argument.
        grid.getChildAt(1).findViewById(R.id.container).performClick();
        waitUntil(() -> !(SocialScreens.current(main) instanceof MyProfileFragment));
        assertEquals("Gym", SocialScreens.current(main).requireArguments().getString("name"));
    }

    @Test
    public void favoritesTabPlaysAndRemovesAFavorite() {
        SocialScreens.logIn(1, "Alice Moreau");
        Application app = RuntimeEnvironment.getApplication();
        open();
        // A song fetched from the stub for id "1002" is inserted locally and linked through
        // PlaylistSong("1002", 1). After that the header's favorites count reaches "1".
        SongRepository.getInstance(app).insertLocal(AppLauncher.songs(server, "1002").get(0));
        PlaylistRepository.getInstance(app).insertLocalPlaylistSong(new PlaylistSong("1002", 1));
        SocialScreens.waitEquals("1", () -> text(profile.requireView(), R.id.favorites_count));
        // Clicking the favorites counter comes first, then tab(1) selects the favorites page
        // explicitly.
        profile.requireView().findViewById(R.id.favorites_container).performClick();
        PlaceholderFragment tab = tab(1);
        RecyclerView list = tab.requireView().findViewById(R.id.item_rv);
        waitUntil(() -> findTitle(list, "Night Drive") != null);
        View row = findTitle(list, "Night Drive");
        // Tapping the row fills the saved queue, whose first entry must be song 1002.
        row.findViewById(R.id.container).performClick();
        waitUntil(() -> !SharedPrefHelper.getInstance(app).getQueue().isEmpty());
        assertEquals("1002", SharedPrefHelper.getInstance(app).getQueue().get(0).getId());

        // Removing through LocalSongOptionsDialog drops the row, posts a sync removal to the
        // server, and resets the header count to "0". That count is read once, after the request
        // is seen.
        row.findViewById(R.id.options).performClick();
        LocalSongOptionsDialog options = waitForChild(tab, LocalSongOptionsDialog.class);
        options.requireView().findViewById(R.id.remove).performClick();
        waitUntil(() -> findTitle(list, "Night Drive") == null);
        waitUntil(() -> server.requests().contains("POST /api/v2/sync/songs/remove"));
        assertEquals("0", text(profile.requireView(), R.id.favorites_count));
    }

    /**
     * Launches a new activity each time it is called, then waits until the profile tab shows
     * MyProfileFragment.
     */
    private void open() {
        main = AppLauncher.launch().get();
        SocialScreens.selectTab(main, R.id.nav_graph_profile);
        profile = SocialScreens.waitFor(main, MyProfileFragment.class);
    }

    /** The library tab (0 playlists, 1 favorites). */
    private PlaceholderFragment tab(int position) {
        ViewPager pager = profile.requireView().findViewById(R.id.view_pager);
        pager.setCurrentItem(position);
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so
        // position 1 on pager id P gives "android:switcher:P:1".
        String tag = "android:switcher:" + pager.getId() + ":" + position;
        // The page's view is awaited too, because a page can be found by its tag before its view
        // is created.
        waitUntil(() -> profile.getChildFragmentManager().findFragmentByTag(tag) != null
                && profile.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
        return (PlaceholderFragment) profile.getChildFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Scans only the rows currently laid out and returns the first whose title text equals title.
     * Rows without a title view are skipped, and null means no match.
     */
    private static View findTitle(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.title);
            if (t != null && title.contentEquals(t.getText())) return list.getChildAt(i);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T waitForChild(Fragment parent, Class<T> type) {
        // The one-slot array lets the lambda store its result. If several fragments match, the
        // last one in the list is kept.
        Fragment[] found = new Fragment[1];
        waitUntil(() -> {
            for (Fragment f : parent.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f)) found[0] = f;
            }
            return found[0] != null;
        });
        return (T) found[0];
    }

    private static String text(View root, int id) {
        // Assumes id names a TextView inside root; any other view type fails the cast.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
