/*
 * Static greeting definition (park, name, sort order and page URL). It loads from JSON and writes
 * the same five keys back, so getJsonObject output reloads through setJsonObject.
 */
package jp.pelvovo.tdralert.model;

import org.json.JSONException;
import org.json.JSONObject;

public class GreetDef implements ISharedModel<GreetDef> {
  public String id;
  public ParkType park;
  public String name;
  public int order;
  public String pageUrl;

  @Override
  public GreetDef newInstance() {
    return new GreetDef();
  }

  @Override
  public GreetDef setJsonObject(JSONObject obj) throws JSONException {
    id = obj.getString("greet_id");
    park = ParkType.valueOf(obj.getInt("park"));
    name = obj.getString("name");
    order = obj.getInt("odr");
    pageUrl = obj.getString("page_url");
    return this;
  }

  @Override
  public JSONObject getJsonObject() throws JSONException {
    JSONObject newObj = new JSONObject();
    newObj.put("greet_id", id);
    // park is saved as its int code, the form setJsonObject reads.
    newObj.put("park", park.getInt());
    newObj.put("name", name);
    newObj.put("odr", order);
    newObj.put("page_url", pageUrl);
    return newObj;
  }

}
