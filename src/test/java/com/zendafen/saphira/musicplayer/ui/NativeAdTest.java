package com.zendafen.saphira.musicplayer.ui;

import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.zendafen.saphira.musicplayer.AppLauncher;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.models.entities.RemoteConfig;
import com.zendafen.saphira.musicplayer.ui.search.SearchFragment;
import com.zendafen.saphira.musicplayer.ui.social.ChatTestSupport;
import com.zendafen.saphira.musicplayer.ui.social.GlobalChatFragment;
import com.zendafen.saphira.musicplayer.ui.social.GroupChatsFragment;
import com.zendafen.saphira.musicplayer.ui.social.MyChatsFragment;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Native ads bound by the ads.nativead.inflater classes into a song list, the expanded player, search and the social tab. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {
    private MainActivity main;

    @Before
    public void setUp() {
        TestBackend.start();
    }

    private void launch() {
        main = AppLauncher.launch().get();
        // An interstitial just shown lets the navigation go on at once.
        AppStats appStats = SharedPrefHelper.getInstance(main).getAppStats();
        appStats.setLastTimeInterstitialShow(System.currentTimeMillis());
        SharedPrefHelper.getInstance(main).saveAppStats(appStats);
    }

    /** The headline of the first bound ad under the view, or null. */
    private static String adTitle(View view) {
        if (view == null) return null;
        TextView title = view.findViewById(R.id.native_ad_title);
        if (title != null && title.getText().length() > 0) return title.getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String found = adTitle(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void songListHasNativeAdRows() {
        launch();
        main.findViewById(R.id.go_to_chart).performClick();
        waitUntil(() -> adTitle(main.findViewById(R.id.song_container)) != null);

        assertEquals("Test ad", adTitle(main.findViewById(R.id.song_container)));
    }

    @Test
    public void expandedPlayerShowsNativeAd() {
        launch();
        new ViewModelProvider(main).get(MainActivityViewModel.class).setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        View container = main.findViewById(R.id.ad_view_container);
        waitUntil(() -> adTitle(container) != null);

        assertEquals("Test ad", adTitle(container));
    }

    private Fragment currentScreen() {
        Fragment host = main.getSupportFragmentManager().getPrimaryNavigationFragment();
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void searchShowsNativeAd() {
        launch();
        main.findViewById(R.id.nav_graph_search).performClick();
        waitUntil(() -> currentScreen() instanceof SearchFragment
                && adTitle(currentScreen().getView().findViewById(R.id.ad_container)) != null);
    }

    /** The ad headline in the page's list, laid out whole. */
    private static String listAdTitle(Fragment page, int listId) {
        RecyclerView list = page.getView().findViewById(listId);
        if (list.getAdapter() == null || list.getAdapter().getItemCount() == 0) return null;
        ChatTestSupport.row(list, 0);
        return adTitle(list);
    }

    /** The social tab's group chats and my chats lists each get an ad row, and the global chat its ad. */
    @Test
    public void socialListsAndGlobalChatShowNativeAds() {
        main = ChatTestSupport.openSocial(1);

        waitUntil(() -> listAdTitle(ChatTestSupport.page(main, GroupChatsFragment.class), R.id.item_rv) != null);
        // My chats has its ad from a start after the user was seen with more than two chats.
        AppStats stats = SharedPrefHelper.getInstance(main).getAppStats();
        stats.setNumberOfMyChats(3);
        SharedPrefHelper.getInstance(main).saveAppStats(stats);
        main = ChatTestSupport.openSocial(1);
        waitUntil(() -> listAdTitle(ChatTestSupport.page(main, MyChatsFragment.class), R.id.direct_item_rv) != null);
        waitUntil(() -> adTitle(ChatTestSupport.page(main, GlobalChatFragment.class).getView().findViewById(R.id.native_ad)) != null);
    }

    /** On a start past the refresh time the group chats get a fresh ad in the old one's place, past the list's two groups. */
    @Test
    public void groupChatsAdIsReplacedOnAStartPastItsRefreshTime() {
        main = ChatTestSupport.openSocial(1);
        Fragment page = ChatTestSupport.page(main, GroupChatsFragment.class);
        waitUntil(() -> listAdTitle(page, R.id.item_rv) != null);
        RecyclerView list = page.getView().findViewById(R.id.item_rv);
        int rows = list.getAdapter().getItemCount();
        RemoteConfig config = SharedPrefHelper.getInstance(main).getFirebaseRemoteConfig();
        config.setNativeGroupChatsRefreshDuration(0);
        SharedPrefHelper.getInstance(main).saveFirebaseRemoteConfig(config);
        ChatTestSupport.settle();

        ChatTestSupport.controller.pause().stop();
        ChatTestSupport.controller.start().resume();
        ChatTestSupport.settle();

        assertEquals(rows, list.getAdapter().getItemCount());
    }
}
