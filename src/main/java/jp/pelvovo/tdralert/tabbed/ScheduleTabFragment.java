/*
 * Draws a vertical day timeline from HOUR_PAST hours before to HOUR_FUTURE hours after the current
 * hour, and places the saved schedule items (fastpass, show and free entries) on it at heights
 * computed from their times. The timeline also gets a current-time line, an optional next-fastpass
 * line and a dark cover over the past. Each refresh clears three overlay layers and rebuilds
 * everything from SharedData, writing the list back when items have fallen out of the window.
 * Positions are worked out in dp and multiplied by the display density to get pixels. Another
 * screen can queue a registration dialog through the static setArguments, and that dialog opens on
 * the next activation.
 */
package jp.pelvovo.tdralert.tabbed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.pelvovo.tdralert.R;
import jp.pelvovo.tdralert.SharedData;
import jp.pelvovo.tdralert.TDRAlert;
import jp.pelvovo.tdralert.dialog.ScheduleRegistFastpassFragment;
import jp.pelvovo.tdralert.dialog.ScheduleRegistFreeFragment;
import jp.pelvovo.tdralert.dialog.ScheduleRegistShowFragment;
import jp.pelvovo.tdralert.model.ParkType;
import jp.pelvovo.tdralert.model.ScheduleCategory;
import jp.pelvovo.tdralert.model.ScheduleItem;
import jp.pelvovo.tdralert.model.ShowDef;
import jp.pelvovo.tdralert.view.FastpassNextlineView;
import jp.pelvovo.tdralert.view.FastpassNowlineView;
import jp.pelvovo.tdralert.view.FastpassTimelineView;
import jp.pelvovo.tdralert.view.ScheduleFPView;
import jp.pelvovo.tdralert.view.ScheduleFreeView;
import jp.pelvovo.tdralert.view.ScheduleShowView;

