/*
 * Converts a category integer and a name to and from JSON through ISharedModel, writing exactly
 * the two keys it reads, so getJsonObject output fed to setJsonObject restores the same values.
 */
package jp.pelvovo.tdralert.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Spot implements ISharedModel<Spot>{
    public int category;
    public String name;

    public Spot newInstance()
    {
        return new Spot();
    }

    public Spot setJsonObject(JSONObject o) throws JSONException
    {
        category = o.getInt("category");
        name = o.getString("name");

        return this;
    }

    public JSONObject getJsonObject() throws JSONException
    {
        JSONObject json = new JSONObject();

        json.put("category", category);
        json.put("name", name);

        return json;
    }
}
