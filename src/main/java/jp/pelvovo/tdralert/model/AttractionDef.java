/*
 * Static definition of an attraction (park, area, name, sort order, page URL and FP flag). It
 * loads from JSON and writes the same keys back, so an object survives a round trip through
 * getJsonObject and setJsonObject.
 */
package jp.pelvovo.tdralert.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AttractionDef implements ISharedModel<AttractionDef> {
  public String id;
  public ParkType park;
  public String areaId;
  public String name;
  public int    order;
  public String pageUrl;
  public boolean fpflag;

  @Override
  public AttractionDef newInstance() {
    return new AttractionDef();
  }

  @Override
  public AttractionDef setJsonObject(JSONObject obj) throws JSONException {
    id = obj.getString("atrc_id");
    park = ParkType.valueOf(obj.getInt("park"));
    areaId = obj.getString("area_id");
    name = obj.getString("name");
    order = obj.getInt("odr");
    pageUrl = obj.getString("page_url");
    // Read with getBoolean, so the key must hold a boolean or the string "true" or "false".
    fpflag = obj.getBoolean("fpflag");
    return this;
  }

  @Override
  public JSONObject getJsonObject() throws JSONException {
    JSONObject newObj = new JSONObject();
    newObj.put("atrc_id", id);
    // park is saved as its int code, the form setJsonObject reads.
    newObj.put("park", park.getInt());
    newObj.put("area_id", areaId);
    newObj.put("name", name);
    newObj.put("odr", order);
    newObj.put("page_url", pageUrl);
    newObj.put("fpflag", fpflag);
    return newObj;
  }

}
