package com.zendafen.saphira.musicplayer.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Word filter for chat text. The words are loaded once (LoadFilter) and each match is masked
 * with '*' of the same length, so text offsets of message properties stay valid.
 */
public class Filter {
    private static Filter instance = null;

    public static synchronized Filter getInstance() {
        if (instance == null) {
            instance = new Filter();
        }
        return instance;
    }

    private final List<String> words = new ArrayList<>();
    /**
     * Null while no word is loaded.
     */
    private volatile Pattern pattern;

    private Filter() {
    }

    /**
     * Each non-empty line is one word or phrase, matched as a whole word, ignoring case. Calling
     * again adds to the words already loaded. The stream is not closed here.
     */
    public void loadWords(InputStreamReader stream) {
        List<String> loaded = new ArrayList<>();
        try {
            BufferedReader in = new BufferedReader(stream);
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty()) {
                    loaded.add(line);
                }
            }
        } catch (IOException e) {
            // The words read so far are kept.
        }
        setWords(loaded);
    }

    private synchronized void setWords(List<String> loaded) {
        words.addAll(loaded);
        if (words.isEmpty()) {
            pattern = null;
            return;
        }
        StringBuilder regex = new StringBuilder("(?<![\\p{L}\\p{N}])(?:");
        for (int i = 0; i < words.size(); i++) {
            if (i > 0) regex.append('|');
            regex.append(Pattern.quote(words.get(i)));
        }
        regex.append(")(?![\\p{L}\\p{N}])");
        pattern = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    /**
     * Returns the text with every filtered word masked, e.g. "you idiot" gives "you *****" when
     * "idiot" is a loaded word. Null stays null.
     */
    public String filterText(String text) {
        Pattern current = pattern;
        if (text == null || current == null) {
            return text;
        }
        Matcher matcher = current.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            StringBuilder mask = new StringBuilder();
            for (int i = matcher.start(); i < matcher.end(); i++) {
                mask.append('*');
            }
            matcher.appendReplacement(result, mask.toString());
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
