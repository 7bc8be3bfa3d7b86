/*
 * Parses the day's summary strings from JSON with all five keys required; the constructor never
 * sets weather, so it stays null until other code assigns it.
 */
package jp.pelvovo.tdralert.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TodayInfo {
    public Weather weather;
    public String day;
    public String startTime;
    public String endTime;
    public String moreUrl;
    public String stopUrl;

    public TodayInfo(JSONObject json) throws JSONException
    {
        day = json.getString("day");
        startTime = json.getString("start_time");
        endTime = json.getString("end_time");
        moreUrl = json.getString("more_url");
        stopUrl = json.getString("stop_url");
    }
}
