/*
 * Retrofit declaration of the chat backend: conversations, group management, membership, mute and
 * block toggles, and songs shared into a conversation. Every call returns an Observable that emits
 * the decoded reply, and nothing is sent until it is subscribed. Conversations are addressed by
 * their string code in the path, while users are addressed by integer id. Endpoints typed
 * Observable<Object> do not map their reply to a model.
 */
package com.zendafen.saphira.musicplayer.network;

import com.zendafen.saphira.musicplayer.models.UploadImageResp;
import com.zendafen.saphira.musicplayer.models.entities.Conversation;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.models.entities.User;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ChatService {

    /* ----------------------CHAT--------------------------*/

    @GET("/api/v4/conversations")
    Observable<List<Conversation>> getMyConversations(
            @Query("limit") int limit,
            @Query("offset") int offset
    );

    /**
     * The Conversation is serialized as the JSON request body, and a Conversation is returned.
     */
    @POST("/api/v4/conversations/groups")
    Observable<Conversation> createGroupConversation(@Body Conversation conversation);

    /**
     * Looks up the one-to-one conversation with the given user, who is passed as the receiver_id
     * query parameter.
     */
    @GET("/api/v4/conversations/direct")
    Observable<Conversation> getDirectConversation(@Query("receiver_id") int receiverId);

    @GET("/api/v4/conversations/{code}")
    Observable<Conversation> getConversationByCode(@Path("code") String code);

    @GET("/api/v4/conversations/{code}/members")
    Observable<List<User>> getConversationMembers(@Path("code") String code);

    /**
     * PUT to the group's code with the Conversation as the JSON body; the reply is decoded as a
     * Conversation.
     */
    @PUT("/api/v4/conversations/groups/{code}")
    Observable<Conversation> updateGroupConversation(
            @Path("code") String code,
            @Body Conversation conversation
    );

    /**
     * Multipart upload; because the annotation names no part, the caller must build the image part
     * with its own form name and file name.
     */
    @Multipart
    @POST("/api/v4/conversations/groups/upload-cover")
    Observable<UploadImageResp> uploadGroupCover(@Part MultipartBody.Part image);

    @DELETE("/api/v4/conversations/{code}")
    Observable<Object> deleteConversation(@Path("code") String code);

    /**
     * Searches groups by keyword with limit and offset paging. Retrofit leaves a null keyword out
     * of the query string.
     */
    @GET("/api/v4/conversations/groups")
    Observable<List<Conversation>> getGroupConversations(
            @Query("keyword") String keyword,
            @Query("limit") int limit,
            @Query("offset") int offset
    );

    /**
     * Same query shape as getGroupConversations, but the reply is a list of users.
     */
    @GET("/api/v4/users/popular")
    Observable<List<User>> getPopularUsers(
            @Query("keyword") String keyword,
            @Query("limit") int limit,
            @Query("offset") int offset
    );

    /**
     * Form-encoded invite: title and receiver_ids travel as form fields, with all receiver ids
     * packed into a single string.
     */
    @FormUrlEncoded
    @POST("/api/v4/users/conversations/{code}/invite")
    Observable<Object> inviteJoinGroup(
            @Path("code") String code,
            @Field("title") String title,
            @Field("receiver_ids") String receiverIds
    );

    /**
     * Join and leave use the /users/conversations path, unlike removeMember, which uses
     * /conversations.
     */
    @POST("/api/v4/users/conversations/{code}/join")
    Observable<Object> joinConversation(@Path("code") String code);

    /**
     * Removes the member with the given integer id from the conversation identified by code.
     */
    @DELETE("/api/v4/conversations/{code}/members/{id}")
    Observable<Object> removeMember(
            @Path("code") String code,
            @Path("id") int memId
    );

    @POST("/api/v4/users/conversations/{code}/leave")
    Observable<Object> leaveConversation(@Path("code") String code);

    /**
     * Mute and block each have a matching "un-" endpoint. All four take only the code and return
     * an unmapped reply.
     */
    @POST("/api/v4/conversations/{code}/mute")
    Observable<Object> muteConversation(@Path("code") String code);

    @POST("/api/v4/conversations/{code}/un-mute")
    Observable<Object> unMuteConversation(@Path("code") String code);

    @POST("/api/v4/conversations/{code}/block")
    Observable<Object> blockConversation(@Path("code") String code);

    @POST("/api/v4/conversations/{code}/un-block")
    Observable<Object> unBlockConversation(@Path("code") String code);

    /**
     * Sends the Song as a JSON body and decodes the reply as a Conversation.
     */
    @POST("/api/v4/conversations/{code}/add-song")
    Observable<Conversation> addSongToConversation(
            @Path("code") String code,
            @Body Song song
    );

    /**
     * The value passed as songSourceId is sent in the song_id form field.
     */
    @FormUrlEncoded
    @POST("/api/v4/conversations/{code}/remove-song")
    Observable<Object> removeSongFromConversation(
            @Path("code") String code,
            @Field("song_id") String songSourceId
    );

    /**
     * Takes no parameters, so the server alone decides which users to return.
     */
    @GET("/api/v4/users/suggest-members")
    Observable<List<User>> getSuggestMembers();
}
