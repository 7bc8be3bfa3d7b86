/*
 * Live status of one attraction parsed from JSON: run and FP periods, status codes, wait time,
 * update stamp and the user's push setting. A missing key makes the constructor throw
 * JSONException.
 */
package jp.pelvovo.tdralert.model;

import jp.pelvovo.tdralert.TDRAlert;

import org.json.JSONException;
import org.json.JSONObject;

public class Attraction {
  public String id;
  public int runStatus;
  public String runStart;
  public String runEnd;
  public int fpStatus;
  public String fpStart;
  public String fpEnd;
  public int waitTime;
  public String update;
  public PushIndividual userpush;

  public AttractionDef def;

  public Attraction(JSONObject obj) throws JSONException {
    id = obj.getString("atrc_id");
    runStatus = obj.getInt("run_status");
    runStart = obj.getString("run_start");
    runEnd = obj.getString("run_end");
    fpStatus = obj.getInt("fp_status");
    fpStart = obj.getString("fp_start");
    fpEnd = obj.getString("fp_end");
    waitTime = obj.getInt("wait_time");
    update = obj.getString("update");
    userpush = PushIndividual.valueOf(obj.getInt("userpush"));

    // Looked up through TDRAlert after the id is read, so it reflects whatever definitions
    // TDRAlert holds at construction time.
    def = TDRAlert.getAttractionDef(id);
  }
}
