/*
 * Shows a dialog with two number pickers for choosing an hour and a minute, with minutes in fixed
 * steps, and hands the chosen time back to the fragment that opened it. newInstance stores the
 * start values in the arguments and records the target fragment and request code. onCreate reads
 * the arguments and snaps the step and the minute to it, and onCreateDialog builds the pickers
 * from those fields. The OK button parses the selected minute label and calls the target's
 * onTimeSet. The picker fields are set only in onCreateDialog, so the OK handler and getHour rely
 * on it having run first.
 */
package jp.pelvovo.tdralert.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import jp.pelvovo.tdralert.R;

public class TimePickerFragment extends DialogFragment {
    private static final String ARG_HOUR = "hour";
    private static final String ARG_MINUTE = "minute";
    private static final String ARG_MINUTE_UNIT = "minute_unit";

    public static final String RET_HOUR = "hour";
    public static final String RET_MINUTE = "minute";

    public interface TimePickerListener {
        void onTimeSet(int requestTarget, int hour, int minute);
    }

    private NumberPicker hourView;
    private NumberPicker minuteView;

    private int argHour;
    private int argMinute;
    private int argMinuteUnit;

    /**
     * The request code stored with the target fragment comes back as the first argument of
     * onTimeSet, so one parent can tell several pickers apart.
     */
    public static TimePickerFragment newInstance(final Fragment parent, final int requestTarget, final int hour, final int minute, final int minuteUnit) {
        final TimePickerFragment fragment = new TimePickerFragment();
        fragment.setTargetFragment(parent, requestTarget);
        final Bundle args = new Bundle();
        args.putInt(ARG_HOUR, hour);
        args.putInt(ARG_MINUTE, minute);
        args.putInt(ARG_MINUTE_UNIT, minuteUnit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argHour = getArguments().getInt(ARG_HOUR, 0);
            argMinute = getArguments().getInt(ARG_MINUTE, 0);
            // A missing unit defaults to 1, which offers every minute from 0 to 59.
            argMinuteUnit = getArguments().getInt(ARG_MINUTE_UNIT, 1);

            // Raises the unit to the next divisor of 60 so the steps end evenly at the hour; for
            // example 7 leaves 60 % 7 = 4, 8 leaves 4, 9 leaves 6, and 10 divides, so the unit
            // becomes 10.
            while (60 % argMinuteUnit != 0) {
                // argMinuteUnitが60を割り切れない場合は割り切れるまで増やす
                argMinuteUnit++;
            }
            // 更にminuteも補正しておく
            argMinute = getMinuteByUnit(argMinute);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        @SuppressLint("InflateParams") final View view = inflater.inflate(R.layout.fragment_picker_time, null);

        // 時間の設定
        hourView = view.findViewById(R.id.picker_hour);
        hourView.setMinValue(0);
        hourView.setMaxValue(23);
        hourView.setValue(argHour);

        // 分の設定
        final List<String> values = new ArrayList<>();
        int defaultValue = 0;
        // Builds a zero-padded label for each multiple of the unit and keeps the index of the one
        // equal to argMinute; with unit 15 the labels are 00, 15, 30, 45 and minute 30 gives index
        // 2. If no label matches, as when the minute was rounded up to 60, the picker starts at
        // index 0.
        for (int value=0; value<60; value++) {
            if (value % argMinuteUnit != 0) {
                continue;
            }
            values.add(String.format("%02d", value));
            if (value == argMinute) {
                defaultValue = values.size() - 1;
            }
        }
        minuteView = view.findViewById(R.id.picker_minute);
        // The picker's values are indices into the label list, not minutes; only the labels carry
        // the real minute.
        minuteView.setMinValue(0);
        minuteView.setMaxValue(values.size() - 1);
        minuteView.setDisplayedValues(values.toArray(new String[0]));
        minuteView.setValue(defaultValue);

        // ViewをセットしたDialogの生成
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                // 呼び元のfragmentへハンドリングを任せるインターフェース
                final Fragment targetFragment = getTargetFragment();
                // Without a target that implements the listener, OK just closes the dialog and the
                // chosen time is not delivered.
                if (!(targetFragment instanceof TimePickerListener)) {
                    return;
                }
                final TimePickerListener listener = (TimePickerListener)targetFragment;
                // Turns the selected index back into minutes by parsing its label, so index 2 of
                // 00/15/30/45 yields 30.
                final int minute = Integer.parseInt(minuteView.getDisplayedValues()[minuteView.getValue()]);
                listener.onTimeSet(getTargetRequestCode(), getHour(), minute);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setCancelable(true);

        return builder.create();
    }

    private TimePickerListener getListener() {
        try {
            return (TimePickerListener) getTargetFragment();
        } catch (ClassCastException e) {
            return null;
        }
    }

    /**
     * Reads the hour straight from the picker, so it is only valid once onCreateDialog has
     * assigned hourView.
     */
    private int getHour() {
        return hourView.getValue();
    }

    /**
     * Rounds org up to the next multiple of the unit: with unit 10, 23 has mod 3 and becomes 23 +
     * 7 = 30, while 40 stays 40. A minute near the hour can round up to 60.
     */
    private int getMinuteByUnit(final int org) {
        final int mod = org % argMinuteUnit;
        return mod == 0 ? org : org + (argMinuteUnit - mod);
    }
}
