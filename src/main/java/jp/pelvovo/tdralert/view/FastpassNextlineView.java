/*
 * Vertical layout with a theme-colored line and, under it, a right-aligned label giving the saved
 * next-FastPass time as HH:MM. The time and the theme color are read once in the constructor, so a
 * changed next time appears only when a new view is built.
 */
package jp.pelvovo.tdralert.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import jp.pelvovo.tdralert.SharedData;
import jp.pelvovo.tdralert.TDRAlert;

/**
 * タイムライン上の次回FP取得時刻を示す線。
 * 上端が次回取得時刻の位置になるよう、ScheduleTabFragmentがtranslationYで配置する。
 * 線の下に右寄せで「次回取得時刻 HH:MM」を表示する。
 */
public class FastpassNextlineView extends LinearLayout {

    static final int LINE_HEIGHT = 2;	// 線の太さ(dp)

    public FastpassNextlineView(Context context) {
        super(context);
        setOrientation(VERTICAL);

        float density = getResources().getDisplayMetrics().density;
        int color = TDRAlert.getParkTheme().getColor4();

        // 線
        View line = new View(context);
        line.setBackgroundColor(color);
        // The dp value is converted to pixels, so at density 2.0 the 2 dp line is 4 px tall.
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (LINE_HEIGHT * density)));

        // 次回取得時刻
        Calendar c = Calendar.getInstance();
        // Calendar uses the default time zone, so the label shows local hours. A saved time of
        // 13:05 local becomes "13:05".
        c.setTimeInMillis(SharedData.loadFPNextTime());
        String sTime = String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        TextView label = new TextView(context);
        label.setText(TDRAlert.localizedStr("fastpass_regist_nexttime") + " " + sTime);
        label.setGravity(Gravity.RIGHT);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        label.setTextColor(color);
        // The 8 dp right padding keeps the right-aligned label away from the view's edge.
        label.setPadding(0, 0, (int) (8 * density), 0);
        TDRAlert.setFontFamily(label, true);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
