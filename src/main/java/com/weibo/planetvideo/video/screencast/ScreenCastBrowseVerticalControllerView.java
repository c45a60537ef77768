package com.weibo.planetvideo.video.screencast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.utils.DisplayUtils;

import java.util.List;

public class ScreenCastBrowseVerticalControllerView extends ScreenCastBrowseBaseView {

    private View closeView;
    private TextView cancelButton;

    public ScreenCastBrowseVerticalControllerView(Context context) {
        super(context);
    }

    public ScreenCastBrowseVerticalControllerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.screencast_browse_controller_layout;
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        closeView = findViewById(R.id.iv_close);
        // An empty listener makes the close view clickable, so it consumes taps without closing
        // anything.
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a cancel tap does nothing.
                if (cancelListener != null) {
                    cancelListener.onCancelClick();
                }
            }
        });
    }

    @Override
    public int getTextCorlor() {
        return getResources().getColor(R.color.ds_900);
    }

    /**
     * Ancestors may not intercept during a gesture here until up or cancel, so list touches stay
     * with this view.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private OnCancelClickListener cancelListener;

    public void setOnCancelClickListener(OnCancelClickListener listener) {
        this.cancelListener = listener;
    }

    @Override
    public void setSearchedInfos(List<LelinkServiceInfo> services) {
        // The base list is updated first; only the height is adjusted here.
        super.setSearchedInfos(services);
        // A null or empty list leaves the previous height.
        if (services != null && services.size() > 0) {
            // The params are changed and reassigned so the new height is applied on layout.
            ViewGroup.LayoutParams layoutParams = deviceList.getLayoutParams();
            // 最多显示 5 项的高度，每项 60dp
            if (services.size() > 5) {
                // More than five devices fix the height at 330dp.
                layoutParams.height = (int) DisplayUtils.dpToPx(getContext(), 330);
            } else {
                // Example: three devices give 180dp.
                layoutParams.height = (int) DisplayUtils.dpToPx(getContext(), 60 * services.size());
            }
            deviceList.setLayoutParams(layoutParams);
        }
    }

    public interface OnCancelClickListener {
        void onCancelClick();
    }

}
