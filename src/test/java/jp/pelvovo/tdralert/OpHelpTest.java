/*
 * Taps the toolbar help button on the first tab and again after selecting the shop tab, and checks
 * that each opens a dialog whose image was loaded for that tab in English. The image's tag holds
 * the image loader's container, which gives the requested URL and the loaded bitmap.
 */
package jp.pelvovo.tdralert;

import android.app.Dialog;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import jp.pelvovo.tdralert.model.TabTag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 13: the toolbar ? button shows the operation help image of the tab in the user's language.
 */
public class OpHelpTest extends JobHarness {

    @Test
    public void helpButtonShowsTheTabsHelpImage() {
        startApp();
        // The tab shown at start gives "cntntshelp"; the shop tab gives "iconhelp".
        assertHelpImage("cntntshelp");
        selectTab(TabTag.SHOP);
        assertHelpImage("iconhelp");
    }

    private void assertHelpImage(String name) {
        tap(R.id.toolbar_op_help);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The first ImageView found in the dialog's window is the help image.
        ImageView image = views(dialog.getWindow().getDecorView(), ImageView.class).get(0);
        ImageLoader.ImageContainer loaded = (ImageLoader.ImageContainer) image.getTag();
        // The URL is built as lng/en/ plus the name plus "@2x.png", "en" being the language at
        // start.
        assertEquals("http://api-server.example/img/lng/en/" + name + "@2x.png", loaded.getRequestUrl());
        assertNotNull(loaded.getBitmap());
        assertNotNull(image.getDrawable());
        // a tap on the image closes it
        tap(image);
        assertFalse(dialog.isShowing());
    }
}
