/*
 * Builds a shop's live status from one JSON object and attaches the ShopDef found through
 * TDRAlert.getShopDef by shop_id; unlike Restaurant it carries no wait time.
 */
package jp.pelvovo.tdralert.model;

import jp.pelvovo.tdralert.TDRAlert;

import org.json.JSONException;
import org.json.JSONObject;

public class Shop {
    public String id;
    public PushIndividual userpush;
    public int runStatus;
    public String runStart;
    public String runEnd;
    public String update;
    public ShopDef def;

    public Shop(JSONObject json) throws JSONException
    {
        id = json.getString("shop_id");
        runStatus = json.getInt("run_status");
        runStart = json.getString("run_start");
        runEnd = json.getString("run_end");
        update = json.getString("update");
        // An unknown code throws the unchecked IllegalArgumentException.
        userpush = PushIndividual.valueOf(json.getInt("userpush"));

        def = TDRAlert.getShopDef(id);
    }
}
