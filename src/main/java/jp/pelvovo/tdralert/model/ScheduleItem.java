/*
 * Holds one scheduled alarm and serializes it to and from JSON through ISharedModel. Field names
 * differ from keys: divId is stored as "atrc_id" and alarmTime as "ride_time", so both methods
 * must keep the same mapping.
 */
package jp.pelvovo.tdralert.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleItem implements ISharedModel<ScheduleItem>{
    public String uuid;
    public long alarmTime;
    public String divId;
    public ScheduleCategory category;
    public int requestCode;
    public String name;
    public int timespan;

    public ScheduleItem newInstance()
    {
        return new ScheduleItem();
    }

    public ScheduleItem setJsonObject(JSONObject o) throws JSONException
    {
        uuid = o.getString("uuid");
        divId = o.getString("atrc_id");
        alarmTime = o.getLong("ride_time");
        requestCode = o.getInt("request_code");
        category = ScheduleCategory.valueOf(o.getInt("category"));

        // name and timespan are optional on reading; when absent they keep their current values,
        // null and 0 on a fresh instance.
        if(o.has("name"))
            name = o.getString("name");
        if(o.has("timespan"))
            timespan = o.getInt("timespan");

        return this;
    }

    public JSONObject getJsonObject() throws JSONException
    {
        JSONObject json = new JSONObject();

        json.put("uuid", uuid);
        json.put("atrc_id", divId);
        json.put("ride_time", alarmTime);
        json.put("request_code", requestCode);
        json.put("category", category.getInt());
        // JSONObject.put with a null value removes the key, so a null name is not written and
        // reads back as absent.
        json.put("name", name);
        json.put("timespan", timespan);

        return json;
    }
}
