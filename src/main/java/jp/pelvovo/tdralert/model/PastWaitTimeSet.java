/*
 * Parses an optional fp_end string and one PastWaitTime per entry of the "times" array, kept in
 * array order.
 */
package jp.pelvovo.tdralert.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PastWaitTimeSet {
    public String fp_end = "";
    public List<PastWaitTime> times;

    public PastWaitTimeSet(JSONObject json) throws JSONException
    {
        // A missing fp_end keeps the empty-string default, while a missing "times" array throws
        // JSONException.
        if(json.has("fp_end"))
            fp_end = json.getString("fp_end");

        times = new ArrayList<>();
        JSONArray array = json.getJSONArray("times");
        for(int i=0; i<array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            times.add(new PastWaitTime(obj));
        }
    }
}
