/*
 * Checks what a start of MainActivity leaves behind: the user id and definition lists saved from
 * the server's answer, tabs with names and icons, a loaded banner and interstitial, a push token
 * on the server, three notification channels and a filled attraction list. The other tests set the
 * stored version, boot count and review time before starting, to steer whether ReviewFragment
 * appears under the empty fragment tag. They also check its buttons: yes opens the store and marks
 * the review done, later only closes it, and a device with no store still closes it.
 */
package jp.pelvovo.tdralert;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Date;

import jp.pelvovo.tdralert.dialog.ReviewFragment;

import jp.pelvovo.tdralert.model.TabTag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1: the start of the app.
 */
public class StartTest extends JobHarness {

    /**
     * Milliseconds per day; 24L makes the products below long arithmetic, so they cannot overflow
     * int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void startSavesTheUserAndDefinitionsAndSetsUpTheScreen() {
        startApp();

        // inituser.php: the user id and the definitions of the stand-in are saved
        String userId = SharedData.loadUserId();
        assertEquals("U000001", userId);
        assertNotNull(server.user(userId));
        assertEquals("Steam Railway", TDRAlert.getAttractionDef("A101").name);
        assertEquals(7, SharedData.loadSpotList().size());
        assertEquals(2, SharedData.loadLanguageList().size());
        assertEquals("en", SharedData.loadLanguageId());
        assertEquals("Operating", TDRAlert.getAtrcRunStatus(1));

        // tabs get their localized names and icons
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // One tab per TabTag below MAX, each at the position getInt() gives.
        assertEquals(TabTag.MAX.getInt(), tabs.getTabCount());
        assertEquals("Attractions", tabs.getTabAt(TabTag.ATTRACTION.getInt()).getText().toString());
        // The schedule tab's name comes from the saved localized strings rather than a fixed
        // resource text.
        assertEquals(TDRAlert.localizedStr("tab_name_schedule"), tabs.getTabAt(TabTag.FASTPASS.getInt()).getText().toString());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            assertNotNull(tabs.getTabAt(i).getIcon());
        }

        // the banner is in its layout; the push token reached the stand-in
        ViewGroup ad = activity.findViewById(R.id.adLinearLayout);
        assertTrue(ad.getChildAt(0) instanceof AdView);
        assertTrue(((AdView) ad.getChildAt(0)).isLoaded());
        // the interstitial is loaded, so a request to show it reaches the ad
        activity.onRequestShowInterstitial();
        // The first InterstitialAd log entry records the show request with the setpush unit id.
        assertEquals("show " + activity.getString(R.string.interstitial_ad_unit_id_setpush) + " (stand-in: nothing to show)",
                ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);
        waitUntil(() -> server.user(userId).pushToken() != null);
        assertTrue(server.user(userId).pushToken().startsWith("token-"));

        // the three notification channels
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel("facility_status"));
        assertNotNull(nm.getNotificationChannel("official_news"));
        assertNotNull(nm.getNotificationChannel("schedule_alarm"));

        // the attraction list is filled from the stand-in
        assertTrue(texts(shownList()).contains("Steam Railway"));

        // a first start asks for no review
        assertNull(activity.getFragmentManager().findFragmentByTag(""));
    }

    @Test
    public void reviewPromptComesOnTheTenthStartAfterThreeDays() {
        // 185 is the version the app records as current, so no update is seen; boot count 9 makes
        // this start the tenth, and the review time is three days and a minute old.
        SharedData.savePrevAppVersion(185);
        SharedData.saveBootCount(9);
        SharedData.saveRequestReviewTime(new Date().getTime() - 3 * DAY - 60000);
        startApp();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The yes button is found by its localized label, not by id.
        tap(findText(dialog.getWindow().getDecorView(), TDRAlert.localizedStr("dialog_requestreview_yes")));

        assertFalse(dialog.isShowing());
        assertTrue(SharedData.loadRequestedReview());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=jp.pelvovo.tdralert", store.getDataString());
    }

    @Test
    public void reviewOnADeviceWithoutAStoreClosesThePrompt() {
        SharedData.savePrevAppVersion(185);
        SharedData.saveBootCount(9);
        SharedData.saveRequestReviewTime(new Date().getTime() - 4 * DAY);
        startApp();
        // Robolectric now fails startActivity when nothing resolves the intent, as on a device
        // without the store; the prompt must still close with nothing started.
        shadowOf(activity.getApplication()).checkActivities(true);

        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(findText(dialog.getWindow().getDecorView(), TDRAlert.localizedStr("dialog_requestreview_yes")));
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void laterClosesTheReviewPromptWithoutMarkingItDone() {
        SharedData.savePrevAppVersion(185);
        SharedData.saveBootCount(9);
        SharedData.saveRequestReviewTime(new Date().getTime() - 4 * DAY);
        startApp();

        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(findText(dialog.getWindow().getDecorView(), TDRAlert.localizedStr("dialog_requestreview_later")));

        assertFalse(dialog.isShowing());
        assertFalse(SharedData.loadRequestedReview());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void reviewPromptWaitsForTenStartsAndThreeDaysAndComesBackAfterAnUpdate() throws Exception {
        long now = new Date().getTime();
        SharedData.savePrevAppVersion(185);
        SharedData.saveBootCount(8);
        // The time is old enough, so only the start count holds the prompt back.
        SharedData.saveRequestReviewTime(now - 4 * DAY);
        startApp();
        // the ninth start: too few starts
        assertFalse(reviewShown());

        // the tenth start, but the last prompt only two days ago
        SharedData.saveRequestReviewTime(now - 2 * DAY);
        restartApp();
        assertFalse(reviewShown());

        // no time recorded yet: the first check records it and waits
        SharedData.saveRequestReviewTime(0);
        restartApp();
        assertFalse(reviewShown());
        // The start replaced 0 with the current time, putting the next prompt three days out.
        assertTrue(SharedData.loadRequestReviewTime() >= now);

        // reviewed already: never again
        SharedData.saveRequestedReview(true);
        SharedData.saveRequestReviewTime(now - 4 * DAY);
        restartApp();
        assertFalse(reviewShown());

        // an update from an older version asks again, three days from now
        SharedData.savePrevAppVersion(184);
        restartApp();
        assertFalse(reviewShown());
        // The update clears the done flag, stores the current version and restarts the three-day
        // wait from now.
        assertFalse(SharedData.loadRequestedReview());
        assertEquals(185, SharedData.loadPrevAppVersion());
        assertTrue(SharedData.loadRequestReviewTime() >= now);

        // Three days and a minute back, just past the wait, with the count still high enough.
        SharedData.saveRequestReviewTime(now - 3 * DAY - 60000);
        restartApp();
        assertTrue(reviewShown());
    }

    private boolean reviewShown() {
        return activity.getFragmentManager().findFragmentByTag("") instanceof ReviewFragment;
    }
}
