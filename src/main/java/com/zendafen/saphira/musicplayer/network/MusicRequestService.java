/*
 * Maps each music endpoint of MusicAPIService to a method that passes its Observable to
 * RequestRunner, which subscribes straight away, so the request leaves as soon as the method is
 * called and its outcome reaches only the callback, if one is given. The user and music tokens are
 * fixed when an instance is built and are held in one final service for its whole life. The play
 * and favorite counters, syncRemoveSong and syncRemovePlaylist pass a null callback, so their
 * result and any error are dropped.
 */
package com.zendafen.saphira.musicplayer.network;

import android.content.Context;

import com.zendafen.saphira.musicplayer.models.Dashboard;
import com.zendafen.saphira.musicplayer.models.ListPlaylistResp;
import com.zendafen.saphira.musicplayer.models.ListSongResp;
import com.zendafen.saphira.musicplayer.models.UploadImageResp;
import com.zendafen.saphira.musicplayer.models.entities.Config;
import com.zendafen.saphira.musicplayer.models.entities.Device;
import com.zendafen.saphira.musicplayer.models.entities.FollowInfo;
import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.Profile;
import com.zendafen.saphira.musicplayer.models.entities.RemoteConfig;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import java.util.List;

import okhttp3.MultipartBody;

/**
 * Music API calls, run through RequestRunner: callbacks arrive on the Android main thread, failures
 * wrapped in NetworkError. The overloads without a callback still send the request and ignore its
 * result.
 */
public class MusicRequestService {
    /**
     * Created once per instance from the constructor's tokens; later changes to the session user
     * or remote config do not reach it.
     */
    private final MusicAPIService musicAPIService;

    public MusicRequestService(String userApiToken, String musicToken) {
        // Token order matches APIUtil.getMusicService: user token first, music token second.
        this.musicAPIService = APIUtil.getMusicService(userApiToken, musicToken);
    }

    /**
     * Each call builds a new instance with the current tokens: the session user's api token (none
     * when logged out) and the remote config's music token (none before remote config is fetched).
     */
    public static MusicRequestService getInstance(Context context) {
        SharedPrefHelper sharedPrefHelper = SharedPrefHelper.getInstance(context);
        RemoteConfig remoteConfig = sharedPrefHelper.getFirebaseRemoteConfig();
        User user = sharedPrefHelper.getSessionUser();
        // User token first, music token second, as the constructor takes them;
        // ChatRequestService.getInstance orders its two tokens the other way round.
        return new MusicRequestService(user != null ? user.getApiToken() : null,
                remoteConfig != null ? remoteConfig.getMusicToken() : null);
    }

    public void getDashboard(APICallback<Dashboard> apiCallback) {
        RequestRunner.execute(musicAPIService.getDashboard(), apiCallback);
    }

    public void getProfile(int userId, APICallback<Profile> apiCallback) {
        RequestRunner.execute(musicAPIService.getProfile(userId), apiCallback);
    }

    public void getChart(int limit, int offset, APICallback<ListSongResp> apiCallback) {
        RequestRunner.execute(musicAPIService.getChart(limit, offset), apiCallback);
    }

    public void getRadios(APICallback<List<Song>> apiCallback) {
        RequestRunner.execute(musicAPIService.getRadios(), apiCallback);
    }

    public void increasePlay(String songId) {
        // A null callback makes RequestRunner drop both the response and any error, so a failed
        // count is not reported anywhere.
        RequestRunner.execute(musicAPIService.increasePlay(songId), null);
    }

    public void getSpacesPresignedUrl(String songId, APICallback<com.zendafen.saphira.musicplayer.models.Spaces.StreamResp> apiCallback) {
        RequestRunner.execute(musicAPIService.getSpacesPresignedUrl(songId), apiCallback);
    }

    public void increaseFavorite(String songId) {
        RequestRunner.execute(musicAPIService.increaseFavorite(songId), null);
    }

    public void search(String keyword, int limit, int offset, APICallback<List<Song>> apiCallback) {
        RequestRunner.execute(musicAPIService.search(keyword, limit, offset), apiCallback);
    }

    public void requestSong(String keyword, APICallback<Object> apiCallback) {
        RequestRunner.execute(musicAPIService.requestSong(keyword), apiCallback);
    }

    public void getPlaylists(int limit, int offset, APICallback<ListPlaylistResp> apiCallback) {
        RequestRunner.execute(musicAPIService.getPlaylists(limit, offset), apiCallback);
    }

