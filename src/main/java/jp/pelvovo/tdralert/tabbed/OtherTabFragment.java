/*
 * Shows a settings tab: when it becomes active or is told to update, it fetches an Others object
 * over HTTP and rebuilds a RecyclerView of section headers, push switches, alarm-timing and
 * language spinners, fixed contact links and PR links. Each row holder binds a plain data object
 * and sends user actions back to onChangedSwitch, onChangedSpinner or onClickLink, which call
 * TDRAlert and SharedData. The host activity is captured as OnTabbedInteractionListener in
 * onAttach and is used to report initialization and to open URLs. The list is built only after a
 * fetch succeeds, because refreshListView reads the fetched others.
 */
package jp.pelvovo.tdralert.tabbed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.pelvovo.tdralert.R;
import jp.pelvovo.tdralert.SharedData;
import jp.pelvovo.tdralert.TDRAlert;
import jp.pelvovo.tdralert.holder.MyRecyclerViewAdapter;
import jp.pelvovo.tdralert.model.Language;
import jp.pelvovo.tdralert.model.LocalNotifyType;
import jp.pelvovo.tdralert.model.Others;
import jp.pelvovo.tdralert.model.PR;
import jp.pelvovo.tdralert.model.ParkType;
import jp.pelvovo.tdralert.model.ScheduleCategory;
import jp.pelvovo.tdralert.model.ScheduleItem;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherTabFragment extends Fragment implements MainTabFragmentInterface {

    /**
     * Set only when the host context implements the interface, and cleared in onDetach;
     * onActivityCreated and onClickLink call it without a check, so the host is expected to
     * implement it.
     */
    private OnTabbedInteractionListener mListener;

    /**
     * String ids of the fixed links, matched with equals against OtherLink.id in onClickLink.
     */
    private static String ID_CONTUCT_HELP = "11";
    private static String ID_CONTUCT_REVIEW = "12";
    private static String ID_CONTUCT_MAIL = "13";
    private static String ID_CONTUCT_POLICY = "14";
    private static int ID_PR_FURIMA_ALERT = 21;
    /**
     * Int ids of the switch and spinner rows, compared in onChangedSwitch and onChangedSpinner to
     * choose what a change does.
     */
    private static int ID_SETTING_PUSH = 1;
    private static int ID_SETTING_OFFICIAL_PUSH = 2;
    private static int ID_SETTING_ALARM_TIMING = 3;
    private static int ID_SETTING_LANGUAGE = 4;

    /**
     * Row view-type codes stored in each BindDataItem; onCreateViewHolder and onBindViewHolder
     * branch on them, and any other type, such as a header, goes to the base adapter.
     */
    public static int VIEW_ALERT = 10;
    public static int VIEW_LINK = 20;
    public static int VIEW_SPINNER = 30;

    /**
     * Lead times in minutes; a spinner position i means ALARM_TIMING_MINUTES[i] both when the
     * labels are built and when a choice is read back, so both sides depend on this order. 0 gets
     * its own label.
     */
    private static int[] ALARM_TIMING_MINUTES = {0,5,10,15,20,30};

    private Others others;
    private RecyclerView recyclerView;

    // 以下管理クラス
    // ヘッダースイッチ用
    class OtherSwitch {
        /**
         * The id picks the branch in onChangedSwitch; pushFlag is the checked state shown when the
         * row is bound.
         */
        public OtherSwitch(int id, String t, String ex, boolean pushFlag){
            this.id = id;
            title = t;
            explain= ex;
            this.pushflag = pushFlag;
        }
        public int id;
        public String title;
        public String explain;
        public boolean pushflag;
    };
    /**
     * Holder for a switch row, inflated from fragment_othertab_alert; the texts set in the
     * constructor are replaced by the bound data in refresh.
     */
    class OtherSwitchHolder extends RecyclerView.ViewHolder {
        Switch alertSwitch;
        TextView explain;
        OtherSwitch data;

        public OtherSwitchHolder(View view) {
            super(view);
            alertSwitch = view.findViewById(R.id.alert_switch);
            explain = view.findViewById(R.id.alert_explain);

            alertSwitch.setText(TDRAlert.localizedStr("other_alert_switch"));
            explain.setText(TDRAlert.localizedStr("other_alert_explain"));

            TDRAlert.setFontFamily(alertSwitch, true);
            TDRAlert.setFontFamily(explain, false);
        }

        @Override
        public String toString() {
            return super.toString() + " 'alert'";
        }

        /**
         * The data field is kept so the listener below always reads the item most recently bound
         * to this recycled holder.
         */
        public void refresh(OtherSwitch data){
            this.data = data;

            alertSwitch.setText(this.data.title);
            explain.setText(this.data.explain);

            // Removing the old listener first stops setChecked from calling onChangedSwitch, which
            // would otherwise send an HTTP push request just for showing the row.
            alertSwitch.setOnCheckedChangeListener(null);
            alertSwitch.setChecked(this.data.pushflag); // Attach listener時に状態変化で呼び出されるのでハック
            alertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Reads the holder's data field rather than a captured parameter, so after a
                    // rebind the change is reported for the current item.
                    OtherTabFragment.this.onChangedSwitch(OtherSwitchHolder.this.data, isChecked);
                }
            });
        }
    }

    // スピナー用
    class OtherSpinner {
        /**
         * selection is a position in list, used as the spinner's initial choice.
         */
        public OtherSpinner(int id, String t, String ex, int selection, List<String> list){
            this.id = id;
            title = t;
            explain = ex;
            this.selection = selection;
            itemList = list;
        }
        public int id;
        public String title;
        public String explain;
        public int selection;
        public List<String> itemList;
    };
    class OtherSpinnerHolder extends RecyclerView.ViewHolder {
        TextView title;
        Spinner spinner;
        TextView explain;
        OtherSpinner data;

        public OtherSpinnerHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            spinner = view.findViewById(R.id.spinner);
            explain = view.findViewById(R.id.alert_explain);

            TDRAlert.setFontFamily(title, true);
            TDRAlert.setFontFamily(explain, false);
        }

        @Override
        public String toString() {
            return super.toString() + " 'spinner" + data.id + "'";
        }

        /**
         * Builds a new ArrayAdapter on every bind from the item's labels, then restores the stored
         * position without reporting it.
         */
        public void refresh(OtherSpinner data){
            this.data = data;

            title.setText(this.data.title);
            explain.setText(this.data.explain);

            // Spinnerセット
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item);
            adapter.addAll(this.data.itemList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);

            // コールバック抹消して選択を指定値のものへ
            spinner.setOnItemSelectedListener(null);
            spinner.setSelection(this.data.selection, false);

            // コールバック設定
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                    // i is the adapter position; onChangedSpinner returns early when it matches
                    // the stored setting, so a repeated report of the same choice has no effect.
                    onChangedSpinner(OtherSpinnerHolder.this.data, i);
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    // リンク用
    public class OtherLink {
        /**
         * An empty title, link URL or image URL means absent: refresh hides the title or
         * thumbnail, and onClickLink skips the URL branch.
         */
        public OtherLink(String i, String name, String t, String u, String imgUrl){
            id = i;
            this.name = name;
            title = t;
            linkUrl = u;
            this.imgUrl = imgUrl;
        }
        public String id;
        public String name;
        public String title;
        public String linkUrl;
        public String imgUrl;
    };
    public class OtherLinkHolder extends RecyclerView.ViewHolder {
        public View view;
        ViewGroup linkLayout;
        TextView name, title;
        ImageView thumbnail;
        public OtherLink data;
        private OnTabbedInteractionListener mListener;

        public OtherLinkHolder(View view) {
            super(view);
            this.view = view;

            linkLayout = view.findViewById(R.id.linkLayout);
            name = view.findViewById(R.id.name);
            title = view.findViewById(R.id.title);
            thumbnail = view.findViewById(R.id.thumbnail);

            TDRAlert.setFontFamily(name, true);
            TDRAlert.setFontFamily(title, false);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + data.id + "'";
        }

        public void refresh(OtherLink data){
            this.data = data;

            // 要素セット
            name.setText(this.data.name);
            title.setText(this.data.title);
            // The title must not be null; the fixed links pass an empty string so the line
            // collapses with GONE.
            title.setVisibility((this.data.title.length() > 0) ? View.VISIBLE : View.GONE);
            // Only a non-empty image URL starts an asynchronous load; otherwise the thumbnail is
            // hidden so a recycled row does not keep an earlier item's image visible.
            if(this.data.imgUrl.length() > 0){
                thumbnail.setVisibility(View.VISIBLE);
                TDRAlert.asyncLoadImage(this.data.imgUrl, thumbnail, null);
            } else {
                thumbnail.setVisibility(View.GONE);
            }

            // The click listener is replaced on every bind and reads the holder's current data
            // when clicked.
            linkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickLink(OtherLinkHolder.this.data);
                }
            });
        }
    }

    /**
     * RecyclerView
     */
    public class OtherItemRecyclerViewAdapter extends MyRecyclerViewAdapter {
        private OnTabbedInteractionListener mListener;

        public OtherItemRecyclerViewAdapter(List<IBindData> items, OnTabbedInteractionListener listener) {
            super(items);
            mListener = listener;
        }

        /**
         * Inflates the layout matching the view type; codes other than the three row types, such
         * as headers, are left to MyRecyclerViewAdapter.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_ALERT) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_othertab_alert, parent, false);
                return new OtherSwitchHolder(view);
            } else  if (viewType == VIEW_LINK) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_othertab_link, parent, false);
                return new OtherLinkHolder(view);
            }  else  if (viewType == VIEW_SPINNER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_othertab_spinner, parent, false);
                return new OtherSpinnerHolder(view);
            } else {
                return super.onCreateViewHolder(parent, viewType);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The base class is bound first; the casts below hold only because onCreateViewHolder
            // made the holder class that matches the same type code.
            super.onBindViewHolder(holder, position);
            IBindData data = dataList.get(position);

            if(data.getBindDataType() == VIEW_ALERT){
                ((OtherSwitchHolder) holder).refresh((OtherSwitch) ((BindDataItem) data).data);
            } else if(data.getBindDataType() == VIEW_LINK){
                ((OtherLinkHolder) holder).refresh((OtherLink) ((BindDataItem) data).data);
            } else if(data.getBindDataType() == VIEW_SPINNER){
                ((OtherSpinnerHolder) holder).refresh((OtherSpinner) ((BindDataItem) data).data);
            }
        }
    }

    /**
     * The argument Bundle is empty; the fragment takes all of its data from the HTTP fetch and
     * SharedData.
     */
    public static OtherTabFragment newInstance() {
        OtherTabFragment fragment = new OtherTabFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public OtherTabFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the list view is looked up here; it stays without an adapter until the first
        // successful fetch calls refreshListView.
        View view = inflater.inflate(R.layout.fragment_othertab_list, container, false);

        // RecyclerView 取得
        recyclerView = view.findViewById(R.id.list);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Tells the host that this fragment is ready for its tab events.
        super.onActivityCreated(savedInstanceState);

        // 親画面に通知が必要なイベントを通知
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

    /**
     * ---------------------------------------
     * インタフェースMainTabFragmentInterface
     */
    @Override
    public void onActive() {
        // The HTTP call needs an Activity, so nothing is fetched while the fragment is detached.
        if(getActivity() != null){
            getLatestDataAndRefresh();
        }
    }
    @Override
    public void onInactive() {
    }

    @Override
    public void onUpdate() {
        // Unlike onActive, this path fetches without checking getActivity.
        getLatestDataAndRefresh();
    }

    @Override
    public void onChangedAttractionSort() {
        // Before the first data request has succeeded there is nothing to rebuild.
        if (others != null) refreshListView();
    }

    /*------------------------------*/
    /*---------- リスト処理 -----------*/
    // その他画面内容を取得
    private void getLatestDataAndRefresh(){
        // A null object is treated as failure: others and the visible list are kept as they were.
        TDRAlert.httpOthers(getActivity(), new TDRAlert.OnApiResultCallback() {
            @Override
            public void onResult(String result, Object object) {
                if(object != null){
                    others = (Others) object;
                    refreshListView();
                }
            }
        });
    }

    /**
     * This rebuilds the whole list from others and from SharedData, then replaces the adapter. It
     * needs others to be non-null, so it must not run before getLatestDataAndRefresh has
     * succeeded.
     */
    private void refreshListView(){
        String title;
        // The selected park is passed to each header, presumably for its styling in the base
        // adapter.
        ParkType type = TDRAlert.getSelectedPark();

        // リスト項目設定
        List<MyRecyclerViewAdapter.IBindData> list = new ArrayList<>();

        title = TDRAlert.localizedStr("other_header_settings");
        // The three section headers all use the id "1".
        list.add(new MyRecyclerViewAdapter.BindDataHeader("1", type, title));

        // スイッチ
        {
            title = TDRAlert.localizedStr("other_alert_switch");
            // The initial state of the main push switch comes from the server's others.pushflag,
            // not from local storage.
            OtherSwitch data = new OtherSwitch(ID_SETTING_PUSH, title, TDRAlert.localizedStr("other_alert_explain"), others.pushflag);
            // リストへ
            list.add(new MyRecyclerViewAdapter.BindDataItem(data, VIEW_ALERT));
        }
        // 公式お知らせスイッチ(※日本語のみ)
        if(SharedData.loadLanguageId().equals("ja")) {
            OtherSwitch data = new OtherSwitch(ID_SETTING_OFFICIAL_PUSH, TDRAlert.localizedStr("other_header_official_alert"), TDRAlert.localizedStr("other_official_alert_explain"), others.officialFlag);
            // リストへ
            list.add(new MyRecyclerViewAdapter.BindDataItem(data, VIEW_ALERT));
        }
        // スピナー FastPass
        {
            // Example: a stored timing of 15 matches index 3, so selection is 3; a value not in
            // the table leaves selection at 0, the first label.
            int timing = SharedData.loadFastpassAlarmTiming();
            List<String> itemList = new ArrayList<>();
            int selection = 0;
            for(int i=0;i<ALARM_TIMING_MINUTES.length;i++){
                int v = ALARM_TIMING_MINUTES[i];
                if(v == 0){
                    itemList.add(TDRAlert.localizedStr("alarm_timing_0"));
                } else {
                    // The localized pattern receives the minute count, e.g. 10 for the third
                    // entry.
                    itemList.add(String.format(TDRAlert.localizedStr("alarm_timing_n"), v));
                }
                if(timing == v){
                    selection = i;
                }
            }
            // リストへ
            OtherSpinner spinner = new OtherSpinner(ID_SETTING_ALARM_TIMING, TDRAlert.localizedStr("other_header_fastpass"), TDRAlert.localizedStr("other_fastpass_explain"), selection, itemList);
            list.add(new MyRecyclerViewAdapter.BindDataItem(spinner, VIEW_SPINNER));
        }
        // スピナー 言語
        {
            // The spinner labels are language names, and the selection is the index of the stored
            // language id; if no id matches, the first language is shown.
            String languageId = SharedData.loadLanguageId();
            List<String> itemList = new ArrayList<>();
            int selection = 0;
            List<Language> languageList = SharedData.loadLanguageList();
            for(int i=0; i<languageList.size(); i++){
                Language language = languageList.get(i);
                itemList.add(language.name);
                if(language.id.equals(languageId)){
                    selection = i;
                }
            }
            // リストへ
            OtherSpinner spinner = new OtherSpinner(ID_SETTING_LANGUAGE, TDRAlert.localizedStr("other_language_header"), TDRAlert.localizedStr("other_language_explain"), selection, itemList);
            list.add(new MyRecyclerViewAdapter.BindDataItem(spinner, VIEW_SPINNER));
        }

        // 「このアプリについて」
        title = TDRAlert.localizedStr("other_header_about");
        list.add(new MyRecyclerViewAdapter.BindDataHeader("1", type, title));

        // 「ヘルプ」
        {
            String name = TDRAlert.localizedStr("other_contactus_help");
            OtherLink item = new OtherLink(ID_CONTUCT_HELP, name, "", "", "");
            list.add(new MyRecyclerViewAdapter.BindDataItem(item, VIEW_LINK));
        }
        // 「レビューを書く」
        {
            String name = TDRAlert.localizedStr("other_contactus_review");
            OtherLink item = new OtherLink(ID_CONTUCT_REVIEW, name, "", "", "");
            list.add(new MyRecyclerViewAdapter.BindDataItem(item, VIEW_LINK));
        }
        // 「運営にお問い合わせ」
        {
            String name = TDRAlert.localizedStr("other_contactus_mail");
            OtherLink item = new OtherLink(ID_CONTUCT_MAIL, name, "", "", "");
            list.add(new MyRecyclerViewAdapter.BindDataItem(item, VIEW_LINK));
        }
        // 「プライバシポリシー」
        {
            String name = TDRAlert.localizedStr("other_contactus_policy");
            OtherLink item = new OtherLink(ID_CONTUCT_POLICY, name, "", "", "");
            list.add(new MyRecyclerViewAdapter.BindDataItem(item, VIEW_LINK));
        }

        // 広報
        title = TDRAlert.localizedStr("other_header_pr");
        list.add(new MyRecyclerViewAdapter.BindDataHeader("1", type, title));
        // Each PR becomes a link whose id and name are both pr.name, with its title, URL and an
        // image URL built from the name.
        List<PR> prs = SharedData.loadPRList();
        for(PR pr: prs){
            OtherLink item = new OtherLink(pr.name, pr.name, pr.title, pr.url, TDRAlert.getPRImageUrl(pr.name));
            list.add(new MyRecyclerViewAdapter.BindDataItem(item, VIEW_LINK));
        }

        // 作成
        OtherItemRecyclerViewAdapter adapter = new OtherItemRecyclerViewAdapter(list, mListener);

        // リストセット
        if(recyclerView.getAdapter() != null){
            recyclerView.swapAdapter(adapter, false);
        } else {
            recyclerView.setAdapter(adapter);
        }
    }

    // リンククリック
    public void onClickLink(OtherLink item){
        // Branch order matters: help, review and mail match by id first; after that any link with
        // a non-empty URL opens that URL, which covers PR items; the policy link has an empty URL
        // and so reaches the last branch.
        if(item.id.equals(ID_CONTUCT_HELP)){
            // ヘルプページへ
            String url = getString(R.string.helppage_url);
            mListener.onRequestIntent(url);

        } else if(item.id.equals(ID_CONTUCT_REVIEW)){
            // レビュー案内
            String url = "market://details?id=" + getActivity().getPackageName();
            mListener.onRequestIntent(url);

        } else if(item.id.equals(ID_CONTUCT_MAIL)){
            // The mail link does not go through the listener; TDRAlert opens a mailer with the
            // activity.
            TDRAlert.bootMailer(getActivity());

        } else if(item.linkUrl.length() > 0){
            mListener.onRequestIntent(item.linkUrl);

        } else if(item.id.equals(ID_CONTUCT_POLICY)){
            // プライバシポリシーへ
            String url = TDRAlert.localizedStr("policy_url");
            mListener.onRequestIntent(url);
        }
    }

    // スイッチ変化
    public void onChangedSwitch(OtherSwitch item, boolean isCheck){
        // 65535 sets sixteen bits and 00000 is an octal literal equal to zero, so the server gets
        // all-on or all-off; the request is sent before any dialog and without a callback.
        if(item.id == ID_SETTING_PUSH){
            TDRAlert.httpSetUserpush(isCheck ? 65535 : 00000, getActivity(), null);
            // プッシュ通知オン時
            if(isCheck) {
                // アラート
                String title = TDRAlert.localizedStr("other_alert_switch");
                String msg;
                // ParkType.TDL gets its own message; every other park gets the TDS message.
                if(TDRAlert.getSelectedPark() == ParkType.TDL){
                    msg = TDRAlert.localizedStr("pushsetting_on_tdl");
                } else {
                    msg = TDRAlert.localizedStr("pushsetting_on_tds");
                }
                TDRAlert.showMessageDialog(getActivity(), title, msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
        } else if(item.id == ID_SETTING_OFFICIAL_PUSH){
            // The official-notice setting is sent as a boolean, again without a callback.
            TDRAlert.httpSetpushOfficial(isCheck, getActivity(), null);
        }
    }

    // スピナーのチェンジ
    public void onChangedSpinner(OtherSpinner item, int i){
        if(item.id == ID_SETTING_ALARM_TIMING){
            // i indexes the same table that produced the spinner labels.
            int minute = ALARM_TIMING_MINUTES[i];

            if(minute == SharedData.loadFastpassAlarmTiming()){
                // 変化なければ動作しない
                return;
            }

            // 保存
            SharedData.saveFastpassAlarmTiming(minute);

            // FastPass のアラーム設定
            int ms = minute * 60 * 1000;
            long now = Calendar.getInstance().getTimeInMillis();
            List<ScheduleItem> itemList = SharedData.loadScheduleItemList();
            // Every scheduled alarm is cancelled and then rescheduled, of its item's kind, with the
            // new lead time. An alarm whose adjusted time has already passed stays cancelled and
            // is not set again.
            for(ScheduleItem rideItem : itemList){
                // 既存のものを削除
                TDRAlert.cancelAlarm(rideItem.requestCode);
                // 通知時間が未来なら設定
                long alarmTime = rideItem.alarmTime - ms;
                if(alarmTime > now) {
                    // The category decides which kind of alarm is set: SHOW and FREE have their
                    // own calls, and every other category is set as a FastPass ride alarm.
                    if(rideItem.category == ScheduleCategory.SHOW) {
                        TDRAlert.setAlarmShowTime(rideItem.requestCode, alarmTime, rideItem.uuid);
                    } else if(rideItem.category == ScheduleCategory.FREE) {
                        TDRAlert.setAlarmFreeTime(rideItem.requestCode, alarmTime, rideItem.uuid);
                    } else {
                        TDRAlert.setAlarmFPRideTime(rideItem.requestCode, alarmTime, rideItem.uuid);
                    }
                }
            }
            // NEXTインタラプトのアラーム設定
            int requestCode = LocalNotifyType.FP_NEXT_TIME.createAlarmRequestCode();
            TDRAlert.cancelAlarm(requestCode);
            long alarmTime = SharedData.loadFPNextTime() - ms;
            if(alarmTime > now) {
                TDRAlert.setAlarmFPNextTime(requestCode, alarmTime);
            }

        } else if(item.id == ID_SETTING_LANGUAGE){
            List<Language> languageList = SharedData.loadLanguageList();
            // This reloads the list used to build the spinner, so position i maps to the same
            // language as long as the stored list has not changed since the last rebuild.
            final Language selectedLanguage = languageList.get(i);
            if(selectedLanguage.id.equals(SharedData.loadLanguageId())){
                // 変化なければ動作しない
                return;
            }

            // WEBへ言語変更リクエスト
            TDRAlert.httpChangeLanguage(selectedLanguage.id, getActivity(), new TDRAlert.OnApiResultCallback() {
                @Override
                public void onResult(String result, Object object) {
                    if(object != null) {
                        // 保存
                        try {
                            JSONObject jObject = (JSONObject) object;
                            SharedData.saveLanguageId(jObject.getString("language_id"));

                            // 再起動促すダイアログ
                            String title = TDRAlert.localizedStr("language_changed_title");
                            String msg = String.format(TDRAlert.localizedStr("language_changed_confirm"), selectedLanguage.name);
                            // Confirming the dialog restarts the app through TDRAlert.restartApp.
                            TDRAlert.showMessageDialog(getActivity(), title, msg, true, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    TDRAlert.restartApp();
                                }
                            });

                        } catch (JSONException e) {}
                    }
                }
            });
        }
    }
}
