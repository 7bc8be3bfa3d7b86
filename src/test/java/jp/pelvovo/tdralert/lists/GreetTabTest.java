/*
 * Drives the greeting tab through the shared list-tab harness: it starts the app, opens the tab
 * with the favourites filter tapped before the list loads, checks a row's time slots and wait time
 * and another row's cancelled look, then stars one item and follows its chart and map buttons. The
 * steps share one test because later ones lean on earlier state, such as the star set before the
 * favourites filter is read again.
 */
package jp.pelvovo.tdralert.lists;

import android.view.View;

import org.junit.Test;

import java.util.Arrays;

import jp.pelvovo.tdralert.R;
import jp.pelvovo.tdralert.model.TabTag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 5: the greeting tab.
 */
public class GreetTabTest extends ListTabHarness {

    @Test
    public void greetingTabListsWaitsAndTimesAndItsButtonsLeadOn() {
        startApp();
        // With no star set yet, the early favourites filter still keeps the "Greetings" header,
        // though no row sits under it.
        selectTabAndFilterBeforeTheListComes(TabTag.GREET, Arrays.asList("Greetings"));
        assertEquals(Arrays.asList("Greetings", "Meet the Mouse Captain", "Princess Garden"), names());
        View captain = row("Meet the Mouse Captain");
        assertTrue(text(captain, R.id.runStatus1).startsWith("Ended "));
        assertTrue(text(captain, R.id.runStatus2).startsWith("Open "));
        assertTrue(text(captain, R.id.runStatus3).startsWith("Upcoming "));
        // Time slots a greeting does not use are GONE, so they take no room in the row.
        assertEquals(View.GONE, captain.findViewById(R.id.runStatus4).getVisibility());
        assertEquals("40", text(captain, R.id.waittime));
        View garden = row("Princess Garden");
        assertTrue(text(garden, R.id.runStatus2).startsWith("Cancelled "));
        assertEquals(resColor(R.color.font_disabled_color), textColor(garden, R.id.runStatus2));
        assertEquals(View.INVISIBLE, garden.findViewById(R.id.waittimeLayout).getVisibility());

        // Greetings use push division 2, and the chart request below uses category 2 for the same
        // id.
        assertPageAndPush("Princess Garden", "greeting", "G102", 2);
        tap(R.id.toolbar_disp_favonly);
        assertEquals(Arrays.asList("Greetings", "Princess Garden"), names());

        tap(row("Princess Garden").findViewById(R.id.chart));
        assertTrue(texts(activity.findViewById(R.id.pastWaitTimeLayout)).contains("Princess Garden"));
        assertEquals(1, requests("today_waittime.php?user_id=U000001&category=2&id=G102"));
        activity.onBackPressed();
        settle();

        assertMapOpensFor(row("Princess Garden"), "Princess Garden");
    }
}
