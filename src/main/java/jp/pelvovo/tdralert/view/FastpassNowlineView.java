/*
 * A FrameLayout holding one red, full-width line whose height is LINE_HEIGHT dp converted to
 * pixels. It holds no time of its own and is positioned from outside.
 */
package jp.pelvovo.tdralert.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

/**
 * タイムライン上の現在時刻を示す線。
 * 上端が現在時刻の位置になるよう、ScheduleTabFragmentがtranslationYで配置する。
 */
public class FastpassNowlineView extends FrameLayout {

    static final int LINE_HEIGHT = 2;	// 線の太さ(dp)

    public FastpassNowlineView(Context context) {
        super(context);

        float density = getResources().getDisplayMetrics().density;
        View line = new View(context);
        line.setBackgroundColor(Color.RED);
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (LINE_HEIGHT * density)));
    }
}
