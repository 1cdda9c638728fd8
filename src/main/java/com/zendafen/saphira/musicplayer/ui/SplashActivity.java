/*
 * Runs the launch screen by starting three independent jobs at once: fetching the app config from
 * the music API, fetching Firebase Remote Config, and possibly loading a splash interstitial. Each
 * job reports a string status into SplashActivityViewModel. Nested LiveData observers then gate
 * progress in a fixed order: interstitial status first, then config status, then remote-config
 * status. A failed config or remote-config step shows a retry dialog that reruns that request, and
 * a listed maintained version stops with an exit dialog. Once every step passes, the loaded ad is
 * shown or MainActivity opens, carrying the launch extras forward.
 */
package com.zendafen.saphira.musicplayer.ui;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.ads.adUnit.AdmobSplashAdUnitResolver;
import com.zendafen.saphira.musicplayer.ads.adUnit.FanSplashAdUnitResolver;
import com.zendafen.saphira.musicplayer.ads.interstitials.AdmobInterstitialAd;
import com.zendafen.saphira.musicplayer.ads.interstitials.FanInterstitialAd;
import com.zendafen.saphira.musicplayer.ads.interstitials.InterfaceInterstitialAd;
import com.zendafen.saphira.musicplayer.interfaces.Standard;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.models.entities.Config;
import com.zendafen.saphira.musicplayer.models.entities.RemoteConfig;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.MusicRequestService;
import com.zendafen.saphira.musicplayer.network.NetworkError;
import com.zendafen.saphira.musicplayer.utils.AdHelper;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SplashActivity extends AppCompatActivity {
    /**
     * Extra key put on the MainActivity intent, holding whether the launch extras contained either
     * marker key checked in isOpenFromNotification.
     */
    public static final String KEY_IS_OPEN_FROM_NOTIFICATION = "is_open_from_notification";

    /**
     * Status strings written into the view model's LiveData; the observers in
     * planToLoadInterstitialAd compare them with equals, so each value must stay distinct within
     * its own stream.
     */
    private final String STATUS_CONFIG_LOADED = "config_loaded";
    private final String STATUS_CONFIG_FAILED = "config_failed";
    private final String STATUS_CONFIG_TIME_OUT = "config_time_out";
    private final String STATUS_REMOTE_CONFIG_LOADED = "remote_config_loaded";
    private final String STATUS_REMOTE_CONFIG_FAILED = "remote_config_failed";
    private final String STATUS_REMOTE_CONFIG_TIME_OUT = "remote_config_time_out";
    private final String STATUS_INTERSTITIAL_LOADED = "interstitial_loaded";
    private final String STATUS_INTERSTITIAL_NOT_MET_CONDITION = "interstitial_NOT_MET_CONDITION";
    private final String STATUS_INTERSTITIAL_FAILED = "interstitial_failed";
    private final String STATUS_INTERSTITIAL_TIME_OUT = "interstitial_time_out";
    private final String STATUS_INTERSTITIAL_DISMISSED = "interstitial_dismissed";
    private final String STATUS_INTERSTITIAL_FAILED_TO_SHOW = "interstitial_failed_to_show";

    /**
     * Tells showRetry which request its retry button should repeat.
     */
    private final String TYPE_CONFIG = "config";
    private final String TYPE_REMOTE_CONFIG = "remote_config";


    /**
     * Set when loading starts and cleared after dismissal, a failed load or a show attempt, so a
     * non-null value at the end of the observer chain means an ad that loaded and has not yet been
     * shown.
     */
    private InterfaceInterstitialAd interstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        changeColorStatusBar();

        // ViewModelProvider returns the same instance across configuration changes, so statuses
        // already reported survive a rotation.
        SplashActivityViewModel viewModel = new ViewModelProvider(this).get(SplashActivityViewModel.class);

        // Order matters: the ad source is read from the config SharedPrefHelper already holds,
        // because the getConfigs call below has only just been started and has not saved this
        // launch's config yet.
        planToLoadInterstitialAd(viewModel);
        getConfigs(viewModel);
        loadRemoteConfig(viewModel);
    }

    // get saphira api configs
    private void getConfigs(SplashActivityViewModel viewModel) {
        MusicRequestService musicRequestService = MusicRequestService.getInstance(this);
        // On success the config is stored before the status is set, so the observer that reads it
        // back through SharedPrefHelper.getConfig sees the fresh copy.
        musicRequestService.getConfig(new APICallback<Config>() {
            @Override
            public void onSuccess(Config result) {
                SharedPrefHelper sharedPref = SharedPrefHelper.getInstance(SplashActivity.this);
                sharedPref.saveConfig(result);
                viewModel.setConfigStatus(STATUS_CONFIG_LOADED);
            }

            @Override
            public void onError(NetworkError networkError) {
                viewModel.setConfigStatus(STATUS_CONFIG_FAILED);
            }
        });
    }

    private void loadRemoteConfig(SplashActivityViewModel model) {
        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder remoteConfigSettingsBuilder = new FirebaseRemoteConfigSettings.Builder();
        // With a 3600-second minimum interval, a fetchAndActivate within an hour of the last
        // successful fetch is served from cached values instead of the network.
        remoteConfigSettingsBuilder.setMinimumFetchIntervalInSeconds(3600);
        FirebaseRemoteConfigSettings remoteConfigSettings = remoteConfigSettingsBuilder.build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(remoteConfigSettings);
        // The listener is not tied to the activity's lifecycle, so a fetch that ends while the
        // activity is stopped still sets the status that the activity reads when it returns.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
            // A failed fetch returns before saving, so any previously saved RemoteConfig stays as
            // it was and only the status changes, which makes the observer chain offer a retry.
            if (!task.isSuccessful()) {
                // failed to get remote config
                model.setRemoteConfigStatus(STATUS_REMOTE_CONFIG_FAILED);
                return;
            }
            // got remote config
            boolean isChangeLang = mFirebaseRemoteConfig.getBoolean("is_using_device_language");
            boolean isNativeSongV2 = mFirebaseRemoteConfig.getBoolean("is_using_native_song_v2");
            boolean isShowGiftAds = mFirebaseRemoteConfig.getBoolean("is_show_gift_ads");
            boolean isShowFeatured = mFirebaseRemoteConfig.getBoolean("is_show_featured_ads");

            // Every value read here is copied into one RemoteConfig and saved as a whole, so other
            // code reads these settings from SharedPrefHelper rather than from Firebase.
            RemoteConfig remoteConfig = new RemoteConfig(isChangeLang, isNativeSongV2, isShowGiftAds, isShowFeatured);
            remoteConfig.setShowExitAds(mFirebaseRemoteConfig.getBoolean("is_show_exit_ads"));
            remoteConfig.setCountLoadSongAds(mFirebaseRemoteConfig.getLong("count_load_song_ads"));
            remoteConfig.setShowChatAds(mFirebaseRemoteConfig.getBoolean("is_show_chat_ads"));
            remoteConfig.setUsingNativeForChatAds(mFirebaseRemoteConfig.getBoolean("is_using_native_for_chat_ads"));
            remoteConfig.setUsingNativeForRectAds(mFirebaseRemoteConfig.getBoolean("is_using_native_for_rect_ads"));
            remoteConfig.setChatToken(mFirebaseRemoteConfig.getString("chat_token"));
            remoteConfig.setMusicToken(mFirebaseRemoteConfig.getString("music_token"));
            remoteConfig.setGroupChatEnabled(mFirebaseRemoteConfig.getBoolean("is_group_chat_enabled"));
            remoteConfig.setSearchAdEnabled(mFirebaseRemoteConfig.getBoolean("is_search_ad_enabled"));
            remoteConfig.setFullWidthCTA(mFirebaseRemoteConfig.getBoolean("is_full_width_cta"));
            remoteConfig.setInterstitialAdMinPeriod(mFirebaseRemoteConfig.getLong("interstitial_ad_min_period"));
            remoteConfig.setInterstitialAdOnResumePeriod(mFirebaseRemoteConfig.getLong("interstitial_ad_on_resume_period"));
            remoteConfig.setFlipNativeRect(mFirebaseRemoteConfig.getBoolean("is_flip_native_rect"));
            remoteConfig.setBannerHomeAdEnabled(mFirebaseRemoteConfig.getBoolean("is_banner_home_ad_enabled"));
            remoteConfig.setNativeRectRefreshDuration(mFirebaseRemoteConfig.getLong("native_rect_refresh_duration"));
            remoteConfig.setNativeSearchRefreshDuration(mFirebaseRemoteConfig.getLong("native_search_refresh_duration"));
            remoteConfig.setNativeSongsRefreshDuration(mFirebaseRemoteConfig.getLong("native_songs_refresh_duration"));
            remoteConfig.setAskForLogin(mFirebaseRemoteConfig.getBoolean("is_ask_for_login"));
            remoteConfig.setPreloadNativeAdsSearch(mFirebaseRemoteConfig.getBoolean("is_preload_native_ads_search"));
            remoteConfig.setMyChatNativeAdsPosition(mFirebaseRemoteConfig.getLong("my_chat_native_ads_position"));
            remoteConfig.setGroupChatsNativeAdsPosition(mFirebaseRemoteConfig.getLong("group_chats_native_ads_position"));
            remoteConfig.setNativeGroupChatsRefreshDuration(mFirebaseRemoteConfig.getLong("native_group_chats_refresh_duration"));
            remoteConfig.setNativeMyChatsRefreshDuration(mFirebaseRemoteConfig.getLong("native_my_chats_refresh_duration"));
            remoteConfig.setShowPremiumPurchaseBtn(mFirebaseRemoteConfig.getBoolean("is_show_premium_purchase_btn"));
            remoteConfig.setShowPremiumDialogAfterSplashRate(mFirebaseRemoteConfig.getLong("show_premium_dialog_after_splash_rate"));
            remoteConfig.setShowPremiumDialogAfterDismissInterstitialRate(mFirebaseRemoteConfig.getLong("show_premium_dialog_after_dismiss_interstitial_rate"));
            remoteConfig.setUsingInterstitialSplash(mFirebaseRemoteConfig.getBoolean("is_using_interstitial_splash"));
            remoteConfig.setGroupChatsNativeAdsUnitId(mFirebaseRemoteConfig.getString("group_chats_native_ads_unit_id"));
            remoteConfig.setMyChatNativeAdsUnitId(mFirebaseRemoteConfig.getString("my_chat_native_ads_unit_id"));
            remoteConfig.setAppOpenAdMinPeriod(mFirebaseRemoteConfig.getLong("app_open_ad_min_period"));



            SharedPrefHelper sharedPrefHelper = SharedPrefHelper.getInstance(SplashActivity.this);
            sharedPrefHelper.saveFirebaseRemoteConfig(remoteConfig);
            // The status is set last so that any observer reacting to it finds the saved copy
            // already in place.
            model.setRemoteConfigStatus(STATUS_REMOTE_CONFIG_LOADED);
        });

    }


    // check to load interstitial ad
    private void planToLoadInterstitialAd(SplashActivityViewModel viewModel) {
        // When the conditions fail, the status is set at once so the observer below still fires
        // and the chain continues without waiting for an ad.
        if (shouldShowInterstitial()) {
            loadInterstitialAd(viewModel);
        } else {
            // set interstitial status to not met condition (not to show ad)
            viewModel.setInterstitialStatus(STATUS_INTERSTITIAL_NOT_MET_CONDITION);
        }
        // Nothing proceeds until the interstitial job reports; dismissed or failed-to-show go
        // straight to MainActivity, while any other status continues to the config check.
        viewModel.getInterstitialStatus().observe(this, status -> {
            if (status == null) {
                return;
            }
            TextView tvLoadingInfo = findViewById(R.id.loading_info);
            // ad is dismissed or failed to show
            if (status.equals(STATUS_INTERSTITIAL_DISMISSED) || status.equals(STATUS_INTERSTITIAL_FAILED_TO_SHOW)) {
                // go to main right away
                Log.d("mylog", "go to main because " + status);
                goToMainActivity();
                return;
            }
            if (status.equals(STATUS_INTERSTITIAL_TIME_OUT)) {
                tvLoadingInfo.setText("Nezuko...");
            }
            tvLoadingInfo.setText("Thunder Breathing, First Form...");

            // check to continue loading config if splash ad is not dismissed or failed to show
            viewModel.getConfigStatus().observe(this, configStatus -> {
                if (configStatus == null) {
                    return;
                }


                // A retry from showRetry calls getConfigs again, and its new status reaches this
                // same observer.
                if (configStatus.equals(STATUS_CONFIG_FAILED) || configStatus.equals(STATUS_CONFIG_TIME_OUT)) {
                    tvLoadingInfo.setText("I Hate Those Spiders");
                    showRetry(viewModel, TYPE_CONFIG);
                    return;
                }
                tvLoadingInfo.setText("Thunder Clap and Flash");
                // Reads back the config that getConfigs saved just before setting the loaded
                // status.
                Config config = SharedPrefHelper.getInstance(this).getConfig();
                // if version maintained -> show dialog
                if (checkAndShowMaintainedDialog(config)) {
                    return;
                }
                tvLoadingInfo.setText("Concentrating...");
                // check to continue loading remote config if config status is not failed and not maintained
                viewModel.getRemoteConfigStatus().observe(this, remoteConfigStatus -> {
                    if (remoteConfigStatus == null) {
                        return;
                    }
                    if (remoteConfigStatus.equals(STATUS_REMOTE_CONFIG_FAILED) || remoteConfigStatus.equals(STATUS_REMOTE_CONFIG_TIME_OUT)) {
                        tvLoadingInfo.setText("I'm going to shrink");
                        showRetry(viewModel, TYPE_REMOTE_CONFIG);
                        return;
                    }
                    tvLoadingInfo.setText("Sixfold!");
                    // Interstital Ad is loaded -> show
                    if (interstitialAd != null) {
                        // On a successful show nothing more happens here; the listener's dismissal
                        // later sets the dismissed status and the outer observer opens
                        // MainActivity. If showing fails, MainActivity opens at once.
                        boolean showSuccessful = AdHelper.showInterstitialAdOnSplashFinish(interstitialAd, this);
                        if (!showSuccessful) {
                            Log.d("mylog", "failed to show event is loaded");
                            goToMainActivity();
                        }
                        // Clearing the field means that if this observer runs again, the ad is not
                        // shown a second time and MainActivity is opened instead.
                        interstitialAd = null;
                        return;
                    }
                    Log.d("mylog", "go to mainactivity because interstitial ad is null");
                    goToMainActivity();
                });
            });
        });
    }


    // conditions to show interstitial ad
    private boolean shouldShowInterstitial() {
        SharedPrefHelper sharedPref = SharedPrefHelper.getInstance(this);
        AppStats appStats = sharedPref.getAppStats();
        long now = new Date().getTime();
        long timeToWaitInterstitial = 150000; // 2min30s
        boolean isOpenFromNotification = isOpenFromNotification();
        // For example, with the last interstitial shown 100000 ms ago, 100000 < 150000 and no ad
        // is loaded; only after 150000 ms or more does that check pass. A launch whose open count
        // is 1 never loads one.
        return appStats != null
                && !appStats.getStandard().equals(Standard.HEAVEN.getValue())
                && appStats.getNumberOfAppOpen() > 1
                && now - appStats.getLastTimeInterstitialShow() >= timeToWaitInterstitial
                && !isOpenFromNotification;
    }


    /**
     * load interstitial ads for splash
     */
    private void loadInterstitialAd(SplashActivityViewModel viewModel) {
        SharedPrefHelper sharedPref = SharedPrefHelper.getInstance(this);
        Config saphiraConfig = sharedPref.getConfig();
        // Any source value other than "admob" falls back to FanInterstitialAd.
        String adSourceTypeStr = AdHelper.getAdSourceType(saphiraConfig.getAds(), "interstitials_splash");
        if (adSourceTypeStr.equals("admob")) {
            interstitialAd = new AdmobInterstitialAd(new AdmobSplashAdUnitResolver(this));
        } else {
            interstitialAd = new FanInterstitialAd(new FanSplashAdUnitResolver(this));
        }
        // Each callback that sets the interstitial status drives the observer chain; dismissal and
        // load failure also clear the field so the chain's final check treats the ad as gone.
        interstitialAd.loadAd(this, new InterfaceInterstitialAd.InterstitialAdListener() {
            @Override
            public void onAdLoaded() {
                viewModel.setInterstitialStatus(STATUS_INTERSTITIAL_LOADED);
            }

            @Override
            public void onInterstitialDisplayed() {

            }

            @Override
            public void onInterstitialDismissed() {
                interstitialAd = null;
                Log.d("mylog", "dismissed");
                viewModel.setInterstitialStatus(STATUS_INTERSTITIAL_DISMISSED);
            }

            @Override
            public void onFailedToLoad(String err) {
                Log.d("mylog", "failed to load: " + err);
                interstitialAd = null;
                viewModel.setInterstitialStatus(STATUS_INTERSTITIAL_FAILED);
            }
        });
    }

    /**
     * Shows a short toast and a non-cancelable dialog whose only button repeats the failed request
     * named by type; that request reports into the same LiveData, so the already-registered
     * observer decides what happens next. Any exception while building or showing them is caught
     * and ignored.
     */
    private void showRetry(SplashActivityViewModel splashActivityViewModel, String type) {
        try {
            Toast toast = Toast.makeText(this, R.string.check_internet, Toast.LENGTH_SHORT);
            View toastView = toast.getView();
            // newer platforms give no view for text toasts
            if (toastView != null) {
                // Tints the toast background with the primary color and recolors its message text.
                toastView.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                TextView text = toastView.findViewById(android.R.id.message);
                text.setTextColor(getResources().getColor(R.color.text_title));
            }
            toast.show();

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.Maintain_Dialog);
            alertDialog.setTitle(getString(R.string.no_internet_title))
                    .setMessage(R.string.no_internet)
                    .setCancelable(false)
                    .setPositiveButton(R.string.retry_loading, (dialog, which) -> {
                        if (type.equals(TYPE_CONFIG)) {
                            getConfigs(splashActivityViewModel);
                        } else if (type.equals(TYPE_REMOTE_CONFIG)) {
                            loadRemoteConfig(splashActivityViewModel);
                        }
                    });
            AlertDialog maintainDialog = alertDialog.create();
            maintainDialog.show();
        } catch (Exception e) {
        }
    }

    private boolean checkAndShowMaintainedDialog(Config config) {
        // Entries are matched exactly, with no trimming: "37,38" yields "37" and "38" and matches
        // currentVersion "38", while "37, 38" yields " 38" and does not match.
        List<String> versionsMaintain = Arrays.asList(config.getVersionsMaintain().split(","));
        String currentVersion = "38";
        if (versionsMaintain.contains(currentVersion)) {
            // show maintain dialog
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.Maintain_Dialog);
            alertDialog.setTitle(getString(R.string.maintain_title))
                    .setMessage(R.string.maintain_instruct)
                    .setCancelable(false)
                    .setPositiveButton(R.string.exit, (dialog, which) -> finish());
            AlertDialog maintainDialog = alertDialog.create();
            maintainDialog.show();
            return true;
        }
        return false;
    }


    private void goToMainActivity() {
        Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
        // Extras are forwarded only when the launch intent has some; with none, MainActivity
        // receives no notification flag at all.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bundle.putBoolean(KEY_IS_OPEN_FROM_NOTIFICATION, isOpenFromNotification());
            mainIntent.putExtras(bundle);
        }
        startActivity(mainIntent);
        finish();
        // Called after finish so the switch to MainActivity plays no transition animation.
        overridePendingTransition(0, 0);
    }

    public void changeColorStatusBar() {
        // setStatusBarColor exists only from Lollipop up; older versions keep the theme's status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.anime_color));
        }
    }


    // check if is open from notification
    private boolean isOpenFromNotification() {
        Bundle bundle = getIntent().getExtras();
        // True only when extras exist and contain at least one of the two marker keys; any other
        // extras count as a normal launch.
        return bundle != null
                && bundle.keySet() != null
                && bundle.keySet().size() > 0
                && (bundle.keySet().contains("android-support-nav:controller:deepLinkIntent")
                    || bundle.keySet().contains("google.original_priority"));
    }


}
