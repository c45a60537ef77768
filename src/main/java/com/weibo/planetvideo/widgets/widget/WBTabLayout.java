package com.weibo.planetvideo.widgets.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;

import java.util.Locale;

public class WBTabLayout extends HorizontalScrollView implements ValueAnimator.AnimatorUpdateListener {

    private static final int[] TEXT_ATTRS = new int[]{
            android.R.attr.textSize,
            android.R.attr.textColor
    };

    public interface TabTouchListener {
        void onTouchDown();

        void onTouchUp();
    }

    public interface TabClickListener {
    }

    private int averagePadding = 0;
    private final PageChangeHandler pageChangeHandler = new PageChangeHandler();

    private LinearLayout tabsContainer;
    private ViewPager viewPager;
    private int tabCount;

    private int selectedIndex = 0;
    private float positionOffset = 0;

    private Paint rectPaint;
    private Paint dividerPaint;

    private int indicatorColor = 0xEEFFFFFF;
    private int underlineColor = 0x33FFFFFF;
    private int dividerColor = 0xAAFFFFFF;

    private boolean shouldExpand = false;
    private boolean allCaps = false;

    private int scrollOffset = 52;
    private int indicatorHeight = 4;
    private int indicatorPadding = 20;
    private int underlineHeight = 2;
    private int dividerPadding = 12;
    private int tabPaddingLeftRight = 24;
    private int dividerWidth = 1;

    private int textSize = 12;
    private int selectTextSize = -1;
    private int textColor = 0xFFFFFFFF;
    private Typeface typeface = null;
    private int typefaceStyle = Typeface.NORMAL;

    private int tabBackground = R.drawable.page_background_tab;

    private int activeTextColor = getResources().getColor(R.color.c_333333);
    private int inactiveTextColor = getResources().getColor(R.color.c_939393);
    private boolean activeColorEnable = true;

    private Locale locale;

    private int tabCountHint = 2;
    private TextView[] tabViews;

    public ViewPager.OnPageChangeListener pageChangeListener;

