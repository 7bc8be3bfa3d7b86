/*
 * Stand-in for the app's API server: the state it keeps for one user (not the app's code).
 */
package apistub;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the stand-in API server remembers about one user: language, push token and push settings.
 * Tests read it through {@link ApiServer#user(String)}.
 */
public class ApiUser {

    private final String id;
    private volatile String language;
    private volatile String deviceModel = "";
    private volatile String pushToken;
    private volatile String platform;
    private volatile int officialPush;
    private final int defaultPushflag;
    // park int -> value sent by setuserpush.php
    private final Map<Integer, Integer> pushflags = new ConcurrentHashMap<>();
    // "push_div:div_id" -> PushIndividual int sent by setpush_individual.php
    private final Map<String, Integer> individual = new ConcurrentHashMap<>();

    ApiUser(String id, String language, int defaultPushflag, int officialPush) {
        this.id = id;
        this.language = language;
        this.defaultPushflag = defaultPushflag;
        this.officialPush = officialPush;
    }

    /**
     * @return [String] ユーザーID
     */
    public String id() {
        return id;
    }

    /**
     * @return [String] 言語ID（"ja", "en"）
     */
    public String language() {
        return language;
    }

    /**
     * @return [String] inituser.php で送られた端末モデル
     */
    public String deviceModel() {
        return deviceModel;
    }

    /**
     * @return [String] pushtoken.php で保存したトークン（未送信ならnull）
     */
    public String pushToken() {
        return pushToken;
    }

    /**
     * @return [String] pushtoken.php の platform（未送信ならnull）
     */
    public String platform() {
        return platform;
    }

    /**
     * @param park パーク（ParkType の値）
     * @return [int] setuserpush.php の値（未設定ならデフォルトの 65535）
     */
    public int pushflag(int park) {
        Integer v = pushflags.get(park);
        return v == null ? defaultPushflag : v;
    }

    /**
     * @return [int] setpush_official.php の値（1 / 0）
     */
    public int officialPush() {
        return officialPush;
    }

    /**
     * @param pushDiv PushDiv の値
     * @param divId 施設ID等
     * @return [Integer] setpush_individual.php の status（未設定ならnull）
     */
    public Integer individual(int pushDiv, String divId) {
        return individual.get(pushDiv + ":" + divId);
    }

    void setLanguage(String language) {
        this.language = language;
    }

    void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    void setPushToken(String token, String platform) {
        this.pushToken = token;
        this.platform = platform;
    }

    void setPushflag(int park, int value) {
        pushflags.put(park, value);
    }

    void setOfficialPush(int value) {
        officialPush = value;
    }

    void setIndividual(int pushDiv, String divId, int status) {
        individual.put(pushDiv + ":" + divId, status);
    }
}
