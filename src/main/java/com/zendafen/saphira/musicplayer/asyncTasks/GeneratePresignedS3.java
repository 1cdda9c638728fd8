package com.zendafen.saphira.musicplayer.asyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URL;

/**
 * Makes a presigned S3 URL for a song, for players set to the S3 source. This build has no S3
 * SDK, bucket or credentials, so no URL can be presigned: the listener always gets null, which the
 * player treats as "cannot play".
 */
public class GeneratePresignedS3 extends AsyncTask<Context, Void, URL> {
    private final String songId;
    private final S3Listener listener;

    public interface S3Listener {
        void onStart();

        /**
         * url is null when no link could be made.
         */
        void onEnd(URL url);
    }

    public GeneratePresignedS3(String songId, S3Listener listener) {
        this.songId = songId;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected URL doInBackground(Context... contexts) {
        return null;
    }

    @Override
    protected void onPostExecute(URL url) {
        listener.onEnd(url);
    }
}
