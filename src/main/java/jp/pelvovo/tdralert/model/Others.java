/*
 * Two flags and a URL read from JSON. Each flag arrives as an int and counts as true only when
 * above zero, so 0 or a negative value gives false.
 */
package jp.pelvovo.tdralert.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Others {
  public boolean officialFlag;
  public boolean pushflag;
  public String officialUrl;

  public Others(JSONObject obj) throws JSONException {
    officialFlag = obj.getInt("official_push") > 0;
    pushflag = obj.getInt("pushflag") > 0;
    officialUrl = obj.getString("official_url");
  }
}
