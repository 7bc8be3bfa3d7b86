/*
 * Holds a shop's static definition and converts it to and from JSON through ISharedModel;
 * setJsonObject and getJsonObject use the same keys, so they must change together. Each boolean
 * travels as a 1 or 0 integer and park as its enum code.
 */
package jp.pelvovo.tdralert.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopDef implements ISharedModel<ShopDef> {
    public String id;
    public ParkType park;
    public String name;
    public String areaId;
    public String pageUrl;
    public String menu;
    public boolean medal;
    public boolean degitalprint;
    public boolean originalgoods;
    public boolean memorialphoto;
    public boolean delivery;

    public ShopDef newInstance()
    {
        return new ShopDef();
    }

    public ShopDef setJsonObject(JSONObject o) throws JSONException
    {
        id = o.getString("shop_id");
        park = ParkType.valueOf(o.getInt("park"));
        name = o.getString("name");
        areaId = o.getString("area_id");
        pageUrl = o.getString("page_url");
        menu = o.getString("menu");
        // Only 1 reads as true; any other integer gives false and is written back as 0.
        medal = (o.getInt("medal") == 1);
        degitalprint = (o.getInt("degitalprint") == 1);
        originalgoods = (o.getInt("originalgoods") == 1);
        memorialphoto = (o.getInt("memorialphoto") == 1);
        delivery = (o.getInt("delivery") == 1);

        return this;
    }

    public JSONObject getJsonObject() throws JSONException
    {
        JSONObject json = new JSONObject();

        json.put("shop_id", id);
        // Throws NullPointerException if park was never set, as on an instance fresh from
        // newInstance.
        json.put("park", park.getInt());
        json.put("name", name);
        json.put("area_id", areaId);
        json.put("page_url", pageUrl);
        json.put("menu", menu);
        json.put("medal", (medal ? 1 : 0));
        json.put("degitalprint", (degitalprint ? 1 : 0));
        json.put("originalgoods", (originalgoods ? 1 : 0));
        json.put("memorialphoto", (memorialphoto ? 1 : 0));
        json.put("delivery", (delivery ? 1 : 0));

        return json;
    }
}
