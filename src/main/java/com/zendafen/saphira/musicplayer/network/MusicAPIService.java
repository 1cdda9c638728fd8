/*
 * Retrofit declaration of the main music backend, grouped into home and profile, songs, playlists,
 * user account and library sync calls. Each method returns an Observable of the decoded reply.
 * Song ids are strings, while user and playlist ids are ints. Paged lists take limit and offset as
 * query parameters. Paths begin with a slash, so Retrofit resolves them from the host root of the
 * base URL and drops any path the base URL carries.
 */
package com.zendafen.saphira.musicplayer.network;

import com.zendafen.saphira.musicplayer.models.Dashboard;
import com.zendafen.saphira.musicplayer.models.ListPlaylistResp;
import com.zendafen.saphira.musicplayer.models.ListSongResp;
import com.zendafen.saphira.musicplayer.models.Spaces.StreamResp;
import com.zendafen.saphira.musicplayer.models.UploadImageResp;
import com.zendafen.saphira.musicplayer.models.entities.Config;
import com.zendafen.saphira.musicplayer.models.entities.Device;
import com.zendafen.saphira.musicplayer.models.entities.FollowInfo;
import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.Profile;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.models.entities.User;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MusicAPIService {

    /* ----------------------HOME AND PROFILE--------------------------*/

    @GET("/api/v2/dashboard")
    Observable<Dashboard> getDashboard();

    @GET("/api/v2/users/{id}")
    Observable<Profile> getProfile(@Path("id") int userId);

    /* ----------------------SONG--------------------------*/

    @GET("/api/v2/songs/chart")
    Observable<ListSongResp> getChart(
            @Query("limit") int limit,
            @Query("offset") int offset
    );

    /**
     * Takes no paging parameters and returns a bare list rather than a paged wrapper.
     */
    @GET("/api/v2/radios")
    Observable<List<Song>> getRadios();

    /**
     * PUT with no body against the song's play path; the reply is left unmapped.
     */
    @PUT("/api/v2/songs/{id}/play")
    Observable<Object> increasePlay(@Path("id") String songId);

    /**
     * Returns the StreamResp from models.Spaces, which is a different class from the SoundCloud
     * StreamResp of the same name.
     */
    @GET("/api/v2/songs/{id}/do-presigned-url")
    Observable<StreamResp> getSpacesPresignedUrl(@Path("id") String songId);

    /**
     * Same shape as increasePlay: a bodiless PUT on the song's favorites path.
     */
    @PUT("/api/v2/songs/{id}/favorites")
    Observable<Object> increaseFavorite(@Path("id") String songId);

    /**
     * Unlike getChart, search returns a plain List<Song> without the ListSongResp wrapper. A null
     * keyword is omitted from the query.
     */
    @GET("/api/v2/songs/search")
    Observable<List<Song>> search(
            @Query("keyword") String keyword,
            @Query("limit") int limit,
            @Query("offset") int offset
    );

    /**
     * Sends the keyword as a form field rather than as a query parameter.
     */
    @FormUrlEncoded
    @POST("/api/v2/songs/request")
    Observable<Object> requestSong(@Field("keyword") String keyword);

    /* ----------------------PLAYLIST--------------------------*/

    @GET("/api/v2/playlists")
    Observable<ListPlaylistResp> getPlaylists(
            @Query("limit") int limit,
            @Query("offset") int offset
    );

    /**
     * Same paging and reply type as getPlaylists, but on the featured path.
     */
    @GET("/api/v2/playlists/featured")
    Observable<ListPlaylistResp> getFeaturedPlaylists(
            @Query("limit") int limit,
            @Query("offset") int offset
    );

    /**
     * Fetches a single playlist, with limit and offset in the query alongside the id in the path.
     */
    @GET("/api/v2/playlists/{id}")
    Observable<Playlist> getPlaylist(
            @Path("id") int playlistId,
            @Query("limit") int limit,
            @Query("offset") int offset
    );

    /**
     * Returns the playlist's songs wrapped in a ListSongResp, paged the same way as getChart.
     */
    @GET("/api/v2/playlists/{id}/songs")
    Observable<ListSongResp> getSongsByPlaylist(
            @Path("id") int playlistId,
            @Query("limit") int limit,
            @Query("offset") int offset
    );

    /* ----------------------USER--------------------------*/

    @GET("/api/v2/configs")
    Observable<Config> getConfig();

    /**
     * GET on the follow path returns FollowInfo, while followUser's POST on the same path returns
     * a Boolean.
     */
    @GET("/api/v2/users/{id}/follow")
    Observable<FollowInfo> getFollowInfo(@Path("id") int userId);

    /**
     * Form-encoded login: the provider name fills the path, and the token, app id, country,
     * language and timezone travel in the body. The reply is decoded as a User.
     */
    @FormUrlEncoded
    @POST("/api/v2/login/{provider}")
    Observable<User> login(
            @Path("provider") String provider,
            @Field("token") String token,
            @Field("app_id") String appId,
            @Field("country_code") String countryCode,
            @Field("language") String language,
            @Field("timezone") String timezone
    );

    /**
     * PUT with a form body. Retrofit leaves out any field passed as null, so updateUser(name,
     * null, null, null, null) sends only the name field.
     */
    @FormUrlEncoded
    @PUT("/api/v2/users")
    Observable<User> updateUser(
            @Field("name") String name,
            @Field("bio") String bio,
            @Field("gender") String gender,
            @Field("country_code") String countryCode,
            @Field("avatar") String avatar
    );

    @POST("/api/v2/users/{id}/follow")
    Observable<Boolean> followUser(@Path("id") int userId);

    /**
     * The Device is sent as a JSON body, and the reply is decoded as a Boolean.
     */
    @POST("/api/v2/users/device")
    Observable<Boolean> storeDevice(@Body Device device);

    /**
     * Sends user_id and app_id as form fields; the reply is left unmapped.
     */
    @FormUrlEncoded
    @POST("/api/v2/users/premium")
    Observable<Object> markPremiumUser(
            @Field("user_id") int userId,
            @Field("app_id") String appId
    );

    /**
     * Form-encoded record of app id, locale fields and device token, sent without any user id.
     */
    @FormUrlEncoded
    @POST("/api/v2/users/guess")
    Observable<Object> storeGuessUser(
            @Field("app_id") String appId,
            @Field("country_code") String countryCode,
            @Field("language") String language,
            @Field("timezone") String timezone,
            @Field("device_token") String deviceToken
    );

    /**
     * Multipart avatar upload for the user id in the path; the caller builds the named image part.
     */
    @Multipart
    @POST("/api/v2/users/{id}/avatar")
    Observable<UploadImageResp> uploadUserAvatar(
            @Path("id") int id,
            @Part MultipartBody.Part image
    );

    /* ----------------------SYNC--------------------------*/

    @FormUrlEncoded
    @POST("/api/v2/sync/songs")
    Observable<Object> syncSong(
            @Field("source_id") int sourceId,
            @Field("song_id") String songId,
            @Field("time_install") long timeInstall
    );

    /**
     * Removing a song identifies it by source_id and song_id, with no install time.
     */
    @FormUrlEncoded
    @POST("/api/v2/sync/songs/remove")
    Observable<Object> syncRemoveSong(
            @Field("source_id") int sourceId,
            @Field("song_id") String songId
    );

    /**
     * A playlist sync carries its name, but syncRemovePlaylist identifies the playlist only by
     * source_id and time_install.
     */
    @FormUrlEncoded
    @POST("/api/v2/sync/playlists")
    Observable<Object> syncPlaylist(
            @Field("name") String name,
            @Field("source_id") int sourceId,
            @Field("time_install") long timeInstall
    );

    @FormUrlEncoded
    @POST("/api/v2/sync/playlists/remove")
    Observable<Object> syncRemovePlaylist(
            @Field("source_id") int sourceId,
            @Field("time_install") long timeInstall
    );
}
