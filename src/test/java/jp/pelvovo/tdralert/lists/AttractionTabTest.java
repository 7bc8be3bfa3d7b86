package jp.pelvovo.tdralert.lists;

import android.view.View;

import org.junit.Test;

import java.util.Arrays;

import jp.pelvovo.tdralert.R;
import jp.pelvovo.tdralert.TDRAlert;
import jp.pelvovo.tdralert.model.TabTag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * Job 3: the attraction tab.
 */
public class AttractionTabTest extends ListTabHarness {

    @Test
    public void attractionTabListsEachAreaAndItsRowButtonsLeadOn() throws Exception {
        startApp();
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
        assertEquals(View.INVISIBLE, spinner.findViewById(R.id.fpLayout).getVisibility());
        assertEquals(View.INVISIBLE, spinner.findViewById(R.id.waittimeLayout).getVisibility());

        // the star reaches the stand-in and comes back from it on a pull to refresh
        assertPageAndPush("Carousel", "attraction", "A102", 1);
        Object adapter = shownList().getAdapter();
        long loads = requests("attraction.php");
        pullToRefresh();
        assertEquals(loads + 1, requests("attraction.php"));
        assertNotSame(adapter, shownList().getAdapter());
        assertEquals(R.drawable.favorite_on, background(row("Carousel").findViewById(R.id.alert)));

        // chart: the past wait times page of the item
        tap(row("Log Flume").findViewById(R.id.chart));
        assertTrue(texts(activity.findViewById(R.id.pastWaitTimeLayout)).contains("Log Flume"));
        assertEquals(1, requests("today_waittime.php?user_id=U000001&category=1&id=A103"));
        activity.onBackPressed();
        settle();

        // fastpass icon: the schedule tab's fastpass registration for the item
        tap(row("Log Flume").findViewById(R.id.fpIcon));
        assertRegistration(TDRAlert.localizedStr("fastpass_regist_title"), "Log Flume");

        selectTab(TabTag.ATTRACTION);
        assertMapOpensFor(row("Log Flume"), "Log Flume");
    }
}
