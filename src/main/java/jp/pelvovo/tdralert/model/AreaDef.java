/*
 * Area definition that reads the keys "area_id", "name", "odr" and "park" from JSON and writes the
 * same keys back, so getJsonObject output can be fed to setJsonObject again. park is held as a
 * ParkType and saved as its int code.
 */
package jp.pelvovo.tdralert.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AreaDef implements ISharedModel<AreaDef> {
  public String id;
  public String name;
  public int order;
  public ParkType park;

  @Override
  public AreaDef newInstance() {
    return new AreaDef();
  }

  @Override
  public AreaDef setJsonObject(JSONObject obj) throws JSONException {
    id = obj.getString("area_id");
    name = obj.getString("name");
    order = obj.getInt("odr");
    park = ParkType.valueOf(obj.getInt("park"));
    return this;
  }

  @Override
  public JSONObject getJsonObject() throws JSONException {
    JSONObject newObj = new JSONObject();
    newObj.put("area_id", id);
    newObj.put("name", name);
    newObj.put("odr", order);
    newObj.put("park", park.getInt());
    return newObj;
  }
}
