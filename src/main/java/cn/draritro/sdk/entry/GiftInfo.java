/*
 * Parses the gift-list reply in one pass. parse checks the code, then parseGifts turns each array
 * into a list of rows. One class serves both as the container, with gifts and extraGifts set, and
 * as each row, where those two lists stay null.
 */
package cn.draritro.sdk.entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The gift-list reply {"code":0,"data":{"gifts":[...],"extra_gifts":[...]}} holds its gifts in gifts and
 * extraGifts; each gift is a GiftInfo with the row fields.
 */
public class GiftInfo {

    public List<GiftInfo> gifts;
    public List<GiftInfo> extraGifts;
    public int id;
    public String name;
    public String content;
    public int remainCount;
    public int canReceive;
    public String startTime;
    public String endTime;
    public String linkUrl;

    public static GiftInfo parse(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            // A non-zero code gives null. A missing code or data key throws, is caught below and
            // also ends in null.
            if (jo.getInt("code") != 0) {
                return null;
            }
            JSONObject data = jo.getJSONObject("data");
            GiftInfo result = new GiftInfo();
            // An absent array gives an empty list, never null, because parseGifts treats a null
            // array as zero rows.
            result.gifts = parseGifts(data.optJSONArray("gifts"));
            result.extraGifts = parseGifts(data.optJSONArray("extra_gifts"));
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static List<GiftInfo> parseGifts(JSONArray array) throws JSONException {
        List<GiftInfo> list = new ArrayList<GiftInfo>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject jo = array.getJSONObject(i);
            GiftInfo gift = new GiftInfo();
            // id is required: a row without an integer id throws and turns the whole parse into
            // null. The other fields fall back to an empty string or 0.
            gift.id = jo.getInt("id");
            gift.name = jo.optString("name");
            gift.content = jo.optString("content");
            gift.remainCount = jo.optInt("remain");
            gift.canReceive = jo.optInt("can_receive");
            gift.startTime = jo.optString("start_time");
            gift.endTime = jo.optString("end_time");
            gift.linkUrl = jo.optString("link_url");
            list.add(gift);
        }
        return list;
    }
}
