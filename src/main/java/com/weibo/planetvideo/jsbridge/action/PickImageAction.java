/*
 * Lets a web page pick an image from the device gallery and get it back either as base64 or as
 * local resource ids. startAction reads count, filter, crop, domain and return_ids, registers a
 * listener for the activity result, and opens the system picker when storage permission is
 * granted. onAlbumResultAction reads the chosen row from MediaStore and hands it to LoadImageTask,
 * which runs on a low-IO executor. The task downscales each picture through cutPic, encodes or
 * registers it, and delivers the status in onPostExecute. The domain and isReturnResIds fields
 * carry request state from startAction into the task.
 */
package com.weibo.planetvideo.jsbridge.action;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.weibo.exttask.AsyncTaskRunner;
import com.weibo.exttask.AsyncUtils;
import com.weibo.exttask.ExtendedAsyncTask;
import com.weibo.planetvideo.browser.R;
import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.model.PicInfo;
import com.weibo.planetvideo.framework.permission.PermissionsUtil;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.utils.Base642;
import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.framework.utils.MediaUtils;
import com.weibo.planetvideo.jsbridge.JSBridgeStatusCode;
import com.weibo.planetvideo.jsbridge.base.BaseBridgeAction;
import com.weibo.planetvideo.jsbridge.listener.BrowserEventListener;
import com.weibo.planetvideo.jsbridge.localresource.LocalResourceManager;
import com.weibo.planetvideo.jsbridge.localresource.ResourceInfo;
import com.weibo.planetvideo.jsbridge.models.JsBridgeRequest;
import com.weibo.planetvideo.jsbridge.models.JsBridgeStatus;
import com.weibo.planetvideo.jsbridge.webutil.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickImageAction extends BaseBridgeAction {
    /**
     * Request code that ties the picker launch in openImagePicker to the listener's check in
     * onActivityResult.
     */
    public static final int CHOICE_PIC_ACTION = 1001;
    public static final String PIC_SELECT = "composer_pic_select";
    public static final String MAX_PIC = "pic_selected_max";
    public static final String SHOW_DETAIL = "show_detail";
    private static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final String IMAGE_ORDER_BY = MediaStore.Images.Media.DATE_TAKEN + " DESC";

    /**
     * Projection for the gallery query; MediaUtils.cursorToPicInfo builds a PicInfo from a row
     * with these columns.
     */
    private static String[] ImageSelection = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.ImageColumns.LATITUDE,
            MediaStore.Images.ImageColumns.LONGITUDE,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.ImageColumns.ORIENTATION,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT,
    };
    /**
     * Read from "return_ids" but forced to true when more than one picture is requested; it
     * chooses between resource ids and base64 in LoadImageTask.
     */
    private boolean isReturnResIds;
    /**
     * Scope passed to LocalResourceManager.registerResource; it is "" when the key is absent.
     */
    private String domain;

    @Override
    public void startAction(final StatisticsActivity activity, JsBridgeRequest request) {
        String params = request.getParams();
        // Empty params end the action without setting any result.
        if (TextUtils.isEmpty(params)) {
            return;
        }

        int maxPic = 1;
        boolean showDetail = false;
        boolean shouldCut = false;
        JSONObject jsonObject = null;
        // Invalid JSON leaves jsonObject null, so the defaults stand: one picture, no filter, no
        // crop.
        try {
            jsonObject = new JSONObject(params);
        } catch (Exception e) {
        }
        if (jsonObject != null) {
            domain = jsonObject.optString("domain");
            // optInt gives 0 when "count" is missing; the clamp below lifts that to 1.
            maxPic = jsonObject.optInt("count");
            showDetail = jsonObject.optBoolean("filter");
            shouldCut = jsonObject.optBoolean("crop");
            isReturnResIds = jsonObject.optBoolean("return_ids");
        }

        // handleBase64 writes every picture to the same "base64" key, so more than one picture can
        // only come back as ids; for example, count 3 with return_ids false still returns ids.
        if (maxPic > 1 && !isReturnResIds) {
            isReturnResIds = true;
        }

        // Zero or negative counts become 1, so count -2 asks the picker for one picture.
        if (maxPic < 1) {
            maxPic = 1;
        }

        final int finalMaxPic = maxPic;
        final boolean finalShowDetail = showDetail;
        final boolean finalCutPic = shouldCut;
        // The listener is added before the picker opens so that the result reaches this action; it
        // ignores every request code except CHOICE_PIC_ACTION.
        addBrowserEventListener(new BrowserEventListener() {
            @Override
            public void onStateChanged(int state) {

            }

            @Override
            public void onEvent(int eventCode, Bundle params) {

            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == CHOICE_PIC_ACTION) {
                    onAlbumResultAction(activity, resultCode, data);
                }
            }
        });

        // Without storage permission, permission is requested and the action fails at once as
        // SERVICE_FORBIDDEN; the page has to call again once permission is granted.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            openImagePicker(activity, finalMaxPic, finalShowDetail, finalCutPic);
        } else {
            PermissionsUtil.requestPermissions("\u661f\u7403\u89c6\u9891\u4f20\u56fe\u7247\u9700\u83b7\u53d6\u5b58\u50a8\u6743\u9650\uff0c\u662f\u5426\u5141\u8bb8\uff1f", activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            setFailureResult(JSBridgeStatusCode.STATUS_CODE_SERVICE_FORBIDDEN, "service for selected domain is denied");
        }
    }

    /**
     * 处理相册选图结果
     */
    private void onAlbumResultAction(Activity activity, int resultCode, Intent data) {
        // A non-OK result code or a null intent is reported as cancelled.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            // Only the first row is read, so at most one picture reaches loadImage. A null or
            // empty cursor fails with NO_RESULT.
            Cursor cursor = activity.getContentResolver().query(uri, ImageSelection, null, null, IMAGE_ORDER_BY);
            ArrayList<PicInfo> picInfos = new ArrayList<>();
            if (cursor != null && cursor.moveToFirst()) {
                PicInfo info = MediaUtils.cursorToPicInfo(activity, cursor);
                picInfos.add(info);
                loadImage(activity, picInfos);
                cursor.close();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                setFailureResult(JSBridgeStatusCode.STATUS_CODE_NO_RESULT, "no image selected");
            }
        } else {
            setCancelledResult();
        }
    }

    private void openImagePicker(Activity activity, int maxPic, boolean showDetail, boolean shouldCut) {
        Bundle bundle = new Bundle();
        bundle.putInt(MAX_PIC, maxPic);
        bundle.putBoolean(SHOW_DETAIL, showDetail);
        bundle.putInt("media_type", 1);  //仅显示图片
        // Router navigates from a StatisticsContext; for other activities no picker opens.
        if (activity instanceof StatisticsContext) {
            StatisticsContext context = (StatisticsContext) activity;
            // ACTION_PICK on external images, carrying the bundle with the max count, the detail
            // flag and the media type.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            Router.getInstance().build(intent)
                    .setAnimations(R.anim.slide_bottom_in, R.anim.fake)
                    .setExtras(bundle)
                    .setRequestCode(CHOICE_PIC_ACTION)
                    .navigate(context);
        }
    }

    private void loadImage(Context activity, ArrayList<PicInfo> pictures) {
        // The task copies isReturnResIds at construction, so later changes to the field do not
        // reach a running task.
        LoadImageTask task = new LoadImageTask(activity, pictures, isReturnResIds);
        AsyncTaskRunner.getInstance().execute(task, AsyncUtils.Business.LOW_IO);
    }

    private void cutPic(PicInfo pic, Context context) {
        // Null pictures and pictures marked original are left as they are, so their output path is
        // whatever the PicInfo already holds.
        if (null == pic || pic.original) {
            return;
        }
        FileOutputStream fos = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pic.originalPath,
                    opts);
            // When either side exceeds 1500 px, ratio is the longer side divided by 1500;
            // otherwise it is -1, which means no resampling. For 4000x3000, ratio is 2.67 and
            // inSampleSize becomes 2, so the decoder returns about 2000x1500.
            float ratio = (opts.outWidth > 1500 || opts.outHeight > 1500) ? ((opts.outWidth > opts.outHeight
                    ? opts.outWidth : opts.outHeight) / 1500F) : -1;
            if (ratio != -1) {
                if (ratio < 1) {
                    ratio = 1;
                }
                opts.inJustDecodeBounds = false;
                opts.inSampleSize = (int) ratio;
                Bitmap bit = BitmapFactory.decodeFile(pic.originalPath,
                        opts);
                // The file name is the current time in milliseconds plus "cut.jpg", and mkdirs
                // makes sure the cache directory exists first.
                final String cutFileName = Calendar.getInstance().getTimeInMillis()
                        + "cut.jpg";
                new File(context.getCacheDir().getPath()).mkdirs();
                File cutPic = new File(context.getCacheDir().getPath() + "/"
                        + cutFileName);
                cutPic.createNewFile();
                fos = new FileOutputStream(cutPic);
                // JPEG at quality 80; scalePath points at the new file only if the file exists and
                // is non-empty.
                bit.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.flush();
                if (cutPic.exists() && cutPic.length() > 0) {
                    pic.scalePath = cutPic.getPath();
                }
            }
            // Pictures within 1500 px fall back to their original path. An exception jumps past
            // this step and leaves scalePath unchanged.
            if (TextUtils.isEmpty(pic.scalePath)) {
                pic.scalePath = pic.originalPath;
            }
        } catch (Exception e) {
            LogUtils.d("rroe", "\u538b\u7f29\u5931\u8d25" + e.toString());
        } finally {
            // The stream is closed in finally on every path that opened it.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * doInBackground builds the status off the main thread, and onPostExecute delivers it when the
     * task completes.
     */
    private class LoadImageTask extends ExtendedAsyncTask<Void, Void, JsBridgeStatus> {

        private ArrayList<PicInfo> picList;
        private Context activity;
        private boolean isReturnResIds;

        public LoadImageTask(Context activity, ArrayList<PicInfo> picList, boolean isReturnResIds) {
            this.activity = activity;
            this.picList = picList;
            this.isReturnResIds = isReturnResIds;
        }

        @Override
        protected JsBridgeStatus doInBackground(Void... params) {

            JsBridgeStatus status = new JsBridgeStatus();
            if (!isReturnResIds) {
                handleBase64(status);
            } else {
                handleIds(status);
            }
            return status;
        }

        /**
         * Each picture is downscaled, read as bytes and base64-encoded into the same "base64" key,
         * so the last readable picture is the one returned. When no file can be read, the status
         * keeps its default values and has no data.
         */
        private void handleBase64(JsBridgeStatus status) {
            JSONObject results = new JSONObject();
            for (int i = 0; i < picList.size(); i++) {

                PicInfo info = picList.get(i);
                cutPic(info, activity);
                String path = info.getOutPutPicPath();
                byte[] pic = FileUtil.readFileBytes(path);
                if (pic != null) {
                    try {
                        results.put("base64", new String(Base642.encodeToChars(pic)));
                        status.setData(results);
                        status.setSuccess(false);
                        status.setCode(JSBridgeStatusCode.STATUS_CODE_OK);
                    } catch (JSONException e) {
                    }
                }

            }
        }

        /**
         * Each downscaled picture is registered under domain as image/jpg with an empty encoding;
         * the ids go back in pick order as a "resource_ids" array.
         */
        private void handleIds(JsBridgeStatus status) {
            List<String> resIds = new ArrayList<>();
            for (int i = 0; i < picList.size(); i++) {
                PicInfo info = picList.get(i);
                cutPic(info, activity);
                String path = info.getOutPutPicPath();

                LocalResourceManager localResourceManager = LocalResourceManager.getInstance();
                ResourceInfo resourceInfo = new ResourceInfo();
                resourceInfo.setPath(path);
                resourceInfo.setMimeType("image/jpg");
                resourceInfo.setEncoding("");

                String resId = localResourceManager.registerResource(resourceInfo, domain);
                resIds.add(resId);
            }

            // The OK status is set before the JSON is built; a JSONException switches it to
            // success true with NO_RESULT and the exception's message.
            status.setSuccess(false);
            status.setCode(JSBridgeStatusCode.STATUS_CODE_OK);

            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < resIds.size(); i++) {
                jsonArray.put(resIds.get(i));
            }
            try {
                jsonObject.put("resource_ids", jsonArray);
                status.setData(jsonObject);
            } catch (JSONException e) {
                LogUtils.e(e);
                status.setSuccess(true);
                status.setCode(JSBridgeStatusCode.STATUS_CODE_NO_RESULT);
                status.setMessage(e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(JsBridgeStatus status) {
            // Hands the built status to the page and ends the action.
            setResultAndFinish(status);
        }
    }
}
