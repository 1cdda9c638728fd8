/*
 * Tests the social tab and its global chat as user 1 against the test backend, with a
 * ChatTestSupport.Peer acting as a second user over Socket.IO. Rows are read from the chat's
 * RecyclerView after layout through ChatTestSupport.row, and messages are sent by appending to the
 * input and clicking send. Tests that count rows or received events turn the backend's chat bot
 * off with setConfig, so bot replies add nothing; the peer, when a test made one, is closed after
 * each test.
 */
package com.zendafen.saphira.musicplayer.ui.social;

import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static com.zendafen.saphira.musicplayer.ui.social.ChatTestSupport.openSocial;
import static com.zendafen.saphira.musicplayer.ui.social.ChatTestSupport.page;
import static com.zendafen.saphira.musicplayer.ui.social.ChatTestSupport.row;
import static com.zendafen.saphira.musicplayer.ui.social.ChatTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.profile.ProfileFragment;
import com.zendafen.saphira.musicplayer.ui.users.UsersFragment;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stub.server.StubServer;

/** C1 social tab, C2 global chat, C3 tagged songs and links, C4 author profile; the send limit and merging. */
@RunWith(RobolectricTestRunner.class)
public class GlobalChatFragmentTest {
    /**
     * The global conversation's code: a peer listens on it as an event name, and messages carry it
     * as conversation_code.
     */
    private static final String GLOBAL = "5e1c7a90-3b42-4d18-9f06-21a8c4d37e15";
    private StubServer server;
    private MainActivity main;
    /**
     * Set only by tests that need a second user; tearDown closes it only when it is not null.
     */
    private ChatTestSupport.Peer peer;

    @Before
    public void setUp() {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        // Disconnects the peer so its socket does not outlive the test.
        if (peer != null) peer.close();
    }

    /** Opens the global chat as user 1 once its three stored messages show. */
    private GlobalChatFragment openGlobal() {
        main = openSocial(1);
        GlobalChatFragment chat = page(main, GlobalChatFragment.class);
        // The global chat holds three stored messages that arrive after the screen opens, so tests
        // wait for at least three rows before reading positions 0 to 3.
        waitUntil(() -> list(chat).getAdapter().getItemCount() >= 3);
        return chat;
    }

    private static RecyclerView list(GlobalChatFragment chat) {
        return chat.getView().findViewById(R.id.msg_list);
    }

