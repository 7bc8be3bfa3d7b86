/*
 * Shows a dialog that registers a free-time schedule entry, or deletes one when it is opened with
 * the uuid of a stored entry. onCreateDialog looks the uuid up in the list from SharedData. A
 * match switches the dialog into a read-only delete mode. Otherwise the time and timespan buttons
 * open TimePickerFragment and ItemPickerFragment, whose results come back through onTimeSet and
 * onItemSet and are kept only as button text. Register reads that text back, appends a new
 * ScheduleItem, saves the list and schedules an alarm, while delete removes the entry and cancels
 * its alarm; both end in closeSelf, which reports RESULT_OK to the target fragment.
 */
package jp.pelvovo.tdralert.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import jp.pelvovo.tdralert.R;
import jp.pelvovo.tdralert.SharedData;
import jp.pelvovo.tdralert.TDRAlert;
import jp.pelvovo.tdralert.model.LocalNotifyType;
import jp.pelvovo.tdralert.model.ScheduleCategory;
import jp.pelvovo.tdralert.model.ScheduleItem;

/*
*  フリータイム設定ダイアログ
*/
public class ScheduleRegistFreeFragment extends DialogFragment implements TimePickerFragment.TimePickerListener, ItemPickerFragment.ItemPickerListener {
    /**
     * Bundle key under which newInstance stores the uuid that onCreate reads back.
     */
    private static final String ARG_UUID = "uuid";

    // パラメータ
    private static int       MINUTE_UNIT   = 5;
    /**
     * Timespan choices in minutes for the item picker; openItemPicker parses every entry with
     * Integer.parseInt, so each must be a plain integer string.
     */
    private static String [] MINUTES_ARRAY = {"15", "30", "45", "60", "90", "120", "150", "180"};

    /**
     * Uuid of the entry to edit, or empty for a new one; onCreateDialog clears it after the
     * lookup, so a second onCreateDialog call on this instance starts in new-entry mode.
     */
    private String argUuid;
    // 画面部品
    TextView nameView;
    /**
     * Its HH:MM text is the only place the chosen start time is kept; openTimePicker and
     * registFreeTime both parse it back.
     */
    Button freetimeBtn;
    /**
     * Holds the chosen timespan in minutes as text, parsed on click and on register.
     */
    Button timespanBtn;
    /**
     * Stored entry matching the uuid argument; when non-null the name field is disabled, the time
     * and timespan clicks do nothing and the main button deletes.
     */
    private ScheduleItem selectedScheduleItem;

    /**
     * The divId argument is not used. The target fragment receives RESULT_OK after a register or a
     * delete.
     */
    public static ScheduleRegistFreeFragment newInstance(Fragment targetFragment, String uuid, String divId) {
        ScheduleRegistFreeFragment fragment = new ScheduleRegistFreeFragment();
        // Request code 0 is what closeSelf later passes back through getTargetRequestCode.
        fragment.setTargetFragment(targetFragment, 0);

        // パラメタを保持
        Bundle args = new Bundle();
        args.putString(ARG_UUID, uuid);
        fragment.setArguments(args);

        return fragment;
    }

    public ScheduleRegistFreeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argUuid = getArguments().getString(ARG_UUID, "");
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
        dialog.setContentView(R.layout.schedule_regist_free);

        // A transparent window background leaves only the layout's own drawing visible instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);

        // レイアウト内の文字列にフォントを設定する
        TDRAlert.setFontFamilyChildren(dialog.findViewById(R.id.layout_root), true);

        ((TextView)dialog.findViewById(R.id.title_txt)).setText(TDRAlert.localizedStr("free_regist_title"));
        ((TextView)dialog.findViewById(R.id.schedule_name_lbl)).setText(TDRAlert.localizedStr("free_regist_name"));
        ((TextView)dialog.findViewById(R.id.start_time_lbl)).setText(TDRAlert.localizedStr("free_regist_starttime"));
        ((TextView)dialog.findViewById(R.id.timespan_lbl)).setText(TDRAlert.localizedStr("free_regist_timespan"));
        ((TextView)dialog.findViewById(R.id.minutes_lbl)).setText(TDRAlert.localizedStr("wait_minutes"));

        nameView = dialog.findViewById(R.id.schedule_name);
        freetimeBtn = dialog.findViewById(R.id.freetime_btn);
        timespanBtn = dialog.findViewById(R.id.timespan_btn);
        Button registButton = dialog.findViewById(R.id.regist_btn);

