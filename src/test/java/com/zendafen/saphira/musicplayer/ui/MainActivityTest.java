package com.zendafen.saphira.musicplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zendafen.saphira.musicplayer.AppLauncher;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.ui.dashboard.DashboardFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/** S3: the main window with its bottom navigation, one back stack per tab. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsDashboardWithFourTabs() {
        TestBackend.start();
        MainActivity main = AppLauncher.launch().get();

        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals(4, nav.getMenu().size());
        assertEquals(R.id.nav_graph_dashboard, nav.getSelectedItemId());
        Fragment host = main.getSupportFragmentManager().getPrimaryNavigationFragment();
        assertNotNull(host);
        assertEquals(DashboardFragment.class, host.getChildFragmentManager().getPrimaryNavigationFragment().getClass());
    }

    @Test
    public void updatingConfigRemovesProfileAndSocialTabs() {
        StubServer server = TestBackend.start();
        server.setConfig("updating", 38);
        MainActivity main = AppLauncher.launch().get();

        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals(2, nav.getMenu().size());
        assertEquals(null, nav.getMenu().findItem(R.id.nav_graph_social));
    }
}
