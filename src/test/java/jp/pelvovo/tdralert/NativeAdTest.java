/*
 * Builds ad objects by writing the SDK's own fields through reflection, binds each one with the
 * example binder into a frame added over the web view layout, and checks the bound views. The
 * first test binds while the frame is hidden and checks that texts and images arrive but no
 * impression is recorded until the frame becomes visible, and that a tap then starts an activity
 * for the click URL and counts one click. The second points the main image at an address outside
 * the image path and checks that the failed load resets everything, so there are no texts,
 * drawables, impression or click.
 */
package jp.pelvovo.tdralert;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.nend.android.NativeAdExample;
import net.nend.android.NendAdNative;
import net.nend.android.NendAdNativeViewHolder;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 17: a native ad bound through NativeAdBinder (by the SDK example) into a row of the screen.
 */
public class NativeAdTest extends JobHarness {

    /**
     * Prefix of every image URL; ad() appends the file name, so the server records requests such
     * as "img/ad/main.png".
     */
    private static final String IMG = "http://api-server.example/img/ad/";

    @Test
    public void adFillsItsViewsReportsTheImpressionOnceShownAndOpensItsUrl() throws Exception {
        startApp();
        NendAdNative ad = ad("main.png");
        FrameLayout parent = overlay(R.id.webViewLayout);
        // Hidden before binding so that filling the views cannot count as being seen; the switch
        // to VISIBLE further down is what must send the impression.
        parent.setVisibility(View.INVISIBLE);
        NendAdNativeViewHolder holder = NativeAdExample.show(parent, ad, "http://api-server.example/ad/pr.html");
        // Run after show so the image requests have been answered before the drawables and the
        // request log are checked.
        settle();
        // the texts and both images are in, but nothing is on screen yet
        assertEquals(Arrays.asList("Title", "Content", "Promo", "promo.example", "http://api-server.example/ad/pr.html", "Open"),
                Arrays.asList(text(holder.titleTextView), text(holder.contentTextView), text(holder.promotionNameTextView),
                        text(holder.promotionUrlTextView), text(holder.prTextView), text(holder.actionButtonTextView)));
        // The request log holds paths relative to the server root, without scheme, host or leading
        // slash.
        assertTrue(server.requests().containsAll(Arrays.asList("img/ad/main.png", "img/ad/logo.png")));
        assertNotNull(holder.adImageView.getDrawable());
        assertNotNull(holder.logoImageView.getDrawable());
        assertFalse(ad.isImpressionSent());

        parent.setVisibility(View.VISIBLE);
        // Settled again so the visibility change has been processed before the impression flags
        // are read.
        settle();
        assertTrue(ad.isImpressionSent());
        assertTrue(ad.getImpressionState());

        tap(holder.rootView);
        // The started intent's data is the clickUrl that ad() wrote, not the PR URL passed to
        // show.
        Intent click = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://api-server.example/ad/click.html", click.getDataString());
        assertEquals(1, ad.getClickCount());
    }

    @Test
    public void failedMainImageResetsTheAd() throws Exception {
        startApp();
        NendAdNative ad = ad("missing.png");
        set(ad, "adImageUrl", "http://api-server.example/ad/missing.png");
        NendAdNativeViewHolder holder = NativeAdExample.show(overlay(R.id.webViewLayout), ad, "http://api-server.example/ad/pr.html");
        settle();
        assertTrue(server.requests().contains("ad/missing.png"));
        // texts and images cleared, no impression, a click leads nowhere
        assertEquals("", text(holder.titleTextView));
        assertEquals("", text(holder.prTextView));
        assertNull(holder.adImageView.getDrawable());
        assertNull(holder.logoImageView.getDrawable());
        assertFalse(ad.isImpressionSent());
        assertFalse(ad.getImpressionState());
        // Clicked directly: after the reset the click must start nothing and leave the click count
        // at zero.
        holder.rootView.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, ad.getClickCount());
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * Adds a new FrameLayout inside the activity's view of the given id, so the ad is bound into
     * an attached parent whose visibility the test controls.
     */
    private FrameLayout overlay(int id) {
        FrameLayout parent = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(id)).addView(parent);
        return parent;
    }

    /**
     * Fills each field the binder reads, with a main image of 80 by 60 and a logo of 20 by 20,
     * both under IMG.
     */
    private static NendAdNative ad(String image) throws Exception {
        NendAdNative ad = new NendAdNative();
        set(ad, "titleText", "Title");
        set(ad, "contentText", "Content");
        set(ad, "promotionName", "Promo");
        set(ad, "promotionUrl", "promo.example");
        set(ad, "actionButtonText", "Open");
        set(ad, "adImageUrl", IMG + image);
        set(ad, "adImageWidth", 80);
        set(ad, "adImageHeight", 60);
        set(ad, "logoImageUrl", IMG + "logo.png");
        set(ad, "logoImageWidth", 20);
        set(ad, "logoImageHeight", 20);
        set(ad, "clickUrl", "http://api-server.example/ad/click.html");
        return ad;
    }

    /** The ad's fields are the SDK's own (package-private): set as its ad loader would. */
    private static void set(NendAdNative ad, String name, Object value) throws Exception {
        // getDeclaredField throws NoSuchFieldException for a name the class lacks, failing the
        // test; setAccessible lets the package-private field be written from this package.
        Field f = NendAdNative.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(ad, value);
    }
}