        // 表示状態設定
        selectedScheduleItem = null;
        // Linear search by uuid; the first match wins, and with no match the dialog stays in
        // new-entry mode.
        if (argUuid.length() > 0) {
            List<ScheduleItem> itemList = SharedData.loadScheduleItemList();
            for (ScheduleItem item: itemList) {
                if (argUuid.equals(item.uuid)) {
                    selectedScheduleItem = item;
                    break;
                }
            }
            argUuid = "";
        }
        // テキスト
        String name = "";
        // For a new entry the start time defaults to now, which getHHMMString rounds up to the
        // next 5-minute mark.
        Calendar time = Calendar.getInstance();
        if (selectedScheduleItem != null) {
            name = selectedScheduleItem.name;
            time.setTimeInMillis(selectedScheduleItem.alarmTime);
            nameView.setEnabled(false);
        }
        nameView.setText(name);
        freetimeBtn.setText(getHHMMString(time));
        freetimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedScheduleItem == null) {
                    String currentTime = freetimeBtn.getText().toString();
                    openTimePicker(LocalNotifyType.FREE_TIME, currentTime);
                }
            }
        });

        // A new entry defaults to "30". Existing items show their stored timespan.
        timespanBtn.setText(selectedScheduleItem == null ? MINUTES_ARRAY[1] : String.valueOf(selectedScheduleItem.timespan));
        timespanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedScheduleItem == null) {
                    // parseInt relies on the button text being a numeric string from
                    // MINUTES_ARRAY, the picker, or the stored timespan.
                    int timespan = Integer.parseInt(timespanBtn.getText().toString());
                    openItemPicker(timespan);
                }
            }
        });

        // ボタン
        if (selectedScheduleItem == null) {
            registButton.setText(TDRAlert.localizedStr("schedule_registbutton"));
        } else {
            registButton.setText(TDRAlert.localizedStr("schedule_deletebutton"));
        }
        registButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New entries are saved at once; a deletion only happens in the confirm callback
                // of the message dialog.
                if (selectedScheduleItem == null) {
                    registFreeTime();
                    closeSelf();
                } else {
                    TDRAlert.showMessageDialog(getActivity(),
                            TDRAlert.localizedStr("schedule_delete_confirm"), TDRAlert.localizedStr("schedule_delete_explain"), true,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteFreeTime();
                                    closeSelf();
                                }
                            });
                }
            }
        });
        registButton.setBackground(TDRAlert.getDrawableFrameStyle(10, 4,
                TDRAlert.getParkTheme().getColor3(), TDRAlert.getParkTheme().getColor1()));
        registButton.setTextColor(TDRAlert.getParkTheme().getColor3());

        // 閉じるボタン
        ImageButton backButton = dialog.findViewById(R.id.close_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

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
        if (tag == LocalNotifyType.FREE_TIME.getInt()) {
            freetimeBtn.setText(timeText);
        }
    }

    /**
     * NumberPicker イベントリスナー
     */
    @Override
    public void onItemSet(int tag, String item) {
        // The tag is not checked because openItemPicker, the only caller of the item picker here,
        // always passes FREE_TIME.
        timespanBtn.setText(item);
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
     *  時刻選択ダイアログ
     */
    private void openTimePicker(LocalNotifyType tag, String currentValue) {

        // Expects "HH:MM"; e.g. "09:35" gives hour 9 and minute 35, which are passed to the picker
        // together with MINUTE_UNIT.
        String[] components = currentValue.split(":");
        int hour = Integer.parseInt(components[0]);
        int minute = Integer.parseInt(components[1]);
        TimePickerFragment dialog = TimePickerFragment.newInstance(this, tag.getInt(), hour, minute, MINUTE_UNIT);
        dialog.show(getActivity().getSupportFragmentManager(), "timePicker");
    }

    /*
     *  タイムスパン選択ダイアログ
     */
    private void openItemPicker(int currentValue) {
        // Index 3 ("60") is the fallback when the current value is not in MINUTES_ARRAY; e.g. 30
        // selects index 1, while 100 selects index 3.
        int selected = 3;
        for (int i=0; i<MINUTES_ARRAY.length; i++) {
            if (currentValue == Integer.parseInt(MINUTES_ARRAY[i])) {
                selected = i;
                break;
            }
        }
        ItemPickerFragment dialog = ItemPickerFragment.newInstance(this, LocalNotifyType.FREE_TIME.getInt(), MINUTES_ARRAY, selected);
        dialog.show(getActivity().getSupportFragmentManager(), "numberPicker");
    }

    /*
     *  FREETIME
     */
    private void registFreeTime() {
        // The date comes from getCalendarFromHHMM, so an early-morning time can land on the next
        // day.
        Calendar alarmTime = getCalendarFromHHMM(freetimeBtn.getText().toString());
        String name = nameView.getText().toString();
        String timespan = timespanBtn.getText().toString();

        // 通知設定
        ScheduleItem item = new ScheduleItem();
        item.category = ScheduleCategory.FREE;
        // Free-time entries carry no divId; they keep the typed name and the timespan instead.
        item.divId = "";
        item.uuid = UUID.randomUUID().toString();
        item.alarmTime = alarmTime.getTimeInMillis();
        // The request code is stored on the item so that deleteFreeTime can later cancel the
        // same alarm.
        item.requestCode = LocalNotifyType.FREE_TIME.createAlarmRequestCode();
        item.timespan = Integer.parseInt(timespan);
        item.name = name;

        // 予定を保存する
        List<ScheduleItem> itemList = SharedData.loadScheduleItemList();
        // The whole list is loaded, appended to and saved back, so the new entry ends up after the
        // existing ones.
        itemList.add(item);
        SharedData.saveScheduleItemList(itemList);

        // 通知を予約する
        int alarmTiming = SharedData.loadFastpassAlarmTiming();
        // The alarm fires alarmTiming minutes early; e.g. a value of 10 for a 14:00 entry
        // subtracts 600,000 ms and schedules it for 13:50.
        long alarmTimeInMillis = item.alarmTime - (alarmTiming * 60 * 1000);
        TDRAlert.setAlarmFreeTime(item.requestCode, alarmTimeInMillis, item.uuid);
    }

    private void deleteFreeTime() {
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
        // 10:58 has lack 3 and becomes 11:00, and 23:57 rolls over to 00:00 of the next day.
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
        // Hours 0 to 5 that are earlier than the current hour move to tomorrow; e.g. at 22:00 a
        // choice of 01:30 becomes 01:30 tomorrow, while 07:00 or 23:00 stays on today's date.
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
