/*
 * Logs a Firebase Analytics screen view named after the concrete fragment class each time a
 * fragment starts. Unless the fragment is marked with TabInterface, it also publishes that name to
 * the activity-scoped MainActivityViewModel as the current fragment.
 */
package com.zendafen.saphira.musicplayer.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.MainActivityViewModel;
import com.google.firebase.analytics.FirebaseAnalytics;

public class BaseFragment extends Fragment {

    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() != null) {
            Bundle params = new Bundle();
            String screenName = this.getClass().getSimpleName();
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, MainActivity.class.getSimpleName());

            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);

            if (!(this instanceof TabInterface)) {
                // The host must be a MainActivity, or this cast throws. The ViewModel is scoped to
                // the activity, so every fragment writes to the same instance.
                MainActivity activity = (MainActivity) getActivity();
                new ViewModelProvider(activity).get(MainActivityViewModel.class)
                        .setCurrentFragmentLiveData(screenName);
            }
        }
    }
}
