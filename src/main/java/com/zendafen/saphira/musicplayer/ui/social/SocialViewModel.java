/*
 * Holds the social screen's data streams: my conversations, group chats, popular users, one group
 * chat, and two native ads. The constructor requests the first four popular users and starts both
 * ad loads at once, so observers that attach later still receive those values. Each request method
 * calls ChatRequestService and publishes the response on success or null on error, so observers
 * must read null as a failed request. Each ad loader first checks app stats, remote config and the
 * session from SharedPrefHelper, and publishes null when a check fails so the screen can drop that
 * ad slot.
 */
package com.zendafen.saphira.musicplayer.ui.social;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.zendafen.saphira.musicplayer.SingleLiveEvent;
import com.zendafen.saphira.musicplayer.interfaces.Standard;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.models.entities.Conversation;
import com.zendafen.saphira.musicplayer.models.entities.RemoteConfig;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.ChatRequestService;
import com.zendafen.saphira.musicplayer.network.NetworkError;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.List;

public class SocialViewModel extends AndroidViewModel {
    //limit record in one call API
    public static int LIMIT = 20;
    /**
     * Like LIMIT, this is public and non-final, so any caller can change it for every user of the
     * class.
     */
    public static int MY_CHAT_LIMIT = 20;

    /**
     * Fed by requestGetMyConversations; it holds null after a failed request.
     */
    private final SingleLiveEvent<List<Conversation>> allMyConversations = new SingleLiveEvent<>();
    private final SingleLiveEvent<List<Conversation>> groupChats = new SingleLiveEvent<>();
    private final MutableLiveData<List<User>> popularUsers = new MutableLiveData<>();
    private final MutableLiveData<Conversation> groupChat = new MutableLiveData<>();


    public SocialViewModel(@NonNull Application application) {
        super(application);
        requestPopularUsers(null, 4, 0);

        loadNativeAdGroupChats();
        loadNativeAdMyChat();
    }

    /**
     * Returned as MutableLiveData, which compiles only because SingleLiveEvent is one, so callers
     * can also set it directly.
     */
    public MutableLiveData<List<Conversation>> getAllMyConversations() {
        return allMyConversations;
    }

    public SingleLiveEvent<List<Conversation>> getGroupChats() {
        return groupChats;
    }

