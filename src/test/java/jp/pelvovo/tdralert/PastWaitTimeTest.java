/*
 * Opens the past wait times page from a row's chart button and checks the line chart built from
 * the server's answer. The first test checks five lines of hourly points from a start that depends
 * on the current hour, FastPass end limit lines, a switched-off line that stays off on reopening,
 * an answer dropped after the page is closed, and a line added for a day picked in the date
 * picker. The second starts with a saved day, checks that each line button removes and restores
 * only its own line and colour, and that the target day button clears the saved day instead of
 * opening the picker.
 */
package jp.pelvovo.tdralert;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.pelvovo.tdralert.model.PastWaitChart;
import jp.pelvovo.tdralert.tabbed.PastWaitTimeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 12: the past wait times page, opened by a row's chart button.
 */
public class PastWaitTimeTest extends JobHarness {

    /**
     * Labels in the order of the line buttons and of PastWaitChart values; the second test relies
     * on index i matching in all three.
     */
    private static final List<String> FIVE_LINES = Arrays.asList(
            "Holiday, sun", "Holiday, rain", "Weekday, sun", "Weekday, rain", "Today");

    /** The stand-in's chart start (minutes): six hours back, between 00:00 and 09:00. */
    private static int chartStart() {
        // Example: at 14:xx, 14 - 6 = 8 gives 480; at 03:xx the max gives 0; at 20:xx the min caps
        // it at 9, giving 540.
        return Math.min(Math.max(LocalTime.now().getHour() - 6, 0), 9) * 60;
    }

    @Test
    public void chartButtonShowsTodayAndAveragesKeepsTogglesAndAddsAPickedDay() {
        startApp();
        openChart("Log Flume");
        assertTrue(server.requests().contains("today_waittime.php?user_id=U000001&category=1&id=A103&targetday="));
        View page = activity.findViewById(R.id.pastWaitTimeLayout);
        assertEquals(Arrays.asList("Wait times", "Log Flume"), texts(page).subList(0, 2));

        int start = chartStart();
        CombinedChart chart = page.findViewById(R.id.chartView);
        assertEquals(FIVE_LINES, labels(chart));
        // Every line has one point per hour from the start, each with a positive wait.
        for (LineDataSet line : chart.getData().getLineData().getDataSets()) {
            for (int i = 0; i < line.getValues().size(); i++) {
                assertEquals(start + 60 * i, line.getValues().get(i).getX(), 0);
                assertTrue(line.getValues().get(i).getY() > 0);
            }
        }
        // 15 points cover start through start plus 14 hours, matching the axis maximum.
        assertEquals(15, chart.getData().getLineData().getDataSets().get(0).getValues().size());
        // the axis from start_time and end_time, the averaged FastPass ends as limit lines
        assertEquals(start, chart.getXAxis().getAxisMinimum(), 0);
        assertEquals(start + 14 * 60, chart.getXAxis().getAxisMaximum(), 0);
        // The four averaged FastPass ends lie 285, 375, 465 and 570 minutes after the start.
        assertEquals(Arrays.asList(start + 285f, start + 375f, start + 465f, start + 570f), limits(chart));

        // a line switched off stays off when the page is opened again
        tap(page.findViewById(R.id.holidaySunney));
        assertEquals(FIVE_LINES.subList(1, 5), labels(chart));
        tap(page.findViewById(R.id.closeBtn));
        assertEquals(0, ((ViewGroup) page).getChildCount());
        // closed again before its answer has come: the answer is dropped
        chartButton("Log Flume").performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        page.findViewById(R.id.closeBtn).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        settle();
        assertEquals(0, ((ViewGroup) page).getChildCount());
        openChart("Log Flume");
        chart = page.findViewById(R.id.chartView);
        // The Holiday, sun line is still off, as the toggle was kept.
        assertEquals(FIVE_LINES.subList(1, 5), labels(chart));

        // a day picked in the date picker: past_waittime.php's encrypted answer becomes a line
        tap(page.findViewById(R.id.targetday));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate day = LocalDate.now().minusDays(3);
        // The picker counts months from 0, hence the minus one.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        // LocalDate prints as yyyy-mm-dd, the form targetday takes in the request.
        assertTrue(server.requests().contains("past_waittime.php?user_id=U000001&category=1&id=A103&targetday=" + day));
        List<String> withDay = new ArrayList<>(FIVE_LINES.subList(1, 5));
        withDay.add(day.toString());
        assertEquals(withDay, labels(chart));
        assertEquals(15, chart.getData().getLineData().getDataSets().get(4).getValues().size());
        // The picked day's answer moves the fourth limit line to 270 minutes after the start.
        assertEquals(start + 270f, limits(chart).get(3), 0);
        assertEquals(day.toString(), ((Button) page.findViewById(R.id.targetday)).getText().toString());
    }

