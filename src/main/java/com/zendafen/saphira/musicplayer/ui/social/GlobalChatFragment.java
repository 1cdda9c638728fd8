/*
 * Shows the channel conversation named by the "conversation_code" argument on top of the shared
 * ChatFragment behaviour. The conversation is requested on every start, and the chat input is set
 * up with a bot and an invite dialog. An ad area appears only when stored app stats record an
 * earlier login and the remote config enables chat ads. It appears again whenever the activity's
 * login LiveData reports a login. The ad is either the first native song ad from
 * MainActivityViewModel or an adaptive banner. Banners are cached in BannerAdHelper under this
 * class name, so the same view is reused across instances.
 */
package com.zendafen.saphira.musicplayer.ui.social;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.ads.adUnit.AdmobBannerHomeAdUnitResolver;
import com.zendafen.saphira.musicplayer.ads.banner.AdmobBannerAd;
import com.zendafen.saphira.musicplayer.ads.banner.InterfaceBannerAd;
import com.zendafen.saphira.musicplayer.base.TabInterface;
import com.zendafen.saphira.musicplayer.interfaces.ConversationType;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.models.entities.Conversation;
import com.zendafen.saphira.musicplayer.models.entities.RemoteConfig;
import com.zendafen.saphira.musicplayer.ui.MainActivityViewModel;
import com.zendafen.saphira.musicplayer.ui.chat.ChatFragment;
import com.zendafen.saphira.musicplayer.ui.customs.ChatInputContainer;
import com.zendafen.saphira.musicplayer.ui.dialog.InviteDialog;
import com.zendafen.saphira.musicplayer.utils.BannerAdHelper;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;

public class GlobalChatFragment extends ChatFragment implements TabInterface {
    private String conversationCode;
    /**
     * Its width drives the banner size in getAdSize, and the login observer posts to it.
     */
    private FrameLayout bannerAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bundle without the code throws; with no bundle at all the code stays null.
        if (getArguments() != null) {
            conversationCode = getArguments().getString("conversation_code");
            if (conversationCode == null) {
                throw new RuntimeException("Must provide conversation code and name");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_chat_global, container, false);

        setUpChatRV(view);
        // Lấy app stats ra để xem có login trước kia chưa

        if (getActivity() != null) {

                AppStats appStats = SharedPrefHelper.getInstance(getActivity()).getAppStats();
                RemoteConfig firebaseRemoteConfig = SharedPrefHelper.getInstance(getActivity()).getFirebaseRemoteConfig();
                RelativeLayout adContainer = view.findViewById(R.id.ad_container);

                bannerAdView = view.findViewById(R.id.banner_ad);

                // The flag is saved before the ad check below reads it, so a user with a session
                // qualifies for ads on this first view.
                if (SharedPrefHelper.getInstance(getActivity()).getSessionUser() != null && appStats != null && !appStats.isLoginBefore()) {
                    // có session rồi mà appStats không phải loginBefore thì update cho nó cập nhật
                    appStats.setLoginBefore(true);
                    SharedPrefHelper.getInstance(getActivity()).saveAppStats(appStats);
                }
                // All four conditions must hold; a missing stats or config object hides the ads.
                if (appStats != null && appStats.isLoginBefore() && firebaseRemoteConfig != null && firebaseRemoteConfig.isShowChatAds()) {
                    adContainer.setVisibility(View.VISIBLE);
                    loadAd(view);
                } else {
                    adContainer.setVisibility(View.GONE);
                }

                ViewModelProvider viewModelProvider = new ViewModelProvider(getActivity());
                MainActivityViewModel viewModel = viewModelProvider.get(MainActivityViewModel.class);

                // Uses the config captured when the view was created. A false emission does not
                // hide an ad container that is already visible.
                viewModel.getIsLogin().observe(getViewLifecycleOwner(), isLogin -> {
                    if (isLogin && firebaseRemoteConfig != null && firebaseRemoteConfig.isShowChatAds()) {
                            adContainer.setVisibility(View.VISIBLE);
                            // Posting waits until after layout, so bannerAdView has a measured
                            // width when the banner size is computed.
                            bannerAdView.post(() -> {
                                loadAd(view);
                            });
                    }
                });

        }

        return view;
    }


