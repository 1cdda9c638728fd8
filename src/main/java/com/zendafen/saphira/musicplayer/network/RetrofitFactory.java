package com.zendafen.saphira.musicplayer.network;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit instances of the API clients (Gson, RxJava 2). They share one connection
 * pool; each has its own interceptor, so tokens are never kept between calls.
 */
final class RetrofitFactory {
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();

    private RetrofitFactory() {
    }

    static Retrofit create(String baseUrl, Interceptor interceptor) {
        OkHttpClient client = BASE_CLIENT.newBuilder()
                .addInterceptor(interceptor)
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * Adds "Authorization: Bearer &lt;user api token&gt;" and "X-App-Token: &lt;app token&gt;" to
     * every request, each only when its token is present.
     */
    static Interceptor authHeaders(String accessToken, String appToken) {
        return chain -> {
            Request.Builder builder = chain.request().newBuilder();
            if (accessToken != null && !accessToken.isEmpty()) {
                builder.header("Authorization", "Bearer " + accessToken);
            }
            if (appToken != null && !appToken.isEmpty()) {
                builder.header("X-App-Token", appToken);
            }
            return chain.proceed(builder.build());
        };
    }
}
