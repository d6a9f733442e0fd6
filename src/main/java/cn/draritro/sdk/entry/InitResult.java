/*
 * Parses the init reply into one object. code and msg are always read. Only when data is an object
 * are the float images, icon, notice, tracking config, notice bar, eight URL or text settings and
 * six integer switches filled in. Nested objects are handed to the FloatImage, NoticeInfo and
 * TouTiaoConfig constructors. A non-zero code still produces a result, so telling success from
 * failure is left to getCode.
 */
package cn.draritro.sdk.entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The init reply: {"code":0,"msg":...,"data":{switches, URLs, float_images, icon, notice, notice_bar, toutiao}}.
 */
public class InitResult {

    /**
     * Raw notice_bar object, kept next to the four values parsed from it. It is null when the
     * reply has no notice_bar object.
     */
    public JSONObject noticeInfo;
    public String noticeContent;
    /**
     * Null, not empty, when notice_bar has no target key.
     */
    public String noticeTarget;
    public int noticeActionType;
    public int noticeOpenType;

    private int code;
    private String message;
    /**
     * Stays null when there is no float_images array, which is different from the empty list an
     * empty array gives.
     */
    private List<FloatImage> floatImages;
    private FloatImage icon;
    private NoticeInfo notice;
    private TouTiaoConfig touTiaoConfig;
    private String gmUrl;
    private String gmDetail;
    private String helpUrl;
    private String forgetPasswordUrl;
    private String registerAgreementUrl;
    private String customerServiceText;
    private String customerServiceUrl;
    private String hotUrl;
    private int phoneSwitch;
    private int fastRegisterSwitch;
    private int registerSwitch;
    private int registerType;
    private int autoPasswordSwitch;
    private int registerMode;

    public static InitResult parse(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            InitResult result = new InitResult();
            // getInt is strict: a reply without an integer code throws, and parse returns null.
            result.code = jo.getInt("code");
            result.message = jo.optString("msg");
            // When data is missing or not an object, every field below keeps its default of null
            // or 0.
            JSONObject data = jo.optJSONObject("data");
            if (data != null) {
                JSONArray images = data.optJSONArray("float_images");
                if (images != null) {
                    result.floatImages = new ArrayList<FloatImage>();
                    for (int i = 0; i < images.length(); i++) {
                        // getJSONObject throws on an element that is not an object, and that fails
                        // the whole parse instead of skipping the element.
                        result.floatImages.add(new FloatImage(images.getJSONObject(i)));
                    }
                }
                // has followed by getJSONObject means a present key whose value is not an object
                // throws and fails the parse. This differs from the optJSONObject used for
                // notice_bar below.
                if (data.has("icon")) {
                    result.icon = new FloatImage(data.getJSONObject("icon"));
                }
                if (data.has("notice")) {
                    result.notice = new NoticeInfo(data.getJSONObject("notice"));
                }
                if (data.has("toutiao")) {
                    result.touTiaoConfig = new TouTiaoConfig(data.getJSONObject("toutiao"));
                }
                // optJSONObject returns null for a missing or non-object notice_bar. The four
                // derived fields are set only when it is an object; otherwise they keep null and
                // 0.
                result.noticeInfo = data.optJSONObject("notice_bar");
                if (result.noticeInfo != null) {
                    result.noticeContent = result.noticeInfo.optString("content");
                    result.noticeTarget = result.noticeInfo.optString("target", null);
                    result.noticeActionType = result.noticeInfo.optInt("action_type");
                    result.noticeOpenType = result.noticeInfo.optInt("open_type");
                }
                // optString gives an empty string for a missing key, so these getters return ""
                // rather than null whenever data was present.
                result.gmUrl = data.optString("gm_url");
                result.gmDetail = data.optString("gm_detail");
                result.helpUrl = data.optString("help_url");
                result.forgetPasswordUrl = data.optString("forget_password_url");
                result.registerAgreementUrl = data.optString("register_agreement_url");
                result.customerServiceText = data.optString("customer_service_text");
                result.customerServiceUrl = data.optString("customer_service_url");
                result.hotUrl = data.optString("hot_url");
                // The six switch and mode values default to 0 when a key is missing; this class
                // does not interpret them.
                result.phoneSwitch = data.optInt("phone_switch");
                result.fastRegisterSwitch = data.optInt("fast_register_switch");
                result.registerSwitch = data.optInt("register_switch");
                result.registerType = data.optInt("register_type");
                result.autoPasswordSwitch = data.optInt("auto_password_switch");
                result.registerMode = data.optInt("register_mode");
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<FloatImage> getFloatImages() {
        return floatImages;
    }

    public FloatImage getIcon() {
        return icon;
    }

    public NoticeInfo getNotice() {
        return notice;
    }

    public TouTiaoConfig getTouTiaoConfig() {
        return touTiaoConfig;
    }

    public String getGmUrl() {
        return gmUrl;
    }

    public String getGmDetail() {
        return gmDetail;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public String getForgetPasswordUrl() {
        return forgetPasswordUrl;
    }

    public String getRegisterAgreementUrl() {
        return registerAgreementUrl;
    }

    public String getCustomerServiceText() {
        return customerServiceText;
    }

    public String getCustomerServiceUrl() {
        return customerServiceUrl;
    }

    public String getHotUrl() {
        return hotUrl;
    }

    public int getPhoneSwitch() {
        return phoneSwitch;
    }

    public int getFastRegisterSwitch() {
        return fastRegisterSwitch;
    }

    public int getRegisterSwitch() {
        return registerSwitch;
    }

    public int getRegisterType() {
        return registerType;
    }

    public int getAutoPasswordSwitch() {
        return autoPasswordSwitch;
    }

    public int getRegisterMode() {
        return registerMode;
    }
}
