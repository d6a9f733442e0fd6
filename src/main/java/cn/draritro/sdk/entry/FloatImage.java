/*
 * Reads one JSON object once in the constructor. A missing url or title becomes an empty string,
 * but a missing closed_url stays null, so an absent closed image shows up as null.
 */
package cn.draritro.sdk.entry;

import org.json.JSONObject;

/**
 * A float-ball menu image {"url","closed_url","title"}; the icon uses only "url".
 */
public class FloatImage {

    private String url;
    private String closedUrl;
    private String title;

    public FloatImage(JSONObject jo) {
        url = jo.optString("url");
        closedUrl = jo.optString("closed_url", null);
        title = jo.optString("title");
    }

    public String getUrl() {
        return url;
    }

    public String getClosedUrl() {
        return closedUrl;
    }

    public String getTitle() {
        return title;
    }
}
