/*
 * Name, title and URL entry that reads and writes the JSON keys "name", "title" and "url", so
 * getJsonObject output loads back through setJsonObject.
 */
package jp.pelvovo.tdralert.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PR implements ISharedModel<PR> {
  public String name;
  public String title;
  public String url;

  @Override
  public PR newInstance() {
    return new PR();
  }

  @Override
  public PR setJsonObject(JSONObject obj) throws JSONException {
    name = obj.getString("name");
    title = obj.getString("title");
    url = obj.getString("url");
    return this;
  }

  @Override
  public JSONObject getJsonObject() throws JSONException {
    JSONObject newObj = new JSONObject();
    newObj.put("name", name);
    newObj.put("title", title);
    newObj.put("url", url);
    return newObj;
  }
}