public class ScheduleTabFragment extends Fragment implements
        MainTabFragmentInterface {

    /**
     * Horizontal layout in dp: items start 80 dp from the left, and each item that overlaps the
     * one before it is pushed 40 dp further right.
     */
    static int FP_IMAGE_LEFT_ZERO = 80;	// FP画像を表示する基準の左位置
    static int FP_IMAGE_NEXT_X = 40;	// 次のFP画像がかぶる場合に、ずらす幅
    static int HOUR_PAST = 2;			// 現在時刻より過去何時間表示するか
    static int HOUR_FUTURE = 12;		// 現在時刻より先何時間表示するか
    /**
     * Vertical scale: one hour is 80 dp, so one minute is 80/60 dp. With HOUR_PAST at 2 and the 14
     * dp top offset, the start of the current hour lies at 2*80+14 = 174 dp.
     */
    static int HOUR_ZONE_HEIGHT = 80;	// 1時間枠の高さ(dp)
    static int HOUR_TOP_ZERO = 14;		// タイムライン上端のオフセット(dp)

    // TabFragment Argument引継ぎ用
    private static int argCategory;
    /**
     * Both carry fields are static, so a value set through setArguments is shared by every
     * instance. It waits until the next getLatestDataAndRefresh, which consumes it once.
     */
    private static String argDivId;

    private OnTabbedInteractionListener mListener;
    /**
     * rootView carries the park background, timelineLayout holds the hour rows, fastpassLayout
     * holds the item views, and focustimeLayout holds the now line, the next-fastpass line and the
     * past cover.
     */
    LinearLayout rootView;
    ScrollView scrollView;
    LinearLayout timelineLayout;
    FrameLayout focustimeLayout;
    FrameLayout fastpassLayout;

    /**
     * Queues a registration request for the next activation. The category is stored as its int so
     * that it compares with ScheduleCategory.getInt() values.
     */
    public static void setArguments(ScheduleCategory category, String divId) {
        argCategory = category.getInt();
        argDivId = divId;
    }

    public static ScheduleTabFragment newInstance() {
        ScheduleTabFragment fragment = new ScheduleTabFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_schedule_list, container, false);
        rootView = view.findViewById(R.id.view_root);
        scrollView = view.findViewById(R.id.scroll_view);
        timelineLayout = view.findViewById(R.id.timeline_layout);
        fastpassLayout = view.findViewById(R.id.fastpass_layout);
        focustimeLayout = view.findViewById(R.id.focustime_layout);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hands this fragment to the host once the activity exists; the host then decides when
        // onActive or onUpdate is called.
        mListener.onInitializedFragment(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnTabbedInteractionListener) {
            mListener = (OnTabbedInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onActive() {
        // The redraw builds views from getContext() and may open a dialog through getActivity(),
        // so it runs only while the fragment is attached.
        if (getActivity() != null) {
            getLatestDataAndRefresh();
        }
    }

    @Override
    public void onInactive() {

    }

    @Override
    public void onUpdate() {
        getLatestDataAndRefresh();
    }

    @Override
    public void onChangedAttractionSort() {
        // なし
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request and any result redraws the timeline from stored data, so items saved or
        // changed through a registration dialog show up.
        refreshListView();
    }

    private void getLatestDataAndRefresh() {

        // Redraws from stored data first. A queued request then opens its dialog with an empty
        // uuid and the carried divId.
        refreshListView();

        // 引継ぎ情報が残っている場合は登録画面を開く
        if (argCategory != ScheduleCategory.NONE.getInt()) {
            openRegistView("", argCategory, argDivId);
            // 引継ぎ情報をリセットする
            argDivId = null;
            // Resetting to NONE makes the queued dialog open only once, however often the tab is
            // activated afterwards.
            argCategory = ScheduleCategory.NONE.getInt();
        }
    }

    private void refreshListView() {

        // Clears all three layers first; without this, each refresh would stack another copy of
        // every row and item.
        releaseViews();

        int count = 0;
        // たいむらいん作成
        for (int hour = 0 - HOUR_PAST; hour <= HOUR_FUTURE; hour++) {

            Calendar c = Calendar.getInstance();
            c.add(Calendar.HOUR_OF_DAY, hour);

            addViewHourLine(count,
                    new SimpleDateFormat("HH:00").format(c.getTime()) // 10:00
            );
            count++;
        }

        List<ScheduleItem> reservationList = new ArrayList<>();
        List<ScheduleItem> savedList = SharedData.loadScheduleItemList();
        // Starts at -500 so that the first item is never shifted. Afterwards it holds the bottom
        // of the previously drawn item only, not the lowest bottom of all earlier items.
        int premaxY = -500;
        int nowX = FP_IMAGE_LEFT_ZERO;
        for (int i = 0; i < savedList.size(); i++) {

            ScheduleItem item = savedList.get(i);
            // Example: an item 30 minutes after the start of the current hour gets 160+40+14 = 214
            // dp.
            int nowY = calcY(item.alarmTime);
            // Negative y means the item lies above the window. It is skipped here and, because it
            // is not added to reservationList, removed from storage below. Example: 2 h 10 min
            // before the current hour gives 160-173+14 = 1, so that item is still shown.
            if (nowY < 0) {
                continue;	// 表示範囲より過去のものは除く
            }

            // 前の要素と高さが近い場合は右にずらす
            if (premaxY > nowY) {
                nowX += FP_IMAGE_NEXT_X;
            } else {
                nowX = FP_IMAGE_LEFT_ZERO;
            }
            // 前の要素の下端を次回チェック位置にする
            if (item.category == ScheduleCategory.FASTPASS) {
                premaxY = nowY + addFPImage(nowX, nowY, item);
            } else if (item.category == ScheduleCategory.SHOW) {
                premaxY = nowY + addShowImage(nowX, nowY, item);
            } else if (item.category == ScheduleCategory.FREE) {
                premaxY = nowY + addFreeImage(nowX, nowY, item);
            }

            // 表示対象の予約のみ残す
            reservationList.add(item);
        }

        // 期限切れのFPがある場合は再保存する
        if (reservationList.size() != savedList.size()) {
            SharedData.saveScheduleItemList(reservationList);
        }

        // 現在時刻示す線と、ぐれーぼーじゅ
        Calendar cc = Calendar.getInstance();
        // Example at 10:45: offset_y = 45*80/60 = 60, so top_y = 160+60+14 = 234 dp, the same
        // value calcY gives for 10:45.
        int offset_y = cc.get(Calendar.MINUTE) * HOUR_ZONE_HEIGHT / 60;
        int top_y = HOUR_PAST * HOUR_ZONE_HEIGHT + offset_y + HOUR_TOP_ZERO;
        addNowTimeLine(top_y);

        // FP次取得時間
        long fpNextTime = SharedData.loadFPNextTime();
        // Zero means no next time is stored. A stored time that maps to y of 0 or less is already
        // above the window and is cleared back to 0.
        if (fpNextTime != 0) {
            int next_y = calcY(fpNextTime);
            if (next_y > 0) {
                addFPNextTimeLine(next_y);
            } else {
                SharedData.saveFPNextTime(0);
            }
        }

        // 過去の時間帯を暗くする
        addPastCoverView(top_y);

        // パークごとの背景
        if (TDRAlert.getSelectedPark() == ParkType.TDL) {
            rootView.setBackgroundResource(R.drawable.fp_timeline_back_tdl);
        } else {
            rootView.setBackgroundResource(R.drawable.fp_timeline_back_tds);
        }

        // 現在時刻の位置まで事前にスクロールしておく
        scrollView.setScrollY((int) (top_y * getResources().getDisplayMetrics().density));
    }

    void releaseViews() {

        timelineLayout.removeAllViews();
        fastpassLayout.removeAllViews();
        focustimeLayout.removeAllViews();
    }

    void openRegistView(String uuid, int category, String divId) {

        // Category ints select the dialog type; any other value opens nothing. Each dialog
        // receives this fragment along with the uuid and divId.
        if (category == ScheduleCategory.FASTPASS.getInt()) {
            ScheduleRegistFastpassFragment dialog = ScheduleRegistFastpassFragment.newInstance(this, uuid, divId);
            dialog.show(getActivity().getSupportFragmentManager(), "");
        } else if (category == ScheduleCategory.SHOW.getInt()) {
            ScheduleRegistShowFragment dialog = ScheduleRegistShowFragment.newInstance(this, uuid, divId);
            dialog.show(getActivity().getSupportFragmentManager(), "");
        } else if (category == ScheduleCategory.FREE.getInt()) {
            ScheduleRegistFreeFragment dialog = ScheduleRegistFreeFragment.newInstance(this, uuid, divId);
            dialog.show(getActivity().getSupportFragmentManager(), "");
        }
    }

    // タイムラインView
    void addViewHourLine(int timeH, String timeName) {

        // Rows are stacked by timelineLayout in call order, so they must be added from the
        // earliest hour to the latest.
        FastpassTimelineView view = new FastpassTimelineView(getContext());
        view.setTimeName(timeName);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        timelineLayout.addView(view);
    }

    // FPViewを追加して高さを返す
    int addFPImage(int pos_x, int pos_y, final ScheduleItem scheduleItem) {

        // A fastpass is always drawn one hour tall, 80 dp. The height is returned in dp so that
        // the caller can add it to nowY.
        int fp_height = HOUR_ZONE_HEIGHT;
        ScheduleFPView view = new ScheduleFPView(getContext());
        // dp values become pixels through the density; at density 2.0, x = 80 dp becomes 160 px.
        view.setTranslationX(pos_x * getResources().getDisplayMetrics().density);
        view.setTranslationY(pos_y * getResources().getDisplayMetrics().density);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = (int) (fp_height * getResources().getDisplayMetrics().density);
        view.setLayoutParams(params);
        fastpassLayout.addView(view);

        // 予約情報を表示
        view.refresh(scheduleItem);

        // タップイベント
        final String refuuid = scheduleItem.uuid;
        // A tap reopens the fastpass dialog for this item's uuid with an empty divId.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRegistView(refuuid, ScheduleCategory.FASTPASS.getInt(), "");
            }
        });

        return fp_height;
    }

    // ShowViewを追加して高さを返す
    int addShowImage(int pos_x, int pos_y, final ScheduleItem scheduleItem) {

        int item_height = 0;
        // With no ShowDef for the divId nothing is drawn and 0 is returned, so the next item is
        // compared with this item's start.
        ShowDef showdef = TDRAlert.getShowDef(scheduleItem.divId);
        if (showdef != null) {
            // performingTime is in minutes: 30 minutes gives 40 dp, while 20 minutes gives 26 dp,
            // which is raised to the 40 dp minimum.
            item_height = HOUR_ZONE_HEIGHT * showdef.performingTime / 60;
            if (item_height < HOUR_ZONE_HEIGHT / 2) {
                item_height = HOUR_ZONE_HEIGHT / 2;
            }
            ScheduleShowView view = new ScheduleShowView(getContext());
            view.setTranslationX(pos_x * getResources().getDisplayMetrics().density);
            view.setTranslationY(pos_y * getResources().getDisplayMetrics().density);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.height = (int) (item_height * getResources().getDisplayMetrics().density);
            view.setLayoutParams(params);
            fastpassLayout.addView(view);

            // 予約情報を表示
            view.refresh(scheduleItem);

            // タップイベント
            final String refuuid = scheduleItem.uuid;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openRegistView(refuuid, ScheduleCategory.SHOW.getInt(), "");
                }
            });
        }
        return item_height;
    }

    // FreeViewを追加して高さを返す
    int addFreeImage(int pos_x, int pos_y, final ScheduleItem scheduleItem) {

        // timespan is in minutes: 90 minutes gives 120 dp, while 10 minutes gives 13 dp, which is
        // raised to the 40 dp minimum.
        int item_height = HOUR_ZONE_HEIGHT * scheduleItem.timespan / 60;
        if (item_height < HOUR_ZONE_HEIGHT / 2) {
            item_height = HOUR_ZONE_HEIGHT / 2;
        }
        ScheduleFreeView view = new ScheduleFreeView(getContext());
        view.setTranslationX(pos_x * getResources().getDisplayMetrics().density);
        view.setTranslationY(pos_y * getResources().getDisplayMetrics().density);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = (int) (item_height * getResources().getDisplayMetrics().density);
        view.setLayoutParams(params);
        fastpassLayout.addView(view);

        // 予約情報を表示
        view.refresh(scheduleItem);

        // タップイベント
        final String refuuid = scheduleItem.uuid;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRegistView(refuuid, ScheduleCategory.FREE.getInt(), "");
            }
        });

        return item_height;
    }

    void addNowTimeLine(int pos_y) {
        FastpassNowlineView view = new FastpassNowlineView(getContext());
        // Only the vertical position is set; the line spans the full width of focustimeLayout.
        view.setTranslationY(pos_y * getResources().getDisplayMetrics().density);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        focustimeLayout.addView(view);
    }

    void addFPNextTimeLine(int pos_y) {
        FastpassNextlineView view = new FastpassNextlineView(getContext());
        // Placed at the y that calcY gives for the stored next fastpass time.
        view.setTranslationY(pos_y * getResources().getDisplayMetrics().density);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        focustimeLayout.addView(view);
    }

    void addPastCoverView(int top_y) {
        // 過去の時間をグレー掛けする
        View grey = new View(getContext());
        grey.setBackgroundColor(Color.BLACK);
        grey.setAlpha(0.5f);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The cover is top_y dp tall, so it darkens everything from the top of the timeline down
        // to the current-time line.
        params.height = (int) (top_y * getResources().getDisplayMetrics().density);
        grey.setLayoutParams(params);
        focustimeLayout.addView(grey);
    }

    // 時刻からタイムライン上の表示位置(dp)を計算する
    private int calcY(long target_time) {

        // The reference point is the start of the current hour; minute and second are set to zero,
        // while milliseconds keep their current value.
        Calendar cal = Calendar.getInstance();	// 現在時刻(正時)
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        int time_diff_s = (int) ((target_time - cal.getTimeInMillis()) / 1000);
        // y = 174 dp + the offset scaled at 80 dp per hour. Example: an item 1.5 h after the start
        // of the current hour gives 160 + 80*5400/3600 + 14 = 294 dp.
        return HOUR_PAST * HOUR_ZONE_HEIGHT + HOUR_ZONE_HEIGHT * time_diff_s / 3600 + HOUR_TOP_ZERO;
    }
}
