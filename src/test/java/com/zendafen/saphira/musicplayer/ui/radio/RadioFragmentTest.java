package com.zendafen.saphira.musicplayer.ui.radio;

import static com.zendafen.saphira.musicplayer.AppLauncher.isPlaying;
import static com.zendafen.saphira.musicplayer.AppLauncher.playUntil;
import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;

import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.AppLauncher;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** P9: a radio from the radio list plays in the radio panel. */
@RunWith(RobolectricTestRunner.class)
public class RadioFragmentTest {

    @Test
    public void radioPlaysInRadioPanel() {
        MainActivity main = AppLauncher.launchWithRecentSongs(TestBackend.start()).get();

        main.findViewById(R.id.go_to_radio).performClick();
        waitUntil(() -> {
            RecyclerView list = main.findViewById(R.id.radio_list);
            return list != null && list.findViewHolderForAdapterPosition(0) != null;
        });
        RecyclerView list = main.findViewById(R.id.radio_list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.container).performClick();
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(main);
        playUntil(() -> isPlaying(controller, "r1"));

        assertEquals(View.VISIBLE, main.findViewById(R.id.expand_radio_player).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.expand_song_player).getVisibility());
        assertEquals("Lo-fi Radio", ((TextView) main.findViewById(R.id.expand_radio_title)).getText().toString());
    }
}
