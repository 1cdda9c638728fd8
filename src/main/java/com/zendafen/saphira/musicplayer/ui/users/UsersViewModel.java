/*
 * Fetches pages of users from the chat request service, authenticating with the chat token read
 * from the stored remote config. Every reply, first page or later, search or not, replaces the
 * single popularUsers value, and an error posts null. The constructor asks for the first
 * unfiltered page at once, so data is on its way before the fragment observes.
 */
package com.zendafen.saphira.musicplayer.ui.users;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.ChatRequestService;
import com.zendafen.saphira.musicplayer.network.NetworkError;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import java.util.List;

public class UsersViewModel extends AndroidViewModel {
    private final MutableLiveData<List<User>> popularUsers;
    /**
     * Page size shared with UsersFragment, which uses it both as the offset step and as the test
     * for the last page.
     */
    public static int LIMIT = 50;

    public UsersViewModel(@NonNull Application application) {
        super(application);
        popularUsers = new MutableLiveData<>();
        requestPopularUsers(null, LIMIT, 0);
    }

    public MutableLiveData<List<User>> getPopularUsers() {
        return popularUsers;
    }

    public void requestPopularUsers(String keyword, int limit, int offset) {
        String token = SharedPrefHelper.getInstance(getApplication()).getFirebaseRemoteConfig().getChatToken();
        ChatRequestService.getInstance(token, null).getPopularUsers(keyword, limit, offset, new APICallback<List<User>>() {
            @Override
            public void onSuccess(List<User> data) {
                // Each reply replaces the previous value, so observers must decide for themselves
                // whether it is a new list or a page to append.
                popularUsers.setValue(data);
            }

            @Override
            public void onError(NetworkError networkError) {
                // Null is the failure signal that UsersFragment checks before touching its list.
                popularUsers.setValue(null);
            }
        });
    }
}
