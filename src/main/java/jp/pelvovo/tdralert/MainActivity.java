/*
 * Builds and runs the app's main screen: a toolbar, a tab strip and a pager that holds one
 * fragment per TabTag position, plus banner and interstitial ads. onCreate lays out the views at
 * once, then httpInitUser runs; on an "ok" reply initAfterResponsedInitApi rebuilds the views and
 * then sends the push token, applies version updates, creates notification channels and handles
 * launch extras or the review prompt. The pager adapter tracks the current and previous fragment,
 * and setPrimaryItem drives onTabSelected, which syncs the toolbar buttons and tab icons and sends
 * onInactive/onActive. Fragments call back through the listener methods to open web pages, overlay
 * fragments, the map or the schedule tab, and toolbar clicks arrive in onClick.
 */
package jp.pelvovo.tdralert;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import jp.pelvovo.tdralert.model.AttractionSort;
import jp.pelvovo.tdralert.model.MarkerCategory;
import jp.pelvovo.tdralert.model.ParkType;
import jp.pelvovo.tdralert.model.PastWaitCategory;
import jp.pelvovo.tdralert.model.PushDiv;
import jp.pelvovo.tdralert.model.PushIndividual;
import jp.pelvovo.tdralert.model.ScheduleCategory;
import jp.pelvovo.tdralert.model.TabTag;
import jp.pelvovo.tdralert.tabbed.AttractionItemFragment;
import jp.pelvovo.tdralert.tabbed.GreetTabFragment;
import jp.pelvovo.tdralert.tabbed.InformationTabFragment;
import jp.pelvovo.tdralert.tabbed.MainTabFragmentInterface;
import jp.pelvovo.tdralert.tabbed.MapTabFragment;
import jp.pelvovo.tdralert.tabbed.OnTabbedInteractionListener;
import jp.pelvovo.tdralert.tabbed.OtherTabFragment;
import jp.pelvovo.tdralert.tabbed.PastWaitTimeFragment;
import jp.pelvovo.tdralert.tabbed.RestaurantTabFragment;
import jp.pelvovo.tdralert.tabbed.ScheduleTabFragment;
import jp.pelvovo.tdralert.tabbed.ShopTabFragment;
import jp.pelvovo.tdralert.tabbed.ShowTabFragment;
import jp.pelvovo.tdralert.tabbed.SpotListFragment;
import jp.pelvovo.tdralert.tabbed.WebviewFragment;

/**
 * Serves both as the listener the tab fragments call for navigation and ads, and as the click
 * handler for every toolbar button that initTheme registers.
 */
public class MainActivity extends AppCompatActivity implements OnTabbedInteractionListener, View.OnClickListener {

    //Activityパラメータ
    public static String ARG_PUSH_NOTIFY_TYPE = "notify_type";
    /**
     * These keys, with ARG_PUSH_NOTIFY_TYPE, are read from the launch or new intent by
     * checkIntentParam; the park and category values must be decimal integer strings because they
     * go through Integer.parseInt.
     */
    public static String ARG_PARK = "park";
    public static String ARG_CATEGORY = "category";
    public static String ARG_DIV_ID = "div_id";

    //レイアウト関連
    private CoordinatorLayout mainContent;
    /**
     * Forced open by setToolbarButton on each tab change and recoloured per park by setParkTheme.
     */
    private AppBarLayout appbar;
    private ImageButton toolbarParkBtn;
    private ImageButton toolbarFpplusBtn;
    private ImageButton toolbarShowplusBtn;
    private ImageButton toolbarFreeplusBtn;
    private ImageButton toolbarDispAllBtn;
    private ImageButton toolbarDispFponlyBtn;
    private ImageButton toolbarDispFavonlyBtn;
    private ImageButton toolbarSpotBtn;
    private ImageButton toolbarReserveBtn;
    private ImageButton toolbarLotteryBtn;
    private ImageButton toolbarOpHelpBtn;
    private ImageView toolbarTitleImg;
    private TextView toolbarTitleTxt;
    private TabLayout tabLayout;
    private Toolbar toolbarBottom;


    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private NoSwipeViewPager mViewPager;

    /**
     * Replaced with a new adapter each time initTheme runs, so it is built once in onCreate and
     * again after the init API answers "ok".
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    private LinearLayout adBannerLayout;
    /**
     * Loaded once in onCreate and shown only on request from a fragment, and only if loading has
     * already finished.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views and pager are built by initTheme at the end of onCreate without waiting for
        // the server, so the screen works even if httpInitUser never answers "ok".
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated layout picks it up.
        setTheme(R.style.AppTheme_Main);
        setContentView(R.layout.activity_main);

        //ブートカウンタ更新
        SharedData.saveBootCount(SharedData.loadBootCount()+1);

        //初回起動時間保存
        if(SharedData.loadFirstBootTime() == 0) SharedData.saveFirstBootTime((new Date()).getTime());

        //外部通信初期化を行う。レスポンスが返信されたら、テーマを含めて初期化とPush受信設定
        TDRAlert.httpInitUser(this, new TDRAlert.OnApiResultCallback() {
            @Override
            public void onResult(String ret, Object param) {
                // Any reply other than "ok" skips the whole post-init sequence, so no push token,
                // version update, channels, intent handling or review prompt happen on that
                // launch.
                if(ret.equals("ok")){
                    initAfterResponsedInitApi();
                }
            }
        });

        //広告初期化
        loadAdView();
        // Ads are requested before initTheme runs; loadAdView attaches its banner to
        // adLinearLayout, which setContentView has already inflated.
        loadAdInterstitial();

        //その他初期化設定
        initTheme();

    }

    /**
     * Runs on every focus gain and loss and pushes floatFragmentLayout below the status bar by
     * using the top of the visible display frame as the status bar height.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Rect rect= new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // rect.top is the first pixel below the status bar, so it doubles as that bar's height in
        // pixels.
        int statusBarHeight = rect.top;
        RelativeLayout layout = findViewById(R.id.floatFragmentLayout);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)layout.getLayoutParams();
        params.topMargin = statusBarHeight;
        layout.setLayoutParams(params);
    }

    /**
     * A new intent delivered to this running activity is passed straight to checkIntentParam, so a
     * notification tapped while the app is open still switches park and tab.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The log text marks this as the second of the two places that call checkIntentParam; the
        // other is initAfterResponsedInitApi.
        TDRAlert.log("checkIntentParam call 2");
        checkIntentParam(intent);
    }

    /**
     * A fragment can finish setting up after the adapter has already made it current, and then
     * onTabSelected's onActive may have reached it too early; this repeats onActive only for the
     * fragment that is current now, so pages off screen stay inactive.
     */
    @Override
    public void onInitializedFragment(MainTabFragmentInterface sender ){
        if(mSectionsPagerAdapter.getCurFragment() == sender) {
            sender.onActive();
        }
    }

