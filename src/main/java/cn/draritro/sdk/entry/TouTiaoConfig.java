/*
 * Reads a tracking config once: status defaults to 0, and events starts empty and receives one
 * string per array element.
 */
package cn.draritro.sdk.entry;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracking settings {"status":1,"events":["register"]}.
 */
public class TouTiaoConfig {

    private int status;
    private List<String> events = new ArrayList<String>();

    public TouTiaoConfig(JSONObject jo) {
        status = jo.optInt("status");
        JSONArray array = jo.optJSONArray("events");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // optString turns each element into text, so the list length matches the array
                // length.
                events.add(array.optString(i));
            }
        }
    }

    public int getStatus() {
        return status;
    }

    public List<String> getEvents() {
        return events;
    }
}