    @Override
    protected void setUpChatInputContainer(Conversation conversation, ChatInputContainer chatInputContainer) {
        // Bot and add-member options are set before the base setup runs.
        chatInputContainer.setBot(true);
        chatInputContainer.setAddMember(true);
        chatInputContainer.setAddMemberListener(() -> {
            InviteDialog inviteDialog = new InviteDialog();
            inviteDialog.show(getChildFragmentManager(), inviteDialog.getTag());
        });
        super.setUpChatInputContainer(conversation, chatInputContainer);
    }

    @Override
    public void onStart() {
        super.onStart();

        // xử lý conversation
        getChatViewModel().requestConversationByCode(conversationCode, ConversationType.CHANNEL);


    }

    private void loadAd(@NonNull View view) {
        if (getActivity() == null) {
            return;
        }
        FrameLayout adContainer = view.findViewById(R.id.banner_ad);
        NativeAdView nativeAdView = view.findViewById(R.id.native_ad);

        RemoteConfig firebaseRemoteConfig = SharedPrefHelper.getInstance(getActivity()).getFirebaseRemoteConfig();

        // A null config falls through to the native path.
        if (firebaseRemoteConfig != null && !firebaseRemoteConfig.isUsingNativeForChatAds()) {
            nativeAdView.setVisibility(View.GONE);
            adContainer.setVisibility(View.VISIBLE);
            adContainer.post(() -> {
                loadBanner(adContainer);
            });
            return;
        }

        ViewModelProvider viewModelProvider = new ViewModelProvider(getActivity());
        MainActivityViewModel viewModel = viewModelProvider.get(MainActivityViewModel.class);
        // The song ads are requested here as the song lists do; their first one is shown.
        viewModel.loadNativeSongAds();
        // A null or empty list falls back to the banner; otherwise only the first ad is inflated
        // into the native view.
        viewModel.getNativeAdsSongLiveData().observe(getViewLifecycleOwner(), ads -> {
            if (ads == null || ads.size() == 0) {
                nativeAdView.setVisibility(View.GONE);
                adContainer.setVisibility(View.VISIBLE);
                adContainer.post(() -> {
                    loadBanner(adContainer);
                });

            } else {
                nativeAdView.setVisibility(View.VISIBLE);
                adContainer.setVisibility(View.GONE);
                ads.get(0).inflate(nativeAdView);
            }
        });

    }


    private void loadBanner(ViewGroup adContainer) {
        if (getActivity() == null) {
            return;
        }

        BannerAdHelper bannerAdHelper = BannerAdHelper.getInstance();

        // The class name is the cache key, so every instance of this screen shares one banner
        // view.
        String screenName = GlobalChatFragment.class.getName();
        View adView = bannerAdHelper.getBannerAdView(screenName);
        if (adView == null) {
            AdmobBannerHomeAdUnitResolver adUnitResolver = new AdmobBannerHomeAdUnitResolver(getActivity());
            InterfaceBannerAd interfaceBannerAd = new AdmobBannerAd(adUnitResolver);
            AdSize adSize = getAdSize();
            if (adSize == null) {
                // The size is null only when detached; then nothing is added.
                return;
            }
            interfaceBannerAd.loadAd(getActivity(), adSize);
            adView = (AdView) interfaceBannerAd.getAdView();
            bannerAdHelper.addBannerAdView(screenName, adView);

        }

        adContainer.removeAllViews();
        // A view can have only one parent, and the cached banner may still sit in an earlier
        // container.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adContainer.addView(adView);

    }
    private AdSize getAdSize() {
        if (getActivity() == null) {
            return null;
        }
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // The division below uses the density to turn pixels into dp.
        float density = outMetrics.density;

        float adWidthPixels = bannerAdView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            // Example: an unmeasured width of 0 falls back to a 1080 px screen, and at density
            // 2.75 this gives 1080 / 2.75 = 392 dp.
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);

        // Returns an anchored adaptive banner size for the current orientation at that dp width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }
}
