/*
 * Base class for the show and free-time views: a vertical pair of 12 sp texts, time over name,
 * that the subclasses' refresh methods fill. ScheduleFPView also uses getHHMMString.
 */
package jp.pelvovo.tdralert.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import jp.pelvovo.tdralert.TDRAlert;

/**
 * タイムライン上の時刻と名前だけの予定(ショー、フリータイム)の共通部分。
 * 位置と高さはScheduleTabFragmentが決める。
 */
abstract class ScheduleTextView extends LinearLayout {

    static final int TEXT_MAX_WIDTH = 200;	// 文字部分の最大幅(dp)

    /**
     * Package-private, so the subclasses set text and colors on these views directly.
     */
    TextView time;
    TextView name;

    ScheduleTextView(Context context) {
        super(context);
        setOrientation(VERTICAL);

        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (4 * density);
        // Horizontal padding is 8 dp and vertical padding is 2 dp. At density 2.0, padding is 8
        // px, giving 16 px at the sides and 4 px at top and bottom.
        setPadding(padding * 2, padding / 2, padding * 2, padding / 2);

        time = new TextView(context);
        time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        TDRAlert.setFontFamily(time, true);
        addView(time);

        name = new TextView(context);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // Like ScheduleFPView, the name is limited to two lines with an ellipsis, but here the
        // width allows up to 200 dp.
        name.setMaxWidth((int) (TEXT_MAX_WIDTH * density));
        name.setMaxLines(2);
        name.setEllipsize(TextUtils.TruncateAt.END);
        TDRAlert.setFontFamily(name, true);
        addView(name);
    }

    /**
     * 時刻をHH:mmの文字列にする
     * @param millis 時刻
     * @return HH:mm
     */
    static String getHHMMString(long millis) {
        // Uses the default time zone and pads each field to two digits, so 9:05 becomes "09:05".
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }
}
