/*
 * Reads a barcode either from the live camera preview or from an image picked from the gallery.
 * onResume creates a CameraManager and, depending on hasSurface, opens the camera at once or waits
 * for surfaceCreated. initCamera then opens the driver, builds a CaptureActivityHandler and
 * flushes any result held in pendingResult. Preview results arrive in handleDecodeResult, and
 * picked images are decoded off the main thread by ImageDecodeTask and come back through
 * onImageDecoded; both paths end in returnResult, which finishes the activity. onPause quits the
 * handler and closes the camera, so each resume starts a fresh camera session.
 */
package com.weibo.planetvideo.qrcode;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.Result;
import com.skateboard.zxinglib.R;
import com.weibo.planetvideo.framework.permission.PermissionCallback;
import com.weibo.planetvideo.framework.permission.PermissionsUtil;
import com.weibo.planetvideo.framework.utils.DisplayUtils;
import com.weibo.planetvideo.qrcode.camera.CameraManager;
import com.weibo.planetvideo.utils.StatusBarUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;

/**
 * Scans a QR code from the camera preview or from a picked image and returns the decoded text
 * as the activity result.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

  private static final String TAG = CaptureActivity.class.getSimpleName();

  private static final Collection<ResultMetadataType> RESULT_METADATA_TYPES = 
      EnumSet.of(ResultMetadataType.ISSUE_NUMBER, ResultMetadataType.SUGGESTED_PRICE, ResultMetadataType.ERROR_CORRECTION_LEVEL,
          ResultMetadataType.POSSIBLE_COUNTRY);

  /**
   * Intent extra key under which returnResult stores the decoded text, for preview scans and
   * picked images alike.
   */
  public static String DATA_KEY = "key_data";

  /**
   * Set by surfaceCreated and cleared by surfaceDestroyed. It decides whether
   * onResume opens the camera itself or waits for the callback.
   */
  private boolean hasSurface;
  private BeepManager beepManager;
  private AmbientLightManager ambientLightManager;
  private CameraManager cameraManager;
  private CaptureActivityHandler handler;
  private Result currentResult;
  /**
   * Holds a decode result that arrived while no handler existed; sendDecodeMessage sends it once a
   * handler is present and then clears it.
   */
  private Result pendingResult;
  private InactivityTimer inactivityTimer;
  private Collection<BarcodeFormat> decodeFormats;
  private Map<DecodeHintType, ?> decodeHints;
  private String characterSet;
  /**
   * Reset to NONE on every resume; onKeyDown reads it to decide how Back behaves.
   */
  private Source source;
  private FullScreenFinderView finderView;

  static class ImageDecodeTask extends AsyncTask<String, Integer, String> {
    /**
     * The task holds the activity only weakly, so a decode still running after the activity is
     * gone does not keep it in memory, and its result is then dropped.
     */
    private WeakReference<Activity> activityRef;
    private String imagePath;

    public ImageDecodeTask(Activity activity, String path) {
      this.activityRef = new WeakReference<Activity>(activity);
      this.imagePath = path;
    }

    @Override
    protected String doInBackground(String... strings) {
      return decodeQrCode(strings);
    }

    @Override
    protected void onPostExecute(String content) {
      showResult(content);
    }

    protected String decodeQrCode(String... strings) {
      // Runs on the background thread; a null return means nothing was read, which onImageDecoded
      // reports with a toast.
      return QrCodeDecoder.decodeFile(imagePath);
    }

    protected void showResult(String content) {
      super.onPostExecute(content);
      // Reached from onPostExecute on the main thread; the activity is used only if the weak
      // reference has not been cleared.
      CaptureActivity activity = (CaptureActivity) activityRef.get();
      if (activity != null) {
        activity.onImageDecoded(content);
      }
    }
  }

  public Handler getHandler() {
    return handler;
  }

  CameraManager getCameraManager() {
    return cameraManager;
  }

  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);

    initViews();

    hasSurface = false;
    inactivityTimer = new InactivityTimer(this);
    beepManager = new BeepManager(this);
    ambientLightManager = new AmbientLightManager(this);
  }

  private void initViews() {
    Window window = getWindow();
    // The screen stays on while the activity is shown, so it does not dim during scanning.
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    StatusBarUtils.setStatusBarDarkMode(window, false);
    setContentView(R.layout.capture);
    finderView = (FullScreenFinderView) findViewById(R.id.finder_view);
    finderView.setAlbumClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Opening the picker first requires the storage permission; if it is denied, nothing
        // happens.
        PermissionsUtil.request(CaptureActivity.this, new PermissionCallback() {
          @Override public void onGranted(String[] granted) {
            pickImage();
          }

          @Override public void onDenied(String[] denied) {

          }
        }, false, Manifest.permission.WRITE_EXTERNAL_STORAGE);
      }
    });
    ImageView ivBack = (ImageView) findViewById(R.id.back_arrow);
    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ivBack.getLayoutParams();
    // The back arrow is moved down by the status bar height so it is not drawn under the status
    // bar.
    params.topMargin = DisplayUtils.getStatusBarHeightCompat(this);
    ivBack.setLayoutParams(params);
    ivBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();

    // A new CameraManager is made on every resume, paired with closeDriver on the previous one in
    // onPause.
    cameraManager = new CameraManager(getApplication());

    // Cleared so initCamera builds a fresh handler for this session.
    handler = null;
    currentResult = null;

    clearResult();

    beepManager.refreshPreferences();

    // The light manager is started with this session's camera manager and stopped in onPause.
    ambientLightManager.start(cameraManager);

    inactivityTimer.onResume();

    // Each resume starts with no source and no format or character set limits, which initCamera
    // passes to the new handler.
    source = Source.NONE;
    decodeFormats = null;
    characterSet = null;

    SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
    SurfaceHolder surfaceHolder = surfaceView.getHolder();
    if (hasSurface) {
      // The surface still exists, so surfaceCreated() won't be called; init the camera here.
      initCamera(surfaceHolder);
    } else {
      // Install the callback and wait for surfaceCreated() to init the camera.
      surfaceHolder.addCallback(this);
    }
  }

  @Override
  protected void onPause() {
    // The handler is quit and nulled before the camera is closed, so the next initCamera builds a
    // new one.
    if (handler != null) {
      handler.quit();
      handler = null;
    }
    inactivityTimer.onPause();
    ambientLightManager.stop();
    beepManager.close();
    cameraManager.closeDriver();
    // While a surface still exists, the callback stays installed, so surfaceDestroyed can still
    // clear hasSurface.
    if (!hasSurface) {
      SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
      SurfaceHolder surfaceHolder = surfaceView.getHolder();
      surfaceHolder.removeCallback(this);
    }
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    inactivityTimer.shutdown();
    super.onDestroy();
    if (finderView != null) {
      finderView.clearResultView();
      finderView.release();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        // With source NATIVE_APP_INTENT, Back cancels with RESULT_CANCELED instead of returning a
        // result.
        if (source == Source.NATIVE_APP_INTENT) {
          setResult(RESULT_CANCELED);
          finish();
          return true;
        }
        // While a result is held, Back restarts the preview at once instead of leaving the
        // activity.
        if ((source == Source.NONE || source == Source.ZXING_LINK) && currentResult != null) {
          restartPreviewAfterDelay(0L);
          return true;
        }
        break;
      case KeyEvent.KEYCODE_FOCUS:
      case KeyEvent.KEYCODE_CAMERA:
        // Handle these events so they don't launch the Camera app
        return true;
      // The volume keys switch the torch on and off and are consumed, so the volume does not
      // change.
      case KeyEvent.KEYCODE_VOLUME_UP:
        cameraManager.setTorch(true);
        return true;
      case KeyEvent.KEYCODE_VOLUME_DOWN:
        cameraManager.setTorch(false);
        return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * A barcode was decoded from the preview: marks it on the finder view, beeps and returns its
   * text as the activity result.
   */
  public void handleDecodeResult(Result rawResult, Bitmap barcode, int width, int height, float scaleFactor) {
    // The previous marks are cleared before the new result points are drawn in the given width and
    // height.
    if (finderView != null && rawResult != null) {
      finderView.clearResultView();
      finderView.drawResultPoints(rawResult.getResultPoints(), width, height);
    }
    // This counts as activity, so the inactivity timer starts over.
    inactivityTimer.onActivity();

    currentResult = rawResult;
    beepManager.playBeepAndVibrate();
    handleResultText(rawResult, barcode);
  }

  private void handleResultText(Result result, Bitmap barcode) {
    // ResultParser turns the raw result into a typed result whose display text is trimmed before
    // it is returned.
    String resultContent = ResultParser.parseResult(result).getDisplayResult().toString().trim();
    returnResult(resultContent);
  }

  private void returnResult(String resultContent) {
    Intent intent = new Intent();
    intent.putExtra(DATA_KEY, resultContent);
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  /**
   * Opens the camera and creates the handler to begin scanning.
   *
   * @param surfaceHolder The surface the camera preview is drawn into.
   */
  private void initCamera(SurfaceHolder surfaceHolder) {
    if (surfaceHolder == null) {
      throw new IllegalStateException("No SurfaceHolder provided");
    }
    // A late surface callback can arrive after the camera is already open; returning here keeps
    // the existing session instead of opening the driver twice.
    if (cameraManager.isOpen()) {
      Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
      return;
    }
    try {
      cameraManager.openDriver(surfaceHolder);
      if (handler == null) {
        handler = new CaptureActivityHandler(this, decodeFormats, decodeHints, characterSet, cameraManager);
      }

      // Passing nulls adds no new result; it only flushes one that was stored in pendingResult
      // while the handler was still null.
      sendDecodeMessage(null,null);

    } catch (IOException ioe) {
      // An I/O failure and any runtime error during opening both show the same error dialog.
      Log.w(TAG, ioe);
      showCameraError();
    } catch (RuntimeException e) {
      Log.w(TAG, "Unexpected error initializing camera", e);
      showCameraError();
    }
  }

  private void sendDecodeMessage(Bitmap barcode, Result sourceResult) {
    // Example: a result that arrives before surfaceCreated is stored; when initCamera later calls
    // with nulls, the handler exists, so the stored result is sent as decode_succeeded and
    // pendingResult is cleared.
    if (handler == null) {
      //早于surfacecreate，原始结果暂存，待创建handler后再处理
      pendingResult = sourceResult;
    } else {
      if (sourceResult != null) {
        pendingResult = sourceResult;
      }
      if (pendingResult != null) {
        Message message = Message.obtain(handler, R.id.decode_succeeded, pendingResult);
        handler.sendMessage(message);
      }
      pendingResult = null;
    }
  }

  private void showCameraError() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(getString(R.string.msg_camera_framework_bug));
    // Pressing OK and cancelling the dialog both go to a FinishDialogListener.
    builder.setPositiveButton(R.string.button_ok, new FinishDialogListener(this));
    builder.setOnCancelListener(new FinishDialogListener(this));
    builder.show();
  }

  public void restartPreviewAfterDelay(long delayMS) {
    if (handler != null) {
      handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
    }
    // The result is cleared even when there is no handler, so Back no longer treats a result as
    // held.
    clearResult();
  }

  private void clearResult() {
    currentResult = null;
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // Only logged here. initCamera then throws IllegalStateException for the null holder.
    if (holder == null) {
      Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
    }
    // The flag keeps a repeated callback for the same surface from opening the camera a second
    // time.
    if (!hasSurface) {
      hasSurface = true;
      initCamera(holder);
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // Only the flag is reset here; the camera itself is closed in onPause.
    hasSurface = false;
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    // A size or format change keeps the surface, so hasSurface stays as it is.
  }

  public void pickImage() {
    Intent intent = new Intent(
        Intent.ACTION_PICK,
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    );
    intent.setType("image/*");
    // The picked image comes back through onActivityResult under this request code.
    startActivityForResult(intent, 10001);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // A cancelled pick is ignored; a pick whose file path cannot be resolved shows a toast instead
    // of being decoded.
    if (resultCode == Activity.RESULT_OK) {
      String path = getPathFromUri(this, intent.getData());
      if (path == null) {
        Toast.makeText(getApplicationContext(), "路径获取失败", Toast.LENGTH_SHORT).show();
      } else {
        decodeImageFile(path);
      }
    }
  }

  private void decodeImageFile(String imagePath) {
    ImageDecodeTask asyncTask = new ImageDecodeTask(this, imagePath);
    asyncTask.execute(imagePath);
  }

  public void onImageDecoded(String result) {
    if (result == null) {
      Toast.makeText(getApplicationContext(), "图片格式有误", Toast.LENGTH_SHORT).show();
    } else {
      returnResult(result);
    }
  }

  private String getPathFromUri(Context context, Uri uri) {
    Cursor cursor = context.getContentResolver().query(uri,
        new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
    String path;
    if (cursor == null) {
      // Without a cursor, the URI's own path is used as the file path.
      path = uri.getPath();
    } else {
      int column = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
      // A missing data column or an empty cursor gives null, which the caller reports with a
      // toast.
      path = cursor.moveToFirst() && column >= 0 ? cursor.getString(column) : null;
      cursor.close();
    }
    return path;
  }

}
