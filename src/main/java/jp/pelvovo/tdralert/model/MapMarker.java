/*
 * Map marker read from JSON: category code, park, texts, URLs and coordinates. enabled and divObj
 * are not in the JSON; enabled starts true and divObj starts null, and both are left for other
 * code to set.
 */
package jp.pelvovo.tdralert.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MapMarker {
  public int category;
  public ParkType park;
  public String name;
  public String snippet;
  public String divId;
  public String pageUrl;
  public String imgUrl;
  public double latitude;
  public double longitude;

  public boolean enabled;
  public Object divObj;

  public MapMarker(JSONObject obj) throws JSONException {
    category = obj.getInt("category");
    park = ParkType.valueOf(obj.getInt("park"));
    name = obj.getString("name");
    snippet = obj.getString("snippet");
    divId = obj.getString("div_id");
    pageUrl = obj.getString("page_url");
    imgUrl = obj.getString("img_url");
    latitude = obj.getDouble("latitude");
    longitude = obj.getDouble("longitude");

    // Every new marker starts enabled.
    enabled = true;
  }
}
