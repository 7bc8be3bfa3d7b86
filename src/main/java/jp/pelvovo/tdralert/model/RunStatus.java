/*
 * Maps JSON with an integer id and a name to and from a RunStatus through ISharedModel, using the
 * same two keys both ways; setJsonObject returns this, so newInstance().setJsonObject(o) reads in
 * one step.
 */
package jp.pelvovo.tdralert.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RunStatus implements ISharedModel<RunStatus> {
    public int id;
    public String name;

    public RunStatus newInstance()
    {
        return new RunStatus();
    }

    public RunStatus setJsonObject(JSONObject json) throws JSONException
    {
        id = json.getInt("id");
        name = json.getString("name");

        return this;
    }

    public JSONObject getJsonObject() throws JSONException
    {
        JSONObject json = new JSONObject();

        json.put("id", id);
        json.put("name", name);

        return json;
    }
}
