/*
 * Base card view: a FrameLayout that takes its parent's full width and wraps its content height,
 * and holds the CardInfo that subclasses show.
 */
package com.weibo.planet.cardlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.weibo.planet.cardlist.model.CardInfo;

public abstract class BaseCardView extends FrameLayout {
    public BaseCardView(Context context) {
        this(context, null);
    }

    public BaseCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every shorter constructor ends here; viewType is fixed at 1 and enabled starts as true.
     */
    public BaseCardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        viewType = 1;
        enabled = true;
        setLayoutParams(new ViewGroup.LayoutParams(-1, -2));

    }

    protected CardInfo cardInfo;

    protected final int viewType;

    protected boolean enabled;

    /**
     * Only stores the reference; subclasses override it to bind the data.
     */
    public void setCardInfo(CardInfo cardInfo) {
        this.cardInfo = cardInfo;
    }

}