    public void getFeaturedPlaylists(int limit, int offset, APICallback<ListPlaylistResp> apiCallback) {
        RequestRunner.execute(musicAPIService.getFeaturedPlaylists(limit, offset), apiCallback);
    }

    public void getPlaylist(int playlistId, int limit, int offset, APICallback<Playlist> apiCallback) {
        // limit and offset are forwarded as given; PlaylistRepository calls this with limit 200
        // and offset 0.
        RequestRunner.execute(musicAPIService.getPlaylist(playlistId, limit, offset), apiCallback);
    }

    public void getConfig(APICallback<Config> apiCallback) {
        RequestRunner.execute(musicAPIService.getConfig(), apiCallback);
    }

    public void getFollowInfo(int userId, APICallback<FollowInfo> apiCallback) {
        RequestRunner.execute(musicAPIService.getFollowInfo(userId), apiCallback);
    }

    public void login(String provider, String token, String appId, String countryCode, String language,
                      String timezone, APICallback<User> apiCallback) {
        // The request goes out with whatever tokens this instance holds; an instance from
        // getInstance made while logged out carries no user token.
        RequestRunner.execute(musicAPIService.login(provider, token, appId, countryCode, language, timezone), apiCallback);
    }

    public void updateUser(String name, String bio, String gender, String countryCode, String avatar,
                           APICallback<User> apiCallback) {
        // All five values are forwarded as given, nulls included, with no merge against the stored
        // session user.
        RequestRunner.execute(musicAPIService.updateUser(name, bio, gender, countryCode, avatar), apiCallback);
    }

    /**
     * The result is true when the user is followed after the call.
     */
    public void followUser(int userId, APICallback<Boolean> apiCallback) {
        RequestRunner.execute(musicAPIService.followUser(userId), apiCallback);
    }

    public void storeDevice(Device device, APICallback<Boolean> apiCallback) {
        RequestRunner.execute(musicAPIService.storeDevice(device), apiCallback);
    }

    public void markPremiumUser(int userId, String appId, APICallback<Object> apiCallback) {
        RequestRunner.execute(musicAPIService.markPremiumUser(userId, appId), apiCallback);
    }

    public void storeGuessUser(String appId, String countryCode, String language, String timezone,
                               String deviceToken, APICallback<Object> apiCallback) {
        // deviceToken comes last, after the locale fields, in the same order that
        // MusicAPIService.storeGuessUser takes them.
        RequestRunner.execute(musicAPIService.storeGuessUser(appId, countryCode, language, timezone, deviceToken), apiCallback);
    }

    public void uploadUserAvatar(int id, MultipartBody.Part image, APICallback<UploadImageResp> apiCallback) {
        RequestRunner.execute(musicAPIService.uploadUserAvatar(id, image), apiCallback);
    }

    public void syncSong(int sourceId, String songId, long timeInstall, APICallback<Object> apiCallback) {
        // timeInstall is a long passed unchanged; the overload below sends the same request
        // without a callback.
        RequestRunner.execute(musicAPIService.syncSong(sourceId, songId, timeInstall), apiCallback);
    }

    public void syncSong(int sourceId, String songId, long timeInstall) {
        // Delegates with a null callback, which RequestRunner treats as fire-and-forget.
        syncSong(sourceId, songId, timeInstall, null);
    }

    public void syncRemoveSong(int sourceId, String songId) {
        // Has no callback overload and, unlike syncRemovePlaylist, takes no timeInstall.
        RequestRunner.execute(musicAPIService.syncRemoveSong(sourceId, songId), null);
    }

    public void syncPlaylist(String name, int sourceId, long timeInstall, APICallback<Object> apiCallback) {
        RequestRunner.execute(musicAPIService.syncPlaylist(name, sourceId, timeInstall), apiCallback);
    }

    public void syncPlaylist(String name, int sourceId, long timeInstall) {
        // Same fire-and-forget delegation as the syncSong overload.
        syncPlaylist(name, sourceId, timeInstall, null);
    }

    public void syncRemovePlaylist(int sourceId, long timeInstall) {
        // Fire-and-forget like syncRemoveSong, but it also sends timeInstall.
        RequestRunner.execute(musicAPIService.syncRemovePlaylist(sourceId, timeInstall), null);
    }
}