    private static List<String> texts(GlobalChatFragment chat) {
        List<String> texts = new ArrayList<>();
        // Each row is laid out through row(), which throws if a position has no view holder.
        for (int i = 0; i < list(chat).getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(list(chat), i).findViewById(R.id.message)).getText().toString());
        }
        return texts;
    }

    private static void send(GlobalChatFragment chat, String text) {
        EditText input = chat.getView().findViewById(R.id.chat_input);
        // Appends rather than replacing, so text already in the input stays; a song tag added
        // before typing is sent along with the typed words.
        input.append(text);
        chat.getView().findViewById(R.id.send_action).performClick();
    }

    private static ClickableSpan span(GlobalChatFragment chat, int position) {
        Spanned text = (Spanned) ((TextView) row(list(chat), position).findViewById(R.id.message)).getText();
        // Returns the first clickable span of that row's message; a row with no span throws.
        return text.getSpans(0, text.length(), ClickableSpan.class)[0];
    }

    @Test
    public void socialTabShowsPopularUsersTabsAndAllUsersLink() {
        main = openSocial(1);
        // The popular users' first slot becomes visible once the popular list has loaded.
        waitUntil(() -> main.findViewById(R.id.user1).getVisibility() == View.VISIBLE);

        assertTrue(server.requests().contains("GET /api/v4/users/popular"));
        // The social screen's pager has three tabs.
        assertEquals(3, ((TabLayout) top(main).getView().findViewById(R.id.tabs)).getTabCount());
        top(main).getView().findViewById(R.id.all_user_container).performClick();
        waitUntil(() -> top(main) instanceof UsersFragment);
    }

    @Test
    public void sentMessageReachesOtherClientAndTheirsShowsLiveFiltered() throws Exception {
        GlobalChatFragment chat = openGlobal();
        // The peer is user 2 and listens to the global conversation and to event_bot_send.
        peer = new ChatTestSupport.Peer(server.socketUrl(), 2, GLOBAL, "event_bot_send");

        send(chat, "Hello from Alice");
        // The peer's copy proves the message went through the server, not only into the local
        // list.
        waitUntil(() -> peer.received.stream().anyMatch(m -> m.optString("msg").equals("Hello from Alice")));
        assertTrue(texts(chat).contains("Hello from Alice"));

        peer.send(GLOBAL, "Hi Alice, you badword1");
        // Each of the eight characters of "badword1" becomes an asterisk, giving "********".
        waitUntil(() -> texts(chat).contains("Hi Alice, you ********"));
        // The channel's bot answers each message with a song.
        assertTrue(texts(chat).stream().anyMatch(t -> t.startsWith("Try ")));
    }

    @Test
    public void taggedSongIsSentAndPlaysWhenTapped() throws Exception {
        // Song 1005 is fetched from the backend; the tag check below expects its title to be Slow
        // Rain.
        Song song = com.zendafen.saphira.musicplayer.AppLauncher.songs(server, "1005").get(0);
        SharedPrefHelper prefs = SharedPrefHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        // With the bot off, the message sent here is the peer's first event and the fourth row,
        // after the three stored ones.
        server.setConfig("chat_bot", false);
        GlobalChatFragment chat = openGlobal();
        // The song the player is on (saved after start, as if played since).
        prefs.saveQueue(Collections.singletonList(song));
        prefs.saveQueueIndex(0);
        peer = new ChatTestSupport.Peer(server.socketUrl(), 2, GLOBAL);

        // The current-song button puts the playing song's tag in the input, and the appended
        // "listen" follows it.
        chat.getView().findViewById(R.id.current_song_action).performClick();
        send(chat, "listen");
        waitUntil(() -> !peer.received.isEmpty());
        // The tag is the first entry of the message's properties: a type, start and end offsets
        // into msg, and the song id under extra.
        JSONObject tag = peer.received.get(0).getJSONArray("properties").getJSONObject(0);
        assertEquals("song", tag.getString("type"));
        assertEquals("1005", tag.getJSONObject("extra").getString("id"));
        // The text between start and end is the song title in brackets with a space on each side.
        assertEquals(" [Slow Rain] ", peer.received.get(0).getString("msg").substring(tag.getInt("start"), tag.getInt("end")));

        // Emptying the saved queue first lets the next check prove that the tap put the song
        // there.
        prefs.saveQueue(new ArrayList<>());
        // Row 3 is the message just sent, after the three stored ones.
        span(chat, 3).onClick(list(chat));
        assertEquals("1005", prefs.getQueue().get(0).getId());
        waitUntil(() -> server.requests().contains("PUT /api/v2/songs/1005/play"));
    }

    @Test
    public void playStoreAndInstagramLinksOpen() throws Exception {
        server.setConfig("chat_bot", false);
        GlobalChatFragment chat = openGlobal();
        peer = new ChatTestSupport.Peer(server.socketUrl(), 2);
        // In "Get app and follow", offsets 4 to 7 cover "app" (the Play Store link) and 12 to 18
        // cover "follow" (the Instagram link).
        JSONObject m = new JSONObject().put("msg", "Get app and follow").put("type", "normal")
                .put("send_at", System.currentTimeMillis()).put("conversation_code", GLOBAL)
                .put("properties", new JSONArray()
                        .put(new JSONObject().put("type", "playstore").put("start", 4).put("end", 7)
                                .put("extra", new JSONObject().put("url", "https://play.example/app")))
                        .put(new JSONObject().put("type", "instagram").put("start", 12).put("end", 18)
                                .put("extra", new JSONObject().put("url", "https://instagram.example/x"))));
        peer.socket.emit("event_send_v3", m);
        // Exactly four rows: the three stored messages plus this one; the bot is off, so no reply
        // is added.
        waitUntil(() -> list(chat).getAdapter().getItemCount() == 4);

        Spanned text = (Spanned) ((TextView) row(list(chat), 3).findViewById(R.id.message)).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Links are clicked in getSpans order, and the test expects the Play Store link first;
        // each click's started intent is read before the next click.
        links[0].onClick(list(chat));
        Intent store = shadowOf(main).getNextStartedActivity();
        links[1].onClick(list(chat));
        Intent instagram = shadowOf(main).getNextStartedActivity();
        assertEquals("https://play.example/app", store.getDataString());
        assertEquals("https://instagram.example/x", instagram.getDataString());
    }

    @Test
    public void tappingAnAuthorOpensTheirProfile() {
        GlobalChatFragment chat = openGlobal();

        // Row 0 is a stored message whose author is user 2, so the profile screen must load user
        // 2.
        row(list(chat), 0).findViewById(R.id.username).performClick();
        waitUntil(() -> top(main) instanceof ProfileFragment);
        waitUntil(() -> server.requests().contains("GET /api/v2/users/2"));
    }

    @Test
    public void thirteenthSendWithinTenSecondsIsRefused() throws Exception {
        server.setConfig("chat_bot", false);
        GlobalChatFragment chat = openGlobal();
        peer = new ChatTestSupport.Peer(server.socketUrl(), 2, GLOBAL);

        // Thirteen sends in one quick loop; the input is cleared before each because send appends.
        for (int i = 1; i <= 13; i++) {
            ((EditText) chat.getView().findViewById(R.id.chat_input)).setText("");
            send(chat, "m" + i);
        }
        // The thirteenth send is refused with the many_msg toast, and its text stays in the input
        // unsent.
        assertEquals(chat.getString(R.string.many_msg), ShadowToast.getTextOfLatestToast());
        assertEquals("m13", ((EditText) chat.getView().findViewById(R.id.chat_input)).getText().toString());
        // The peer receives exactly twelve messages, so the twelve sends before the refused one
        // all went through.
        waitUntil(() -> peer.received.size() == 12);
    }

    @Test
    public void messagesOfOneSenderWithinAMinuteAreMerged() throws Exception {
        server.setConfig("chat_bot", false);
        GlobalChatFragment chat = openGlobal();
        // User 4's stored message is ten minutes old, so the first new one starts a row.
        peer = new ChatTestSupport.Peer(server.socketUrl(), 4);

        peer.send(GLOBAL, "one");
        waitUntil(() -> texts(chat).contains("one"));
        peer.send(GLOBAL, "two");
        // The second message joins the first one's row, separated by a blank line.
        waitUntil(() -> texts(chat).contains("one\n\ntwo"));
        // Still four rows: the three stored messages plus the one merged row.
        assertEquals(4, list(chat).getAdapter().getItemCount());
    }
}
