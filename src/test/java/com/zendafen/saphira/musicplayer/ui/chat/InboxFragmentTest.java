/*
 * Robolectric tests of InboxFragment, the direct chat opened from my chats as user 1. openInbox
 * waits for two chats, taps the first row, and waits for the inbox with its two messages. One test
 * sends through the input while a ChatTestSupport.Peer, joined as user 2, listens on the server
 * socket and replies. The other toggles mute and block from the more menu, then checks the warning
 * view and the conversation requests the server recorded.
 */
package com.zendafen.saphira.musicplayer.ui.chat;

import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static com.zendafen.saphira.musicplayer.ui.social.ChatTestSupport.clickPopupItem;
import static com.zendafen.saphira.musicplayer.ui.social.ChatTestSupport.openSocial;
import static com.zendafen.saphira.musicplayer.ui.social.ChatTestSupport.page;
import static com.zendafen.saphira.musicplayer.ui.social.ChatTestSupport.row;
import static com.zendafen.saphira.musicplayer.ui.social.ChatTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.social.ChatTestSupport;
import com.zendafen.saphira.musicplayer.ui.social.MyChatsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/** C6 direct inbox: send and receive, mute and block. */
@RunWith(RobolectricTestRunner.class)
public class InboxFragmentTest {
    /**
     * The conversation id the Peer joins and sends to; each mute and block request path checked
     * below is built from it.
     */
    private static final String DIRECT = "3c9e8b47-1f26-4a5d-8e70-94b2d6c1f803";
    private StubServer server;
    private ChatTestSupport.Peer peer;

    @Before
    public void setUp() {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        // Closes the peer's connection after each test; peer stays null in the test that never
        // opens one.
        if (peer != null) peer.close();
    }

    /** Opens the direct chat with Bob (user 2) from my chats, as Alice (user 1). */
    private View openInbox() {
        MainActivity main = openSocial(1);
        RecyclerView chats = page(main, MyChatsFragment.class).getView().findViewById(R.id.direct_item_rv);
        // Waiting for both chats makes sure row 0 exists before it is tapped.
        waitUntil(() -> chats.getAdapter().getItemCount() == 2);
        row(chats, 0).findViewById(R.id.container).performClick();
        waitUntil(() -> top(main) instanceof InboxFragment);
        View view = top(main).getView();
        // The two messages already in the conversation; the later row count of 4 builds on them.
        waitUntil(() -> ((RecyclerView) view.findViewById(R.id.msg_list)).getAdapter().getItemCount() == 2);
        return view;
    }

    @Test
    public void sendsToTheReceiverAndShowsTheirReply() throws Exception {
        View view = openInbox();
        // The peer connects only once the inbox is open, as user 2 in the same conversation.
        peer = new ChatTestSupport.Peer(server.socketUrl(), 2, DIRECT);
        RecyclerView list = view.findViewById(R.id.msg_list);

        ((EditText) view.findViewById(R.id.chat_input)).setText("See you at the show");
        view.findViewById(R.id.send_action).performClick();
        // Waits until the peer has received a message whose msg field is the typed text.
        waitUntil(() -> peer.received.stream().anyMatch(m -> m.optString("msg").equals("See you at the show")));
        peer.send(DIRECT, "Sure!");
        // Four rows hold the two earlier messages, the one sent and the reply, so the reply sits
        // at index 3.
        waitUntil(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("Sure!", ((TextView) row(list, 3).findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void muteAndBlockToggleFromTheMenu() {
        View view = openInbox();
        TextView warning = view.findViewById(R.id.warning);

        view.findViewById(R.id.more).performClick();
        // Each item is clicked twice: the first click turns mute on and shows the warning, the
        // second turns it off and hides it.
        clickPopupItem(R.id.mute);
        waitUntil(() -> warning.getVisibility() == View.VISIBLE);
        view.findViewById(R.id.more).performClick();
        clickPopupItem(R.id.mute);
        waitUntil(() -> warning.getVisibility() == View.GONE);

        view.findViewById(R.id.more).performClick();
        clickPopupItem(R.id.block);
        // Block shows the warning with the block_warning text, so this wait checks the text rather
        // than visibility.
        waitUntil(() -> warning.getText().toString().equals(view.getContext().getString(R.string.block_warning)));
        view.findViewById(R.id.more).performClick();
        clickPopupItem(R.id.block);
        waitUntil(() -> warning.getVisibility() == View.GONE);
        // containsAll passes when all four calls were recorded, in any order and next to other
        // requests.
        assertTrue(server.requests().containsAll(java.util.Arrays.asList(
                "POST /api/v4/conversations/" + DIRECT + "/mute", "POST /api/v4/conversations/" + DIRECT + "/un-mute",
                "POST /api/v4/conversations/" + DIRECT + "/block", "POST /api/v4/conversations/" + DIRECT + "/un-block")));
    }
}
