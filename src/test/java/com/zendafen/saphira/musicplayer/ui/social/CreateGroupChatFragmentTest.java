/*
 * Tests the group form of the social tab: user 1 creates a group with a cover, and user 2 edits a
 * group as its creator, with every request answered by the test backend. The cover step calls the
 * fragment's onActivityResult directly, first with a picked file, then, after finding the crop
 * intent the form started and writing the crop's output by copying, with UCrop's request code; the
 * cover upload must reach the server before the form is submitted. Two tests leave the form at
 * once after submitting and use ChatTestSupport.goBackNow and settle, which fail the test if the
 * late answer crashes the app.
 */
package com.zendafen.saphira.musicplayer.ui.social;

import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static com.zendafen.saphira.musicplayer.ui.social.ChatTestSupport.clickPopupItem;
import static com.zendafen.saphira.musicplayer.ui.social.ChatTestSupport.openGroup;
import static com.zendafen.saphira.musicplayer.ui.social.ChatTestSupport.openSocial;
import static com.zendafen.saphira.musicplayer.ui.social.ChatTestSupport.page;
import static com.zendafen.saphira.musicplayer.ui.social.ChatTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yalantis.ucrop.UCrop;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import stub.server.StubServer;

/** C8 create a group chat with a picked, cropped and uploaded cover; C9 edit it as its creator. */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupChatFragmentTest {
    /**
     * Read by the tests to check which requests reached the backend.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
    }

    @Test
    public void createsAGroupWithAnUploadedCover() throws Exception {
        // User 1 opens the social tab; the fab on the group chats page opens the empty form.
        MainActivity main = openSocial(1);
        page(main, GroupChatsFragment.class).getView().findViewById(R.id.fab).performClick();
        waitUntil(() -> top(main) instanceof CreateGroupChatFragment);
        CreateGroupChatFragment form = (CreateGroupChatFragment) top(main);

        // The picker answers with an image, and the crop screen with its output file.
        form.getView().findViewById(R.id.change_thumbnail).performClick();
        File picked = new File(main.getCacheDir(), "picked.png");
        // The picked image is copied into the app's cache directory from the backend's media
        // folder, so the form reads a real PNG file.
        Files.copy(new File("stubs/server/media/group.png").toPath(), picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Answers the picker as if the user had chosen the copied file.
        form.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = null;
        // Drains every recorded started intent and keeps the last one carrying UCrop's output uri;
        // if none was started, crop stays null and the next line throws.
        for (Intent i = shadowOf(main).getNextStartedActivity(); i != null; i = shadowOf(main).getNextStartedActivity()) {
            if (i.hasExtra(UCrop.EXTRA_OUTPUT_URI)) crop = i;
        }
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // No crop screen runs here, so the picked image is copied to the crop's output path as the
        // cropped result.
        Files.copy(picked.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Answering with UCrop.REQUEST_CROP and the output uri makes the form upload the cover,
        // which is awaited next.
        form.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        waitUntil(() -> server.requests().contains("POST /api/v4/conversations/groups/upload-cover"));
        // The title is typed and the form submitted only after the upload's loading view has
        // hidden.
        waitUntil(() -> form.getView().findViewById(R.id.loading_container).getVisibility() == View.GONE);

        ((EditText) form.getView().findViewById(R.id.title_input)).setText("Vinyl Club");
        form.getView().findViewById(R.id.update_btn).performClick();
        // After creating, the app moves to the new group's chat, whose toolbar must show the typed
        // title.
        waitUntil(() -> top(main) instanceof GroupChatFragment);
        assertTrue(server.requests().contains("POST /api/v4/conversations/groups"));
        assertEquals("Vinyl Club", ((TextView) top(main).getView().findViewById(R.id.toolbar_title)).getText().toString());
    }


    /** The user leaves the form while the create request runs: its answer comes to a closed screen. */
    @Test
    public void createAnsweredAfterLeavingIsQuiet() {
        MainActivity main = openSocial(1);
        page(main, GroupChatsFragment.class).getView().findViewById(R.id.fab).performClick();
        waitUntil(() -> top(main) instanceof CreateGroupChatFragment);
        ((EditText) top(main).getView().findViewById(R.id.title_input)).setText("Vinyl Club");
        top(main).getView().findViewById(R.id.update_btn).performClick();
        // Pops the form and runs the pending transaction right after the click, so the create
        // answer arrives after the form has closed.
        ChatTestSupport.goBackNow(main);

        // Waits until the create request has reached the server; settle then runs the looper for a
        // second and rethrows any crash the late answer caused.
        waitUntil(() -> server.requests().contains("POST /api/v4/conversations/groups"));
        ChatTestSupport.settle();
        // The app must stay on the social screen; the late answer must not move it anywhere.
        assertTrue(top(main) instanceof SocialFragment);
    }

    /** The same for the update request of an edit. */
    @Test
    public void updateAnsweredAfterLeavingIsQuiet() {
        MainActivity main = renameLoFiAsItsCreator();
        ChatTestSupport.goBackNow(main);

        // The PUT path ends with the group's code.
        waitUntil(() -> server.requests().contains("PUT /api/v4/conversations/groups/8a4f2c61-7d95-4e03-b812-60f9e3a1c274"));
        ChatTestSupport.settle();
        // Popping the edit form leaves the group chat it was opened from on top.
        assertTrue(top(main) instanceof GroupChatFragment);
    }

    /** As its creator, opens Lo-fi Lovers' edit form, renames it Lo-fi Friends and submits. */
    private static MainActivity renameLoFiAsItsCreator() {
        // The group is opened as user 2, its creator, and edit is picked from the more menu;
        // clickPopupItem fails if the item is missing or disabled.
        MainActivity main = openGroup(2, "Lo-fi Lovers");
        top(main).getView().findViewById(R.id.more).performClick();
        clickPopupItem(R.id.edit);
        waitUntil(() -> top(main) instanceof CreateGroupChatFragment);
        EditText title = top(main).getView().findViewById(R.id.title_input);
        // The form fills in the group's current title later; waiting for it keeps the rename from
        // being typed into a field that is still empty.
        waitUntil(() -> "Lo-fi Lovers".contentEquals(title.getText()));

        title.setText("Lo-fi Friends");
        // Returns with the update request still running, so each caller decides whether to wait
        // for it or leave at once.
        top(main).getView().findViewById(R.id.update_btn).performClick();
        return main;
    }

    @Test
    public void creatorEditsTheGroup() {
        MainActivity main = renameLoFiAsItsCreator();
        // A finished update returns to the group chat, whose toolbar shows the new name.
        waitUntil(() -> top(main) instanceof GroupChatFragment);
        assertTrue(server.requests().contains("PUT /api/v4/conversations/groups/8a4f2c61-7d95-4e03-b812-60f9e3a1c274"));
        assertEquals("Lo-fi Friends", ((TextView) top(main).getView().findViewById(R.id.toolbar_title)).getText().toString());
    }
}
