/*
 * Tests the toolbar park button. From the first park it switches to the second and checks the
 * saved choice, the toolbar and tab colours, one attraction reload for the second park, and the
 * rows shown. It then switches back from the show tab to check that this tab reloads too.
 * assertTheme gathers every colour check for one park, so each switch is checked the same way.
 */
package jp.pelvovo.tdralert.lists;

import android.support.design.widget.TabLayout;
import android.view.View;

import org.junit.Test;

import jp.pelvovo.tdralert.R;
import jp.pelvovo.tdralert.SharedData;
import jp.pelvovo.tdralert.TDRAlert;
import jp.pelvovo.tdralert.model.ParkType;
import jp.pelvovo.tdralert.model.TabTag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 2: the toolbar park button switches TDL / TDS, the theme colours, and reloads the shown tab.
 */
public class ParkSwitchTest extends ListTabHarness {

    @Test
    public void parkButtonSwitchesParkThemeAndReloadsTheShownTab() {
        startApp();
        assertTheme(ParkType.TDL, R.drawable.tdl_btn, R.color.tdlBackground, R.color.tdlColor1, R.color.tdlColor4);
        assertTrue(texts(shownList()).contains("Steam Railway"));

        tap(R.id.toolbar_park);
        // The choice is saved through SharedData as well as held in TDRAlert, which assertTheme
        // reads.
        assertEquals(ParkType.TDS, SharedData.loadSelectedPark());
        assertTheme(ParkType.TDS, R.drawable.tds_btn, R.color.tdsBackground, R.color.tdsColor1, R.color.tdsColor4);
        // Exactly one attraction request carries park=2 after the switch.
        assertEquals(1, requests("attraction.php?user_id=U000001&park=2"));
        // the attraction tab now lists the TDS areas, headed and coloured as TDS
        View header = row("Harbor Town");
        // Area headers take the park's third colour, while row names take the fourth, the same
        // colour as the selected tab text.
        assertEquals(resColor(R.color.tdsColor3), color(header.findViewById(R.id.sectionLayout)));
        assertEquals(resColor(R.color.tdsColor4), textColor(row("Harbor Boat"), R.id.name));
        assertFalse(texts(shownList()).contains("Steam Railway"));

        // on another tab the switch reloads that tab
        selectTab(TabTag.SHOW);
        assertTrue(texts(shownList()).contains("Harbor Water Show"));
        // Switching from the show tab reloads that tab's list, so the second park's show drops
        // out.
        tap(R.id.toolbar_park);
        assertTheme(ParkType.TDL, R.drawable.tdl_btn, R.color.tdlBackground, R.color.tdlColor1, R.color.tdlColor4);
        assertTrue(texts(shownList()).contains("Castle Stage Show"));
        assertFalse(texts(shownList()).contains("Harbor Water Show"));
        assertEquals(resColor(R.color.tdlColor4), textColor(row("Castle Stage Show"), R.id.name));
    }

    private void assertTheme(ParkType park, int button, int background, int bar, int selected) {
        assertEquals(park, TDRAlert.getSelectedPark());
        assertEquals(button, background(activity.findViewById(R.id.toolbar_park)));
        assertEquals(resColor(background), color(activity.findViewById(R.id.topLayout)));
        assertEquals(resColor(bar), color(activity.findViewById(R.id.appbar)));
        assertEquals(resColor(bar), color(activity.findViewById(R.id.toolbarBottom)));
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Only the selected state's tab text colour is compared; 0 is the fallback if that state
        // has no colour.
        assertEquals(resColor(selected), tabs.getTabTextColors().getColorForState(new int[] {android.R.attr.state_selected}, 0));
    }
}
