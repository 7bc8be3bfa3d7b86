/*
 * Robolectric tests that check whether alarms scheduled through TDRAlert reach MyAlarmReceiver and
 * post one notification per kind. The first test saves three schedule items and a next-FastPass
 * time, schedules four alarms, and fires every pending alarm from the shadow AlarmManager. It then
 * compares the posted titles and texts as a set, so their order does not matter. The second test
 * calls the receiver directly with an intent that has no kind and one whose uuid names no saved
 * item, and expects no notification.
 */
package jp.pelvovo.tdralert;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import jp.pelvovo.tdralert.model.ScheduleCategory;
import jp.pelvovo.tdralert.model.ScheduleItem;
import jp.pelvovo.tdralert.push.MyAlarmReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 15: alarms to notifications.
 */
public class AlarmNotificationTest extends JobHarness {

    /**
     * One minute in milliseconds.
     */
    private static final long MIN = 60000;

    @Test
    public void eachAlarmKindPostsItsNotificationWithTheNameAndTime() throws Exception {
        startApp();
        // Truncated to a whole minute, so 10:07:42 becomes 10:07:00 and every derived time falls
        // on a minute.
        long now = System.currentTimeMillis() / MIN * MIN;
        ScheduleItem fp = item(ScheduleCategory.FASTPASS, "A103", null, now + 65 * MIN);
        ScheduleItem show = item(ScheduleCategory.SHOW, "S101", null, now + 150 * MIN);
        ScheduleItem free = item(ScheduleCategory.FREE, "", "Lunch", now + 200 * MIN);
        SharedData.saveScheduleItemList(Arrays.asList(fp, show, free));
        SharedData.saveFPNextTime(now + 125 * MIN);
        // Each item alarm rings 5 minutes before its item, yet the expected texts name the item's
        // own time.
        TDRAlert.setAlarmFPRideTime(fp.requestCode, fp.alarmTime - 5 * MIN, fp.uuid);
        // This alarm rings at 120 minutes, while the expected text shows the saved 125-minute
        // time, so the message uses the saved next time and not the alarm time.
        TDRAlert.setAlarmFPNextTime(0, now + 120 * MIN);
        TDRAlert.setAlarmShowTime(show.requestCode, show.alarmTime - 5 * MIN, show.uuid);
        TDRAlert.setAlarmFreeTime(free.requestCode, free.alarmTime - 5 * MIN, free.uuid);

        // the alarms ring
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            // send() delivers each PendingIntent at once, whatever its trigger time, so the clock
            // never needs to advance.
            alarm.operation.send();
        }
        // Runs the main looper so the queued broadcasts are handled before the notifications are
        // read.
        settle();

        assertEquals(new HashSet<>(Arrays.asList(
                "FastPass ride time|Log Flume: your FastPass ride time is " + hm(fp.alarmTime) + ".",
                "Next FastPass|You can get your next FastPass at " + hm(now + 125 * MIN) + ".",
                "Show time|Castle Stage Show starts at " + hm(show.alarmTime) + ".",
                "Free time|Lunch starts at " + hm(free.alarmTime) + ".")), new HashSet<>(notifications()));
    }

    @Test
    public void anAlarmWithoutKindOrForADeletedItemPostsNothing() {
        startApp();
        Intent noKind = new Intent(activity, MyAlarmReceiver.class).putExtra("uuid", "x");
        // This intent sets a kind, but its uuid matches no saved item.
        Intent deleted = new Intent(activity, MyAlarmReceiver.class).putExtra("notify_type", 3).putExtra("uuid", "gone");
        new MyAlarmReceiver().onReceive(activity, noKind);
        new MyAlarmReceiver().onReceive(activity, deleted);
        assertTrue(notifications().isEmpty());
    }

    /** title|text of each posted notification, all in the schedule alarm channel */
    private List<String> notifications() {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> out = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // Every notification has to be on this channel and open MainActivity, and any other
            // notification fails the test here.
            assertEquals("schedule_alarm", n.getChannelId());
            assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
            out.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        return out;
    }

    private static ScheduleItem item(ScheduleCategory category, String divId, String name, long time) {
        ScheduleItem it = new ScheduleItem();
        // The random uuid and a request code in 1..1000000 keep the three items and their
        // PendingIntents apart, with high probability.
        it.uuid = UUID.randomUUID().toString();
        it.category = category;
        it.divId = divId;
        it.name = name;
        it.alarmTime = time;
        it.timespan = 30;
        it.requestCode = 1 + (int) (Math.random() * 1000000);
        return it;
    }

    private static String hm(long time) {
        // Formats in the JVM's default time zone, with seconds dropped.
        return new SimpleDateFormat("HH:mm").format(new Date(time));
    }
}
