/*
 * Turns the guide-list reply into a list of GuideItem rows, copying url, title and time from each
 * element in array order.
 */
package cn.draritro.sdk.entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One guide row; the guide-list reply is {"code":0,"data":[{"title","time","url"}, ...]}.
 */
public class GuideItem {

    public String url;
    public String title;
    public String time;

    public static List<GuideItem> parseList(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            // A non-zero code returns null. A missing code, or a data value that is not an array,
            // throws and also ends in null.
            if (jo.getInt("code") != 0) {
                return null;
            }
            JSONArray array = jo.getJSONArray("data");
            List<GuideItem> list = new ArrayList<GuideItem>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                GuideItem guide = new GuideItem();
                // Missing row keys become empty strings, so each element still yields an item.
                guide.url = item.optString("url");
                guide.title = item.optString("title");
                guide.time = item.optString("time");
                list.add(guide);
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
