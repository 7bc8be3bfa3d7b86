/*
 * Covers the show tab in three tests. The English list is checked with its time slots, new ribbon,
 * star and schedule registration. The Japanese list adds atmosphere rows under their own header.
 * The lottery button asks for confirmation before launching a view intent, and shows a second
 * message when nothing can handle it. Each test starts the app, the Japanese one after saving the
 * language choice.
 */
package jp.pelvovo.tdralert.lists;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import jp.pelvovo.tdralert.R;
import jp.pelvovo.tdralert.SharedData;
import jp.pelvovo.tdralert.TDRAlert;
import jp.pelvovo.tdralert.model.TabTag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4: the show tab.
 */
public class ShowTabTest extends ListTabHarness {

    @Test
    public void showTabListsShowsWithTheirTimesAndItsButtonsLeadOn() {
        startApp();
        // Before any star, the favourites filter still shows the "Shows" header.
        selectTabAndFilterBeforeTheListComes(TabTag.SHOW, Arrays.asList("Shows"));
        // in English the atmosphere rows are left out
        assertEquals(Arrays.asList("Shows", "Castle Stage Show", "Night Parade"), names());
        View castle = row("Castle Stage Show");
        assertTrue(text(castle, R.id.runStatus1).startsWith("Finished "));
        assertTrue(text(castle, R.id.runStatus4).startsWith("Scheduled "));
        // Slots past a show's listed times are GONE.
        assertEquals(View.GONE, castle.findViewById(R.id.runStatus5).getVisibility());
        assertEquals("25min", text(castle, R.id.requiredTime));
        assertEquals(View.VISIBLE, castle.findViewById(R.id.new_ribbon).getVisibility());
        View parade = row("Night Parade");
        assertTrue(text(parade, R.id.runStatus1).startsWith("Now on "));
        assertEquals(View.GONE, parade.findViewById(R.id.new_ribbon).getVisibility());

        assertPageAndPush("Night Parade", "show", "S102", 3);
        tap(R.id.toolbar_disp_favonly);
        assertEquals(Arrays.asList("Shows", "Night Parade"), names());

        // The schedule button moves to the schedule tab for registration, so the show tab is
        // selected again before the map check.
        tap(row("Night Parade").findViewById(R.id.schedule));
        assertRegistration(TDRAlert.localizedStr("show_regist_title"), "Night Parade");

        selectTab(TabTag.SHOW);
        assertMapOpensFor(row("Night Parade"), "Night Parade");
    }

    @Test
    public void atmosphereRowsComeInJapanese() {
        // The language is saved before startApp, so the app comes up in Japanese.
        SharedData.saveLanguageId("ja");
        startApp();
        selectTab(TabTag.SHOW);
        assertEquals(Arrays.asList("ショー", "城前ステージショー", "ナイトパレード", "アトモスフィア", "広場のバンド演奏"), names());
        assertEquals("エントランス広場", text(row("広場のバンド演奏"), R.id.location));
        assertEquals("20分", text(row("広場のバンド演奏"), R.id.requiredTime));
        // The atmosphere row shares the show push division 3.
        assertPageAndPush("広場のバンド演奏", "show", "S103", 3);
        tap(R.id.toolbar_disp_favonly);
        // With only the atmosphere row starred, the favourites filter drops the shows header but
        // keeps the atmosphere header.
        assertEquals(Arrays.asList("ショー", "アトモスフィア", "広場のバンド演奏"), names());
    }

    @Test
    public void lotteryButtonOpensTheLotteryAppOrSaysItCannot() {
        startApp();
        selectTab(TabTag.SHOW);
        tap(R.id.toolbar_lottery);
        confirm(TDRAlert.localizedStr("showlot_open_confirm"));
        Intent lottery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, lottery.getAction());
        assertEquals(TDRAlert.getShowLotAppUrl(), lottery.getDataString());

        // no app takes the URL
        shadowOf(activity.getApplication()).checkActivities(true);
        tap(R.id.toolbar_lottery);
        confirm(TDRAlert.localizedStr("showlot_open_confirm"));
        assertEquals(TDRAlert.localizedStr("showlot_cant_open_confirm"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The second tap starts no activity; the failure message dialog is its only result.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
