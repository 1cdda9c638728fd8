package com.zendafen.saphira.musicplayer.base;

import androidx.fragment.app.FragmentActivity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.MainActivityViewModel;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs a screen view each time a fragment starts and reports its class name as the current
 * fragment.
 */
public class BaseFragment extends Fragment {

    /** The activity this fragment is attached to; androidx names it getActivity(). */
    public final FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Skipped while detached, since both analytics and the view model need the activity.
        if (getLifecycleActivity() != null) {
            Bundle params = new Bundle();
            String screenName = this.getClass().getSimpleName();
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, MainActivity.class.getSimpleName());

            FirebaseAnalytics.getInstance(getLifecycleActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);

            // Fragments not marked with TabInterface must be hosted in MainActivity, or this cast
            // throws.
            if (!(this instanceof TabInterface)) {
                MainActivity activity = (MainActivity) getLifecycleActivity();
                new ViewModelProvider(activity).get(MainActivityViewModel.class)
                        .setCurrentFragmentLiveData(screenName);
            }
        }
    }
}
