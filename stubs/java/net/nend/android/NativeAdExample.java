// Stand-in example for the nend ad SDK around the project's own NativeAdBinder and NativeAdViews:
// nothing in the app binds a native ad, so this shows (and lets a test run) the way an app using
// the SDK would. Not the SDK's code.
package net.nend.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Builds an ad row of SDK views, gives it to a NativeAdViews and binds an ad into it through a
 * NativeAdBinder.
 */
public final class NativeAdExample {

    private NativeAdExample() {
    }

    /**
     * Adds an ad row to the parent (ad image, logo, title, content, promotion name and URL, PR
     * label, action button; each with its own id) and binds the ad into it. The impression is
     * reported once every filled view has been drawn on screen; a click on the row opens the ad's
     * click URL, a click on the PR label its link.
     *
     * @param linkUrl the link the PR label shows
     * @return the holder of the row's views
     */
    public static NendAdNativeViewHolder show(ViewGroup parent, NendAdNative ad, String linkUrl) {
        Context context = parent.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setId(View.generateViewId());

        NendAdNativeViewHolder holder = new NendAdNativeViewHolder();
        holder.rootView = root;
        holder.adImageView = add(root, new NendAdNativeImageView(context));
        holder.logoImageView = add(root, new NendAdNativeImageView(context));
        holder.titleTextView = add(root, new NendAdNativeTextView(context));
        holder.contentTextView = add(root, new NendAdNativeTextView(context));
        holder.promotionNameTextView = add(root, new NendAdNativeTextView(context));
        holder.promotionUrlTextView = add(root, new NendAdNativeTextView(context));
        holder.prTextView = add(root, new NendAdNativeTextView(context));
        holder.actionButtonTextView = add(root, new NendAdNativeTextView(context));
        holder.linkUrl = linkUrl;
        parent.addView(root);

        new NativeAdBinder().bind(new NativeAdViews(holder), ad);
        return holder;
    }

    private static <V extends View> V add(LinearLayout root, V view) {
        // Distinct ids: the binder counts shown views by id.
        view.setId(View.generateViewId());
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }
}
