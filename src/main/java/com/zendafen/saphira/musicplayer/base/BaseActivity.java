/*
 * Hosts the app's shell: a sliding-up panel layout drawn edge to edge under a transparent status
 * bar, with bottom-tab navigation built from navigation graphs. onCreate sets up the layout and
 * insets and builds the tabs on a fresh start; onRestoreInstanceState rebuilds them after
 * recreation. It then starts three Firebase Messaging jobs: saving the push token, registering a
 * guest user and joining topics. The tab controller is kept as LiveData, so up navigation and
 * other callers read whichever tab's NavController is current.
 */
package com.zendafen.saphira.musicplayer.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.LiveData;
import androidx.navigation.NavController;

import com.zendafen.saphira.musicplayer.NavigationExtensionsKt;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.MusicRequestService;
import com.zendafen.saphira.musicplayer.network.NetworkError;
import com.zendafen.saphira.musicplayer.utils.FCMHelper;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class BaseActivity extends AppCompatActivity {

    /**
     * Set by setupBottomNavigationBar and null until that runs, which onSupportNavigateUp checks
     * for.
     */
    private LiveData<NavController> currentNavController;
    /**
     * Exposed to subclasses and through getSlidingPaneLayout; touch dragging is turned off in
     * onCreate, so the panel does not follow the user's finger.
     */
    protected SlidingUpPanelLayout slidingPaneLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        slidingPaneLayout = findViewById(R.id.sliding_layout);
        slidingPaneLayout.setTouchEnabled(false);
        makeTranslucentStatusBar(Color.TRANSPARENT);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.container), (view, windowInsets) -> {
            // Zeroes the left, top and right insets and keeps only the bottom one, so content runs
            // under the transparent status bar while the bottom still clears the system navigation
            // bar.
            WindowInsetsCompat defaultInsets = windowInsets.replaceSystemWindowInsets(0, 0, 0, windowInsets.getSystemWindowInsetBottom());
            ViewCompat.onApplyWindowInsets(view, defaultInsets);
            return defaultInsets;
        });

        // When there is saved state the tabs are built in onRestoreInstanceState instead, so they
        // are set up once per creation either way.
        if (savedInstanceState == null) {
            setupBottomNavigationBar();
        }

        storeNewToken();
        storeGuessUser();
        subscribeToTopic();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        setupBottomNavigationBar();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public void makeTranslucentStatusBar(int statusColor) {
        // LAYOUT_FULLSCREEN lets the window draw behind the status bar, and LAYOUT_STABLE keeps
        // the reported insets steady while the bars show or hide.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar color only takes effect while FLAG_TRANSLUCENT_STATUS is off, so the
            // flag is cleared before the color is set.
            setWindowFlag(this, false);
            getWindow().setStatusBarColor(statusColor);
        }
    }

    /**
     * Sets or clears FLAG_TRANSLUCENT_STATUS by editing the window's layout params; the change
     * applies only once setAttributes writes them back.
     */
    private void setWindowFlag(final Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        win.setAttributes(winParams);
    }

    private void setupBottomNavigationBar() {
        BottomNavigationView bottomNavigationView = findViewById(R.id.nav_view);
        List<Integer> navigationList = new ArrayList<>();
        navigationList.add(R.navigation.nav_graph_dashboard);
        navigationList.add(R.navigation.nav_graph_search);

        // Dashboard and search are always in the list; profile and social graphs are added only
        // when the stored config's updating value is not 38, and otherwise their menu items are
        // removed so neither tab appears.
        if (SharedPrefHelper.getInstance(this).getConfig().getUpdating() != 38) {
            navigationList.add(R.navigation.nav_graph_profile);
            navigationList.add(R.navigation.nav_graph_social);
        } else {
            bottomNavigationView.getMenu().removeItem(R.id.nav_graph_profile);
            bottomNavigationView.getMenu().removeItem(R.id.nav_graph_social);
        }

        // The LiveData returned by the navigation extension is what onSupportNavigateUp and
        // getCurrentNavController read.
        currentNavController = NavigationExtensionsKt.setupWithNavController(bottomNavigationView,
                navigationList, getSupportFragmentManager(), R.id.nav_host_container, getIntent());
    }

    public SlidingUpPanelLayout getSlidingPaneLayout() {
        return slidingPaneLayout;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returns false, leaving up navigation unhandled, when the tabs are not set up yet or the
        // LiveData holds no controller; otherwise the current tab's controller decides.
        if (currentNavController == null) {
            return false;
        }

        if (currentNavController.getValue() == null) {
            return false;
        }

        return currentNavController.getValue().navigateUp();
    }

    public LiveData<NavController> getCurrentNavController() {
        return currentNavController;
    }

    /**
     * The token arrives asynchronously, and a listener tied to the activity is dropped when the
     * activity stops. Any exception from FCMHelper is swallowed so startup carries on.
     */
    private void storeNewToken() {
        //Store new token if exist
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(this, token -> {
                    try {
                        FCMHelper.storeNewToken(token, BaseActivity.this);
                    } catch (Exception e) {
                    }
                });
    }

    private void storeGuessUser() {
        User sessionUser = SharedPrefHelper.getInstance(this).getSessionUser();
        AppStats appStats = SharedPrefHelper.getInstance(this).getAppStats();

        // A device is registered as a guest only when it has no session user but does have stored
        // app stats. The request sends the app ID, locale language and country, UTC offset and
        // push token.
        if (sessionUser == null && appStats != null) {
            Date dGmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime();
            // Pattern Z formats in the device's default zone, so the result is the local offset,
            // such as +0530, not the GMT of the calendar.
            String timeZone = new SimpleDateFormat("Z").format(dGmt);
            String language = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();

            //Store new token if exist
            FirebaseMessaging.getInstance().getToken()
                    .addOnSuccessListener(this, token -> {
                        try {
                            MusicRequestService.getInstance(BaseActivity.this)
                                    .storeGuessUser(appStats.getAppId(), country, language, timeZone, token, new APICallback<Object>() {
                                        @Override
                                        public void onSuccess(Object data) {
                                        }

                                        @Override
                                        public void onError(NetworkError error) {
                                        }
                                    });
                        } catch (Exception e) {
                        }
                    });
        }
    }

    private void subscribeToTopic() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        Date dGmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime();
        // The sign is turned into a letter for the topic name, so +0530 becomes P0530 and -0300
        // becomes N0300.
        String timeZone = new SimpleDateFormat("Z").format(dGmt)
                .replace("+", "P")
                .replace("-", "N");

        // Each onCreate joins the shared topic "all" and one topic each for the country, the
        // language and the offset.
        FirebaseMessaging.getInstance().subscribeToTopic("all");
        FirebaseMessaging.getInstance().subscribeToTopic(country);
        FirebaseMessaging.getInstance().subscribeToTopic(language);
        FirebaseMessaging.getInstance().subscribeToTopic(timeZone);
    }
}