    /**
     * The limit and offset are passed through unchanged. setValue is used here, and LiveData
     * allows that only on the main thread.
     */
    public void requestGetMyConversations(int limit, int offset) {
        ChatRequestService.getInstance(getApplication()).getMyConversations(limit, offset, new APICallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> response) {
                allMyConversations.setValue(response);
            }

            @Override
            public void onError(NetworkError error) {
                allMyConversations.setValue(null);
            }
        });
    }

    public void requestGroupChats(String query, int limit, int offset) {
        ChatRequestService.getInstance(getApplication()).getGroupsConversations(query, limit, offset, new APICallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> response) {
                groupChats.setValue(response);
            }

            @Override
            public void onError(NetworkError error) {
                groupChats.setValue(null);
            }
        });
    }

    public MutableLiveData<List<User>> getPopularUsers() {
        return popularUsers;
    }

    /**
     * Unlike the other requests, the service comes from the chat token in the stored remote
     * config, so that config must already be saved or the call to getChatToken throws.
     */
    public void requestPopularUsers(String query, int limit, int offset) {
        RemoteConfig config = SharedPrefHelper.getInstance(getApplication()).getFirebaseRemoteConfig();

        ChatRequestService.getInstance(config.getChatToken(), null).getPopularUsers(query, limit, offset, new APICallback<List<User>>() {
            @Override
            public void onSuccess(List<User> response) {
                popularUsers.setValue(response);
            }

            @Override
            public void onError(NetworkError error) {
                popularUsers.setValue(null);
            }
        });
    }

    /**
     * The id is looked up as a conversation code; a failed lookup leaves groupChat at null.
     */
    public void requestGetGroupChat(String id) {
        ChatRequestService.getInstance(getApplication()).getConversationByCode(id, new APICallback<Conversation>() {
            @Override
            public void onSuccess(Conversation response) {
                groupChat.setValue(response);
            }

            @Override
            public void onError(NetworkError error) {
                groupChat.setValue(null);
            }
        });
    }

    public MutableLiveData<Conversation> getGroupChat() {
        return groupChat;
    }

    //Ads
    private final MutableLiveData<NativeAd> nativeAdMyChat = new MutableLiveData<>();
    private final MutableLiveData<NativeAd> nativeAdGroupChats = new MutableLiveData<>();

    /**
     * The checks run in order: a standard equal to HEAVEN's value, a negative configured position,
     * no session user, or at most two chats (2 gives no ad, 3 loads one). Each of these posts null
     * and stops. postValue is used so the ad SDK callbacks below can publish from any thread.
     */
    public void loadNativeAdMyChat() {
        //check standard
        AppStats stats = SharedPrefHelper.getInstance(getApplication()).getAppStats();
        if (stats.getStandard().equals(Standard.HEAVEN.getValue())) {
            nativeAdMyChat.postValue(null);
            return;
        }

        RemoteConfig config = SharedPrefHelper.getInstance(getApplication()).getFirebaseRemoteConfig();
        // When the config is missing, the position check is skipped and loading goes on with an
        // empty unit id.
        if (config != null) {
            if (config.getMyChatNativeAdsPosition() < 0) {
                nativeAdMyChat.postValue(null);
                return;
            }
        }
        //check log in
        if (SharedPrefHelper.getInstance(getApplication()).getSessionUser() == null) {
            nativeAdMyChat.postValue(null);
            return;
        }
        //check number of my chat
        if (stats.getNumberOfMyChats() <= 2) {
            nativeAdMyChat.postValue(null);
            return;
        }

        String adUnitId = "";
        if (config != null) {
            adUnitId = config.getMyChatNativeAdsUnitId();
        }
        AdLoader.Builder adLoader = new AdLoader.Builder(getApplication(), adUnitId);
        VideoOptions options = new VideoOptions.Builder().build();

        // A loaded ad is posted straight into the LiveData, and a load failure posts null.
        // AdChoices sits in the top-right corner and the video options are the defaults.
        adLoader.forNativeAd(nativeAdMyChat::postValue).
                withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        nativeAdMyChat.postValue(null);
                    }
                })
                .withNativeAdOptions(
                        new NativeAdOptions.Builder()
                                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                                .setVideoOptions(options)
                                .build())
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    /**
     * The same flow as loadNativeAdMyChat without the login and chat-count checks, so group-chat
     * ads can load for signed-out users too.
     */
    public void loadNativeAdGroupChats() {
        //check standard
        AppStats stats = SharedPrefHelper.getInstance(getApplication()).getAppStats();
        if (stats.getStandard().equals(Standard.HEAVEN.getValue())) {
            nativeAdGroupChats.postValue(null);
            return;
        }

        //check config
        RemoteConfig config = SharedPrefHelper.getInstance(getApplication()).getFirebaseRemoteConfig();
        if (config != null) {
            if (config.getGroupChatsNativeAdsPosition() < 0) {
                nativeAdGroupChats.postValue(null);
                return;
            }
        }

        String adUnitId = "";
        if (config != null) {
            adUnitId = config.getGroupChatsNativeAdsUnitId();
        }
        AdLoader.Builder adLoader = new AdLoader.Builder(getApplication(), adUnitId);
        VideoOptions options = new VideoOptions.Builder().build();

        adLoader.forNativeAd(nativeAdGroupChats::postValue).
                withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        nativeAdGroupChats.postValue(null);
                    }
                })
                .withNativeAdOptions(
                        new NativeAdOptions.Builder()
                                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                                .setVideoOptions(options)
                                .build())
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    public MutableLiveData<NativeAd> getNativeAdMyChat() {
        return nativeAdMyChat;
    }

    public MutableLiveData<NativeAd> getNativeAdGroupChats() {
        return nativeAdGroupChats;
    }
}
