/*
 * One hour slot of the timeline. It holds a fixed-width time label and a half-transparent
 * theme-colored rule, both aligned HOUR_TOP_ZERO dp below the slot top, inside a frame at least
 * HOUR_ZONE_HEIGHT dp tall. The label stays empty until setTimeName is called.
 */
package jp.pelvovo.tdralert.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.pelvovo.tdralert.TDRAlert;

/**
 * スケジュールタイムラインの1時間枠。
 * 枠の上端から14dpの位置に「HH:00」の時刻と横線を表示する。
 * ScheduleTabFragmentは予定の位置を同じ基準(1時間80dp、上端オフセット14dp)で計算する。
 */
public class FastpassTimelineView extends FrameLayout {

    static final int HOUR_ZONE_HEIGHT = 80;	// 1時間枠の高さ(dp) ScheduleTabFragmentと同じ値
    static final int HOUR_TOP_ZERO = 14;		// 枠上端から時刻線までの距離(dp) ScheduleTabFragmentと同じ値
    static final int TIME_NAME_WIDTH = 64;	// 時刻表示の幅(dp)

    /**
     * Kept as a field so setTimeName can change the label after construction.
     */
    private TextView timeName;

    public FastpassTimelineView(Context context) {
        super(context);

        float density = getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (HOUR_ZONE_HEIGHT * density));

        int color = TDRAlert.getParkTheme().getColor4();

        // 時刻(縦中央を時刻線に合わせる)
        timeName = new TextView(context);
        timeName.setGravity(Gravity.CENTER);
        timeName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        timeName.setTextColor(color);
        TDRAlert.setFontFamily(timeName, true);
        // The label is 2 × HOUR_TOP_ZERO = 28 dp tall with centered text. Its vertical center is
        // therefore at 14 dp, the same height as the rule's top margin.
        addView(timeName, new LayoutParams((int) (TIME_NAME_WIDTH * density), (int) (HOUR_TOP_ZERO * 2 * density)));

        // 時刻線
        View line = new View(context);
        // The rule uses the label's RGB with alpha 0x80, which is about half opacity.
        line.setBackgroundColor(Color.argb(0x80, Color.red(color), Color.green(color), Color.blue(color)));
        // The rule is at least 1 px thick. At density 0.75 the cast alone would give 0, while at
        // density 2.0 the rule is 2 px.
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) Math.max(1, density));
        // The rule starts right of the 64 dp label, so it does not run through the time text.
        lineParams.leftMargin = (int) (TIME_NAME_WIDTH * density);
        lineParams.topMargin = (int) (HOUR_TOP_ZERO * density);
        addView(line, lineParams);
    }

    /**
     * 時刻を表示する
     * @param name 表示する時刻(例: 10:00)
     */
    public void setTimeName(String name) {
        timeName.setText(name);
    }
}
