/*
 * A header with a title, a description and a select-all checkbox, styled from a TwoLineHeader
 * model. All constructors inflate the same layout and look up the three child views. bindHeader
 * applies only the model values that are set, and getChbAll exposes the checkbox so callers can
 * react to it.
 */
package com.weibo.planetvideo.account.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.account.models.TwoLineHeader;
import com.weibo.planetvideo.framework.utils.ColorUtils;

public class TwoLineHeaderView extends FrameLayout {
	public TwoLineHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TwoLineHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public TwoLineHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context);
	}

	public TwoLineHeaderView(Context context) {
		super(context);
		initView(context);
	}

    /**
     * Declared after the constructors but assigned in initView, which every constructor calls.
     */
    private TextView titleView;
    private TextView descView;
    private CheckBox checkAll;

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.two_line_header_view, this);
        titleView = (TextView) findViewById(R.id.tvTitle);
        descView = (TextView) findViewById(R.id.tvDesc);
        checkAll = (CheckBox) findViewById(R.id.chbAll);
    }

    public void bindHeader(TwoLineHeader header) {
        // Empty strings and non-positive sizes leave the current value alone. Rebinding with a
        // partial header therefore keeps text and styling from earlier binds.
        if (!TextUtils.isEmpty(header.title))
            this.titleView.setText(header.title);
        if (!TextUtils.isEmpty(header.titleColor))
            this.titleView.setTextColor(ColorUtils.parseColor(header.titleColor));
        if (header.titleSize > 0)
            this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, header.titleSize);

        if (!TextUtils.isEmpty(header.desc))
            this.descView.setText(header.desc);
        if (!TextUtils.isEmpty(header.descColor))
            this.descView.setTextColor(ColorUtils.parseColor(header.descColor));
        if (header.descSize > 0)
            this.descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, header.descSize);

        // The checked state is set only when the box is shown. GONE also frees its space.
        if (header.isShowChbAll) {
            checkAll.setVisibility(VISIBLE);
            checkAll.setChecked(header.isCheckedAll);
        } else {
            checkAll.setVisibility(GONE);
        }
    }

    public CheckBox getChbAll() {
        return checkAll;
    }
}
