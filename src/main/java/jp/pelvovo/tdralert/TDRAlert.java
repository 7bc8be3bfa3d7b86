/*
 * Serves as the Android Application object and as a static service hub for the rest of the app.
 * onCreate stores the instance, builds the Volley request queue and image loader, restores the
 * selected park and builds its theme; helpers that use the context, the loader or the theme depend
 * on that having run. Definition lists, status-name tables and localized strings are read lazily
 * from SharedData into static caches on first access, while httpInitUser downloads them from the
 * API server and writes them back to SharedData. Each http* method builds a GET URL carrying the
 * stored user id and hands it to apiAccess, whose AsyncTask fetches and parses JSON off the UI
 * thread and then calls the wrapper's callback on the UI thread, where the JSON becomes model
 * objects for the caller. The remaining helpers post local notifications, schedule and cancel
 * AlarmManager broadcasts to MyAlarmReceiver by request code, show toasts and dialogs, apply fonts
 * and load images.
 */
package jp.pelvovo.tdralert;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import jp.pelvovo.tdralert.dialog.OpHelpFragment;
import jp.pelvovo.tdralert.dialog.ReviewFragment;
import jp.pelvovo.tdralert.loader.LruBitmapCache;
import jp.pelvovo.tdralert.loader.MyVolley;
import jp.pelvovo.tdralert.loader.OnLoadImageCallback;
import jp.pelvovo.tdralert.model.AreaDef;
import jp.pelvovo.tdralert.model.Attraction;
import jp.pelvovo.tdralert.model.AttractionDef;
import jp.pelvovo.tdralert.model.Greet;
import jp.pelvovo.tdralert.model.GreetDef;
import jp.pelvovo.tdralert.model.Language;
import jp.pelvovo.tdralert.model.LocalNotifyType;
import jp.pelvovo.tdralert.model.LocalizedStrings;
import jp.pelvovo.tdralert.model.MapMarker;
import jp.pelvovo.tdralert.model.MarkerCategory;
import jp.pelvovo.tdralert.model.OfficialParkInfo;
import jp.pelvovo.tdralert.model.Others;
import jp.pelvovo.tdralert.model.PR;
import jp.pelvovo.tdralert.model.ParkTheme;
import jp.pelvovo.tdralert.model.ParkType;
import jp.pelvovo.tdralert.model.PastWaitCategory;
import jp.pelvovo.tdralert.model.PushDiv;
import jp.pelvovo.tdralert.model.PushIndividual;
import jp.pelvovo.tdralert.model.Restaurant;
import jp.pelvovo.tdralert.model.RestaurantDef;
import jp.pelvovo.tdralert.model.RunStatus;
import jp.pelvovo.tdralert.model.ScheduleItem;
import jp.pelvovo.tdralert.model.Shop;
import jp.pelvovo.tdralert.model.ShopDef;
import jp.pelvovo.tdralert.model.Show;
import jp.pelvovo.tdralert.model.ShowDef;
import jp.pelvovo.tdralert.model.Spot;
import jp.pelvovo.tdralert.push.MyAlarmReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application Class
 */
public class TDRAlert extends Application {

    // APIサーバー
    private static final String API_SERVER = "http://api-server.example/";

    // public global
    public static final String TAG = "TDRAlert";

    // Context
    private static Application app;

    // LibVolley
    private static RequestQueue requestQueue;
    /**
     * Built in onCreate on top of requestQueue and an in-memory LruBitmapCache; asyncLoadImage
     * reaches it through getImageLoader, so it is null until the Application has been created.
     */
    private static ImageLoader imageLoader;
    /**
     * Memory budget handed to LruBitmapCache: 10 * 1024 * 1024 = 10,485,760 bytes of decoded
     * bitmaps.
     */
    private static final int IMAGE_MEM_CACHE_SIZE = 10 * 1024 * 1024; // 10MBytes
    /**
     * Disk cache size passed to MyVolley.newRequestQueue: 30 * 1024 * 1024 = 31,457,280 bytes,
     * three times the memory budget.
     */
    private static final int IMAGE_DISK_CACHE_SIZE = 30 * 1024 * 1024; // 30MBytes

    // 選択パークおよびテーマ
    private static ParkType selectedPark;
    /**
     * Created once in onCreate; setSelectedPark pushes every park change into this same instance,
     * so a reference handed out by getParkTheme keeps following the current park.
     */
    private static ParkTheme nowParkTheme;

    // 定義情報
    private static List<AreaDef> sAreaDefList;
    /**
     * Like the other definition caches here, null means not loaded yet; the accessor fills it from
     * SharedData on first use and keeps that list for the life of the process, so data saved to
     * SharedData afterwards is only seen once the process restarts.
     */
    private static List<AttractionDef> sAtrcDefList;
    /**
     * Only getGreetDef reads this cache; there is no list accessor for greetings.
     */
    private static List<GreetDef> sGreetDefList;
    private static List<ShowDef> sShowDefList;
    private static List<RestaurantDef> sRestaurantDefList;
    private static List<ShopDef> sShopDefList;
    private static List<Spot> sSpotList;

    // APIサーバーステータス文字列リスト
    private static List<RunStatus> restaurantRunStatus;
    /**
     * Status-name tables, each loaded from SharedData the first time its getter runs; every getter
     * maps a numeric status id to its display name and yields an empty string for ids the table
     * lacks.
     */
    private static List<RunStatus> atrcRunStatus;
    private static List<RunStatus> fpStatus;
    private static List<RunStatus> greetRunStatus;
    private static List<RunStatus> showRunStatus;
    private static List<RunStatus> shopRunStatus;
    /**
     * Set only in httpInitUser's success path and never read from SharedData, so
     * getRestaurantReserveUrl returns null until that call has succeeded in the current process.
     */
    private static String restaurantReserveUrl;
    /**
     * Strings for the stored language id; localizedStr reloads it whenever it is null or empty,
     * and httpInitUser replaces it directly with the freshly downloaded list.
     */
    private static List<LocalizedStrings> gLocalizedStringsList;

    // 独自Toast
    private static Toast uniqueToast;

    // フォント
    private static Typeface kazesawaRegular;
    /**
     * Both typefaces stay null until setFontFamily first needs them; getFontFamily does not load
     * them itself.
     */
    private static Typeface kazesawaBold;

    /**
     * Runs before any Activity or receiver of the process, so the statics set here are ready for
     * the other methods; the steps depend on each other in the order written.
     */
    @Override public void onCreate() {
        super.onCreate();

        // Applicationを保持
        app = this;

        // VolleyAPIの初期化
        requestQueue = MyVolley.newRequestQueue(getApplicationContext(), IMAGE_DISK_CACHE_SIZE);
        // The bitmap cache and the loader are built after the request queue, because the
        // ImageLoader sends its network fetches through that queue.
        LruBitmapCache imageCache = new LruBitmapCache(IMAGE_MEM_CACHE_SIZE);
        imageLoader = new ImageLoader(requestQueue, imageCache);

        // パークの復旧
        selectedPark = SharedData.loadSelectedPark();

        // テーマの作成
        nowParkTheme = new ParkTheme(app);
        // The theme is applied to the park restored from SharedData, so it starts out matching the
        // park chosen in the previous session.
        nowParkTheme.setPark(selectedPark);
    }

    //region <Public method>
    /**
     * Contextを取得
     * @return Context
     */
    public static Context getContext() {
        // Returns the Application instance stored in onCreate; being application-scoped it serves
        // for resources, assets and system services, but AlertDialog and ProgressDialog need an
        // Activity, which is why the dialog helpers take one.
        return app;
    }

    /**
     * ImageLoaderの取得
     * @return ImageLoader
     */
    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * テーマパークをセット
     * @param park [ParkType]テーマパーク種別
     */
    public static void setSelectedPark(ParkType park) {
        // The new park is kept in memory, persisted so onCreate restores it on the next launch,
        // and applied to the shared theme; the http* methods that send a park number read this
        // value at call time.
        selectedPark = park;
        SharedData.saveSelectedPark(selectedPark);
        nowParkTheme.setPark(selectedPark);
    }

    /**
     * 選択中のテーマパークを取得
     * @return ParkType 選択中のテーマパーク種別
     */
    public static ParkType getSelectedPark() {
        return selectedPark;
    }

    /**
     * テーマを取得
     * @return ParkTheme パークテーマ
     */
    public static ParkTheme getParkTheme() {
        return nowParkTheme;
    }

    /**
     * AreaDefのリストを取得
     * @return List(AreaDef) エリア定義リスト
     */
    public static List<AreaDef> getAreaDefList() {
        // Lazy load: the first call reads from SharedData and later calls return that same list
        // object, so a caller that modifies the returned list changes the cache as well.
        if (sAreaDefList == null) {
            sAreaDefList = SharedData.loadAreaDefList();
        }
        return sAreaDefList;
    }

    /**
     * AtrcDefのリストを取得
     * @return List(AtrcDef) 施設定義リスト
     */
    public static List<AttractionDef> getAttractionDefList() {
        if (sAtrcDefList == null) {
            sAtrcDefList = SharedData.loadAttractionDefList();
        }
        return sAtrcDefList;
    }

    /**
     * 定義IDからAtrcDefを取得
     * @param id 定義ID
     * @return Def 施設定義、該当無しの場合はnull
     */
    public static AttractionDef getAttractionDef(String id) {
        // Linear scan of the cached list returning the first definition whose id equals the
        // argument, or null when none matches; notificationLocalForFPRideTime relies on that null
        // to skip facilities that are no longer defined.
        for (AttractionDef def : getAttractionDefList()) {
            if (def.id.equals(id)) return def;
        }
        return null;
    }

    /**
     * ShowDefのリストを取得
     * @return List(ShowDef) ショー定義リスト
     */
    public static List<ShowDef> getShowDefList() {
        if (sShowDefList == null) {
            sShowDefList = SharedData.loadShowDefList();
        }
        return sShowDefList;
    }

