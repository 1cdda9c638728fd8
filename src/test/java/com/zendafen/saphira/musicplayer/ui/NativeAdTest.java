package com.zendafen.saphira.musicplayer.ui;

import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.zendafen.saphira.musicplayer.AppLauncher;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.ui.search.SearchFragment;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A4: native ads bound by the ads.nativead.inflater classes into a song list, the expanded player and search. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {
    private MainActivity main;

    @Before
    public void setUp() {
        TestBackend.start();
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
        main.findViewById(R.id.go_to_chart).performClick();
        waitUntil(() -> adTitle(main.findViewById(R.id.song_container)) != null);

        assertEquals("Test ad", adTitle(main.findViewById(R.id.song_container)));
    }

    @Test
    public void expandedPlayerShowsNativeAd() {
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
        main.findViewById(R.id.nav_graph_search).performClick();
        waitUntil(() -> currentScreen() instanceof SearchFragment
                && adTitle(currentScreen().getView().findViewById(R.id.ad_container)) != null);
    }
}
