/*
 * Exercises the schedule tab through its dialogs. The first test adds a fastpass, a show and a
 * free time, checks their views on the hourly timeline and the MyAlarmReceiver alarms held by
 * AlarmManager, then deletes the fastpass. A second test seeds saved items directly and reads back
 * each view's offset and height in dp, and which items and next-fastpass time are dropped. A third
 * fixes the pickers' rounding to five minutes and when a clock time is taken as tomorrow. The
 * helpers compare times to the minute, through hm, at and alarm, so the tests tolerate seconds
 * passing while they run.
 */
package jp.pelvovo.tdralert;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import jp.pelvovo.tdralert.model.ScheduleCategory;
import jp.pelvovo.tdralert.model.ScheduleItem;
import jp.pelvovo.tdralert.model.TabTag;
import jp.pelvovo.tdralert.push.MyAlarmReceiver;
import jp.pelvovo.tdralert.view.ScheduleFPView;
import jp.pelvovo.tdralert.view.ScheduleFreeView;
import jp.pelvovo.tdralert.view.ScheduleShowView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 9: the schedule tab.
 */
public class ScheduleTabTest extends JobHarness {

    /**
     * One minute in milliseconds; alarm() divides triggers by it so alarms compare to the minute.
     */
    private static final long MIN = 60000;

    @Test
    public void registerFastpassShowAndFreeTimeThenDeleteTheFastpass() {
        startApp();
        // The HH:00 label of the hour two hours ago, since substring(0, 3) keeps "HH:". The
        // assertion recomputes it in case the hour turned between the two reads.
        String first = hm(System.currentTimeMillis() - 120 * MIN).substring(0, 3) + "00";
        selectTab(TabTag.FASTPASS);
        // the hours from 2 h back to 12 h ahead
        List<String> hours = texts(activity.findViewById(R.id.timeline_layout));
        // Two hours back through twelve ahead, both ends included: -2 to +12 is 15 lines.
        assertEquals(15, hours.size());
        assertTrue(hours.get(0), hours.get(0).equals(first)
                || hours.get(0).equals(hm(System.currentTimeMillis() - 120 * MIN).substring(0, 3) + "00"));

        // +FP: the park's first fastpass attraction, a ride time from the picker
        tap(R.id.toolbar_fpplus);
        assertEquals("Log Flume", text(top(), R.id.name));
        // An hour ahead on the five-minute grid the picker offers, so pickTime can set it exactly.
        long ride = fiveMinutesFromNow(60);
        tap(top().findViewById(R.id.ridetime_btn));
        pickTime(ride);
        // The next-fastpass time the dialog filled in; at() turns its HH:mm back into a time so
        // the code-0 alarm can be matched.
        long next = at(text(top(), R.id.nexttime_btn));
        tap(top().findViewById(R.id.regist_btn));

        // +show: the thumbnail tapped before the shows have come, then a time of the show's schedule
        activity.findViewById(R.id.toolbar_showplus).performClick();
        // Clicked directly, then the pending fragment transaction is run so the show dialog is
        // showing before top() looks for its thumbnail.
        activity.getSupportFragmentManager().executePendingTransactions();
        tap(top().findViewById(R.id.thumbnail));
        assertEquals("Castle Stage Show", text(top(), R.id.name));
        tap(top().findViewById(R.id.showtime3));
        // The timeline shows this start and a range ending 25 minutes later.
        long show = at(text(top(), R.id.alarm_time_btn));
        tap(top().findViewById(R.id.execute_btn));

        // +free: a name, a start from the time picker and a length from the item picker
        tap(R.id.toolbar_freeplus);
        ((TextView) top().findViewById(R.id.schedule_name)).setText("Lunch");
        long free = fiveMinutesFromNow(180);
        tap(top().findViewById(R.id.freetime_btn));
        pickTime(free);
        // Value 3 on the length picker; the timeline and the reopened dialog both expect it as 60
        // minutes.
        tap(top().findViewById(R.id.timespan_btn));
        ((NumberPicker) top().findViewById(R.id.picker_number)).setValue(3);
        tap(findText(top(), "OK"));
        tap(top().findViewById(R.id.regist_btn));

        // the three items on the timeline
        ViewGroup items = activity.findViewById(R.id.fastpass_layout);
        assertEquals(3, items.getChildCount());
        // The fastpass view shows only its ride time and name; the show and free views show
        // ranges, the free one with its length.
        assertEquals(Arrays.asList(hm(ride), "Log Flume"), texts(views(items, ScheduleFPView.class).get(0)));
        assertEquals(Arrays.asList(hm(show) + " - " + hm(show + 25 * MIN), "Castle Stage Show"),
                texts(views(items, ScheduleShowView.class).get(0)));
        assertEquals(Arrays.asList(hm(free) + " - " + hm(free + 60 * MIN) + " (60min)", "Lunch"),
                texts(views(items, ScheduleFreeView.class).get(0)));

        // their alarms, 5 minutes early; the next fastpass alarm has request code 0
        List<ScheduleItem> saved = SharedData.loadScheduleItemList();
        assertEquals(3, saved.size());
        // Alarm types by item: 1 ride, 2 next fastpass with no uuid, 3 show, 4 free time, listed
        // in that order.
        assertEquals(Arrays.asList(
                alarm(saved.get(0).requestCode, 1, saved.get(0).uuid, ride - 5 * MIN),
                alarm(0, 2, null, next - 5 * MIN),
                alarm(saved.get(1).requestCode, 3, saved.get(1).uuid, show - 5 * MIN),
                alarm(saved.get(2).requestCode, 4, saved.get(2).uuid, free - 5 * MIN)), alarms());

        // tapping the fastpass opens it for deletion; deleting cancels its alarm
        tap(views(items, ScheduleFPView.class).get(0));
        // regist_btn of the opened fastpass, then the OK of the confirming dialog.
        tap(top().findViewById(R.id.regist_btn));
        tap(findText(top(), "OK"));
        assertEquals(2, items.getChildCount());
        assertTrue(views(items, ScheduleFPView.class).isEmpty());
        assertEquals(2, SharedData.loadScheduleItemList().size());
        // Four alarms less the deleted ride alarm; the code-0 next-fastpass alarm remains.
        assertEquals(3, alarms().size());
        assertFalse(alarms().contains(alarm(saved.get(0).requestCode, 1, saved.get(0).uuid, ride - 5 * MIN)));

        // the saved free time opens with its own length
        tap(views(items, ScheduleFreeView.class).get(0));
        assertEquals("60", text(top(), R.id.timespan_btn));
    }

