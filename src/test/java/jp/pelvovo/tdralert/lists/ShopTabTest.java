/*
 * Covers the shop tab: the list with the favourites filter tapped before it loads, a row's status,
 * menu text and option icons, and then starring one shop, filtering to favourites and opening it
 * on the map.
 */
package jp.pelvovo.tdralert.lists;

import android.view.View;

import org.junit.Test;

import java.util.Arrays;

import jp.pelvovo.tdralert.R;
import jp.pelvovo.tdralert.model.TabTag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 7: the shop tab.
 */
public class ShopTabTest extends ListTabHarness {

    @Test
    public void shopTabListsAreasAndItsButtonsLeadOn() {
        startApp();
        // No favourites exist yet, so the early filter leaves nothing, headers included.
        selectTabAndFilterBeforeTheListComes(TabTag.SHOP, Arrays.asList());
        assertEquals(Arrays.asList("Entrance Plaza", "Castle Gift Shop", "Frontier Woods", "Frontier Outfitters"), names());
        View gifts = row("Castle Gift Shop");
        // the run status reads the shops' own status names
        assertTrue(text(gifts, R.id.runStatus).startsWith("Open "));
        assertEquals("Sweets and plush toys", text(gifts, R.id.menu));
        assertEquals(View.VISIBLE, gifts.findViewById(R.id.op_medal).getVisibility());
        assertEquals(View.GONE, gifts.findViewById(R.id.op_degitalprint).getVisibility());

        // Shops use push division 5. Only this shop is starred afterwards, so the favourites
        // filter keeps it and its area header.
        assertPageAndPush("Frontier Outfitters", "shop", "P102", 5);
        tap(R.id.toolbar_disp_favonly);
        assertEquals(Arrays.asList("Frontier Woods", "Frontier Outfitters"), names());
        assertMapOpensFor(row("Frontier Outfitters"), "Frontier Outfitters");
    }
}
