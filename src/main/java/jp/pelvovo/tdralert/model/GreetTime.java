/*
 * One greeting time slot: a status code plus start and end strings, all read from required JSON
 * keys.
 */
package jp.pelvovo.tdralert.model;

import org.json.JSONException;
import org.json.JSONObject;

public class GreetTime {
  public int runStatus;
  public String runStart;
  public String runEnd;

  public GreetTime(JSONObject obj) throws JSONException {
    runStatus = obj.getInt("run_status");
    runStart = obj.getString("run_start");
    runEnd = obj.getString("run_end");
  }
}
