/*
 * Opens another user's profile through the social tab and checks its header, its playlists and
 * favorites tabs, the follow button and the message entry. open() optionally signs in as user 1,
 * launches MainActivity, navigates with a "user_id" argument and waits until the loading container
 * is hidden. It stores the activity and fragment in fields that the helpers read. Tab pages are
 * found by the ViewPager adapter tag, and dialogs are searched among the profile's child fragments
 * and one level below.
 */
package com.zendafen.saphira.musicplayer.ui.profile;

import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zendafen.saphira.musicplayer.AppLauncher;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.chat.InboxFragment;
import com.zendafen.saphira.musicplayer.ui.customs.FollowButton;
import com.zendafen.saphira.musicplayer.ui.dialog.LoginDialog;
import com.zendafen.saphira.musicplayer.ui.dialog.SongOptionsDialog;
import com.zendafen.saphira.musicplayer.ui.playlist.PlaylistFragment;
import com.zendafen.saphira.musicplayer.ui.social.SocialScreens;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/** C15 a user's profile with its tabs, C16 follow / unfollow, C17 message the user. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
    private StubServer server;
    private MainActivity main;
    /**
     * Set by open(); tab(), page() and waitForChild all read it.
     */
    private ProfileFragment profile;

    @Before
    public void start() {
        server = TestBackend.start();
        SocialScreens.noSavedQueue();
    }

    @Test
    public void showsHeaderAndOpensAPlaylistFromItsTab() {
        open(2, true);
        View v = profile.requireView();
        assertEquals("Guitar and road trips", text(v, R.id.bio));
        // These counts and the bio come from the stub server's data for user 2.
        assertEquals("1", text(v, R.id.playlists_count));
        assertEquals("1", text(v, R.id.favorites_count));
        assertEquals("3", text(v, R.id.followers_count));

        RecyclerView playlists = tab(0);
        waitUntil(() -> playlists.getChildCount() == 1);
        assertEquals("Bob's Mix", text(playlists.getChildAt(0), R.id.title));
        playlists.getChildAt(0).findViewById(R.id.container).performClick();
        // Tapping the only playlist row opens PlaylistFragment with the stub's playlist id 6 as
        // its "id" argument.
        assertEquals(6, SocialScreens.waitFor(main, PlaylistFragment.class).requireArguments().getInt("id"));
    }

    @Test
    public void favoritesTabPlaysASongAndAddsItToMyFavorites() {
        open(2, true);
        // Clicking the favorites counter comes first, then tab(1) selects the favorites page
        // explicitly.
        profile.requireView().findViewById(R.id.favorites_container).performClick();
        RecyclerView favorites = tab(1);
        waitUntil(() -> row(favorites, "City of Glass") != null);
        View row = row(favorites, "City of Glass");
        // Tapping the row fills the saved queue, whose first entry must be song 1004.
        row.findViewById(R.id.container).performClick();
        waitUntil(() -> !SharedPrefHelper.getInstance(main).getQueue().isEmpty());
        assertEquals("1004", SharedPrefHelper.getInstance(main).getQueue().get(0).getId());

        row.findViewById(R.id.options).performClick();
        // waitForChild also looks one level below the profile's children, so a dialog hosted by a
        // tab page is found.
        SongOptionsDialog options = waitForChild(SongOptionsDialog.class);
        options.requireView().findViewById(R.id.favorite).performClick();
        // Marking the song as a favorite sends a PUT for song 1004 to the server.
        waitUntil(() -> server.requests().contains("PUT /api/v2/songs/1004/favorites"));
    }

    @Test
    public void followButtonUnfollowsAndFollowsAgain() {
        // Signed in as user 1, user 3 starts as followed. Two clicks toggle the state off and on
        // again.
        open(3, true);
        FollowButton follow = profile.requireView().findViewById(R.id.follow);
        assertEquals(FollowButton.STATE_FOLLOWING, follow.getState());
        follow.performClick();
        waitUntil(() -> follow.getState() == FollowButton.STATE_NOT_FOLLOW);
        follow.performClick();
        waitUntil(() -> follow.getState() == FollowButton.STATE_FOLLOWING);
        // Unfollowing and following both send the same POST, so two toggles log it twice.
        assertEquals(2, server.requests().stream().filter("POST /api/v2/users/3/follow"::equals).count());
    }

    @Test
    public void signedOutFollowAsksToSignInAndOwnProfileHidesFollow() {
        open(3, false);
        // Signed out, the click opens LoginDialog and no follow request is sent.
        profile.requireView().findViewById(R.id.follow).performClick();
        waitForChild(LoginDialog.class);
        assertFalse(server.requests().contains("POST /api/v2/users/3/follow"));

        SocialScreens.logIn(3, "Chloe Park");
        SocialScreens.navigate(main, R.id.action_view_profile, userArgs(3));
        // Waiting for the current screen to change first keeps waitFor from returning the old
        // profile instance.
        waitUntil(() -> SocialScreens.current(main) != profile);
        ProfileFragment own = SocialScreens.waitFor(main, ProfileFragment.class);
        waitUntil(() -> text(own.requireView(), R.id.username).equals("Chloe Park"));
        // On one's own profile both the follow button and the message button are hidden.
        assertFalse(own.requireView().findViewById(R.id.follow).isShown());
        assertFalse(own.requireView().findViewById(R.id.send_msg).isShown());
    }

    @Test
    public void sendMessageOpensTheInboxWithTheUser() {
        open(2, true);
        profile.requireView().findViewById(R.id.send_msg).performClick();
        Bundle args = SocialScreens.waitFor(main, InboxFragment.class).requireArguments();
        // The inbox receives the profile owner's id and name as arguments. The direct-conversation
        // request is checked at once, without waiting.
        assertEquals(2, args.getInt("receiver_id"));
        assertEquals("Bob Tran", args.getString("receiver_name"));
        assertTrue(server.requests().contains("GET /api/v4/conversations/direct"));
    }

    /** Opens user N's profile from the social tab, signed in as user 1 or signed out. */
    private void open(int userId, boolean signedIn) {
        // Sign-in happens before launch, so the activity starts with the session already present.
        if (signedIn) {
            SocialScreens.logIn(1, "Alice Moreau");
        }
        main = AppLauncher.launch().get();
        SocialScreens.selectTab(main, R.id.nav_graph_social);
        SocialScreens.navigate(main, R.id.action_view_profile, userArgs(userId));
        profile = SocialScreens.waitFor(main, ProfileFragment.class);
        // The header is read only after the loading container hides.
        waitUntil(() -> !profile.requireView().findViewById(R.id.loading_container).isShown());
    }

    private static Bundle userArgs(int userId) {
        Bundle args = new Bundle();
        args.putInt("user_id", userId);
        return args;
    }

    /** The list of the profile's tab (0 playlists, 1 favorites). */
    private RecyclerView tab(int position) {
        // Selects the page, then waits for both its fragment and its view before returning that
        // page's list.
        ViewPager pager = profile.requireView().findViewById(R.id.view_pager);
        pager.setCurrentItem(position);
        waitUntil(() -> page(pager, position) != null && page(pager, position).getView() != null);
        return page(pager, position).requireView().findViewById(R.id.item_rv);
    }

    private Fragment page(ViewPager pager, int position) {
        // Uses FragmentPagerAdapter's tag format; returns null until the adapter has created that
        // page.
        return profile.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T waitForChild(Class<T> type) {
        // Searches the profile's children and their children; if several match, the last one found
        // is kept.
        Fragment[] found = new Fragment[1];
        waitUntil(() -> {
            for (Fragment f : profile.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f)) found[0] = f;
                for (Fragment g : f.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(g)) found[0] = g;
                }
            }
            return found[0] != null;
        });
        return (T) found[0];
    }

    /**
     * Returns the first laid-out row whose title text equals title, or null; rows without a title
     * view are skipped.
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.title);
            if (t != null && title.contentEquals(t.getText())) return list.getChildAt(i);
        }
        return null;
    }

    private static String text(View root, int id) {
        // Assumes id names a TextView under root; any other view type fails the cast.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
