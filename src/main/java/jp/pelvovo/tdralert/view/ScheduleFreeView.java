package jp.pelvovo.tdralert.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import jp.pelvovo.tdralert.TDRAlert;
import jp.pelvovo.tdralert.model.ScheduleItem;

/**
 * タイムライン上のフリータイム予定。
 * 開始〜終了時刻と時間(分)、予定名を表示する。位置と高さはScheduleTabFragmentが決める。
 */
public class ScheduleFreeView extends LinearLayout {

    static final int TEXT_MAX_WIDTH = 200;	// 文字部分の最大幅(dp)

    private TextView time;
    private TextView name;

    public ScheduleFreeView(Context context) {
        super(context);
        setOrientation(VERTICAL);

        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (4 * density);
        setPadding(padding * 2, padding / 2, padding * 2, padding / 2);

        time = new TextView(context);
        time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        TDRAlert.setFontFamily(time, true);
        addView(time);

        name = new TextView(context);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        name.setMaxWidth((int) (TEXT_MAX_WIDTH * density));
        name.setMaxLines(2);
        name.setEllipsize(TextUtils.TruncateAt.END);
        TDRAlert.setFontFamily(name, true);
        addView(name);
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
        name.setText(item.name != null ? item.name : "");
    }

    private static String getHHMMString(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }
}