    @Test
    public void timelinePlacesItemsByTimeShiftsOverlapsAndDropsPastOnes() throws InterruptedException {
        startApp();
        Calendar c = Calendar.getInstance();
        // From :59:51 on, the 11 s sleep carries the clock into the next hour before hour is
        // taken, so every item is placed against one hour.
        if (c.get(Calendar.MINUTE) == 59 && c.get(Calendar.SECOND) > 50) {
            Thread.sleep(11000);   // not across the change of the hour
            c = Calendar.getInstance();
        }
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 30);
        c.set(Calendar.MILLISECOND, 0);
        long hour = c.getTimeInMillis();   // 30 s after the start of this hour
        // Items relative to the hour: 3 h back (older than the first line), 2 h back, now, +20 min
        // lasting 60 min, and +3 h.
        ScheduleItem gone = item(ScheduleCategory.FASTPASS, "A103", hour - 180 * MIN, 0);
        ScheduleItem top = item(ScheduleCategory.FASTPASS, "A103", hour - 120 * MIN, 0);
        ScheduleItem show = item(ScheduleCategory.SHOW, "S101", hour, 0);
        ScheduleItem free = item(ScheduleCategory.FREE, "", hour + 20 * MIN, 60);
        ScheduleItem later = item(ScheduleCategory.FASTPASS, "A105", hour + 180 * MIN, 0);
        SharedData.saveScheduleItemList(Arrays.asList(gone, top, show, free, later));
        // A next-fastpass time 3 h back, expected to be cleared to 0 along with the old item.
        SharedData.saveFPNextTime(hour - 180 * MIN);
        selectTab(TabTag.FASTPASS);