    /**
     * 定義IDからShowDefを取得
     * @param id 定義ID
     * @return Def ショー定義、該当無しの場合はnull
     */
    public static ShowDef getShowDef(String id) {
        // Same first-match scan as getAttractionDef; notificationLocalForShowTime treats a null
        // result as a removed show and posts nothing.
        for (ShowDef def : getShowDefList()) {
            if (def.id.equals(id)) return def;
        }
        return null;
    }

    /**
     * 定義IDからGreetDefを取得
     * @param id 定義ID
     * @return GreetDef グリート定義（該当無しの場合はnull）
     */
    public static GreetDef getGreetDef(String id) {
        // With no list accessor for greetings, the lazy load is done inline before the same
        // first-match scan used by the other lookups.
        if (sGreetDefList == null) {
            sGreetDefList = SharedData.loadGreetDefList();
        }
        for (GreetDef def : sGreetDefList ) {
            if (def.id.equals(id)) return def;
        }
        return null;
    }

    /**
     * RestaurantDefのリストを取得
     * @return List(RestaurantDef) レストラン定義リスト
     */
    public static List<RestaurantDef> getRestaurantDefList() {
        if (sRestaurantDefList == null) {
            sRestaurantDefList = SharedData.loadRestaurantDefList();
        }
        return sRestaurantDefList;
    }

    /**
     * 定義IDからRestaurantDefを取得
     * @param id 定義ID
     * @return Def レストラン定義、該当無しの場合はnull
     */
    public static RestaurantDef getRestaurantDef(String id) {
        // First-match scan over the restaurant definitions; null when the id is unknown.
        for (RestaurantDef def : getRestaurantDefList()) {
            if (def.id.equals(id)) return def;
        }
        return null;
    }

    /**
     * ShopDefのリストを取得
     * @return List(ShopDef) ショップ定義リスト
     */
    public static List<ShopDef> getShopDefList() {
        if (sShopDefList == null) {
            sShopDefList = SharedData.loadShopDefList();
        }
        return sShopDefList;
    }

    /**
     * 定義IDからShopDefを取得
     * @param id 定義ID
     * @return ShopDef ショップ定義、該当無しの場合はnull
     */
    public static ShopDef getShopDef(String id) {
        // First-match scan over the shop definitions; null when the id is unknown.
        for (ShopDef def : getShopDefList()) {
            if (def.id.equals(id)) return def;
        }
        return null;
    }

    /**
     * SpotのリストをGet
     * @return List(Spot) スポットリスト
     */
    public static List<Spot> getSpotList() {
        // Same lazy load as the definition lists; the spot list has no lookup by id here.
        if (sSpotList == null) {
            sSpotList = SharedData.loadSpotList();
        }
        return sSpotList;
    }

    /**
     * 施設運行状態IDから運行状態文字列を取得
     * @param atrcRunStatusId 運行状態ID
     * @return 運行状態文字列
     */
    public static String getAtrcRunStatus(int atrcRunStatusId) {
        // Scans the cached table for a matching id; an id missing from the downloaded table yields
        // an empty string rather than null, so the result can go straight into a TextView.
        if (atrcRunStatus == null) {
            atrcRunStatus = SharedData.loadAtrcRunStatusList();
        }
        for (RunStatus st : atrcRunStatus) {
            if (st.id == atrcRunStatusId) return st.name;
        }
        return "";
    }

    /**
     * FPステータスIDから運行状態文字列を取得
     * @param fpStatusId FPステータスＩＤ
     * @return 運行状態文字列
     */
    public static String getFPStatus(int fpStatusId) {
        // Same lookup as getAtrcRunStatus over the FP status table.
        if (fpStatus == null) {
            fpStatus = SharedData.loadFPRunStatusList();
        }
        for (RunStatus st : fpStatus) {
            if (st.id == fpStatusId) return st.name;
        }
        return "";
    }

    /**
     * グリート運行状態IDから運行状態文字列を取得
     * @param greetRunId 運行状態ID
     * @return 運行状態文字列
     */
    public static String getGreetRunStatus(int greetRunId) {
        // Same lookup as getAtrcRunStatus over the greeting status table.
        if (greetRunStatus == null) {
            greetRunStatus = SharedData.loadGreetRunStatusList();
        }
        for (RunStatus st : greetRunStatus) {
            if (st.id == greetRunId) return st.name;
        }
        return "";
    }

    /**
     * ショー運行状態IDから運行状態文字列を取得
     * @param showRunId 運行状態ID
     * @return 運行状態文字列
     */
    public static String getShowRunStatus(int showRunId) {
        // Same lookup as getAtrcRunStatus over the show status table.
        if (showRunStatus == null) {
            showRunStatus = SharedData.loadShowRunStatusList();
        }
        for (RunStatus st : showRunStatus) {
            if (st.id == showRunId) return st.name;
        }
        return "";
    }

    /**
     * レストラン運行状態IDから運行状態文字列を取得
     * @param restaurantRunId 運行状態ID
     * @return 運行状態文字列
     */
    public static String getRestaurantRunStatus(int restaurantRunId) {
        // Same lookup as getAtrcRunStatus over the restaurant status table.
        if (restaurantRunStatus == null) {
            restaurantRunStatus = SharedData.loadRestaurantRunStatusList();
        }
        for (RunStatus st : restaurantRunStatus) {
            if (st.id == restaurantRunId) return st.name;
        }
        return "";
    }

    /**
     * ショップ運行状態IDから運行状態文字列を取得
     * @param shopRunId 運行状態ID
     * @return 運行状態文字列
     */
    public static String getShopRunStatus(int shopRunId) {
        // Same lookup as getAtrcRunStatus over the shop status table.
        if (shopRunStatus == null) {
            shopRunStatus = SharedData.loadShopRunStatusList();
        }
        for (RunStatus st : shopRunStatus) {
            if (st.id == shopRunId) return st.name;
        }
        return "";
    }

    /**
     * レストラン予約URLを取得
     * @return レストラン予約URL
     */
    public static String getRestaurantReserveUrl() {
        return restaurantReserveUrl;
    }

    /**
     * フォントを取得
     * @param Bold 太字の場合はtrue、普通の場合はfalse
     * @return Typeface フォント（未読み込みの場合はnull）
     */
    public static Typeface getFontFamily(boolean Bold) {
        // Returns whatever setFontFamily has loaded so far; before the first setFontFamily call
        // for a given weight it returns null.
        if (Bold) {
            return kazesawaBold;
        } else {
            return kazesawaRegular;
        }
    }

    /**
     * フォントを適用
     * @param view ビュー
     * @param Bold 太字の場合はtrue、普通の場合はfalse
     */
    public static void setFontFamily(TextView view, boolean Bold) {
        // Typeface.createFromAsset runs at most once per weight per process, because each loaded
        // typeface is kept in its static field and reused for every later view.
        if (Bold) {
            if (kazesawaBold == null) {
                kazesawaBold = Typeface.createFromAsset(getContext().getAssets(), "fonts/Kazesawa-Bold.ttf");
            }
            view.setTypeface(kazesawaBold);
        } else {
            if (kazesawaRegular == null) {
                kazesawaRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/Kazesawa-Regular.ttf");
            }
            view.setTypeface(kazesawaRegular);
        }
    }

    /**
     * View以下のTextViewにフォントを適用する
     * @param view ビュー
     * @param Bold 太字の場合はtrue、普通の場合はfalse
     */
    public static void setFontFamilyChildren(ViewGroup view, boolean Bold) {
        // Depth-first walk of the view tree: TextView instances, which include subclasses such as
        // Button and EditText, get the typeface, nested ViewGroups are descended into, and any
        // other view is left alone.
        for (int i = 0; i < view.getChildCount(); i++) {
            View v = view.getChildAt(i);
            if (v instanceof TextView) {
                setFontFamily((TextView)v, Bold);
            } else if (v instanceof ViewGroup) {
                setFontFamilyChildren((ViewGroup)v, Bold);
            }
        }
    }

    /**
     * ローカライズされたStringを返す
     * @param key 文字列キー
     * @return 対応する文字列を返す。無ければ空文字をリターン
     */
    public static String localizedStr(String key) {
        // The cache is reloaded for the currently stored language whenever it is null or empty, so
        // an empty string table is retried on each call instead of being remembered as empty.
        if (gLocalizedStringsList == null || gLocalizedStringsList.size() == 0) {
            gLocalizedStringsList = SharedData.loadLocalizedStringsList(SharedData.loadLanguageId());
        }
        for (LocalizedStrings ls : gLocalizedStringsList) {
            // Server strings carry line breaks as a literal backslash followed by n; they become
            // real newlines here, so a stored value Open\nClose comes back with a line break
            // between Open and Close.
            if (ls.key.equals(key)) {
                return ls.str.replace("\\n","\n");
            }
        }
        // An unknown key gives an empty string; the notification helpers then pass that empty
        // string to String.format as the format, which produces empty text rather than an
        // exception.
        return "";
    }

    /**
     * サムネイル画像URLを返す
     * @param img [String] 画像ファイル名
     * @param category [MarkerCategory] マーカーカテゴリ
     * @return [String] サムネイル画像URL
     */
    public static String getThumbnailUrl(String img, MarkerCategory category) {
        String dir = "";
        switch (category) {
            case ATTRACTION :
                dir = "attraction/";
                break;
            case GREETING:
                dir = "greeting/";
                break;
            case SHOP:
                dir = "shop/";
                break;
            case SHOW:
                dir = "show/";
                break;
            case RESTAURANT:
                dir = "restaurant/";
                break;
            default:
                break;
        }
        return API_SERVER + "img/thumbnail/" + dir + "thumbnail_" + img + "@2x.jpg";
    }

    /**
     * FP画像URLを返す
     * @param img [String] 画像ファイル名
     * @return [String] 画像URL
     */
    public static String getFPImageUrl(String img) {
        return API_SERVER + "img/fp/fp_" + img + "@2x.jpg";
    }

