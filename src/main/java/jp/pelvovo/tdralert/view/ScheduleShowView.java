/*
 * Fills the shared texts for a show item, taking the name and performing time from the ShowDef
 * looked up by divId. The frame uses color1 on color3, the reverse of the FastPass view's pairing.
 */
package jp.pelvovo.tdralert.view;

import android.content.Context;

import jp.pelvovo.tdralert.TDRAlert;
import jp.pelvovo.tdralert.model.ScheduleItem;
import jp.pelvovo.tdralert.model.ShowDef;

/**
 * タイムライン上のショー予定。
 * 開始〜終了時刻(開始時刻+公演時間)とショー名を表示する。位置と高さはScheduleTabFragmentが決める。
 */
public class ScheduleShowView extends ScheduleTextView {

    public ScheduleShowView(Context context) {
        super(context);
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
            // performingTime is counted in minutes. A 14:00 start with 25 minutes gives "14:00 -
            // 14:25".
            long endTime = item.alarmTime + def.performingTime * 60 * 1000L;
            time.setText(getHHMMString(item.alarmTime) + " - " + getHHMMString(endTime));
            name.setText(def.name);
        } else {
            time.setText(getHHMMString(item.alarmTime));
            name.setText("");
        }
    }
}
