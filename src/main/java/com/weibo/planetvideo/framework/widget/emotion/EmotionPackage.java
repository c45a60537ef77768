/*
 * Describes one group of emotions and how it is filled from JSON. A package is either built empty
 * and set field by field, or parsed from a JSON string plus the folder that holds its images. In
 * the second case initFromJsonObject copies the group fields and builds the emotion list. Only
 * emotions whose image file exists under that folder are kept, each pointing at its file through
 * localPath.
 */
package com.weibo.planetvideo.framework.widget.emotion;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmotionPackage implements Serializable {
    private int id;
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private long version;
    private String url;

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    private String packageId;
    /**
     * Numeric codes for the group type; the type field itself stores the raw int read from
     * group_type.
     */
    public static enum TYPE {
        DEFAULT(0),
        EXTEND(1);

        public int value;
        TYPE(int value) {
            this.value = value;
        }
    }

    private boolean isDisplayOnly;
    public boolean isDisplayOnly() {
        return isDisplayOnly;
    }

    public void setDisplayOnly(boolean displayOnly) {
        isDisplayOnly = displayOnly;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameCn() {
        return nameCn;
    }

    public void setNameCn(String nameCn) {
        this.nameCn = nameCn;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getNameTw() {
        return nameTw;
    }

    public void setNameTw(String nameTw) {
        this.nameTw = nameTw;
    }

    private String name;
    private String nameCn;
    private String nameEn;
    private String nameTw;

    public ArrayList<Emotion> getEmotions() {
        return emotions;
    }

    public void setEmotions(ArrayList<Emotion> emotions) {
        this.emotions = emotions;
    }

    private ArrayList<Emotion> emotions;

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    private int pages;

    public String getJsonFilePath() {
        return JsonFilePath;
    }

    public void setJsonFilePath(String jsonFilePath) {
        JsonFilePath = jsonFilePath;
    }

    private String JsonFilePath;


    private int order;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public EmotionPackage() {
    }

    /**
     * The path is stored after parsing, even when the JSON fails to parse.
     */
    public EmotionPackage(String jsonString,String jsonFilePath) {
        initFromJsonString(jsonString,jsonFilePath);
        JsonFilePath = jsonFilePath;
    }

    public void initFromJsonString(String jsonString,String jsonFilePath) {
        try {
            // JSON syntax errors, and anything thrown while fields are filled, end up in the catch
            // below, which can leave the package partly filled.
            JSONObject jsonObject = new JSONObject(jsonString);
            initFromJsonObject(jsonObject,jsonFilePath);
        } catch (Exception e) {
            // malformed package data is ignored
        }
    }

    public void initFromJsonObject(JSONObject jsonObject,String jsonFilePath) {
        if (jsonObject == null) {
            return;
        }

        // optString gives an empty string for a missing key; packageId and url are taken from JSON
        // only while still empty, which keeps values set earlier.
        String packageId = jsonObject.optString("id");
        if (TextUtils.isEmpty(this.packageId)) {
            this.setPackageId(packageId);
        }
        // Unlike id and url, the version, flag, type and names are overwritten on every call; a
        // missing key gives 0 or an empty string.
        long version = jsonObject.optLong("version");
        setVersion(version);

        if (TextUtils.isEmpty(this.url)) {
            String url = jsonObject.optString("download_url");
            setUrl(url);
        }
        int displayOnly = jsonObject.optInt("display_only");
        // Only the value 1 means display-only; 0, a missing key or any other number gives false.
        setDisplayOnly(displayOnly == 1);
        int type = jsonObject.optInt("group_type");
        setType(type);

        String name = jsonObject.optString("group_name");
        setName(name);

        String nameCn = jsonObject.optString("group_name_cn");
        setNameCn(nameCn);

        String nameEn = jsonObject.optString("group_name_en");
        setNameEn(nameEn);

        String nameTw = jsonObject.optString("group_name_tw");
        setNameTw(nameTw);

        JSONArray emotionArray = jsonObject.optJSONArray("emoticons");
        // Without an emoticons array the previous emotion list is left unchanged; with one, it is
        // replaced even if no entry survives.
        if (emotionArray != null) {
            int length = emotionArray.length();
            this.emotions = new ArrayList<Emotion>(length);
            // an entry that is not an object is skipped
            JSONObject emotionJsonObject = null;
            for (int i = 0; i < length; i++) {
                try {
                    emotionJsonObject = emotionArray.getJSONObject(i);
                } catch (JSONException e) {
                    continue;
                }

                Emotion emotion = new Emotion();

                emotion.setChsName(emotionJsonObject.optString("chs"));
                emotion.setChtName(emotionJsonObject.optString("cht"));
                emotion.setEnName(emotionJsonObject.optString("en"));
                String imageFileName = emotionJsonObject.optString("png");
                // Example: folder /a/pkg and png smile.png give /a/pkg/smile.png, which is kept
                // only if that file exists; resId stays -1, so these emotions compare by name.
                if(!TextUtils.isEmpty(imageFileName) && new File(jsonFilePath + "/" + imageFileName).exists()) {
                    emotion.setLocalPath(jsonFilePath + "/" + imageFileName);
                    this.emotions.add(emotion);
                }
            }
        }
    }
}
