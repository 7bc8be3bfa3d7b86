/*
 * Binds a native ad's texts and images into slot views, then tracks which of those views report an
 * impression so the ad is told once every bound view has been seen. bind fills attachedViews with
 * each visible view it gives content to; onViewImpression records reporting views in viewsById by
 * id and calls notifyIfAllShown, which compares the two sizes. Images come from the ad's bitmap
 * cache or are loaded asynchronously; a failed main image resets the whole binding, while a failed
 * logo is just dropped from the count. reset cancels pending loads, detaches listeners and reports
 * the impression state as false, and onScrolled clears views once the root item is fully on
 * screen.
 */
package net.nend.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewParent;

import java.util.HashSet;
import java.util.concurrent.Future;

/* package */final class NativeAdBinder implements ViewImpressionListener {
    // 画像デコードを直列化するためのロック
    private static final Object[] LOCK = new Object[0];

    /**
     * The ad being shown, set by bind and read by the click listener, the image callback and the
     * impression notifications.
     */
    private NendAdNative nativeAd;
    private NativeAdViews holder;
    private RecyclerView recyclerView;

    /**
     * Views that have reported an impression, keyed by view id, so a view reporting twice counts
     * once and views sharing an id also count once.
     */
    private SparseArray<View> viewsById;
    /**
     * Views that bind gave content to; notifyIfAllShown fires when viewsById grows to this size.
     */
    private HashSet<View> attachedViews;
    /**
     * Set on the first full impression so notifyImpressionState(true, ...) is sent once for the
     * life of this binder, since neither bind nor reset clears it, while notifyImpression is sent
     * on every later match.
     */
    private boolean reported;

    /**
     * Opens the ad's click URL using the tapped view's context, then tells the ad a click
     * happened.
     */
    private View.OnClickListener rootClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AdClickRouter.openClickUrl(v.getContext(), nativeAd.clickUrl());
            nativeAd.notifyClicked();
        }
    };

    private View.OnClickListener secondaryClickListener = new SecondaryClickListener(this);

    /**
     * Pending image loads, kept so reset can cancel them.
     */
    private Future<Bitmap> adFuture;
    private Future<Bitmap> logoFuture;

    void bind(NativeAdViews holder, NendAdNative nativeAd) {
        if (nativeAd == null) {
            return;
        }

        // Fresh collections on each bind discard counts left over from an earlier ad.
        this.viewsById = new SparseArray<>();
        this.attachedViews = new HashSet<>();
        this.nativeAd = nativeAd;

        this.holder = holder;
        // If the holder fails the check for this ad's validation type, reset detaches listeners
        // and nothing is bound.
        if (!NativeAdChecker.isValid(this.holder, nativeAd.validationType(), true)) {
            reset();
            return;
        }
        this.holder.root.setOnClickListener(rootClickListener);
        this.holder.prText.setOnClickListener(secondaryClickListener);

        // 各テキスト系を設定
        bindText(this.holder.titleText, nativeAd.titleText());
        bindText(this.holder.contentText, nativeAd.contentText());
        bindText(this.holder.promotionUrlText, nativeAd.promotionUrl());
        bindText(this.holder.promotionNameText, nativeAd.promotionName());
        // The PR label shows the holder's own linkUrl rather than a field of the ad.
        bindText(this.holder.prText, this.holder.linkUrl);
        bindText(this.holder.actionButtonText, nativeAd.actionButtonText());
        // 各画像系を設定
        bindImage(this.holder.adImage, nativeAd.adImageUrl(), nativeAd.adImageWidth(), nativeAd.adImageHeight(), nativeAd);
        bindImage(this.holder.logoImage, nativeAd.logoImageUrl(), nativeAd.logoImageWidth(), nativeAd.logoImageHeight(), nativeAd);
    }

    void reset() {
        if (this.adFuture != null) {
            this.adFuture.cancel(true);
        }
        if (this.logoFuture != null) {
            this.logoFuture.cancel(true);
        }
        if (this.holder != null) {
            this.holder.clearListeners();
        }
        if (this.nativeAd != null) {
            this.nativeAd.notifyImpressionState(false, this.holder.root);
        }
    }

    /**
     * Only visible views with non-empty text are added to attachedViews and get this binder as
     * impression listener; skipped views never need to report for the impression to fire.
     */
    private void bindText(NendAdNativeTextView textView, String text) {
        if (textView == null || textView.getVisibility() != View.VISIBLE || TextUtils.isEmpty(text)) {
            return;
        }

        attachedViews.add(textView);
        textView.setImpressionListener(this);
        textView.setAdText(text);
    }

    /**
     * Handles a visible image view with a non-empty url: an unrecycled cached bitmap is shown at
     * once, otherwise a load starts and its future is kept by slot.
     */
    private void bindImage(final NendAdNativeImageView imageView, final String url, final int fixedWidth, final int fixedHeight, final NendAdNative nativeAd) {
        if (imageView == null || imageView.getVisibility() != View.VISIBLE || TextUtils.isEmpty(url)) {
            return;
        }

        attachedViews.add(imageView);

        Bitmap cached = nativeAd.cachedBitmap(url);
        if (cached != null && !cached.isRecycled()) {
            imageView.setAdBitmap(cached, fixedWidth, fixedHeight);
        } else {
            ImageLoader2.ImageRequest<Bitmap> request = new ImageLoader2.ImageRequest<Bitmap>() {
                @Override
                public Bitmap makeResponse(byte[] bytes) {
                    return decode(bytes);
                }

                @Override
                public String getRequestUrl() {
                    return url;
                }

                // Decoding is serialized on the shared LOCK; an OutOfMemoryError requests a GC and
                // is logged, and every failure returns null so onLoaded takes its failure branch.
                private Bitmap decode(byte[] resData) {
                    if (resData != null) {
                        try {
                            synchronized (LOCK) {
                                return BitmapFactory.decodeByteArray(resData, 0, resData.length);
                            }
                        } catch (OutOfMemoryError e) {
                            System.gc();
                            ErrorLogger.log(AdErrorCode.ERR_HTTP_REQUEST, e);
                        } catch (IllegalStateException e) {
                            ErrorLogger.log(AdErrorCode.ERR_HTTP_REQUEST, e);
                        }
                    }
                    return null;
                }
            };

            ImageLoader2.ImageRequestTask<Bitmap> task = new ImageLoader2.ImageRequestTask<>(request);
            ImageLoader2.ImageLoadListener<Bitmap> listener = new ImageLoader2.ImageLoadListener<Bitmap>() {
                @Override
                public void onLoaded(Bitmap response, Exception e) {
                    if (response != null) {
                        imageView.setAdBitmap(response, fixedWidth, fixedHeight);
                        // Caching under the url lets a later bind of the same ad skip the
                        // download.
                        NativeAdBinder.this.nativeAd.cacheBitmap(url, response);
                    } else {
                        // A failed main image resets the binding. A failed logo is removed from
                        // attachedViews and the holder, which can complete the count now: with 5
                        // views attached and 4 reported, dropping the logo gives 4 == 4 and the
                        // impression fires.
                        if (imageView.getSlot() == NativeAdChecker.NativeAdSlot.AD) {
                            reset();
                            ErrorLogger.log(AdErrorCode.ERR_VALIDATION_FAILED_TO_LOAD_IMAGE);
                        } else {
                            attachedViews.remove(imageView);
                            holder.clearView(imageView);
                            notifyIfAllShown();
                        }
                    }
                }
            };

            // Only LOGO and AD slots keep a future; a load for any other slot still runs but reset
            // cannot cancel it.
            if (imageView.getSlot() == NativeAdChecker.NativeAdSlot.LOGO) {
                this.logoFuture = ImageLoader2.getInstance().load(task, listener);
            } else if (imageView.getSlot() == NativeAdChecker.NativeAdSlot.AD) {
                this.adFuture = ImageLoader2.getInstance().load(task, listener);
            }
        }
        // The listener is set even while the bitmap loads, so the view can report before its image
        // arrives.
        imageView.setImpressionListener(this);
    }

    // 登録されたViewのImpressionを検知するListener
    @Override
    public void onViewImpression(View view) {
        if (viewsById.get(view.getId()) == null) {
            viewsById.append(view.getId(), view);
        }
        // A view that fails the checker resets the whole binding instead of counting.
        if (!NativeAdChecker.isViewValid(view)) {
            reset();
            return;
        }

        // The RecyclerView is searched once and reused by onScrolled.
        if (this.recyclerView == null) {
            this.recyclerView = findRecyclerView(view);
        }
        notifyIfAllShown();
    }

    /**
     * Walks up the parents until it finds a RecyclerView, a null or non-View parent, or the
     * activity content view; in the last three cases it returns the current field, which is still
     * null here.
     */
    private RecyclerView findRecyclerView(View view) {
        if (recyclerView != null) {
            return recyclerView;
        }
        View parent = view;
        while (parent != null) {
            ViewParent viewParent = parent.getParent();
            if (viewParent == null) {
                break;
            } else if (viewParent instanceof RecyclerView) {
                return (RecyclerView) viewParent;
            } else {
                try {
                    parent = (View) viewParent;
                    if (parent.getId() == android.R.id.content) {
                        break;
                    }
                } catch (ClassCastException e) {
                    break;
                }
            }
        }

        return recyclerView;
    }

    /**
     * Example: with 4 views attached, the call after the fourth distinct id reports sees 4 == 4
     * and notifies.
     */
    private void notifyIfAllShown() {
        if (attachedViews.size() == viewsById.size()) {
            if (!reported) {
                reported = true;
                nativeAd.notifyImpressionState(true, holder.root);
            }
            nativeAd.notifyImpression();
        }
    }

    @Override
    public void onScrolled(View parent) {
        if (this.holder == null) {
            return;
        }
        // The root counts as on screen unless it sits in a RecyclerView with a LinearLayoutManager
        // and its position lies outside the completely visible range; with first 2, last 5 and
        // item 6 nothing is cleared.
        boolean canvasInScreen = true;
        if (this.recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
            if (layoutManager != null) {
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                    int first = manager.findFirstCompletelyVisibleItemPosition();
                    int last = manager.findLastCompletelyVisibleItemPosition();
                    int item = manager.getPosition(this.holder.root);
                    canvasInScreen = first <= item && item <= last;
                }
            }
        }
        if (canvasInScreen) {
            // The reporting view is dropped from the holder, and once the checker finds the holder
            // completed the binding is reset.
            this.holder.clearView(parent);
            if (NativeAdChecker.isCompleted(this.holder, this.nativeAd.validationType())) {
                reset();
            }
        }
    }
}
