/*
 * Holds three user lists for the member-info tabs: the members of a conversation, suggested
 * members, and a page of users matching a search query. Each request method calls
 * ChatRequestService and publishes the response, or null on error, with setValue. Observers must
 * treat null as a failure and keep their current rows. requestGetUsers uses the same popular-users
 * endpoint as SocialViewModel, so paging and query work the same way there.
 */
package com.zendafen.saphira.musicplayer.ui.social.groupChat;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.zendafen.saphira.musicplayer.models.entities.RemoteConfig;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.ChatRequestService;
import com.zendafen.saphira.musicplayer.network.NetworkError;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import java.util.List;

public class MemberInfoViewModel extends AndroidViewModel {
    private final MutableLiveData<List<User>> members = new MutableLiveData<>();
    private final MutableLiveData<List<User>> suggestMembers = new MutableLiveData<>();
    private final MutableLiveData<List<User>> users = new MutableLiveData<>();

    public MemberInfoViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The result lands in members; a failed call sets it to null.
     */
    public void requestGetMembers(String conversationCode) {
        ChatRequestService.getInstance(getApplication()).getConversationMembers(conversationCode, new APICallback<List<User>>() {
            @Override
            public void onSuccess(List<User> response) {
                members.setValue(response);
            }

            @Override
            public void onError(NetworkError error) {
                members.setValue(null);
            }
        });
    }

    public void requestGetSuggestMembers() {
        ChatRequestService.getInstance(getApplication()).getSuggestMembers(new APICallback<List<User>>() {
            @Override
            public void onSuccess(List<User> response) {
                suggestMembers.setValue(response);
            }

            @Override
            public void onError(NetworkError error) {
                suggestMembers.setValue(null);
            }
        });
    }

    /**
     * The service is built from the chat token in the stored remote config, so that config must
     * exist before this is called. A null query requests the list without a filter term.
     */
    public void requestGetUsers(String query, int limit, int offset) {
        RemoteConfig config = SharedPrefHelper.getInstance(getApplication()).getFirebaseRemoteConfig();
        ChatRequestService.getInstance(config.getChatToken(), null).getPopularUsers(query, limit, offset, new APICallback<List<User>>() {
            @Override
            public void onSuccess(List<User> response) {
                users.setValue(response);
            }

            @Override
            public void onError(NetworkError error) {
                users.setValue(null);
            }
        });
    }

    public MutableLiveData<List<User>> getMembers() {
        return members;
    }

    public MutableLiveData<List<User>> getSuggestMembers() {
        return suggestMembers;
    }

    public MutableLiveData<List<User>> getUsers() {
        return users;
    }
}
