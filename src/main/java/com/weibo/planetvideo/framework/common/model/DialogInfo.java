/*
 * Serializable dialog settings: title, subtitle, content, button texts, plus flags for
 * single-button mode, cancelability and auto-dismiss.
 */
package com.weibo.planetvideo.framework.common.model;

import java.io.Serializable;

public class DialogInfo implements Serializable {

    public boolean isOneBtn = false;
    public boolean cancelable;
    public String title;
    public String subTitle;
    public String leftBtnText;
    public String rightBtnText;
    public String oneBtnText;
    public String content;
    public boolean isAutoDismiss;
}
