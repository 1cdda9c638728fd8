/*
 * A sign-in dialog that offers Google and Facebook login and an option to skip. Each provider
 * yields a token, which is sent to MusicRequestService.login together with the app id from
 * AppStats, the locale's country and language, and the device's UTC offset. On success the user is
 * stored as the session user, the shared activity view model is flagged as logged in, an analytics
 * sign-in event is logged, and the dialog closes. Both providers report back through
 * onActivityResult, where RC_GET_TOKEN selects the Google path and every other request code goes
 * to the Facebook callback manager. Every dismissal then notifies the optional listener.
 */
package com.zendafen.saphira.musicplayer.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.MusicRequestService;
import com.zendafen.saphira.musicplayer.network.NetworkError;
import com.zendafen.saphira.musicplayer.service.LoginManager;
import com.zendafen.saphira.musicplayer.ui.MainActivityViewModel;
import com.zendafen.saphira.musicplayer.utils.Event;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class LoginDialog extends DialogFragment {

    /**
     * This request code marks the Google account-picker result in onActivityResult.
     */
    private static final int RC_GET_TOKEN = 9002;
    private GoogleSignInClient mGoogleSignInClient;
    private MainActivityViewModel mainActivityViewModel;
    /**
     * The callback manager is created in onCreateView and fed every non-Google activity result,
     * and it delivers those results to the callback registered in handleFBSignInResult.
     */
    private CallbackManager callbackManager;
    /**
     * The spinner is shown while a login is in progress and hidden again by the success, error and
     * cancel paths.
     */
    private SpinKitView loading;
    private Listener listener;

    /**
     * The listener is called from onDismiss, so it fires after a skip, after a successful login,
     * or after any other close.
     */
    public interface Listener {
        void onDismiss();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_login, container, false);

        loading = view.findViewById(R.id.loading);

        RelativeLayout googleSignInContainer = view.findViewById(R.id.google_sign_in_container);

        googleSignInContainer.setOnClickListener(v -> getIdToken());

        LoginButton facebookLoginButton = view.findViewById(R.id.fb_sign_in_button);
        // Attaching the button to this fragment makes the Facebook login result arrive in this
        // fragment's onActivityResult.
        facebookLoginButton.setFragment(this);
        List<String> permissionNeeds = Arrays.asList("email");
        facebookLoginButton.setPermissions(permissionNeeds);

        RelativeLayout facebookSignInBtn = view.findViewById(R.id.fb_sign_in_container);

        // The custom container forwards taps to the SDK button, so the SDK's own login flow runs.
        facebookSignInBtn.setOnClickListener(v -> facebookLoginButton.performClick());

        // The Google client, the callback manager and the view model are created only while the
        // fragment is attached. The sign-in paths below use them.
        if (getActivity() != null) {
            GoogleSignInOptions gso = LoginManager.getGoogleGSO();
            mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
            callbackManager = CallbackManager.Factory.create();
            // Registration needs callbackManager, so the manager must be created on the line
            // before.
            handleFBSignInResult();
            // The view model is scoped to the activity, so setIsLogin is seen by the activity and
            // its other fragments.
            mainActivityViewModel = new ViewModelProvider(getActivity()).get(MainActivityViewModel.class);
        }

        TextView skip = view.findViewById(R.id.skip);
        // Skip only dismisses, and onDismiss still notifies the listener.
        skip.setOnClickListener(v -> dismiss());

        TextView agree = view.findViewById(R.id.agree_on_signup);
        // LinkMovementMethod lets the links in the agreement text respond to taps.
        agree.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A DialogFragment shown without a dialog has no window to animate.
        if (getDialog() == null)
            return;
        if (getDialog().getWindow() != null)
            getDialog().getWindow().setWindowAnimations(
                    R.style.dialog_animation_fade);
    }

    /**
     * The method puts the label on the first TextView child of the SignInButton and stops there.
     * If the button has no TextView child, nothing changes.
     */
    protected void setGooglePlusButtonText(SignInButton signInButton, String buttonText) {
        // Find the TextView that is inside of the SignInButton and set its text
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);

            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText(buttonText);
                return;
            }
        }
    }

    private void getIdToken() {
        // Show an account picker to let the user choose a Google account from the device.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The account picker returns to onActivityResult under RC_GET_TOKEN.
        startActivityForResult(signInIntent, RC_GET_TOKEN);
    }

    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // The spinner is shown before getResult so that the catch below can hide it again on
            // failure.
            loading.setVisibility(View.VISIBLE);
            // getResult throws ApiException when sign-in failed or was cancelled. The catch hides
            // the spinner and shows no toast.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                String idToken = account.getIdToken();
                if (getContext() != null) {
                    AppStats appStats = SharedPrefHelper.getInstance(getContext()).getAppStats();
                    // The formatter renders this instant in the device's default zone, so the
                    // offset is that zone's. For example, a device at UTC+2 gives "+0200".
                    Date date = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime();

                    SimpleDateFormat sdf = new SimpleDateFormat("Z");
                    String offset = sdf.format(date);
                    // The language and country codes come from the default locale, for example
                    // "en" and "US".
                    String language = Locale.getDefault().getLanguage();
                    String country = Locale.getDefault().getCountry();

                    // The first argument names the provider whose token the server receives.
                    MusicRequestService.getInstance(getContext()).login("google", idToken, appStats.getAppId(), country, language, offset, new APICallback<User>() {
                        @Override
                        public void onSuccess(User result) {
                            // onSuccessGetUser may already dismiss the dialog before the spinner
                            // is hidden.
                            onSuccessGetUser(result);
                            loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(NetworkError networkError) {
                            // The user may have skipped the dialog meanwhile; a detached dialog shows no toast.
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), getResources().getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
                            loading.setVisibility(View.GONE);
                        }
                    });
                }
            }
        } catch (ApiException e) {
            loading.setVisibility(View.GONE);
        }
    }

    private void handleFBSignInResult() {
        // The fully qualified name refers to the Facebook SDK's singleton, which is separate from
        // the app's LoginManager imported above.
        com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The access token string is sent to the server as the "facebook"
                        // credential.
                        String token = loginResult.getAccessToken().getToken();
                        if (getContext() != null) {
                            AppStats appStats = SharedPrefHelper.getInstance(getContext()).getAppStats();
                            Date date = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime();

                            SimpleDateFormat sdf = new SimpleDateFormat("Z");
                            String offset = sdf.format(date);
                            String language = Locale.getDefault().getLanguage();
                            String country = Locale.getDefault().getCountry();

                            MusicRequestService.getInstance(getContext()).login("facebook", token, appStats.getAppId(), country, language, offset, new APICallback<User>() {
                                @Override
                                public void onSuccess(User result) {
                                    onSuccessGetUser(result);
                                    loading.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(NetworkError networkError) {
                                    if (getActivity() != null)
                                        Toast.makeText(getActivity(), getResources().getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
                                    loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancel() {
                        // The spinner was shown in onActivityResult before the result reached the
                        // callback manager, so it is hidden here.
                        loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(FacebookException e) {
                        loading.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), getResources().getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The method signs out of Google and clears the stored session user once the sign-out
     * completes. The completion listener is tied to the activity's lifecycle.
     */
    private void signOut() {
        if (getActivity() == null)
            return;
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(getActivity(),
                        task -> SharedPrefHelper.getInstance(getContext()).saveSessionUser(null));
    }

    /**
     * The session user is stored first. The login flag, the analytics event and the dismissal
     * happen only when the view model was created in onCreateView.
     */
    private void onSuccessGetUser(User result) {
        SharedPrefHelper.getInstance(getContext()).saveSessionUser(result);
        if (mainActivityViewModel != null) {
            mainActivityViewModel.setIsLogin(true);
            if (getContext() != null) {
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                Event.logSignIn(mFirebaseAnalytics);
            }
            dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RC_GET_TOKEN selects the Google flow, and any other request code is treated as a
        // Facebook login result.
        if (requestCode == RC_GET_TOKEN) {
            // This was a request by the get ID token flow.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        } else {
            // The spinner is shown before the callback manager dispatches the result, and the
            // Facebook callbacks hide it again.
            loading.setVisibility(View.VISIBLE);
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(listener != null)
            listener.onDismiss();
    }
}
