/*
 * Tests the followers and following screen, opened from the logged-in user's own profile. Before
 * each test, the stub server is started, user 1 is logged in, the profile tab is selected, and the
 * followers area is clicked, so every test starts on FollowFragment. Tests reach each tab's list
 * through the ViewPager's page fragments and check the tab counts, the row order, opening a
 * profile, following back, and the follow button returning to its state when the server is down.
 * Rows are read by child index, so the tests depend on the order in which the stub server returns
 * users.
 */
package com.zendafen.saphira.musicplayer.ui.followInfo;

import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zendafen.saphira.musicplayer.AppLauncher;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.customs.FollowButton;
import com.zendafen.saphira.musicplayer.ui.profile.ProfileFragment;
import com.zendafen.saphira.musicplayer.ui.myProfile.MyProfileFragment;
import com.zendafen.saphira.musicplayer.ui.social.SocialScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

/** C18: my followers and followings, from my profile; follow back from a row, open a row's profile. */
@RunWith(RobolectricTestRunner.class)
public class FollowFragmentTest {
    /**
     * Set in setUp, so tests can switch it off and read its request log.
     */
    private StubServer server;
    private MainActivity main;
    private FollowFragment follow;

    @Before
    public void openMyFollowInfo() {
        server = TestBackend.start();
        SocialScreens.logIn(1, "Alice Moreau");
        main = AppLauncher.launch().get();
        SocialScreens.selectTab(main, R.id.nav_graph_profile);
        SocialScreens.waitFor(main, MyProfileFragment.class).requireView().findViewById(R.id.followers_container).performClick();
        follow = SocialScreens.waitFor(main, FollowFragment.class);
    }

    @Test
    public void listsFollowersAndFollowingsWithCountsAndOpensAProfile() {
        TabLayout tabs = follow.requireView().findViewById(R.id.tabs);
        // Tab titles carry the counts from the server: three followers and two followings.
        waitUntil(() -> "Followers (3)".contentEquals(tabs.getTabAt(0).getText()));
        assertEquals("Following (2)", tabs.getTabAt(1).getText().toString());
        RecyclerView followers = list(0);
        // getChildCount counts only rows currently attached, so the waits expect every row to be
        // laid out.
        waitUntil(() -> followers.getChildCount() == 3);
        assertEquals(List.of("Bob Tran", "Chloe Park", "David Osei"), names(followers));
        RecyclerView followings = list(1);
        waitUntil(() -> followings.getChildCount() == 2);
        assertEquals(List.of("Bob Tran", "Chloe Park"), names(followings));

        // The second following row is Chloe, and opening it passes user id 3 to the profile
        // screen.
        followings.getChildAt(1).findViewById(R.id.container).performClick();
        ProfileFragment profile = SocialScreens.waitFor(main, ProfileFragment.class);
        assertEquals(3, profile.requireArguments().getInt("user_id"));
    }

    @Test
    public void followBackFromTheFollowersList() {
        RecyclerView followers = list(0);
        waitUntil(() -> followers.getChildCount() == 3);
        // Alice follows Bob and Chloe back, not David.
        FollowButton david = followers.getChildAt(2).findViewById(R.id.follow);
        assertEquals(FollowButton.STATE_FOLLOWING, ((FollowButton) followers.getChildAt(0).findViewById(R.id.follow)).getState());
        assertEquals(FollowButton.STATE_NOT_FOLLOW, david.getState());
        david.performClick();
        waitUntil(() -> david.getState() == FollowButton.STATE_FOLLOWING);
        // Following back from the row sends a follow request for user 4, David, the fourth user.
        assertTrue(server.requests().contains("POST /api/v2/users/4/follow"));
    }

    @Test
    public void aFailedFollowOrUnfollowGivesTheButtonItsStateBack() {
        RecyclerView followers = list(0);
        waitUntil(() -> followers.getChildCount() == 3);
        FollowButton bob = followers.getChildAt(0).findViewById(R.id.follow);
        FollowButton david = followers.getChildAt(2).findViewById(R.id.follow);
        // With the server down, every request fails, and each failure is noticed through a new
        // toast.
        server.setDown(true);
        int toasts = ShadowToast.shownToastCount();
        bob.performClick();
        // The click switches the button to its loading state at once, before any reply arrives.
        assertEquals(FollowButton.STATE_UNFOLLOW_LOADING, bob.getState());
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(FollowButton.STATE_FOLLOWING, bob.getState());

        david.performClick();
        assertEquals(FollowButton.STATE_FOLLOW_LOADING, david.getState());
        // The second failure has to raise the toast count one above the count after the first
        // failure.
        waitUntil(() -> ShadowToast.shownToastCount() > toasts + 1);
        assertEquals(FollowButton.STATE_NOT_FOLLOW, david.getState());
    }

    /**
     * Moves the pager to the page, waits until that page's fragment exists and has a view, and
     * returns that page's list. The page has to be selected first, because it may not have been
     * created yet.
     */
    private RecyclerView list(int position) {
        ViewPager pager = follow.requireView().findViewById(R.id.view_pager);
        pager.setCurrentItem(position);
        waitUntil(() -> page(pager, position) != null && page(pager, position).getView() != null);
        return page(pager, position).requireView().findViewById(R.id.item_rv);
    }

    /**
     * Finds the page by the tag that FragmentPagerAdapter gives its pages: the pager's view id and
     * the page position, both in the tag. It returns null until the page is created.
     */
    private Fragment page(ViewPager pager, int position) {
        return follow.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }

    /**
     * Collects the username of each attached row in child order, so it sees only rows that are
     * laid out.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            names.add(((TextView) row.findViewById(R.id.username)).getText().toString());
        }
        return names;
    }
}
