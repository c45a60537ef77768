/*
 * Shows one bottom-bar tab as an icon and a title inflated from a layout, and turns raw touch
 * events into single-tap and double-tap callbacks. The touch listener posts delayed messages to
 * tapHandler, and tapPending marks that a first tap is waiting for its window to close;
 * handleMessage delivers the matching callback and clears the flag.
 */
package com.weibo.planetvideo.framework.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weibo.planetvideo.framework.R;

public class AppBottomNavigationItemView extends LinearLayout {

    private ImageView iconView;
    private TextView titleView;
    private OnTouchActionListener touchListener;
    /**
     * True from the first ACTION_UP until the handler delivers a tap.
     */
    private boolean tapPending = false;
    /**
     * Message 0 means a single tap and 1 a double tap. The Handler binds to the looper of the
     * thread that creates the view, so callbacks run on that thread.
     */
    private Handler tapHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    if (touchListener != null) {
                        touchListener.onSingleTap(AppBottomNavigationItemView.this);
                    }
                    break;
                }
                case 1: {
                    if (touchListener != null) {
                        touchListener.onDoubleTap(AppBottomNavigationItemView.this);
                    }
                    break;
                }
            }
            tapPending = false;
        }
    };

    public AppBottomNavigationItemView(Context context) {
        this(context, null);
    }

    public AppBottomNavigationItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppBottomNavigationItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.bottom_navigation_item_layout,
                this, true);
        iconView = view.findViewById(R.id.bottom_item_image);
        titleView = view.findViewById(R.id.bottom_item_text);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event cancels any pending message, so a second ACTION_DOWN within 200 ms
                // removes the queued single tap. The window therefore ends at that DOWN: a second
                // press that starts in time counts as a double tap however long it is held.
                tapHandler.removeCallbacksAndMessages(null);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setPressed(true);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                } else {
                    // Any other action, including ACTION_CANCEL, clears the pressed state, but
                    // only ACTION_UP schedules a new tap.
                    setPressed(false);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (!tapPending) {
                            tapPending = true;
                            // 200 毫秒内再次抬起视为双击
                            tapHandler.sendEmptyMessageDelayed(0, 200);
                        } else {
                            // Trace: UP at 0 ms queues message 0 for 200 ms; DOWN at 150 ms
                            // removes it; UP at 400 ms finds tapPending true and queues message 1,
                            // so onDoubleTap runs at 500 ms. A third quick touch before then
                            // cancels message 1 and queues it again, still giving one double tap.
                            tapHandler.sendEmptyMessageDelayed(1, 100);
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL && tapPending) {
                        // A cancelled touch inside the window delivers the earlier tap and closes
                        // the window.
                        tapHandler.sendEmptyMessage(0);
                    }
                }
                // Consuming every event keeps the view's own click handling from running, so taps
                // reach the bar only through touchListener.
                return true;
            }
        });
    }

    public void bind(TabItem tabItem) {
        iconView.setImageResource(tabItem.getIconRes());
        titleView.setText(tabItem.getTitle());
    }

    public void setImageRes(int resId) {
        iconView.setImageResource(resId);
    }

    public void setTouchActionListener(OnTouchActionListener touchActionListener) {
        touchListener = touchActionListener;
    }

    /**
     * The selected state lets a state-list icon switch images; the color replaces the title color
     * outright.
     */
    public void setViewState(boolean isSelected, int textColor) {
        iconView.setSelected(isSelected);
        titleView.setTextColor(textColor);
    }


    public interface OnTouchActionListener {
        void onSingleTap(View view);

        void onDoubleTap(View view);
    }
}
