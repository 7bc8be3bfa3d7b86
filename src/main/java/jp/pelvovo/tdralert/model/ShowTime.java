/*
 * Parses one performance slot of a show; all three keys are required, and a missing one makes
 * JSONObject throw JSONException.
 */
package jp.pelvovo.tdralert.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowTime {
    public int runStatus;
    public String runStart;
    public String runEnd;

    public ShowTime(JSONObject json) throws JSONException
    {
        runStatus = json.getInt("run_status");
        runStart = json.getString("run_start");
        runEnd = json.getString("run_end");
    }
}
