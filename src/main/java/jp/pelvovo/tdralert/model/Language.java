/*
 * Language entry with an id and a name. setJsonObject reads the keys "id" and "name" and
 * getJsonObject writes the same two, so the object round-trips.
 */
package jp.pelvovo.tdralert.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Language implements ISharedModel<Language> {
  public String id;
  public String name;

  @Override
  public Language newInstance() {
    return new Language();
  }

  @Override
  public Language setJsonObject(JSONObject obj) throws JSONException {
    id = obj.getString("id");
    name = obj.getString("name");
    return this;
  }

  @Override
  public JSONObject getJsonObject() throws JSONException {
    JSONObject newObj = new JSONObject();
    newObj.put("id", id);
    newObj.put("name", name);
    return newObj;
  }

}
