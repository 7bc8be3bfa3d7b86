package jp.pelvovo.tdralert.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import jp.pelvovo.tdralert.TDRAlert;
import jp.pelvovo.tdralert.model.ScheduleItem;
import jp.pelvovo.tdralert.model.ShowDef;

/**
 * タイムライン上のショー予定。
 * 開始〜終了時刻(開始時刻+公演時間)とショー名を表示する。位置と高さはScheduleTabFragmentが決める。
 */
public class ScheduleShowView extends LinearLayout {

    static final int TEXT_MAX_WIDTH = 200;	// 文字部分の最大幅(dp)

    private TextView time;
    private TextView name;

    public ScheduleShowView(Context context) {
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
     * @param item ショーの予定(alarmTimeが開始時刻)
     */
    public void refresh(ScheduleItem item) {
        float density = getResources().getDisplayMetrics().density;
        int color1 = TDRAlert.getParkTheme().getColor1();
        int color3 = TDRAlert.getParkTheme().getColor3();
        setBackground(TDRAlert.getDrawableFrameStyle(6 * density, (int) (2 * density), color1, color3));
        time.setTextColor(color1);
        name.setTextColor(color1);

        ShowDef def = TDRAlert.getShowDef(item.divId);
        if (def != null) {
            long endTime = item.alarmTime + def.performingTime * 60 * 1000L;
            time.setText(getHHMMString(item.alarmTime) + " - " + getHHMMString(endTime));
            name.setText(def.name);
        } else {
            time.setText(getHHMMString(item.alarmTime));
            name.setText("");
        }
    }

    private static String getHHMMString(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }
}