        // y = 14 dp + 80 dp an hour from 2 h back; an item overlapping the one before moves 40 dp right
        ViewGroup items = activity.findViewById(R.id.fastpass_layout);
        float dp = activity.getResources().getDisplayMetrics().density;
        List<String> placed = new ArrayList<>();
        // x 80 is the base column. The show sits at 174 = 14 + 2 × 80 and is 40 dp high, so the
        // free item near 201 starts inside it and moves to 120. The later fastpass sits at 414 =
        // 14 + 5 × 80; the free item ends above it, so it stays at 80.
        for (int i = 0; i < items.getChildCount(); i++) {
            View v = items.getChildAt(i);
            placed.add(Math.round(v.getTranslationX() / dp) + "," + Math.round(v.getTranslationY() / dp)
                    + " h" + Math.round(v.getLayoutParams().height / dp));
        }
        assertEquals(Arrays.asList("80,15 h80", "80,174 h40", "120,201 h80", "80,414 h80"), placed);

        // the item and the next fastpass time more than 2 h before this hour are dropped
        List<String> kept = new ArrayList<>();
        for (ScheduleItem it : SharedData.loadScheduleItemList()) {
            kept.add(it.uuid);
        }
        // Order is kept and only the 3 h old item is gone.
        assertEquals(Arrays.asList(top.uuid, show.uuid, free.uuid, later.uuid), kept);
        assertEquals(0, SharedData.loadFPNextTime());
    }

    @Test
    public void timesRoundUpToFiveMinutesAndEarlyHoursAreTomorrowOnceLater() {
        startApp();
        selectTab(TabTag.FASTPASS);
        int nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        // +FP shows now and 2 h later rounded up to 5 minutes; 05:55 is taken as tomorrow after 5:00
        tap(R.id.toolbar_fpplus);
        // Now and two hours on, rounded up; assertRoundedUp accepts either side of a minute
        // turning.
        assertRoundedUp(0, text(top(), R.id.ridetime_btn));
        assertRoundedUp(120, text(top(), R.id.nexttime_btn));
        tap(top().findViewById(R.id.ridetime_btn));
        pickTime(day(0, 5, 55));
        tap(top().findViewById(R.id.regist_btn));
        // nowHour > 5 starts at 06:00, so during 05:xx the expected 05:55 is still today.
        long fp = day(nowHour > 5 ? 1 : 0, 5, 55);

        // +show: 00:00 is tomorrow after midnight's hour
        tap(R.id.toolbar_showplus);
        assertRoundedUp(0, text(top(), R.id.alarm_time_btn));
        tap(top().findViewById(R.id.alarm_time_btn));
        pickTime(day(0, 0, 0));
        tap(top().findViewById(R.id.execute_btn));
        // Midnight counts as tomorrow from 01:00 on; only during hour 0 is it today.
        long show = day(nowHour > 0 ? 1 : 0, 0, 0);

        // +free: 06:00 stays today even when past
        tap(R.id.toolbar_freeplus);
        assertRoundedUp(0, text(top(), R.id.freetime_btn));
        tap(top().findViewById(R.id.freetime_btn));
        pickTime(day(0, 6, 0));
        tap(top().findViewById(R.id.regist_btn));

        // a second fastpass: a new ride-time code from 1 to 1000000, the next-fastpass alarm (code 0) replaced
        tap(R.id.toolbar_fpplus);
        // The second fastpass keeps its default ride time; only its next time is read, for the
        // type-2 alarm that takes over code 0.
        long next = at(text(top(), R.id.nexttime_btn));
        tap(top().findViewById(R.id.regist_btn));

        List<String> byType = new ArrayList<>();
        List<Integer> codes = new ArrayList<>();
        for (String a : alarms()) {
            // alarm() text splits into code, "type", type, uuid, "at" and minute (a null uuid is
            // still one token, "null"), so f[2] is the type and f[5] the trigger minute.
            String[] f = a.split(" ");
            byType.add(f[2] + " " + f[5]);
            codes.add(Integer.parseInt(f[0]));
        }
        assertEquals(5, byType.size());
        assertTrue(byType.toString(), byType.contains("1 " + (fp - 5 * MIN) / MIN));
        assertTrue(byType.toString(), byType.contains("3 " + (show - 5 * MIN) / MIN));
        assertTrue(byType.toString(), byType.contains("4 " + (day(0, 6, 0) - 5 * MIN) / MIN));
        assertTrue(byType.toString(), byType.contains("2 " + (next - 5 * MIN) / MIN));
        // One code-0 alarm means the first next-fastpass alarm was replaced, not added; five
        // distinct codes mean no two alarms share one.
        assertEquals(1, Collections.frequency(codes, 0));
        assertEquals(5, new HashSet<>(codes).size());
        for (int code : codes) {
            assertTrue(code >= 0 && code <= 1000000);
        }
    }

    private static ScheduleItem item(ScheduleCategory category, String divId, long time, int timespan) {
        ScheduleItem it = new ScheduleItem();
        it.uuid = UUID.randomUUID().toString();
        it.category = category;
        it.divId = divId;
        it.alarmTime = time;
        it.timespan = timespan;
        it.name = category == ScheduleCategory.FREE ? "Rest" : null;
        // Math.random() is below 1, so the code runs from 1 to 1000000 and never takes 0, the
        // next-fastpass alarm's code.
        it.requestCode = 1 + (int) (Math.random() * 1000000);
        return it;
    }

    /** hour:minute of today + days */
    private static long day(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** the button shows now + minutes rounded up to 5 minutes (as the clock read before or after) */
    private static void assertRoundedUp(int minutes, String shown) {
        // before is the value had the clock read a minute earlier, covering a minute turning while
        // the dialog filled its button.
        String before = hm(fiveMinutesFromNow(minutes - 1));
        String after = hm(fiveMinutesFromNow(minutes));
        assertTrue(shown + " " + after, shown.equals(after) || shown.equals(before));
        // shown is "HH:mm", so substring(3) is the minutes, which must sit on the five-minute
        // grid.
        assertEquals(0, Integer.parseInt(shown.substring(3)) % 5);
    }

    /** now + minutes, rounded up to 5 minutes, seconds cleared */
    private static long fiveMinutesFromNow(int minutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        // (5 - m % 5) % 5 is the gap to the next multiple of 5: 10:17 adds 3 to give 10:20, while
        // 10:15 adds 0.
        c.add(Calendar.MINUTE, (5 - c.get(Calendar.MINUTE) % 5) % 5);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private void pickTime(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // The hour picker takes the hour of day directly; the minute picker takes five-minute
        // steps, so 55 minutes is value 11 and any remainder is lost.
        View picker = top();
        ((NumberPicker) picker.findViewById(R.id.picker_hour)).setValue(c.get(Calendar.HOUR_OF_DAY));
        ((NumberPicker) picker.findViewById(R.id.picker_minute)).setValue(c.get(Calendar.MINUTE) / 5);
        tap(findText(picker, "OK"));
    }

    /** The dialog on top of the others that are shown. */
    private static View top() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest, skipping dialogs that were shown and later dismissed.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i).getWindow().getDecorView();
            }
        }
        throw new AssertionError("no dialog shown");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String hm(long time) {
        // Formats in the default time zone, the one the Calendar helpers here also use.
        return new SimpleDateFormat("HH:mm").format(new Date(time));
    }

    /** the next time of the day HH:mm from now */
    private static long at(String hhmm) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hhmm.substring(0, 2)));
        c.set(Calendar.MINUTE, Integer.parseInt(hhmm.substring(3)));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // More than 5 minutes in the past counts as tomorrow: at 23:50, "00:10" lands on the next
        // day while "23:47" stays today.
        if (c.getTimeInMillis() < System.currentTimeMillis() - 5 * MIN) {
            c.add(Calendar.DATE, 1);
        }
        return c.getTimeInMillis();
    }

    /** an alarm as alarms() lists it; the trigger to the minute */
    private static String alarm(int requestCode, int type, String uuid, long trigger) {
        // A null uuid prints as "null", which the expected strings rely on.
        return requestCode + " type " + type + " " + uuid + " at " + trigger / MIN;
    }

    /** the scheduled alarms of MyAlarmReceiver */
    private List<String> alarms() {
        List<String> out = new ArrayList<>();
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            // Each scheduled alarm must target MyAlarmReceiver; the request code and the
            // notify_type and uuid extras identify its item.
            assertEquals(MyAlarmReceiver.class.getName(), i.getComponent().getClassName());
            out.add(alarm(shadowOf(a.operation).getRequestCode(), i.getIntExtra("notify_type", 0), i.getStringExtra("uuid"), a.triggerAtTime));
        }
        return out;
    }
}
