/*
 * Persists the app's settings and cached data in one private SharedPreferences file, reached
 * through the context from TDRAlert. Scalar values go through paired static save/load methods:
 * each save opens the file, writes one key and commits synchronously, and each load falls back to
 * a fixed default when the key is absent. Lists of model objects are written as a JSON array
 * string by saveSharedModelList and rebuilt by loadSharedModelList, which creates a new instance
 * from a prototype for each element and fills it from that element's JSON object. Enum-like
 * settings are stored as their getInt() code and turned back with each type's valueOf(int). Some
 * keys join a prefix with a tab, chart or language identifier, so one value is kept per
 * identifier.
 */
package jp.pelvovo.tdralert;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import jp.pelvovo.tdralert.model.AreaDef;
import jp.pelvovo.tdralert.model.AttractionDef;
import jp.pelvovo.tdralert.model.AttractionSort;
import jp.pelvovo.tdralert.model.GreetDef;
import jp.pelvovo.tdralert.model.ISharedModel;
import jp.pelvovo.tdralert.model.Language;
import jp.pelvovo.tdralert.model.LocalizedStrings;
import jp.pelvovo.tdralert.model.MapType;
import jp.pelvovo.tdralert.model.PR;
import jp.pelvovo.tdralert.model.ParkType;
import jp.pelvovo.tdralert.model.PastWaitChart;
import jp.pelvovo.tdralert.model.RestaurantDef;
import jp.pelvovo.tdralert.model.RunStatus;
import jp.pelvovo.tdralert.model.ScheduleItem;
import jp.pelvovo.tdralert.model.ShopDef;
import jp.pelvovo.tdralert.model.ShowDef;
import jp.pelvovo.tdralert.model.Spot;
import jp.pelvovo.tdralert.model.TabTag;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各種データ保存系クラス
 */
public class SharedData {

    /**
     * Name of the single preferences file that every method here reads and writes; changing it
     * leaves all previously saved values unreachable.
     */
    private final static String PREFERENCE_NAME = "TDRAlertData";

    // ユーザID
    public static void saveUserId(String value) {
        SharedPreferences pref = TDRAlert.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Passing null to putString removes the key, so a later loadUserId returns the empty
        // default.
        editor.putString("UserId", value);
        // commit() writes to disk synchronously on the calling thread, and its boolean result is
        // ignored; every setter in this class follows the same pattern.
        editor.commit();
    }
    public static String loadUserId() {
        SharedPreferences pref = TDRAlert.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Returns the empty string when no id has been saved, so callers should test for emptiness
        // rather than null.
        return pref.getString("UserId", "");
    }

    // プッシュ通知トークン
    public static void savePushToken(String value) {
        SharedPreferences pref = TDRAlert.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("PushToken", value);
        editor.commit();
    }
    public static String loadPushToken() {
        SharedPreferences pref = TDRAlert.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return pref.getString("PushToken", "");
    }

    // 言語ID
    public static void saveLanguageId(String value) {
        SharedPreferences pref = TDRAlert.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("LanguageId", value);
        editor.commit();
    }
    public static String loadLanguageId() {
        SharedPreferences pref = TDRAlert.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // An empty result means no language id has been stored yet.
        return pref.getString("LanguageId", "");
    }

    // 最終バージョン
    public static void savePrevAppVersion(int value) {
        SharedPreferences pref = TDRAlert.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("PrevAppVersion", value);
        editor.commit();
    }
    public static int loadPrevAppVersion() {
        SharedPreferences pref = TDRAlert.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // 0 means no version has been saved yet.
        return pref.getInt("PrevAppVersion", 0);
    }

    // 初回起動時間
    public static void saveFirstBootTime(long value) {
        SharedPreferences pref = TDRAlert.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("FirstBootTime", value);
        editor.commit();
    }
    public static long loadFirstBootTime() {
        SharedPreferences pref = TDRAlert.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // 0 means no first-boot time has been stored.
        return pref.getLong("FirstBootTime", 0);
    }

    // 起動回数
    public static void saveBootCount(long value) {
        SharedPreferences pref = TDRAlert.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("BootCount", value);
        editor.commit();
    }
    public static long loadBootCount() {
        SharedPreferences pref = TDRAlert.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // This class only stores the value it is given, so incrementing the count is a
        // read-then-save left to the caller.
        return pref.getLong("BootCount", 0);
    }

