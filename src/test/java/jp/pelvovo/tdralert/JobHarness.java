package jp.pelvovo.tdralert;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;
import jp.pelvovo.tdralert.model.TabTag;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user would under Robolectric, against the API-server stand-in: starts
 * MainActivity, waits for the API answers, finds views by id or text and taps them.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class JobHarness {

    /**
     * Each step advances the looper clock and sleeps for this long.
     */
    private static final long STEP_MS = 25;
    /**
     * A wall-clock limit, because looper time moves only when step() runs.
     */
    private static final long TIMEOUT_MS = 20000;

    protected ApiServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        // TDRAlert keeps definitions and strings in static fields, which outlive one test's
        // Application in the same sandbox: they are cleared so each test starts as a new install.
        for (Field f : TDRAlert.class.getDeclaredFields()) {
            // Only non-final static Lists and Strings are reset; static fields of other types keep
            // their values between tests.
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                    && (List.class.isAssignableFrom(f.getType()) || f.getType() == String.class)) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
        // Started after the reset, so the app never sees values left over from the previous test.
        server = ApiServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Starts MainActivity and waits until inituser.php has answered and the first tab has rows.
     */
    protected MainActivity startApp() {
        // setup() runs create, start and resume, like a normal launch.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Done once a user id is saved and the server has seen at least one request.
        waitUntil(() -> !SharedData.loadUserId().isEmpty() && !server.requests().isEmpty());
        settle();
        return activity;
    }

    /**
     * Finishes the activity and starts the app again as after a process restart: TDRAlert's
     * static lists and strings are cleared, the saved preferences stay.
     */
    protected MainActivity restartApp() throws Exception {
        // Statics are cleared only after the old activity is destroyed, as after a killed process.
        controller.pause().stop().destroy();
        for (Field f : TDRAlert.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                    && (List.class.isAssignableFrom(f.getType()) || f.getType() == String.class)) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
        // Counted first so the wait needs a new request from the restarted app, not the earlier
        // ones.
        int before = server.requests().size();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitUntil(() -> server.requests().size() > before);
        settle();
        return activity;
    }

    /** Takes the network away (the app's requests go to a closed port and fail) or gives it back. */
    protected void network(boolean up) throws IOException {
        int port = server.port();
        if (!up) {
            // The port is bound and then released by try-with-resources, so nothing listens on it
            // and connections there are refused.
            try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = closed.getLocalPort();
            }
        }
        // Only the proxy port property changes; passing true points it back at the server's port.
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** The row of the list at the adapter position, scrolled into view. */
    protected View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for positions not laid out, so the list is
        // scrolled and laid out first.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lets the main looper and the background requests run until the condition holds. */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            step();
        }
    }

    /** Lets the pending answers in until no API request has come for a while. */
    protected void settle() {
        int quiet = 0;
        // Quiet means 12 steps in a row (about 300ms) with no new request; any new request resets
        // the count to 0.
        int seen = server.requests().size();
        while (quiet < 12) {
            step();
            int now = server.requests().size();
            quiet = (now == seen) ? quiet + 1 : 0;
            seen = now;
        }
    }

    private void step() {
        // idleFor runs the paused main looper, and the sleep gives the background request threads
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        try {
            Thread.sleep(STEP_MS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it.
            Thread.currentThread().interrupt();
        }
    }

    /** Taps the view and waits for what it started. */
    protected void tap(View view) {
        // performClick works on hidden views too, so a tap on a hidden view fails here instead of
        // passing unnoticed.
        if (!view.isShown()) {
            fail("not shown: " + view);
        }
        view.performClick();
        settle();
    }

    protected void tap(int id) {
        tap(activity.findViewById(id));
    }

    /** Taps the tab of the given page. */
    protected void selectTab(TabTag tab) {
        android.support.design.widget.TabLayout tabs = activity.findViewById(R.id.tabs);
        // The tab index is the page's getInt value.
        tabs.getTabAt(tab.getInt()).select();
        settle();
    }

    /** The root view of the activity, or of the dialog on top when one is shown. */
    protected View screen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog counts only while it is still showing; otherwise the activity's window is used.
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return activity.getWindow().getDecorView();
    }

    /** Texts of the shown TextViews under the view, in tree order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out, null);
        return out;
    }

    /** The first shown TextView (or Button) under the view whose text is the given text. */
    protected static TextView findText(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, null, found);
        for (TextView v : found) {
            if (v.getText().toString().equals(text)) {
                return v;
            }
        }
        // The failure message lists every shown text to help locate a mismatch.
        fail("no text \"" + text + "\" in " + texts(root));
        return null;
    }

    /** The shown RecyclerView of the current page. */
    protected RecyclerView shownList() {
        List<View> lists = new ArrayList<>();
        views(activity.getWindow().getDecorView(), RecyclerView.class, lists);
        for (View v : lists) {
            // Pages the pager keeps off screen are still isShown, but they have no visible rect.
            if (v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect())) {
                return (RecyclerView) v;
            }
        }
        fail("no list shown");
        return null;
    }

    /** Every shown view of the type under the root, in tree order. */
    protected static <T extends View> List<T> views(View root, Class<T> type) {
        List<View> all = new ArrayList<>();
        views(root, type, all);
        List<T> out = new ArrayList<>();
        for (View v : all) {
            if (v.isShown()) {
                out.add(type.cast(v));
            }
        }
        return out;
    }

    /**
     * Includes the root itself and does not check visibility; the public overload filters by
     * isShown.
     */
    private static void views(View v, Class<?> type, List<View> out) {
        if (type.isInstance(v)) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                views(g.getChildAt(i), type, out);
            }
        }
    }

    private static void collect(View v, List<String> texts, List<TextView> views) {
        // A hidden view skips its whole subtree.
        if (!v.isShown()) {
            return;
        }
        // Empty TextViews are left out of both results.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            if (texts != null) {
                texts.add(((TextView) v).getText().toString());
            }
            if (views != null) {
                views.add((TextView) v);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), texts, views);
            }
        }
    }
}
