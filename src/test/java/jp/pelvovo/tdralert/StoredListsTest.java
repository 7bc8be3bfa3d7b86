/*
 * Checks the storage rules the job tests rely on. After start-up, SharedData's definition lists
 * read back in full with their fields. A ScheduleItem round-trips through its JSON with absent
 * fields defaulted, and a stored value that is not valid JSON loads as an empty list. The second
 * test fixes TDRAlert.localizedStr: an empty result for unknown keys or when nothing is saved,
 * escaped line breaks turned into real ones, and the first language read kept for the rest of the
 * process.
 */
package jp.pelvovo.tdralert;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import jp.pelvovo.tdralert.model.LocalizedStrings;
import jp.pelvovo.tdralert.model.ParkType;
import jp.pelvovo.tdralert.model.RestaurantDef;
import jp.pelvovo.tdralert.model.ScheduleCategory;
import jp.pelvovo.tdralert.model.ScheduleItem;
import jp.pelvovo.tdralert.model.ShowDef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the jobs rest on: SharedData's model lists and TDRAlert.localizedStr.
 */
public class StoredListsTest extends JobHarness {

    @Test
    public void modelListsComeBackWholeUnderTheirOwnKeysAndEmptyWhenMissingOrBroken() throws Exception {
        // Before start-up nothing is stored, and the load gives an empty list rather than null.
        assertTrue(SharedData.loadShowDefList().isEmpty());
        // Expected sizes in order: areas, attractions, greetings, shows, restaurants, shops,
        // spots, PR items and languages.
        startApp();
        // what inituser.php saved reads back whole, every list under its own key
        assertEquals(Arrays.asList(6, 11, 4, 6, 5, 4, 7, 2, 2), Arrays.asList(
                SharedData.loadAreaDefList().size(), SharedData.loadAttractionDefList().size(),
                SharedData.loadGreetDefList().size(), SharedData.loadShowDefList().size(),
                SharedData.loadRestaurantDefList().size(), SharedData.loadShopDefList().size(),
                SharedData.loadSpotList().size(), SharedData.loadPRList().size(),
                SharedData.loadLanguageList().size()));
        ShowDef show = SharedData.loadShowDefList().get(0);
        // ParkType, boolean and int fields come back with their types, not as strings.
        assertEquals(Arrays.asList("S101", ParkType.TDL, "Castle stage", true, 25),
                Arrays.asList(show.id, show.park, show.location, show.newflag, show.performingTime));
        RestaurantDef restaurant = SharedData.loadRestaurantDefList().get(0);
        assertEquals(Arrays.asList("R101", true, false, "http://api-server.example/reserve/R101.html?date=YYYYMMDD"),
                Arrays.asList(restaurant.id, restaurant.prioritysheet, restaurant.alchol, restaurant.reserveUrl));
        assertEquals("Operating", SharedData.loadAtrcRunStatusList().get(0).name);
        assertEquals("Issuing", SharedData.loadFPRunStatusList().get(0).name);

        // a schedule item without its optional name comes back without it
        ScheduleItem item = new ScheduleItem().setJsonObject(new JSONObject(
                "{uuid:'u1', atrc_id:'A103', ride_time:1700000000000, request_code:42, category:1}"));
        SharedData.saveScheduleItemList(Arrays.asList(item));
        // JSON keys differ from field names: atrc_id fills divId, ride_time alarmTime and
        // request_code requestCode, category 1 gives FASTPASS, and the absent timespan reads back
        // 0.
        ScheduleItem back = SharedData.loadScheduleItemList().get(0);
        assertEquals(Arrays.asList("u1", "A103", 1700000000000L, 42, ScheduleCategory.FASTPASS, 0),
                Arrays.asList(back.uuid, back.divId, back.alarmTime, back.requestCode, back.category, back.timespan));
        assertNull(back.name);

        // a stored list that is not JSON reads as empty
        activity.getSharedPreferences("TDRAlertData", Context.MODE_PRIVATE).edit().putString("ShopDefList", "[{").commit();
        // "[{" under ShopDefList in TDRAlertData fails to parse, and the load yields an empty list
        // instead of throwing.
        assertTrue(SharedData.loadShopDefList().isEmpty());
    }

    @Test
    public void localizedStrReadsTheSavedStringsOfTheLanguageUntilTheProcessEnds() {
        // The language is chosen before any strings exist for it.
        SharedData.saveLanguageId("ja");
        // nothing saved yet: every key reads empty, and the list is read again on the next call
        assertEquals("", TDRAlert.localizedStr("a"));
        // Strings are saved per language; with the id at ja, only the ja list is read.
        SharedData.saveLocalizedStringsList("en", strings("a", "English"));
        SharedData.saveLocalizedStringsList("ja", strings("a", "一行目\\n二行目", "b", "B"));
        // The stored text holds a backslash followed by n, which localizedStr turns into a line
        // break.
        assertEquals("一行目\n二行目", TDRAlert.localizedStr("a"));
        // A key absent from the list reads as empty.
        assertEquals("", TDRAlert.localizedStr("c"));
        // once read, the strings stay those of that language
        SharedData.saveLanguageId("en");
        // "B" exists only in the ja list, so the ja strings read earlier are still in use.
        assertEquals("B", TDRAlert.localizedStr("b"));
    }

    private static List<LocalizedStrings> strings(String... keysAndTexts) {
        // Arguments alternate key and text; with an odd count, the last one is dropped by the
        // division.
        LocalizedStrings[] out = new LocalizedStrings[keysAndTexts.length / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = new LocalizedStrings();
            out[i].key = keysAndTexts[2 * i];
            out[i].str = keysAndTexts[2 * i + 1];
        }
        return Arrays.asList(out);
    }
}
