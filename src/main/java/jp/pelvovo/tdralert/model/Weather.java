/*
 * Parses one day's weather record; all eight keys are required, so a missing key or a non-numeric
 * int field makes the constructor throw JSONException. weekday and holiday stay raw integers.
 */
package jp.pelvovo.tdralert.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Weather {
    public int year;
    public int month;
    public int day;
    public int weekday;
    public int holiday;
    public String weatherId;
    public int highTemp;
    public int lowTemp;

    public Weather(JSONObject json) throws JSONException
    {
        year = json.getInt("year");
        month = json.getInt("month");
        day = json.getInt("day");
        weekday = json.getInt("weekday");
        holiday = json.getInt("holiday");
        weatherId = json.getString("weather_id");
        highTemp = json.getInt("high_temp");
        lowTemp = json.getInt("low_temp");
    }
}
