/*
 * Drives the group chat screens through the real activity against the stub server. Each test
 * starts a backend, opens the social tab or a group room as a given user id through
 * ChatTestSupport, and clicks views. It then waits until the UI, or the exact method-and-path
 * strings in server.requests(), reach the expected state. The peer field holds an optional second
 * socket client that a test may create and tearDown closes, so it stays null in tests that never
 * connect one.
 */
package com.zendafen.saphira.musicplayer.ui.social;

import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static com.zendafen.saphira.musicplayer.ui.social.ChatTestSupport.clickPopupItem;
import static com.zendafen.saphira.musicplayer.ui.social.ChatTestSupport.openSocial;
import static com.zendafen.saphira.musicplayer.ui.social.ChatTestSupport.page;
import static com.zendafen.saphira.musicplayer.ui.social.ChatTestSupport.row;
import static com.zendafen.saphira.musicplayer.ui.social.ChatTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.interfaces.SearchDestination;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

/** C7 group chats list and search, C10 group room (join, send, leave, delete, mute), C11 featured songs. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatFragmentTest {
    /**
     * Code of the Lo-fi Lovers conversation as it appears in request paths; MyChatsFragmentTest
     * reads this package-private constant too, so changing it affects both test classes.
     */
    static final String LOFI = "8a4f2c61-7d95-4e03-b812-60f9e3a1c274";
    private StubServer server;
    private MainActivity main;
    private ChatTestSupport.Peer peer;

    @Before
    public void setUp() {
        // Started before every test; the requests it records are what the assertions on
        // server.requests() look into.
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        // Only tests that connect a second user set peer, so it can be null here.
        if (peer != null) peer.close();
    }

    /**
     * Looked up again on each call, so callers get the list from the current GroupChatsFragment
     * view, for example after a search intent has refreshed it.
     */
    private RecyclerView groups() {
        return page(main, GroupChatsFragment.class).getView().findViewById(R.id.item_rv);
    }

    /**
     * Reads the shown title at an adapter position of the group list; it casts, so R.id.title must
     * be a TextView in that row.
     */
    private String title(int position) {
        return ((TextView) row(groups(), position).findViewById(R.id.title)).getText().toString();
    }

    /**
     * Keeps the launched activity in main so top(main) and later helpers act on it, then returns
     * the room screen's root view.
     */
    private View openGroup(int userId, String title) {
        main = ChatTestSupport.openGroup(userId, title);
        return top(main).getView();
    }

    @Test
    public void groupChatsListAndSearch() {
        main = openSocial(1);
        // Waits for at least the two seeded groups; the next check accepts Lo-fi Lovers at either
        // position, so their order is not fixed by this test.
        waitUntil(() -> groups().getAdapter().getItemCount() >= 2);
        assertTrue(title(0).equals("Lo-fi Lovers") || title(1).equals("Lo-fi Lovers"));

        // A submitted search comes back to the activity as a search intent with the screen's app data.
        Bundle appData = new Bundle();
        // SEARCH_DEST in the app data tells MainActivity which screen the query belongs to; with
        // GROUP_CHAT the query "jazz" is routed to the group list.
        appData.putSerializable(MainActivity.SEARCH_DEST, SearchDestination.GROUP_CHAT);
        // ActivityController.newIntent hands the intent to the already running activity, as
        // happens when a search view submits to a single-top searchable activity.
        ChatTestSupport.controller.newIntent(new Intent(Intent.ACTION_SEARCH)
                .putExtra(SearchManager.QUERY, "jazz").putExtra(SearchManager.APP_DATA, appData));
        waitUntil(() -> title(0).equals("Jazz Nights"));
        // Starts at 1 to skip the asserted Jazz Nights row; rows without a title view give null
        // and are accepted, so other row kinds do not fail the loop.
        for (int i = 1; i < groups().getAdapter().getItemCount(); i++) {
            TextView other = row(groups(), i).findViewById(R.id.title);
            assertTrue(other == null || !other.getText().toString().equals("Lo-fi Lovers"));
        }
    }

    @Test
    public void joinIsShownOnlyToNonMembersAndJoins() {
        View view = openGroup(1, "Jazz Nights");
        // User 1 is not a member of Jazz Nights: join shows and the input bar is hidden, while the
        // members entry stays visible.
        assertEquals(View.VISIBLE, view.findViewById(R.id.join_chat).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.chat_input).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.view_members).getVisibility());

        view.findViewById(R.id.join_chat).performClick();
        // Joining is asynchronous; the input bar turning visible marks the server's answer, after
        // which join is gone and the more menu appears.
        waitUntil(() -> view.findViewById(R.id.chat_input).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.findViewById(R.id.join_chat).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.more).getVisibility());
        // The join is posted to the users/conversations path of the opened group's code.
        assertTrue(server.requests().contains("POST /api/v4/users/conversations/b71d09e4-5a3c-4f8e-9c21-7e6a0d4b9f35/join"));
    }

    @Test
    public void memberSendsAndReceivesInTheRoom() throws Exception {
        View view = openGroup(1, "Lo-fi Lovers");
        assertEquals(View.GONE, view.findViewById(R.id.join_chat).getVisibility());
        // A second socket client as user 3 in the Lo-fi room, used both to receive Alice's message
        // and to reply.
        peer = new ChatTestSupport.Peer(server.socketUrl(), 3, LOFI);
        RecyclerView list = view.findViewById(R.id.msg_list);

        ((EditText) view.findViewById(R.id.chat_input)).setText("Hello group");
        view.findViewById(R.id.send_action).performClick();
        // Waits on what the peer received rather than on the UI, which proves the text went out
        // over the socket; "msg" is the payload field read.
        waitUntil(() -> peer.received.stream().anyMatch(m -> m.optString("msg").equals("Hello group")));
        peer.send(LOFI, "Hi Alice");
        // A count of 4 with the reply at the last position, 3, shows the incoming message was
        // appended after the earlier rows.
        waitUntil(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("Hi Alice", ((TextView) row(list, 3).findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void memberMutesThenLeaves() {
        View view = openGroup(1, "Lo-fi Lovers");

        view.findViewById(R.id.more).performClick();
        // The mute item exists only in the popup that the more click just opened, so that click
        // must come first.
        clickPopupItem(R.id.mute);
        waitUntil(() -> view.findViewById(R.id.warning).getVisibility() == View.VISIBLE);
        assertTrue(server.requests().contains("POST /api/v4/conversations/" + LOFI + "/mute"));

        view.findViewById(R.id.more).performClick();
        // As a plain member, leave needs no confirmation: the room closes back to SocialFragment
        // and a leave request is posted.
        clickPopupItem(R.id.leave);
        waitUntil(() -> top(main) instanceof SocialFragment);
        assertTrue(server.requests().contains("POST /api/v4/users/conversations/" + LOFI + "/leave"));
    }

    @Test
    public void creatorDeletesAfterConfirming() {
        // User 2 created Lo-fi Lovers, so the leave item ends in a confirm dialog and a DELETE of
        // the whole conversation.
        View view = openGroup(2, "Lo-fi Lovers");

        view.findViewById(R.id.more).performClick();
        clickPopupItem(R.id.leave);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> top(main) instanceof SocialFragment);
        assertTrue(server.requests().contains("DELETE /api/v4/conversations/" + LOFI));
    }

    /** The delete fails after the creator has left the room: nothing is shown on the closed screen. */
    @Test
    public void deleteFailingAfterLeavingIsQuiet() {
        View view = openGroup(2, "Lo-fi Lovers");
        // With the server down the DELETE is still recorded, but it fails.
        server.setDown(true);

        view.findViewById(R.id.more).performClick();
        clickPopupItem(R.id.leave);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen goes back at once, so the failed answer arrives after the room fragment is
        // closed.
        ChatTestSupport.goBackNow(main);

        waitUntil(() -> server.requests().contains("DELETE /api/v4/conversations/" + LOFI));
        // Lets the failure be handled before the last check, which expects the social screen still
        // on top.
        ChatTestSupport.settle();
        assertTrue(top(main) instanceof SocialFragment);
    }

    @Test
    public void featuredSongsPlayAndCreatorRemovesOne() {
        View view = openGroup(2, "Lo-fi Lovers");
        RecyclerView songs = view.findViewById(R.id.featured_songs);
        // The creator sees two featured songs and their header.
        waitUntil(() -> songs.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, view.findViewById(R.id.featured_header).getVisibility());

        row(songs, 1).findViewById(R.id.title).performClick();
        // Tapping the second song fills the play queue in list order, so queue entry 1 is that
        // song, id 1005.
        assertEquals("1005", SharedPrefHelper.getInstance(RuntimeEnvironment.getApplication()).getQueue().get(1).getId());

        row(songs, 0).findViewById(R.id.remove).performClick();
        // Removal shrinks the adapter right away, checked without waiting, while the server
        // request is waited for afterwards.
        assertEquals(1, songs.getAdapter().getItemCount());
        waitUntil(() -> server.requests().contains("POST /api/v4/conversations/" + LOFI + "/remove-song"));
    }
}
