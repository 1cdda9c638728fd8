package com.zendafen.saphira.musicplayer.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendafen.saphira.musicplayer.interfaces.MyLanguage;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.models.entities.Config;
import com.zendafen.saphira.musicplayer.models.entities.RemoteConfig;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.models.entities.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every value the app keeps between runs. Objects are stored as Gson JSON, and each getter parses
 * a fresh object, so changing a returned object changes nothing until it is saved.
 */
public class SharedPrefHelper {
    private static final String PREF_NAME = "music_prefs";

    private static final String KEY_CONFIG = "config";
    private static final String KEY_REMOTE_CONFIG = "firebase_remote_config";
    private static final String KEY_APP_STATS = "app_stats";
    private static final String KEY_SESSION_USER = "session_user";
    private static final String KEY_DEVICE_TOKENS = "user_device_token_pairs";
    private static final String KEY_CONVERSATIONS_INFO = "user_conversations_info";
    private static final String KEY_UNREAD_MESSAGES = "last_unread_messages";
    private static final String KEY_RECENT_SONGS = "recent_songs";
    private static final String KEY_QUEUE = "queue";
    private static final String KEY_QUEUE_INDEX = "queue_index";
    private static final String KEY_SHUFFLE_MODE = "shuffle_mode";
    private static final String KEY_REPEAT_MODE = "repeat_mode";
    private static final String KEY_LANGUAGE_CODE = "language_code";

    /**
     * The most recent songs kept; older ones are dropped.
     */
    private static final int MAX_RECENT_SONGS = 50;

    private static SharedPrefHelper instance;

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    private final Context appContext;

    /**
     * The first call needs a context; later calls may pass null. A context of another
     * application (a new process or test) gets a new instance.
     */
    public static synchronized SharedPrefHelper getInstance(Context context) {
        if (instance == null || (context != null && instance.appContext != context.getApplicationContext())) {
            instance = new SharedPrefHelper(context.getApplicationContext());
        }
        return instance;
    }

    private SharedPrefHelper(Context appContext) {
        this.appContext = appContext;
        prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private <T> T read(String key, Type type) {
        String json = prefs.getString(key, null);
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, type);
    }

