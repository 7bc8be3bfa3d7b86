/*
 * One blog entry read from JSON. All four keys are required, and a missing one makes the
 * constructor throw JSONException.
 */
package jp.pelvovo.tdralert.model;

import org.json.JSONException;
import org.json.JSONObject;

public class BlogInfo {
  public String entryDate;
  public String title;
  public String imgUrl;
  public String pageUrl;

  public BlogInfo(JSONObject obj) throws JSONException {
    entryDate = obj.getString("entry_date");
    title = obj.getString("title");
    imgUrl = obj.getString("img_url");
    pageUrl = obj.getString("page_url");
  }
}
