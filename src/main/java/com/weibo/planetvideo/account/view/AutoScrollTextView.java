/*
 * A TextSwitcher that cycles through a list of strings on a timer, sliding each line in and out
 * vertically. A Handler repeatedly posts one Runnable, which advances the index, wraps it,
 * restores the slide animations, sets the next text and reposts itself. A click on the visible
 * line reports the index that is currently shown.
 */
package com.weibo.planetvideo.account.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.weibo.planetvideo.R;

import java.util.List;

public class AutoScrollTextView extends TextSwitcher implements ViewSwitcher.ViewFactory
{

	private Context context;

	/**
	 * Delay between switches in milliseconds. startScroll replaces it.
	 */
	private int intervalMs = 3000;

	/**
	 * Index of the text on screen. Clicks report this value.
	 */
	private int index = 0;

	private List<String> texts;

	private Runnable scrollRunnable;

	private Handler handler;

	private SlideAnimation inAnimation;

	private SlideAnimation outAnimation;

	private ItemClickListener itemClickListener;

	public interface ItemClickListener
	{
		public void onItemClick(int index);
	}

	public AutoScrollTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initScroller();
	}

	public AutoScrollTextView(Context context)
	{
		this(context, null);
	}

	private void initScroller()
	{
		// setFactory makes the switcher build its two child TextViews through makeView, so it must
		// run before any text is set.
		setFactory(this);
		inAnimation = createAnimation(true, true);
		outAnimation = createAnimation(false, true);
		setInAnimation(inAnimation);
		setOutAnimation(outAnimation);
		// A no-argument Handler is bound to the looper of the constructing thread, so the runnable
		// runs there.
		handler = new Handler();
		scrollRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				if (texts == null)
					return;
				// With three texts the index goes 0→1→2→0. Because the index advances before
				// setText, the first run after startScroll shows texts[1].
				index++;
				if (index == texts.size())
				{
					index = 0;
				}
				updateAnimations();
				setText(texts.get(index));
				// The loop keeps going until stopScroll removes the pending post.
				handler.postDelayed(scrollRunnable, intervalMs);
			}
		};
	}

	/**
	 * in picks entering or leaving, and into picks the direction. Each animation lasts 350 ms and
	 * is not kept after it ends.
	 */
	private SlideAnimation createAnimation(boolean in, boolean into)
	{
		SlideAnimation a = new SlideAnimation(in, into);
		a.setDuration(350);
		a.setFillAfter(false);
		a.setInterpolator(new AccelerateInterpolator());
		return a;
	}

	public void setList(List<String> texts)
	{
		this.texts = texts;

	}

	/**
	 * Does nothing for a null or empty list. Each call posts another copy of the runnable, so
	 * callers stop before starting again.
	 */
	public void startScroll(int intervalMs)
	{
		if (texts == null || texts.isEmpty())
			return;
		this.intervalMs = intervalMs;
		handler.post(scrollRunnable);
	}

	public void stopScroll()
	{
		handler.removeCallbacks(scrollRunnable);
	}

	public void setItemClickLisener(ItemClickListener itemClickListener)
	{
		this.itemClickListener = itemClickListener;
	}

	@Override
	public View makeView()
	{
		TextView t = new TextView(context);
		// Both TextViews share this setup and click handler, so either child reports the current
		// index.
		t.setGravity(Gravity.LEFT);
		t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		t.setSingleLine(true);
		t.setGravity(Gravity.CENTER_VERTICAL);
		t.setEllipsize(TextUtils.TruncateAt.END);
		t.setTextColor(context.getResources().getColor(R.color.c_a1a1a6));
		t.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (itemClickListener != null)
					itemClickListener.onItemClick(index);
			}
		});
		return t;
	}

	/**
	 * Put back the slide animations before each switch in case something else replaced them.
	 */
	public void updateAnimations()
	{
		if (getInAnimation() != inAnimation)
		{
			setInAnimation(inAnimation);
		}

		if (getOutAnimation() != outAnimation)
		{
			setOutAnimation(outAnimation);
		}
	}

	class SlideAnimation extends Animation
	{
		private Camera camera;
		private final boolean isIn;
		private final boolean isUp;
		private float width;
		private float height;

		public SlideAnimation(boolean type, boolean isUp)
		{
			this.isIn = type;
			this.isUp = isUp;
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight)
		{
			super.initialize(width, height, parentWidth, parentHeight);
			camera = new Camera();
			// Uses the switcher's size, not the size of the animated child.
			this.height = AutoScrollTextView.this.getHeight();
			this.width = AutoScrollTextView.this.getWidth();
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t)
		{
			final float width = this.width;
			final float height = this.height;
			final Camera camera = this.camera;

			final boolean isUp = this.isUp;
			int flag = isUp ? 1 : -1;

			final Matrix matrix = t.getMatrix();
			camera.save();
			if (isIn)
			{
				// For an entering view the vertical offset moves from -height·flag at time 0 to 0
				// at time 1. A leaving view moves from 0 to height·flag. With height 40 and flag
				// 1, entering starts at -40 and leaving ends at 40.
				camera.translate(0, height * (interpolatedTime - 1.0f) * flag, 0);
			} else
			{
				camera.translate(0, height * interpolatedTime * flag, 0);
			}
			camera.getMatrix(matrix);
			camera.restore();
			matrix.preTranslate(-width, -height);
			matrix.postTranslate(width, height);
		}
	}
}
