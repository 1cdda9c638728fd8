package com.zendafen.saphira.musicplayer.ui.social;

import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import org.robolectric.RuntimeEnvironment;

/** What the social/profile tests share: a saved session, the shown screen, the bottom tabs. */
public final class SocialScreens {
    private SocialScreens() {
    }

    /**
     * Forgets the play queue an earlier test saved (SharedPrefHelper outlives a test): the app would start
     * restoring it, which is not what these tests are about.
     */
    public static void noSavedQueue() {
        SharedPrefHelper prefs = SharedPrefHelper.getInstance(RuntimeEnvironment.getApplication());
        prefs.saveQueue(new java.util.ArrayList<>());
        prefs.saveQueueIndex(-1);
    }

    /** Saves data.json user N (id, name, api_token "token-user-N") as the session user, as a login does. */
    public static User logIn(int id, String name) {
        User user = new User();
        user.setId(id);
        user.setName(name);
        user.setApiToken("token-user-" + id);
        SharedPrefHelper.getInstance(RuntimeEnvironment.getApplication()).saveSessionUser(user);
        return user;
    }

    /** The fragment the current tab shows. */
    public static Fragment current(MainActivity main) {
        Fragment host = main.getSupportFragmentManager().getPrimaryNavigationFragment();
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Waits until the current tab shows a fragment of that class, and returns it. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T waitFor(MainActivity main, Class<T> type) {
        waitUntil(() -> type.isInstance(current(main)) && current(main).getView() != null);
        return (T) current(main);
    }

    /** Taps a bottom navigation tab. */
    public static void selectTab(MainActivity main, int graphId) {
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        nav.setSelectedItemId(graphId);
        waitUntil(() -> current(main) != null && current(main).getView() != null
                && androidx.navigation.fragment.NavHostFragment.findNavController(current(main)).getGraph().getId() == graphId);
    }

    /** Runs one of the app's navigation actions from the current screen, as its click handlers do. */
    public static void navigate(MainActivity main, int actionId, Bundle args) {
        View view = current(main).requireView();
        Navigation.findNavController(view).navigate(actionId, args);
    }

    /** Waits until the view is shown (and its parents). */
    public static void waitShown(View view) {
        waitUntil(view::isShown);
    }

    /** Waits until actual() equals expected; on time-out tells what it was. */
    public static void waitEquals(Object expected, java.util.function.Supplier<Object> actual) {
        try {
            waitUntil(() -> java.util.Objects.equals(expected, actual.get()));
        } catch (AssertionError e) {
            throw new AssertionError("expected " + expected + " but was " + actual.get());
        }
    }
}
