package com.zendafen.saphira.musicplayer;

import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.ui.MainActivity;

import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

/** What the music screens' tests do as a user: find the screen shown, lay out and tap list rows, read toasts. */
public final class MusicUi {
    private MusicUi() {
    }

    /** The screen shown in the selected tab. */
    public static Fragment current(MainActivity main) {
        Fragment host = main.getSupportFragmentManager().getPrimaryNavigationFragment();
        return host == null ? null : host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Waits until the selected tab shows a screen of this class, and returns it once its view exists. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T waitForScreen(MainActivity main, Class<T> type) {
        waitUntil(() -> type.isInstance(current(main)) && current(main).getView() != null);
        return (T) current(main);
    }

    /** Waits until the list shows at least n rows, laid out. */
    public static RecyclerView waitForRows(View root, int listId, int n) {
        RecyclerView list = root.findViewById(listId);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= n);
        layOut(list);
        return list;
    }

    /** Measures and lays out a list as a tall screen would, so its rows exist. */
    public static void layOut(View view) {
        int w = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        int h = View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY);
        view.measure(w, h);
        view.layout(0, 0, 1080, 4000);
    }

    /** The row view at this adapter position (laid out first). */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layOut(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("no row at " + position);
        }
        return holder.itemView;
    }

    /** The adapter position of the first row showing this text. */
    public static int positionOf(RecyclerView list, String text) {
        layOut(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (texts(row(list, i)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Taps the row's view with this id (the row itself when the id is 0). */
    public static void tapRow(RecyclerView list, int position, int viewId) {
        View row = row(list, position);
        View target = viewId == 0 ? row : row.findViewById(viewId);
        target.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses the row's view with this id. */
    public static void longPressRow(RecyclerView list, int position, int viewId) {
        row(list, position).findViewById(viewId).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view and lets the main looper run what it posted. */
    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until a dialog fragment of this class shows in the fragment manager (or a child of it). */
    @SuppressWarnings("unchecked")
    public static <T extends DialogFragment> T waitForDialog(FragmentManager fm, Class<T> type) {
        Object[] found = new Object[1];
        waitUntil(() -> (found[0] = find(fm, type)) != null && ((DialogFragment) found[0]).getDialog() != null);
        return (T) found[0];
    }

    private static Fragment find(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return f;
            }
            if (f.isAdded()) {
                Fragment inner = find(f.getChildFragmentManager(), type);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** The dialog's content view. */
    public static View content(DialogFragment dialog) {
        return dialog.getDialog().getWindow().getDecorView();
    }

    /** The text of the latest toast, or null. */
    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs a local database read off the main thread, as Room requires, and returns its result. */
    public static <T> T db(Callable<T> read) {
        try {
            return CompletableFuture.supplyAsync(() -> {
                try {
                    return read.call();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every descendant TextView's text, joined, for asserting what a screen shows. */
    public static String texts(View view) {
        StringBuilder b = new StringBuilder();
        collect(view, b);
        return b.toString();
    }

    private static void collect(View view, StringBuilder b) {
        if (view instanceof android.widget.TextView) {
            b.append(((android.widget.TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), b);
            }
        }
    }
}
