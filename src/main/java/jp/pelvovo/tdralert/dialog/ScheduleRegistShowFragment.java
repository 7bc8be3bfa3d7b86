/*
 * Shows a dialog that registers a show-time alarm, or deletes one when it is opened with the uuid
 * of a stored entry. onCreateDialog resolves the show id from the argument, or from the stored
 * entry's divId, and wires the views. It then starts httpGetShowTime, whose asynchronous callback
 * is the only caller of openDialog; that fills the name, thumbnail, start-time buttons and alarm
 * time. For a new entry, tapping the thumbnail cycles through the park's shows via getNextShow. A
 * start-time button or the time picker sets the alarm-time text that registAlarmTime later parses.
 * Register and delete both end in closeSelf, which reports RESULT_OK to the target fragment.
 */
package jp.pelvovo.tdralert.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import jp.pelvovo.tdralert.R;
import jp.pelvovo.tdralert.SharedData;
import jp.pelvovo.tdralert.TDRAlert;
import jp.pelvovo.tdralert.model.LocalNotifyType;
import jp.pelvovo.tdralert.model.MarkerCategory;
import jp.pelvovo.tdralert.model.ScheduleCategory;
import jp.pelvovo.tdralert.model.ScheduleItem;
import jp.pelvovo.tdralert.model.Show;
import jp.pelvovo.tdralert.model.ShowDef;
import jp.pelvovo.tdralert.model.ShowTime;

/*
*  Showタイム設定ダイアログ
*/
public class ScheduleRegistShowFragment  extends DialogFragment implements TimePickerFragment.TimePickerListener{
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_UUID    = "uuid";
    private static final String ARG_SHOWID  = "show_id";

    // パラメータ
    private static int       MINUTE_UNIT   = 5;

    private String argUuid;
    private String argShowId;
    // 画面部品
    TextView nameView;
    ImageView thumbnailView;
    /**
     * The six start-time buttons in layout order; updateShowInfo fills them from the first slot
     * onward and leaves the rest hidden.
     */
    List<Button> showtimeBtnAry;
    /**
     * Holds the chosen alarm time as HH:MM text; openDialog sets it only after the show list has
     * arrived.
     */
    Button alarmTimeBtn;
    Button executeBtn;
    /**
     * Stored entry matching the uuid argument; when non-null the dialog is in delete mode and
     * every selection control is disabled or ignores clicks.
     */
    private ScheduleItem selectedScheduleItem;
    /**
     * Id of the show currently displayed; registAlarmTime saves it as the entry's divId.
     */
    private String selectedShowId;
    /**
     * Shows from the last successful fetch, minus those whose definition has atmosphere 1; null
     * until the callback arrives.
     */
    List<Show> showList;

    public static ScheduleRegistShowFragment newInstance(Fragment targetFragment, String uuid, String showId) {
        ScheduleRegistShowFragment fragment = new ScheduleRegistShowFragment();
        // Request code 0 is what closeSelf passes back through getTargetRequestCode.
        fragment.setTargetFragment(targetFragment, 0);

        // パラメタを保持
        Bundle args = new Bundle();
        args.putString(ARG_UUID, uuid);
        args.putString(ARG_SHOWID, showId);
        fragment.setArguments(args);

        return fragment;
    }

