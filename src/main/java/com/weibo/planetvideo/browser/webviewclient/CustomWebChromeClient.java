/*
 * Bridges web view chrome events to a host screen. It forwards progress and titles to a
 * WebViewEventListener and shows HTML5 full-screen views in a supplied container with immersive
 * system UI. It also turns page file inputs into a native dialog of capture and picker apps. A
 * file request runs onShowFileChooser, startFileChooser, startChooser, showChooserDialog,
 * requestPermissionsForIntent, launchWithPermissions, then startActivityForResult. The host must
 * pass the result back into onActivityResult, which answers filePathCallback and clears it.
 * setListener and setCustomViewContainer must be called before events arrive, because both fields
 * are used without null checks.
 */
package com.weibo.planetvideo.browser.webviewclient;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.sina.wbs.webkit.CustomViewCallback;
import com.sina.wbs.webkit.GeolocationPermissions;
import com.sina.wbs.webkit.ValueCallback;
import com.sina.wbs.webkit.WebChromeClient;
import com.sina.wbs.webkit.WebView;
import com.weibo.planetvideo.browser.R;
import com.weibo.planetvideo.browser.actions.WebViewEventListener;
import com.weibo.planetvideo.browser.util.WebViewUtils;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.framework.permission.PermissionCallback;
import com.weibo.planetvideo.framework.permission.PermissionsUtil;
import com.weibo.planetvideo.framework.utils.DialogUtils;
import com.weibo.planetvideo.framework.utils.DimenUtils;
import com.weibo.planetvideo.framework.utils.FileUriUtils;
import com.weibo.planetvideo.framework.view.RoundedDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CustomWebChromeClient extends WebChromeClient {

    /**
     * Default capture mode; when it is passed as capture, startChooser reads any capture=value
     * entry from the accept types instead.
     */
    private static final String MEDIA_LOCATION = "filesystem";

    /**
     * Request code used by every chooser launch and cancellation; the host must forward results
     * with this code to onActivityResult.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 4;

    /**
     * Supplied by the host; made visible and brought to the front while a custom view is
     * displayed.
     */
    private FrameLayout customViewContainer;
    /**
     * Non-null exactly while a full-screen view is shown, which is what blocks a second show.
     */
    private View customView;
    /**
     * Inflated lazily on the first request and reused afterwards.
     */
    private View loadingView;
    private Activity activity;
    /**
     * Pending file request; while it is non-null, new requests are answered with null, and it is
     * cleared once answered.
     */
    private ValueCallback<Uri> filePathCallback;
    private WebViewEventListener listener;

    public CustomWebChromeClient(Activity context) {
        this.activity = context;
    }

    /**
     * Stored as Object and called only through invokeNoArgMethod, so the method is resolved on the
     * callback's runtime class.
     */
    private Object customViewCallback;

    public void setCustomViewContainer(FrameLayout customViewContainer) {
        this.customViewContainer = customViewContainer;
    }

    public void setListener(WebViewEventListener listener) {
        this.listener = listener;
    }

    /**
     * listener must already be set; neither this method nor the other forwarding methods check it
     * for null.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        listener.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        listener.onReceivedTitle(view, title);
    }

    /**
     * System UI flags captured before entering full screen and restored in onHideCustomView.
     */
    private int savedSystemUiVisibility;
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second show while one is active is refused: the new callback is told at once that its
        // view is hidden, and the current view stays.
        if (customView != null) {
            WebViewUtils.invokeNoArgMethod(callback, "onCustomViewHidden");
            return;
        }

        if (activity != null) {
            savedSystemUiVisibility =
                    activity.getWindow().getDecorView().getSystemUiVisibility();
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        customViewContainer.addView(view, layoutParams);
        customView = view;
        customViewCallback = callback;
        customViewContainer.setVisibility(View.VISIBLE);
        customViewContainer.bringToFront();
        listener.onShowCustomView(view, callback);
        // Immersive flags are applied only on API 23 and later; older versions still show the view
        // but keep their system bars.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (activity != null) {
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE);
            }
        }
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // Poster bitmap for video elements, decoded from app resources on every call.
        return BitmapFactory.decodeResource(BaseApp.getApp().getResources(), R.drawable.default_web_video_cover);
    }

    @Override
    public void onHideCustomView() {
        // Teardown runs only while a view is shown: it removes the view, hides the container,
        // restores the saved UI flags, then notifies the stored callback. The listener is told in
        // every case.
        if (customView != null) {
            customView.setVisibility(View.GONE);
            customViewContainer.removeView(customView);
            customViewContainer.setVisibility(View.GONE);
            customView = null;
            if (activity != null) {
                activity.getWindow().getDecorView().setSystemUiVisibility(savedSystemUiVisibility);
            }
            WebViewUtils.invokeNoArgMethod(customViewCallback, "onCustomViewHidden");
        }
        listener.onHideCustomView();
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Inflated with no parent, so the layout root's own layout params are dropped.
        if (loadingView == null) {
            loadingView = LayoutInflater.from(activity)
                    .inflate(R.layout.video_loading_progress, null);
        }
        return loadingView;
    }

    /**
     * Public entry for file requests, also used by onShowFileChooser; acceptType is a ;-separated
     * list and capture is a mode string such as camera or filesystem.
     */
    public void startFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        startChooser(valueCallback, acceptType, capture);
    }

    private boolean fileChooserPending = false;
    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
        // Below API 21, returning false tells the web view that no chooser was shown.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            String[] acceptTypes = fileChooserParams.getAcceptTypes();

            String acceptType = "";
            for (int i = 0; i < acceptTypes.length; i++) {
                if (acceptTypes[i] == null || acceptTypes[i].length() == 0) {
                    continue;
                }

                acceptType += acceptTypes[i] + ";";
            }

            if (acceptType.length() == 0) {
                acceptType += "*/*";
            }

            // Adapts the single-Uri result to the Uri[] the web view expects: null stays null for
            // a cancel, otherwise a one-element array. capture is always filesystem here, so
            // startChooser looks for capture= entries in the accept types.
            startFileChooser(new ValueCallback() {
                public void onReceiveValue(Object value) {
                    Uri result = (Uri) value;
                    sendResult(result);
                }

                public void sendResult(Uri uri) {
                    Uri[] uris = null;

                    if (uri != null) {
                        uris = new Uri[]{uri};
                    }

                    callback.onReceiveValue(uris);
                }
            }, acceptType, MEDIA_LOCATION);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Path the image capture intent told the camera to write to; onActivityResult falls back to it
     * when a successful result carries no data Uri.
     */
    private String imagePath = null;

    private void startChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        // While another request is pending, the new one is answered with null right away and the
        // first is left untouched; capture must be non-null below.
        if (filePathCallback != null) {
            if (valueCallback != null) {
                valueCallback.onReceiveValue(null);
            }
            return;
        }
        // 只有 StatisticsActivity 才能打开选择界面
        if (activity instanceof StatisticsActivity) {
            // From here the callback belongs to this client until onActivityResult or
            // cancelFileChooser answers it.
            filePathCallback = valueCallback;

            String[] types = acceptType.split(";");

            String type = "";
            if (types.length > 0) {
                type = types[0];
            }

            String media = MEDIA_LOCATION;
            if (capture.length() > 0) {
                media = capture;
            }
            if (capture.equals(MEDIA_LOCATION)) {
                for (String typeItem : types) {
                    String[] items = typeItem.split("=");
                    if (items.length != 2) {
                        continue;
                    }

                    if ("capture".equals(items[0])) {
                        media = items[1];
                    }
                }
            }

            // Cleared before the intents are built; createImageCaptureIntent sets it again, so it
            // only holds a path when an image capture option was offered.
            imagePath = null;

            // For image, video and audio, only the capture app is offered when media names that
            // device (camera, camcorder, microphone); otherwise capture is offered along with a
            // picker. Any other type offers all three capture apps and an image picker.
            if (type.equals("image/*")) {
                if (media.equals("camera")) {
                    showChooserDialog(activity, createImageCaptureIntent());
                } else {
                    showChooserDialog(activity, createImageCaptureIntent(),
                            createGetContentIntent("image/*"));
                }
            } else if (type.equals("video/*")) {
                if (media.equals("camcorder")) {
                    showChooserDialog(activity, createVideoCaptureIntent());
                } else {
                    showChooserDialog(activity, createVideoCaptureIntent(),
                            createGetContentIntent("video/*"));
                }
            } else if (type.equals("audio/*")) {
                if (media.equals("microphone")) {
                    showChooserDialog(activity, createAudioCaptureIntent());
                } else {
                    showChooserDialog(activity, createAudioCaptureIntent(),
                            createGetContentIntent("audio/*"));
                }
            } else {
                showChooserDialog(activity, createImageCaptureIntent(),
                        createVideoCaptureIntent(), createAudioCaptureIntent(),
                        createGetContentIntent("image/*"));
            }
        } else if (valueCallback != null) {
            valueCallback.onReceiveValue(null);
        }
    }

    /**
     * A successful result uses the returned data Uri. If that is null but a photo path was
     * prepared and the file exists, the file's Uri is used and the media scanner is told of it.
     * Anything else delivers null. The callback is then cleared so the next request can start.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            if (filePathCallback != null) {
                Uri result = intent != null && resultCode == Activity.RESULT_OK ? intent.getData() : null;
                if (result == null && resultCode == Activity.RESULT_OK && imagePath != null) {
                    File file = new File(imagePath);
                    if (file.exists()) {
                        result = Uri.fromFile(file);
                        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    }
                }
                filePathCallback.onReceiveValue(result);
                filePathCallback = null;
            }
        }
    }

    /**
     * Cancelling the chooser dialog fires its cancel listener, but the callback is already cleared
     * by then, so that second report does nothing.
     */
    public void cancelFileChooser() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.cancel();
        }
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.cancel();
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
    }

    private Dialog uploadDialog;
    private Dialog permissionDialog;

    private Intent createGetContentIntent(String contentType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(contentType);
        return intent;
    }

    /**
     * Above API 28 the photo goes under the app's external files dir, otherwise under the public
     * DCIM folder, in a browser-photos subfolder as <current millis>.jpg. Building this intent
     * creates the folder and sets imagePath even if the user later picks another option.
     */
    private Intent createImageCaptureIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File imageFolder = Build.VERSION.SDK_INT > Build.VERSION_CODES.P ? BaseApp.getApp().getExternalFilesDir("")
                : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        imageFolder = new File(imageFolder.getAbsolutePath() + File.separator + "browser-photos");
        imageFolder.mkdirs();
        imagePath = imageFolder.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        File file = new File(imagePath);
        // The file Uri goes through FileUriUtils.toShareUri before being passed as EXTRA_OUTPUT,
        // with read permission granted on it.
        Uri photoUri = FileUriUtils.toShareUri(activity, Uri.fromFile(file));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private Intent createVideoCaptureIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    private Intent createAudioCaptureIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

    /**
     * Lists one row for each intent that some app resolves; tapping a row starts the permission
     * flow for the Intent stored in the row's tag. If nothing resolves, the dialog has no rows.
     */
    public void showChooserDialog(final Activity activity, Intent... intents) {
        uploadDialog = DialogUtils.createChoiceDialog(activity, new DialogUtils.OnItemClickListener() {

            @Override
            public void onItemClick(DialogUtils.ChoiceItem item, View view) {
                Object intent = view.getTag();
                if (intent != null && intent instanceof Intent) {
                    requestPermissionsForIntent(activity, (Intent) intent);
                }
            }
        }).setItems(buildChooserItems(activity, intents))
                .setTitle(activity.getResources().getString(R.string.choose_upload))
                .setSubtitle(activity.getResources().getString(R.string.choose_upload))
                .setOneButtonText("取消")
                .setCancelable(true)
                .show();
        // Cancelling reports RESULT_CANCELED through onActivityResult, so the page callback gets
        // null.
        uploadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onActivityResult(FILE_CHOOSER_REQUEST_CODE, Activity.RESULT_CANCELED, null);
            }
        });
        uploadDialog.show();
    }

    /**
     * Maps the intent action to the runtime permissions it needs: the picker needs storage write,
     * image capture adds camera, video adds camera and microphone, and audio adds microphone. An
     * unknown action leaves code at -1, nothing is launched and the request stays pending.
     */
    private void requestPermissionsForIntent(Activity activity, Intent intent) {
        String action = intent.getAction();
        int code = -1;
        switch (action) {
            case Intent.ACTION_GET_CONTENT:
                code = 0;
                break;
            case MediaStore.ACTION_IMAGE_CAPTURE:
                code = 1;
                break;
            case MediaStore.ACTION_VIDEO_CAPTURE:
                code = 2;
                break;
            case MediaStore.Audio.Media.RECORD_SOUND_ACTION:
                code = 3;
                break;
            default:
        }
        switch (code) {
            case 0:
                launchWithPermissions(activity, intent, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case 1:
                launchWithPermissions(activity, intent, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA);
                break;
            case 2:
                launchWithPermissions(activity, intent, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
                break;
            case 3:
                launchWithPermissions(activity, intent, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO);
                break;
        }
    }

    /**
     * On grant, the intent is started from this client's own activity field with
     * FILE_CHOOSER_REQUEST_CODE, not from the activity passed in. On denial, the pending request
     * is answered with null first, then a dialog is shown for the permissions still denied.
     */
    private void launchWithPermissions(
            final Activity activity,
            final Intent intent,
            final String... permissions) {
        PermissionsUtil.requestPermissions(activity, new PermissionCallback() {
            @Override
            public void onGranted(String[] permissions) {
                CustomWebChromeClient.this.activity.startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
            }

            @Override
            public void onDenied(String[] permissions) {
                onActivityResult(FILE_CHOOSER_REQUEST_CODE, Activity.RESULT_CANCELED, null);
                // For each entry of the array the callback receives, the slot is filled only if
                // that permission is still denied, otherwise it is left null; the array keeps the
                // full length.
                String[] refuse = new String[permissions.length];
                for (int j = 0; j < permissions.length; j++) {
                    String p = permissions[j];
                    if (PackageManager.PERMISSION_DENIED == ActivityCompat.checkSelfPermission(activity, p)) {
                        refuse[j] = p;
                    }
                }
                permissionDialog = PermissionsUtil.showPermissionDialog(activity, refuse);
            }
        }, false, permissions);
    }

    /**
     * Only the first activity that resolves each intent supplies the row's label and icon, and an
     * empty label falls back to its package name. Intents that nothing resolves are skipped, so
     * the result can be shorter than intents or empty.
     */
    private DialogUtils.ChoiceItem[] buildChooserItems(Context context, Intent... intents) {
        List<DialogUtils.ChoiceItem> items = new ArrayList<>();

        final PackageManager packageManager = context.getPackageManager();
        for (int i = 0; i < intents.length; i++) {
            Intent intent = intents[i];

            List<ResolveInfo> appList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (appList != null && appList.size() > 0) {
                ResolveInfo appInfo = appList.get(0);
                DialogUtils.ChoiceItem item = new DialogUtils.ChoiceItem();
                String appName = appInfo.loadLabel(packageManager).toString();
                if (TextUtils.isEmpty(appName)) {
                    appName = appInfo.activityInfo.packageName;
                }

                LinearLayout itemView = new LinearLayout(context);
                itemView.setOrientation(LinearLayout.HORIZONTAL);
                itemView.setGravity(Gravity.CENTER_VERTICAL);

                ImageView iconView = new ImageView(context);
                // Icon box of 30dp by 20dp, with 10dp right padding as the gap before the name.
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                        DimenUtils.dpToPx(30f), DimenUtils.dpToPx(20f));
                iconView.setPadding(0, 0, DimenUtils.dpToPx(10f), 0);
                Drawable circleImage = RoundedDrawable.fromDrawable(appInfo.loadIcon(packageManager), 0f);
                iconView.setImageDrawable(circleImage);

                TextView appNameView = new TextView(context);
                appNameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                appNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
                appNameView.setText(appName);
                appNameView.setMaxLines(1);
                appNameView.setEllipsize(TextUtils.TruncateAt.END);
                appNameView.setTextColor(context.getResources().getColor(R.color.c_333333));

                itemView.addView(iconView, params);
                itemView.addView(appNameView);

                item.view = itemView;
                // The click handler in showChooserDialog reads this tag back to know which intent
                // to launch.
                itemView.setTag(intent);
                items.add(item);
            }
        }

        DialogUtils.ChoiceItem[] result = new DialogUtils.ChoiceItem[items.size()];
        for (int i = 0; i < items.size(); i++) {
            result[i] = items.get(i);
        }
        return result;
    }
}
