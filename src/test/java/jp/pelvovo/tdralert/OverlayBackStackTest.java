/*
 * Opens the web page, the past wait times page and the spot list in that order and checks that
 * each back press removes the latest one. Each overlay container counts as showing while it has a
 * child; with all three open the back stack holds three entries, and the back press after the last
 * one closes finishes the activity. The second test closes the chart with its button and the spot
 * list by picking a spot, and expects both entries already gone, so one back press leaves the app.
 */
package jp.pelvovo.tdralert;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;

import jp.pelvovo.tdralert.model.TabTag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 14: the web view, the past wait times page and the spot list are laid over the tabs on the
 * back stack, and back closes them one by one before it leaves the app.
 */
public class OverlayBackStackTest extends JobHarness {

    @Test
    public void backClosesTheOverlaysOneByOne() {
        startApp();
        RecyclerView list = shownList();
        View row = row(list, 1);
        assertTrue(texts(row).contains("Steam Railway"));
        // The thumbnail opens the attraction's web page and the chart button the past wait times
        // page; the map tab's spot button then opens the spot list.
        tap(row.findViewById(R.id.thumbnail));
        tap(row.findViewById(R.id.chart));
        selectTab(TabTag.MAP);
        tap(R.id.toolbar_spot);

        ViewGroup web = activity.findViewById(R.id.webViewLayout);
        ViewGroup chart = activity.findViewById(R.id.pastWaitTimeLayout);
        ViewGroup spots = activity.findViewById(R.id.spotListLayout);
        assertEquals("http://api-server.example/page/attraction/A101.html",
                shadowOf(views(web, WebView.class).get(0)).getLastLoadedUrl());
        assertTrue(texts(chart).contains("Steam Railway"));
        assertTrue(texts(spots).contains("Restrooms"));
        // One entry per overlay.
        assertEquals(3, activity.getSupportFragmentManager().getBackStackEntryCount());

        back();
        assertEquals("web chart", shown(web, chart, spots));
        back();
        assertEquals("web", shown(web, chart, spots));
        back();
        assertEquals("", shown(web, chart, spots));
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeButtonsTakeTheirBackStackEntries() {
        startApp();
        tap(row(shownList(), 1).findViewById(R.id.chart));
        tap(activity.findViewById(R.id.pastWaitTimeLayout).findViewById(R.id.closeBtn));
        selectTab(TabTag.MAP);
        tap(R.id.toolbar_spot);
        RecyclerView spots = activity.findViewById(R.id.spotListLayout).findViewById(R.id.list);
        // Picking a spot closes the list, so its entry is taken as well as the chart's.
        tap(row(spots, 1).findViewById(R.id.linkLayout));

        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        back();
        assertTrue(activity.isFinishing());
    }

    private void back() {
        activity.onBackPressed();
        settle();
    }

    /** Which overlays show a page. */
    private static String shown(ViewGroup web, ViewGroup chart, ViewGroup spots) {
        // For example web and chart shown with the spot list empty gives "web chart"; trim drops
        // the trailing space.
        return ((web.getChildCount() > 0 ? "web " : "") + (chart.getChildCount() > 0 ? "chart " : "")
                + (spots.getChildCount() > 0 ? "spots" : "")).trim();
    }
}