    /**
     * パークＰＲ画像URLを返す
     * @param img [String] 画像ファイル名
     * @return [String] 画像URL
     */
    public static String getPRImageUrl(String img) {
        return API_SERVER + "img/pr/" + img + "@2x.png";
    }

    /**
     * 天気画像URLを返す
     * @param img [String] 画像ファイル名
     * @return [String] 画像URL
     */
    public static String getWeatherImageUrl(String img) {
        return API_SERVER + "img/weather/" + img + "@2x.png";
    }

    /**
     * 言語別画像URLを返す
     * @param img [String] 画像ファイル名
     * @return [String] 画像URL
     */
    public static String getLanguageImageUrl(String img) {
        return API_SERVER + ("img/lng/" + SharedData.loadLanguageId() + "/" + img).replace(".", "@2x.");
    }

    /**
     * ローカル通知を表示する（施設待ち時間）
     * @param title [String] タイトル
     * @param msg [String] メッセージ本文
     * @param enkey [String] パーク
     * @param category [String] 施設カテゴリ
     * @param div_id [String] 施設ＩＤ
     */
    public static void notificationLocalForAttraction(String title, String msg, String enkey, String category, String div_id) {
        // A null or empty title falls back to the app name. The extras carry the notify type,
        // park, category and facility id for MainActivity to read when the notification is tapped.
        if (title == null || title.length() == 0) title = getContext().getString(R.string.app_name);
        Intent intent = new Intent(app, MainActivity.class);
        intent.putExtra(MainActivity.ARG_PUSH_NOTIFY_TYPE, "attraction");
        intent.putExtra(MainActivity.ARG_PARK, enkey);
        intent.putExtra(MainActivity.ARG_CATEGORY, category);
        intent.putExtra(MainActivity.ARG_DIV_ID, div_id);
        TDRAlert.showLocalNotification(title, msg, intent, "facility_status");
    }

    /**
     * ローカル通知を表示する（オフィシャル情報）
     * @param title タイトル
     * @param msg メッセージ
     * @param enkey [String] パーク
     */
    public static void notificationLocalForOfficial(String title, String msg, String enkey) {
        // Unlike the attraction variant, a null or empty title is passed through unchanged; only
        // the notify type and the park are attached.
        Intent intent = new Intent(app, MainActivity.class);
        intent.putExtra(MainActivity.ARG_PUSH_NOTIFY_TYPE, "official");
        intent.putExtra(MainActivity.ARG_PARK, enkey);
        TDRAlert.showLocalNotification(title, msg, intent, "official_news");
    }

    /**
     * ローカル通知を表示する（FP乗り時間変更）
     * @param schedule_uuid [String] スケジュールUUID
     */
    public static void notificationLocalForFPRideTime(String schedule_uuid) {
        // Loads the saved schedule and looks for the item with this uuid; at most one notification
        // is posted, because both the posting path and the missing-definition path break out of
        // the loop.
        List<ScheduleItem> list = SharedData.loadScheduleItemList();
        for (ScheduleItem item : list) {
            if (!item.uuid.equals(schedule_uuid)) continue;
            AttractionDef def = getAttractionDef(item.divId);
            // 定義から消えた施設は通知しない
            if (def == null) break;
            // The alarm time is formatted as a 24-hour HH:mm string, so an alarm at 9:05 pm shows
            // as 21:05; the localized message format receives the facility name first and this
            // time second.
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(item.alarmTime);
            int hh = c.get(Calendar.HOUR_OF_DAY);
            int mm = c.get(Calendar.MINUTE);
            String sTime = String.format("%02d:%02d", hh, mm);
            String title = TDRAlert.localizedStr("alarm_title_fp_ridetime");
            String msg = String.format(TDRAlert.localizedStr("alarm_msg_fp_ridetime"), def.name, sTime);
            Intent intent = new Intent(app, MainActivity.class);
            // Only the park is put into the intent, with no facility id or notify type.
            intent.putExtra(MainActivity.ARG_PARK, def.park);
            TDRAlert.showLocalNotification(title, msg, intent, "schedule_alarm");
            break;
        }
    }

    /**
     * ローカル通知を表示する（ショーの時刻通知）
     * @param schedule_uuid [String] スケジュールUUID
     */
    public static void notificationLocalForShowTime(String schedule_uuid) {
        // Same flow as the FP ride-time notice, but the item's id is looked up among show
        // definitions and the show strings are used.
        List<ScheduleItem> list = SharedData.loadScheduleItemList();
        for (ScheduleItem item : list) {
            if (!item.uuid.equals(schedule_uuid)) continue;
            ShowDef def = getShowDef(item.divId);
            // 定義から消えたショーは通知しない
            if (def == null) break;
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(item.alarmTime);
            int hh = c.get(Calendar.HOUR_OF_DAY);
            int mm = c.get(Calendar.MINUTE);
            String sTime = String.format("%02d:%02d", hh, mm);
            String title = TDRAlert.localizedStr("alarm_title_show");
            String msg = String.format(TDRAlert.localizedStr("alarm_msg_show"), def.name, sTime);
            Intent intent = new Intent(app, MainActivity.class);
            intent.putExtra(MainActivity.ARG_PARK, def.park);
            TDRAlert.showLocalNotification(title, msg, intent, "schedule_alarm");
            break;
        }
    }

    /**
     * ローカル通知を表示する（FP次回取得時間）
     */
    public static void notificationLocalForFPNextTime() {
        // Takes its time from the single stored next-time value instead of a schedule item, and
        // the message format receives only the time string.
        long nexttime = SharedData.loadFPNextTime();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(nexttime);
        int hh = c.get(Calendar.HOUR_OF_DAY);
        int mm = c.get(Calendar.MINUTE);
        String sTime = String.format("%02d:%02d", hh, mm);
        String title = TDRAlert.localizedStr("alarm_title_fp_nexttime");
        String msg = String.format(TDRAlert.localizedStr("alarm_msg_fp_nexttime"), sTime);
        Intent intent = new Intent(app, MainActivity.class);
        TDRAlert.showLocalNotification(title, msg, intent, "schedule_alarm");
    }

    /**
     * ローカル通知を表示する（お手すき時間通知）
     * @param schedule_uuid [String] スケジュールUUID
     */
    public static void notificationLocalForFreeTime(String schedule_uuid) {
        // No definition lookup is made here: the message uses the schedule item's own name, so a
        // free-time item is posted even when no facility backs it.
        List<ScheduleItem> list = SharedData.loadScheduleItemList();
        for (ScheduleItem item : list) {
            if (!item.uuid.equals(schedule_uuid)) continue;
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(item.alarmTime);
            int hh = c.get(Calendar.HOUR_OF_DAY);
            int mm = c.get(Calendar.MINUTE);
            String sTime = String.format("%02d:%02d", hh, mm);
            String title = TDRAlert.localizedStr("alarm_title_free");
            String msg = String.format(TDRAlert.localizedStr("alarm_msg_free"), item.name, sTime);
            Intent intent = new Intent(app, MainActivity.class);
            TDRAlert.showLocalNotification(title, msg, intent, "schedule_alarm");
            break;
        }
    }

    /**
     * ローカル通知を実行する
     * @param title [String] タイトル
     * @param msg [String] メッセージ本文
     * @param intent [Intent] 起動Intent
     * @param channelId [NonNull] 通知チャンネルID
     */
    private static void showLocalNotification(String title, String msg, Intent intent, @NonNull String channelId) {
        // Builds a notification on the given channel with the default sound, vibration and lights,
        // removed from the shade once tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, channelId);
        builder.setSmallIcon(R.drawable.appicon_statusbar);
        builder.setLargeIcon(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.appicon_notification));
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        builder.setAutoCancel(true);
        builder.setContentTitle(title);
        builder.setContentText(msg);
        builder.setTicker(title);
        // The PendingIntent request code is random in 0 to 9999; a PendingIntent that differs from
        // an existing one only in extras is treated as the same, and the existing one would come
        // back with its old extras, so a distinct code usually keeps this notification's extras.
        int iRand = (int)(Math.random() * 10000);
        PendingIntent contentIntent = PendingIntent.getActivity(app, iRand, intent, PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(contentIntent);
        // The notification id is random in 100 to 1099, so a Math.random() value of 0.5 gives 600;
        // separate notifications normally stack, while a repeated id replaces the older
        // notification.
        iRand = (int)(Math.random() * 1000) + 100;
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(app);
        notificationManager.notify(iRand, builder.build());
    }

    /**
     * ファストパス乗り時間のアラームをセットする
     * @param requestCode [int] RequestCode
     * @param triggerAtMillis [long] 実行時刻
     * @param uuid [String] ユーザースケジュールUUID
     */
    public static void setAlarmFPRideTime(int requestCode, long triggerAtMillis, String uuid) {
        // The receiver gets the notify type as an int plus the schedule uuid, which
        // notificationLocalForFPRideTime later uses to find the item; the caller must keep
        // requestCode to cancel this alarm.
        Intent intent = new Intent(app, MyAlarmReceiver.class);
        intent.putExtra("notify_type", LocalNotifyType.FP_RIDE_TIME.getInt());
        intent.putExtra("uuid", uuid);
        TDRAlert.setAlarm(triggerAtMillis, requestCode, intent);
    }

    /**
     * ファストパス取得時間のアラームをセットする
     * @param requestCode [int] RequestCode
     * @param triggerAtMillis [long] 実行時刻
     */
    public static void setAlarmFPNextTime(int requestCode, long triggerAtMillis) {
        // No uuid is attached, because notificationLocalForFPNextTime reads its time from
        // SharedData rather than from a schedule item.
        Intent intent = new Intent(app, MyAlarmReceiver.class);
        intent.putExtra("notify_type", LocalNotifyType.FP_NEXT_TIME.getInt());
        TDRAlert.setAlarm(triggerAtMillis, requestCode, intent);
    }

