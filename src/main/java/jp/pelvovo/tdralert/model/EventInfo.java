/*
 * One event entry with a title, image URL and page URL, all required JSON keys; OfficialParkInfo
 * builds its list of events from these.
 */
package jp.pelvovo.tdralert.model;

import org.json.JSONException;
import org.json.JSONObject;

public class EventInfo {
  public String title;
  public String imgUrl;
  public String pageUrl;

  public EventInfo(JSONObject obj) throws JSONException {
    title = obj.getString("title");
    imgUrl = obj.getString("img_url");
    pageUrl = obj.getString("page_url");
  }
}
