/*
 * Keeps one process-wide list of suggestion strings, filled line by line from a reader.
 */
package com.zendafen.saphira.musicplayer.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SongSuggestion {
    private static SongSuggestion instance = null;

    public static synchronized SongSuggestion getInstance() {
        if (instance == null) {
            instance = new SongSuggestion();
        }
        return instance;
    }

    private final List<String> suggests;
    private SongSuggestion() {
        suggests = new ArrayList<>();
    }

    /**
     * Each call appends, so loading twice duplicates entries; on IOException the lines read so far
     * are kept, and the reader is not closed here.
     */
    public void loadSuggestions(InputStreamReader stream) {
        try {
            BufferedReader in = new BufferedReader(stream);
            String line;
            while ((line = in.readLine()) != null) {
                suggests.add(line);
            }
        } catch (IOException e) {

        }
    }

    /**
     * Returns the live list, so a caller's changes are seen by every user of the singleton.
     */
    public List<String> getSuggests() {
        return suggests;
    }
}
