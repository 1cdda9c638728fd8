/*
 * Covers the settings dialog opened from the profile tab. It checks that the link rows start views
 * of their pages, that the explanation row opens its dialog, and that rating five stars from
 * settings opens the store and puts the prompt off for about a hundred days. It also checks that a
 * language chosen in settings is saved and is used at the next launch even when the device locale
 * differs. Row visibility depends on the setup: logout shows only with a saved session user, and
 * the language row shows in the French-locale test but not in the logged-in test. The default
 * Locale is shared across the JVM, so it is reset after each test.
 */
package com.zendafen.saphira.musicplayer.ui.dialog;

import static com.zendafen.saphira.musicplayer.MusicUi.tap;
import static com.zendafen.saphira.musicplayer.MusicUi.waitForDialog;
import static com.zendafen.saphira.musicplayer.MusicUi.waitForScreen;
import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.zendafen.saphira.musicplayer.AppLauncher;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.myProfile.MyProfileFragment;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

/** M12 settings rows, M13 the rate dialog opened from them, S4 a language chosen there applied at the next start. */
@RunWith(RobolectricTestRunner.class)
public class SettingDialogTest {
    /**
     * One day in milliseconds, used to bound the stored wait.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Restores the JVM-wide default Locale, which the language test sets to France and which the
     * app then changes at launch. Without this, later tests would run in whatever locale the
     * language test left.
     */
    @After
    public void tearDown() {
        Locale.setDefault(Locale.US);
    }

    /**
     * Switches the bottom navigation to the profile tab, waits for the profile screen, and taps
     * its settings entry. It returns the SettingDialog found in the profile's child fragment
     * manager, so callers can read its view.
     */
    private static SettingDialog openSettings(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_graph_profile);
        MyProfileFragment profile = waitForScreen(main, MyProfileFragment.class);
        tap(profile.getView().findViewById(R.id.settings));
        return waitForDialog(profile.getChildFragmentManager(), SettingDialog.class);
    }

    @Test
    public void rowsOpenTheirPages() {
        TestBackend.start();
        // Saves a session user before launch, so the app starts logged in and the logout row is
        // shown.
        SharedPrefHelper.getInstance(RuntimeEnvironment.getApplication()).saveSessionUser(
                new Gson().fromJson("{\"id\":1,\"name\":\"Alice Moreau\",\"api_token\":\"token-user-1\"}", User.class));
        MainActivity main = AppLauncher.launch().get();
        View settings = openSettings(main).getView();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.logout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.change_language).getVisibility());

        // Robolectric's getNextStartedActivity removes the intent it returns, so each check sees
        // only the activity started by the tap just before it.
        tap(settings.findViewById(R.id.term_of_service));
        assertEquals("https://app-docs.example/terms", shadowOf(main).getNextStartedActivity().getDataString());
        tap(settings.findViewById(R.id.privacy_policy));
        assertEquals("https://app-docs.example/privacy", shadowOf(main).getNextStartedActivity().getDataString());
        tap(settings.findViewById(R.id.more_apps));
        assertEquals(main.getString(R.string.developer_page_url), shadowOf(main).getNextStartedActivity().getDataString());
        tap(settings.findViewById(R.id.explain));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExplainDialog);
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void rateFromSettingsWithFiveStarsOpensTheStoreAndWaitsHundredDays() {
        TestBackend.start();
        MainActivity main = AppLauncher.launch().get();
        View settings = openSettings(main).getView();
        // No session user is saved in this test, so logout is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.logout).getVisibility());

        tap(settings.findViewById(R.id.rate));
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateDialog);
        // Opened from settings, the rate dialog hides the Never button.
        assertEquals(View.GONE, rate.findViewById(R.id.btn_never).getVisibility());
        ((RatingBar) rate.findViewById(R.id.rating_bar)).setRating(5f);

        // Setting five stars is enough to start the store activity; the test taps no other button.
        // The check only requires that the URI contains the app's package name.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertTrue(store.getDataString().contains(main.getPackageName()));
        // The stored earliest show time is about one hundred days ahead. The range (99, 101] days
        // allows for clock time that passes between setting the time and reading it.
        long wait = SharedPrefHelper.getInstance(main).getAppStats().getRateDialogMinDateToShow() - System.currentTimeMillis();
        assertTrue(wait > 99 * DAY && wait <= 101 * DAY);
        assertTrue(!rate.isShowing());
    }

    @Test
    public void chosenLanguageIsSavedAndAppliedAtTheNextStart() {
        TestBackend.start();
        // A French device where French was chosen before: the app starts in French.
        Locale.setDefault(Locale.FRANCE);
        // The saved code is set before launch, so the first start already uses French.
        SharedPrefHelper.getInstance(RuntimeEnvironment.getApplication()).setSavedLanguageCode("fr");
        MainActivity main = AppLauncher.launch().get();
        assertEquals("fr", main.getResources().getConfiguration().locale.getLanguage());

        View settings = openSettings(main).getView();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.change_language).getVisibility());
        tap(settings.findViewById(R.id.change_language));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ChangeLanguageDialog);
        ((MaterialSpinner) dialog.findViewById(R.id.language)).setSelectedIndex(1); // English
        tap(dialog.findViewById(R.id.btn_ok));
        assertEquals("en", SharedPrefHelper.getInstance(main).getSavedLanguageCode(com.zendafen.saphira.musicplayer.interfaces.MyLanguage.UNKNOWN));

        // The device locale is set to French again, so the second launch can only get English from
        // the saved code.
        Locale.setDefault(Locale.FRANCE);
        MainActivity next = AppLauncher.launch().get();
        assertEquals("en", next.getResources().getConfiguration().locale.getLanguage());
        // Starting the app also sets the JVM default Locale to the saved language, not only the
        // activity's resources.
        assertEquals("en", Locale.getDefault().getLanguage());
    }
}
