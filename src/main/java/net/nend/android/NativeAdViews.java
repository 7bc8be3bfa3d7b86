/*
 * Gathers the ad's slot views from either of two holder types into one set of fields, tags each
 * present view with its slot so the binder and checker can tell them apart, and later lets the
 * binder drop single views or release them all. A null or unrecognized holder leaves every field
 * null, so no slot is tagged.
 */
package net.nend.android;

import android.view.View;

/* package */final class NativeAdViews {
    View root;
    NendAdNativeImageView adImage;
    NendAdNativeImageView logoImage;
    NendAdNativeTextView titleText;
    NendAdNativeTextView contentText;
    NendAdNativeTextView promotionNameText;
    NendAdNativeTextView promotionUrlText;
    NendAdNativeTextView prText;
    NendAdNativeTextView actionButtonText;

    /**
     * Text for the PR label, copied from the holder rather than taken from the ad.
     */
    String linkUrl;

    /**
     * Both holder types are copied field by field; the slot tagging below runs for either.
     */
    NativeAdViews(Object holder) {
        if (holder == null) {
            return;
        }

        if (holder instanceof NendAdNativeViewHolder) {
            NendAdNativeViewHolder viewHolder = (NendAdNativeViewHolder) holder;
            root = viewHolder.rootView;
            adImage = viewHolder.adImageView;
            logoImage = viewHolder.logoImageView;
            titleText = viewHolder.titleTextView;
            contentText = viewHolder.contentTextView;
            promotionNameText = viewHolder.promotionNameTextView;
            promotionUrlText = viewHolder.promotionUrlTextView;
            prText = viewHolder.prTextView;
            actionButtonText = viewHolder.actionButtonTextView;
            linkUrl = viewHolder.linkUrl;
        } else if (holder instanceof NativeAdHolder) {
            NativeAdHolder viewHolder = (NativeAdHolder) holder;
            root = viewHolder.rootView;
            adImage = viewHolder.adImageView;
            logoImage = viewHolder.logoImageView;
            titleText = viewHolder.titleTextView;
            contentText = viewHolder.contentTextView;
            promotionNameText = viewHolder.promotionNameTextView;
            promotionUrlText = viewHolder.promotionUrlTextView;
            prText = viewHolder.prTextView;
            actionButtonText = viewHolder.actionButtonTextView;
            linkUrl = viewHolder.linkUrl;
        }

        // bindImage relies on these tags to tell the main image from the logo when choosing which
        // future to keep and how to handle a failed load.
        if (adImage != null) {
            adImage.setSlot(NativeAdChecker.NativeAdSlot.AD);
        }
        if (logoImage != null) {
            logoImage.setSlot(NativeAdChecker.NativeAdSlot.LOGO);
        }
        if (titleText != null) {
            titleText.setSlot(NativeAdChecker.NativeAdTextSlot.TITLE);
        }
        if (contentText != null) {
            contentText.setSlot(NativeAdChecker.NativeAdTextSlot.CONTENT);
        }
        if (promotionNameText != null) {
            promotionNameText.setSlot(NativeAdChecker.NativeAdTextSlot.PROMOTION_NAME);
        }
        if (promotionUrlText != null) {
            promotionUrlText.setSlot(NativeAdChecker.NativeAdTextSlot.PROMOTION_URL);
        }
        if (prText != null) {
            prText.setSlot(NativeAdChecker.NativeAdTextSlot.PR);
        }
        if (actionButtonText != null) {
            actionButtonText.setSlot(NativeAdChecker.NativeAdTextSlot.ACTION_BUTTON);
        }
    }

    /**
     * Matches by reference, so a view held by no field leaves the holder unchanged; a cleared
     * field is then skipped by clearListeners.
     */
    void clearView(View child) {
        if (child == titleText) {
            titleText = null;
        }
        if (child == contentText) {
            contentText = null;
        }
        if (child == promotionUrlText) {
            promotionUrlText = null;
        }
        if (child == promotionNameText) {
            promotionNameText = null;
        }
        if (child == prText) {
            prText = null;
        }
        if (child == actionButtonText) {
            actionButtonText = null;
        }
        if (child == adImage) {
            adImage = null;
        }
        if (child == logoImage) {
            logoImage = null;
        }
    }

    /**
     * Removes the click listeners from the root and the PR text, then clears the content and
     * impression listener of each slot view still held.
     */
    void clearListeners() {
        if (root != null) {
            root.setOnClickListener(null);
        }
        if (prText != null) {
            prText.setOnClickListener(null);
        }
        // 各Viewを解放
        releaseText(titleText);
        releaseText(contentText);
        releaseText(promotionUrlText);
        releaseText(promotionNameText);
        releaseText(prText);
        releaseText(actionButtonText);
        releaseImage(adImage);
        releaseImage(logoImage);
    }

    /**
     * A null view, whether never set or already cleared, is skipped.
     */
    private static void releaseText(NendAdNativeTextView textView) {
        if (textView == null) {
            return;
        }
        textView.clearContent();
        textView.setImpressionListener(null);
    }

    private static void releaseImage(NendAdNativeImageView imageView) {
        if (imageView == null) {
            return;
        }
        imageView.clearContent();
        imageView.setImpressionListener(null);
    }
}
