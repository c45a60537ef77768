/*
 * Drawn over the camera preview: onDraw dims everything outside a centred square, outlines the
 * square and draws a dot for each stored point. drawResultPoints scales points from image
 * coordinates to this view and adds them to the list; clearResultView and release empty it.
 */
package com.weibo.planetvideo.qrcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Lies over the whole preview: dims it outside a square frame, marks the points of a read code
 * and holds the button that picks an image from the album.
 */
public class FullScreenFinderView extends FrameLayout {

  private final Paint maskPaint = new Paint();
  private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Rect frame = new Rect();
  private final List<float[]> resultPoints = new ArrayList<>();
  private final TextView albumButton;

  public FullScreenFinderView(Context context) {
    this(context, null);
  }

  public FullScreenFinderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // A FrameLayout skips onDraw by default; without this call the mask and the dots would not be
    // drawn.
    setWillNotDraw(false);
    maskPaint.setColor(0x60000000);
    framePaint.setColor(Color.WHITE);
    framePaint.setStyle(Paint.Style.STROKE);
    framePaint.setStrokeWidth(4f);
    pointPaint.setColor(Color.YELLOW);
    albumButton = new TextView(context);
    albumButton.setText("相册");
    albumButton.setTextColor(Color.WHITE);
    albumButton.setTextSize(16);
    // Converts 16 dp to pixels; at a density of 2.0 this gives 32 px of padding on each side.
    int padding = (int) (16 * getResources().getDisplayMetrics().density);
    albumButton.setPadding(padding, padding, padding, padding);
    addView(albumButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
  }

  public void setAlbumClickListener(OnClickListener listener) {
    albumButton.setOnClickListener(listener);
  }

  /**
   * Marks the code's points; they are given in the frame of a width x height preview image.
   */
  public void drawResultPoints(ResultPoint[] points, int width, int height) {
    if (points == null) {
      return;
    }
    // A zero or negative image size keeps the scale at 1. Example: a 1080-wide image in a 720-wide
    // view gives scaleX 0.667, so x 540 becomes 360.
    float scaleX = width > 0 ? (float) getWidth() / width : 1f;
    float scaleY = height > 0 ? (float) getHeight() / height : 1f;
    for (ResultPoint point : points) {
      if (point != null) {
        // Points are appended rather than replacing earlier ones, so they build up until
        // clearResultView runs.
        resultPoints.add(new float[]{point.getX() * scaleX, point.getY() * scaleY});
      }
    }
    invalidate();
  }

  public void clearResultView() {
    resultPoints.clear();
    invalidate();
  }

  public void release() {
    resultPoints.clear();
    albumButton.setOnClickListener(null);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int width = getWidth();
    int height = getHeight();
    // The side is two thirds of the shorter edge: a 1080 x 1920 view gets side 720, with left 180,
    // top 600, right 900 and bottom 1320.
    int side = Math.min(width, height) * 2 / 3;
    frame.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);
    // The four rectangles cover the top band, the strips to the left and right of the square, and
    // the bottom band, so the square itself is not dimmed.
    canvas.drawRect(0, 0, width, frame.top, maskPaint);
    canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
    canvas.drawRect(frame.right, frame.top, width, frame.bottom, maskPaint);
    canvas.drawRect(0, frame.bottom, width, height, maskPaint);
    canvas.drawRect(frame, framePaint);
    for (float[] point : resultPoints) {
      canvas.drawCircle(point[0], point[1], 8f, pointPaint);
    }
  }
}
