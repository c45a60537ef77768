/*
 * Plain holder for an upgrade-check response, with one getter and setter per field. UpgradeManager
 * reads need_update and strategy to decide whether to prompt, and UpgradeDialog reads the text
 * fields and update_url.
 */
package com.weibo.planetvideo.upgrade;

import com.weibo.planetvideo.framework.base.BaseType;

/**
 * 应用升级实体类
 */
public class AppUpgrade extends BaseType {
    int need_update; //0-无，1-有
    /**
     * Read by UpgradeManager: 0 suppresses the dialog unless the force_update feature flag is on;
     * any other value allows it, subject to the once-a-day check.
     */
    int strategy;
    String new_version; //版本号
    String title; //标题，无数据显示默认标题
    String content; //描述
    /**
     * Used only as a fallback when opening the app store page throws.
     */
    String update_url; //升级地址

    /**
     * Both replace the layout's default button labels when non-empty; the cancel label is skipped
     * when force update is on because that view is hidden.
     */
    String cancel_title;
    String confirm_title;

    public int getNeed_update() {
        return need_update;
    }

    public void setNeed_update(int need_update) {
        this.need_update = need_update;
    }

    public int getStrategy() {
        return strategy;
    }

    public void setStrategy(int strategy) {
        this.strategy = strategy;
    }

    public String getNew_version() {
        return new_version;
    }

    public void setNew_version(String new_version) {
        this.new_version = new_version;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUpdate_url() {
        return update_url;
    }

    public void setUpdate_url(String update_url) {
        this.update_url = update_url;
    }

    public String getCancel_title() {
        return cancel_title;
    }

    public void setCancel_title(String cancel_title) {
        this.cancel_title = cancel_title;
    }

    public String getConfirm_title() {
        return confirm_title;
    }

    public void setConfirm_title(String confirm_title) {
        this.confirm_title = confirm_title;
    }
}
