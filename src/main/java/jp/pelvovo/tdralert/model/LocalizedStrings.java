/*
 * Pairs a lookup key with its translated string. It reads and writes the JSON keys "key" and
 * "str", so getJsonObject output loads back through setJsonObject.
 */
package jp.pelvovo.tdralert.model;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalizedStrings implements ISharedModel<LocalizedStrings> {
  public String key;
  public String str;

  @Override
  public LocalizedStrings newInstance() {
    return new LocalizedStrings();
  }

  @Override
  public LocalizedStrings setJsonObject(JSONObject obj) throws JSONException {
    key = obj.getString("key");
    str = obj.getString("str");
    return this;
  }

  @Override
  public JSONObject getJsonObject() throws JSONException {
    JSONObject newObj = new JSONObject();
    newObj.put("key", key);
    newObj.put("str", str);
    return newObj;
  }

}
