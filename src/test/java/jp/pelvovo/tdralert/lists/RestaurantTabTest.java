/*
 * Covers the restaurant tab. It loads the list with the favourites filter tapped before the list
 * arrives, then checks a row's details and option icons. It follows the two reserve links, which
 * ask for confirmation and carry today's date, and finishes with the star, favourites filter and
 * map steps shared with the other tabs. startedUrl reads the view intent the activity launched for
 * each reserve page.
 */
package jp.pelvovo.tdralert.lists;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;

import jp.pelvovo.tdralert.R;
import jp.pelvovo.tdralert.TDRAlert;
import jp.pelvovo.tdralert.model.TabTag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 6: the restaurant tab.
 */
public class RestaurantTabTest extends ListTabHarness {

    @Test
    public void restaurantTabListsAreasAndOpensReservePagesForToday() {
        startApp();
        // With no favourites set, the early favourites filter shows an empty list, without even
        // area headers.
        selectTabAndFilterBeforeTheListComes(TabTag.RESTAURANT, Arrays.asList());
        assertEquals(Arrays.asList("Entrance Plaza", "Popcorn Wagon", "Frontier Woods", "Frontier Grill",
                "Future Port", "Space Burger"), names());
        View grill = row("Frontier Grill");
        // the run status reads the restaurants' own status names
        assertTrue(text(grill, R.id.runStatus).startsWith("Open "));
        assertEquals("Steak and salad course", text(grill, R.id.explain));
        assertEquals("Table service", text(grill, R.id.restaurant_type));
        assertEquals("120 seats", text(grill, R.id.sheet_count));
        assertEquals("30", text(grill, R.id.waittime));
        assertEquals(View.VISIBLE, grill.findViewById(R.id.op_kids).getVisibility());
        assertEquals(View.GONE, grill.findViewById(R.id.op_alchol).getVisibility());
        // Space Burger has no reserve button, and GONE leaves no gap for it.
        assertEquals(View.GONE, row("Space Burger").findViewById(R.id.prioritysheet).getVisibility());

        // reserve pages, confirmed, with today's date
        Calendar c = Calendar.getInstance();
        // The date is built as yyyyMMdd from the local calendar; Calendar.MONTH counts from zero,
        // hence the +1, so March gives 03.
        String today = String.format("%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        tap(grill.findViewById(R.id.prioritysheet));
        confirm(TDRAlert.localizedStr("restaurant_reserve_page_confirm"));
        // The row button opens the reserve page for that restaurant's id, and the toolbar button
        // opens the index page; both append the same date.
        assertEquals("http://api-server.example/reserve/R101.html?date=" + today, startedUrl());
        tap(R.id.toolbar_reserve);
        confirm(TDRAlert.localizedStr("restaurant_reserve_page_confirm"));
        assertEquals("http://api-server.example/reserve/index.html?date=" + today, startedUrl());

        // Restaurants use push division 4.
        assertPageAndPush("Space Burger", "restaurant", "R102", 4);
        tap(R.id.toolbar_disp_favonly);
        assertEquals(Arrays.asList("Future Port", "Space Burger"), names());
        assertMapOpensFor(row("Space Burger"), "Space Burger");
    }

    private String startedUrl() {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call sees the
        // next launch.
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i.getDataString();
    }
}
