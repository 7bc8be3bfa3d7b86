package jp.pelvovo.tdralert.lists;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jp.pelvovo.tdralert.JobHarness;
import jp.pelvovo.tdralert.R;
import jp.pelvovo.tdralert.model.TabTag;
import jp.pelvovo.tdralert.tabbed.MapTabFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The list tabs on a tall screen (every row laid out), with row lookup and the taps the list
 * tabs' tests share.
 */
@Config(qualifiers = "w480dp-h2400dp")
public abstract class ListTabHarness extends JobHarness {

    /** The row of the shown list that holds the given text. */
    protected View row(String text) {
        RecyclerView list = shownList();
        View v = findText(list, text);
        // This climbs from the view holding the text up to the list's direct child, which is the
        // whole row or header.
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }

    /**
     * Opens the tab and taps its favourites filter before the tab's list has come: the list comes
     * filtered. Then all again.
     */
    protected void selectTabAndFilterBeforeTheListComes(TabTag tab, List<String> favourites) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab.getInt()).select();
        tap(R.id.toolbar_disp_favonly);
        assertEquals(favourites, names());
        tap(R.id.toolbar_disp_all);
    }

    /** The names of the shown list's headers and rows, in order. */
    protected List<String> names() {
        List<String> out = new ArrayList<>();
        RecyclerView list = shownList();
        // getChildCount counts only the rows that are laid out. The tall screen in the class's
        // Config is what makes that every row.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Headers and rows alike must hold an R.id.name TextView, or text() throws a
            // NullPointerException.
            out.add(text(list.getChildAt(i), R.id.name));
        }
        return out;
    }

    /** The text of the view with that id in the row. */
    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected static int textColor(View row, int id) {
        return ((TextView) row.findViewById(id)).getCurrentTextColor();
    }

    /** The drawable resource a view's background was made from. */
    protected static int background(View v) {
        // Drawables are compared by the resource they were made from, so on/off states are checked
        // by id rather than by pixels.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    protected static int color(View v) {
        // This is only for views whose background is a plain ColorDrawable. Any other background
        // throws a ClassCastException.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    protected int resColor(int id) {
        // The two-argument getColor needs API 23. A null theme resolves the plain colour value.
        return activity.getResources().getColor(id, null);
    }

    protected int currentPage() {
        // The page index is compared with TabTag.getInt(), so tab tags and pager pages share one
        // numbering.
        return ((ViewPager) activity.findViewById(R.id.container)).getCurrentItem();
    }

    /**
     * Pulls the shown list down by hand. The spinner's move into place ends in a view animation,
     * whose end Robolectric never reports to the view, so that end is handed to the layout's own
     * listener here, as a drawn frame would.
     */
    protected void pullToRefresh() throws Exception {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) shownList().getParent();
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Ten moves of 80px each take the finger from y=10 to y=810, an 800px pull. All events
        // share down time t.
        for (int i = 1; i <= 10; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 80, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 810, 0));
        // This is checked before the forced end, so a pull too short to trigger fails here rather
        // than later.
        assertTrue(refresh.isRefreshing());
        // The listener is read by field name, so a support library without mRefreshListener makes
        // this throw NoSuchFieldException.
        Field end = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        end.setAccessible(true);
        ((Animation.AnimationListener) end.get(refresh)).onAnimationEnd(null);
        // This lets the reload's request and the list rebuild finish before the caller checks.
        settle();
    }

    /** The shown alert dialog: checks its message and taps its OK button. */
    protected void confirm(String message) {
        // Only the latest alert dialog is looked at.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** How many requests to the stand-in began with the prefix. */
    protected long requests(String prefix) {
        // A bare name such as "attraction.php" counts every park and user. A full query narrows
        // the count to one request.
        return server.requests().stream().filter(r -> r.startsWith(prefix)).count();
    }

    protected String lastRequest() {
        List<String> r = server.requests();
        // This throws if no request has been made yet.
        return r.get(r.size() - 1);
    }

    /** The URL the web view overlay loaded; back closes the overlay. */
    protected String webPage() {
        ViewGroup layout = activity.findViewById(R.id.webViewLayout);
        List<WebView> web = views(layout, WebView.class);
        assertEquals(1, web.size());
        String url = shadowOf(web.get(0)).getLastLoadedUrl();
        activity.onBackPressed();
        settle();
        // An empty back stack proves back popped the overlay rather than leaving it stacked.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        return url;
    }

    /**
     * A row's thumbnail opens the item's page in the web view; its star, off at first, turns the
     * item's push on at the stand-in.
     */
    protected void assertPageAndPush(String name, String kind, String id, int pushDiv) {
        tap(row(name).findViewById(R.id.thumbnail));
        assertEquals("http://api-server.example/page/" + kind + "/" + id + ".html", webPage());
        View star = row(name).findViewById(R.id.alert);
        assertEquals(R.drawable.favorite_off, background(star));
        tap(star);
        assertEquals(R.drawable.favorite_on, background(star));
        // A first tap from off sends status=0, which is the "on" state, and the server records 0.
        assertEquals("setpush_individual.php?user_id=U000001&push_div=" + pushDiv + "&div_id=" + id + "&status=0", lastRequest());
        assertEquals(Integer.valueOf(0), server.user("U000001").individual(pushDiv, id));
    }

    /** The schedule tab is up with its registration dialog for the item; close shuts it. */
    protected void assertRegistration(String title, String name) {
        // Both fastpass and show registration bring up the FASTPASS page.
        assertEquals(TabTag.FASTPASS.getInt(), currentPage());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, ((TextView) dialog.findViewById(R.id.title_txt)).getText().toString());
        assertEquals(name, ((TextView) dialog.findViewById(R.id.name)).getText().toString());
        tap(dialog.findViewById(R.id.close_btn));
        assertFalse(dialog.isShowing());
    }

    /** Taps a row's map button: the map tab comes up with that item's info window. */
    protected void assertMapOpensFor(View row, String name) {
        tap(row.findViewById(R.id.map));
        assertEquals(TabTag.MAP.getInt(), currentPage());
        // the map lists its markers' titles, then the focused marker's info window
        List<String> map = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MapTabFragment) {
                map = texts(f.getView());
            }
        }
        // The name must appear twice, first as a marker title and then in the info window. If no
        // MapTabFragment is found, map stays null and this throws.
        assertTrue(map.toString(), map.indexOf(name) < map.lastIndexOf(name));
    }
}
