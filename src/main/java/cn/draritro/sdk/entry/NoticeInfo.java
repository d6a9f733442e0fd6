/*
 * Reads a notice object once in its constructor into read-only values for the getters. Missing
 * keys give 0 for the id and empty strings for the rest, so no getter returns null.
 */
package cn.draritro.sdk.entry;

import org.json.JSONObject;

/**
 * The init notice: {"id","title","content","portrait_image","landscape_image","detail_url","open_type"}.
 */
public class NoticeInfo {

    private int noticeId;
    private String title;
    private String content;
    private String portraitImageUrl;
    private String landscapeImageUrl;
    private String detailUrl;
    private String openType;

    public NoticeInfo(JSONObject jo) {
        noticeId = jo.optInt("id");
        title = jo.optString("title");
        content = jo.optString("content");
        portraitImageUrl = jo.optString("portrait_image");
        landscapeImageUrl = jo.optString("landscape_image");
        detailUrl = jo.optString("detail_url");
        // open_type is read as a string here, while InitResult reads the notice-bar open_type as
        // an int. optString turns a numeric value into its text.
        openType = jo.optString("open_type");
    }

    public int getNoticeId() {
        return noticeId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPortraitImageUrl() {
        return portraitImageUrl;
    }

    public String getLandscapeImageUrl() {
        return landscapeImageUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getOpenType() {
        return openType;
    }
}
