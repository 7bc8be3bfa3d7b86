/*
 * Parses one JSON object into today's info plus event, blog and weather lists. "event" and "blog"
 * each hold a "list" array and a "more_url" string, while "weather" holds only a "list". The lists
 * keep array order, and the first weather entry is then attached to todayInfo. A missing key
 * anywhere throws JSONException.
 */
package jp.pelvovo.tdralert.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfficialParkInfo {
  public TodayInfo todayInfo;
  public List<EventInfo> eventInfoList;
  public String eventMoreUrl;
  public List<BlogInfo> blogInfoList;
  public String blogMoreUrl;
  public List<Weather> weatherList;

  public OfficialParkInfo(JSONObject obj) throws JSONException {
    todayInfo = new TodayInfo(obj.getJSONObject("today"));

    eventInfoList = new ArrayList<>();
    JSONObject eventObj = obj.getJSONObject("event");
    JSONArray eventList = eventObj.getJSONArray("list");
    for (int i = 0; i < eventList.length(); ++i) {
      eventInfoList.add(new EventInfo(eventList.getJSONObject(i)));
    }
    eventMoreUrl = eventObj.getString("more_url");

    blogInfoList = new ArrayList<>();
    JSONObject blogObj = obj.getJSONObject("blog");
    JSONArray blogList = blogObj.getJSONArray("list");
    for (int i = 0; i < blogList.length(); ++i) {
      blogInfoList.add(new BlogInfo(blogList.getJSONObject(i)));
    }
    blogMoreUrl = blogObj.getString("more_url");

    weatherList = new ArrayList<>();
    JSONObject weatherObj = obj.getJSONObject("weather");
    JSONArray weatherArr = weatherObj.getJSONArray("list");
    for (int i = 0; i < weatherArr.length(); ++i) {
      weatherList.add(new Weather(weatherArr.getJSONObject(i)));
    }

    // Must run after the weather list is built; an empty weather list makes get(0) throw
    // IndexOutOfBoundsException.
    todayInfo.weather = weatherList.get(0);
  }
}