    // レビュー依頼済み
    public static void saveRequestedReview(boolean value) {
        SharedPreferences pref = TDRAlert.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The stored key is RequestedReview2, and loadRequestedReview must keep using that same
        // string.
        editor.putBoolean("RequestedReview2", value);
        editor.commit();
    }
    public static boolean loadRequestedReview() {
        SharedPreferences pref = TDRAlert.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return pref.getBoolean("RequestedReview2", false);
    }

    // レビュー依頼時間
    public static void saveRequestReviewTime(long value) {
        SharedPreferences pref = TDRAlert.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("RequestReviewTime", value);
        editor.commit();
    }
    public static long loadRequestReviewTime() {
        SharedPreferences pref = TDRAlert.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return pref.getLong("RequestReviewTime", 0);
    }

    // エリア定義リスト
    public static List<AreaDef> loadAreaDefList() {
        // The unchecked cast holds as long as AreaDef's newInstance yields AreaDef objects; the
        // fresh AreaDef passed in only serves as the prototype for them.
        return (List<AreaDef>)loadSharedModelList("AreaDefList", new AreaDef());
    }
    public static void saveAreaDefList(List<?> value) {
        // The raw cast accepts any list at compile time, but every element must implement
        // ISharedModel because saveSharedModelList calls getJsonObject on each one.
        saveSharedModelList("AreaDefList", (List) value);
    }

    // アトラクション定義リスト
    public static List<AttractionDef> loadAttractionDefList() {
        return (List<AttractionDef>)loadSharedModelList("AttractionDefList", new AttractionDef());
    }
    public static void saveAttractionDefList(List<?> value) {
        saveSharedModelList("AttractionDefList", (List) value);
    }

    // グリーティング定義リスト
    public static List<GreetDef> loadGreetDefList() {
        return (List<GreetDef>)loadSharedModelList("GreetDefList", new GreetDef());
    }
    public static void saveGreetDefList(List<?> value) {
        saveSharedModelList("GreetDefList", (List) value);
    }

    // ショー定義リスト
    public static List<ShowDef> loadShowDefList() {
        return (List<ShowDef>)loadSharedModelList("ShowDefList", new ShowDef());
    }
    public static void saveShowDefList(List<?> value) {
        saveSharedModelList("ShowDefList", (List) value);
    }

    // レストラン定義リスト
    public static List<RestaurantDef> loadRestaurantDefList() {
        return (List<RestaurantDef>)loadSharedModelList("RestaurantDefList", new RestaurantDef());
    }
    public static void saveRestaurantDefList(List<?> value) {
        saveSharedModelList("RestaurantDefList", (List) value);
    }

    // ショップ定義リスト
    public static List<ShopDef> loadShopDefList() {
        return (List<ShopDef>)loadSharedModelList("ShopDefList", new ShopDef());
    }
    public static void saveShopDefList(List<?> value) {
        saveSharedModelList("ShopDefList", (List) value);
    }

    // スポットリスト
    public static List<Spot> loadSpotList() {
        return (List<Spot>)loadSharedModelList("SpotList", new Spot());
    }
    public static void saveSpotList(List<?> value) {
        saveSharedModelList("SpotList", (List) value);
    }

    // PRリスト
    public static List<PR> loadPRList() {
        return (List<PR>)loadSharedModelList("PRList", new PR());
    }
    public static void savePRList(List<?> value) {
        saveSharedModelList("PRList", (List) value);
    }

    // 言語リスト
    public static List<Language> loadLanguageList() {
        return (List<Language>)loadSharedModelList("LanguageList", new Language());
    }
    public static void saveLanguageList(List<?> value) {
        saveSharedModelList("LanguageList", (List) value);
    }

    // ローカライズ文字列リスト
    public static List<LocalizedStrings> loadLocalizedStringsList(String languageId) {
        // Each language has its own key; for example, languageId en reads LocalizedStringsList_en,
        // so lists for different languages never overwrite each other.
        return (List<LocalizedStrings>)loadSharedModelList("LocalizedStringsList_" + languageId, new LocalizedStrings());
    }
    public static void saveLocalizedStringsList(String languageId, List<?> value) {
        saveSharedModelList("LocalizedStringsList_" + languageId, (List) value);
    }

    // アトラクション運行ステータス
    public static List<RunStatus> loadAtrcRunStatusList() {
        // All run-status lists share the RunStatus model and differ only in the key passed to
        // loadRunStatusList.
        return loadRunStatusList("AtrcRunStatusList");
    }
    public static void saveAtrcRunStatusList(List<RunStatus> value) {
        saveRunStatusList("AtrcRunStatusList", value);
    }

