/*
 * Holds a restaurant's static definition and converts it to and from JSON through ISharedModel.
 * newInstance gives an empty object, setJsonObject fills it and returns it for chaining, and
 * getJsonObject writes the same keys back, so the two must change together. Booleans travel as 1
 * or 0 integers, park and type as their enum codes.
 */
package jp.pelvovo.tdralert.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantDef implements ISharedModel<RestaurantDef> {
    public String id;
    public ParkType park;
    public String name;
    public String areaId;
    public String pageUrl;
    public String menu;
    public boolean prioritysheet;
    public boolean alchol;
    public boolean kids;
    public RestaurantType type;
    public int sheetcount;
    public String reserveUrl;

    public RestaurantDef newInstance()
    {
        return new RestaurantDef();
    }

    public RestaurantDef setJsonObject(JSONObject o) throws JSONException
    {
        id = o.getString("restaurant_id");
        park = ParkType.valueOf(o.getInt("park"));
        name = o.getString("name");
        areaId = o.getString("area_id");
        pageUrl = o.getString("page_url");
        menu = o.getString("menu");
        // Only 1 reads as true; 0, 2 or any other integer gives false, so a round trip writes such
        // values back as 0.
        prioritysheet = (o.getInt("prioritysheet") == 1);
        alchol = (o.getInt("alchol") == 1);
        kids = (o.getInt("kids") == 1);
        type = RestaurantType.valueOf(o.getInt("type"));
        sheetcount = o.getInt("sheetcount");
        reserveUrl = o.getString("reserve_url");

        return this;
    }

    public JSONObject getJsonObject() throws JSONException
    {
        JSONObject json = new JSONObject();

        json.put("restaurant_id", id);
        // Throws NullPointerException if park or type was never set, as on an instance fresh from
        // newInstance.
        json.put("park", park.getInt());
        json.put("name", name);
        json.put("area_id", areaId);
        json.put("page_url", pageUrl);
        json.put("menu", menu);
        json.put("prioritysheet", (prioritysheet ? 1 : 0));
        json.put("alchol", (alchol ? 1 : 0));
        json.put("kids", (kids ? 1 : 0));
        json.put("type", type.getInt());
        json.put("sheetcount", sheetcount);
        json.put("reserve_url", reserveUrl);

        return json;
    }
}
