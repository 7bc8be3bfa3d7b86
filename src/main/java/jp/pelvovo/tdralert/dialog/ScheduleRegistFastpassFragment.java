/*
 * Runs a dialog that either registers a new fast pass reminder or shows and deletes an existing
 * one, depending on whether the uuid argument matches a saved ScheduleItem. In register mode the
 * user cycles attractions by tapping the thumbnail and sets ride and next-issue times through
 * TimePickerFragment, which reports back through onTimeSet. The register button saves a
 * ScheduleItem, schedules both alarms ahead of the stored lead time, and notifies the target
 * fragment. In existing mode the inputs are locked and the button deletes the item and cancels its
 * alarm after confirmation.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import jp.pelvovo.tdralert.R;
import jp.pelvovo.tdralert.SharedData;
import jp.pelvovo.tdralert.TDRAlert;
import jp.pelvovo.tdralert.model.AttractionDef;
import jp.pelvovo.tdralert.model.LocalNotifyType;
import jp.pelvovo.tdralert.model.ScheduleCategory;
import jp.pelvovo.tdralert.model.ScheduleItem;

public class ScheduleRegistFastpassFragment extends DialogFragment
        implements TimePickerFragment.TimePickerListener {

    private static final String ARG_UUID = "uuid";
    private static final String ARG_ATRCID = "atrc_id";

    private String argUuid;
    private String argAtrcId;

    /**
     * Non-null means existing mode; the click handlers check it to decide whether editing is
     * allowed.
     */
    private ScheduleItem selectedScheduleItem;
    private String selectedAtrcId;
    ImageView thumbnailView;
    TextView nameView;
    Button ridetimeBtn;
    Button nexttimeBtn;

    /**
     * Step in minutes for both the rounding in getHHMMString and the time picker.
     */
    private static int MINUTE_UNIT = 5;

    public static ScheduleRegistFastpassFragment newInstance(Fragment targetFragment,
                                                             String uuid, String atrcId) {
        ScheduleRegistFastpassFragment fragment = new ScheduleRegistFastpassFragment();
        // Request code 0 is what closeSelf later passes back to the target's onActivityResult.
        fragment.setTargetFragment(targetFragment, 0);
        Bundle args = new Bundle();
        args.putString(ARG_UUID, uuid);
        args.putString(ARG_ATRCID, atrcId);
        fragment.setArguments(args);
        return fragment;
    }

    public ScheduleRegistFastpassFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Missing arguments become empty strings, so the later length check treats them as no
            // item.
            argUuid = getArguments().getString(ARG_UUID, "");
            argAtrcId = getArguments().getString(ARG_ATRCID, "");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.schedule_regist_fastpass);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);

        TDRAlert.setFontFamilyChildren(dialog.findViewById(R.id.layout_root), true);

        TextView titleView = dialog.findViewById(R.id.title_txt);
        titleView.setText(TDRAlert.localizedStr("fastpass_regist_title"));
        TextView ridetimeTxt = dialog.findViewById(R.id.ridetime_txt);
        ridetimeTxt.setText(TDRAlert.localizedStr("fastpass_regist_ridetime"));
        TextView nexttimeTxt = dialog.findViewById(R.id.nexttime_txt);
        nexttimeTxt.setText(TDRAlert.localizedStr("fastpass_regist_nexttime"));

        // Copies the arguments into the selection fields and then clears them; a uuid found in the
        // saved list overrides the passed attraction id with the item's own divId.
        selectedAtrcId = argAtrcId;
        argAtrcId = "";
        selectedScheduleItem = null;
        // An unknown uuid leaves selectedScheduleItem null, so the dialog falls back to register
        // mode for the passed attraction.
        if (argUuid.length() > 0) {
            List<ScheduleItem> scheduleItemList = SharedData.loadScheduleItemList();
            for (ScheduleItem item : scheduleItemList) {
                if (argUuid.equals(item.uuid)) {
                    selectedScheduleItem = item;
                    selectedAtrcId = selectedScheduleItem.divId;
                    break;
                }
            }
            argUuid = "";
        }

        AttractionDef attrcDef = TDRAlert.getAttractionDef(selectedAtrcId);
        nameView = dialog.findViewById(R.id.name);
        nameView.setText(attrcDef.name);
        thumbnailView = dialog.findViewById(R.id.thumbnail);
        TDRAlert.asyncLoadImage(TDRAlert.getFPImageUrl(attrcDef.id), thumbnailView, null);
        // Tapping the thumbnail cycles attractions only in register mode; an existing item keeps
        // its attraction.
        thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedScheduleItem == null) {
                    selectNextFastpass();
                }
            }
        });

        ridetimeBtn = dialog.findViewById(R.id.ridetime_btn);
        ridetimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedScheduleItem == null) {
                    openTimePicker(LocalNotifyType.FP_RIDE_TIME, ridetimeBtn.getText().toString());
                }
            }
        });
        LinearLayout nexttimeLayout = dialog.findViewById(R.id.nexttime_layout);
        // The next-issue row applies only to new registrations, so it is hidden for an existing
        // item.
        nexttimeLayout.setVisibility(selectedScheduleItem != null ? View.GONE : View.VISIBLE);
        nexttimeBtn = dialog.findViewById(R.id.nexttime_btn);
        nexttimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedScheduleItem == null) {
                    openTimePicker(LocalNotifyType.FP_NEXT_TIME, nexttimeBtn.getText().toString());
                }
            }
        });

        Button btn = dialog.findViewById(R.id.regist_btn);
        if (selectedScheduleItem == null) {
            btn.setText(TDRAlert.localizedStr("fastpass_regist_registbutton"));
        } else {
            btn.setText(TDRAlert.localizedStr("fastpass_regist_deletebutton"));
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registers the ride time first and the next time second, then closes; both read
                // the times as currently shown on the buttons.
                if (selectedScheduleItem == null) {
                    registFPRidetime();
                    registNexttime();
                    closeSelf();
                } else {
                    // The delete runs from the listener passed to the confirmation dialog, not
                    // directly on this tap.
                    TDRAlert.showMessageDialog(getActivity(),
                            TDRAlert.localizedStr("fastpass_delete_confirm"),
                            TDRAlert.localizedStr("fastpass_delete_explain"), true,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    deleteFPRidetime();
                                    closeSelf();
                                }
                            });
                }
            }
        });
        btn.setBackground(TDRAlert.getDrawableFrameStyle(10.0f, 4, TDRAlert.getParkTheme().getColor3(), TDRAlert.getParkTheme().getColor1()));
        btn.setTextColor(TDRAlert.getParkTheme().getColor3());

        ImageButton closeBtn = dialog.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Ride time starts at now, or at the existing item's stored time, rounded up to the next 5
        // minutes; e.g. 10:07 shows 10:10.
        Calendar date = Calendar.getInstance();
        if (selectedScheduleItem != null) {
            date.setTimeInMillis(selectedScheduleItem.alarmTime);
        }
        String strTime = getHHMMString(date);
        ridetimeBtn.setText(strTime);

        // Next-issue time defaults to two hours from now, rounded the same way, so 10:07 gives
        // 12:10.
        Calendar date2 = Calendar.getInstance();
        date2.add(Calendar.HOUR_OF_DAY, 2);
        strTime = getHHMMString(date2);
        nexttimeBtn.setText(strTime);

        return dialog;
    }

    @Override
    public void onTimeSet(int requestCode, int hour, int minute) {
        String strTime = String.format("%02d:%02d", hour, minute);
        if (requestCode == LocalNotifyType.FP_RIDE_TIME.getInt()) {
            ridetimeBtn.setText(strTime);
        } else if (requestCode == LocalNotifyType.FP_NEXT_TIME.getInt()) {
            nexttimeBtn.setText(strTime);
        }
    }

    /**
     * Dismisses first, then reports RESULT_OK with an empty Intent so the target can refresh;
     * without a target only the dismiss happens.
     */
    private void closeSelf() {
        dismiss();
        Fragment targetFrag = getTargetFragment();
        if (targetFrag != null) {
            targetFrag.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent());
        }
    }

    private void openTimePicker(LocalNotifyType notifyType, String strTime) {
        // Seeds the picker from the button text, which in this class is set only by getHHMMString
        // or onTimeSet and so is HH:MM.
        String[] arr = strTime.split(":");
        int hour = Integer.parseInt(arr[0]);
        int minute = Integer.parseInt(arr[1]);

        TimePickerFragment.newInstance(this, notifyType.getInt(), hour, minute, MINUTE_UNIT)
                .show(getActivity().getSupportFragmentManager(), "timePicker");
    }

    private void selectNextFastpass() {
        // Cycles to the attraction after the current one in the themed list, wrapping to the
        // first: with [A, B, C], B gives C, while C or an id not in the list gives A because the
        // loop ends without replacing the first entry.
        List<AttractionDef> attrcDefs =
                TDRAlert.getParkTheme().getAttractionDefList(TDRAlert.getAttractionDefList(), true);
        boolean foundCurrent = false;
        AttractionDef selectedAtrcDef = attrcDefs.get(0);
        for (AttractionDef attrcDef : attrcDefs) {
            if (foundCurrent) {
                selectedAtrcDef = attrcDef;
                break;
            }
            if (selectedAtrcId != null && selectedAtrcId.equals(attrcDef.id)) {
                foundCurrent = true;
            }
        }
        selectedAtrcId = selectedAtrcDef.id;

        nameView.setText(selectedAtrcDef.name);
        TDRAlert.asyncLoadImage(TDRAlert.getFPImageUrl(selectedAtrcId), thumbnailView, null);
    }

    private void registFPRidetime() {
        // アラーム設定
        Calendar date = getCalendarFromHHMM(ridetimeBtn.getText().toString());

        ScheduleItem item = new ScheduleItem();
        item.category = ScheduleCategory.FASTPASS;
        item.divId = selectedAtrcId;
        item.uuid = UUID.randomUUID().toString();
        item.alarmTime = date.getTimeInMillis();
        // Each item gets a fresh uuid and alarm request code, so deleteFPRidetime can later find
        // it and cancel its alarm.
        item.requestCode = LocalNotifyType.FP_RIDE_TIME.createAlarmRequestCode();

        List<ScheduleItem> scheduleItemList = SharedData.loadScheduleItemList();
        scheduleItemList.add(item);
        SharedData.saveScheduleItemList(scheduleItemList);

        int beforeMinutes = SharedData.loadFastpassAlarmTiming();
        // The alarm fires the stored lead time early: a 14:30 ride time with a 10-minute timing
        // gives 14:20, in milliseconds.
        long alarmTime = item.alarmTime - (1000 * 60 * beforeMinutes);

        TDRAlert.setAlarmFPRideTime(item.requestCode, alarmTime, item.uuid);
    }

    private void registNexttime() {
        // アラーム設定
        Calendar date = getCalendarFromHHMM(nexttimeBtn.getText().toString());
        long nextTime = date.getTimeInMillis();
        // Only one next time is kept, so any alarm under this request code is cancelled before the
        // new one is set.
        SharedData.saveFPNextTime(nextTime);
        int requestCode = LocalNotifyType.FP_NEXT_TIME.createAlarmRequestCode();
        TDRAlert.cancelAlarm(requestCode);
        // 通知タイミングの分数だけ前にアラーム設定
        int beforeMinutes = SharedData.loadFastpassAlarmTiming();
        long alarmTime = nextTime - (1000 * 60 * beforeMinutes);
        TDRAlert.setAlarmFPNextTime(requestCode, alarmTime);
    }

    private void deleteFPRidetime() {
        List<ScheduleItem> scheduleItemList = SharedData.loadScheduleItemList();
        // 削除
        if (selectedScheduleItem != null) {
            // Matches by uuid rather than object identity, since the list is freshly loaded; only
            // the first match is removed before saving.
            for (int i=0; i<scheduleItemList.size(); i++) {
                ScheduleItem item = scheduleItemList.get(i);
                if (item.uuid.equals(selectedScheduleItem.uuid)) {
                    scheduleItemList.remove(i);
                    break;
                }
            }
            SharedData.saveScheduleItemList(scheduleItemList);
            // Uses the request code stored on the item, so the alarm set by registFPRidetime is
            // the one cancelled.
            TDRAlert.cancelAlarm(selectedScheduleItem.requestCode);
        }
    }

    /**
     * Rounds up in place by adding minutes to the passed Calendar: 23:58 becomes 00:00 of the next
     * day, and an exact multiple like 10:15 stays unchanged.
     */
    private String getHHMMString(Calendar time) {
        // 次の5分単位の時刻
        int minute = time.get(Calendar.MINUTE);
        int mod = minute % MINUTE_UNIT;
        if (mod != 0) {
            time.add(Calendar.MINUTE, MINUTE_UNIT - mod);
        }
        minute = time.get(Calendar.MINUTE);
        return String.format("%02d:%02d", time.get(Calendar.HOUR_OF_DAY), minute);
    }

    private Calendar getCalendarFromHHMM(String strTime) {
        String[] arr = strTime.split(":");
        int hour = Integer.parseInt(arr[0]);
        int minute = Integer.parseInt(arr[1]);
        // Starts from now and overwrites hour, minute and second, so the result is today at the
        // given time unless moved below.
        Calendar date = Calendar.getInstance();
        int nowHour = date.get(Calendar.HOUR_OF_DAY);
        // Times before 6 that are earlier than the current hour move to tomorrow, so at 23:40 the
        // text 01:30 means tomorrow 01:30, while 14:00 read at 15:20 stays today.
        if (hour < 6 && hour < nowHour)  {
            date.add(Calendar.DATE, 1);
        }
        date.set(Calendar.HOUR_OF_DAY, hour);
        date.set(Calendar.MINUTE, minute);
        date.set(Calendar.SECOND, 0);
        return date;
    }
}
