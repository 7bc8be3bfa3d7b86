/*
 * Fills the shared time and name texts for a free-time item. It shows the start time, an end time
 * derived from timespan, and the duration in minutes, using the theme's color4 on a white frame.
 */
package jp.pelvovo.tdralert.view;

import android.content.Context;
import android.graphics.Color;

import jp.pelvovo.tdralert.TDRAlert;
import jp.pelvovo.tdralert.model.ScheduleItem;

/**
 * タイムライン上のフリータイム予定。
 * 開始〜終了時刻と時間(分)、予定名を表示する。位置と高さはScheduleTabFragmentが決める。
 */
public class ScheduleFreeView extends ScheduleTextView {

    public ScheduleFreeView(Context context) {
        super(context);
    }

    /**
     * 予定の内容を表示する
     * @param item フリータイムの予定(alarmTimeが開始時刻、timespanが時間(分))
     */
    public void refresh(ScheduleItem item) {
        float density = getResources().getDisplayMetrics().density;
        int color4 = TDRAlert.getParkTheme().getColor4();
        setBackground(TDRAlert.getDrawableFrameStyle(6 * density, (int) (2 * density), color4, Color.WHITE));
        time.setTextColor(color4);
        name.setTextColor(color4);

        // 10:00 - 10:30 (30分)
        long endTime = item.alarmTime + item.timespan * 60 * 1000L;
        time.setText(getHHMMString(item.alarmTime) + " - " + getHHMMString(endTime)
                + " (" + item.timespan + TDRAlert.localizedStr("wait_minutes") + ")");
        // A null name is replaced with an empty string before it is set.
        name.setText(item.name != null ? item.name : "");
    }
}
