/*
 * Parses one past wait sample and turns its "HH:MM" string into minutes since midnight.
 */
package jp.pelvovo.tdralert.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PastWaitTime {
    public String hm;
    public int wait;
    public int time;

    public PastWaitTime(JSONObject json) throws JSONException
    {
        hm = json.getString("hm");
        wait = json.getInt("wait");

        time = 0;
        // Only a five-character hm is converted, e.g. "09:30" gives 9*60+30 = 570; any other
        // length leaves time at 0.
        if(hm.length() == 5)
            time = Integer.parseInt(hm.substring(0,2)) * 60 + Integer.parseInt(hm.substring(3,5));
    }
}
