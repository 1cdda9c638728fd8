/*
 * Wraps each chat endpoint of ChatService in a method that hands its Observable to RequestRunner,
 * which subscribes at once, so each call sends its request immediately and the outcome reaches
 * only the APICallback. An instance fixes its two tokens when it is built. getInstance(Context)
 * reads them again from SharedPrefHelper on every call, so a login, logout or new remote config
 * shows up only in instances made afterwards.
 */
package com.zendafen.saphira.musicplayer.network;

import android.content.Context;

import com.zendafen.saphira.musicplayer.models.UploadImageResp;
import com.zendafen.saphira.musicplayer.models.entities.Conversation;
import com.zendafen.saphira.musicplayer.models.entities.RemoteConfig;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import java.util.List;

import okhttp3.MultipartBody;

/**
 * Chat API calls, run through RequestRunner: callbacks arrive on the Android main thread, failures
 * wrapped in NetworkError.
 */
public class ChatRequestService {
    /**
     * Built once in the constructor with the tokens of that moment and never replaced, so an
     * instance keeps those tokens for life.
     */
    private final ChatService chatService;

    private ChatRequestService(String chatToken, String userApiToken) {
        // APIUtil takes the user token first and the chat token second, the reverse of this
        // constructor's parameter order.
        this.chatService = APIUtil.getChatService(userApiToken, chatToken);
    }

    /**
     * A null user token sends the call as a guest.
     */
    public static ChatRequestService getInstance(String chatToken, String userApiToken) {
        // Builds a new instance on every call; nothing is cached, so instances made with different
        // tokens never affect each other.
        return new ChatRequestService(chatToken, userApiToken);
    }

    /**
     * Uses the remote config's chat token and the session user's api token, each left out when
     * absent.
     */
    public static ChatRequestService getInstance(Context context) {
        SharedPrefHelper sharedPrefHelper = SharedPrefHelper.getInstance(context);
        RemoteConfig remoteConfig = sharedPrefHelper.getFirebaseRemoteConfig();
        User user = sharedPrefHelper.getSessionUser();
        // Either lookup may be null (no remote config stored yet, no session user); each is then
        // passed on as a null token instead of failing.
        return new ChatRequestService(remoteConfig != null ? remoteConfig.getChatToken() : null,
                user != null ? user.getApiToken() : null);
    }

    public void getMyConversations(int limit, int offset, APICallback<List<Conversation>> apiCallback) {
        // limit and offset are forwarded unchanged; any Throwable from the call, HTTP or parsing,
        // reaches the callback as a NetworkError.
        RequestRunner.execute(chatService.getMyConversations(limit, offset), apiCallback);
    }

    public void createGroupConversation(Conversation conversation, APICallback<Conversation> apiCallback) {
        RequestRunner.execute(chatService.createGroupConversation(conversation), apiCallback);
    }

    /**
     * Gets, or has the server create, the direct conversation with that user.
     */
    public void getDirectConversation(int receiverId, APICallback<Conversation> apiCallback) {
        RequestRunner.execute(chatService.getDirectConversation(receiverId), apiCallback);
    }

    public void getConversationByCode(String code, APICallback<Conversation> apiCallback) {
        RequestRunner.execute(chatService.getConversationByCode(code), apiCallback);
    }

    public void getConversationMembers(String code, APICallback<List<User>> apiCallback) {
        RequestRunner.execute(chatService.getConversationMembers(code), apiCallback);
    }

    public void updateGroupConversation(String code, Conversation conversation, APICallback<Conversation> apiCallback) {
        RequestRunner.execute(chatService.updateGroupConversation(code, conversation), apiCallback);
    }

    /**
     * The call carries only the image part and no conversation code, so this request by itself
     * does not tie the upload to a group.
     */
    public void uploadGroupCover(MultipartBody.Part image, APICallback<UploadImageResp> apiCallback) {
        RequestRunner.execute(chatService.uploadGroupCover(image), apiCallback);
    }

    /**
     * The result is typed Object, so for a caller only whether onSuccess or onError fires carries
     * meaning; the same holds for the other Object-typed calls below.
     */
    public void deleteConversation(String code, APICallback<Object> apiCallback) {
        RequestRunner.execute(chatService.deleteConversation(code), apiCallback);
    }

    public void getGroupsConversations(String keyword, int limit, int offset, APICallback<List<Conversation>> apiCallback) {
        RequestRunner.execute(chatService.getGroupConversations(keyword, limit, offset), apiCallback);
    }

    public void getPopularUsers(String keyword, int limit, int offset, APICallback<List<User>> apiCallback) {
        RequestRunner.execute(chatService.getPopularUsers(keyword, limit, offset), apiCallback);
    }

    /**
     * receiverIds holds the invited user ids joined with commas.
     */
    public void inviteJoinGroup(String code, String title, String receiverIds, APICallback<Object> apiCallback) {
        // For example, inviting users 3 and 7 passes receiverIds as "3,7"; the string is sent as
        // the caller built it, with no check here.
        RequestRunner.execute(chatService.inviteJoinGroup(code, title, receiverIds), apiCallback);
    }

    public void joinConversation(String code, APICallback<Object> apiCallback) {
        RequestRunner.execute(chatService.joinConversation(code), apiCallback);
    }

    public void removeMember(String code, int memberId, APICallback<Object> apiCallback) {
        RequestRunner.execute(chatService.removeMember(code, memberId), apiCallback);
    }

    public void leaveConversation(String code, APICallback<Object> apiCallback) {
        RequestRunner.execute(chatService.leaveConversation(code), apiCallback);
    }

    public void muteConversation(String code, APICallback<Object> apiCallback) {
        RequestRunner.execute(chatService.muteConversation(code), apiCallback);
    }

    public void unMuteConversation(String code, APICallback<Object> apiCallback) {
        RequestRunner.execute(chatService.unMuteConversation(code), apiCallback);
    }

    public void blockConversation(String code, APICallback<Object> apiCallback) {
        RequestRunner.execute(chatService.blockConversation(code), apiCallback);
    }

    public void unBlockConversation(String code, APICallback<Object> apiCallback) {
        RequestRunner.execute(chatService.unBlockConversation(code), apiCallback);
    }

    public void addSongToConversation(String code, Song song, APICallback<Conversation> apiCallback) {
        // Unlike removeSongFromConversation, the callback gets a Conversation back; removal takes
        // only the song id, not the Song.
        RequestRunner.execute(chatService.addSongToConversation(code, song), apiCallback);
    }

    public void removeSongFromConversation(String code, String songId, APICallback<Object> apiCallback) {
        RequestRunner.execute(chatService.removeSongFromConversation(code, songId), apiCallback);
    }

    public void getSuggestMembers(APICallback<List<User>> apiCallback) {
        // Takes no paging or keyword; the list is whatever the server returns for the tokens this
        // instance holds.
        RequestRunner.execute(chatService.getSuggestMembers(), apiCallback);
    }
}
