/*
 * Builds a restaurant's live status from one JSON object, then attaches its static definition by
 * looking up restaurant_id through TDRAlert.getRestaurantDef.
 */
package jp.pelvovo.tdralert.model;

import jp.pelvovo.tdralert.TDRAlert;

import org.json.JSONException;
import org.json.JSONObject;

public class Restaurant {
    public String id;
    public PushIndividual userpush;
    public int waitTime;
    public int runStatus;
    public String runStart;
    public String runEnd;
    public String update;
    public RestaurantDef def;

    public Restaurant(JSONObject json) throws JSONException
    {
        id = json.getString("restaurant_id");
        runStatus = json.getInt("run_status");
        runStart = json.getString("run_start");
        runEnd = json.getString("run_end");
        waitTime = json.getInt("wait_time");
        update = json.getString("update");
        // An unknown code throws IllegalArgumentException, which is unchecked and passes outside
        // the declared JSONException.
        userpush = PushIndividual.valueOf(json.getInt("userpush"));

        def = TDRAlert.getRestaurantDef(id);
    }
}
