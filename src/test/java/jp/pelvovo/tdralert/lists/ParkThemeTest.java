/*
 * Tests ParkTheme's filtering on hand-built definitions, without an activity. Area and attraction
 * lists are passed in, the theme's park is set, and each result is compared by id. The builders
 * fill only the fields the filtering reads, and the id extractors turn the results into ordered
 * string lists for assertEquals.
 */
package jp.pelvovo.tdralert.lists;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.pelvovo.tdralert.model.AreaDef;
import jp.pelvovo.tdralert.model.AttractionDef;
import jp.pelvovo.tdralert.model.ParkTheme;
import jp.pelvovo.tdralert.model.ParkType;

import static org.junit.Assert.assertEquals;

/**
 * ParkTheme's grouping, which the attraction, restaurant and shop tabs list their areas by.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkThemeTest {

    @Test
    public void areasOfTheParkThatHoldAttractionsKeepTheirOrder() {
        // The areas are given out of id order, so the test can tell that the input order is kept
        // and not sorted.
        List<AreaDef> areas = Arrays.asList(area("L3", ParkType.TDL), area("S1", ParkType.TDS),
                area("L1", ParkType.TDL), area("L2", ParkType.TDL));
        List<AttractionDef> atrcs = Arrays.asList(atrc("a", "L1", ParkType.TDL, false),
                atrc("b", "L3", ParkType.TDL, true), atrc("c", "S1", ParkType.TDS, true));
        ParkTheme theme = new ParkTheme(RuntimeEnvironment.getApplication());

        theme.setPark(ParkType.TDL);
        // L2 holds no attraction, S1 is of the other park
        assertEquals(Arrays.asList("L3", "L1"), areaIds(theme.getAreaDefList(areas, atrcs)));
        // With false, every attraction of the park comes back; with true, only those whose fpflag
        // is set, here just b.
        assertEquals(Arrays.asList("a", "b"), atrcIds(theme.getAttractionDefList(atrcs, false)));
        assertEquals(Arrays.asList("b"), atrcIds(theme.getAttractionDefList(atrcs, true)));

        // setPark changes what later calls on the same theme object return, so the theme holds the
        // park as state.
        theme.setPark(ParkType.TDS);
        assertEquals(Arrays.asList("S1"), areaIds(theme.getAreaDefList(areas, atrcs)));
        assertEquals(Arrays.asList("c"), atrcIds(theme.getAttractionDefList(atrcs, true)));
    }

    private static AreaDef area(String id, ParkType park) {
        AreaDef a = new AreaDef();
        a.id = id;
        a.park = park;
        return a;
    }

    /**
     * The fp argument fills fpflag, which the true argument of getAttractionDefList filters on.
     */
    private static AttractionDef atrc(String id, String area, ParkType park, boolean fp) {
        AttractionDef a = new AttractionDef();
        a.id = id;
        a.areaId = area;
        a.park = park;
        a.fpflag = fp;
        return a;
    }

    private static List<String> areaIds(List<AreaDef> list) {
        List<String> ids = new ArrayList<>();
        for (AreaDef a : list) {
            ids.add(a.id);
        }
        return ids;
    }

    private static List<String> atrcIds(List<AttractionDef> list) {
        List<String> ids = new ArrayList<>();
        for (AttractionDef a : list) {
            ids.add(a.id);
        }
        return ids;
    }
}
