/*
 * Shows a chart of waiting times for one attraction or greeting spot. It compares four averaged
 * day types (holiday or weekday, sunny or rainy) with today's measurements and with one chosen
 * past day. The spot comes from the fragment arguments, and onCreateView builds the views and
 * starts httpAccessTodayWaitTime, whose answer fills the six time-set fields and the axis range.
 * Which lines show depends on flags and a target-day string kept in SharedData, so the buttons,
 * refreshButtons and refreshCharts all read the same stored state. A toggle saves first, then
 * recolours the buttons, then rebuilds the chart from the cached sets without a request, except
 * that picking a past day fetches that day's set.
 */
package jp.pelvovo.tdralert.tabbed;

import android.app.DatePickerDialog;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.pelvovo.tdralert.R;
import jp.pelvovo.tdralert.SharedData;
import jp.pelvovo.tdralert.TDRAlert;
import jp.pelvovo.tdralert.model.AttractionDef;
import jp.pelvovo.tdralert.model.GreetDef;
import jp.pelvovo.tdralert.model.MarkerCategory;
import jp.pelvovo.tdralert.model.PastWaitCategory;
import jp.pelvovo.tdralert.model.PastWaitChart;
import jp.pelvovo.tdralert.model.PastWaitTime;
import jp.pelvovo.tdralert.model.PastWaitTimeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class PastWaitTimeFragment extends Fragment {
    /**
     * Bundle keys; the category travels as its int code and is turned back into the enum in
     * onCreate.
     */
    private static final String ARG_CATEGORY = "CATEGORY";
    private static final String ARG_ID = "ID";

    /**
     * Both stay null if the fragment has no arguments, so it should be created through
     * newInstance.
     */
    private PastWaitCategory category;
    private String id;

    private TextView title, name;
    private ImageView thumbnail;
    private Button holidaySunneyBtn, holidayRainyBtn, weekdaySunneyBtn, weekdayRainyBtn, todayBtn, targetdayBtn;
    private CombinedChart chartView;
    private ImageButton closeBtn;

    /**
     * Axis bounds in minutes after midnight, taken from the server's start_time and end_time; both
     * are 0 until the first response arrives.
     */
    private int startTime, endTime;

    /**
     * Each set is null until a response arrives; refreshCharts skips null or empty sets, so a tap
     * before loading only recolours its button.
     */
    private PastWaitTimeSet holidaySunneyTimeSet;
    private PastWaitTimeSet holidayRainyTimeSet;
    private PastWaitTimeSet weekdaySunneyTimeSet;
    private PastWaitTimeSet weekdayRainyTimeSet;
    private PastWaitTimeSet todayTimeSet;
    private PastWaitTimeSet targetdayTimeSet;

    /**
     * Earliest date the picker allows, from the server's min_date; it is null until the first
     * today response, and then the picker has no lower bound.
     */
    private Calendar targetMinDate;

    public PastWaitTimeFragment() {
    }

    /**
     * Use this instead of the constructor so that category and id go into the arguments, which the
     * framework restores when it recreates the fragment.
     */
    public static PastWaitTimeFragment newInstance(PastWaitCategory category, String id) {
        PastWaitTimeFragment fragment = new PastWaitTimeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY, category.getInt());
        args.putString(ARG_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            category = PastWaitCategory.valueOf(getArguments().getInt(ARG_CATEGORY));
            id = getArguments().getString(ARG_ID);
        }
    }

    /**
     * Wires up all views and listeners, then starts the today request; the chart is filled only
     * later, from that request's callback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pastwaittime, container, false);

        title = view.findViewById(R.id.title);
        name = view.findViewById(R.id.name);
        thumbnail = view.findViewById(R.id.thumbnail);
        todayBtn = view.findViewById(R.id.today);
        targetdayBtn = view.findViewById(R.id.targetday);
        holidaySunneyBtn  = view.findViewById(R.id.holidaySunney);
        holidayRainyBtn  = view.findViewById(R.id.holidayRainy);
        weekdaySunneyBtn  = view.findViewById(R.id.weekdaySunney);
        weekdayRainyBtn  = view.findViewById(R.id.weekdayRainy);
        chartView = view.findViewById(R.id.chartView);
        closeBtn = view.findViewById(R.id.closeBtn);

        // 言語に応じたローカライズ文字列設定
        title.setText(TDRAlert.localizedStr("chart_title"));

        // 公園色設定
        name.setTextColor(TDRAlert.getParkTheme().getColor4());

        // スポット名、サムネイル設定
        if (category == PastWaitCategory.ATTRACTION) {
            // Any category other than ATTRACTION falls to the else branch, where it is looked up
            // as a greeting in the same way.
            AttractionDef def = TDRAlert.getAttractionDef(id);
            name.setText(def.name);
            TDRAlert.asyncLoadImage(TDRAlert.getThumbnailUrl(id, MarkerCategory.ATTRACTION), thumbnail, null);
        } else {
            GreetDef def = TDRAlert.getGreetDef(id);
            name.setText(def.name);
            TDRAlert.asyncLoadImage(TDRAlert.getThumbnailUrl(id, MarkerCategory.GREETING), thumbnail, null);
        }

        holidaySunneyBtn.setText(TDRAlert.localizedStr("chart_holiday_sunney"));
        holidayRainyBtn.setText(TDRAlert.localizedStr("chart_holiday_rainy"));
        weekdaySunneyBtn.setText(TDRAlert.localizedStr("chart_weekday_sunney"));
        weekdayRainyBtn.setText(TDRAlert.localizedStr("chart_weekday_rainy"));
        todayBtn.setText(TDRAlert.localizedStr("chart_today"));

        // フォント設定
        Typeface font = TDRAlert.getFontFamily(true);
        holidaySunneyBtn.setTypeface(font);
        holidayRainyBtn.setTypeface(font);
        weekdaySunneyBtn.setTypeface(font);
        weekdayRainyBtn.setTypeface(font);
        todayBtn.setTypeface(font);
        targetdayBtn.setTypeface(font);
        title.setTypeface(font);
        name.setTypeface(font);

        chartView.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // Chart x values are minutes after midnight, the same unit as startTime, endTime and
        // convHMtoTime, so the label splits them back into hours and minutes. For example 615
        // gives 10 and 15 and prints "10:15"; the float is truncated, so 615.9 also prints
        // "10:15".
        chartView.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int v = (int) value;
                int h = v / 60;
                int m = v % 60;

                return String.format("%02d:%02d", h, m);
            }

        });

        // An empty description text keeps the chart from drawing its default description label.
        Description desc = new Description();
        desc.setText("");
        chartView.setDescription(desc);

        // チャート切り替えボタンのイベント
        holidaySunneyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 休日晴れの表示を切り替え
                switchChartEnable(PastWaitChart.HOLIDAY_SUNNEY, (Button) v);
            }
        });
        holidayRainyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 休日雨の表示を切り替え
                switchChartEnable(PastWaitChart.HOLIDAY_RAINY, (Button) v);
            }
        });
        weekdaySunneyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 平日晴れの表示を切り替え
                switchChartEnable(PastWaitChart.WEEKDAY_SUNNEY, (Button) v);
            }
        });
        weekdayRainyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 平日雨の表示を切り替え
                switchChartEnable(PastWaitChart.WEEKDAY_RAINY, (Button) v);
            }
        });
        todayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 当日計測データの表示を切り替え
                switchChartEnable(PastWaitChart.TODAY, (Button) v);
            }
        });
        targetdayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A saved target day means the button is on, so a tap clears the day and redraws
                // from the cached sets; with no day saved, a tap opens a picker instead.
                if (SharedData.loadPastWaitTimeTargetday().length() > 0) {
                    SharedData.savePastWaitTimeTargetday("");
                    refreshButtons();

                    // チャートデータ再描画
                    refreshCharts(false);
                } else {
                    // 日付選択ダイアログ表示
                    Calendar c = Calendar.getInstance();
                    // Yesterday is both the default selection and, through setMaxDate below, the
                    // latest date that can be picked.
                    c.add(Calendar.DATE, - 1);
                    DatePickerDialog datePickerDialog = new DatePickerDialog(
                            getActivity(),
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int month, int day) {
                                    // DatePicker months count from 0, so 1 is added: month index 2
                                    // and day 5 give "-03-05" after the year, the same yyyy-MM-dd
                                    // form used to parse min_date.
                                    String date = String.format("%d-%02d-%02d", year, month + 1, day);
                                    // The day is saved and the buttons updated before the request,
                                    // so the button already shows the date while its data loads.
                                    SharedData.savePastWaitTimeTargetday(date);
                                    refreshButtons();

                                    // 指定日分のデータ取得
                                    httpAccessPastWaitTime(date);
                                }
                            },
                            c.get(Calendar.YEAR),
                            c.get(Calendar.MONTH),
                            c.get(Calendar.DAY_OF_MONTH)
                    );
                    DatePicker datePicker  = datePickerDialog.getDatePicker();
                    datePicker.setMaxDate(c.getTimeInMillis() );
                    if (targetMinDate != null) {
                        datePicker.setMinDate(targetMinDate.getTimeInMillis());
                    }
                    datePickerDialog.show();
                }

                // チャートの表示を切り替え
                switchChartEnable(PastWaitChart.TARGETDAY, (Button) v);
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFragment();
            }
        });

        // Buttons are coloured from the saved flags before any data arrives. The chart stays empty
        // until the httpAccessTodayWaitTime request answers.
        refreshButtons();

        // The saved target day is sent along, so a single response can refill all six sets,
        // including the chosen past day.
        httpAccessTodayWaitTime();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Goes back by popping the top entry of the activity's fragment back stack.
     */
    private void closeFragment() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Loads everything the chart needs: the axis range, the earliest date that can be picked and
     * all six time sets, then redraws with animation. Any result other than "ok" shows the
     * server's error through TDRAlert.
     */
    private void httpAccessTodayWaitTime() {
        String targetday = SharedData.loadPastWaitTimeTargetday();
        TDRAlert.httpTodayWaittime(category, id, targetday, getActivity(), new TDRAlert.OnApiResultCallback() {
            @Override
            public void onResult(String result, Object payload) {

                try {
                    JSONObject object = (JSONObject) payload;

                    // A JSONException thrown partway through keeps the new values in fields
                    // already assigned and the old values in the rest, and skips the redraw.
                    if (result.equals("ok")) {

                        startTime = convHMtoTime(object.getString("start_time"));
                        endTime = convHMtoTime(object.getString("end_time"));

                        String minDate = object.getString("min_date");
                        // If min_date cannot be parsed, the calendar keeps the current time from
                        // getInstance(), and that becomes the picker's lower bound.
                        targetMinDate = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            targetMinDate.setTime(sdf.parse(minDate));
                        } catch (ParseException e) {
                            // parse error
                        }

                        holidaySunneyTimeSet = new PastWaitTimeSet(object.getJSONObject("holiday_sunney"));
                        holidayRainyTimeSet = new PastWaitTimeSet(object.getJSONObject("holiday_rainy"));
                        weekdaySunneyTimeSet = new PastWaitTimeSet(object.getJSONObject("weekday_sunney"));
                        weekdayRainyTimeSet = new PastWaitTimeSet(object.getJSONObject("weekday_rainy"));
                        todayTimeSet = new PastWaitTimeSet(object.getJSONObject("today"));
                        targetdayTimeSet = new PastWaitTimeSet(object.getJSONObject("targetday"));

                        refreshCharts(true);

                    } else {
                        TDRAlert.showApiErrorMessage(object, getActivity(), "");
                    }
                } catch (JSONException e) {
                    // parse error
                }
            }
        });
    }

    /**
     * Fetches one past day after a date is picked. Only the axis range and targetdayTimeSet are
     * replaced, so the other five sets keep their cached values. This response names the set
     * "time_set" rather than "targetday".
     */
    private void httpAccessPastWaitTime(String day) {
        TDRAlert.httpPastWaittime(category, id, day, getActivity(), new TDRAlert.OnApiResultCallback() {
            @Override
            public void onResult(String result, Object payload) {

                try {
                    JSONObject object = (JSONObject) payload;

                    if (result.equals("ok")) {

                        startTime = convHMtoTime(object.getString("start_time"));
                        endTime = convHMtoTime(object.getString("end_time"));

                        targetdayTimeSet = new PastWaitTimeSet(object.getJSONObject("time_set"));

                        refreshCharts(true);

                    } else {
                        TDRAlert.showApiErrorMessage(object, getActivity(), "");
                    }
                } catch (JSONException e) {
                    // parse error
                }
            }
        });
    }

    /**
     * Turns "HH:MM" into minutes after midnight: "09:30" gives 9 * 60 + 30 = 570. Any string that
     * is not exactly five characters long gives 0. Five characters with non-digits in the hour or
     * minute positions make parseInt throw NumberFormatException.
     */
    private int convHMtoTime(String hm) {
        int time = 0;
        if (hm.length() == 5) {
            time = Integer.parseInt(hm.substring(0, 2)) * 60 + Integer.parseInt(hm.substring(3, 5));
        }
        return  time;
    }

    // チャート切り替え用ボタン表示状態を更新
    private void refreshButtons() {
        // Every button starts grey and gets its own colour only if its stored flag is on. TODAY
        // and the target day take the park theme colours, matching the colours of their lines in
        // refreshCharts.
        int seg1 = ContextCompat.getColor(getContext(), R.color.chartDisable);
        int seg2 = seg1;
        int seg3 = seg1;
        int seg4 = seg1;
        int seg5 = seg1;
        int seg6 = seg1;

        if (SharedData.loadPastWaitTimeChartEnable(PastWaitChart.HOLIDAY_SUNNEY)) seg1 = ContextCompat.getColor(getContext(), R.color.chartHolidaySunney);
        if (SharedData.loadPastWaitTimeChartEnable(PastWaitChart.HOLIDAY_RAINY)) seg2 = ContextCompat.getColor(getContext(), R.color.chartHolidayRainy);
        if (SharedData.loadPastWaitTimeChartEnable(PastWaitChart.WEEKDAY_SUNNEY)) seg3 = ContextCompat.getColor(getContext(), R.color.chartWeekdaySunney);
        if (SharedData.loadPastWaitTimeChartEnable(PastWaitChart.WEEKDAY_RAINY)) seg4 = ContextCompat.getColor(getContext(), R.color.chartWeekdayRainy);
        if (SharedData.loadPastWaitTimeChartEnable(PastWaitChart.TODAY)) seg5 = TDRAlert.getParkTheme().getColor4();
        // The target-day button is lit by whether a date is saved, not by the TARGETDAY flag, and
        // it shows that date as its label. The casts below need each button background from the
        // layout to be a GradientDrawable; otherwise a ClassCastException is thrown.
        String targetday = SharedData.loadPastWaitTimeTargetday();
        if (targetday.length() > 0) {
            seg6 = TDRAlert.getParkTheme().getColor3();
            targetdayBtn.setText(targetday);
        } else {
            targetdayBtn.setText(TDRAlert.localizedStr("chart_targetday"));
        }

        ((GradientDrawable) holidaySunneyBtn.getBackground()).setColor(seg1);
        ((GradientDrawable) holidayRainyBtn.getBackground()).setColor(seg2);
        ((GradientDrawable) weekdaySunneyBtn.getBackground()).setColor(seg3);
        ((GradientDrawable) weekdayRainyBtn.getBackground()).setColor(seg4);
        ((GradientDrawable) todayBtn.getBackground()).setColor(seg5);
        ((GradientDrawable) targetdayBtn.getBackground()).setColor(seg6);
    }

    // チャートの表示状態を更新
    private void refreshCharts(boolean animate) {
        // 閉じた後に届いた応答では描かない
        if (getContext() == null) return;
        // Old data sets and limit lines are dropped here, and everything shown afterwards is
        // rebuilt from the cached time sets and the stored flags.
        chartView.invalidate();
        chartView.clear();

        // Sets are collected in a fixed order: the four averages, then today, then the target day.
        // They are added to the chart data in that order.
        List<LineDataSet> dataSets = new ArrayList();
        List<LimitLine> limitLines = new ArrayList<>();

        // 休日晴れ
        if (SharedData.loadPastWaitTimeChartEnable(PastWaitChart.HOLIDAY_SUNNEY) && holidaySunneyTimeSet != null) {
            // For each averaged set with points, a limit line is always added at its fp_end,
            // converted to minutes by convHMtoTime.
            if (holidaySunneyTimeSet.times.size() > 0) {
                dataSets.add(createChartDataSet(holidaySunneyTimeSet.times, TDRAlert.localizedStr("chart_holiday_sunney"), ContextCompat.getColor(getContext(), R.color.chartHolidaySunney)));
                limitLines.add(createLimitedLine(holidaySunneyTimeSet.fp_end, ContextCompat.getColor(getContext(), R.color.chartHolidaySunney)));
            }
        }

        // 休日雨
        if (SharedData.loadPastWaitTimeChartEnable(PastWaitChart.HOLIDAY_RAINY) && holidayRainyTimeSet != null) {
            if (holidayRainyTimeSet.times.size() > 0) {
                dataSets.add(createChartDataSet(holidayRainyTimeSet.times, TDRAlert.localizedStr("chart_holiday_rainy"), ContextCompat.getColor(getContext(), R.color.chartHolidayRainy)));
                limitLines.add(createLimitedLine(holidayRainyTimeSet.fp_end, ContextCompat.getColor(getContext(), R.color.chartHolidayRainy)));
            }
        }

        // 平日晴れ
        if (SharedData.loadPastWaitTimeChartEnable(PastWaitChart.WEEKDAY_SUNNEY) && weekdaySunneyTimeSet != null) {
            if (weekdaySunneyTimeSet.times.size() > 0) {
                dataSets.add(createChartDataSet(weekdaySunneyTimeSet.times, TDRAlert.localizedStr("chart_weekday_sunney"), ContextCompat.getColor(getContext(), R.color.chartWeekdaySunney)));
                limitLines.add(createLimitedLine(weekdaySunneyTimeSet.fp_end, ContextCompat.getColor(getContext(), R.color.chartWeekdaySunney)));
            }
        }

        // 平日雨
        if (SharedData.loadPastWaitTimeChartEnable(PastWaitChart.WEEKDAY_RAINY) && weekdayRainyTimeSet != null) {
            if (weekdayRainyTimeSet.times.size() > 0) {
                dataSets.add(createChartDataSet(weekdayRainyTimeSet.times, TDRAlert.localizedStr("chart_weekday_rainy"), ContextCompat.getColor(getContext(), R.color.chartWeekdayRainy)));
                limitLines.add(createLimitedLine(weekdayRainyTimeSet.fp_end, ContextCompat.getColor(getContext(), R.color.chartWeekdayRainy)));
            }
        }

        // 当日計測データ
        if (SharedData.loadPastWaitTimeChartEnable(PastWaitChart.TODAY) && todayTimeSet != null) {
            if (todayTimeSet.times.size() > 0) {
                LineDataSet ds = createChartDataSet(todayTimeSet.times, TDRAlert.localizedStr("chart_today"), TDRAlert.getParkTheme().getColor4());
                // Today's measurements are drawn as straight segments with a thicker line than the
                // smoothed cubic curves that createChartDataSet gives the averages.
                ds.setMode(LineDataSet.Mode.LINEAR);
                ds.setLineWidth(3.0f);
                dataSets.add(ds);
                // Today's limit line goes first so that it keeps its label. The loop at the end of
                // this method clears the label on every line after index 0.
                if (todayTimeSet.fp_end.length() > 0) {
                    // ラベルを表示するため先頭に追加
                    limitLines.add(0, createLimitedLine(todayTimeSet.fp_end, TDRAlert.getParkTheme().getColor4()));
                }
            }
        }

        // 指定日付
        String targetday = SharedData.loadPastWaitTimeTargetday();
        if (targetday.length() > 0 && targetdayTimeSet != null) {
            if (targetdayTimeSet.times.size() > 0) {
                // The chosen date string doubles as this line's legend label.
                LineDataSet ds = createChartDataSet(targetdayTimeSet.times, targetday, TDRAlert.getParkTheme().getColor3());
                ds.setMode(LineDataSet.Mode.LINEAR);
                dataSets.add(ds);
                if (targetdayTimeSet.fp_end.length() > 0) {
                    limitLines.add(createLimitedLine(targetdayTimeSet.fp_end, TDRAlert.getParkTheme().getColor3()));
                }
            }
        }

        // Both bounds come from the latest response; the today request and the past-day request
        // each overwrite them.
        chartView.getXAxis().setAxisMinimum(startTime);
        chartView.getXAxis().setAxisMaximum(endTime);

        if (animate) {
            // animateXY takes durations in milliseconds, so values of 1 and 2 make the animation
            // end almost at once.
            chartView.animateXY(1, 2, Easing.EasingOption.EaseInOutElastic, Easing.EasingOption.EaseInOutElastic);
        }

        CombinedData combinedData = new CombinedData();
        LineData lineData = new LineData();
        for (LineDataSet ds : dataSets) {
            lineData.addDataSet(ds);
        }
        combinedData.setData(lineData);
        // The combined data holds only line data, with one LineDataSet per enabled, non-empty set.
        chartView.setData(combinedData);

        chartView.getXAxis().removeAllLimitLines();
        // Worked case: with holiday-sunny and today both on, the list is [today, holiday-sunny],
        // so only today's line keeps the "chart_fp_end" label. With today off, the first averaged
        // line in the list keeps it instead.
        for (int i = 0; i < limitLines.size(); i++) {
            LimitLine limitLine = limitLines.get(i);
            if (i != 0) {
                // fpおわり時間ラベルは間引く
                limitLine.setLabel("");
            }
            chartView.getXAxis().addLimitLine(limitLines.get(i));
        }

    }

    /**
     * Each PastWaitTime becomes one point, with time on x and wait on y, in list order. The
     * defaults are a smooth cubic line of width 2 with no circles, values or fill, and callers may
     * change the mode and width afterwards, as the today and target-day branches do.
     */
    private LineDataSet createChartDataSet(List<PastWaitTime> timeList, String label, int color) {
        List<Entry> entries = new ArrayList<>();
        for (PastWaitTime t : timeList) {
            entries.add(new Entry(t.time, t.wait));
        }

        LineDataSet dataSet = new LineDataSet(entries, label);
        dataSet.setDrawValues(false);

        dataSet.setLineWidth(2);
        dataSet.setColor(color);
        dataSet.setDrawCircles(false);
        dataSet.setDrawFilled(false);
        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);

        return dataSet;
    }

    /**
     * The line sits at the time string converted to minutes, matching the x values. Every line
     * gets the localized "chart_fp_end" label, which refreshCharts then blanks on all lines but
     * the first. The dash pattern is 5 drawn, 2.5 gap, phase 1.
     */
    private LimitLine createLimitedLine(String time, int color) {
        LimitLine line = new LimitLine(this.convHMtoTime(time), TDRAlert.localizedStr("chart_fp_end"));
        line.setTextSize(10.0f);
        line.setTypeface(TDRAlert.getFontFamily(false));
        line.setLineColor(color);
        line.setTextColor(color);
        line.setLineWidth(1.0f);
        line.enableDashedLine(5.0f, 2.5f, 1.0f);

        return line;
    }

    /**
     * Flips the flag stored in SharedData, then recolours the buttons before rebuilding the chart,
     * so both read the new value; no server request is made.
     */
    private void switchChartEnable(PastWaitChart chart, Button button) {
        SharedData.savePastWaitTimeChartEnable(chart, ! SharedData.loadPastWaitTimeChartEnable(chart));
        refreshButtons();

        // チャートデータ再描画
        refreshCharts(false);
    }

}
