/*
 * Gson model of the button at the right of a title row. JSON keys are bound through the
 * SerializedName annotations, and unannotated fields use their own names. A key absent from the
 * JSON leaves its field at the Java default: false, 0 or null. Colours are kept as strings and
 * sizes as plain numbers, so converting them is up to whatever renders the button.
 */
package com.weibo.planetvideo.card.model.data;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.card.actions.BaseActionsWrapper;

/**
 * 标题行右侧的按钮：图标、文字、描边，尺寸单位为 dp
 */
public class TitleButtonData extends BaseActionsWrapper {
    /**
     * The two show flags default to false, so the icon or the text stays hidden unless the JSON
     * enables it.
     */
    @SerializedName("show_icon")
    private boolean showIcon;
    @SerializedName("show_text")
    private boolean showText;
    /**
     * Has no annotation, so it binds to the JSON key "width", as height, text and scheme bind to
     * their own names.
     */
    private int width;
    private int height;
    @SerializedName("corner_radius")
    private int cornerRadius;
    /**
     * Colour kept as the raw string from the JSON; nothing here checks its format.
     */
    @SerializedName("background_color")
    private String backgroundColor;
    @SerializedName("show_stroke")
    private boolean showStroke;
    @SerializedName("stroke_color")
    private String strokeColor;
    /**
     * The only fractional size, so it holds non-integer dp values that the int fields cannot.
     */
    @SerializedName("stroke_width")
    private float strokeWidth;
    @SerializedName("icon_width")
    private int iconWidth;
    @SerializedName("icon_height")
    private int iconHeight;
    @SerializedName("icon_url")
    private String iconUrl;
    private String text;
    @SerializedName("text_color")
    private String textColor;
    @SerializedName("text_size")
    private int textSize;
    /**
     * The button's own scheme, separate from the scheme of the title row that holds it.
     */
    private String scheme;

    public boolean isShowIcon() {
        return showIcon;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public boolean isShowText() {
        return showText;
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public boolean isShowStroke() {
        return showStroke;
    }

    public void setShowStroke(boolean showStroke) {
        this.showStroke = showStroke;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(String strokeColor) {
        this.strokeColor = strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getIconWidth() {
        return iconWidth;
    }

    public void setIconWidth(int iconWidth) {
        this.iconWidth = iconWidth;
    }

    public int getIconHeight() {
        return iconHeight;
    }

    public void setIconHeight(int iconHeight) {
        this.iconHeight = iconHeight;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }
}
