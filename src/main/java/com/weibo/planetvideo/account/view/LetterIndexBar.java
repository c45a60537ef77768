/*
 * A vertical bar of letters, each in a slot 2×textSize tall. A touch's y position maps to a slot,
 * and the listener hears each newly touched letter once. While pressed, a rounded background is
 * drawn behind the letters. Release resets the selection.
 */
package com.weibo.planetvideo.account.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.weibo.planetvideo.R;

import java.util.ArrayList;
import java.util.List;

public class LetterIndexBar extends View
{
	private Paint paint = new Paint();

	/**
	 * -1 means no letter has been reported since the last release, so the first touch always
	 * reports.
	 */
	private int lastIndex = -1;

	public interface LetterSelectListener
	{

		void onLetterSelected(char c);

	}

	private LetterSelectListener listener;

	private RectF bounds = new RectF();

	private List<Character> letters = new ArrayList<>();
	private int textSize;

	private boolean pressed;

	public LetterIndexBar(Context context)
	{
		super(context);
		initPaint();
	}

	public LetterIndexBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initPaint();
	}

	public LetterIndexBar(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initPaint();
	}

	private void initPaint()
	{
		textSize = getResources().getDimensionPixelSize(R.dimen.contacts_remark_size);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.c_525252));
		paint.setTextSize(textSize);
	}

	public void setIndexChangeListener(LetterSelectListener l)
	{
		listener = l;
	}

	public void setLetters(List<Character> l)
	{
		if (l != null)
		{
			// Appends to the letters already held rather than replacing them.
			letters.addAll(l);
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Ignores the measure specs. For example, textSize 20 with 26 letters gives height 1040
		// and width 20 plus padding.
		int width = textSize + getPaddingLeft() + getPaddingRight();

		int height = 2 * textSize * letters.size();

		bounds.set(0, 0, width, height);

		setMeasuredDimension(width, height);

	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if (pressed)
		{
			int c = paint.getColor();
			paint.setColor(getResources().getColor(R.color.c_828282));
			canvas.drawRoundRect(bounds, getMeasuredWidth() / 2, getMeasuredWidth() / 2, paint);
			paint.setColor(c);
		}

		for (int j = 0; j < letters.size(); j++)
		{
			String text = String.valueOf(letters.get(j));
			int w = (int) paint.measureText(text);
			int x = (getMeasuredWidth() - w) / 2;
			// Baseline of slot j is 1.5·textSize + 2·textSize·j in integer math. With textSize 20,
			// slot 0 is at 30 and slot 1 at 70.
			int y = textSize / 2 * 3 + j * 2 * textSize;
			canvas.drawText(text, x, y, paint);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		{

			pressed = true;
			int y = (int) event.getY();

			// Integer division by 2·textSize. With y=75 and textSize 20, 75/20=3 and 3/2=1, so
			// slot 1. A small negative y also truncates to 0.
			int index = y / textSize / 2;

			// Reports only when the slot changes and lies inside the list.
			if (index != lastIndex && index < letters.size() && index >= 0)
			{
				lastIndex = index;
				if (listener != null)
					listener.onLetterSelected(letters.get(index));
			}

			invalidate();
			return true;

		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
		{
			pressed = false;
			// Cleared so the next press reports even the same letter again.
			lastIndex = -1;
			invalidate();
			return true;
		}
		}
		invalidate();
		return true;
	}

}