    // ファストパス運行ステータス
    public static List<RunStatus> loadFPRunStatusList() {
        return loadRunStatusList("FPRunStatusList");
    }
    public static void saveFPRunStatusList(List<RunStatus> value) {
        saveRunStatusList("FPRunStatusList", value);
    }

    // グリーティング運行ステータス
    public static List<RunStatus> loadGreetRunStatusList() {
        return loadRunStatusList("GreetRunStatusList");
    }
    public static void saveGreetRunStatusList(List<RunStatus> value) {
        saveRunStatusList("GreetRunStatusList", value);
    }

    // ショー運行ステータス
    public static List<RunStatus> loadShowRunStatusList() {
        return loadRunStatusList("ShowRunStatusList");
    }
    public static void saveShowRunStatusList(List<RunStatus> value) {
        saveRunStatusList("ShowRunStatusList", value);
    }

    // レストラン運行ステータス
    public static List<RunStatus> loadRestaurantRunStatusList() {
        return loadRunStatusList("RestaurantRunStatusList");
    }
    public static void saveRestaurantRunStatusList(List<RunStatus> value) {
        saveRunStatusList("RestaurantRunStatusList", value);
    }

    // ショップ運行ステータス
    public static List<RunStatus> loadShopRunStatusList() {
        return loadRunStatusList("ShopRunStatusList");
    }
    public static void saveShopRunStatusList(List<RunStatus> value) {
        saveRunStatusList("ShopRunStatusList", value);
    }

    // 選択しているパーク
    public static void saveSelectedPark(ParkType park) {
        SharedPreferences pref = TDRAlert.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The enum's integer code is stored rather than its name, so that code must stay stable
        // for saved selections to map back to the same park.
        editor.putInt("SelectedPark", park.getInt());
        editor.commit();
    }
    public static ParkType loadSelectedPark() {
        SharedPreferences pref = TDRAlert.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // With nothing saved, the default is TDL's code, so that park is selected; the int goes
        // back through ParkType.valueOf(int).
        return ParkType.valueOf(pref.getInt("SelectedPark", ParkType.TDL.getInt()));
    }

    // 選択しているアトラクションのソート方法 ※タブごと
    public static void saveSelectedAttractionSort(TabTag tab, AttractionSort value) {
        SharedPreferences pref = TDRAlert.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // One key per tab: a tab whose getInt() is 2 is stored under SelectedAttractionSort2, so
        // each tab keeps its own sort.
        editor.putInt("SelectedAttractionSort" + tab.getInt(), value.getInt());
        editor.commit();
    }
    public static AttractionSort loadSelectedAttractionSort(TabTag tab) {
        SharedPreferences pref = TDRAlert.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // A tab with no saved sort falls back to AttractionSort.ALL.
        return AttractionSort.valueOf(pref.getInt("SelectedAttractionSort" + tab.getInt(), AttractionSort.ALL.getInt()));
    }

    // ファストパスアラームタイミング
    public static void saveFastpassAlarmTiming(int value) {
        SharedPreferences pref = TDRAlert.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("FastpassAlarmTiming", value);
        editor.commit();
    }
    public static int loadFastpassAlarmTiming() {
        SharedPreferences pref = TDRAlert.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Returns 5 when no timing has ever been saved.
        return pref.getInt("FastpassAlarmTiming", 5);
    }

    // スケジュールアイテムリスト
    public static List<ScheduleItem> loadScheduleItemList() {
        // Uses the same JSON-array storage as the definition lists; see loadSharedModelList for
        // the empty and malformed cases.
        return (List<ScheduleItem>)loadSharedModelList("ScheduleItemList", new ScheduleItem());
    }
    public static void saveScheduleItemList(List<?> value) {
        saveSharedModelList("ScheduleItemList", (List) value);
    }

    // ファストパス取得可能時間
    public static void saveFPNextTime(long value) {
        SharedPreferences pref = TDRAlert.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("FPNextTime", value);
        editor.commit();
    }
    public static long loadFPNextTime() {
        SharedPreferences pref = TDRAlert.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // 0 means no time has been recorded.
        return pref.getLong("FPNextTime", 0);
    }

