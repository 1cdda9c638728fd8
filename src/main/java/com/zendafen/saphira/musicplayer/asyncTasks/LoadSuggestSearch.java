package com.zendafen.saphira.musicplayer.asyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import com.zendafen.saphira.musicplayer.utils.SongSuggestion;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Loads the search suggestions, one per line of the asset {@link #FILE_NAME}, into SongSuggestion.
 */
public class LoadSuggestSearch extends AsyncTask<Void, Void, Void> {
    public static final String FILE_NAME = "song_suggestions.txt";

    private final Context context;

    public LoadSuggestSearch(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try (InputStreamReader reader = new InputStreamReader(context.getAssets().open(FILE_NAME),
                StandardCharsets.UTF_8)) {
            SongSuggestion.getInstance().loadSuggestions(reader);
        } catch (IOException e) {
            // Without the file there are no suggestions.
        }
        return null;
    }
}
