/*
 * A ViewPager whose pages change only through setCurrentItem. Both touch handlers return false, so
 * gestures are left to the child views, and the one-argument setCurrentItem always jumps without
 * animation.
 */
package jp.pelvovo.tdralert;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * スワイプでページを切り替えないViewPager。
 * ページはタブのタップとコードからのsetCurrentItemでのみ切り替わる。
 * タブ内のリストや地図がスワイプ操作を受け取れるよう、タッチイベントは横取りしない。
 * 離れたタブへも途中のページを流さずに直接切り替える。
 */
public class NoSwipeViewPager extends ViewPager {

    public NoSwipeViewPager(Context context) {
        super(context);
    }

    public NoSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * スクロールアニメーションなしでページを切り替える
     */
    @Override
    public void setCurrentItem(int item) {
        // Only the one-argument overload is overridden, so callers of setCurrentItem(item, true)
        // still get the animated scroll.
        super.setCurrentItem(item, false);
    }

    /**
     * 子ビューへのタッチを横取りしない
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * タッチによるページ送りを行わない
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false means touches that reach the pager itself are not consumed and go back
        // up to its parent.
        return false;
    }
}
