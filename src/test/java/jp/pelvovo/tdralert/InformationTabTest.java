/*
 * Opens the information tab, checks the request for park 1, then reads every row of the shown list
 * as its visible texts and compares the first twelve rows to the expected layout. Row 12 holds the
 * week's weather and is checked by pattern, since the temperatures vary. Six rows are then tapped
 * in turn. Each must load its page in a WebView inside webViewLayout, and that WebView must be
 * gone after back.
 */
package jp.pelvovo.tdralert;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import jp.pelvovo.tdralert.model.TabTag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 10: the information tab shows parkinfo.php's today, events, blog, more links and the week's
 * weather; its rows open their pages in the web view.
 */
public class InformationTabTest extends JobHarness {

    /**
     * Base URL that each expected page path is appended to.
     */
    private static final String PARK = "http://api-server.example/park/1/";

    @Test
    public void informationTabShowsTodayEventsBlogAndWeekWeatherAndOpensTheirPages() {
        startApp();
        selectTab(TabTag.INFO);
        assertTrue(server.requests().contains("parkinfo.php?user_id=U000001&park=1"));

        RecyclerView list = shownList();
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(texts(row(list, i)));
        }
        LocalDate today = LocalDate.now();
        assertEquals(Arrays.asList(
                Arrays.asList("Land Park today"),
                Arrays.asList("Date", today.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")), "Hours", "08:00 - 22:00", day(today), rows.get(1).get(5), rows.get(1).get(6)),
                Arrays.asList("Closed facilities"),
                Arrays.asList("Events"), Arrays.asList("Spring flower festival"), Arrays.asList("Fireworks at night"), Arrays.asList("More"),
                Arrays.asList("Blog"), Arrays.asList("Behind the new show"), Arrays.asList("Seasonal menu"), Arrays.asList("More"),
                Arrays.asList("Weekly weather")), rows.subList(0, 12));
        // the week: the six days after today, each with its high and low temperature
        List<String> week = rows.get(12);
        // Six days times three texts (day, high, low) gives 18.
        assertEquals(18, week.size());
        for (int d = 1; d <= 6; d++) {
            // Day d's label sits at index 3(d-1) and its temperatures at 3d-2 and 3d-1. For d = 2
            // those indexes are 3, 4 and 5.
            assertEquals(day(today.plusDays(d)), week.get(3 * (d - 1)));
            assertTrue(week.get(3 * d - 2).matches("-?\\d+\u2103") && week.get(3 * d - 1).matches("-?\\d+\u2103"));
        }
        assertTrue(rows.get(1).get(5).matches("-?\\d+\u2103"));

        // today, closed facilities, an event, the events' more, a blog entry, the blog's more
        int[] rowsToTap = {1, 2, 5, 6, 8, 10};
        // Each page pairs with the row index at the same position in rowsToTap.
        String[] pages = {"today.html", "closed.html", "event/land-fireworks.html", "event/index.html",
                "blog/land-backstage.html", "blog/index.html"};
        for (int i = 0; i < rowsToTap.length; i++) {
            tap(row(list, rowsToTap[i]));
            View overlay = activity.findViewById(R.id.webViewLayout);
            WebView web = views(overlay, WebView.class).get(0);
            assertEquals(PARK + pages[i], shadowOf(web).getLastLoadedUrl());
            // Back pops the web view fragment, and the check below requires that no WebView is
            // left shown before the next tap.
            activity.onBackPressed();
            settle();
            assertTrue(views(overlay, WebView.class).isEmpty());
        }
    }

    private static String day(LocalDate d) {
        // Day of month with the US short weekday in parentheses, for example "3(Fri)".
        return d.getDayOfMonth() + "(" + d.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US) + ")";
    }
}
