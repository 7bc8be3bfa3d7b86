/*
 * Drives push handling from message to screen. After start-up puts a push token on the server, two
 * messages fed to MyPushListenerService must each post a notification on its own channel. Renewed
 * tokens must reach the server while the network is up, and one sent offline must not. Each
 * notification's saved intent, handed to the running MainActivity, must select the expected park
 * and tab. The second test feeds MainActivity intents directly to fix which extras move the park
 * and tab and which leave both alone, and checks that a launch from a notification holds back a
 * due review prompt.
 */
package jp.pelvovo.tdralert;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.pelvovo.tdralert.model.ParkType;
import jp.pelvovo.tdralert.model.TabTag;
import jp.pelvovo.tdralert.push.MyPushListenerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 16: push messages to notifications, and a tapped notification switching park and tab.
 */
public class PushTest extends JobHarness {

    @Test
    public void pushMessagesPostNotificationsWhoseIntentSwitchesParkAndTab() throws Exception {
        startApp();
        String userId = SharedData.loadUserId();
        // Start-up sends a token by itself; waiting for it here keeps that upload from landing
        // after the renewed token checked below.
        waitUntil(() -> server.user(userId).pushToken() != null);

        MyPushListenerService service = Robolectric.setupService(MyPushListenerService.class);
        // Park "2" with category "3": tapping this later is expected to land on TDS and the
        // greeting tab, while the official message carries no category or id.
        service.onMessageReceived(message("attraction", "Wait time", "Meet the Sailor Duck: 30 min", "2", "3", "G201"));
        service.onMessageReceived(message("official", "Park news", "A new parade", "1", null, null));
        // Keyed by channel id, so a second notification on one channel would replace the first
        // here; the two messages use different channels.
        Map<String, Notification> posted = notifications();
        assertEquals("Wait time|Meet the Sailor Duck: 30 min", text(posted.get("facility_status")));
        assertEquals("Park news|A new parade", text(posted.get("official_news")));

        // a new token reaches the server
        service.onNewToken("token-renewed");
        waitUntil(() -> "token-renewed".equals(server.user(userId).pushToken()));
        // one that cannot be sent, with no network, is dropped without harm
        network(false);
        service.onNewToken("token-offline");
        // Lets the failed send finish before the network returns, so the stored token can be
        // checked afterwards.
        settle();
        network(true);
        assertEquals("token-renewed", server.user(userId).pushToken());

        // the attraction notification tapped: the other park's greeting tab
        open(posted.get("facility_status"));
        assertEquals(ParkType.TDS, TDRAlert.getSelectedPark());
        assertEquals(TabTag.GREET.getInt(), selectedTab());
        assertTrue(texts(shownList()).contains("Meet the Sailor Duck"));

        // the official one: its park's information tab
        open(posted.get("official_news"));
        assertEquals(ParkType.TDL, TDRAlert.getSelectedPark());
        assertEquals(TabTag.INFO.getInt(), selectedTab());
    }

    @Test
    public void intentParamsPickParkAndTabOrChangeNothing() {
        // launched from an official notification: park and tab switched, and no review prompt though one is due
        SharedData.savePrevAppVersion(185);
        SharedData.saveBootCount(9);
        // Four days back, past the three-day wait, so with boot count 9 this start would show the
        // review prompt if it were not launched from a notification.
        long reviewTime = new Date().getTime() - 4 * 24 * 3600 * 1000L;
        SharedData.saveRequestReviewTime(reviewTime);
        controller = Robolectric.buildActivity(MainActivity.class, intent("official", "2", null)).setup();
        activity = controller.get();
        // The user id is saved once start-up has registered the user; settle then lets the
        // intent's handling finish before the asserts.
        waitUntil(() -> !SharedData.loadUserId().isEmpty());
        settle();
        assertEquals(ParkType.TDS, TDRAlert.getSelectedPark());
        assertEquals(TabTag.INFO.getInt(), selectedTab());
        // getShownDialogs also keeps dismissed dialogs, so each one is checked to be closed rather
        // than the list being empty.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing());
        }
        // The review time is left as it was, so the prompt stays due for a later ordinary start.
        assertEquals(reviewTime, SharedData.loadRequestReviewTime());

        // park 0 (the resort) keeps the park; a show goes to the show tab
        deliver(intent("attraction", "0", "2"));
        assertEquals(ParkType.TDS, TDRAlert.getSelectedPark());
        assertEquals(TabTag.SHOW.getInt(), selectedTab());

        // a restaurant has no tab of its own: the attraction tab
        deliver(intent("attraction", "1", "4"));
        assertEquals(ParkType.TDL, TDRAlert.getSelectedPark());
        assertEquals(TabTag.ATTRACTION.getInt(), selectedTab());

        // no category, no park, an unknown kind, or an alarm's intent (no kind): nothing changes
        selectTab(TabTag.MAP);
        deliver(intent("attraction", "2", null));
        deliver(intent("official", null, null));
        deliver(intent("weather", "2", "1"));
        // An alarm's intent carries ARG_PARK as a ParkType rather than a string, and no notify
        // type.
        deliver(new Intent(activity, MainActivity.class).putExtra(MainActivity.ARG_PARK, ParkType.TDS));
        assertEquals(ParkType.TDL, TDRAlert.getSelectedPark());
        assertEquals(TabTag.MAP.getInt(), selectedTab());
    }

    /**
     * Builds the message from a Bundle of data strings; null park, category or id are put in as
     * they are.
     */
    private static RemoteMessage message(String type, String title, String body, String park, String category, String id) {
        Bundle b = new Bundle();
        b.putString("from", "sender");
        b.putString("notifytype", type);
        b.putString("title", title);
        b.putString("message", body);
        b.putString("park", park);
        b.putString("category", category);
        b.putString("id", id);
        return new RemoteMessage(b);
    }

    /**
     * Extras as a notification's intent carries them: park and category as strings, with a fixed
     * division id that no assertion reads.
     */
    private Intent intent(String type, String park, String category) {
        return new Intent(TDRAlert.getContext(), MainActivity.class)
                .putExtra(MainActivity.ARG_PUSH_NOTIFY_TYPE, type)
                .putExtra(MainActivity.ARG_PARK, park)
                .putExtra(MainActivity.ARG_CATEGORY, category)
                .putExtra(MainActivity.ARG_DIV_ID, "X1");
    }

    /** posted notifications by channel */
    private Map<String, Notification> notifications() {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Map<String, Notification> out = new HashMap<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            out.put(n.getChannelId(), n);
        }
        return out;
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    /** The notification's intent reaches the running (single top) MainActivity. */
    private void open(Notification n) {
        // getSavedIntent reads the intent inside the notification's PendingIntent, so the tap is
        // simulated without the system delivering it.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        deliver(intent);
    }

    private void deliver(Intent intent) {
        controller.newIntent(intent);
        settle();
    }

    /**
     * Position in the TabLayout, compared with TabTag.getInt(), so tab order has to follow the
     * enum's numbers.
     */
    private int selectedTab() {
        return ((TabLayout) activity.findViewById(R.id.tabs)).getSelectedTabPosition();
    }
}
