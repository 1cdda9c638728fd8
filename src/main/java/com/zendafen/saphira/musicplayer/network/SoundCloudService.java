/*
 * Retrofit declaration for SoundCloud calls in which the caller passes the full request URL
 * through @Url, which overrides the base URL.
 */
package com.zendafen.saphira.musicplayer.network;

import com.zendafen.saphira.musicplayer.models.soundcloud.SCSong;
import com.zendafen.saphira.musicplayer.models.soundcloud.SearchResp;
import com.zendafen.saphira.musicplayer.models.soundcloud.StreamResp;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface SoundCloudService {
    @GET
    Observable<SearchResp> search(
            @Url String url,
            @Query("q") String keyword,
            @Query("limit") int limit,
            @Query("offset") int offset,
            @Query("client_id") String clientId
    );

    /**
     * Resolves the given URL into an SCSong, adding client_id as a query parameter.
     */
    @GET
    Observable<SCSong> resolveTrack(
            @Url String url,
            @Query("client_id") String clientId
    );

    /**
     * Only the given URL is requested, so any needed query parameters must already be part of it.
     */
    @GET
    Observable<StreamResp> getStreamUrl(@Url String streamUrl);
}
