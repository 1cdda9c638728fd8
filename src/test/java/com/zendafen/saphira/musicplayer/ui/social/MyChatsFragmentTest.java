/*
 * Checks the my chats list on the social tab. One test binds a single view holder to two hand-made
 * conversations in turn to check that reused rows are reset. The screen tests open user 1's tab
 * and wait for the two seeded conversations. They then send a group message through a second
 * socket client and wait for the list to reorder. Ad rows are counted as any row whose view type
 * differs from row 0's.
 */
package com.zendafen.saphira.musicplayer.ui.social;

import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static com.zendafen.saphira.musicplayer.ui.social.ChatTestSupport.openSocial;
import static com.zendafen.saphira.musicplayer.ui.social.ChatTestSupport.page;
import static com.zendafen.saphira.musicplayer.ui.social.ChatTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.adapters.MyConversationAdapter;
import com.zendafen.saphira.musicplayer.interfaces.ConversationType;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.models.entities.Conversation;
import com.zendafen.saphira.musicplayer.models.entities.RemoteConfig;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.zendafen.saphira.musicplayer.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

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

    /**
     * Text of a view in the row at an adapter position; it casts, so the id must name a TextView.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /**
     * Builds a local group conversation whose code is taken from the title, e.g. "group-Lo-fi
     * Lovers"; a null title gives "group-null", so the two test rows still have different codes.
     */
    private static Conversation group(String title, boolean unread) {
        Conversation c = new Conversation();
        c.setCode("group-" + title);
        c.setType(ConversationType.GROUP.getValue());
        c.setTitle(title);
        c.setUnRead(unread);
        return c;
    }

    /** A row that showed an unread, titled group and is reused for a read group without a title keeps nothing of it. */
    @Test
    public void reusedRowShowsOnlyItsOwnConversation() {
        MainActivity main = openSocial(1);
        // The adapter is built by hand outside the screen, so binding can be driven directly
        // without a server.
        MyConversationAdapter adapter = new MyConversationAdapter(R.layout.row_conversation, main);
        adapter.updateData(Arrays.asList(group("Lo-fi Lovers", true), group(null, false)));
        RecyclerView parent = new RecyclerView(main);
        parent.setLayoutManager(new LinearLayoutManager(main));
        // A single holder of row 0's view type, bound twice below, acts as a RecyclerView reusing
        // one row for another item.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));

        adapter.onBindViewHolder(holder, 0);
        // Binding position 0 sets the title and the bold unread style; binding position 1 must
        // clear both, because that group has no title and is read.
        adapter.onBindViewHolder(holder, 1);

        TextView name = holder.itemView.findViewById(R.id.username);
        assertEquals("", name.getText().toString());
        assertFalse(name.getTypeface().isBold());
        assertFalse(((TextView) holder.itemView.findViewById(R.id.last_message)).getTypeface().isBold());
    }

    private static int adRows(RecyclerView list) {
        int ads = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Row 0's view type is taken as the conversation type, which holds while row 0 is a
            // conversation, as the later last_message check at position 0 shows.
            if (list.getAdapter().getItemViewType(i) != list.getAdapter().getItemViewType(0)) ads++;
        }
        return ads;
    }

    /** Back in the app after the ad's refresh time: the fresh ad takes the old one's place, and new messages still arrive. */
    @Test
    public void afterReturningTheAdIsReplacedAndMessagesArrive() throws Exception {
        MainActivity main = openSocial(1);
        RecyclerView list = page(main, MyChatsFragment.class).getView().findViewById(R.id.direct_item_rv);
        // User 1 has two conversations in the seeded data.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // The user has been seen with more than two chats, so the list has an ad.
        AppStats stats = SharedPrefHelper.getInstance(main).getAppStats();
        // Raising the saved chat count to 3 and opening the tab again makes the list include an
        // ad.
        stats.setNumberOfMyChats(3);
        SharedPrefHelper.getInstance(main).saveAppStats(stats);
        main = openSocial(1);
        // The list is looked up again, since openSocial built a new activity and fragment.
        RecyclerView withAd = page(main, MyChatsFragment.class).getView().findViewById(R.id.direct_item_rv);
        waitUntil(() -> adRows(withAd) == 1);

        // The ad refreshes on a start more than 0 s after the last load.
        SharedPrefHelper.getInstance(main).saveAppStats(stats);
        RemoteConfig config = SharedPrefHelper.getInstance(main).getFirebaseRemoteConfig();
        // With a refresh duration of 0, any restart is past the refresh time.
        config.setNativeMyChatsRefreshDuration(0);
        SharedPrefHelper.getInstance(main).saveFirebaseRemoteConfig(config);
        ChatTestSupport.settle();
        // Pause, stop, start and resume take the activity through a round trip to the background,
        // which is where the ad refresh is checked.
        ChatTestSupport.controller.pause().stop();
        ChatTestSupport.controller.start().resume();
        // This peer joins no room by code but still sends to the Lo-fi group.
        peer = new ChatTestSupport.Peer(server.socketUrl(), 3);
        peer.send(GroupChatFragmentTest.LOFI, "New in the group");

        // The group with the new text moving to row 0 shows that socket messages still arrive
        // after the restart.
        waitUntil(() -> text(withAd, 0, R.id.last_message).contains("New in the group"));
        ChatTestSupport.settle();
        // Exactly one ad row means the refreshed ad replaced the old one rather than adding a
        // second.
        assertEquals(1, adRows(withAd));
    }

    @Test
    public void listMovesAConversationWithANewMessageToTheTopAsUnread() throws Exception {
        MainActivity main = openSocial(1);
        RecyclerView list = page(main, MyChatsFragment.class).getView().findViewById(R.id.direct_item_rv);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // The direct chat with Bob has the newest message.
        assertEquals("Thank you! Check Slow Rain", text(list, 0, R.id.last_message));
        // Before any socket traffic the group, at row 1, shows no unread dot.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.unread_dot).getVisibility());

        peer = new ChatTestSupport.Peer(server.socketUrl(), 3);
        peer.send(GroupChatFragmentTest.LOFI, "New in the group");
        waitUntil(() -> text(list, 0, R.id.last_message).contains("New in the group"));
        // The count stays 2: the group moved to the top instead of being added again, and it is
        // now marked unread.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.unread_dot).getVisibility());
    }
}
