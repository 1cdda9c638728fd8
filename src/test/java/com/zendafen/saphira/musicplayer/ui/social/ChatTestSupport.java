package com.zendafen.saphira.musicplayer.ui.social;

import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;

import android.app.Application;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zendafen.saphira.musicplayer.AppLauncher;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.utils.QueueManager;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.zendafen.saphira.musicplayer.utils.SocketIO;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * Shared steps of the social tests: the session of a data.json user (what the login flow ends
 * with), the app on its social tab, the screen on top of it, RecyclerView rows, and a second
 * Socket.IO client talking to the stand-in as another user.
 */
public final class ChatTestSupport {
    /** The activity of the last openSocial, to hand it new intents. */
    public static ActivityController<MainActivity> controller;

    private ChatTestSupport() {
    }

    /** Saves user N of data.json as the session user (or none for 0) and points the socket at the stand-in. */
    public static void loginAs(int userId) {
        Application app = RuntimeEnvironment.getApplication();
        if (userId > 0) {
            User user = new User();
            user.setId(userId);
            user.setName("User " + userId);
            user.setApiToken("token-user-" + userId);
            SharedPrefHelper.getInstance(app).saveSessionUser(user);
        }
        // The queue kept in memory and the socket are process-wide: a fresh start has neither an
        // earlier test's queue nor its stand-in's port.
        QueueManager.getInstance().clear();
        SocketIO.getInstance(app).reInitialize(app);
    }

    /** Launches the app as user N (0: logged out) and opens its social tab. */
    public static MainActivity openSocial(int userId) {
        loginAs(userId);
        controller = AppLauncher.launch();
        MainActivity main = controller.get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_graph_social);
        waitUntil(() -> top(main) instanceof SocialFragment);
        return main;
    }

    /** Opens the group of this title from the group chats tab, as user N, once its messages show. */
    public static MainActivity openGroup(int userId, String title) {
        MainActivity main = openSocial(userId);
        RecyclerView groups = page(main, GroupChatsFragment.class).getView().findViewById(R.id.item_rv);
        waitUntil(() -> groups.getAdapter().getItemCount() >= 2);
        for (int i = 0; ; i++) {
            TextView rowTitle = row(groups, i).findViewById(R.id.title);
            if (rowTitle != null && title.contentEquals(rowTitle.getText())) {
                row(groups, i).findViewById(R.id.container).performClick();
                break;
            }
        }
        waitUntil(() -> top(main) instanceof GroupChatFragment);
        RecyclerView messages = top(main).getView().findViewById(R.id.msg_list);
        waitUntil(() -> messages.getAdapter().getItemCount() > 0);
        return main;
    }

    private static Throwable crash;

    /**
     * The user goes back from the current screen at once, before any answer of the server is handled. A crash
     * in a late answer (which RxJava hands to the thread's handler) is kept for settle().
     */
    public static void goBackNow(MainActivity main) {
        crash = null;
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash = e);
        androidx.navigation.fragment.NavHostFragment.findNavController(top(main)).popBackStack();
        main.getSupportFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager().executePendingTransactions();
    }

    /** Runs the main looper for a second, so that late answers are handled, and fails if one crashed the app. */
    public static void settle() {
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        Thread.currentThread().setUncaughtExceptionHandler(null);
        Throwable crashed = crash;
        crash = null;
        if (crashed != null) {
            throw new AssertionError("the app crashed", crashed);
        }
    }

    /** The screen shown by the selected tab's navigation host. */
    public static Fragment top(MainActivity main) {
        Fragment host = main.getSupportFragmentManager().getPrimaryNavigationFragment();
        return host == null ? null : host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** A page of the social tab's pager. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        for (Fragment f : top(main).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Lays the list out and returns its row at this adapter position. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) throw new AssertionError("no row " + position);
        return holder.itemView;
    }

    /** Picks the item with this id in the popup menu shown last, as a tap on it would. */
    public static void clickPopupItem(int itemId) {
        PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = findList(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MenuItem item = (MenuItem) list.getAdapter().getItem(i);
            if (item.getItemId() == itemId) {
                if (!item.isEnabled()) throw new AssertionError("menu item disabled: " + item.getTitle());
                list.performItemClick(null, i, itemId);
                return;
            }
        }
        throw new AssertionError("no menu item");
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A second client of the stand-in's socket, as user N; it records the events it is told to listen to. */
    public static final class Peer {
        public final Socket socket;
        public final List<JSONObject> received = new CopyOnWriteArrayList<>();

        public Peer(String socketUrl, int userId, String... events) throws Exception {
            socket = IO.socket(socketUrl + "?api_token=token-user-" + userId);
            for (String event : events) {
                socket.on(event, args -> received.add((JSONObject) args[0]));
            }
            socket.connect();
            waitUntil(socket::connected);
            // The app's own socket too, or what this peer sends now would reach no one.
            waitUntil(() -> {
                SocketIO app = org.robolectric.util.ReflectionHelpers.getStaticField(SocketIO.class, "instance");
                Socket appSocket = app == null ? null : org.robolectric.util.ReflectionHelpers.getField(app, "socket");
                return appSocket != null && appSocket.connected();
            });
        }

        /** Sends a message as the app does (event_send_v3). */
        public void send(String code, String text) throws Exception {
            JSONObject m = new JSONObject();
            m.put("msg", text);
            m.put("type", "normal");
            m.put("send_at", System.currentTimeMillis());
            m.put("conversation_code", code);
            socket.emit("event_send_v3", m);
        }

        public void close() {
            socket.disconnect();
        }
    }
}
