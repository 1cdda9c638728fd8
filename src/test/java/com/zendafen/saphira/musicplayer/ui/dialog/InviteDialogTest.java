/*
 * Shows InviteDialog over the launched main activity and exercises its buttons. They copy the
 * download link to the clipboard with a toast, send it to one app chosen by package, open the
 * system chooser, or report that the app is missing. setUp shows the dialog and waits until its
 * view exists so the tests can find buttons in it. Started activities are read from Robolectric's
 * shadow of the activity rather than launched.
 */
package com.zendafen.saphira.musicplayer.ui.dialog;

import static com.zendafen.saphira.musicplayer.MusicUi.lastToast;
import static com.zendafen.saphira.musicplayer.MusicUi.tap;
import static com.zendafen.saphira.musicplayer.MusicUi.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zendafen.saphira.musicplayer.AppLauncher;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** M14 invite friends: copy the app link, share it to one app or through the share sheet. */
@RunWith(RobolectricTestRunner.class)
public class InviteDialogTest {
    /**
     * The copy test compares the clipboard with this text exactly, while the share tests only
     * require the sent text to contain it.
     */
    private static final String LINK = "https://app.example/download";
    private MainActivity main;
    private View dialog;

    @Before
    public void setUp() {
        TestBackend.start();
        main = AppLauncher.launch().get();
        InviteDialog invite = new InviteDialog();
        invite.show(main.getSupportFragmentManager(), "invite");
        dialog = waitForDialog(main.getSupportFragmentManager(), InviteDialog.class).getView();
    }

    @Test
    public void linkIsCopiedOrSharedToTheChosenApp() {
        tap(dialog.findViewById(R.id.get_link));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(LINK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // lastToast reads the most recent toast, so copying must show one with this string
        // resource.
        assertEquals(main.getString(R.string.social_copy_to_clip_board), lastToast());

        tap(dialog.findViewById(R.id.whatsapp));
        Intent whatsapp = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, whatsapp.getAction());
        // The package is set on the send intent, so only that one app can receive it.
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertTrue(whatsapp.getStringExtra(Intent.EXTRA_TEXT).contains(LINK));

        tap(dialog.findViewById(R.id.more));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, so the link is checked inside
        // the unwrapped intent.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(LINK));
    }

    @Test
    public void appNotInstalledIsSaid() {
        // With checkActivities(true), Robolectric refuses to start an intent that nothing
        // resolves, which stands in for an app that is not installed. No activity is then
        // recorded, and the dialog shows app_not_installed instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(dialog.findViewById(R.id.snapchat));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.app_not_installed), lastToast());
    }
}
