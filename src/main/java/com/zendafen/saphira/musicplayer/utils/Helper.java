package com.zendafen.saphira.musicplayer.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.models.entities.Config;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.models.entities.User;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

/**
 * App-wide helpers: the chat socket URL, opening other apps and the store, and sharing.
 */
public class Helper {

    /**
     * Base URL of the chat socket; tests and other hosts point it elsewhere.
     */
    public static String SOCKET_URL = "https://chat-socket.example/";

    private static final String PLAY_STORE_PACKAGE = "com.android.vending";
    private static final String INSTAGRAM_PACKAGE = "com.instagram.android";

    /**
     * SOCKET_URL with "?api_token=<token>" of the session user, or "?guest=1" when logged out.
     */
    public static String getSockIoUrl(Context context) {
        User user = SharedPrefHelper.getInstance(context).getSessionUser();
        if (user != null && user.getApiToken() != null) {
            return SOCKET_URL + "?api_token=" + encode(user.getApiToken());
        }
        return SOCKET_URL + "?guest=1";
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * True while one of the app's activities is in the foreground.
     */
    public static boolean isAppRunning() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    /**
     * Opens a store URL of another app, in the Play Store app when it is installed, otherwise in
     * whatever handles the URL.
     */
    public static void goToApp(Context context, String url) {
        if (context == null || url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(PLAY_STORE_PACKAGE);
        if (!startActivity(context, intent)) {
            startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * Opens an Instagram URL in the Instagram app when it is installed, otherwise in the browser.
     */
    public static void goToInstagram(Context context, String url) {
        if (context == null || url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(INSTAGRAM_PACKAGE);
        if (!startActivity(context, intent)) {
            startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * Opens this app's store page (e.g. to rate it): in the Play Store app first when
     * inStoreApp is true, otherwise, or when that fails, the web page.
     */
    public static void goToMyApp(Context context, boolean inStoreApp) {
        if (context == null) {
            return;
        }
        String packageName = context.getPackageName();
        if (inStoreApp && startActivity(context,
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)))) {
            return;
        }
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(getStoreUrl(context))));
    }

    /**
     * Opens the developer's page of the store, listing all their apps.
     */
    public static void goToAllApps(Activity activity) {
        if (activity == null) {
            return;
        }
        startActivity(activity, new Intent(Intent.ACTION_VIEW,
                Uri.parse(activity.getString(R.string.developer_page_url))));
    }

    /**
     * Shares the song's title with the app link through the system share sheet. Nothing happens
     * when the activity is gone.
     */
    public static void shareSong(Song song, WeakReference<? extends Activity> activityReference) {
        Activity activity = activityReference != null ? activityReference.get() : null;
        if (activity == null || song == null) {
            return;
        }
        String text = activity.getString(R.string.share_song_text, song.getTitle(), getAppShareUrl(activity));
        shareText(activity, text);
    }

    /**
     * Shares the app link through the system share sheet.
     */
    public static void shareApp(String url, WeakReference<? extends Activity> activityReference) {
        Activity activity = activityReference != null ? activityReference.get() : null;
        if (activity == null) {
            return;
        }
        shareText(activity, activity.getString(R.string.share_app_text, url != null ? url : getAppShareUrl(activity)));
    }

    /**
     * Shares the app link straight to one app (e.g. "com.whatsapp"); a toast says so when that
     * app is not installed.
     */
    public static void sharingToSocialMedia(Activity activity, String packageName, String url) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_text, url != null ? url : getAppShareUrl(activity)));
        intent.setPackage(packageName);
        if (!startActivity(activity, intent)) {
            Toast.makeText(activity, R.string.app_not_installed, Toast.LENGTH_SHORT).show();
        }
    }

    private static void shareText(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(activity, Intent.createChooser(intent, activity.getString(R.string.share_via)));
    }

    /**
     * The share URL of the server config, or this app's store page.
     */
    private static String getAppShareUrl(Context context) {
        Config config = SharedPrefHelper.getInstance(context).getConfig();
        if (config != null && config.getAppShareUrl() != null && !config.getAppShareUrl().isEmpty()) {
            return config.getAppShareUrl();
        }
        return getStoreUrl(context);
    }

    private static String getStoreUrl(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    /**
     * Returns false when no app can handle the intent.
     */
    private static boolean startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
