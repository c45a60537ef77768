/*
 * Reads a page's share request from JSON text into fields that are only read through getters,
 * because parse is the only code that fills them. Top-level keys are snake_case, and the nested
 * "content" object becomes a ShareContent.
 */
package com.weibo.planetvideo.jsbridge.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a page asks to be shared (setSharingContent).
 */
public class ShareParams {

    /**
     * Title, description, sms text and icon of the share, filled only by ShareParams.parse.
     */
    public static class ShareContent {
        private String title;
        private String description;
        private String sms;
        private String icon;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getSms() {
            return sms;
        }

        public String getIcon() {
            return icon;
        }
    }

    private String shareUrl;
    private ShareContent shareContent;
    private String sheetSubtitle;
    private String wechatImage;
    private String wechatMiniProgramPath;
    private String wechatMiniProgramPic;
    private String shareComposer;

    /**
     * Throws JSONException when the text is not a JSON object, but a missing key is not an error.
     * Each optString call passes null as its fallback, so an absent key leaves the field null
     * rather than an empty string.
     */
    public static ShareParams parse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        ShareParams params = new ShareParams();
        params.shareUrl = object.optString("share_url", null);
        // optJSONObject gives null when "content" is absent or is not an object; shareContent then
        // stays null, so callers of getShareContent must handle null.
        JSONObject content = object.optJSONObject("content");
        if (content != null) {
            ShareContent shareContent = new ShareContent();
            shareContent.title = content.optString("title", null);
            shareContent.description = content.optString("description", null);
            shareContent.sms = content.optString("sms", null);
            shareContent.icon = content.optString("icon", null);
            params.shareContent = shareContent;
        }
        params.sheetSubtitle = object.optString("sheet_subtitle", null);
        params.wechatImage = object.optString("wechat_image", null);
        params.wechatMiniProgramPath = object.optString("wechat_mini_program_path", null);
        params.wechatMiniProgramPic = object.optString("wechat_mini_program_pic", null);
        params.shareComposer = object.optString("share_composer", null);
        return params;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public ShareContent getShareContent() {
        return shareContent;
    }

    public String getSheetSubtitle() {
        return sheetSubtitle;
    }

    public String getWechatImage() {
        return wechatImage;
    }

    public String getWechatMiniProgramPath() {
        return wechatMiniProgramPath;
    }

    public String getWechatMiniProgramPic() {
        return wechatMiniProgramPic;
    }

    public String getShareComposer() {
        return shareComposer;
    }
}
