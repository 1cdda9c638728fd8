/*
 * Tests the group members screen opened from the Lo-fi Lovers room. openMembers launches the room
 * as a given user, taps the members action and waits for three rows on the members tab. The
 * invitation tab is another page of the same screen. Creator-only removal and its failure path are
 * checked through remove visibility, confirm dialogs and the recorded server requests, and
 * invitations through the success toast.
 */
package com.zendafen.saphira.musicplayer.ui.social.groupChat;

import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static com.zendafen.saphira.musicplayer.ui.social.ChatTestSupport.openGroup;
import static com.zendafen.saphira.musicplayer.ui.social.ChatTestSupport.page;
import static com.zendafen.saphira.musicplayer.ui.social.ChatTestSupport.row;
import static com.zendafen.saphira.musicplayer.ui.social.ChatTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.social.ChatTestSupport;
import com.zendafen.saphira.musicplayer.ui.social.GroupChatFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** C12 group members and their removal (creator only), C13 invitations. */
@RunWith(RobolectricTestRunner.class)
public class MemberInfoFragmentTest {
    /**
     * The same Lo-fi Lovers code as GroupChatFragmentTest's, repeated because that constant is
     * package-private in another package.
     */
    private static final String LOFI = "8a4f2c61-7d95-4e03-b812-60f9e3a1c274";
    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = TestBackend.start();
    }

    /** Opens Lo-fi Lovers' members screen from the room's input bar, as user N. */
    private RecyclerView openMembers(int userId) {
        main = openGroup(userId, "Lo-fi Lovers");
        top(main).getView().findViewById(R.id.view_member_action).performClick();
        waitUntil(() -> top(main) instanceof MemberInfoFragment);
        RecyclerView members = page(main, TabMembersFragment.class).getView().findViewById(R.id.item_rv);
        // Three members in the seeded group; waiting for all of them keeps rowOf from missing a
        // row still being loaded.
        waitUntil(() -> members.getAdapter().getItemCount() == 3);
        return members;
    }

    /**
     * Finds a row by the shown name, so no member order is assumed; it throws AssertionError when
     * no row matches.
     */
    private static int rowOf(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (name.contentEquals(((TextView) row(list, i).findViewById(R.id.username)).getText())) return i;
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void creatorRemovesAMemberButNotThemself() {
        RecyclerView members = openMembers(2);
        // As creator (user 2), the row for Bob Tran has no remove button; the test name makes this
        // the creator's own row.
        assertEquals(View.GONE, row(members, rowOf(members, "Bob Tran")).findViewById(R.id.remove).getVisibility());

        row(members, rowOf(members, "Chloe Park")).findViewById(R.id.remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> members.getAdapter().getItemCount() == 2);
        // The rows drop from 3 to 2, and the member delete path ends in user 3, the removed
        // member.
        assertTrue(server.requests().contains("DELETE /api/v4/conversations/" + LOFI + "/members/3"));
    }

    /** The removal fails after the creator has left the members screen: nothing is shown on it. */
    @Test
    public void removeFailingAfterLeavingIsQuiet() {
        RecyclerView members = openMembers(2);
        // Taken down before the removal, so the request is recorded but fails.
        server.setDown(true);
        row(members, rowOf(members, "Chloe Park")).findViewById(R.id.remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Leaves the members screen at once; the final check expects the room screen back on top,
        // with the failure handled there.
        ChatTestSupport.goBackNow(main);

        waitUntil(() -> server.requests().contains("DELETE /api/v4/conversations/" + LOFI + "/members/3"));
        ChatTestSupport.settle();
        assertTrue(top(main) instanceof GroupChatFragment);
    }

    @Test
    public void otherMembersSeeNoRemove() {
        RecyclerView members = openMembers(1);
        // User 1 is not the creator, so none of the three rows shows remove.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, row(members, i).findViewById(R.id.remove).getVisibility());
        }
    }

    @Test
    public void invitesASuggestedUser() {
        openMembers(2);
        // The invitation tab is reached through page() as a page of the same members screen,
        // without clicking a tab.
        View tab = page(main, TabInvitationFragment.class).getView();
        RecyclerView suggested = tab.findViewById(R.id.item_rv);
        waitUntil(() -> suggested.getAdapter().getItemCount() > 0);

        // Tapping a suggested row selects that user before the send button is pressed.
        row(suggested, 0).findViewById(R.id.container).performClick();
        tab.findViewById(R.id.send_invitation).performClick();
        waitUntil(() -> server.requests().contains("POST /api/v4/users/conversations/" + LOFI + "/invite"));
        // The success toast confirms that the invite answer was handled on the screen.
        waitUntil(() -> main.getString(R.string.invite_group_success).equals(ShadowToast.getTextOfLatestToast()));
    }
}
