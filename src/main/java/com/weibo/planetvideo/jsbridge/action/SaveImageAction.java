/*
 * Saves an image sent by a web page into the app's external "iamges" files directory and the
 * gallery. When type is "base64", saveImg decodes the image_url value and writes it on the calling
 * thread; otherwise SaveNetPicTask downloads it on a high-IO executor. Both paths name the file by
 * the MD5 of the input string plus ".jpg", so the same input always maps to the same file. The
 * typeUrl and fileOutputStream fields keep state between calls on the same instance.
 */
package com.weibo.planetvideo.jsbridge.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.sina.wbs.utils.Md5Utils;
import com.weibo.exttask.AsyncTaskRunner;
import com.weibo.exttask.AsyncUtils;
import com.weibo.exttask.ExtendedAsyncTask;
import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.framework.utils.MediaUtils;
import com.weibo.planetvideo.jsbridge.JSBridgeStatusCode;
import com.weibo.planetvideo.jsbridge.base.BaseBridgeAction;
import com.weibo.planetvideo.jsbridge.models.JsBridgeRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class SaveImageAction extends BaseBridgeAction {

    private WeakReference<Context> mContextWeakReference = null;
    /**
     * Kept as a field: saveImg sets it to null after a successful close, and its finally block
     * closes it if it is still set.
     */
    private FileOutputStream fileOutputStream;
    /**
     * Assigned only when "type" is present, so a value from an earlier request on this instance
     * carries over.
     */
    private String typeUrl;

    @Override
    public void startAction(StatisticsActivity activity, JsBridgeRequest request) {
        String params = request.getParams();
        if (TextUtils.isEmpty(params)) {
            setFailureResult(JSBridgeStatusCode.STATUS_CODE_INTERNAL_ERROR, "no image url");
            return;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(params);
        } catch (Exception e) {
            LogUtils.e(e);
        }

        // Unparsable JSON or a missing image_url both fail with INTERNAL_ERROR "no image url".
        if (jsonObject != null && jsonObject.has("image_url")) {
            mContextWeakReference = new WeakReference<Context>(activity);
            String netPicUrl = jsonObject.optString("image_url");
            if (jsonObject.has("type")) {
                typeUrl = jsonObject.optString("type");
            }
            if (typeUrl != null && typeUrl.equals("base64")) {
                saveImg(netPicUrl);
            } else {
                // Low storage and an empty URL both report the same "no space in storage" message.
                if (!AppHelper.isStorageEnough() || TextUtils.isEmpty(netPicUrl)) {
                    setFailureResult(JSBridgeStatusCode.STATUS_CODE_NO_RESULT, "no space in storage");
                } else {
                    SaveNetPicTask saveNetPicTask = new SaveNetPicTask(netPicUrl);
                    AsyncTaskRunner.getInstance().execute(saveNetPicTask, AsyncUtils.Business.HIGH_IO);
                }
            }
        } else {
            setFailureResult(JSBridgeStatusCode.STATUS_CODE_INTERNAL_ERROR, "no image url");
            return;
        }
    }

    private class SaveNetPicTask extends ExtendedAsyncTask<Void, Void, Boolean> {

        private final String mNetPicUrl;

        SaveNetPicTask(String mNetPicUrl) {
            this.mNetPicUrl = mNetPicUrl;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            File file;
            Boolean result = false;
            if (!TextUtils.isEmpty(mNetPicUrl)) {
                // If a file with this MD5 name already exists, the task returns true without
                // downloading, so saving the same URL again succeeds at once.
                String xName = Md5Utils.stringMd5(mNetPicUrl) + ".jpg";
                String path = BaseApp.getApp().getExternalFilesDir("iamges").getAbsolutePath();
                File checkFile = new File(path, xName);
                if (checkFile.exists()) return true;
                try {
                    // Blocks for up to 30 seconds on the loader; an interrupt, a failed load or a
                    // timeout is logged and leaves result false.
                    file = ImageLoader.with(getActivity()).load(mNetPicUrl).override(Integer.MIN_VALUE, Integer.MIN_VALUE).get(30L, TimeUnit.SECONDS);
                    if (file != null) {
                        // Copies the downloaded file into the gallery under the same directory and
                        // name, and the copy's outcome becomes the task result.
                        result = MediaUtils.copyFileToGallery(getActivity(), file, path, xName);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // A null or false result becomes NO_RESULT "download image fail".
            if (success != null && success) {
                setSuccessfulResult(null);
            } else {
                setFailureResult(JSBridgeStatusCode.STATUS_CODE_NO_RESULT, "download image fail");
            }
        }
    }

    private void saveImg(String netPicUrl) {
        byte[] decodedString = Base64.decode(netPicUrl, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        if (bitmap != null) {
            // The file name is the MD5 of the whole base64 string, and the directory is created if
            // it is missing.
            String xName = Md5Utils.stringMd5(netPicUrl) + ".jpg";
            String path = BaseApp.getApp().getExternalFilesDir("iamges").getAbsolutePath();
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            File fileImage = new File(path, xName);
            try {
                if (fileOutputStream == null) {
                    fileOutputStream = new FileOutputStream(fileImage); // 初始化输出流
                }
                // The bitmap is written as JPEG at quality 90, flushed and closed, then added to
                // the gallery before success is reported.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream); // 把位图输出到指定的文件中
                fileOutputStream.flush();
                fileOutputStream.close();   //关闭输出流
                MediaUtils.insertImageToGallery(getActivity(), fileImage);
                setSuccessfulResult(null);
                // Setting the field to null after success keeps finally from closing the stream
                // again, and the next call opens a fresh stream for its own file.
                fileOutputStream = null;
            } catch (Exception e) {
                e.printStackTrace();
                setFailureResult(JSBridgeStatusCode.STATUS_CODE_NO_RESULT, "download image failqqqq");
            } finally {
                if (bitmap != null) {
                    // The bitmap is recycled once the write has finished, whether it succeeded or
                    // failed.
                    bitmap.recycle();
                }
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