    /**
     * ショー開催時間のアラームをセットする
     * @param requestCode [int] RequestCode
     * @param triggerAtMillis [long] 実行時刻
     * @param uuid [String] ユーザースケジュールUUID
     */
    public static void setAlarmShowTime(int requestCode, long triggerAtMillis, String uuid) {
        // Same shape as the FP ride-time alarm with the show notify type; the uuid later selects
        // the schedule item.
        Intent intent = new Intent(app, MyAlarmReceiver.class);
        intent.putExtra("notify_type", LocalNotifyType.SHOW_TIME.getInt());
        intent.putExtra("uuid", uuid);
        TDRAlert.setAlarm(triggerAtMillis, requestCode, intent);
    }

    /**
     * お手すき時間のアラームをセットする
     * @param requestCode [int] RequestCode
     * @param triggerAtMillis [long] 実行時刻
     * @param uuid [String] ユーザースケジュールUUID
     */
    public static void setAlarmFreeTime(int requestCode, long triggerAtMillis, String uuid) {
        // Same shape again with the free-time notify type and the schedule uuid.
        Intent intent = new Intent(app, MyAlarmReceiver.class);
        intent.putExtra("notify_type", LocalNotifyType.FREE_TIME.getInt());
        intent.putExtra("uuid", uuid);
        TDRAlert.setAlarm(triggerAtMillis, requestCode, intent);
    }

    /**
     * アラームをセットする
     * @param  triggerAtMillis 実行時刻
     * @param requestCode アラームに対するRequestCode。キャンセルに必要
     * @param intent Intent
     */
    private static void setAlarm(long triggerAtMillis, int requestCode, Intent intent) {
        // If a PendingIntent with this request code already exists for the receiver, flag 0
        // returns it as it is, extras included, and setting an alarm with it replaces that earlier
        // alarm instead of adding a second one.
        PendingIntent pa = PendingIntent.getBroadcast(app, requestCode, intent, 0);
        AlarmManager am = (AlarmManager)app.getSystemService(Context.ALARM_SERVICE);
        // API 23 and up use setAlarmClock, which fires at the exact time even in Doze and counts
        // as the next alarm clock; API 19 to 22 use setExact because set became inexact there; on
        // older versions set is already exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerAtMillis, null), pa);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pa);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pa);
        }
    }

    /**
     * アラームをクリアする
     * @param requestCode RequestCode
     */
    public static void cancelAlarm(int requestCode) {
        // The intent needs no extras: PendingIntent matching ignores extras, so the same receiver
        // class and request code find the one setAlarm created. That PendingIntent is cancelled
        // and then removed from AlarmManager.
        Intent intent = new Intent(app, MyAlarmReceiver.class);
        PendingIntent pa = PendingIntent.getBroadcast(app, requestCode, intent, 0);
        pa.cancel();
        AlarmManager am = (AlarmManager)app.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pa);
    }

    /**
     * 独自Toastを表示する
     * @param msg トーストで表示するメッセージ
     * @param duration 表示時間（Toastの定数を使う）
     */
    public static void showToast(String msg, int duration) {
        // Cancelling the previous toast before showing a new one makes rapid calls replace the
        // message on screen instead of queuing several toasts that appear one after another.
        if (uniqueToast != null) {
            uniqueToast.cancel();
        }
        uniqueToast = Toast.makeText(TDRAlert.getContext(), msg, duration);
        uniqueToast.show();
    }

    /**
     * APIエラーメッセージを表示する
     * @param json JSONObject
     * @param activity Activity
     * @param title ダイアログタイトル
     */
    public static void showApiErrorMessage(JSONObject json, Activity activity, String title) {
        // A dialog appears only when both activity and json are present and json carries a msg
        // field; otherwise nothing is shown, which covers the case where apiAccess delivered null
        // after a network failure.
        try {
            if (activity != null && json != null) {
                if (json.has("msg")) {
                    String msg = json.getString("msg");
                    showMessageDialog(activity, title, msg, null);
                }
            }
        } catch (JSONException e) {
            // 例外は無視
        }

    }

    /**
     * The cancel flag governs both whether back and outside touches dismiss the dialog and whether
     * a negative button is added; that button has no listener, so it only closes the dialog.
     */
    public static void showMessageDialog(Activity activity, String title, String msg, boolean cancel, DialogInterface.OnClickListener posiListener) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
        dlg.setTitle(title);
        dlg.setMessage(msg);
        dlg.setCancelable(cancel);
        dlg.setPositiveButton(localizedStr("dialog_common_positive"), posiListener);
        if (cancel) {
            dlg.setNegativeButton(localizedStr("dialog_common_negative"), null);
        }
        dlg.show();
    }

    /**
     * Non-cancelable variant: only the positive button is shown, and the dialog closes only
     * through it.
     */
    public static void showMessageDialog(Activity activity, String title, String msg, DialogInterface.OnClickListener posiListener) {
        TDRAlert.showMessageDialog(activity, title, msg, false, posiListener);
    }

    /**
     * レビュー依頼ダイアログを表示する
     * @param activity アクティビティ
     */
    public static void showReviewRequestDialog(Activity activity) {
        // Shown through the Activity's framework FragmentManager, matching the
        // android.app.DialogFragment the factory returns.
        DialogFragment dlg = ReviewFragment.newInstance();
        dlg.show(activity.getFragmentManager(), "");
    }

    /**
     * ヘルプダイアログを表示する
     * @param activity アクティビティ
     * @param msg メッセージ
     */
    public static void showOpHelpDialog(Activity activity, String msg) {
        // Same display path as the review dialog, with the help text passed into the fragment
        // factory.
        DialogFragment dlg = OpHelpFragment.newInstance(msg);
        dlg.show(activity.getFragmentManager(), "");
    }

    /**
     * Opens a chooser for mail apps with subject and body pre-filled; the body ends with the
     * stored user id and the device model string, each on its own line.
     */
    public static void bootMailer(Activity activity) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SENDTO);
        String uid = SharedData.loadUserId();
        String dev = TDRAlert.getDeviceModel();
        sendIntent.setType("text/plain");
        // setData runs after setType because on Intent each clears the other; the final intent
        // keeps only the mailto URI, which is what ACTION_SENDTO needs to match mail apps.
        sendIntent.setData(Uri.parse("mailto:" + TDRAlert.getContext().getString(R.string.mail_to)));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, TDRAlert.localizedStr("mail_subject"));
        sendIntent.putExtra(Intent.EXTRA_TEXT, TDRAlert.localizedStr("mail_body") + "\n" + uid + "\n" + dev);
        activity.startActivity(Intent.createChooser(sendIntent, null));
    }

    /**
     * URLエンコードを行う
     * @param src [String] エンコード対象文字列
     * @return [String] エンコード後の文字列（エラー発生時は空文字）
     */
    public static String urlEncode(String src) {
        // Defaults to UTF-8, which is what every http* URL in this class relies on.
        return urlEncode(src, "UTF-8");
    }

    /**
     * URLエンコードを行う
     * @param src [String] エンコード対象文字列
     * @param charset [String] 文字セット名
     * @return [String] エンコード後の文字列（エラー発生時は空文字）
     */
    public static String urlEncode(String src, String charset) {
        String ret = "";
        try {
            // URLEncoder produces form encoding, where a space becomes +; replacing + with %20
            // afterwards gives a b as a%20b, while a literal + in the input was already encoded as
            // %2B and is not affected.
            ret =  URLEncoder.encode(src, charset);
            ret = ret.replace("+", "%20");
        } catch (Exception e){
            // 無視
        }
        // Stays an empty string when encoding throws, for example on an unknown charset name or a
        // null source.
        return ret;
    }

    /**
     * GoogleAnalyticsイベント送信用（現在は処理なし）
     * @param category イベントカテゴリ
     * @param label イベントラベル
     */
    public static void sendGAEvent(String category, String label) {
        // Forwards to the three-argument form with a value of 0.
        sendGAEvent(category, label, 0);
    }

    public static void sendGAEvent(String category, String label, int value) {
    }

    /**
     * Crashlyticsに例外を送信する
     * @param e 例外
     */
    public static void sendGAException(Exception e) {
        // Reports a caught exception to Crashlytics as a non-fatal; apiAccess uses it for JSON
        // parse failures.
        Crashlytics.logException(e);
    }

    /**
     * ログ出力用（現在は出力しない）
     * @param msg [String] 出力文字列
     */
    public static void log(String msg) {
    }

    /**
     * 現在のデバイスモデルを返す
     * @return [String] メーカー:モデル:Androidバージョン
     */
    public static String getDeviceModel() {
        // Fields are joined with colons and the release follows the word Android without a space,
        // as in Maker:Model:AndroidX; the same string is sent to the inituser call and appended to
        // support mails.
        return Build.MANUFACTURER + ":" + Build.MODEL + ":Android" + Build.VERSION.RELEASE;
    }

    /**
     * ImageLoaderを利用して非同期画像読み込みを行う
     * @param url URL
     * @param imageView ImageView
     * @param loadedListener 読み込み完了のCallBackListener
     */
    public static void asyncLoadImage(String url, ImageView imageView, OnLoadImageCallback loadedListener) {
        // The view's tag holds the ImageContainer of its last request; cancelling it first matters
        // for recycled list rows, where a slow earlier load could otherwise finish and overwrite
        // the image meant for the new row.
        ImageLoader.ImageContainer container = (ImageLoader.ImageContainer)imageView.getTag();
        if (container != null) {
            container.cancelRequest();
        }

        // A failed load falls back to the construction image resource.
        ImageLoader.ImageListener listener = TDRAlert.getImageListener(imageView, R.drawable.img_construction, loadedListener);
        container = getImageLoader().get(url, listener);
        // Storing the new container in the tag lets the next call for this view cancel it.
        imageView.setTag(container);
    }

    /**
     * 画像読み込みリスナのセットを行う
     * @param imageView イメージビュー
     * @param defaultImageResId エラー時のデフォルト画像リソースID。0なら指定なし
     * @param loadedListener 読み込み完了のCallBackListener
     * @return ImageListener
     */
    public static ImageLoader.ImageListener getImageListener(final ImageView imageView, final int defaultImageResId, final OnLoadImageCallback loadedListener){
        // On error the default image is applied only when its id is non-zero, but the view is made
        // visible either way.
        return new ImageLoader.ImageListener() {
            @Override public void onErrorResponse(VolleyError error) {
                if (defaultImageResId != 0) {
                    imageView.setImageResource(defaultImageResId);
                }
                imageView.setVisibility(View.VISIBLE);
            }
            @Override public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley calls onResponse at once with a null bitmap when the image is not in the
                // memory cache; that call is ignored so the view keeps its current content, and
                // loadedListener runs only once a real bitmap is set.
                if (response.getBitmap() != null) {
                    imageView.setImageBitmap(response.getBitmap());
                    imageView.setVisibility(View.VISIBLE);
                    // 終了コールバックがあれば実行する
                    if (loadedListener != null) {
                        loadedListener.onLoaded();
                    }
                }
            }
        };
    }

    /**
     * アプリを再起動する
     */
    public static void restartApp(){
        // Schedules MainActivity about two seconds ahead through AlarmManager and then kills the
        // current process; the new process runs onCreate again with every static cache null, so
        // the next accessor calls read fresh data from SharedData.
        Intent intent = new Intent(TDRAlert.getContext(), MainActivity.class);
        PendingIntent pending = PendingIntent.getActivity(TDRAlert.getContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager)TDRAlert.getContext().getSystemService(Context.ALARM_SERVICE);
        // RTC, unlike RTC_WAKEUP, does not wake a sleeping device; the launch then happens when
        // the device next wakes.
        am.set(AlarmManager.RTC,System.currentTimeMillis() + 2000, pending);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 【定義情報更新】アプリを再起動する
     * @param activity Activity
     */
    public static void restartAppForGetNewDefinitions(Activity activity){
        // Asks for confirmation in a cancelable dialog; only the positive button restarts the app,
        // while the negative button or back just dismisses it.
        TDRAlert.showMessageDialog(activity,
                TDRAlert.localizedStr("reboot_title"),
                TDRAlert.localizedStr("reboot_for_newdata_confirm"),
                true,
                new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        TDRAlert.restartApp();
                    }
                }
        );
    }

    /**
     * ViewのビューのDrawableを生成する
     * @param rounded_radius 角丸の半径サイズ
     * @param line_width ラインの幅
     * @param line_color ラインの色
     * @param bg_color Background Color
     * @return Drawable ドローアブル
     */
    public static Drawable getDrawableFrameStyle(float rounded_radius, int line_width, int line_color, int bg_color) {
        // A new GradientDrawable is built on each call, so every view that uses the result gets
        // its own instance.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setStroke(line_width, line_color);
        gradientDrawable.setCornerRadius(rounded_radius);
        gradientDrawable.setColor(bg_color);
        return gradientDrawable;
    }
