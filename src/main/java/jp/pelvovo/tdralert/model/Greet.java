/*
 * Live state of one greeting, parsed from JSON together with its "schedule" array. The array
 * becomes a list of GreetTime in array order, and an empty array gives an empty list. The static
 * GreetDef is then looked up by id through TDRAlert.
 */
package jp.pelvovo.tdralert.model;

import java.util.ArrayList;
import java.util.List;

import jp.pelvovo.tdralert.TDRAlert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Greet {
  public String id;
  public List<GreetTime> scheduleList;
  public int waitTime;
  public String update;
  public PushIndividual userpush;

  public GreetDef def;

  public Greet(JSONObject obj) throws JSONException {
    id = obj.getString("greet_id");
    waitTime = obj.getInt("wait_time");
    update = obj.getString("update");
    userpush = PushIndividual.valueOf(obj.getInt("userpush"));

    scheduleList = new ArrayList<>();
    JSONArray list = obj.getJSONArray("schedule");
    for (int i = 0; i < list.length(); ++i) {
      scheduleList.add(new GreetTime(list.getJSONObject(i)));
    }

    def = TDRAlert.getGreetDef(id);
  }
}