    public ScheduleRegistShowFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argUuid = getArguments().getString(ARG_UUID, "");
            argShowId = getArguments().getString(ARG_SHOWID, "");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity());

        // requestFeature must run before setContentView, because Android rejects window features
        // requested after content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN );
        dialog.setContentView(R.layout.schedule_regist_show);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);

        // レイアウト内の文字列にフォントを設定する
        TDRAlert.setFontFamilyChildren(dialog.findViewById(R.id.layout_root), true);

        ((TextView)dialog.findViewById(R.id.title_txt)).setText(TDRAlert.localizedStr("show_regist_title"));
        ((TextView)dialog.findViewById(R.id.alarm_time_txt)).setText(TDRAlert.localizedStr("show_regist_showtime"));

        // 表示状態設定
        selectedShowId = argShowId;
        // Arguments are consumed once, so a second onCreateDialog call on this instance starts
        // with an empty show id and in new-entry mode.
        argShowId = "";
        selectedScheduleItem = null;
        if (argUuid.length() > 0) {
            List<ScheduleItem> itemList = SharedData.loadScheduleItemList();
            for (ScheduleItem item: itemList) {
                if (argUuid.equals(item.uuid)) {
                    selectedScheduleItem = item;
                    // When editing, the stored entry's divId overrides the show id argument.
                    selectedShowId = selectedScheduleItem.divId;
                    break;
                }
            }
            argUuid = "";
        }

        // Show情報
        nameView = dialog.findViewById(R.id.name);
        thumbnailView = dialog.findViewById(R.id.thumbnail);
        thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedScheduleItem == null) {
                    // Moves to the next show of the selected park; updateShowInfo then redraws the
                    // name, thumbnail and start times.
                    ShowDef nextShow = getNextShow(selectedShowId);
                    selectedShowId = nextShow.id;
                    updateShowInfo();
                }
            }
        });

        // 時刻
        showtimeBtnAry = new ArrayList<Button>();
        showtimeBtnAry.add(dialog.findViewById(R.id.showtime1));
        showtimeBtnAry.add(dialog.findViewById(R.id.showtime2));
        showtimeBtnAry.add(dialog.findViewById(R.id.showtime3));
        showtimeBtnAry.add(dialog.findViewById(R.id.showtime4));
        showtimeBtnAry.add(dialog.findViewById(R.id.showtime5));
        showtimeBtnAry.add(dialog.findViewById(R.id.showtime6));
        // Every button starts hidden until updateShowInfo shows the ones with a usable start time.
        for (Button btn: showtimeBtnAry) {
            btn.setVisibility(View.GONE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the tapped button's start time into the alarm-time button.
                    if (selectedScheduleItem == null) {
                        String currentVal = ((Button)v).getText().toString();
                        alarmTimeBtn.setText(currentVal);
                    }
                }
            });
        }
        // The listeners above read alarmTimeBtn only when clicked, and by then this assignment has
        // run.
        alarmTimeBtn = dialog.findViewById(R.id.alarm_time_btn);
        alarmTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedScheduleItem == null) {
                    String currentTime = alarmTimeBtn.getText().toString();
                    openTimePicker(LocalNotifyType.SHOW_TIME, currentTime);
                }
            }
        });

        // ボタン
        executeBtn = dialog.findViewById(R.id.execute_btn);
        // In delete mode the time button and thumbnail are disabled here as well as guarded inside
        // their listeners.
        if (selectedScheduleItem != null) {
            executeBtn.setText(TDRAlert.localizedStr("schedule_deletebutton"));
            alarmTimeBtn.setEnabled(false);
            thumbnailView.setEnabled(false);
        } else {
            executeBtn.setText(TDRAlert.localizedStr("schedule_registbutton"));
            alarmTimeBtn.setEnabled(true);
            thumbnailView.setEnabled(true);
        }
        executeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedScheduleItem == null) {
                    registAlarmTime();
                    closeSelf();
                } else {
                    // Deletion happens only in the confirm callback of the message dialog.
                    TDRAlert.showMessageDialog(getActivity(),
                            TDRAlert.localizedStr("schedule_delete_confirm"), TDRAlert.localizedStr("schedule_delete_explain"), true,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteAlarmTime();
                                    closeSelf();
                                }
                            });
                }
            }
        });
        int color3 = TDRAlert.getParkTheme().getColor3();
        int color1 = TDRAlert.getParkTheme().getColor1();
        executeBtn.setBackground(TDRAlert.getDrawableFrameStyle(10, 4, color3, color1));
        executeBtn.setTextColor(TDRAlert.getParkTheme().getColor3());

        // 閉じるボタン
        ImageButton backButton = dialog.findViewById(R.id.close_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 表示情報取得
        httpGetShowTime();

        // The dialog is returned before the fetch completes, so the name, thumbnail and times
        // appear only once the callback runs.
        return dialog;
    }

    /**
     *  TimePicker イベントリスナー
     */
    @Override
    public void onTimeSet(int tag, int hour, int minute) {
        // Zero-padded so the text keeps the HH:MM form that openTimePicker and getCalendarFromHHMM
        // split on ':'.
        String timeText = String.format("%02d:%02d", hour, minute);
        if (tag == LocalNotifyType.SHOW_TIME.getInt()) {
            alarmTimeBtn.setText(timeText);
        }
    }

    /*
     *  共通
     */
    private void closeSelf() {
        // The dialog is dismissed first, then the target fragment gets RESULT_OK with an empty
        // Intent; without a target fragment nothing is reported.
        dismiss();

        // 親フラグメントにリトレーンコード を送信する
        Fragment f = getTargetFragment();
        if (null != f) {
            f.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent());
        }
    }

    /*
     *  Show情報を取得
     */
    private void httpGetShowTime() {

        TDRAlert.httpShow(getActivity(), new TDRAlert.OnApiResultCallback() {

            @Override
            public void onResult(String result, Object response) {
                // With a null response nothing is drawn, and the dialog keeps the fields it was
                // built with.
                if (response != null) {
                    // Show表示情報取得
                    List<Show> allShows = (List<Show>)response;
                    // Drops shows whose definition has atmosphere 1, the same filter getNextShow
                    // uses, so the thumbnail cycling and the start-time buttons cover the same
                    // shows.
                    showList = new ArrayList<Show>();
                    for (Show show: allShows) {
                        if (show.def.atmosphere != 1) {
                            showList.add(show);
                        }
                    }

                    // 描画
                    openDialog();
                }
            }
        });
    }

    /*
     *  Showタイムダイアログ
     */
    private void openDialog() {

        // Show定義を取得する
        if (TDRAlert.getShowDef(selectedShowId) == null) {
            // If the show id has no definition, the show that getNextShow returns for an empty id
            // is used instead.
            selectedShowId = getNextShow("").id;
        }
        updateShowInfo();

        // 時刻取得
        Calendar time = Calendar.getInstance();
        // Editing shows the stored alarm time; a new entry starts at now, rounded up by
        // getHHMMString.
        if (selectedScheduleItem != null) {
            time.setTimeInMillis(selectedScheduleItem.alarmTime);
        }
        alarmTimeBtn.setText(getHHMMString(time));
    }

    /*
     *  指定したショーの次に進行するショーを検索
     */
    private ShowDef getNextShow(String showId) {
        // Walks the definitions in list order and keeps only shows of the selected park without
        // atmosphere 1. It returns the show after showId and wraps to the first kept show when
        // showId is the last one or is not found; with no kept shows it returns null. E.g. with A,
        // B, C: B gives C, C gives A, and an unknown id gives A.
        ShowDef firstShow = null;
        boolean foundCurrent = false;
        for (ShowDef show: TDRAlert.getShowDefList()) {
            if (show.park == TDRAlert.getSelectedPark() && show.atmosphere != 1) {
                if (firstShow == null) {
                    firstShow = show;
                }
                // Checked before the id comparison so that the show after the current one is
                // returned, not the current one itself.
                if (foundCurrent) {
                    return show;
                }
                if (show.id.equals(showId)) {
                    foundCurrent = true;
                }
            }
        }
        return firstShow;
    }

    /*
     *  画像とショー名を更新
     */
    private void updateShowInfo() {
        ShowDef def = TDRAlert.getShowDef(selectedShowId);
        nameView.setText(def.name);
        TDRAlert.asyncLoadImage(TDRAlert.getThumbnailUrl(def.id, MarkerCategory.SHOW), thumbnailView, null);

        // 開始時刻設定
        for (Button btn: showtimeBtnAry) {
            // Hidden first so that buttons from the previously displayed show do not stay visible.
            btn.setVisibility(View.GONE);
        }

        // 新規なら開始時刻を設定する（ショー一覧が届く前はまだ出さない）
        if (selectedScheduleItem == null && showList != null) {
            for (Show show: showList) {
                if (show.id.equals(def.id)) {
                    int ptr = 0;
                    // ptr advances only when a time is accepted, so skipped times leave no gaps;
                    // e.g. times A, B (with runEnd), C put A and C in buttons 1 and 2. The loop
                    // stops once all six buttons are filled.
                    for (ShowTime showtime: show.scheduleList) {
                        if (setShowTimeButton(showtimeBtnAry.get(ptr), showtime)) {
                            if (++ptr >= showtimeBtnAry.size()) {
                                break;
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    // 時刻ボタン設定
    boolean setShowTimeButton(Button btn, ShowTime showTime) {
        // 表示・非表示判定
        if (showTime.runStart.length() == 0) {
            // A time is shown only if it has a start and no end; returning false tells
            // updateShowInfo not to use up a button.
            return false;
        } else if (showTime.runEnd.length() > 0) {
            return false;
        }
        btn.setText(showTime.runStart);

        // 色設定
        int backgroundColor = TDRAlert.getParkTheme().getColor3();
        // The cast requires the layout to give each button a GradientDrawable background; the
        // theme color is set on that drawable directly.
        GradientDrawable bgDrawable = (GradientDrawable)btn.getBackground();
        bgDrawable.setColor(backgroundColor);
        btn.setTextColor(TDRAlert.getParkTheme().getColor1());

        // 表示
        btn.setVisibility(View.VISIBLE);

        return true;
    }

    /*
     *  時刻選択ダイアログ
     */
    private void openTimePicker(LocalNotifyType tag, String currentValue) {

        // Expects "HH:MM"; e.g. "19:05" gives hour 19 and minute 5, which are passed to the picker
        // together with MINUTE_UNIT.
        String[] components = currentValue.split(":");
        int hour = Integer.parseInt(components[0]);
        int minute = Integer.parseInt(components[1]);
        TimePickerFragment dialog = TimePickerFragment.newInstance(this, tag.getInt(), hour, minute, MINUTE_UNIT);
        dialog.show(getActivity().getSupportFragmentManager(), "timePicker");
    }

    /*
     *  登録
     */
    private void registAlarmTime() {
        // The date comes from getCalendarFromHHMM, so a time before 06:00 that is earlier than the
        // current hour falls on the next day.
        Calendar alarmTime = getCalendarFromHHMM(alarmTimeBtn.getText().toString());

        // 通知設定
        ScheduleItem item = new ScheduleItem();
        item.category = ScheduleCategory.SHOW;
        // The show id is the only descriptive data saved; unlike free-time entries, no name or
        // timespan is set.
        item.divId = selectedShowId;
        item.uuid = UUID.randomUUID().toString();
        item.alarmTime = alarmTime.getTimeInMillis();
        // Stored on the item so deleteAlarmTime can cancel this same alarm later.
        item.requestCode = LocalNotifyType.SHOW_TIME.createAlarmRequestCode();

        // 予定を保存する
        List<ScheduleItem> itemList = SharedData.loadScheduleItemList();
        itemList.add(item);
        SharedData.saveScheduleItemList(itemList);

        // 通知を予約する
        int alarmTiming = SharedData.loadFastpassAlarmTiming();
        // The alarm fires alarmTiming minutes early; e.g. a value of 15 for a 20:30 show subtracts
        // 900,000 ms and schedules it for 20:15.
        long alarmTimeInMillis = item.alarmTime - (alarmTiming * 60 * 1000);
        TDRAlert.setAlarmShowTime(item.requestCode, alarmTimeInMillis, item.uuid);
    }

    /*
     *  削除
     */
    private void deleteAlarmTime() {
        List<ScheduleItem> itemList = SharedData.loadScheduleItemList();
        // Without a selected entry nothing is saved and no alarm is cancelled.
        if (selectedScheduleItem != null) {
            // リストから削除する
            for (int i=0; i<itemList.size(); i++) {
                // Only the first entry with the same uuid is removed; if none matches, the list is
                // saved back unchanged and the alarm is still cancelled.
                if (itemList.get(i).uuid.equals(selectedScheduleItem.uuid)) {
                    itemList.remove(i);
                    break;
                }
            }

            // 予定を保存する
            SharedData.saveScheduleItemList(itemList);

            // 通知を削除する
            TDRAlert.cancelAlarm(selectedScheduleItem.requestCode);
        }
    }

    /*
     *  HH:MM 文字列取得
     */
    private String getHHMMString(Calendar time) {
        int minute = time.get(Calendar.MINUTE);
        // Rounds up to the next multiple of MINUTE_UNIT and modifies the passed Calendar; e.g.
        // 18:41 has lack 1 and becomes 18:45, and 23:59 rolls over to 00:00 of the next day.
        int lack = minute % MINUTE_UNIT;
        if (lack != 0) {
            time.add(Calendar.MINUTE, MINUTE_UNIT - lack);
        }
        // Read again because the add can carry into the hour.
        minute = time.get(Calendar.MINUTE);
        return String.format("%02d:%02d", time.get(Calendar.HOUR_OF_DAY), minute);
    }

    /*
     *  HH:MM 文字列生値
     */
    private Calendar getCalendarFromHHMM(String value) {
        String[] components = value.split(":");
        int hour = Integer.parseInt(components[0]);
        int minute = Integer.parseInt(components[1]);

        Calendar now = Calendar.getInstance();
        int nowHour = now.get(Calendar.HOUR_OF_DAY);
        // Hours 0 to 5 that are earlier than the current hour move to tomorrow; e.g. at 21:00 a
        // choice of 00:30 becomes 00:30 tomorrow, while 09:00 stays on today's date.
        if (hour < 6 && hour < nowHour) {
            // 0:00 以降 & 6:00 以前 は翌日扱い
            now.add(Calendar.DATE, 1);
        }
        now.set(Calendar.HOUR_OF_DAY, hour);
        now.set(Calendar.MINUTE, minute);
        now.set(Calendar.SECOND, 0);

        return now;
    }

}
