/*
 * Tests the profile editing form end to end. Before each test user 1 is logged in with a bio and
 * gender, the app launches and the profile tab opens; its update button leads to the form, whose
 * root view is kept in form. One test edits fields, submits, and checks the shown name, the PUT
 * request and the saved session user. The other answers the chooser and crop activities through
 * Robolectric's records of started activities, then checks the upload and that a later update
 * keeps the avatar.
 */
package com.zendafen.saphira.musicplayer.ui.updateProfile;

import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.yalantis.ucrop.UCrop;
import com.zendafen.saphira.musicplayer.AppLauncher;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.myProfile.MyProfileFragment;
import com.zendafen.saphira.musicplayer.ui.social.SocialScreens;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import stub.server.StubServer;

/** C21: update name, bio, gender and country; pick, crop and upload an avatar. */
@RunWith(RobolectricTestRunner.class)
public class UpdateProfileFragmentTest {
    private StubServer server;
    private MainActivity main;
    private View form;

    @Before
    public void openUpdateProfile() {
        server = TestBackend.start();
        // logIn saves a bare user; bio and gender are added below and the user is saved again, so
        // the form opens filled in.
        User me = SocialScreens.logIn(1, "Alice Moreau");
        me.setBio("Night owl, lo-fi fan");
        me.setGender("female");
        SharedPrefHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).saveSessionUser(me);
        // Launched only after the session is saved, so the app starts as the logged-in user 1.
        main = AppLauncher.launch().get();
        SocialScreens.selectTab(main, R.id.nav_graph_profile);
        SocialScreens.waitFor(main, MyProfileFragment.class).requireView().findViewById(R.id.update_profile).performClick();
        form = SocialScreens.waitFor(main, UpdateProfileFragment.class).requireView();
    }

    @Test
    public void updatesFieldsOnTheServerAndShowsThemOnMyProfile() {
        assertEquals("Alice Moreau", ((EditText) form.findViewById(R.id.name_input)).getText().toString());
        MaterialSpinner gender = form.findViewById(R.id.gender);
        // Index 1 is the spinner item for the saved gender "female"; index 2, picked below, is
        // saved as "male".
        assertEquals(1, gender.getSelectedIndex());

        ((EditText) form.findViewById(R.id.name_input)).setText("Alice M.");
        ((EditText) form.findViewById(R.id.bio_input)).setText("Vinyl collector");
        gender.setSelectedIndex(2);
        ((CountryCodePicker) form.findViewById(R.id.country_code)).setCountryForNameCode("FR");
        form.findViewById(R.id.update_btn).performClick();

        MyProfileFragment profile = SocialScreens.waitFor(main, MyProfileFragment.class);
        TextView name = profile.requireView().findViewById(R.id.username);
        assertEquals("Alice M.", name.getText().toString());
        // All fields go to the server in one PUT to the users endpoint.
        assertTrue(server.requests().contains("PUT /api/v2/users"));
        User saved = SharedPrefHelper.getInstance(main).getSessionUser();
        assertEquals("Vinyl collector", saved.getBio());
        assertEquals("male", saved.getGender());
        // The token saved by logIn must still be there after the saved user is replaced.
        assertEquals("token-user-1", saved.getApiToken());
    }

    @Test
    public void picksCropsAndUploadsAnAvatar() throws IOException {
        form.findViewById(R.id.change_avatar).performClick();
        ShadowActivity shadow = shadowOf(main);
        // The avatar button starts a chooser for a result; the test answers it as a gallery would,
        // with a file uri.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        // A path relative to the test's working directory.
        File picked = new File("stubs/server/media/avatar.png");
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The crop screen starts; it writes the square crop where it was told, then answers.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The app asks the crop screen to write to SampleCropImage.jpg in its cache directory.
        assertEquals(new File(main.getCacheDir(), "SampleCropImage.jpg").getPath(), out.getPath());
        // No crop activity runs here, so the test writes the expected output file itself before
        // returning the result.
        Files.copy(picked.toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));

        waitUntil(() -> server.requests().contains("POST /api/v2/users/1/avatar"));
        // After the upload answer, the saved user's avatar becomes a url on the stub server's
        // music base.
        waitUntil(() -> SharedPrefHelper.getInstance(main).getSessionUser().getAvatar() != null);
        String avatar = SharedPrefHelper.getInstance(main).getSessionUser().getAvatar();
        assertTrue(avatar, avatar.startsWith(server.musicUrl()));

        // Update then sends the uploaded avatar with the fields.
        form.findViewById(R.id.update_btn).performClick();
        SocialScreens.waitFor(main, MyProfileFragment.class);
        // An update after the upload keeps the same avatar url in the saved user.
        assertEquals(avatar, SharedPrefHelper.getInstance(main).getSessionUser().getAvatar());
    }
}
