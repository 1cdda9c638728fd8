/*
 * Feeds push payloads to FCMService and checks what each one posts and where its tap leads. Before
 * each test, a fresh stub server starts, the splash screen runs until it hands off, user 1 logs in
 * and no conversation is marked open. receive builds a data-only RemoteMessage and hands it to a
 * newly set-up service. posted waits for the notification id the test expects to appear in the
 * shadow NotificationManager. tap starts MainActivity with that notification's saved content
 * intent and waits for the fragment it should show, whose arguments the test then checks.
 */
package com.zendafen.saphira.musicplayer.service.FCM;

import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;
import com.zendafen.saphira.musicplayer.AppLauncher;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.SplashActivity;
import com.zendafen.saphira.musicplayer.ui.playlist.PlaylistFragment;
import com.zendafen.saphira.musicplayer.ui.profile.ProfileFragment;
import com.zendafen.saphira.musicplayer.ui.social.GroupChatFragment;
import com.zendafen.saphira.musicplayer.ui.chat.InboxFragment;
import com.zendafen.saphira.musicplayer.ui.social.SocialScreens;
import com.zendafen.saphira.musicplayer.utils.ChatHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Map;

import stub.server.StubServer;

/** Each push payload posts a notification whose tap opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {
    /**
     * Conversation code shared by all three group payloads and checked again in
     * assertGroupChatOpens.
     */
    private static final String GROUP = "8a4f2c61-7d95-4e03-b812-60f9e3a1c274";
    private StubServer server;
    private ShadowNotificationManager notifications;
    /**
     * Image URL on the stub server, so the service's picture download is served locally.
     */
    private String avatar;

    @Before
    public void openedBeforeAsUser1() {
        server = TestBackend.start();
        // Rebuilt in every setup because each TestBackend.start gives the server a new URL.
        avatar = server.musicUrl() + "media/avatar.png";
        // The app ran once (configs stored), with user 1 signed in.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The shadow records the activity the splash screen starts, so a non-null value marks the
        // end of its startup.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        SocialScreens.logIn(1, "Alice Moreau");
        // No chat is open (a chat an earlier test opened would silence its notifications).
        ChatHelper.getInstance().setCurrentConversationCode(null);
        Context app = RuntimeEnvironment.getApplication();
        // Kept for posted and for the count check in the missing-fields test.
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void followOpensTheFollowersProfile() {
        receive(Map.of("type", "follow", "following_id", "1", "follower_id", "4",
                "follower_name", "David Osei", "follower_avatar", avatar));
        // The profile shown is the follower's (4), not the followed user's (1).
        Fragment shown = tap(363, ProfileFragment.class);
        assertEquals(4, shown.requireArguments().getInt("user_id"));
    }

    @Test
    public void inboxOpensTheChatWithTheSender() {
        receive(Map.of("type", "inbox", "conversation_code", "3c9e8b47-1f26-4a5d-8e70-94b2d6c1f803",
                "sender_id", "2", "sender_name", "Bob Tran", "sender_avatar", avatar,
                "message_text", "hey there", "receiver_id", "1"));
        Notification n = posted(2);
        assertEquals("Bob Tran", n.extras.getString(Notification.EXTRA_TITLE));
        // A non-null large icon shows the avatar download finished and was attached to the
        // notification.
        assertNotNull("the sender's avatar", n.getLargeIcon());
        // The chat opens with the sender, so receiver_id in the fragment arguments is the
        // payload's sender_id (2).
        Bundle args = tap(2, InboxFragment.class).requireArguments();
        assertEquals(2, args.getInt("receiver_id"));
        assertEquals("Bob Tran", args.getString("receiver_name"));
    }

    @Test
    public void groupMessageOpensTheGroupChat() {
        receive(Map.of("type", "group", "conversation_code", GROUP, "conversation_thumb", avatar,
                "conversation_title", "Lo-fi Lovers", "message_text", "hello all",
                "sender_name", "Bob Tran", "receiver_id", "1"));
        // For a group message the picture comes from conversation_thumb rather than from the
        // sender's avatar.
        assertNotNull("the group's picture", posted(84261).getLargeIcon());
        assertGroupChatOpens(84261);
    }

    @Test
    public void joinInviteOpensTheGroupChat() {
        receive(Map.of("type", "join_group", "conversation_code", GROUP, "conversation_title", "Lo-fi Lovers",
                "sender_name", "Bob Tran", "sender_avatar", avatar, "receiver_id", "1"));
        // Join and new-group notifications carry the avatar on a MessagingStyle user rather than
        // as a large icon, so a separate check is used.
        assertAvatarShown(842617);
        assertGroupChatOpens(842617);
    }

    @Test
    public void newGroupOpensTheGroupChat() {
        receive(Map.of("type", "new_group", "conversation_code", GROUP, "conversation_title", "Lo-fi Lovers",
                "creator_name", "Bob Tran", "creator_avatar", avatar, "receiver_id", "1"));
        assertAvatarShown(8426);
        assertGroupChatOpens(8426);
    }

    @Test
    public void playlistOpensThePlaylist() {
        receive(Map.of("type", "playlist", "playlist_id", "3", "playlist_name", "Road Trip",
                "playlist_description", "Songs for the road", "playlist_thumbnail",
                server.musicUrl() + "media/art-playlist.png"));
        // The playlist id and name from the payload become the fragment's "id" and "name"
        // arguments.
        Bundle args = tap(343, PlaylistFragment.class).requireArguments();
        assertEquals(3, args.getInt("id"));
        assertEquals("Road Trip", args.getString("name"));
    }

    @Test
    public void playlistWhosePictureFailsIsPostedWithoutIt() {
        receive(Map.of("type", "playlist", "playlist_id", "3", "playlist_name", "Road Trip",
                "playlist_description", "Songs for the road", "playlist_thumbnail",
                server.musicUrl() + "media/removed.png"));
        // The thumbnail URL fails to load, yet the notification must still be posted, with the
        // playlist name as its title.
        assertEquals("Road Trip", posted(343).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void payloadsWithMissingFieldsPostNothing() {
        // No receiver id, no type, another user's message: dropped without a crash.
        receive(Map.of("type", "inbox", "conversation_code", "c", "sender_id", "2", "message_text", "x"));
        // A payload with no type.
        receive(Map.of("follower_id", "4"));
        // A follow addressed to user 2 while user 1 is logged in.
        receive(Map.of("type", "follow", "following_id", "2", "follower_id", "4", "follower_name", "David"));
        // A follow without an avatar is posted at once.
        receive(Map.of("type", "follow", "following_id", "1", "follower_id", "4", "follower_name", "David"));
        // This check runs without waiting. A count of exactly 1, with id 363 present, shows the
        // three malformed payloads added nothing before this point.
        assertEquals(1, notifications.size());
        assertTrue(notifications.getNotification(363) != null);
    }

    /**
     * extractMessagingStyleFromNotification returns null for a notification without that style, so
     * the getUser call would fail the test there.
     */
    private void assertAvatarShown(int id) {
        NotificationCompat.MessagingStyle style =
                NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(posted(id));
        assertNotNull("the avatar", style.getUser().getIcon());
    }

    private void assertGroupChatOpens(int id) {
        Bundle args = tap(id, GroupChatFragment.class).requireArguments();
        assertEquals(GROUP, args.getString("conversation_code"));
        assertEquals("Lo-fi Lovers", args.getString("conversation_title"));
    }

    private void receive(Map<String, String> data) {
        // Each payload gets a new service, created by setupService, and onMessageReceived is
        // called directly in place of the messaging library.
        FCMService service = Robolectric.setupService(FCMService.class);
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com").setData(data).build());
    }

    private Notification posted(int id) {
        // Image loads run on background threads and post later, so the lookup is repeated until
        // the id appears, for up to 20 s.
        waitUntil(() -> notifications.getNotification(id) != null);
        return notifications.getNotification(id);
    }

    /** Taps the notification: the platform starts its intent. */
    private <T extends Fragment> T tap(int id, Class<T> screen) {
        // The saved intent is the one wrapped in the PendingIntent; launching MainActivity with it
        // stands in for the system starting it on a tap.
        Intent intent = shadowOf(posted(id).contentIntent).getSavedIntent();
        MainActivity main = AppLauncher.launch(intent).get();
        return SocialScreens.waitFor(main, screen);
    }
}
