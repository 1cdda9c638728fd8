package com.zendafen.saphira.musicplayer.asyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import com.zendafen.saphira.musicplayer.utils.Filter;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Loads the chat word filter, one word per line of the asset {@link #FILE_NAME}, into Filter.
 */
public class LoadFilter extends AsyncTask<Void, Void, Void> {
    public static final String FILE_NAME = "filter_words.txt";

    private final Context context;

    public LoadFilter(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try (InputStreamReader reader = new InputStreamReader(context.getAssets().open(FILE_NAME),
                StandardCharsets.UTF_8)) {
            Filter.getInstance().loadWords(reader);
        } catch (IOException e) {
            // Without the file no word is filtered.
        }
        return null;
    }
}