    @Override
    public void onRequestWebView(String url) {
        displayWebview(url);
    }

    /**
     * Opens the URL in whatever external app handles ACTION_VIEW for it.
     */
    @Override
    public void onRequestIntent(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // 開けるアプリ（ストアなど）がない端末では何もしない
        }
    }

    /**
     * The target is stored through MapTabFragment's static setArguments first; if the map tab is
     * already showing it is told to update, otherwise switching pages reaches it through
     * setPrimaryItem, onTabSelected and onActive.
     */
    @Override
    public void onRequestMap(int categoryValue, String id) {
        MapTabFragment.setArguments(categoryValue, id);
        if(mViewPager.getCurrentItem() == TabTag.MAP.getInt()){
            mSectionsPagerAdapter.getCurFragment().onUpdate();
        }else {
            mViewPager.setCurrentItem(TabTag.MAP.getInt());
        }
    }

    @Override
    public void onRequestSetpushIndividual(PushDiv push_div, final String id, PushIndividual push_type) {

        // The callback is null, so the result of the push registration is not reported back here.
        TDRAlert.httpSetpushIndividual(push_div, id, push_type, this, null);
    }

    @Override
    public void onRequestShowInterstitial() {
        //インタースティシャル広告を出す。
        if(interstitialAd.isLoaded()){
            // isLoaded guards the call, so a request made before loading finishes is ignored and
            // not queued.
            interstitialAd.show();
        }
    }

    /**
     * Asks for confirmation first; only the positive button opens the page, and the dated URL is
     * worked out at click time rather than when the dialog opens.
     */
    @Override
    public void onRequestRestaurantReservePage(final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(TDRAlert.localizedStr("restaurant_reserve_page_title"));
        builder.setMessage(TDRAlert.localizedStr("restaurant_reserve_page_confirm"));
        builder.setCancelable(true);
        builder.setPositiveButton(TDRAlert.localizedStr("dialog_common_positive"), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                //urlのYYYYMMDDの文字列を当日の日付に置換する
                Calendar calendar = Calendar.getInstance();
                int Y = calendar.get(Calendar.YEAR);
                int M = calendar.get(Calendar.MONTH) + 1;
                int D = calendar.get(Calendar.DAY_OF_MONTH);
                // Calendar.MONTH is zero based, hence the +1; the pattern pads to eight digits, so
                // month index 2 becomes "03" and a day of 5 becomes "05".
                String YMD = String.format("%04d%02d%02d",Y,M,D);
                // replaceAll treats "YYYYMMDD" as a regex with no special characters, so every
                // occurrence in the URL is replaced, and a URL without it is opened unchanged.
                String finalurl = url.replaceAll("YYYYMMDD", YMD);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(finalurl)));
            }
        });
        builder.setNegativeButton(TDRAlert.localizedStr("dialog_common_negative"), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    /**
     * Works like onRequestMap but for the FASTPASS tab: the category and argument are stored
     * statically, then the tab is updated in place or switched to.
     */
    @Override
    public void onRequestScheduleRegistPage(ScheduleCategory category, String arg){
        ScheduleTabFragment.setArguments(category, arg);
        if(mViewPager.getCurrentItem() == TabTag.FASTPASS.getInt()){
            mSectionsPagerAdapter.getCurFragment().onUpdate();
        }else {
            mViewPager.setCurrentItem(TabTag.FASTPASS.getInt());
        }
    }

    @Override
    public void onRequestPastWaitTimePage(PastWaitCategory category, String id){
        // The fragment is added on top of pastWaitTimeLayout with a back-stack entry, so
        // onBackPressed removes it and leaves the tabs untouched.
        PastWaitTimeFragment fragment = PastWaitTimeFragment.newInstance(category, id);
        FragmentTransaction trans = this.getSupportFragmentManager().beginTransaction();
        trans.addToBackStack(null);
        trans.add(R.id.pastWaitTimeLayout, fragment).commit();
    }

    /**
     * Shows a title that setToolbarButton hides again on the next tab change, so a fragment must
     * call this again each time it becomes active if it wants the title kept.
     */
    @Override
    public void onRequestShowTitle(String showname, int iconResId){
        toolbarTitleTxt.setText(showname);
        toolbarTitleImg.setImageResource(iconResId);
        toolbarTitleImg.setVisibility(View.VISIBLE);
        toolbarTitleTxt.setVisibility(View.VISIBLE);
    }

    /**
     * Dispatches by view id for the buttons initTheme registered; an id that matches no branch is
     * ignored.
     */
    @Override
    public void onClick(View v){
        if(v.getId()==R.id.toolbar_park){
            //パーク切り替え
            // This is a two-way toggle. Anything other than TDL, including TDR, switches to TDL.
            ParkType newType = (TDRAlert.getSelectedPark() == ParkType.TDL) ? ParkType.TDS : ParkType.TDL;
            // The new park is stored before setParkTheme, which reads it back with
            // getSelectedPark; the current fragment is then updated for the new park.
            TDRAlert.setSelectedPark(newType);

            //テーマ切り替え
            setParkTheme();
            mSectionsPagerAdapter.getCurFragment().onUpdate();

        }else if(v.getId()==R.id.toolbar_disp_all){
            // The sort filter is saved per tab, keyed by the TabTag of the current page, so each
            // tab keeps its own choice; picking the filter already active does nothing, which
            // avoids a needless fragment refresh.
            if(SharedData.loadSelectedAttractionSort(TabTag.valueOf(mViewPager.getCurrentItem())) != AttractionSort.ALL) {
                //表示を全表示に
                SharedData.saveSelectedAttractionSort(TabTag.valueOf(mViewPager.getCurrentItem()), AttractionSort.ALL);
                // Exactly one of the three filter buttons shows its "on" drawable, the same state
                // updateToolbarDispBtn would compute from the saved value.
                this.findViewById(R.id.toolbar_disp_all).setBackgroundResource(R.drawable.disp_all_on);
                this.findViewById(R.id.toolbar_disp_fponly).setBackgroundResource(R.drawable.disp_fp_off);
                this.findViewById(R.id.toolbar_disp_favonly).setBackgroundResource(R.drawable.disp_fav_off);

                mSectionsPagerAdapter.getCurFragment().onChangedAttractionSort();
            }

        }else if(v.getId()==R.id.toolbar_disp_fponly){
            if(SharedData.loadSelectedAttractionSort(TabTag.valueOf(mViewPager.getCurrentItem())) != AttractionSort.FP_ONLY) {
                //表示をFPのみ表示に
                SharedData.saveSelectedAttractionSort(TabTag.valueOf(mViewPager.getCurrentItem()), AttractionSort.FP_ONLY);
                this.findViewById(R.id.toolbar_disp_all).setBackgroundResource(R.drawable.disp_all_off);
                this.findViewById(R.id.toolbar_disp_fponly).setBackgroundResource(R.drawable.disp_fp_on);
                this.findViewById(R.id.toolbar_disp_favonly).setBackgroundResource(R.drawable.disp_fav_off);
                mSectionsPagerAdapter.getCurFragment().onChangedAttractionSort();
            }

        }else if(v.getId()==R.id.toolbar_disp_favonly){
            if(SharedData.loadSelectedAttractionSort(TabTag.valueOf(mViewPager.getCurrentItem())) != AttractionSort.FAV_ONLY) {
                //表示をお気に入りのみ表示に
                SharedData.saveSelectedAttractionSort(TabTag.valueOf(mViewPager.getCurrentItem()), AttractionSort.FAV_ONLY);
                this.findViewById(R.id.toolbar_disp_all).setBackgroundResource(R.drawable.disp_all_off);
                this.findViewById(R.id.toolbar_disp_fponly).setBackgroundResource(R.drawable.disp_fp_off);
                this.findViewById(R.id.toolbar_disp_favonly).setBackgroundResource(R.drawable.disp_fav_on);
                mSectionsPagerAdapter.getCurFragment().onChangedAttractionSort();
            }

        }else if(v.getId()==R.id.toolbar_spot){
            //スポットリスト表示
            displaySpotList();
        }else if(v.getId()==R.id.toolbar_op_help){
            // The ATTRACTION tab gets its own help image, and every other tab that shows the help
            // button gets the shared one.
            String filename;
            if(mViewPager.getCurrentItem() == TabTag.ATTRACTION.getInt()){
                //アトラクション画面では絵が別
                filename = "cntntshelp.png";
            }else{
                filename = "iconhelp.png";
            }
            // The image filename is passed to TDRAlert's help dialog.
            TDRAlert.showOpHelpDialog(this, filename);
        }else if(v.getId()==R.id.toolbar_reserve){
            //レストラン予約ページ表示
            onRequestRestaurantReservePage(TDRAlert.getRestaurantReserveUrl());
        }else if(v.getId()==R.id.toolbar_lottery){
            //ショーlotteryのAppを開く
            TDRAlert.showMessageDialog(
                    this,
                    TDRAlert.localizedStr("showlot_open_title"),
                    TDRAlert.localizedStr("showlot_open_confirm"),
                    true,
                    new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openOfficialApp();
                        }
                    }
            );

        }else if(v.getId()==R.id.toolbar_fpplus){
            //FP+ボタンを押した時は、最初の一位を見せておく。
            String id = TDRAlert.getParkTheme().getAttractionDefList(TDRAlert.getAttractionDefList(), true).get(0).id;
            // The id comes from the first entry of the park theme's attraction list, so that list
            // must hold at least one entry when the FP+ button is tapped.
            onRequestScheduleRegistPage(ScheduleCategory.FASTPASS, id);
        }else if(v.getId()==R.id.toolbar_showplus){
            // SHOW and FREE open the schedule tab with an empty argument, while FASTPASS passes an
            // attraction id.
            onRequestScheduleRegistPage(ScheduleCategory.SHOW, "");
        }else if(v.getId()==R.id.toolbar_freeplus){
            onRequestScheduleRegistPage(ScheduleCategory.FREE, "");
        }

    }

    /**
     * Overlays added with addToBackStack (web view, spot list, past wait times) are removed one at
     * a time before back closes the activity.
     */
    @Override
    public void onBackPressed() {
        if( this.getSupportFragmentManager().getBackStackEntryCount() > 0 ){
            //スタックがある場合はFragmentを閉じる
            this.getSupportFragmentManager().popBackStack();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Called by the adapter each time the primary page changes; the toolbar and icons are
     * refreshed before the fragments are notified.
     */
    public void onTabSelected(){
        //タブ選択後の操作
        //ツールバー設定とタブアイコン設定
        setToolbarButton();

        //タブのOn/Offイベント通知処理
        if(mSectionsPagerAdapter.getPrevFragment() != null){
            // prevFragment is null only before the first page change, so the first page gets
            // onActive without any onInactive call.
            mSectionsPagerAdapter.getPrevFragment().onInactive();
        }
        mSectionsPagerAdapter.getCurFragment().onActive();
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Set only in setPrimaryItem, so it is null until the pager has made a page primary;
         * getCurFragment callers rely on that having happened.
         */
        private MainTabFragmentInterface curFragment;
        /**
         * The page that was current before the latest change, used for onInactive.
         */
        private MainTabFragmentInterface prevFragment;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public MainTabFragmentInterface getCurFragment(){
            return curFragment;
        }

        public MainTabFragmentInterface getPrevFragment(){
            return prevFragment;
        }

        /**
         * Maps each pager position to a fragment through TabTag.valueOf; the pager calls this only
         * when it has no cached fragment for that position.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            TabTag id = TabTag.valueOf(position);
            Fragment frag = null;
            switch (id){
                case ATTRACTION:
                    frag = AttractionItemFragment.newInstance();
                    break;
                case SHOW:
                    frag = ShowTabFragment.newInstance();
                    break;
                case GREET:
                    frag = GreetTabFragment.newInstance();
                    break;
                case MAP:
                    frag = MapTabFragment.newInstance();
                    break;
                case ETC:
                    frag = OtherTabFragment.newInstance();
                    break;
                case FASTPASS:
                    frag = ScheduleTabFragment.newInstance();
                    break;
                case RESTAURANT:
                    frag = RestaurantTabFragment.newInstance();
                    break;
                case SHOP:
                    frag = ShopTabFragment.newInstance();
                    break;
                case INFO:
                    frag = InformationTabFragment.newInstance();
                    break;
            }
            return frag;
        }

        @Override
        public int getCount() {
            // The page count is TabTag.MAX's integer, so positions run from 0 to MAX minus 1 and
            // each must map to a TabTag.
            return TabTag.MAX.getInt();
        }

        /**
         * These titles fill the tabs when setupWithViewPager runs, and initTheme then sets each
         * tab's text again.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            TabTag id = TabTag.valueOf(position);
            switch (id) {
            case ATTRACTION: return TDRAlert.localizedStr("tab_name_attraction");
            case SHOW: return TDRAlert.localizedStr("tab_name_show");
            case GREET: return TDRAlert.localizedStr("tab_name_greet");
            case MAP: return  TDRAlert.localizedStr("tab_name_map");
            case ETC: return TDRAlert.localizedStr("tab_name_etc");
            case FASTPASS: return TDRAlert.localizedStr("tab_name_fastpass");
            case RESTAURANT: return  TDRAlert.localizedStr("tab_name_restaurant");
            case SHOP: return TDRAlert.localizedStr("tab_name_shop");
            case INFO: return TDRAlert.localizedStr("tab_name_info");
            }
            return null;
        }

        /**
         * The pager calls this on layout passes too, not only on swipes, so the identity check
         * keeps onTabSelected to real page changes and rotates current into previous.
         */
        @Override
        public void setPrimaryItem (ViewGroup container, int position, Object object) {
            if(curFragment != object) {
                prevFragment = curFragment;
                curFragment = (MainTabFragmentInterface)object;
                MainActivity.this.onTabSelected();
            }
            // The superclass call still runs on every pass so the pager's own primary-item
            // handling stays intact.
            super.setPrimaryItem(container, position, object);
        }

    }

    /**
     * Runs only after httpInitUser answers "ok", and its steps depend on the order: views are
     * rebuilt first so setParkTheme and tab selection work on fresh objects.
     */
    private void initAfterResponsedInitApi(){

        // Rebuilding replaces the adapter and pager wiring made in onCreate.
        initTheme();

        //FCMトークンを取得してサーバーに送る。
        requestPushToken();

        //バージョンごとの処理
        versionCheck();

        //通知設定
        notificationSetting();

        //Activityのintentパラメータから後処理を実行する。ここで後処理されたらレビュー依頼は出さない
        if(checkIntentParam(getIntent())){
            // When launch extras switched the park or tab, the review prompt is skipped for this
            // launch.
            return;
        }

        //レビュー依頼をチェックする
        checkRequestReview();
    }

    /**
     * Looks up and wires every toolbar view, then builds the adapter and tab strip, then applies
     * the park theme; setParkTheme, setToolbarButton and updateToolbarDispBtn all read the fields
     * set here, so they must come last.
     */
    private void initTheme(){
        setSupportActionBar(findViewById(R.id.toolbar));
        mainContent = findViewById(R.id.main_content);
        appbar = findViewById(R.id.appbar);
        toolbarParkBtn = findViewById(R.id.toolbar_park);
        toolbarParkBtn.setOnClickListener(this);
        toolbarOpHelpBtn = findViewById(R.id.toolbar_op_help);
        toolbarOpHelpBtn.setOnClickListener(this);
        toolbarTitleImg = findViewById(R.id.toolbar_title_image);
        toolbarTitleTxt = findViewById(R.id.toolbar_title_txt);
        TDRAlert.setFontFamily(toolbarTitleTxt, true);
        toolbarDispAllBtn = findViewById(R.id.toolbar_disp_all);
        toolbarDispAllBtn.setOnClickListener(this);
        toolbarDispFponlyBtn = findViewById(R.id.toolbar_disp_fponly);
        toolbarDispFponlyBtn.setOnClickListener(this);
        toolbarDispFavonlyBtn = findViewById(R.id.toolbar_disp_favonly);
        toolbarDispFavonlyBtn.setOnClickListener(this);
        toolbarSpotBtn = findViewById(R.id.toolbar_spot);
        toolbarSpotBtn.setOnClickListener(this);
        toolbarReserveBtn = findViewById(R.id.toolbar_reserve);
        toolbarReserveBtn.setOnClickListener(this);
        toolbarLotteryBtn = findViewById(R.id.toolbar_lottery);
        toolbarLotteryBtn.setOnClickListener(this);
        toolbarFpplusBtn = findViewById(R.id.toolbar_fpplus);
        toolbarFpplusBtn.setOnClickListener(this);
        toolbarShowplusBtn = findViewById(R.id.toolbar_showplus);
        toolbarShowplusBtn.setOnClickListener(this);
        toolbarFreeplusBtn = findViewById(R.id.toolbar_freeplus);
        toolbarFreeplusBtn.setOnClickListener(this);

        // 各タブを持たせる Fragmentの作成。
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container);
        // Attaching the adapter lets the pager create its first page and later report it through
        // setPrimaryItem.
        mViewPager.setAdapter(mSectionsPagerAdapter);
        tabLayout = findViewById(R.id.tabs);
        // setupWithViewPager rebuilds the tabs from the adapter, so the getTabAt calls below only
        // work after it.
        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.getTabAt(TabTag.ATTRACTION.getInt()).setText(TDRAlert.localizedStr("tab_name_attraction"));
        tabLayout.getTabAt(TabTag.SHOW.getInt()).setText(TDRAlert.localizedStr("tab_name_show"));
        tabLayout.getTabAt(TabTag.GREET.getInt()).setText(TDRAlert.localizedStr("tab_name_greet"));
        tabLayout.getTabAt(TabTag.MAP.getInt()).setText(TDRAlert.localizedStr("tab_name_map"));
        // The FASTPASS tab is labelled with the tab_name_schedule string.
        tabLayout.getTabAt(TabTag.FASTPASS.getInt()).setText(TDRAlert.localizedStr("tab_name_schedule"));
        tabLayout.getTabAt(TabTag.RESTAURANT.getInt()).setText(TDRAlert.localizedStr("tab_name_restaurant"));
        tabLayout.getTabAt(TabTag.SHOP.getInt()).setText(TDRAlert.localizedStr("tab_name_shop"));
        tabLayout.getTabAt(TabTag.INFO.getInt()).setText(TDRAlert.localizedStr("tab_name_info"));
        tabLayout.getTabAt(TabTag.ETC.getInt()).setText(TDRAlert.localizedStr("tab_name_etc"));

        // Assigned before setParkTheme, which sets this toolbar's background colour.
        toolbarBottom = findViewById(R.id.toolbarBottom);

        //テーマ適応
        setParkTheme();

        //ツールバー更新
        setToolbarButton();

        //ツールバーディスプレイ系ボタンの画像表示処理
        updateToolbarDispBtn();
    }

    /**
     * Has three outcomes: with Play services present the token is fetched on a worker thread; with
     * an error the user can fix, the platform dialog is shown; otherwise the activity finishes.
     */
    private void requestPushToken(){

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if(result == ConnectionResult.SUCCESS) {
            // FirebaseInstanceId.getToken(senderId, scope) blocks on network I/O, so it runs off
            // the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String pushToken = "";
                    try {
                        String senderId = getString(R.string.fcm_sender_id);
                        String scope = "FCM";
                        // An IOException here leaves pushToken empty, and the check below then
                        // stops without sending anything.
                        pushToken = FirebaseInstanceId.getInstance().getToken(senderId, scope);
                    } catch (IOException e) {

                    }

                    // Only a non-null, non-empty token is sent; the reply callback does nothing.
                    if (pushToken == null || pushToken.equals("")) {
                        return;
                    }

                    TDRAlert.httpPushToken(pushToken, null, new TDRAlert.OnApiResultCallback() {
                        @Override
                        public void onResult(String ret, Object param) {

                        }
                    });
                }
            }).start();
        } else if (googleAPI.isUserResolvableError(result)) {
            // The request code 1 is passed to getErrorDialog; nothing in this activity reads it.
            Dialog dialog = googleAPI.getErrorDialog(this, result, 1);
            dialog.show();
        } else {
            // With no fixable Play services error the activity closes.
            finish();
        }
    }

    /**
     * Compares the stored previous app version with the constant 185; when the stored value is
     * lower, it saves 185 and resets the review state.
     */
    private void versionCheck(){
        //Versionが上がったら対応する処理。
        //まずはレビュー依頼の復活
        if(185 > SharedData.loadPrevAppVersion()){
            // Clearing the requested flag and restarting the review clock makes checkRequestReview
            // eligible to ask again once its three day and ten boot conditions hold.
            SharedData.savePrevAppVersion(185);
            SharedData.saveRequestedReview(false);
            SharedData.saveRequestReviewTime(new Date().getTime());
        }
    }

    private void notificationSetting(){
        //通知設定(Android8.0以上の場合)
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Each channel gets its own id, a name from resources, high importance, a magenta
            // light and public lock screen visibility; creating a channel whose id already exists
            // only updates its name, so running this on every init adds no duplicates.
            NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

            //施設系Push通知設定
            NotificationChannel cha1 = new NotificationChannel("facility_status", getString(R.string.push_name_facility_status), NotificationManager.IMPORTANCE_HIGH);
            // 通知時のLED点灯
            cha1.setLightColor(Color.MAGENTA);
            // ロック画面での表示可否
            cha1.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            // チャンネル作成
            manager.createNotificationChannel(cha1);

            //公式ニュースPush通知設定
            NotificationChannel cha2 = new NotificationChannel("official_news", getString(R.string.push_name_official_news), NotificationManager.IMPORTANCE_HIGH);
            // 通知時のLED点灯
            cha2.setLightColor(Color.MAGENTA);
            // ロック画面での表示可否
            cha2.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            // チャンネル作成
            manager.createNotificationChannel(cha2);

            //スケジュールアラームPush通知設定
            NotificationChannel cha3 = new NotificationChannel("schedule_alarm", getString(R.string.push_name_schedule_alarm), NotificationManager.IMPORTANCE_HIGH);
            // 通知時のLED点灯
            cha3.setLightColor(Color.MAGENTA);
            // ロック画面での表示可否
            cha3.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            // チャンネル作成
            manager.createNotificationChannel(cha3);

        }
    }

    /**
     * Reads the selected park and recolours the park button, background, app bar, bottom toolbar
     * and tabs, then redraws every tab icon, whose selected tint comes from the park theme.
     */
    private void setParkTheme(){
        ParkType selectedPark = TDRAlert.getSelectedPark();

        // Only TDL and TDS change the park button image; for any other park value it keeps its
        // previous drawable.
        if(selectedPark == ParkType.TDL) {
            toolbarParkBtn.setBackgroundResource(R.drawable.tdl_btn);
        }else if(selectedPark == ParkType.TDS) {
            toolbarParkBtn.setBackgroundResource(R.drawable.tds_btn);
        }

        //トップレイアウトの内容切り替え
        ViewGroup topLayout = findViewById(R.id.topLayout);
        // Colours use the TDL set only for TDL; every other park value, including TDR, gets the
        // TDS set.
        if(selectedPark == ParkType.TDL) {
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.tdlBackground));
            appbar.setBackgroundColor(ContextCompat.getColor(this, R.color.tdlColor1));
            toolbarBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.tdlColor1));
            tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.tdlColor3), ContextCompat.getColor(this, R.color.tdlColor4));
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.tdlColor4));
        }else{
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.tdsBackground));
            appbar.setBackgroundColor(ContextCompat.getColor(this, R.color.tdsColor1));
            toolbarBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.tdsColor1));
            tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.tdsColor3), ContextCompat.getColor(this, R.color.tdsColor4));
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.tdsColor4));
        }

        // Icons are redrawn after the colours because setTabIcon tints the selected one with the
        // park theme colour.
        setTabIcon(TabTag.ATTRACTION.getInt());
        setTabIcon(TabTag.SHOW.getInt());
        setTabIcon(TabTag.GREET.getInt());
        setTabIcon(TabTag.MAP.getInt());
        setTabIcon(TabTag.FASTPASS.getInt());
        setTabIcon(TabTag.RESTAURANT.getInt());
        setTabIcon(TabTag.SHOP.getInt());
        setTabIcon(TabTag.INFO.getInt());
        setTabIcon(TabTag.ETC.getInt());

    }

    /**
     * Chooses the icon by tab position and tints it with SRC_IN: the current page gets the park
     * theme's getColor4 and every other tab gets gray.
     */
    private void setTabIcon(int index){
        boolean isSelected = (mViewPager.getCurrentItem() == index);
        int drawableId = 0;
        int setColor = Color.GRAY;
        if(isSelected) {
            setColor = TDRAlert.getParkTheme().getColor4();
        }
        if(index == TabTag.ATTRACTION.getInt()){
            drawableId = R.drawable.tab_atraction;
        }else if(index == TabTag.SHOW.getInt()){
            drawableId = R.drawable.tab_show;
        }else if(index == TabTag.GREET.getInt()){
            drawableId = R.drawable.tab_greet;
        }else if(index == TabTag.MAP.getInt()){
            drawableId = R.drawable.tab_map;
        }else if(index == TabTag.FASTPASS.getInt()){
            drawableId = R.drawable.tab_schedule;
        }else if(index == TabTag.RESTAURANT.getInt()){
            drawableId = R.drawable.tab_restaurant;
        }else if(index == TabTag.SHOP.getInt()){
            drawableId = R.drawable.tab_shop;
        }else if(index == TabTag.INFO.getInt()){
            drawableId = R.drawable.tab_info;
        }else if(index == TabTag.ETC.getInt()){
            drawableId = R.drawable.tab_etc;
        }
        tabLayout.getTabAt(index).setIcon(drawableId);
        // The colour filter is applied to the drawable the tab now holds, so it must follow
        // setIcon.
        tabLayout.getTabAt(index).getIcon().setColorFilter(setColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Shows or hides each toolbar button for the current tab, hides any title, redraws the icons,
     * expands the app bar and then syncs the filter buttons.
     */
    private void setToolbarButton(){
        //タブの選択状況に応じて表示変更
        TabTag curTab = TabTag.valueOf(mViewPager.getCurrentItem());

        // The ALL and favourites filters appear on ATTRACTION, SHOW, GREET, RESTAURANT and SHOP,
        // but the FP-only filter appears on ATTRACTION alone.
        toolbarDispAllBtn.setVisibility((curTab == TabTag.ATTRACTION||curTab == TabTag.SHOW||curTab == TabTag.GREET||curTab == TabTag.RESTAURANT||curTab == TabTag.SHOP)?View.VISIBLE:View.GONE);
        toolbarDispFponlyBtn.setVisibility((curTab == TabTag.ATTRACTION)?View.VISIBLE:View.GONE);
        toolbarDispFavonlyBtn.setVisibility((curTab == TabTag.ATTRACTION||curTab == TabTag.SHOW||curTab == TabTag.GREET||curTab == TabTag.RESTAURANT||curTab == TabTag.SHOP)?View.VISIBLE:View.GONE);
        toolbarSpotBtn.setVisibility((curTab == TabTag.MAP)?View.VISIBLE:View.GONE);
        toolbarOpHelpBtn.setVisibility((curTab == TabTag.ATTRACTION||curTab == TabTag.SHOP||curTab == TabTag.RESTAURANT)?View.VISIBLE:View.GONE);
        toolbarReserveBtn.setVisibility((curTab == TabTag.RESTAURANT)?View.VISIBLE:View.GONE);
        toolbarLotteryBtn.setVisibility((curTab == TabTag.SHOW)?View.VISIBLE:View.GONE);
        toolbarFpplusBtn.setVisibility((curTab == TabTag.FASTPASS)?View.VISIBLE:View.GONE);
        toolbarShowplusBtn.setVisibility((curTab == TabTag.FASTPASS)?View.VISIBLE:View.GONE);
        toolbarFreeplusBtn.setVisibility((curTab == TabTag.FASTPASS)?View.VISIBLE:View.GONE);
        // The title set by onRequestShowTitle is cleared on every tab change.
        toolbarTitleImg.setVisibility(View.GONE);
        toolbarTitleTxt.setVisibility(View.GONE);

        setTabIcon(TabTag.ATTRACTION.getInt());
        setTabIcon(TabTag.SHOW.getInt());
        setTabIcon(TabTag.GREET.getInt());
        setTabIcon(TabTag.MAP.getInt());
        setTabIcon(TabTag.FASTPASS.getInt());
        setTabIcon(TabTag.RESTAURANT.getInt());
        setTabIcon(TabTag.SHOP.getInt());
        setTabIcon(TabTag.INFO.getInt());
        setTabIcon(TabTag.ETC.getInt());
        // Expanding the app bar on each change brings the toolbar back into view if the previous
        // tab had scrolled it away.
        appbar.setExpanded(true);

        //ディスプレイ系アイコン更新
        updateToolbarDispBtn();
    }

    /**
     * Sets each filter button's on or off drawable from the sort saved for the current tab, so
     * exactly one of the three is on.
     */
    private void updateToolbarDispBtn(){

        AttractionSort filter = SharedData.loadSelectedAttractionSort(TabTag.valueOf(mViewPager.getCurrentItem()));

        if(filter == AttractionSort.ALL){
            toolbarDispAllBtn.setBackgroundResource(R.drawable.disp_all_on);
        }else{
            toolbarDispAllBtn.setBackgroundResource(R.drawable.disp_all_off);
        }

        if(filter == AttractionSort.FP_ONLY){
            toolbarDispFponlyBtn.setBackgroundResource(R.drawable.disp_fp_on);
        }else{
            toolbarDispFponlyBtn.setBackgroundResource(R.drawable.disp_fp_off);
        }

        if(filter == AttractionSort.FAV_ONLY){
            toolbarDispFavonlyBtn.setBackgroundResource(R.drawable.disp_fav_on);
        }else{
            toolbarDispFavonlyBtn.setBackgroundResource(R.drawable.disp_fav_off);
        }
    }

    /**
     * Returns true only when the extras switched the tab; that result tells
     * initAfterResponsedInitApi to skip the review prompt.
     */
    private boolean checkIntentParam( Intent intent ){
        //Activityのパラメータを元にパークとタブを切り替える。
        //あくまでもonCreateで設定されている情報を書き換えるのみになる

        if( intent != null ) {
            // With no notify type, or a type that is neither "attraction" nor "official", nothing
            // changes and false is returned.
            String data = intent.getStringExtra(MainActivity.ARG_PUSH_NOTIFY_TYPE);
            if (data != null) {
                if (data.equals("attraction")) {
                    //アトラクションの場合
                    String parkval = intent.getStringExtra(MainActivity.ARG_PARK);
                    String catval = intent.getStringExtra(MainActivity.ARG_CATEGORY);
                    String id = intent.getStringExtra(MainActivity.ARG_DIV_ID);
                    // Both park and category are required; if either is missing the method falls
                    // through and returns false.
                    if( parkval != null && catval != null ){
                        //引数あり。タブ動かす

                        //パーク設定
                        ParkType park = ParkType.valueOf(Integer.parseInt(parkval));
                        // A TDR value keeps the park already selected and its theme.
                        if(park != ParkType.TDR) {
                            //パーク設定変更
                            TDRAlert.setSelectedPark(park);
                            //テーマ切替
                            setParkTheme();
                        }

                        //タブ設定
                        MarkerCategory category = MarkerCategory.valueOf(Integer.parseInt(catval));
                        // ATTRACTION is the default, so any category other than SHOW or GREETING
                        // opens the attraction tab.
                        TabTag tabTag = TabTag.ATTRACTION;
                        switch(category){
                            case ATTRACTION: tabTag = TabTag.ATTRACTION; break;
                            case SHOW: tabTag = TabTag.SHOW; break;
                            case GREETING: tabTag = TabTag.GREET; break;
                            default:break;
                        }
                        //レストランやショップはExtraにはしない。
                        tabLayout.getTabAt(tabTag.getInt()).select();

                        // Selecting the tab drives the pager change, and onTabSelected then fires
                        // through setPrimaryItem.
                        return true;
                    }
                }else if (  data.equals("official")) {
                    //公式Topから来た場合
                    String parkval = intent.getStringExtra(MainActivity.ARG_PARK);
                    // Only the park extra is needed here, and the INFO tab is always the target.
                    if( parkval != null ){
                        //引数あり。タブ動かす

                        //パーク設定
                        ParkType park = ParkType.valueOf(Integer.parseInt(parkval));
                        if(park != ParkType.TDR) {
                            //パーク設定変更
                            TDRAlert.setSelectedPark(park);
                            //テーマ切替
                            setParkTheme();
                        }

                        //タブ設定
                        tabLayout.getTabAt(TabTag.INFO.getInt()).select();

                        // The true paths return before the intent is cleared below.
                        return true;
                    }
                }
            }

            //一応Intentをnull化
            setIntent(null);
        }

        // The intent has been cleared by this point unless the argument was null.
        return false;
    }

    /**
     * Asks for a review only while none has been requested; the first eligible call just records
     * the time, and later calls need more than three days since then and at least ten recorded
     * boots.
     */
    private void checkRequestReview(){
        //レビュー依頼確認処理
        if( !SharedData.loadRequestedReview() ){
            //アプリ評価を依頼していない場合

            //前回のレビューリクエストから３日経過しているか確認
            long curtime = (new Date()).getTime();
            long prevtime = SharedData.loadRequestReviewTime();
            // A stored time of zero means no clock has started, so this call starts it and
            // returns.
            if( prevtime == 0 ){
                //初回起動時
                SharedData.saveRequestReviewTime(curtime);
                // 1000*60*60*24*3 is 259,200,000 ms, three days, which still fits in an int; a
                // saved time four days back passes the time check and then needs a boot count of
                // ten or more.
                return;
            } else if( curtime - prevtime > 1000*60*60*24*3 && SharedData.loadBootCount() >= 10){
                //10回以上起動の時にしか実行しない
                try{
                    //3日以上かつ10回以上起動していたらダイアログ表示
                    TDRAlert.showReviewRequestDialog(this);

                    //catchしなければダイアログ表示されたとしてtimeUpdate
                    SharedData.saveRequestReviewTime(curtime);
                }catch(Exception e){
                }

            }
        }
    }

    /**
     * Stays null until the first loadAdView call, and its non-null value keeps a second banner
     * from being added.
     */
    private AdView mAdView;
    private void loadAdView() {
        // The guard makes repeated calls add no extra banners to the layout.
        if (mAdView != null) {
            return;
        }
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(getString(R.string.banner_ad_unit_id_tabbed));
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        mAdView.loadAd(adRequestBuilder.build());

        adBannerLayout = findViewById(R.id.adLinearLayout);
        adBannerLayout.addView(mAdView);
    }

    private void loadAdInterstitial(){

        interstitialAd = new InterstitialAd(getBaseContext());
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id_setpush));
        // The close listener does nothing, so no new ad is requested after one is shown.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
        });
        AdRequest.Builder adRequest = new AdRequest.Builder();
        interstitialAd.loadAd(adRequest.build());
    }


    /**
     * Shows a URL either in an external app or in an in-app web view fragment.
     */
    public void displayWebview(String weburl){
        TDRAlert.log("webview url = " + weburl);

        // SDK level 16 alone goes through an external app; every other level uses the fragment.
        if( android.os.Build.VERSION.SDK_INT == 16 ){
            // On android 4.1.x , display the webpage with a new application
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(weburl));
            startActivity(intent);
        }else{
            // Create new fragment and transaction
            Fragment sfrag = WebviewFragment.newInstance(weburl);
            // The fragment is added to webViewLayout with a back-stack entry, so back closes it.
            FragmentTransaction trans = this.getSupportFragmentManager().beginTransaction();
            trans.addToBackStack(null);
            trans.add(R.id.webViewLayout, sfrag).commit();
        }

    }

    /**
     * Adds the spot list over spotListLayout with a back-stack entry, the same overlay pattern as
     * the web view and past wait time pages.
     */
    public void displaySpotList(){
        Fragment sfrag = SpotListFragment.newInstance();
        FragmentTransaction trans = this.getSupportFragmentManager().beginTransaction();
        trans.addToBackStack(null);
        trans.add(R.id.spotListLayout, sfrag).commit();
    }

    /**
     * Tries to open the URL from TDRAlert.getShowLotAppUrl and, if no app can handle it, shows a
     * message dialog instead.
     */
    public void openOfficialApp() {
        final String url = TDRAlert.getShowLotAppUrl();

        try {
            // ActivityNotFoundException is the only failure caught here; it leads to the message
            // built from the showlot_cant_open_confirm string.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            //アプリがインストールされていないため、インストールするよう促す
            TDRAlert.showMessageDialog(this, TDRAlert.localizedStr("showlot_open_title"), TDRAlert.localizedStr("showlot_cant_open_confirm"), false, null);
        }
    }
}