    // 地図Type
    public static void saveSelectedMapType(MapType value) {
        SharedPreferences pref = TDRAlert.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("SelectedMapType", value.getInt());
        editor.commit();
    }
    public static MapType loadSelectedMapType() {
        SharedPreferences pref = TDRAlert.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Defaults to MapType.NORMAL when unset.
        return MapType.valueOf(pref.getInt("SelectedMapType", MapType.NORMAL.getInt()));
    }

    // 待ち時間グラフ表示フラグ
    public static void savePastWaitTimeChartEnable(PastWaitChart chart, boolean enable) {
        SharedPreferences pref = TDRAlert.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The key is built per chart from its integer code, in the same way as the attraction sort
        // keys.
        editor.putBoolean("PastWaitTimeChartEnable" + chart.getInt(), enable);
        editor.commit();
    }
    public static boolean loadPastWaitTimeChartEnable(PastWaitChart chart) {
        SharedPreferences pref = TDRAlert.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Unlike the other boolean flag here, a missing value reads as true, so each chart counts
        // as enabled until it is switched off.
        return pref.getBoolean("PastWaitTimeChartEnable" + chart.getInt(), true);
    }

    // 過去の待ち時間データ利用日
    public static void savePastWaitTimeTargetday(String targetday) {
        SharedPreferences pref = TDRAlert.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("PastWaitTimeTargetday", targetday);
        editor.commit();
    }
    public static String loadPastWaitTimeTargetday() {
        SharedPreferences pref = TDRAlert.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // An empty string means no target day has been saved; the string is stored exactly as
        // given, with no format check.
        return pref.getString("PastWaitTimeTargetday", "");
    }

    /**
     * JSONArrayとして保存されているモデルリストを読み込み
     */
    private static List<?> loadSharedModelList(String key, ISharedModel model) {
        // A missing key and an empty stored string both yield an empty, mutable ArrayList rather
        // than null.
        SharedPreferences pref = TDRAlert.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String value = pref.getString(key, "");
        List<ISharedModel> list = new ArrayList<>();
        if (value != null && !value.isEmpty()) {
            try {
                // The stored string must be a JSON array such as saveSharedModelList writes; if
                // parsing fails, control jumps to the catch and the list stays empty.
                JSONArray jsonArr = new JSONArray(value);
                for (int i = 0, arrLen = jsonArr.length(); i < arrLen; i++) {
                    // Each element is expected to be a JSON object, matching what
                    // saveSharedModelList puts into the array.
                    JSONObject jsonObj = (JSONObject) jsonArr.get(i);

                    // newInstance is called on the prototype so the list holds fresh objects of
                    // the caller's model type; the prototype itself is never added to the list.
                    ISharedModel item = (ISharedModel) model.newInstance();
                    item.setJsonObject(jsonObj);
                    list.add(item);
                }
            } catch (JSONException e) {
                // The JSONException is reported through TDRAlert.sendGAException and not rethrown,
                // so the method returns the elements added before the failure; for example, an
                // error on the third of five elements yields a list of two.
                TDRAlert.sendGAException(e);
            }
        }
        return list;
    }

    /**
     * モデルリストをJSONArrayとして保存
     */
    private static void saveSharedModelList(String key, List<ISharedModel> list) {
        // The array is built in list order, so loadSharedModelList restores the items in the same
        // order.
        JSONArray jsonArr = new JSONArray();
        for (int i = 0, listSize = list.size(); i < listSize; i++) {
            // The try sits inside the loop: an element whose getJsonObject throws is reported and
            // skipped, so the saved array can be shorter than the list, e.g. one bad item among
            // four saves three.
            try {
                JSONObject jsonObj = list.get(i).getJsonObject();
                jsonArr.put(jsonObj);
            } catch (JSONException e) {
                TDRAlert.sendGAException(e);
            }
        }

        SharedPreferences pref = TDRAlert.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The whole previous value under the key is replaced; an empty list stores [] and loads
        // back as an empty list.
        editor.putString(key, jsonArr.toString());
        editor.commit();
    }

    /**
     * Public so callers can read a RunStatus list under any key; it shares the preferences file
     * and JSON format with the named wrappers above.
     */
    public static List<RunStatus> loadRunStatusList(String key) {
        return (List<RunStatus>)loadSharedModelList(key, new RunStatus());
    }
    /**
     * Accepts List<?>, but each element must implement ISharedModel for saveSharedModelList to
     * serialize it.
     */
    public static void saveRunStatusList(String key, List<?> value) {
        saveSharedModelList(key, (List) value);
    }
}
