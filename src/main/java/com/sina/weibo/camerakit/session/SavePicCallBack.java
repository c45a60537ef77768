/*
 * Reports whether saving a picture succeeded.
 */
package com.sina.weibo.camerakit.session;

public interface SavePicCallBack {
    void onSavePicture(boolean success);
}
