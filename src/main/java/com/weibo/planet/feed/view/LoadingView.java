package com.weibo.planet.feed.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.weibo.planetvideo.R;

public class LoadingView extends View {
	/**
	 * Use for drawing the bitmaps
	 */
	private Paint paint;
	/**
	 * The xfermode that is used for both the source and destination bitmaps
	 */
	private PorterDuffXfermode xfermode;
	/**
	 * Offset in x-axis
	 */
	private int offsetX = 0;
	/**
	 * The background and of course the mask bitmap that is to be used as mask
	 */
	private Bitmap backgroundBitmap, maskBitmap;
	private Handler handler;

	private boolean animating = true;

	/**
	 * One animation step moves the mask right by twice width/24, so a 240px view moves 20px per
	 * frame. Past the right edge, the mask restarts just left of the view so it slides in again.
	 */
	private Runnable frameRunnable = new Runnable() {
		@Override
		public void run() {
			// Increase the x offset of the src bitmap
			offsetX +=  getWidth()/stepDivisor*2;
			if (offsetX >= getWidth())
				offsetX = 0 - maskBitmap.getWidth();

			invalidate();
		}
	};
	/**
	 * Frames are posted every 1000/24 = 41ms.
	 */
	private int stepDivisor = 24;
	/**
	 * Frame budget per start(): 2400 frames at 24 per second is about 100 seconds.
	 */
	private int remainingFrames = 2400;

	// Initialization code common to all the constructors
	private void init() {
		handler = new Handler(Looper.getMainLooper());

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setFilterBitmap(true);
		xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
		try {
			backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.commen_placeholder);
			maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.commen_placeholder_light);
		} catch (Error e) {
			// Decoding errors are ignored; the view then draws nothing
		}
	}

	public LoadingView(Context context) {
		this(context, null);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public void setBitmaps(Bitmap background, Bitmap mask) {
		this.backgroundBitmap = background;
		this.maskBitmap = mask;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// We make the dimensions independent of the actual content
		if (backgroundBitmap == null) {
			setMeasuredDimension(0, 0);
		} else {
			setMeasuredDimension(backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		// Return if the bitmaps are not proper.
		if (backgroundBitmap == null || backgroundBitmap.isRecycled())
			return;
		if (maskBitmap == null || maskBitmap.isRecycled())
			return;

		// Offscreen layer, so SRC_ATOP confines the mask to pixels the background bitmap already
		// drew.
		int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), paint,
				Canvas.ALL_SAVE_FLAG);

		// Draw the base bitmap
		canvas.drawBitmap(backgroundBitmap, 0, 0, null);

		// Draw the mask.
		// See, we just draw the mask above the bitmap that we want to mask
		// against. The offsetX field will help with the motion.
		paint.setXfermode(xfermode);
		canvas.drawBitmap(maskBitmap, offsetX, 0, paint);
		paint.setXfermode(null);

		canvas.restoreToCount(sc);

		// Each draw schedules the next step, so the animation runs only through redraws. It ends
		// when the budget runs out or stop() removes the pending frame.
		if(animating&&remainingFrames>0){
			remainingFrames--;
			handler.postDelayed(frameRunnable, 1000/stepDivisor);
		}
	}

	//可以用于，visibility变了。。。
	public void start(){
		// Restarts only from the stopped state, so repeated calls don't queue extra frames.
		if(!animating){
			remainingFrames = 2400;
			animating = true;
			invalidate();
		}
	}

	public void stop(){
		animating = false;
		handler.removeCallbacks(frameRunnable);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stop();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// A hidden view stops posting frames. Becoming visible restarts with a fresh frame budget.
		if(visibility!=VISIBLE){
			stop();
		}else{
			start();
		}
	}
}
