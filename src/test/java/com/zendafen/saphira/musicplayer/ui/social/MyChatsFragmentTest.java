package com.zendafen.saphira.musicplayer.ui.social;

import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static com.zendafen.saphira.musicplayer.ui.social.ChatTestSupport.openSocial;
import static com.zendafen.saphira.musicplayer.ui.social.ChatTestSupport.page;
import static com.zendafen.saphira.musicplayer.ui.social.ChatTestSupport.row;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/** C5 my chats: the list, live updates over the socket and unread marks. */
@RunWith(RobolectricTestRunner.class)
public class MyChatsFragmentTest {
    private StubServer server;
    private ChatTestSupport.Peer peer;

    @Before
    public void setUp() {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        if (peer != null) peer.close();
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void listMovesAConversationWithANewMessageToTheTopAsUnread() throws Exception {
        MainActivity main = openSocial(1);
        RecyclerView list = page(main, MyChatsFragment.class).getView().findViewById(R.id.direct_item_rv);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // The direct chat with Bob has the newest message.
        assertEquals("Thank you! Check Slow Rain", text(list, 0, R.id.last_message));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.unread_dot).getVisibility());

        peer = new ChatTestSupport.Peer(server.socketUrl(), 3);
        peer.send(GroupChatFragmentTest.LOFI, "New in the group");
        waitUntil(() -> text(list, 0, R.id.last_message).contains("New in the group"));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.unread_dot).getVisibility());
    }
}
