/*
 * A clickable text span that carries the Song it marks, letting TagSongHandler find and remove
 * tagged songs in an editor.
 */
package com.zendafen.saphira.musicplayer.utils;

import android.text.style.ClickableSpan;
import android.view.View;

import com.zendafen.saphira.musicplayer.models.entities.Song;

public class SongSpan extends ClickableSpan {

    private Song song;
    /**
     * Package-private, so spans are created only within this package.
     */
    SongSpan(Song song) {
        this.song = song;
    }

    public Song getSong() {
        return song;
    }

    @Override
    public void onClick(View widget) {

    }
}
