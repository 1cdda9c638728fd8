package com.zendafen.saphira.musicplayer.network;

import retrofit2.Retrofit;

/**
 * Retrofit for the chat API.
 */
public class ChatRetrofitClient {
    /**
     * accessToken is the session user's api token, thirdPartyAppId the app's chat token; either
     * may be null, and is then not sent.
     */
    public static Retrofit getClient(String baseUrl, String accessToken, String thirdPartyAppId) {
        return RetrofitFactory.create(baseUrl, RetrofitFactory.authHeaders(accessToken, thirdPartyAppId));
    }
}
