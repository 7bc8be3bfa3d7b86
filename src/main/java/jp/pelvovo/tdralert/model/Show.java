/*
 * Builds a show's live state from JSON: an update string, the push setting, one ShowTime per entry
 * of the "schedule" array in array order, and the ShowDef found through TDRAlert.getShowDef.
 */
package jp.pelvovo.tdralert.model;

import java.util.ArrayList;
import java.util.List;

import jp.pelvovo.tdralert.TDRAlert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Show {
    public String id;
    public PushIndividual userpush;
    public List<ShowTime> scheduleList;
    public String update;
    public ShowDef def;

    public Show(JSONObject json) throws JSONException
    {
        id = json.getString("show_id");
        update = json.getString("update");
        userpush = PushIndividual.valueOf(json.getInt("userpush"));

        scheduleList = new ArrayList<>();
        // A missing "schedule" key throws JSONException; an empty array gives an empty
        // scheduleList.
        JSONArray array = json.getJSONArray("schedule");
        for(int i=0; i<array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            scheduleList.add(new ShowTime(obj));
        }

        def = TDRAlert.getShowDef(id);
    }
}
