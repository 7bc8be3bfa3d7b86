/*
 * Holds a show's static definition and converts it to and from JSON via ISharedModel;
 * setJsonObject and getJsonObject share one key set, with order stored under "odr" and newflag as
 * a 1 or 0 integer.
 */
package jp.pelvovo.tdralert.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowDef implements ISharedModel<ShowDef> {
    public String id;
    public ParkType park;
    public String name;
    public String pageUrl;
    public int order;
    public boolean newflag;
    public String location;
    public int performingTime;
    public int atmosphere;

    public ShowDef newInstance()
    {
        return new ShowDef();
    }

    public ShowDef setJsonObject(JSONObject o) throws JSONException
    {
        id = o.getString("show_id");
        park = ParkType.valueOf(o.getInt("park"));
        name = o.getString("name");
        order = o.getInt("odr");
        pageUrl = o.getString("page_url");
        location = o.getString("location");
        // Only 1 reads as true; other integers become false and are written back as 0.
        newflag = (o.getInt("newflag") == 1);
        performingTime = o.getInt("performing_time");
        atmosphere = o.getInt("atmosphere");

        return this;
    }

    public JSONObject getJsonObject() throws JSONException
    {
        JSONObject json = new JSONObject();

        json.put("show_id", id);
        // park must be set first, otherwise getInt throws NullPointerException.
        json.put("park", park.getInt());
        json.put("name", name);
        json.put("odr", order);
        json.put("page_url", pageUrl);
        json.put("location", location);
        json.put("newflag", (newflag ? 1 : 0));
        json.put("performing_time", performingTime);
        json.put("atmosphere", atmosphere);

        return json;
    }
}