    @Test
    public void lineButtonsToggleTheirOwnLineAndTheTargetDayButtonClearsTheDay() {
        // Saved before start so the first opening already asks for the day along with today.
        SharedData.savePastWaitTimeTargetday(LocalDate.now().minusDays(1).toString());
        startApp();
        openChart("Steam Railway");
        View page = activity.findViewById(R.id.pastWaitTimeLayout);
        CombinedChart chart = page.findViewById(R.id.chartView);
        // the saved day comes with today_waittime.php; an item without FastPass has no fp_end, so
        // the four averaged limit lines fall to minute 0 and only the first keeps its label
        List<String> six = new ArrayList<>(FIVE_LINES);
        six.add(LocalDate.now().minusDays(1).toString());
        assertEquals(six, labels(chart));
        assertEquals(Arrays.asList(0f, 0f, 0f, 0f), limits(chart));
        assertEquals("FP end", chart.getXAxis().getLimitLines().get(0).getLabel());
        assertEquals("", chart.getXAxis().getLimitLines().get(1).getLabel());

        int[] buttons = {R.id.holidaySunney, R.id.holidayRainy, R.id.weekdaySunney, R.id.weekdayRainy, R.id.today};
        // The colour a switched-off button takes; each button's own colour is read before its tap
        // and must return after the second tap.
        int disabled = ContextCompat.getColor(activity, R.color.chartDisable);
        for (int i = 0; i < buttons.length; i++) {
            Button button = page.findViewById(buttons[i]);
            int on = color(button);
            tap(button);
            List<String> without = new ArrayList<>(six);
            without.remove(i);
            assertEquals(without, labels(chart));
            assertEquals(disabled, color(button));
            assertFalse(SharedData.loadPastWaitTimeChartEnable(PastWaitChart.values()[i]));
            tap(button);
            assertEquals(six, labels(chart));
            assertEquals(on, color(button));
        }

        // with a day saved, the target day button clears it without opening the picker
        tap(page.findViewById(R.id.targetday));
        assertEquals(FIVE_LINES, labels(chart));
        assertEquals("", SharedData.loadPastWaitTimeTargetday());
        assertEquals("Pick a day", ((Button) page.findViewById(R.id.targetday)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    }

    private void openChart(String name) {
        tap(chartButton(name));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.pastWaitTimeLayout) instanceof PastWaitTimeFragment);
    }

    private View chartButton(String name) {
        RecyclerView list = shownList();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (texts(row).contains(name)) {
                return row.findViewById(R.id.chart);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static List<String> labels(CombinedChart chart) {
        List<String> out = new ArrayList<>();
        for (LineDataSet line : chart.getData().getLineData().getDataSets()) {
            out.add(line.getLabel());
        }
        return out;
    }

    private static List<Float> limits(CombinedChart chart) {
        List<Float> out = new ArrayList<>();
        for (LimitLine line : chart.getXAxis().getLimitLines()) {
            out.add(line.getLimit());
        }
        return out;
    }

    private static int color(Button button) {
        // Reads the fill colour of the button's GradientDrawable background; any other background
        // type throws ClassCastException.
        return ((GradientDrawable) button.getBackground()).getColor().getDefaultColor();
    }
}
