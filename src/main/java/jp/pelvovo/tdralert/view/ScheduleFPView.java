/*
 * A horizontal row with a FastPass image on the left and two stacked texts on the right: ride time
 * and attraction name. The constructor builds the child views once. refresh fills them from a
 * ScheduleItem and redraws the frame in the current park theme colors, so refresh can be called
 * again on the same view for another item. The image loads asynchronously from the attraction's
 * FastPass image URL.
 */
package jp.pelvovo.tdralert.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.pelvovo.tdralert.TDRAlert;
import jp.pelvovo.tdralert.model.AttractionDef;
import jp.pelvovo.tdralert.model.ScheduleItem;

/**
 * タイムライン上のファストパス予定。
 * FP画像と乗車時刻、アトラクション名を表示する。位置と高さはScheduleTabFragmentが決める。
 */
public class ScheduleFPView extends LinearLayout {

    static final int IMAGE_WIDTH = 64;		// FP画像の幅(dp)
    static final int TEXT_MAX_WIDTH = 150;	// 文字部分の最大幅(dp)

    /**
     * Built once in the constructor and reused by every refresh call.
     */
    private ImageView thumbnail;
    private TextView time;
    private TextView name;

    public ScheduleFPView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (4 * density);
        setPadding(padding, padding, padding, padding);

        // FP画像
        thumbnail = new ImageView(context);
        thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The image is 64 dp wide and takes the row's height inside the 4 dp padding. At density
        // 2.0 it is 128 px wide.
        addView(thumbnail, new LayoutParams((int) (IMAGE_WIDTH * density), LayoutParams.MATCH_PARENT));

        // 乗車時刻とアトラクション名
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        LayoutParams textsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textsParams.leftMargin = padding;
        addView(texts, textsParams);

        time = new TextView(context);
        time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        TDRAlert.setFontFamily(time, true);
        texts.addView(time);

        name = new TextView(context);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        name.setMaxWidth((int) (TEXT_MAX_WIDTH * density));
        name.setMaxLines(2);
        // Names longer than two lines within 150 dp are cut at the end with an ellipsis.
        name.setEllipsize(TextUtils.TruncateAt.END);
        TDRAlert.setFontFamily(name, true);
        texts.addView(name);
    }

    /**
     * 予定の内容を表示する
     * @param item ファストパスの予定(alarmTimeが乗車時刻)
     */
    public void refresh(ScheduleItem item) {
        float density = getResources().getDisplayMetrics().density;
        int color1 = TDRAlert.getParkTheme().getColor1();
        int color3 = TDRAlert.getParkTheme().getColor3();
        // The frame arguments are 6 dp and 2 dp converted to pixels, giving 12 and 4 at density
        // 2.0. color3 also colors both texts.
        setBackground(TDRAlert.getDrawableFrameStyle(6 * density, (int) (2 * density), color3, color1));
        time.setTextColor(color3);
        name.setTextColor(color3);

        // alarmTime is formatted as HH:mm by the helper in ScheduleTextView.
        time.setText(ScheduleTextView.getHHMMString(item.alarmTime));

        AttractionDef def = TDRAlert.getAttractionDef(item.divId);
        if (def != null) {
            name.setText(def.name);
            TDRAlert.asyncLoadImage(TDRAlert.getFPImageUrl(def.id), thumbnail, null);
        } else {
            name.setText("");
        }
    }
}