//endregion //Public method


//region <JSONAPI call>

    public interface OnApiResultCallback {

        /**
         * result is the server's result field, an empty string when the request or parsing failed
         * or the field is absent; data is the parsed JSONObject from apiAccess, which most http*
         * wrappers replace with model objects before calling their own callback.
         */
        void onResult(String result, Object data);
    }

    /**
     * ユーザー初期化をJSONAPIを使って行う
     * @param activity アクティビティ
     * @param callback コールバック
     */
    public static void httpInitUser(final Activity activity, final OnApiResultCallback callback) {

        // When no language has been stored, the device locale is sent instead, joined with a
        // hyphen: language ja and country JP give ja-JP.
        Locale locale = Locale.getDefault();
        String user_lang = SharedData.loadLanguageId();
        if (user_lang.equals("")) {
            user_lang = locale.getLanguage() + "-" + locale.getCountry();
        }

        // The URL parameters go through urlEncode where they may contain spaces or other reserved
        // characters; a progress dialog with the inituser message is shown while the request runs,
        // provided activity is non-null.
        TDRAlert.apiAccess(
                API_SERVER + "inituser.php"
                    + "?user_id=" + SharedData.loadUserId()
                    + "&device_model=" + TDRAlert.urlEncode(TDRAlert.getDeviceModel())
                    + "&device_locale=" + TDRAlert.urlEncode(user_lang)
                ,TDRAlert.localizedStr("dialog_api_inituser"),
                activity,
                new OnApiResultCallback() {
            @Override public void onResult(String result, Object data) {
                try {
                    JSONObject json = (JSONObject)data;
                    // The caller's callback runs only after every list has been parsed and saved;
                    // on an error result, or after a network failure where result is empty, it is
                    // not called at all.
                    if (result.equals("ok")) {

                        // ユーザーＩＤを保存
                        SharedData.saveUserId(json.getString("user_id"));

                        // エリア定義とアトラクション定義を取り込む
                        List<AreaDef> areaDefList = new ArrayList<>();
                        List<AttractionDef> atrcDefList = new ArrayList<>();
                        // Attraction definitions are nested inside each area's atrc array, so both
                        // lists are filled in one pass over the areas and saved together.
                        JSONArray jsonAreaList = json.getJSONArray("area");
                        for (int i = 0; i < jsonAreaList.length(); i++) {
                            JSONObject jsonArea = jsonAreaList.getJSONObject(i);
                            AreaDef area = new AreaDef().setJsonObject(jsonArea);
                            areaDefList.add(area);
                            JSONArray jsonAtrcList = jsonArea.getJSONArray("atrc");
                            for (int j = 0; j < jsonAtrcList.length(); j++) {
                                JSONObject jsonAtrc = jsonAtrcList.getJSONObject(j);
                                AttractionDef atrc = new AttractionDef().setJsonObject(jsonAtrc);
                                atrcDefList.add(atrc);
                            }
                        }
                        // Each list is saved as soon as it is complete; a missing key later in the
                        // response raises JSONException, which leaves the earlier saves in place
                        // and skips the remaining ones and the callback.
                        SharedData.saveAreaDefList(areaDefList);
                        SharedData.saveAttractionDefList(atrcDefList);

                        // グリート定義の取り込み
                        List<GreetDef> greetDefList = new ArrayList<>();
                        JSONArray jsonGreetList = json.getJSONArray("greet");
                        for (int i = 0; i < jsonGreetList.length(); i++) {
                            JSONObject jsonGreet = jsonGreetList.getJSONObject(i);
                            GreetDef greet = new GreetDef().setJsonObject(jsonGreet);
                            greetDefList.add(greet);
                        }
                        SharedData.saveGreetDefList(greetDefList);

                        // ショー定義の取り込み
                        List<ShowDef> showDefList = new ArrayList<>();
                        // Same parse-and-save pattern for each remaining array: build model
                        // objects with setJsonObject, then hand the whole list to the matching
                        // SharedData save method.
                        JSONArray jsonShowList = json.getJSONArray("show");
                        for (int i = 0; i < jsonShowList.length(); i++) {
                            JSONObject jsonShow = jsonShowList.getJSONObject(i);
                            ShowDef def = new ShowDef().setJsonObject(jsonShow);
                            showDefList.add(def);
                        }
                        SharedData.saveShowDefList(showDefList);

                        // レストラン定義の取り込み
                        List<RestaurantDef> restaurantDefList = new ArrayList<>();
                        JSONArray jsonRestaurantList = json.getJSONArray("restaurant");
                        for (int i = 0; i < jsonRestaurantList.length(); i++) {
                            JSONObject jsonRestaurant = jsonRestaurantList.getJSONObject(i);
                            RestaurantDef def = new RestaurantDef().setJsonObject(jsonRestaurant);
                            restaurantDefList.add(def);
                        }
                        SharedData.saveRestaurantDefList(restaurantDefList);

                        // ショップ定義の取り込み
                        List<ShopDef> shopDefList = new ArrayList<>();
                        JSONArray jsonShopList = json.getJSONArray("shop");
                        for (int i = 0; i < jsonShopList.length(); i++) {
                            JSONObject jsonShop = jsonShopList.getJSONObject(i);
                            ShopDef def = new ShopDef().setJsonObject(jsonShop);
                            shopDefList.add(def);
                        }
                        SharedData.saveShopDefList(shopDefList);

                        // スポット定義の取り込み
                        List<Spot> spotList = new ArrayList<>();
                        JSONArray jsonSpotList = json.getJSONArray("spot");
                        for (int i = 0; i < jsonSpotList.length(); i++) {
                            JSONObject jsonSpot = jsonSpotList.getJSONObject(i);
                            Spot def = new Spot().setJsonObject(jsonSpot);
                            spotList.add(def);
                        }
                        SharedData.saveSpotList(spotList);

                        // 対応言語の取り込み
                        List<Language> langList = new ArrayList<>();
                        JSONArray jsonLangList = json.getJSONArray("language");
                        for (int i = 0; i < jsonLangList.length(); i++) {
                            JSONObject jsonLang = jsonLangList.getJSONObject(i);
                            Language def = new Language().setJsonObject(jsonLang);
                            langList.add(def);
                        }
                        SharedData.saveLanguageList(langList);

                        // ＰＲの取り込み
                        List<PR> prList = new ArrayList<>();
                        JSONArray jsonPrList = json.getJSONArray("pr");
                        for (int i = 0; i < jsonPrList.length(); i++) {
                            JSONObject jsonPr = jsonPrList.getJSONObject(i);
                            PR def = new PR().setJsonObject(jsonPr);
                            prList.add(def);
                        }
                        SharedData.savePRList(prList);

                        // 施設運行状態文字列の取り込み
                        List<RunStatus> atrcStatusList = new ArrayList<>();
                        // The status tables are downloaded and saved here; the status getters read
                        // them from SharedData only while their static cache is still null.
                        JSONArray jsonRunStatusList = json.getJSONArray("atrc_run_status");
                        for (int i = 0; i < jsonRunStatusList.length(); i++) {
                            JSONObject jsonStatus = jsonRunStatusList.getJSONObject(i);
                            RunStatus status = new RunStatus().setJsonObject(jsonStatus);
                            atrcStatusList.add(status);
                        }
                        SharedData.saveAtrcRunStatusList(atrcStatusList);

                        // ファストパス運行状態文字列の取り込み
                        List<RunStatus> fpStatusList = new ArrayList<>();
                        JSONArray jsonFpStatusList = json.getJSONArray("fp_status");
                        for (int i = 0; i < jsonFpStatusList.length(); i++) {
                            JSONObject jsonFpStatus = jsonFpStatusList.getJSONObject(i);
                            RunStatus fp_status = new RunStatus().setJsonObject(jsonFpStatus);
                            fpStatusList.add(fp_status);
                        }
                        SharedData.saveFPRunStatusList(fpStatusList);

                        // グリート運行状態文字列の取り込み
                        List<RunStatus> greetStatusList = new ArrayList<>();
                        JSONArray jsonGreetStatusList = json.getJSONArray("greet_run_status");
                        for (int i = 0; i < jsonGreetStatusList.length(); i++) {
                            JSONObject jsonGreetStatus = jsonGreetStatusList.getJSONObject(i);
                            RunStatus greet_status = new RunStatus().setJsonObject(jsonGreetStatus);
                            greetStatusList.add(greet_status);
                        }
                        SharedData.saveGreetRunStatusList(greetStatusList);

                        // ショー運行状態文字列の取り込み
                        List<RunStatus> showStatusList = new ArrayList<>();
                        JSONArray jsonShowStatusList = json.getJSONArray("show_run_status");
                        for (int i = 0; i < jsonShowStatusList.length(); i++) {
                            JSONObject jsonGreetStatus = jsonShowStatusList.getJSONObject(i);
                            RunStatus show_status = new RunStatus().setJsonObject(jsonGreetStatus);
                            showStatusList.add(show_status);
                        }
                        SharedData.saveShowRunStatusList(showStatusList);

                        // レストラン運行状態文字列の取り込み
                        List<RunStatus> restaurantStatusList = new ArrayList<>();
                        JSONArray jsonRestaurantStatusList = json.getJSONArray("restaurant_run_status");
                        for (int i = 0; i < jsonRestaurantStatusList.length(); i++) {
                            JSONObject jsonRestaurantStatus = jsonRestaurantStatusList.getJSONObject(i);
                            RunStatus restaurant_status = new RunStatus().setJsonObject(jsonRestaurantStatus);
                            restaurantStatusList.add(restaurant_status);
                        }
                        SharedData.saveRestaurantRunStatusList(restaurantStatusList);

                        // ショップ運行状態文字列の取り込み
                        List<RunStatus> shopStatusList = new ArrayList<>();
                        JSONArray jsonShopStatusList = json.getJSONArray("shop_run_status");
                        for (int i = 0; i < jsonShopStatusList.length(); i++) {
                            JSONObject jsonShopStatus = jsonShopStatusList.getJSONObject(i);
                            RunStatus shop_status = new RunStatus().setJsonObject(jsonShopStatus);
                            shopStatusList.add(shop_status);
                        }
                        SharedData.saveShopRunStatusList(shopStatusList);

                        // レストラン予約URLを取り込み
                        restaurantReserveUrl = json.getString("restaurant_reserve_url");

                        // ローカライズコメントを取り込む
                        String lang = json.getString("language_id");
                        // The server's chosen language id is stored before the strings, so
                        // getLanguageImageUrl and any later localizedStr reload use it.
                        SharedData.saveLanguageId(lang);
                        List<LocalizedStrings> stringsList = new ArrayList<>();
                        JSONArray jsonStringsList = json.getJSONArray("strings");
                        for (int i = 0; i < jsonStringsList.length(); i++) {
                            JSONObject jsonStrings = jsonStringsList.getJSONObject(i);
                            LocalizedStrings strings = new LocalizedStrings().setJsonObject(jsonStrings);
                            stringsList.add(strings);
                        }
                        SharedData.saveLocalizedStringsList(lang, stringsList);
                        // Replacing the in-memory list lets localizedStr switch to the new strings
                        // at once, without a restart.
                        gLocalizedStringsList = stringsList;

                        // 保存後のコールバック
                        callback.onResult(result, data);

                    } else {
                        // エラー
                        TDRAlert.showApiErrorMessage(json, activity, "");
                    }
                } catch (JSONException e) {
                    // Parse failures go to sendGAEvent with the exception message as the label.
                    sendGAEvent("httpInitUser Error", e.getMessage());
                }

            }
        });

    }

    /**
     * Registers the push token for the stored user; the callback, if any, receives the raw result
     * string and JSONObject unchanged.
     */
    public static void httpPushToken(String token, final Activity activity, final OnApiResultCallback callback) {

        TDRAlert.apiAccess(
            API_SERVER + "pushtoken.php" +
                "?user_id=" + SharedData.loadUserId() +
                "&token=" + token + "&platform=2"
            , TDRAlert.localizedStr("dialog_api_pushtoken"),
            activity,
            new OnApiResultCallback() {
                @Override public void onResult(String result, Object data) {
                    if (callback != null) {
                        callback.onResult(result, data);
                    }
                }
            }
        );
    }

    /**
     * PUSH通知の設定をサーバーに送信する
     * @param status PUSH設定値
     * @param activity Activity
     * @param callback コールバック
     */
    public static void httpSetUserpush(int status, final Activity activity, final OnApiResultCallback callback) {

        // The request carries the number of the park selected at the moment of the call.
        ParkType park = TDRAlert.getSelectedPark();
        TDRAlert.apiAccess(
                API_SERVER + "setuserpush.php" +
                        "?user_id=" + SharedData.loadUserId() +
                        "&park=" + park.getInt() +
                        "&push=" + status
                , TDRAlert.localizedStr("dialog_api_setuserpush"),
                activity,
                new OnApiResultCallback() {
                    @Override
                    public void onResult(String result, Object data) {
                        if (callback != null) {
                            callback.onResult(result, data);
                        }
                    }
                }
        );
    }

    /**
     * 施設の待ち時間リストを取得
     * @param activity アクティビティ
     * @param callback コールバック
     */
    public static void httpAttraction(final Activity activity, final OnApiResultCallback callback) {

        // The callback runs in every outcome apiAccess reports: with the list on success, or with
        // null on an error result, a network failure or a response without the atrc array; it must
        // be non-null because it is invoked without a check.
        ParkType park = TDRAlert.getSelectedPark();
        TDRAlert.apiAccess(
            API_SERVER + "attraction.php?user_id=" + SharedData.loadUserId() + "&park=" + park.getInt(),
            TDRAlert.localizedStr("dialog_api_attraction"),
            activity,
            new OnApiResultCallback() {
                @Override
                public void onResult(String result, Object data) {
                    List<Attraction> list = null;
                    try {
                        JSONObject json = (JSONObject) data;
                        if (result.equals("ok")) {
                            // 成功
                            List<Attraction> atrcs = new ArrayList<>();
                            // Each entry becomes an Attraction built from its JSON object, in
                            // server order.
                            JSONArray atrcList = json.getJSONArray("atrc");
                            for (int i = 0; i < atrcList.length(); i++) {
                                JSONObject jsonAtrc = atrcList.getJSONObject(i);
                                Attraction atrc = new Attraction(jsonAtrc);
                                atrcs.add(atrc);
                            }
                            list = atrcs;
                        } else {
                            // エラー
                            TDRAlert.showApiErrorMessage(json, activity, "");
                        }
                    } catch (JSONException e) {
                        sendGAEvent("httpAttraction Error", e.getMessage());
                    }

                    // コールバック
                    callback.onResult(result, list);
                }
            }
        );
    }

    /**
     * ショーの一覧をJSONで取得
     * @param activity アクティビティ
     * @param callback コールバック
     */
    public static void httpShow(final Activity activity, final OnApiResultCallback callback) {

        ParkType park = TDRAlert.getSelectedPark();
        TDRAlert.apiAccess(
                API_SERVER + "show.php?user_id=" + SharedData.loadUserId() + "&park=" + park.getInt(),
                TDRAlert.localizedStr("dialog_api_show"),
                activity,
                new OnApiResultCallback() {
                    @Override
                    public void onResult(String result, Object data) {
                        // Same pattern as httpAttraction for shows, plus a check that each show
                        // resolved its definition.
                        List<Show> list = null;
                        try {
                            JSONObject json = (JSONObject) data;
                            if (result.equals("ok")) {
                                // 成功
                                List<Show> shows = new ArrayList<>();
                                JSONArray showList = json.getJSONArray("show");
                                for (int i = 0; i < showList.length(); i++) {
                                    JSONObject jsonAtrc = showList.getJSONObject(i);
                                    Show show = new Show(jsonAtrc);
                                    // ショー定義が取得できなければ定義情報更新を促す
                                    if (show.def == null) {
                                        // A show without a definition opens the restart prompt and
                                        // stops parsing; the callback still gets the shows parsed
                                        // so far, so with five shows where the third lacks a
                                        // definition the list holds two.
                                        TDRAlert.restartAppForGetNewDefinitions(activity);
                                        break;
                                    } else {
                                        shows.add(show);
                                    }

                                }
                                list = shows;
                            } else {
                                // エラー
                                TDRAlert.showApiErrorMessage(json, activity, "");
                            }
                        } catch (JSONException e) {
                            sendGAEvent("httpAttraction Error", e.getMessage());
                        }

                        // コールバック
                        callback.onResult(result, list);
                    }
                }
        );
    }

    /**
     * グリート待ち時間一覧を取得
     * @param activity アクティビティ
     * @param callback コールバック
     */
    public static void httpGreet(final Activity activity, final OnApiResultCallback callback) {

        ParkType park = TDRAlert.getSelectedPark();
        TDRAlert.apiAccess(
                API_SERVER + "greeting.php?user_id=" + SharedData.loadUserId() + "&park=" + park.getInt(),
                TDRAlert.localizedStr("dialog_api_greeting"),
                activity,
                new OnApiResultCallback() {
                    @Override
                    public void onResult(String result, Object data) {
                        // Same pattern as httpShow with greetings: an entry without a definition
                        // opens the restart prompt and ends the list early.
                        List<Greet> list = null;
                        try {
                            JSONObject json = (JSONObject) data;
                            if (result.equals("ok")) {
                                // 成功
                                List<Greet> greets = new ArrayList<>();
                                JSONArray greetList = json.getJSONArray("greet");
                                for (int i = 0; i < greetList.length(); i++) {
                                    JSONObject jsonAtrc = greetList.getJSONObject(i);
                                    Greet greet = new Greet(jsonAtrc);
                                    // グリート定義が取得できなければ定義情報更新を促す
                                    if (greet.def == null) {
                                        TDRAlert.restartAppForGetNewDefinitions(activity);
                                        break;
                                    } else {
                                        greets.add(greet);
                                    }
                                }
                                list = greets;
                            } else {
                                // エラー
                                TDRAlert.showApiErrorMessage(json, activity, "");
                            }
                        } catch (JSONException e) {
                            sendGAEvent("httpAttraction Error", e.getMessage());
                        }

                        // コールバック
                        callback.onResult(result, list);
                    }
                }
        );
    }

    /**
     * レストラン待ち時間一覧を取得
     * @param activity アクティビティ
     * @param callback コールバック
     */
    public static void httpRestaurant(final Activity activity, final OnApiResultCallback callback) {

        // Same pattern as httpShow with restaurants, using the generic progress message.
        ParkType park = TDRAlert.getSelectedPark();
        TDRAlert.apiAccess(
                API_SERVER + "restaurant.php?user_id=" + SharedData.loadUserId() + "&park=" + park.getInt(),
                TDRAlert.localizedStr("dialog_api_msg"),
                activity,
                new OnApiResultCallback() {
                    @Override
                    public void onResult(String result, Object data) {
                        List<Restaurant> list = null;
                        try {
                            JSONObject json = (JSONObject) data;
                            if (result.equals("ok")) {
                                // 成功
                                List<Restaurant> restaurants = new ArrayList<>();
                                JSONArray restaurantList = json.getJSONArray("restaurant");
                                for (int i = 0; i < restaurantList.length(); i++) {
                                    JSONObject jsonAtrc = restaurantList.getJSONObject(i);
                                    Restaurant restaurant = new Restaurant(jsonAtrc);
                                    // レストラン定義が取得できなければ定義情報更新を促す
                                    if (restaurant.def == null) {
                                        TDRAlert.restartAppForGetNewDefinitions(activity);
                                        break;
                                    } else {
                                        restaurants.add(restaurant);
                                    }
                                }
                                list = restaurants;
                            } else {
                                // エラー
                                TDRAlert.showApiErrorMessage(json, activity, "");
                            }
                        } catch (JSONException e) {
                            sendGAEvent("httpAttraction Error", e.getMessage());
                        }

                        // コールバック
                        callback.onResult(result, list);
                    }
                }
        );
    }


    /**
     * ショップ一覧を取得
     * @param activity アクティビティ
     * @param callback コールバック
     */
    public static void httpShop(final Activity activity, final OnApiResultCallback callback) {

        // Same pattern as httpShow with shops, also using the generic progress message.
        ParkType park = TDRAlert.getSelectedPark();
        TDRAlert.apiAccess(
                API_SERVER + "shop.php?user_id=" + SharedData.loadUserId() + "&park=" + park.getInt(),
                TDRAlert.localizedStr("dialog_api_msg"),
                activity,
                new OnApiResultCallback() {
                    @Override
                    public void onResult(String result, Object data) {
                        List<Shop> list = null;
                        try {
                            JSONObject json = (JSONObject) data;
                            if (result.equals("ok")) {
                                // 成功
                                List<Shop> shops = new ArrayList<>();
                                JSONArray shopList = json.getJSONArray("shop");
                                for (int i = 0; i < shopList.length(); i++) {
                                    JSONObject jsonAtrc = shopList.getJSONObject(i);
                                    Shop shop = new Shop(jsonAtrc);
                                    // ショップ定義が取得できなければ定義情報更新を促す
                                    if (shop.def == null) {
                                        TDRAlert.restartAppForGetNewDefinitions(activity);
                                        break;
                                    } else {
                                        shops.add(shop);
                                    }
                                }
                                list = shops;
                            } else {
                                // エラー
                                TDRAlert.showApiErrorMessage(json, activity, "");
                            }
                        } catch (JSONException e) {
                            sendGAEvent("httpAttraction Error", e.getMessage());
                        }

                        // コールバック
                        callback.onResult(result, list);
                    }
                }
        );
    }

    /**
     * 個別ＰＵＳＨ設定を送信
     * @param div プッシュ種別
     * @param div_id 施設ID等
     * @param status ステータス
     * @param activity アクティビティ
     * @param callback コールバック
     */
    public static void httpSetpushIndividual(PushDiv div, String div_id, PushIndividual status, final Activity activity, final OnApiResultCallback callback) {

        // The enums are sent as their int codes; no progress message is passed, so no dialog
        // appears even when an activity is given.
        String url = API_SERVER + "setpush_individual.php"
                + "?user_id=" + SharedData.loadUserId()
                + "&push_div=" + div.getInt()
                + "&div_id=" + div_id
                + "&status=" + status.getInt()
                ;
        TDRAlert.apiAccess(
            url,
            null,
            activity,
            new OnApiResultCallback() {
                @Override
                public void onResult(String result, Object data) {
                    if (callback != null) {
                        callback.onResult(result, data);
                    }
                }
            }
        );
    }

    /**
     * 稼働情報を取得
     * @param activity アクティビティ
     * @param callback コールバック
     */
    public static void httpOthers(final Activity activity, final OnApiResultCallback callback) {

        // The whole response object goes to the Others constructor instead of a single array; the
        // callback gets null on any failure.
        ParkType park = TDRAlert.getSelectedPark();
        TDRAlert.apiAccess(
                API_SERVER + "others.php?user_id=" + SharedData.loadUserId() + "&park=" + park.getInt(),
                TDRAlert.localizedStr("dialog_api_others"),
                activity,
                new OnApiResultCallback() {
                    @Override
                    public void onResult(String result, Object data) {
                        Others others = null;
                        try {
                            JSONObject json = (JSONObject) data;
                            if (result.equals("ok")) {
                                others = new Others(json);

                            } else {
                                // エラー
                                TDRAlert.showApiErrorMessage(json, activity, "");
                            }
                        } catch (JSONException e) {
                            sendGAEvent("httpOthers Error", e.getMessage());
                        }

                        // コールバック
                        callback.onResult(result, others);
                    }
                }
        );
    }

    /**
     * 地図マーカー一覧を取得
     * @param activity アクティビティ
     * @param callback コールバック
     */
    public static void httpMapMarker(final Activity activity, final OnApiResultCallback callback) {

        // The URL carries only the user id, not the selected park.
        TDRAlert.apiAccess(
                API_SERVER + "mapmarker.php?user_id=" + SharedData.loadUserId(),
                TDRAlert.localizedStr("dialog_api_mapmarker"),
                activity,
                new OnApiResultCallback() {
                    @Override
                    public void onResult(String result, Object data) {
                        List<MapMarker> list = null;
                        try {
                            JSONObject json = (JSONObject) data;
                            if (result.equals("ok")) {
                                List<MapMarker> markers = new ArrayList<>();
                                JSONArray markerList = json.getJSONArray("marker");
                                for (int i = 0; i < markerList.length(); i++) {
                                    MapMarker marker = new MapMarker(markerList.getJSONObject(i));
                                    markers.add(marker);
                                }
                                list = markers;
                            } else {
                                // エラー
                                TDRAlert.showApiErrorMessage(json, activity, "");
                            }
                        } catch (JSONException e) {
                            sendGAEvent("httpMapMarker Error", e.getMessage());
                        }

                        // コールバック
                        callback.onResult(result, list);
                    }
                }
        );
    }

    /**
     * 公式パーク情報一覧を取得
     * @param activity アクティビティ
     * @param callback コールバック
     */
    public static void httpParkInfo(final Activity activity, final OnApiResultCallback callback) {

        ParkType park = TDRAlert.getSelectedPark();
        TDRAlert.apiAccess(
                API_SERVER + "parkinfo.php?user_id=" + SharedData.loadUserId() + "&park=" + park.getInt(),
                TDRAlert.localizedStr("dialog_api_parkinfo"),
                activity,
                new OnApiResultCallback() {
                    @Override
                    public void onResult(String result, Object data) {
                        // Like httpOthers, the full response object becomes one OfficialParkInfo;
                        // the callback gets null on any failure.
                        OfficialParkInfo parkInfo = null;
                        try {
                            JSONObject json = (JSONObject) data;
                            if (result.equals("ok")) {
                                parkInfo = new OfficialParkInfo(json);
                            } else {
                                // エラー
                                TDRAlert.showApiErrorMessage(json, activity, "");
                            }
                        } catch (JSONException e) {
                            sendGAEvent("httpMapMarker Error", e.getMessage());
                        }

                        // コールバック
                        callback.onResult(result, parkInfo);
                    }
                }
        );
    }

    /**
     * オフィシャルからのプッシュ通知の承諾をサーバーに送信する
     * @param enable trueの場合はプッシュ通知を受け入れる
     * @param activity アクティビティ
     * @param callback コールバック
     */
    public static void httpSetpushOfficial(boolean enable, final Activity activity, final OnApiResultCallback callback) {

        // The boolean is sent as 1 or 0; no progress dialog is shown.
        TDRAlert.apiAccess(
                API_SERVER + "setpush_official.php?user_id=" + SharedData.loadUserId() + "&enable=" + (enable ? "1" : "0"),
                null,
                activity,
                new OnApiResultCallback() {
                    @Override
                    public void onResult(String result, Object data) {
                        if (callback != null) {
                            callback.onResult(result, data);
                        }
                    }
                }
        );
    }

    /**
     * 言語の変更を通知する
     * @param lang 言語ID
     * @param activity アクティビティ
     * @param callback コールバック
     */
    public static void httpChangeLanguage(String lang, final Activity activity, final OnApiResultCallback callback) {

        // Only informs the server; the locally stored language id and the string cache are left as
        // they are here.
        apiAccess(
                API_SERVER + "change_language.php?user_id=" + SharedData.loadUserId() + "&language_id=" + lang,
                null,
                activity,
                new OnApiResultCallback() {
                    @Override
                    public void onResult(String result, Object data) {
                        if (callback != null) {
                            callback.onResult(result, data);
                        }
                    }
                }
        );
    }

    /**
     * 当日の待ち時間データを取得する
     * @param category カテゴリ
     * @param id 施設IDなど
     * @param day 指定日
     * @param activity アクティビティ
     * @param callback コールバック
     */
    public static void httpTodayWaittime(PastWaitCategory category, String id, String day, final Activity activity, final OnApiResultCallback callback) {

        // The category enum is sent as its int; the raw JSONObject is passed through without
        // parsing.
        apiAccess(
                API_SERVER + "today_waittime.php?user_id=" + SharedData.loadUserId() + "&category=" + category.getInt() + "&id=" + id + "&targetday=" + day,
                null,
                activity,
                new OnApiResultCallback() {
                    @Override
                    public void onResult(String result, Object data) {
                        if (callback != null) {
                            callback.onResult(result, data);
                        }
                    }
                }
        );
    }

    /**
     * 過去の待ち時間データを取得する
     * @param category カテゴリ
     * @param id 施設IDなど
     * @param day 指定日
     * @param activity アクティビティ
     * @param callback コールバック
     */
    public static void httpPastWaittime(PastWaitCategory category, String id, String day, final Activity activity, final OnApiResultCallback callback) {

        // The only call that passes true for decryption, so the response body is decrypted before
        // JSON parsing; no progress message is shown.
        apiAccess(
                API_SERVER + "past_waittime.php?user_id=" + SharedData.loadUserId() + "&category=" + category.getInt() + "&id=" + id + "&targetday=" + day,
                null,
                true,
                activity,
                new OnApiResultCallback() {
                    @Override
                    public void onResult(String result, Object data) {
                        if (callback != null) {
                            callback.onResult(result, data);
                        }
                    }
                }
        );
    }

    //endregion <JSONAPI call>
    //region <Base API access>

    /**
     * API通信を行う
     * @param url URL
     * @param dialogMessage 通信中のメッセージ（nullならメッセージなし）
     * @param activity ダイアログの親となるActivity（nullならダイアログ表示なし）
     * @param callback コールバック
     */
    private static void apiAccess(String url, final String dialogMessage, final Activity activity, final OnApiResultCallback callback) {
        // Non-decrypting variant used by every wrapper except httpPastWaittime.
        apiAccess(url, dialogMessage, false, activity, callback);
    }

    /**
     * API通信を行う
     * @param url URL
     * @param dialogMessage 通信中のメッセージ（nullならメッセージなし）
     * @param useEncrypte 暗号化を使う
     * @param activity ダイアログの親となるActivity（nullならダイアログ表示なし）
     * @param callback コールバック
     */
    private static void apiAccess(final String url, final String dialogMessage, final boolean useEncrypte, final Activity activity, final OnApiResultCallback callback) {

        // The AsyncTask runs onPreExecute and onPostExecute on the UI thread and doInBackground on
        // a worker; execute() uses the serial executor, so overlapping API calls run one after
        // another.
        new AsyncTask<Void, Void, Void>() {

            // Set only in onPreExecute, and only when both an activity and a message were given.
            public ProgressDialog dialog;
            // Written by the worker and read in onPostExecute; it stays null after a network or
            // parse failure.
            JSONObject resultJson = null;

            @Override protected Void doInBackground(Void... params) {
                // A null return covers a non-200 status, connection errors and failed decryption
                // alike.
                String json = getNetworkJson(url, "UTF-8", useEncrypte);
                if (json != null) {
                    TDRAlert.log(json);
                    try {
                        resultJson = new JSONObject(json);
                    } catch (Exception e) {
                        sendGAException(e);
                    }
                } else {
                    sendGAEvent("doInBackground", "json null");
                }
                return null;
            }

            // The progress dialog is closed first, so any dialog the callback opens is not covered
            // by it.
            @Override protected void onPostExecute(Void c){
                // プログレスダイアログを閉じる
                if ((dialog != null) && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // 通信エラーチェック（結果なしは空の結果で返す）
                if (resultJson == null) {
                    // A network or parse failure reaches the callback as an empty result with null
                    // data.
                    callback.onResult("", null);
                    return;
                }

                // 結果を返す
                String result = "";
                try {
                    // A response lacking result still reaches the callback, with an empty result
                    // and the full JSON.
                    result = resultJson.getString("result");
                } catch (JSONException e) {
                    sendGAEvent("apiAccess Error", e.getMessage());
                }
                callback.onResult(result, resultJson);
            }

            @Override protected void onPreExecute() {
                // ダイアログを出す
                if (activity != null && dialogMessage != null) {
                    // Outside touches cannot close the dialog; closing it with back does not stop
                    // the task, which still calls back.
                    dialog = new ProgressDialog(activity);
                    dialog.setTitle(TDRAlert.localizedStr("dialog_api_title"));
                    dialog.setMessage(dialogMessage);
                    dialog.setCanceledOnTouchOutside(false);

                    dialog.show();
                }

            }

            // Runs instead of onPostExecute when the task is cancelled; the callback gets an empty
            // result and whatever JSON had been parsed, possibly null.
            @Override protected void onCancelled() {
                // プログレスダイアログを閉じる
                if ((dialog != null) && dialog.isShowing()) {
                    dialog.dismiss();
                }

                callback.onResult("", resultJson);
            }
        }
        .execute();
    }

    /**
     * GETリクエストを投げてレスポンス結果を文字列で渡す
     * @param url URL
     * @param enc 文字コード
     * @param useEncrypte 暗号化を行う
     * @return [String] 取得したデータを文字列で返す（エラーのときはnull）
     */
    private static String getNetworkJson(String url, String enc, boolean useEncrypte){

        String ret = null;
        try {
            HttpURLConnection con = (HttpURLConnection)(new URL(url)).openConnection();
            // Timeouts are in milliseconds: 10 s for each read and 20 s to connect; either timeout
            // throws and the method returns null.
            con.setReadTimeout(10000);
            con.setConnectTimeout(20000);
            con.setRequestMethod("GET");
            // Redirects are not followed, so a 3xx reply is not 200 and yields null.
            con.setInstanceFollowRedirects(false);
            con.setRequestProperty("Content-type", "application/json; charset=utf-8");
            con.setRequestProperty("Accept-Language", "ja-JP");
            con.setRequestProperty("Accept-Charset", "UTF-8");
            // The X-App header joins a fixed leading value, the Android release and a fixed
            // trailing value with slashes.
            con.setRequestProperty("X-App", "2/" + Build.VERSION.RELEASE + "/185");
            con.connect();

            final int httpStatusCode = con.getResponseCode();
            // Only an HTTP 200 body is read; any other status returns null without reading the
            // error stream.
            if(httpStatusCode == HttpURLConnection.HTTP_OK) {
                //処理成功
                InputStream is = con.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, enc));
                StringBuilder sb = new StringBuilder();
                char[] buff = new char[1024];
                int read;
                // read returns -1 at end of stream; each chunk of up to 1024 chars is appended as
                // it arrives.
                while ((read = reader.read(buff)) >= 0) {
                    sb.append(buff, 0, read);
                }
                ret = sb.toString();
                // Decryption applies to the whole body; if it fails, decrypt returns null and so
                // does this method.
                if (useEncrypte) {
                    // 暗号情報を復元
                    ret = decrypt(ret);
                }

                is.close();
            }
        } catch (Exception ex) {
            // Failures such as a malformed URL or an IO error are printed and turned into a null
            // return.
            ex.printStackTrace();
        }

        return ret;
    }

    /**
     * 暗号化
     * @param src 元データ
     * @return 暗号データ
     */
    private static String encrypt(String src) {
        // Uses the key and algorithm names from string resources; the key bytes come from
        // String.getBytes with the platform default charset, and the ciphertext is returned as
        // Base64 without line breaks, the form decrypt expects.
        try {
            String enc_key = app.getString(R.string.enc_key);
            String enc_alg = app.getString(R.string.enc_alg);
            Cipher cipher = Cipher.getInstance(enc_alg);
            SecretKeySpec keySpec = new SecretKeySpec(enc_key.getBytes(), enc_alg);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            byte[] byCryptedData = cipher.doFinal(src.getBytes());
            return Base64.encodeToString(byCryptedData, Base64.NO_WRAP);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
        }
        // Reached only when one of the listed crypto exceptions was caught.
        return null;
    }

    /**
     * 復号化
     * @param src 暗号データ
     * @return 元データ
     */
    private static String decrypt(String src) {
        // Inverse of encrypt: Base64-decode without wrapping, decrypt with the same resource key
        // and algorithm, and build a String with the default charset. Malformed Base64 throws
        // IllegalArgumentException, which is not caught here and becomes a null return in
        // getNetworkJson's catch-all.
        try {
            String enc_key = TDRAlert.getContext().getString(R.string.enc_key);
            String enc_alg = TDRAlert.getContext().getString(R.string.enc_alg);
            Cipher cipher = Cipher.getInstance(enc_alg);
            SecretKeySpec keySpec = new SecretKeySpec(enc_key.getBytes(), enc_alg);
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] byCryptedData = Base64.decode(src, Base64.NO_WRAP);
            byte[] byPlainData = cipher.doFinal(byCryptedData);
            return new String(byPlainData);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
        }
        return null;
    }
    //endregion


    public static String getShowLotAppUrl() {
        // Returns a fixed URI with a custom scheme and an empty remainder, not an address on the
        // API server.
        return "jp.tokyodisneyresort.lotshow://";
    }
}
