/*
 * Builds Retrofit service proxies for the three backends, each from a base URL and the credentials
 * that backend needs. The base URLs are public, non-final statics that are read on every call.
 * Reassigning one therefore affects only services created after the change.
 */
package com.zendafen.saphira.musicplayer.network;

public class APIUtil {
    // Service URL
    public static String MUSIC_URL = "https://music-api.example/";
    public static String CHAT_URL = "https://chat-api.example/";
    public static String SOUND_CLOUD_URL = "https://api-v2.soundcloud.com/";

    public static MusicAPIService getMusicService(String accessToken, String thirdPartyAppId) {
        return MusicRetrofitClient.getClient(MUSIC_URL, accessToken, thirdPartyAppId)
                .create(MusicAPIService.class);
    }

    public static SoundCloudService getSoundCloudService(String clientID) {
        return SCRetrofitClient.getClient(SOUND_CLOUD_URL, clientID)
                .create(SoundCloudService.class);
    }

    public static ChatService getChatService(String accessToken, String thirdPartyAppId) {
        return ChatRetrofitClient.getClient(CHAT_URL, accessToken, thirdPartyAppId)
                .create(ChatService.class);
    }
}
