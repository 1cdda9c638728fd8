/*
 * Holds the conversation a chat screen shows, with one LiveData for each of the direct, channel
 * and group types. The request methods read a chat token from the stored remote config and the
 * user's API token, ask ChatRequestService for the conversation, and then post either the result
 * or null into the matching LiveData. ChatFragment chooses one of these through getConversation
 * and observes it, so a failed request reaches the screen as a null value.
 */
package com.zendafen.saphira.musicplayer.ui.chat;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.zendafen.saphira.musicplayer.interfaces.ConversationType;
import com.zendafen.saphira.musicplayer.models.entities.Conversation;
import com.zendafen.saphira.musicplayer.models.entities.RemoteConfig;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.ChatRequestService;
import com.zendafen.saphira.musicplayer.network.NetworkError;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

/**
 * Lives as long as its owning fragment, so the last loaded conversation is kept across view
 * re-creation.
 */
public class ChatViewModel extends AndroidViewModel {
    private final MutableLiveData<Conversation> directConversation = new MutableLiveData<>();
    private final MutableLiveData<Conversation> channelConversation = new MutableLiveData<>();
    private final MutableLiveData<Conversation> groupConversation = new MutableLiveData<>();

    public ChatViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Fetches the one-to-one conversation between the session user, identified by apiToken, and
     * receiverId.
     */
    public void requestDirectConversation(String apiToken, int receiverId) {
        RemoteConfig firebaseRemoteConfig = SharedPrefHelper.getInstance(getApplication()).getFirebaseRemoteConfig();
        String chatApiToken = firebaseRemoteConfig.getChatToken();
        ChatRequestService.getInstance(chatApiToken, apiToken)
                .getDirectConversation(receiverId, new APICallback<Conversation>() {
                    @Override
                    public void onSuccess(Conversation data) {
                        // setValue must run on the main thread, so this depends on the callback
                        // being delivered there.
                        directConversation.setValue(data);
                    }

                    @Override
                    public void onError(NetworkError error) {
                        // Null stands for failure; ChatFragment hides its loading overlay and
                        // leaves the list unchanged.
                        directConversation.setValue(null);
                    }
                });
    }

    /**
     * Loads a channel or group conversation by code; with no session user the user token stays
     * null and is passed on as null.
     */
    public void requestConversationByCode(String code, ConversationType conversationType) {
        String apiToken = null;
        User sessionUser = SharedPrefHelper.getInstance(getApplication()).getSessionUser();
        if (sessionUser != null) {
            apiToken = sessionUser.getApiToken();
        }
        RemoteConfig firebaseRemoteConfig = SharedPrefHelper.getInstance(getApplication()).getFirebaseRemoteConfig();
        String chatApiToken = firebaseRemoteConfig.getChatToken();
        ChatRequestService.getInstance(chatApiToken, apiToken).getConversationByCode(code, new APICallback<Conversation>() {
            @Override
            public void onSuccess(Conversation data) {
                // Only CHANNEL and GROUP are routed here, so a DIRECT type updates no LiveData on
                // success or error.
                if (conversationType == ConversationType.CHANNEL) {
                    channelConversation.setValue(data);
                }
                if (conversationType == ConversationType.GROUP) {
                    groupConversation.setValue(data);
                }
            }

            @Override
            public void onError(NetworkError error) {
                if (conversationType == ConversationType.CHANNEL) {
                    channelConversation.setValue(null);
                }
                if (conversationType == ConversationType.GROUP) {
                    groupConversation.setValue(null);
                }
            }
        });
    }

    public MutableLiveData<Conversation> getDirectConversation() {
        return directConversation;
    }

    public MutableLiveData<Conversation> getChannelConversation() {
        return channelConversation;
    }

    public MutableLiveData<Conversation> getGroupConversation() {
        return groupConversation;
    }

    /**
     * Maps each type to its LiveData; a null or unknown type throws.
     */
    public MutableLiveData<Conversation> getConversation(ConversationType type) {
        if (type == ConversationType.DIRECT) {
            return getDirectConversation();
        }
        if (type == ConversationType.CHANNEL) {
            return getChannelConversation();
        }
        if (type == ConversationType.GROUP) {
            return getGroupConversation();
        }
        throw new RuntimeException("invalid conversation type");
    }
}
