/*
 * Runs a full-style settings dialog whose rows each open another screen or action. Logout signs
 * out of Google and, once that completes, clears the stored session user, sets the activity-scoped
 * login flag to false and dismisses. The Facebook logout is started straight after without
 * waiting. The logout row appears only while a session user is stored, and the language row only
 * when the device language is not English. Rate, explanation and language open their own dialogs
 * on the host activity. onStart gives the dialog window a fade animation.
 */
package com.zendafen.saphira.musicplayer.ui.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.interfaces.MyLanguage;
import com.zendafen.saphira.musicplayer.service.LoginManager;
import com.zendafen.saphira.musicplayer.ui.MainActivityViewModel;
import com.zendafen.saphira.musicplayer.utils.Event;
import com.zendafen.saphira.musicplayer.utils.Helper;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

public class SettingDialog extends DialogFragment {
    public SettingDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to be called before the dialog is created, so it goes in onCreate rather
        // than later.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_setting, container, false);
        RelativeLayout logout = view.findViewById(R.id.logout);

        logout.setOnClickListener(v -> {
            // getActivity returns null once the fragment is detached, so each row handler returns
            // early in that case.
            if (getActivity() == null) return;

            // Scoped to the activity, so the login flag change reaches whatever observes the
            // activity's view model.
            MainActivityViewModel mainActivityViewModel = new ViewModelProvider(getActivity()).get(MainActivityViewModel.class);

            GoogleSignInOptions gso = LoginManager.getGoogleGSO();
            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);

            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(getActivity(), task -> {
                        // Clearing the session user here means the logout row is hidden the next
                        // time this view is built.
                        SharedPrefHelper.getInstance(getContext()).saveSessionUser(null);
                        mainActivityViewModel.setIsLogin(false);
                        dismiss();
                    });

            // Runs as soon as the Google sign-out has been started, before that task completes.
            com.facebook.login.LoginManager.getInstance().logOut();
        });

        // Visibility is decided once, when the view is built, and does not follow later changes to
        // the session.
        if (SharedPrefHelper.getInstance(getActivity()).getSessionUser() == null)
            logout.setVisibility(View.GONE);
        else logout.setVisibility(View.VISIBLE);

        RelativeLayout rate = view.findViewById(R.id.rate);

        rate.setOnClickListener(v -> {
            if (getActivity() == null) return;
            (new RateDialog(getActivity(), false)).show();

            if (getActivity() != null)
                Event.logOpenRate(FirebaseAnalytics.getInstance(getActivity()));
        });

        RelativeLayout moreApp = view.findViewById(R.id.more_apps);

        moreApp.setOnClickListener(v -> {
            if (getActivity() != null) Helper.goToAllApps(getActivity());
        });

        RelativeLayout explain = view.findViewById(R.id.explain);

        explain.setOnClickListener(v -> {
            if (getActivity() != null) (new ExplainDialog(getActivity())).show();
        });

        RelativeLayout termOfService = view.findViewById(R.id.term_of_service);

        termOfService.setOnClickListener(v -> {
            if (getActivity() != null) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-docs.example/terms"));
                startActivity(browserIntent);
            }
        });

        RelativeLayout privacyPolicy = view.findViewById(R.id.privacy_policy);

        privacyPolicy.setOnClickListener(v -> {
            if (getActivity() != null) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-docs.example/privacy"));
                startActivity(browserIntent);
            }
        });

        RelativeLayout changeLanguage = view.findViewById(R.id.change_language);
        String currentLanguage = Locale.getDefault().getLanguage();
        // Compares the default locale's language code with the MyLanguage ENGLISH value; when they
        // match, the row is hidden and gets no click handler.
        if (currentLanguage.equals(MyLanguage.ENGLISH.toString())) {
            changeLanguage.setVisibility(View.GONE);
        }
        else {
            changeLanguage.setVisibility(View.VISIBLE);
            changeLanguage.setOnClickListener(v -> {
                if (getActivity() != null) {
                    (new ChangeLanguageDialog(getActivity())).show();
                }
            });
        }

        ImageView close = view.findViewById(R.id.close);
        close.setOnClickListener(v -> dismiss());

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Both the dialog and its window may be null here, so each is checked before the animation
        // is set.
        if (getDialog() == null) return;

        Window window = getDialog().getWindow();

        if (window == null) return;
        window.setWindowAnimations(R.style.dialog_animation_fade);
    }
}
