/*
 * Drives the other tab's settings list: push switches, alarm timing, language and link rows. The
 * first test toggles the push switch and checks the user's flag on the server, changes the
 * language, follows the restart alarm and restarts to check the Japanese list with its extra
 * switch. The second maps each link row's first text to its position and checks the intent each
 * link starts, including a mail chooser and a review link that starts nothing when no store is
 * present. The third stores schedule items and their alarms, changes the alarm timing and checks
 * that every alarm is set again at the new offset.
 */
package jp.pelvovo.tdralert;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.pelvovo.tdralert.model.LocalNotifyType;
import jp.pelvovo.tdralert.model.ScheduleCategory;
import jp.pelvovo.tdralert.model.ScheduleItem;
import jp.pelvovo.tdralert.model.TabTag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 11: the other tab (others.php) with its push switches, alarm timing, language and links.
 */
public class OtherTabTest extends JobHarness {

    /**
     * One minute in milliseconds, the unit for every time offset in the alarm test.
     */
    private static final long MINUTE = 60 * 1000;

    @Test
    public void pushSwitchTellsTheServerAndLanguageChangeTakesEffectAfterRestart() throws Exception {
        startApp();
        selectTab(TabTag.ETC);
        // Opening the tab asks others.php for the user's list with park 1.
        assertTrue(server.requests().contains("others.php?user_id=U000001&park=1"));
        RecyclerView list = shownList();
        List<Switch> switches = views(list, Switch.class);
        // English: the push switch only, on as the stand-in keeps it
        assertEquals(1, switches.size());
        Switch push = switches.get(0);
        assertEquals("Notifications", push.getText().toString());
        assertTrue(push.isChecked());

        tap(push);
        // Switching off stores 0 as park 1's push flag and shows no dialog.
        assertEquals(0, server.user("U000001").pushflag(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        tap(push);
        // Switching back on stores 65535 and shows a confirmation that must be closed with OK
        // before the next step.
        assertEquals(65535, server.user("U000001").pushflag(1));
        Dialog on = ShadowDialog.getLatestDialog();
        assertTrue(texts(on.getWindow().getDecorView()).contains("Notifications for Land Park are on."));
        tap(findText(on.getWindow().getDecorView(), "OK"));

        // language: the stand-in is told, then the restart prompt
        Spinner language = views(list, Spinner.class).get(1);
        assertEquals("English", language.getSelectedItem());
        // Position 0 is Japanese, as the restart prompt and the saved "ja" show.
        language.setSelection(0);
        settle();
        assertEquals("ja", server.user("U000001").language());
        assertEquals("ja", SharedData.loadLanguageId());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(texts(prompt.getWindow().getDecorView()).contains("The language is now 日本語. Restart the app?"));
        tap(findText(prompt.getWindow().getDecorView(), "OK"));
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // OK in the prompt schedules an alarm; the PendingIntent's saved intent shows that it
        // targets MainActivity.
        Intent restart = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        restartApp();
        // After the restart the user is registered again with device_locale=ja, and the tab titles
        // come in Japanese.
        assertTrue(server.requests().contains("inituser.php?user_id=U000001&device_model=robolectric%3Arobolectric%3AAndroid15&device_locale=ja"));
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("その他", tabs.getTabAt(TabTag.ETC.getInt()).getText().toString());
        selectTab(TabTag.ETC);
        list = shownList();
        assertEquals(Arrays.asList("設定", "プッシュ通知"), texts(list).subList(0, 2));
        // Japanese: the official news switch too
        switches = views(list, Switch.class);
        assertEquals(2, switches.size());
        assertEquals("公式のお知らせ", switches.get(1).getText().toString());
        // The official news switch starts off; a tap stores 1 for the user on the server.
        assertFalse(switches.get(1).isChecked());
        tap(switches.get(1));
        assertEquals(1, server.user("U000001").officialPush());
    }

    @Test
    public void linksOpenHelpReviewMailPolicyAndPrPages() {
        startApp();
        selectTab(TabTag.ETC);
        RecyclerView list = shownList();
        Map<String, Integer> links = new HashMap<>();
        // Rows that hold a linkLayout are keyed by their first text, so open() can find each link
        // by name.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (row.findViewById(R.id.linkLayout) != null) {
                links.put(texts(row).get(0), i);
            }
        }
        assertEquals("http://api-server.example/help/index.html", open(list, links, "Help").getDataString());
        assertEquals("market://details?id=jp.pelvovo.tdralert", open(list, links, "Write a review").getDataString());
        assertEquals("http://api-server.example/policy/en.html", open(list, links, "Privacy policy").getDataString());
        assertEquals("http://api-server.example/pr/guide.html", open(list, links, "ParkGuide").getDataString());
        assertEquals("http://api-server.example/pr/hotel.html", open(list, links, "HotelNews").getDataString());
        assertTrue(server.requests().contains("img/pr/ParkGuide@2x.png"));

        // Contact us wraps a SENDTO mail intent in a chooser; its body carries the user id on a
        // line of its own.
        Intent chooser = open(list, links, "Contact us");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@api-server.example", mail.getDataString());
        assertEquals("Inquiry", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("\nU000001\n"));

        // no store on the device: the review link opens nothing
        shadowOf(activity.getApplication()).checkActivities(true);
        tap(row(list, links.get("Write a review")).findViewById(R.id.linkLayout));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Taps the named link row and returns the intent it started; the assertion message names the
     * link if none was started.
     */
    private Intent open(RecyclerView list, Map<String, Integer> links, String name) {
        tap(row(list, links.get(name)).findViewById(R.id.linkLayout));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(name, intent);
        return intent;
    }

    @Test
    public void alarmTimingSetsEveryScheduledAlarmAgain() {
        // Three items lie 2, 3 and 4 hours ahead and one an hour in the past; the next FastPass
        // time is an hour ahead.
        long now = System.currentTimeMillis();
        List<ScheduleItem> items = new ArrayList<>();
        items.add(item("fp", ScheduleCategory.FASTPASS, now + 120 * MINUTE, 11));
        items.add(item("show", ScheduleCategory.SHOW, now + 180 * MINUTE, 12));
        items.add(item("free", ScheduleCategory.FREE, now + 240 * MINUTE, 13));
        items.add(item("past", ScheduleCategory.FASTPASS, now - 60 * MINUTE, 14));
        SharedData.saveScheduleItemList(items);
        SharedData.saveFPNextTime(now + 60 * MINUTE);
        startApp();
        // the alarms as registering the items set them, 5 minutes early
        TDRAlert.setAlarmFPRideTime(11, now + 115 * MINUTE, "fp");
        TDRAlert.setAlarmShowTime(12, now + 175 * MINUTE, "show");
        TDRAlert.setAlarmFreeTime(13, now + 235 * MINUTE, "free");
        TDRAlert.setAlarmFPNextTime(0, now + 55 * MINUTE);

        selectTab(TabTag.ETC);
        Spinner timing = views(shownList(), Spinner.class).get(0);
        assertEquals("5 min before", timing.getSelectedItem());
        // Position 2 is the 10 minute timing, as the stored value of 10 shows.
        timing.setSelection(2);
        settle();
        assertEquals(10, SharedData.loadFastpassAlarmTiming());

        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Map<String, Long> alarms = new HashMap<>();
        // Each alarm is keyed by notify type and uuid; assertNull on put fails if two alarms share
        // a key.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            Intent intent = shadowOf(a.operation).getSavedIntent();
            LocalNotifyType type = LocalNotifyType.valueOf(intent.getIntExtra("notify_type", 0));
            assertNull(alarms.put(type + " " + intent.getStringExtra("uuid"), a.triggerAtTime));
        }
        Map<String, Long> expected = new HashMap<>();
        // Each time is the item's time less 10 minutes: 120 to 110, 180 to 170, 240 to 230 and 60
        // to 50; the FP next alarm has no uuid, hence "null", and the past item gets no alarm, so
        // only four entries remain.
        expected.put("FP_RIDE_TIME fp", now + 110 * MINUTE);
        expected.put("SHOW_TIME show", now + 170 * MINUTE);
        expected.put("FREE_TIME free", now + 230 * MINUTE);
        expected.put("FP_NEXT_TIME null", now + 50 * MINUTE);
        assertEquals(expected, alarms);
    }

    private static ScheduleItem item(String uuid, ScheduleCategory category, long time, int requestCode) {
        ScheduleItem item = new ScheduleItem();
        item.uuid = uuid;
        item.category = category;
        // SHOW items get "S101", FASTPASS items "A101" and any other category an empty id.
        item.divId = category == ScheduleCategory.SHOW ? "S101" : category == ScheduleCategory.FASTPASS ? "A101" : "";
        item.name = uuid;
        item.alarmTime = time;
        item.requestCode = requestCode;
        return item;
    }
}