    private int indicatorLineHeight = 0;
    private int indicatorLineWidth;
    private RectF indicatorRect = new RectF();
    private int[] defaultGradientColors = new int[]{Color.parseColor("#FE9600"), Color.parseColor("#FE7E00"), Color.parseColor("#FF6800"), Color.parseColor("#FF5100"), Color.parseColor("#FF3900")};
    private int[] gradientColors = defaultGradientColors;
    private Paint indicatorPaint;
    private LinearGradient gradientShader;
    private ObjectAnimator scrollAnimator;
    private ValueAnimator indicatorAnimator;
    private boolean scrolling = false;
    private final long animationDuration = 300L;
    private Rect rectCurrent = new Rect();
    private Rect rectPrevious = new Rect();
    private Rect rectTemp = new Rect();
    private AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Clearing this flag lets onDraw rebuild the rect from the page offset again.
            scrolling = false;
        }
    };
    private boolean indicateVisible = false;
    private int indicatorStyle = 2;//1--line .2---round

    public int getStartEndPadding() {
        return startEndPadding;
    }

    public void setStartEndPadding(int startEndPadding) {
        this.startEndPadding = startEndPadding;
    }

    private int startEndPadding;

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animated value is the indicator's centre x. A centre of 150 with a width of 24 spans
        // 138..162.
        int newCenterX = (int) animation.getAnimatedValue();
        indicatorRect.left = newCenterX - indicatorLineWidth / 2f;
        indicatorRect.right = newCenterX + indicatorLineWidth / 2f;
        indicatorRect.bottom = getHeight() - indicatorBottomOffset;
        indicatorRect.top = indicatorRect.bottom - indicatorLineHeight;
        if (tabsContainer.getChildCount() > 0) {
            final View firstTab = tabsContainer.getChildAt(0);
            final View lastTab = tabsContainer.getChildAt(tabsContainer.getChildCount() - 1);
            if (firstTab == lastTab) {
                return;
            }
            gradientShader = new LinearGradient(firstTab.getLeft() + firstTab.getPaddingLeft(), 0,
                    lastTab.getRight() - lastTab.getPaddingRight(), 0, gradientColors, null, Shader.TileMode.CLAMP);
            indicatorPaint.setShader(gradientShader);
        } else {
            indicatorPaint.setShader(null);
            indicatorPaint.setColor(gradientColors[selectedIndex]);
        }
        invalidate();
    }

    private int indicatorBottomOffset = KeyboardUtils.dpToPx(3.0F);//indicator距离下方的高度
    private float indicatorRadius = KeyboardUtils.dpToPx(1.5F);
    private int indicatorDefaultWidth = KeyboardUtils.dpToPx(24.0F);

    public WBTabLayout(Context context) {
        this(context, null);
    }

    public WBTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WBTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Fill-viewport stretches the tab container when the tabs are narrower than the view.
        // willNotDraw must be false or onDraw, which paints the indicator, underline and dividers,
        // is skipped for this ViewGroup.
        setFillViewport(true);
        setWillNotDraw(false);

        //init, just like LinearLayout
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        tabsContainer.setLayoutParams(layoutParams);
        this.addView(tabsContainer);

        // The dp defaults are converted to px before the XML attributes are read. Attribute values
        // already arrive in px and replace these, so reversing the order would scale XML sizes
        // twice.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        scrollOffset = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
        indicatorPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, indicatorPadding, dm);
        indicatorHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
        underlineHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, underlineHeight, dm);
        dividerPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dividerPadding, dm);
        tabPaddingLeftRight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, tabPaddingLeftRight, dm);
        dividerWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dividerWidth, dm);
        textSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, textSize, dm);

        //get system attrs (android:textSize and android:textColor)
        TypedArray a = context.obtainStyledAttributes(attrs, TEXT_ATTRS);
        // Indices 0 and 1 follow the order of TEXT_ATTRS.
        textSize = a.getDimensionPixelSize(0, textSize);
        textColor = a.getColor(1, textColor);
        a.recycle();

        //get custom attrs
        a = context.obtainStyledAttributes(attrs, R.styleable.PageSlidingTabStrip);
        indicatorColor = a.getColor(R.styleable.PageSlidingTabStrip_pstsIndicatorColor, indicatorColor);
        underlineColor = a.getColor(R.styleable.PageSlidingTabStrip_pstsUnderlineColor, underlineColor);
        dividerColor = a.getColor(R.styleable.PageSlidingTabStrip_pstsDividerColor, dividerColor);
        indicatorHeight = a.getDimensionPixelSize(R.styleable.PageSlidingTabStrip_pstsIndicatorHeight, indicatorHeight);
        underlineHeight = a.getDimensionPixelSize(R.styleable.PageSlidingTabStrip_pstsUnderlineHeight, underlineHeight);
        dividerPadding = a.getDimensionPixelSize(R.styleable.PageSlidingTabStrip_pstsDividerPadding, dividerPadding);
        tabPaddingLeftRight = a.getDimensionPixelSize(R.styleable.PageSlidingTabStrip_pstsTabPaddingLeftRight, tabPaddingLeftRight);
        tabBackground = a.getResourceId(R.styleable.PageSlidingTabStrip_pstsTabBackground, tabBackground);
        shouldExpand = a.getBoolean(R.styleable.PageSlidingTabStrip_pstsShouldExpand, shouldExpand);
        scrollOffset = a.getDimensionPixelSize(R.styleable.PageSlidingTabStrip_pstsScrollOffset, scrollOffset);
        allCaps = a.getBoolean(R.styleable.PageSlidingTabStrip_pstsTextAllCaps, allCaps);
        a.recycle();

        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(dividerWidth);

        //locale
        if (locale == null) {
            locale = getResources().getConfiguration().locale;
        }
        // The rounded style draws with indicatorPaint, which only initIndicator creates.
        // setIndicatorStyle does the same for a later switch to style 2.
        if (isIndicatorRounded()) {
            initIndicator();
        }
        setupTouchListener();
        startEndPadding = getResources().getDimensionPixelOffset(R.dimen.pagesliging_tablayout_tab_padding);
    }

    private void setupTouchListener() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        if (tabTouchListener != null) {
                            tabTouchListener.onTouchDown();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (tabTouchListener != null) {
                            tabTouchListener.onTouchUp();
                        }
                        break;
                    default:
                        break;

                }
                // Returning false lets the scroll view still handle the touch; the listener only
                // observes. ACTION_MOVE reports onTouchDown again on every move.
                return false;
            }
        });
    }

    public void setIndicatorStyle(int indicatorStyle) {
        this.indicatorStyle = indicatorStyle;
        if (isIndicatorRounded()) {
            initIndicator();
        }
    }

    private boolean isIndicatorRounded() {
        return this.indicatorStyle == 2;
    }

    /**
     * The indicator is drawn only while this is true, and it is false by default.
     */
    public void setIndicateVisiable(boolean visiable) {
        this.indicateVisible = visiable;
    }

    /**
     * A null or empty array is ignored.
     */
    public void setGradientColors(int[] colors) {
        if (colors != null && colors.length != 0) {
            this.gradientColors = colors;
            invalidate();
        }
    }

    private void initIndicator() {
        // A width set earlier through setIndicatorLineWidth is kept. Otherwise the 24 dp default
        // is used.
        if (this.indicatorLineWidth <= 0) {
            this.indicatorLineWidth = this.indicatorDefaultWidth;
        }
        // The rounded indicator's thickness equals its bottom offset.
        indicatorLineHeight = indicatorBottomOffset;
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);
    }

    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        // Selection and offset reach this view through pageChangeHandler, which forwards each
        // event to pageChangeListener.
        this.viewPager.addOnPageChangeListener(pageChangeHandler);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    private TabClickListener tabClickListener;
    private TabTouchListener tabTouchListener;

    public void setTabClickListener(TabClickListener listener) {
        this.tabClickListener = listener;
    }

    public void setOnTabTouchListener(TabTouchListener tabTouchListener) {
        this.tabTouchListener = tabTouchListener;
    }

    private void applyTabMargins(int position, View tabView, LinearLayout.LayoutParams layoutParams) {
        // Positions outside 0..tabCount-1 leave the layout params untouched.
        if (position >= 0 && position < tabCount) {
            TabMargins tabMargins = calculateTabMargins(position, tabCount);
            layoutParams.leftMargin = tabMargins.leftMargin;
            layoutParams.rightMargin = tabMargins.rightMargin;
            tabView.setLayoutParams(layoutParams);
        }
    }

    public void updateTabs() {
        tabCount = tabsContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            // The loop stops at the first tab without a TextView, leaving later tabs unstyled.
            final TextView tabView = (tabViews != null && i < tabViews.length) ? tabViews[i] : null;
            if (tabView == null) {
                return;
            }
            tabView.setBackgroundResource(tabBackground);
            if (i < tabsContainer.getChildCount() && tabsContainer.getChildAt(i) != null) {
                LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) tabsContainer.getChildAt(i).getLayoutParams();
                applyTabMargins(i, tabsContainer.getChildAt(i), lps);
            }
            // viewPager must already be set once tab views exist.
            if (activeColorEnable && viewPager.getCurrentItem() == i) {
                // A selectTextSize of zero or less, including the default -1, means use textSize.
                int sealedSize = selectTextSize > 0 ? selectTextSize : textSize;
                applyTextStyle(tabView, sealedSize);
                tabView.setTextColor(activeTextColor);
                // The selected tab is bold only in the rounded style.
                tabView.getPaint().setFakeBoldText(isIndicatorRounded());
            } else {
                applyTextStyle(tabView, textSize);
                tabView.setTextColor(inactiveTextColor);
                tabView.getPaint().setFakeBoldText(false);
            }
            tabView.setAllCaps(allCaps);
        }
    }


    public void scrollToTab(final int position) {
        // This drops every pending callback on this handler, so only the most recent scrollToTab
        // request runs.
        handler.removeCallbacksAndMessages(null);
        long postDelayed = 0;
        if (scrolling) {
            // While the indicator animation runs, the scroll waits for its remaining time. With a
            // 300 ms duration and 120 ms played, the wait is 180 ms. This path relies on
            // indicatorAnimator being non-null whenever scrolling is true.
            postDelayed = indicatorAnimator.getDuration() - indicatorAnimator.getCurrentPlayTime();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The checks run when the delayed task executes, because tabs may have changed
                // during the delay.
                tabCount = tabsContainer.getChildCount();
                if (tabCount == 0 || tabsContainer == null || position >= tabsContainer.getChildCount()) {
                    return;
                }
                if (null != scrollAnimator && scrollAnimator.isRunning()) {
                    // Animator.pause exists only from KitKat, and cancel alone is used below that.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        scrollAnimator.pause();
                    }
                    scrollAnimator.cancel();
                }
                View tabView = tabsContainer.getChildAt(position);
                int tabWidth = tabView.getMeasuredWidth();
                // This centres the tab in the viewport. A tab at left 400 and 120 wide in a 360
                // wide view gives 400 + 60 - 180 = 280. HorizontalScrollView's scrollTo clamps
                // values outside the scrollable range.
                int newScrollX = tabView.getLeft() + tabWidth / 2 - getWidth() / 2;
                scrollAnimator = ObjectAnimator.ofInt(WBTabLayout.this, "scrollX", newScrollX);// scroll to center
                scrollAnimator.setDuration(300);
                scrollAnimator.start();
            }
        }, postDelayed);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabsContainer.getChildCount() == 0) {
            return;
        }
        final int height = getHeight();
        if (indicateVisible) {
            switch (indicatorStyle) {
                case 1:
                    // draw indicator line
                    rectPaint.setColor(indicatorColor);
                    // default: line below current tab
                    View currentTab = tabsContainer.getChildAt(selectedIndex);
                    float lineLeft = currentTab.getLeft();
                    float lineRight = currentTab.getRight();

                    // if there is an offset, start interpolating left and right coordinates between current and next tab
                    if (positionOffset > 0f && selectedIndex < tabCount - 1) {
                        View nextTab = tabsContainer.getChildAt(selectedIndex + 1);
                        final float nextTabLeft = nextTab.getLeft();
                        final float nextTabRight = nextTab.getRight();
                        lineLeft = (positionOffset * nextTabLeft + (1f - positionOffset) * lineLeft);
                        lineRight = (positionOffset * nextTabRight + (1f - positionOffset) * lineRight);
                    }
                    // indicatorPadding insets the line on both sides of the tab.
                    final float x = lineLeft + indicatorPadding;
                    final float r = lineRight - indicatorPadding;
                    final int y = height - indicatorHeight;
                    canvas.drawRect(x, y, r, height, rectPaint);
                    break;
                case 2:
                    indicatorPaint.setColor(Color.WHITE);
                    // During an animation the rect is left as the animator set it, so page offsets
                    // do not overwrite it.
                    if (!scrolling) {
                        updateIndicatorRect();
                    }
                    canvas.drawRoundRect(indicatorRect, indicatorRadius, indicatorRadius, indicatorPaint);
                    break;
                default:
                    break;
            }
        }
        // draw underline
        if (underlineHeight != 0 && underlineColor != 0) {
            rectPaint.setColor(underlineColor);
            canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
        }
        // draw divider
        dividerPaint.setColor(dividerColor);
        // Dividers go only between tabs, so there are tabCount - 1 lines.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending scroll tasks and animators are stopped so none of them touch the view after it
        // detaches.
        handler.removeCallbacksAndMessages(null);
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        if (indicatorAnimator != null) {
            indicatorAnimator.cancel();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view.
     */
    private Handler handler = new Handler();

    private void updateIndicatorRect() {
        View tabLeft = tabsContainer.getChildAt(selectedIndex);
        View tabRight;
        // The last tab is paired with itself, so the stretch has zero length and the indicator
        // stays on that tab.
        if (selectedIndex == tabsContainer.getChildCount() - 1) {
            tabRight = tabsContainer.getChildAt(selectedIndex);
        } else {
            tabRight = tabsContainer.getChildAt(selectedIndex + 1);
        }
        final int leftWidth = tabLeft.getMeasuredWidth();
        final int rightWidth = tabRight.getMeasuredWidth();
        // Each pair is (indicator start x, indicator width), with the indicator centred in its tab
        // and shifted by the container's left. A tab 100 wide at left 300 with a 24 px indicator
        // starts at 300 + 38, because (100 - 24) / 2 uses integer division.
        Pair<Integer, Integer> left = new Pair<>(tabsContainer.getLeft() + tabLeft.getLeft() + (leftWidth - indicatorLineWidth) / 2, indicatorLineWidth);
        Pair<Integer, Integer> right = new Pair<>(tabsContainer.getLeft() + tabRight.getLeft() + (rightWidth - indicatorLineWidth) / 2, indicatorLineWidth);

        float change = right.first + right.second;
        float fore = left.first;
        // first half of the scroll stretches the right edge, second half pulls the left edge after it
        if (0 <= positionOffset && positionOffset < 0.5) {
            float tempOffset = scrolling ? 0 : positionOffset * 2;
            change = (change - fore - left.second) * tempOffset + (left.second + fore);
        } else {
            float tempOffset = (positionOffset - 0.5f) * 2;
            if (tempOffset > 1) {
                tempOffset = 1;
            }
            if (scrolling) {
                tempOffset = 1;
            }
            fore += tempOffset * (change - fore - right.second);
        }
        indicatorRect.left = (float) fore;
        indicatorRect.right = (float) change;
        indicatorRect.bottom = getHeight() - indicatorBottomOffset;
        indicatorRect.top = indicatorRect.bottom - indicatorLineHeight;
        if (tabsContainer.getChildCount() <= 1) {
            return;
        }
        final View firstTab = tabsContainer.getChildAt(0);
        final View lastTab = tabsContainer.getChildAt(tabsContainer.getChildCount() - 1);
        gradientShader = new LinearGradient(firstTab.getLeft() + firstTab.getPaddingLeft(), 0,
                lastTab.getRight() - lastTab.getPaddingRight(), 0, gradientColors, null, Shader.TileMode.CLAMP);
        indicatorPaint.setShader(gradientShader);
    }

    public LinearLayout getTabsContainer() {
        return tabsContainer;
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorColorResource(int resId) {
        this.indicatorColor = getResources().getColor(resId);
        invalidate();
    }

    public int getIndicatorColor() {
        return this.indicatorColor;
    }

    public void setIndicatorHeight(int indicatorHeightPx) {
        this.indicatorHeight = indicatorHeightPx;
        invalidate();
    }

    public int getIndicatorHeight() {
        return indicatorHeight;
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        invalidate();
    }

    public void setUnderlineColorResource(int resId) {
        this.underlineColor = getResources().getColor(resId);
        invalidate();
    }

    public int getUnderlineColor() {
        return underlineColor;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setDividerColorResource(int resId) {
        this.dividerColor = getResources().getColor(resId);
        invalidate();
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    public int getUnderlineHeight() {
        return underlineHeight;
    }

    public void setDividerPadding(int dividerPaddingPx) {
        this.dividerPadding = dividerPaddingPx;
        invalidate();
    }

    public int getDividerPadding() {
        return dividerPadding;
    }

    /**
     * 设置box的偏移，以px为单位
     */
    public void setScrollOffset(int scrollOffsetPx) {
        this.scrollOffset = scrollOffsetPx;
        invalidate();
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        requestLayout();
    }

    public boolean getShouldExpand() {
        return this.shouldExpand;
    }

    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
    }

    /**
     * The value is in px. The constructor default of 12 is converted from dp.
     */
    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateTabs();
    }

    public int getTextSize() {
        return textSize;
    }

    public void setSelectTextSize(int textSizePx) {
        this.selectTextSize = textSizePx;
        updateTabs();
    }

    public int getSelectTextSize() {
        return selectTextSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateTabs();
    }

    public void setTextColorResource(int resId) {
        this.textColor = getResources().getColor(resId);
        updateTabs();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.typefaceStyle = style;
        updateTabs();
    }

    /**
     * The new background reaches the tabs at the next updateTabs.
     */
    public void setTabBackground(int resId) {
        this.tabBackground = resId;
    }

    public int getTabBackground() {
        return tabBackground;
    }

    /**
     * 获取对齐方式
     */
    protected TabMargins calculateTabMargins(int position, int count) {
        TabMargins tabMargins = new TabMargins();
        // The last position is checked first, so a single tab gets only a right margin of 2 ×
        // startEndPadding. With startEndPadding 10, tab padding 24 and three tabs: the first tab
        // gets left 20 and right 48, the middle tab gets right 48, and the last tab gets right 20.
        if (position == count - 1) {
            tabMargins.rightMargin = startEndPadding * 2;
        } else if (position == 0) {
            tabMargins.leftMargin = startEndPadding * 2;
            tabMargins.rightMargin = tabPaddingLeftRight * 2;
        } else {
            tabMargins.rightMargin = tabPaddingLeftRight * 2;
        }
        return tabMargins;
    }

    /**
     * 设置tab左右padding值
     */
    public void setTabPaddingLeftRight(int tabPaddingLeftRight) {
        // An unchanged value skips the restyle.
        if (tabPaddingLeftRight != this.tabPaddingLeftRight) {
            this.tabPaddingLeftRight = tabPaddingLeftRight;
            updateTabs();
        }
    }

    public int getTabPaddingLeftRight() {
        return tabPaddingLeftRight;
    }

    public int getIndicatorPadding() {
        return indicatorPadding;
    }

    public void setIndicatorPadding(int indicatorPadding) {
        this.indicatorPadding = indicatorPadding;
        updateTabs();
    }

    /**
     * This re-enables highlighting. Existing tabs change only at the next updateTabs, such as on a
     * page selection.
     */
    public void setActiveColor(int activeTextColor, int inactiveTextColor) {
        activeColorEnable = true;
        this.activeTextColor = activeTextColor;
        this.inactiveTextColor = inactiveTextColor;
    }

    public void setActiveColorEnable(boolean activeColorEnable) {
        this.activeColorEnable = activeColorEnable;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast assumes that the state came from onSaveInstanceState. onSizeChanged then
        // scrolls to the restored index.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        selectedIndex = savedState.selectedIndex;
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // After a resize the selected tab is centred again, because scroll positions depend on the
        // width.
        scrollToTab(selectedIndex);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.selectedIndex = selectedIndex;
        return savedState;
    }

    /**
     * selectedIndex is written after the super state and read back in the same order.
     */
    static class SavedState extends BaseSavedState {
        int selectedIndex;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            selectedIndex = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(selectedIndex);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    protected class TabMargins {
        public int leftMargin = 0;
        public int rightMargin = 0;

        public TabMargins() {
        }
    }

    /**
     * 让每个tab均分宽度
     */
    public void setAveragePadding(int avgPadding, int... tabCounts) {
        boolean hasSpecial = false;
        for (int i = 0; i < tabCounts.length; i++) {
            if (tabCounts[i] == tabCount) {
                hasSpecial = true;
            }
        }
        if (!hasSpecial) {
            return;
        }
        averagePadding = avgPadding;
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                computeTabPadding();
            }
        });
    }

    private void computeTabPadding() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // This uses the full display width, not this view's width.
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int tabTotalWidth = 0;
        for (int i = 0; i < tabCount; i++) {
            View child = tabsContainer.getChildAt(i);
            if (child instanceof TextView) {
                TextView text = (TextView) child;
                TextPaint textPaint = text.getPaint();
                if (!TextUtils.isEmpty(text.getText())) {
                    tabTotalWidth = (int) (tabTotalWidth + textPaint.measureText(text.getText().toString()));
                }
            }
        }
        // The space left over after the text widths and both outer paddings is shared out. For
        // example, screen 1080, text 600, averagePadding 40 and 3 tabs: (1080 - 600 - 80) / 4 / 2
        // = 50 px per side. A negative or small result falls back to 10 dp. The divisor tabCount +
        // 1 is never zero for a non-negative count.
        final int leftPadding = screenWidth - tabTotalWidth - (averagePadding * 2);
        final int padding = leftPadding / (tabCount + 1) / 2;
        final int minPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        setTabPaddingLeftRight(padding < minPadding ? minPadding : padding);
    }

    public interface ScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private ScrollChangedListener scrollChangedListener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedListener != null) {
            scrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangedListener(ScrollChangedListener onScrollChangedListener) {
        this.scrollChangedListener = onScrollChangedListener;
    }

    private void applyTextStyle(TextView tabTitle, int sealedSize) {
        // The size is in px. The colour set here is the base colour; callers apply the active or
        // inactive colour after this, so the order matters.
        tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, sealedSize);
        tabTitle.setTypeface(this.typeface, this.typefaceStyle);
        tabTitle.setTextColor(this.textColor);
    }

    private class PageChangeHandler implements ViewPager.OnPageChangeListener {
        public int previousPosition = 0;
        public int currentPosition = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // selectedIndex follows the page on the left side of a drag, not the page from
            // onPageSelected.
            selectedIndex = position;
            WBTabLayout.this.positionOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            // With no tab at this position, nothing is redrawn and the event is not forwarded.
            if (tab == null) {
                return;
            }
            invalidate();
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            previousPosition = currentPosition;
            currentPosition = position;
            updateTabs();

            if (activeColorEnable && currentPosition < tabsContainer.getChildCount() && previousPosition < tabsContainer.getChildCount()) {
                TextView previousTab = tabViews != null && previousPosition < tabViews.length ? tabViews[previousPosition] : null;
                // The current tab is recoloured only when the previous tab view exists.
                if (previousTab instanceof TextView) {
                    previousTab.setTextColor(inactiveTextColor);
                    previousTab.getPaint().setFakeBoldText(false);
                    previousTab.invalidate();
                    TextView currentTab = tabViews != null && currentPosition < tabViews.length ? tabViews[currentPosition] : null;
                    if (currentTab != null) {
                        currentTab.setTextColor(activeTextColor);
                        currentTab.getPaint().setFakeBoldText(isIndicatorRounded());
                        currentTab.invalidate();
                    }
                }
            }
            scrollToTab(position);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }

    public void setIndicatorLineHeight(int indicatorLineHeight) {
        this.indicatorLineHeight = indicatorLineHeight;
    }

    public void setIndicatorLineWidth(int indicatorLineWidth) {
        this.indicatorLineWidth = indicatorLineWidth;
    }
}
