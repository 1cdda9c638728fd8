/*
 * Signs in through LoginDialog opened from the profile tab. The Google and Facebook sign-in
 * activities are answered with results built by those libraries. Each test checks the login POST
 * logged by the stub server, the stored session user's API token and the socket URL built from it.
 * Every test calls openLogin first, because it starts the backend, launches the app, opens the
 * profile tab and stores server, main and profile for the later steps. The last test takes the
 * server down and skips while the request runs, checking that no session is stored.
 */
package com.zendafen.saphira.musicplayer.ui.dialog;

import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.zendafen.saphira.musicplayer.AppLauncher;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.myProfile.MyProfileFragment;
import com.zendafen.saphira.musicplayer.utils.Helper;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;

import stub.server.StubServer;

/** C22: Google or Facebook sign-in from the profile tab creates the session and restarts the socket with it; log out clears it. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    /**
     * Reads the nav host as the activity's primary navigation fragment and returns that host's own
     * primary child, the screen now shown.
     */
    private static Fragment currentScreen(MainActivity main) {
        Fragment host = main.getSupportFragmentManager().getPrimaryNavigationFragment();
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Searches only the given fragment's child manager, where dialogs shown by that screen live.
     * It returns the first match whose view exists and null otherwise, so callers can poll it
     * until the dialog is ready.
     */
    private static <T extends DialogFragment> T dialog(Fragment parent, Class<T> type) {
        for (Fragment fragment : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) return type.cast(fragment);
        }
        return null;
    }

    private StubServer server;
    private MainActivity main;
    private Fragment profile;

    /** Starts the app and opens the login dialog from the profile tab. */
    private LoginDialog openLogin() {
        server = TestBackend.start();
        main = AppLauncher.launch().get();
        // The tab switch happens after the click returns, so the profile screen is awaited before
        // it is read.
        main.findViewById(R.id.nav_graph_profile).performClick();
        waitUntil(() -> currentScreen(main) instanceof MyProfileFragment);
        profile = currentScreen(main);
        main.findViewById(R.id.sign_in_button).performClick();
        waitUntil(() -> dialog(profile, LoginDialog.class) != null);
        return dialog(profile, LoginDialog.class);
    }

    @Test
    public void googleLoginThenLogout() {
        openLogin().getView().findViewById(R.id.google_sign_in_container).performClick();

        // The account picker answers with the account of a known id token (the library's own factory).
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        // Long.MAX_VALUE / 1000 gives the account an expiry time far in the future, so the answer
        // is not an expired sign-in.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("1", "google-token-1", "alice@example.com",
                "Alice Moreau", "Alice", "Moreau", Uri.EMPTY, Long.MAX_VALUE / 1000, "alice", new HashSet<>());
        Intent answer = new Intent().putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        // The answer is delivered for the exact intent that was started, so the result reaches the
        // request that launched the picker.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, answer);
        waitUntil(() -> SharedPrefHelper.getInstance(main).getSessionUser() != null);

        assertTrue(server.requests().contains("POST /api/v2/login/google"));
        // The session keeps the token from the app's own login answer (token-user-1), not the
        // Google token that was sent.
        assertEquals("token-user-1", SharedPrefHelper.getInstance(main).getSessionUser().getApiToken());
        // The socket URL follows the session: with a user it ends in that user's api_token, and
        // after logout it ends in guest=1.
        assertTrue(Helper.getSockIoUrl(main).endsWith("api_token=token-user-1"));

        main.findViewById(R.id.settings).performClick();
        waitUntil(() -> dialog(profile, SettingDialog.class) != null);
        dialog(profile, SettingDialog.class).getView().findViewById(R.id.logout).performClick();
        // Logout is awaited because the session is cleared after the click returns.
        waitUntil(() -> SharedPrefHelper.getInstance(main).getSessionUser() == null);

        assertNull(SharedPrefHelper.getInstance(main).getSessionUser());
        assertTrue(Helper.getSockIoUrl(main).endsWith("guest=1"));
    }

    /** The Facebook SDK's login screen answers with an access token; the app signs in with it. */
    @Test
    public void facebookLoginSendsTheAccessToken() throws Exception {
        openLogin().getView().findViewById(R.id.fb_sign_in_container).performClick();

        // The SDK's login screen, after the activities started before it.
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        // Other activities can be started before the login screen, so the queue is drained until
        // the FacebookActivity intent appears; if none came, the null result would make this loop
        // throw.
        while (!FacebookActivity.class.getName().equals(login.intent.getComponent().getClassName())) {
            login = shadowOf(main).getNextStartedActivityForResult();
        }
        Parcelable request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The token is granted exactly the permissions the request asked for, read by reflection
        // from the request parcel.
        Set<String> permissions = ReflectionHelpers.callInstanceMethod(request, "getPermissions");
        AccessToken token = new AccessToken("facebook-token-1", FacebookSdk.getApplicationId(), "fb-1", permissions,
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // The SDK's own result for a granted token (its login classes are package-private).
        Parcelable result = ReflectionHelpers.callStaticMethod(Class.forName("com.facebook.login.LoginClient$Result"), "createTokenResult",
                ReflectionHelpers.ClassParameter.from(request.getClass(), request),
                ReflectionHelpers.ClassParameter.from(AccessToken.class, token));
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", result));
        waitUntil(() -> SharedPrefHelper.getInstance(main).getSessionUser() != null);

        assertTrue(server.requests().contains("POST /api/v2/login/facebook"));
        // Unlike the Google test, no token value is fixed here; the URL must end with whatever
        // token the session holds.
        assertTrue(Helper.getSockIoUrl(main).endsWith("api_token=" + SharedPrefHelper.getInstance(main).getSessionUser().getApiToken()));
    }

    @Test
    public void skippingWhileTheLoginRequestRunsThenItFails() {
        LoginDialog login = openLogin();
        login.getView().findViewById(R.id.google_sign_in_container).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        GoogleSignInAccount account = GoogleSignInAccount.zaa("1", "google-token-1", "alice@example.com",
                "Alice Moreau", "Alice", "Moreau", Uri.EMPTY, Long.MAX_VALUE / 1000, "alice", new HashSet<>());
        // The server goes down before the picker answer arrives, so the login POST that the answer
        // triggers fails.
        server.setDown(true);
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        // The spinner is captured before skipping; the view object stays readable after the dialog
        // closes, so its visibility can still be polled.
        android.view.View loading = login.getView().findViewById(R.id.loading);
        login.getView().findViewById(R.id.skip).performClick();
        // Runs the dismiss now, so the dialog is already removed when the failed answer arrives.
        profile.getChildFragmentManager().executePendingTransactions();

        // The failed request's answer reaches the closed dialog, which hides its spinner.
        waitUntil(() -> loading.getVisibility() == android.view.View.GONE);
        assertTrue(server.requests().contains("POST /api/v2/login/google"));
        // The dialog stays removed after the failure, and no session user was saved from the
        // failed request.
        assertTrue(!login.isAdded());
        assertNull(SharedPrefHelper.getInstance(main).getSessionUser());
    }
}
