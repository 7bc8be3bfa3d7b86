package jp.pelvovo.tdralert.lists;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import jp.pelvovo.tdralert.MainActivity;
import jp.pelvovo.tdralert.R;
import jp.pelvovo.tdralert.TDRAlert;
import jp.pelvovo.tdralert.model.TabTag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * Job 3: the attraction tab.
 */
public class AttractionTabTest extends ListTabHarness {

    @Test
    public void attractionTabListsEachAreaAndItsRowButtonsLeadOn() throws Exception {
        // This first start only gives the test an activity. The offline restart below is the one
        // that matters.
        startApp();
        // a start with no network, a filter tapped before any list has come: the next start's
        // list comes filtered
        network(false);
        // The first activity is torn down in full before the fresh one is built, so the filter tap
        // lands on an activity whose list request failed offline.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        tap(R.id.toolbar_disp_favonly);
        network(true);
        // The network is back for this start, so the list arrives under the favourites filter
        // picked while offline. With no favourites yet, that list is empty.
        restartApp();
        assertEquals(Arrays.asList(), names());
        tap(R.id.toolbar_disp_all);
        // rows under their area headers, with run status, fastpass and wait time
        assertEquals(Arrays.asList("Entrance Plaza", "Steam Railway", "Carousel", "Frontier Woods", "Log Flume",
                "Mine Train Coaster", "Future Port", "Space Coaster", "Rocket Spinner"), names());
        View flume = row("Log Flume");
        assertTrue(text(flume, R.id.runStatus).startsWith("Operating "));
        assertTrue(text(flume, R.id.fpStatus).startsWith("Issuing "));
        assertEquals("70", text(flume, R.id.waittime));
        assertEquals("All issued", text(row("Mine Train Coaster"), R.id.fpStatus));
        View spinner = row("Rocket Spinner");
        assertTrue(text(spinner, R.id.runStatus).startsWith("Suspended"));
        // A suspended item hides its fastpass and wait layouts as INVISIBLE, not GONE, so they
        // still take up their space in the row.
        assertEquals(View.INVISIBLE, spinner.findViewById(R.id.fpLayout).getVisibility());
        assertEquals(View.INVISIBLE, spinner.findViewById(R.id.waittimeLayout).getVisibility());

        // the star reaches the stand-in and comes back from it on a pull to refresh
        assertPageAndPush("Carousel", "attraction", "A102", 1);
        Object adapter = shownList().getAdapter();
        // This is counted before the pull, so the check after it proves exactly one new
        // attraction.php request.
        long loads = requests("attraction.php");
        pullToRefresh();
        assertEquals(loads + 1, requests("attraction.php"));
        // A new adapter object shows the list was rebuilt from the reload, so the star check after
        // it reads the server's answer rather than the old row.
        assertNotSame(adapter, shownList().getAdapter());
        assertEquals(R.drawable.favorite_on, background(row("Carousel").findViewById(R.id.alert)));
        // a pull to refresh that fails ends the spinner and keeps the list
        network(false);
        pullToRefresh();
        network(true);
        assertFalse(((SwipeRefreshLayout) shownList().getParent()).isRefreshing());
        assertEquals(R.drawable.favorite_on, background(row("Carousel").findViewById(R.id.alert)));

        // chart: the past wait times page of the item
        tap(row("Log Flume").findViewById(R.id.chart));
        assertTrue(texts(activity.findViewById(R.id.pastWaitTimeLayout)).contains("Log Flume"));
        // Attractions ask with category 1, the same number as their push_div.
        assertEquals(1, requests("today_waittime.php?user_id=U000001&category=1&id=A103"));
        activity.onBackPressed();
        settle();

        // fastpass icon: the schedule tab's fastpass registration for the item
        tap(row("Log Flume").findViewById(R.id.fpIcon));
        assertRegistration(TDRAlert.localizedStr("fastpass_regist_title"), "Log Flume");

        // The fastpass registration left the schedule tab up, so the attraction tab is selected
        // again before the map button.
        selectTab(TabTag.ATTRACTION);
        assertMapOpensFor(row("Log Flume"), "Log Flume");
    }
}
