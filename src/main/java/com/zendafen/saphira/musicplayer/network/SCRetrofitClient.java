package com.zendafen.saphira.musicplayer.network;

import okhttp3.HttpUrl;
import okhttp3.Request;
import retrofit2.Retrofit;

/**
 * Retrofit for SoundCloud. The client id is appended as client_id to every request that does not
 * already carry one, so absolute stream URLs are authorised too.
 */
public class SCRetrofitClient {
    public static Retrofit getClient(String baseUrl, String clientId) {
        return RetrofitFactory.create(baseUrl, chain -> {
            Request request = chain.request();
            HttpUrl url = request.url();
            if (clientId != null && url.queryParameter("client_id") == null) {
                url = url.newBuilder().addQueryParameter("client_id", clientId).build();
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        });
    }
}
