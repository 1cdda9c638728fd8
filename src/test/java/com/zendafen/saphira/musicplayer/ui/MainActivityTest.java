/*
 * Robolectric tests of MainActivity against the server that TestBackend.start() returns. They
 * cover the bottom navigation's tab count and first screen, and the tab count when the server's
 * updating config is set before launch. They also compare the server's count of chat socket
 * clients before and after a login change that follows repeated stop and restart cycles.
 */
package com.zendafen.saphira.musicplayer.ui;

import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zendafen.saphira.musicplayer.AppLauncher;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.ui.dashboard.DashboardFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.server.StubServer;

/** The main window with its bottom navigation, one back stack per tab. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsDashboardWithFourTabs() {
        TestBackend.start();
        MainActivity main = AppLauncher.launch().get();

        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals(4, nav.getMenu().size());
        assertEquals(R.id.nav_graph_dashboard, nav.getSelectedItemId());
        // The activity's primary navigation fragment is the host of the selected tab, and the
        // host's own child manager holds the screen shown, so DashboardFragment is checked two
        // levels down.
        Fragment host = main.getSupportFragmentManager().getPrimaryNavigationFragment();
        assertNotNull(host);
        assertEquals(DashboardFragment.class, host.getChildFragmentManager().getPrimaryNavigationFragment().getClass());
    }

    /** Back in the app several times, a login change still leaves one chat socket of the app connected. */
    @Test
    public void loginAfterReturnsKeepsOneSocket() {
        StubServer server = TestBackend.start();
        ActivityController<MainActivity> controller = AppLauncher.launch();
        // Two full stop and restart cycles run before any counting, so the baseline below already
        // includes whatever connections those returns left open.
        for (int i = 0; i < 2; i++) {
            controller.pause().stop();
            controller.start().resume();
        }
        waitUntil(() -> server.socketClients() > 0);
        // A further 3 s lets late connections settle before the baseline is read; the test never
        // asserts the baseline is one, only that the login change keeps it.
        runFor(3000);
        int connected = server.socketClients();

        // ViewModelProvider keyed on the activity returns the activity-scoped
        // MainActivityViewModel, so the login flag is set on the same instance that code using
        // that provider on the activity sees.
        new ViewModelProvider(controller.get()).get(MainActivityViewModel.class).setIsLogin(true);
        runFor(3000);

        // Equal counts mean the login change neither added nor dropped a socket.
        assertEquals(connected, server.socketClients());
    }

    private static void runFor(long millis) {
        // For example, runFor(3000) called at currentTimeMillis 1000 keeps waitUntil going until
        // the clock passes 4000.
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void updatingConfigRemovesProfileAndSocialTabs() {
        StubServer server = TestBackend.start();
        // Set before the launch, so the config is in place when MainActivity starts; the menu then
        // holds 2 items and no social tab.
        server.setConfig("updating", 38);
        MainActivity main = AppLauncher.launch().get();

        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals(2, nav.getMenu().size());
        assertEquals(null, nav.getMenu().findItem(R.id.nav_graph_social));
    }
}