    private void write(String key, Object value) {
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, gson.toJson(value)).apply();
        }
    }

    // Server config

    /**
     * Null until the splash has loaded it once.
     */
    public Config getConfig() {
        return read(KEY_CONFIG, Config.class);
    }

    public void saveConfig(Config config) {
        write(KEY_CONFIG, config);
    }

    // Firebase remote config

    /**
     * Null until the splash has fetched it once.
     */
    public RemoteConfig getFirebaseRemoteConfig() {
        return read(KEY_REMOTE_CONFIG, RemoteConfig.class);
    }

    public void saveFirebaseRemoteConfig(RemoteConfig remoteConfig) {
        write(KEY_REMOTE_CONFIG, remoteConfig);
    }

    // App stats

    /**
     * Never null: the first call creates and saves the stats with a new app id and install time.
     */
    public AppStats getAppStats() {
        AppStats appStats = read(KEY_APP_STATS, AppStats.class);
        if (appStats == null) {
            appStats = new AppStats();
            saveAppStats(appStats);
        }
        return appStats;
    }

    public void saveAppStats(AppStats appStats) {
        write(KEY_APP_STATS, appStats);
    }

    // Session user

    /**
     * The logged-in user, or null when logged out.
     */
    public User getSessionUser() {
        return read(KEY_SESSION_USER, User.class);
    }

    /**
     * Null logs the user out.
     */
    public void saveSessionUser(User user) {
        write(KEY_SESSION_USER, user);
    }

    // Device tokens sent to the server, per user id

    public Map<String, String> getUserDeviceTokenPairs() {
        Map<String, String> pairs = read(KEY_DEVICE_TOKENS, new TypeToken<HashMap<String, String>>() {}.getType());
        return pairs != null ? pairs : new HashMap<>();
    }

    /**
     * Stored under String.valueOf(userId).
     */
    public void addUserDeviceTokenPair(int userId, String token) {
        Map<String, String> pairs = getUserDeviceTokenPairs();
        pairs.put(String.valueOf(userId), token);
        write(KEY_DEVICE_TOKENS, pairs);
    }

    // Conversation read times

    /**
     * Read times (epoch ms) keyed by MessageHelper.getUserConversationKey.
     */
    public HashMap<String, Long> getUserConversationsInfo() {
        HashMap<String, Long> info = read(KEY_CONVERSATIONS_INFO, new TypeToken<HashMap<String, Long>>() {}.getType());
        return info != null ? info : new HashMap<>();
    }

    public void addUserConversationInfo(String key, long readAt) {
        HashMap<String, Long> info = getUserConversationsInfo();
        info.put(key, readAt);
        write(KEY_CONVERSATIONS_INFO, info);
    }

    // Unread message lines shown in chat notifications

    private HashMap<String, List<String>> getAllLastUnreadMessages() {
        HashMap<String, List<String>> all = read(KEY_UNREAD_MESSAGES, new TypeToken<HashMap<String, List<String>>>() {}.getType());
        return all != null ? all : new HashMap<>();
    }

    /**
     * A map holding the conversation's unread lines, oldest first, under
     * MessageHelper.getUnreadMessageKey(conversationCode); empty when there are none.
     */
    public Map<String, List<String>> getLastUnReadMessages(String conversationCode) {
        String key = MessageHelper.getUnreadMessageKey(conversationCode);
        Map<String, List<String>> result = new HashMap<>();
        List<String> lines = getAllLastUnreadMessages().get(key);
        if (lines != null) {
            result.put(key, lines);
        }
        return result;
    }

    public void addLastUnreadMessage(String conversationCode, String message) {
        String key = MessageHelper.getUnreadMessageKey(conversationCode);
        HashMap<String, List<String>> all = getAllLastUnreadMessages();
        List<String> lines = all.get(key);
        if (lines == null) {
            lines = new ArrayList<>();
            all.put(key, lines);
        }
        lines.add(message);
        write(KEY_UNREAD_MESSAGES, all);
    }

    public void removeLastUnreadMessage(String conversationCode) {
        HashMap<String, List<String>> all = getAllLastUnreadMessages();
        if (all.remove(MessageHelper.getUnreadMessageKey(conversationCode)) != null) {
            write(KEY_UNREAD_MESSAGES, all);
        }
    }

    // Recently played songs

    /**
     * Newest first; a mutable list.
     */
    public List<Song> getRecentSongs() {
        List<Song> songs = read(KEY_RECENT_SONGS, new TypeToken<ArrayList<Song>>() {}.getType());
        return songs != null ? songs : new ArrayList<>();
    }

    /**
     * Puts the song first, removing an earlier entry with the same id.
     */
    public void addRecentSong(Song song) {
        List<Song> songs = getRecentSongs();
        songs.remove(song);
        songs.add(0, song);
        while (songs.size() > MAX_RECENT_SONGS) {
            songs.remove(songs.size() - 1);
        }
        write(KEY_RECENT_SONGS, songs);
    }

    public void removeRecentSong(Song song) {
        List<Song> songs = getRecentSongs();
        if (songs.remove(song)) {
            write(KEY_RECENT_SONGS, songs);
        }
    }

    // Play queue and modes

    /**
     * The saved play queue; empty when none.
     */
    public List<Song> getQueue() {
        List<Song> songs = read(KEY_QUEUE, new TypeToken<ArrayList<Song>>() {}.getType());
        return songs != null ? songs : new ArrayList<>();
    }

    public void saveQueue(List<Song> queue) {
        write(KEY_QUEUE, queue);
    }

    public int getQueueIndex(int defaultValue) {
        return prefs.getInt(KEY_QUEUE_INDEX, defaultValue);
    }

    public void saveQueueIndex(int index) {
        prefs.edit().putInt(KEY_QUEUE_INDEX, index).apply();
    }

    /**
     * A PlaybackStateCompat shuffle mode (1 = shuffle all).
     */
    public int getShuffleMode(int defaultValue) {
        return prefs.getInt(KEY_SHUFFLE_MODE, defaultValue);
    }

    public void saveShuffleMode(int shuffleMode) {
        prefs.edit().putInt(KEY_SHUFFLE_MODE, shuffleMode).apply();
    }

    /**
     * A PlaybackStateCompat repeat mode.
     */
    public int getRepeatMode(int defaultValue) {
        return prefs.getInt(KEY_REPEAT_MODE, defaultValue);
    }

    public void saveRepeatMode(int repeatMode) {
        prefs.edit().putInt(KEY_REPEAT_MODE, repeatMode).apply();
    }

    // App language

    /**
     * The language code the user picked, or the code of defaultLanguage when none was picked.
     */
    public String getSavedLanguageCode(MyLanguage defaultLanguage) {
        return prefs.getString(KEY_LANGUAGE_CODE, defaultLanguage.toString());
    }

    public void setSavedLanguageCode(String languageCode) {
        prefs.edit().putString(KEY_LANGUAGE_CODE, languageCode).apply();
    }
}
