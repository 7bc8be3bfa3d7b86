/*
 * Checks rules the list tabs share rather than one tab's content. Each tab keeps its own filter
 * choice, and a filter that empties an area drops that area's header. The star toggles a flag on
 * the server and is hidden while the user's push is off. Wait times take a colour by their
 * minutes. Each test starts the app afresh, and the two helpers at the end compare filter button
 * drawables and a row's wait time colours.
 */
package jp.pelvovo.tdralert.lists;

import android.view.View;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import jp.pelvovo.tdralert.R;
import jp.pelvovo.tdralert.TDRAlert;
import jp.pelvovo.tdralert.model.TabTag;

import static org.junit.Assert.assertEquals;

/**
 * The rules the list tabs rest on: the filters kept per tab, the star's push states, the wait
 * time colour bands.
 */
public class ListRulesTest extends ListTabHarness {

    @Test
    public void filtersAreKeptPerTabAndLeaveOutEmptyAreas() {
        startApp();
        // With the fastpass filter, areas that have no fastpass ride, such as Entrance Plaza,
        // vanish along with their header.
        tap(R.id.toolbar_disp_fponly);
        assertEquals(Arrays.asList("Frontier Woods", "Log Flume", "Mine Train Coaster", "Future Port", "Space Coaster"), names());
        assertFilterButtons(R.drawable.disp_all_off, R.drawable.disp_fp_on, R.drawable.disp_fav_off);
        // no favourites yet: no rows and no area headers
        tap(R.id.toolbar_disp_favonly);
        assertEquals(Collections.emptyList(), names());

        // the show tab has its own filter, and no fastpass one
        selectTab(TabTag.SHOW);
        // The show tab opens on "all" even though the attraction tab was left on favourites only.
        assertFilterButtons(R.drawable.disp_all_on, R.drawable.disp_fp_off, R.drawable.disp_fav_off);
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_disp_fponly).getVisibility());
        assertEquals(Arrays.asList("Shows", "Castle Stage Show", "Night Parade"), names());

        selectTab(TabTag.ATTRACTION);
        // Back on the attraction tab, its favourites-only choice is still set and still lists
        // nothing.
        assertFilterButtons(R.drawable.disp_all_off, R.drawable.disp_fp_off, R.drawable.disp_fav_on);
        assertEquals(Collections.emptyList(), names());
        tap(R.id.toolbar_disp_all);
        assertEquals(9, names().size());
    }

    @Test
    public void starTurnsOffAgainAndHidesWhileTheUsersPushIsOff() throws Exception {
        startApp();
        View star = row("Carousel").findViewById(R.id.alert);
        // Two taps turn the star on and off again. The last request carries status=1, while a
        // single tap in assertPageAndPush sends status=0, so 0 marks a starred item here.
        tap(star);
        tap(star);
        assertEquals(R.drawable.favorite_off, background(star));
        assertEquals("setpush_individual.php?user_id=U000001&push_div=1&div_id=A102&status=1", lastRequest());
        assertEquals(Integer.valueOf(1), server.user("U000001").individual(1, "A102"));
        // The refresh reloads from the server, so a star that stays off shows the flag was stored
        // and not only redrawn.
        pullToRefresh();
        assertEquals(R.drawable.favorite_off, background(row("Carousel").findViewById(R.id.alert)));

        // with the user's push switched off the stand-in answers MASTER_OFF: no stars
        TDRAlert.httpSetUserpush(0, activity, null);
        settle();
        pullToRefresh();
        // Both the unstarred row and another row lose the star. INVISIBLE keeps the star's space
        // in each row.
        assertEquals(View.INVISIBLE, row("Carousel").findViewById(R.id.alert).getVisibility());
        assertEquals(View.INVISIBLE, row("Log Flume").findViewById(R.id.alert).getVisibility());
    }

    @Test
    public void waitTimesTakeTheColourOfTheirBand() {
        startApp();
        // Sample minutes and their bands: 15 gives band 1, 55 band 2, 70 band 3 and 95 band 4.
        assertWait("Steam Railway", "15", R.color.waitLevel1);
        assertWait("Mine Train Coaster", "55", R.color.waitLevel2);
        assertWait("Log Flume", "70", R.color.waitLevel3);
        assertWait("Space Coaster", "95", R.color.waitLevel4);
        selectTab(TabTag.RESTAURANT);
        assertWait("Popcorn Wagon", "5", R.color.waitLevel1);
        assertWait("Frontier Grill", "30", R.color.waitLevel2);

        // The park button switches the restaurant tab to the other park, whose suspended
        // restaurant greys its status and hides its wait time.
        tap(R.id.toolbar_park);
        View curry = row("Volcano Curry");
        assertEquals("Suspended", text(curry, R.id.runStatus));
        assertEquals(resColor(R.color.font_disabled_color), textColor(curry, R.id.runStatus));
        assertEquals(View.INVISIBLE, curry.findViewById(R.id.waittimeLayout).getVisibility());
        selectTab(TabTag.GREET);
        assertWait("Meet the Sailor Duck", "30", R.color.waitLevel2);
        // The attraction tab now lists the other park's rides as well, so the park choice holds
        // across tabs.
        selectTab(TabTag.ATTRACTION);
        assertWait("Harbor Boat", "20", R.color.waitLevel1);
        assertWait("Underground Ride", "60", R.color.waitLevel3);
    }

    /**
     * Each argument is a drawable resource id, matched against the id each filter button's
     * background was made from.
     */
    private void assertFilterButtons(int all, int fp, int fav) {
        assertEquals(all, background(activity.findViewById(R.id.toolbar_disp_all)));
        assertEquals(fp, background(activity.findViewById(R.id.toolbar_disp_fponly)));
        assertEquals(fav, background(activity.findViewById(R.id.toolbar_disp_favonly)));
    }

    /**
     * Both the number and its minutes label must carry the band's colour.
     */
    private void assertWait(String name, String minutes, int band) {
        View row = row(name);
        assertEquals(minutes, text(row, R.id.waittime));
        assertEquals(resColor(band), textColor(row, R.id.waittime));
        assertEquals(resColor(band), textColor(row, R.id.waittimeMinutes));
    }
}
