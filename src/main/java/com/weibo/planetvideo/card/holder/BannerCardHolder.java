/*
 * Shows a carousel card: a BannerView containing a cycling ViewPager and a page indicator.
 * bindData applies the card style, which sets the auto-scroll delay and a banner height derived
 * from screen width. It then builds a fresh BannerPagerAdapter, starts it at the middle of a huge
 * virtual page range, and wires item clicks to card actions plus route navigation. The adapter
 * maps virtual positions to real items by modulo and reuses page holders from a stack. The
 * page-change listener uses the same modulo to move the indicator, and cycling stays on only when
 * there are at least two items.
 */
package com.weibo.planetvideo.card.holder;

import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.collection.SparseArrayCompat;
import androidx.viewpager.widget.ViewPager;

import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.actions.CardActionHelper;
import com.weibo.planetvideo.card.model.BannerCard;
import com.weibo.planetvideo.card.model.data.BannerItemInfo;
import com.weibo.planetvideo.card.model.style.BannerCardStyle;
import com.weibo.planetvideo.card.model.style.BaseItemStyle;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.utils.DrawableUtils;
import com.weibo.planetvideo.framework.view.RoundedImageView;
import com.weibo.planetvideo.widgets.widget.BannerIndicatorView;
import com.weibo.planetvideo.widgets.widget.BannerView;
import com.weibo.planetvideo.widgets.widget.CycleViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * “轮播大图” Card 的 Holder
 */
public class BannerCardHolder extends BaseCardHolder {

    private static final String TAG = "BannerCardHolder";
    private BannerView mBannerView;
    private CycleViewPager mViewPager;
    private BannerPagerAdapter mAdapter;
    private BannerIndicatorView mIndicatorView;
    /**
     * Milliseconds; 3000 is used at construction and as the fallback when the style gives no
     * positive interval.
     */
    private final int DEFAULT_AUTO_SCROLL_INTERVAL = 3000;

    public BannerCardHolder(View itemView, StatisticsContext weiboContext) {
        super(itemView);
        mBannerView = itemView.findViewById(R.id.item_image_banner);
        mViewPager = mBannerView.getViewPager();
        mIndicatorView = mBannerView.getBannerIndicatorView();
        // 设置统计上下文，供内部的ViewPager使用
        mViewPager.setPage(weiboContext);
        // This initial setting is overridden at the end of every non-null bindData according to
        // the item count.
        mViewPager.setEnableCycle(true);
        mViewPager.setDelayTime(DEFAULT_AUTO_SCROLL_INTERVAL);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The listener is registered before any bind, so no adapter may exist yet.
                if (mAdapter == null) {
                    return;
                }
                // Converts the virtual page to a real index, e.g. page 1073741824 with 3 items
                // gives 1073741824 % 3 = 1.
                mIndicatorView.setCurrentIndex(position % mAdapter.getRealCount());
            }
        });
    }

    public void bindData(BannerCard card, int mOrientation) {
        if (card == null) {
            // A null card stops cycling and detaches the pager's adapter; the mAdapter field
            // itself is not cleared.
            mViewPager.setEnableCycle(false);
            mViewPager.setAbstractCircleAdapter(null);
            return;
        }
        // Style runs first so the banner height and scroll delay are set before pages are created.
        initBaseCardStyle(card.getCardStyle());
        initStyle(card);
        if (card.getData() != null) {
            // A new adapter per bind means recycled and active page holders from the previous bind
            // are not reused.
            mAdapter = new BannerPagerAdapter();
            mViewPager.setAbstractCircleAdapter(mAdapter);
            mAdapter.setStyle(card.getCardStyle());
            mAdapter.setItems(card.getData());
            // The indicator restarts at the first item, with the real (not virtual) item count.
            mIndicatorView.setIndexAndCount(0, mAdapter.getRealCount());
            // 针对 ViewPager 的无限滚动的mAdapter，把起始页设置到中间，这样用户感知不到前头和尾部的区别
            if (mAdapter.getCount() > 0) {
                // % binds tighter than -, so this is half minus half modulo realCount, which lands
                // on real item 0: with 3 items, 2147483647/2 = 1073741823 and 1073741823 % 3 = 0,
                // so the start is 1073741823; with 2 items the remainder is 1, so the start is
                // 1073741822; with 1 item the count is 1, giving 0.
                mViewPager.setCurrentItem(mAdapter.getCount() / 2 - mAdapter.getCount() / 2 % mAdapter.getRealCount());
            }
            mAdapter.setOnItemClickListener(new OnBannerItemClickListener() {
                @Override
                public void onItemClick(int position, BannerItemInfo item) {
                    // card is a non-null effectively final capture here, so this check always
                    // passes.
                    if (card != null) {
                        CardActionHelper.performActions(getWeiboContext(),
                                "common_action", item, card);
                        // Card actions run first, then the router opens the item's scheme as a
                        // Uri.
                        Router.getInstance().build(Uri.parse(item.getScheme())).navigate(getWeiboContext());
                    }
                }
            });
        } else {
            // 无数据接收到，直接把 mAdapter 替换成“空 Adapter”
            mViewPager.setAbstractCircleAdapter(null);
        }
        // Matches getCount: only two or more items get the Integer.MAX_VALUE virtual range, so
        // only then is cycling enabled.
        mViewPager.setEnableCycle(card.getData() != null && card.getData().size() > 1);
    }

    /**
     * 根据卡片样式设置轮播间隔和 BannerView 的高度
     */
    private void initStyle(BannerCard card) {
        // Without an item style both the delay and the banner height keep whatever values they
        // already had.
        if (card == null || card.getCardStyle() == null || card.getCardStyle().itemStyle == null) {
            return;
        }
        BaseItemStyle itemStyle = card.getCardStyle().itemStyle;
        int delayTime = DEFAULT_AUTO_SCROLL_INTERVAL;
        if (itemStyle.bannerAutoScrollInterval > 0) {
            // The style interval is in seconds, e.g. 2.5 becomes 2500 ms; zero or negative keeps
            // 3000.
            delayTime = (int) (itemStyle.bannerAutoScrollInterval * 1000);
        }
        mViewPager.setDelayTime(delayTime);
        // Requires the BannerView's layout params to be FrameLayout params, otherwise the cast
        // throws.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mBannerView.getLayoutParams();
        DisplayMetrics displayMetrics = getWeiboContext().getSourceContext().getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        // The width starts at screen width; card margins, card padding and item margins (dp times
        // mDensity) are then subtracted in turn.
        int cardWidth = screenWidth;
        if (card.getCardStyle().margin != null) {
            cardWidth = cardWidth - (int) (card.getCardStyle().margin.left * mDensity) - (int) (card.getCardStyle().margin.right * mDensity);
        }
        if (card.getCardStyle().padding != null) {
            cardWidth = cardWidth - (int) (card.getCardStyle().padding.left * mDensity) - (int) (card.getCardStyle().padding.right * mDensity);
        }
        // Example: 1080 px screen, density 3, card margins 12 and 12, no padding or item margins:
        // 1080 - 36 - 36 = 1008; a ratio of 0.5 then gives a height of 504 px.
        int itemWidth = cardWidth - (int) (itemStyle.marginLeft * mDensity) - (int) (itemStyle.marginRight * mDensity);
        // ratio 是 ItemView 的高和宽的比例
        layoutParams.height = (int) (itemWidth * itemStyle.ratio);
        mBannerView.setLayoutParams(layoutParams);//将上面的宽高比计算所得的高度作为BannerView的高度
    }

    /**
     * Pager adapter over a virtual page range: positions map to items by modulo, and page views
     * are recycled through a stack of SingleImageHolder.
     */
    class BannerPagerAdapter extends CycleViewPager.AbstractCircleAdapter {

        private List<BannerItemInfo> items = new ArrayList<>();
        private OnBannerItemClickListener listener;
        /**
         * Holders removed by destroyItem are pushed here and popped by instantiateItem;
         * activeHolders maps a virtual position to its live holder.
         */
        private Stack<SingleImageHolder> recycledHolders = new Stack<>();
        private SparseArrayCompat<SingleImageHolder> activeHolders = new SparseArrayCompat<>();
        private BannerCardStyle style;

        public void setOnItemClickListener(OnBannerItemClickListener listener) {
            this.listener = listener;
        }

        public void setItems(List<BannerItemInfo> items) {
            // Items are copied into the adapter's own list; a null argument just empties it, and
            // the pager is notified either way.
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        public int getRealCount() {
            return items.size();
        }

        @Override
        public int getCount() {
            // Zero items give zero pages and one item gives one page, so wrap-around only exists
            // for two or more.
            return items.size() > 1 ? Integer.MAX_VALUE : items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            SingleImageHolder holder;
            // Reuse a holder whose page was destroyed before inflating a new one.
            if (recycledHolders.size() > 0) {
                holder = recycledHolders.pop();
            } else {
                holder = new SingleImageHolder(container);
            }
            container.addView(holder.rootView);
            holder.position = position;
            activeHolders.put(holder.position, holder);
            // Virtual position modulo real count picks the item, e.g. 1073741825 % 3 = 2.
            holder.bindItem(items.get(position % getRealCount()), style);
            // The click handler looks the item up again at click time, while the reported position
            // is the real index fixed here.
            final int realPosition = position % getRealCount();
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(realPosition, items.get(position % getRealCount()));
                    }
                }
            });
            return holder;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the holder returned by instantiateItem, keyed by the virtual position it
            // was created for.
            SingleImageHolder holder = (SingleImageHolder) object;
            container.removeView(holder.rootView);
            activeHolders.remove(holder.position);
            recycledHolders.push(holder);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The pager pairs page views with items by comparing against the holder's root view.
            return ((SingleImageHolder) object).rootView == view;
        }

        public void setStyle(BannerCardStyle style) {
            this.style = style;
        }
    }

    class SingleImageHolder {
        private RoundedImageView imageView;
        private View rootView;
        /**
         * Virtual pager position, not the real item index; it is the key into activeHolders.
         */
        int position;

        SingleImageHolder(ViewGroup parent) {
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_single_image, parent, false);
            imageView = rootView.findViewById(R.id.item_single_image);
        }

        public void bindItem(BannerItemInfo item, BannerCardStyle cardStyle) {
            // Margins and corner radius are always reset, to 0 if there is no style, so a recycled
            // holder does not keep a previous page's styling.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            int marginLeftPx = 0, marginRightPx = 0, radiusPx = 0;
            float radius = 0;
            if (cardStyle != null && cardStyle.itemStyle != null) {
                marginLeftPx = (int) (cardStyle.itemStyle.marginLeft * mDensity);
                marginRightPx = (int) (cardStyle.itemStyle.marginRight * mDensity);
                // The corner radius is converted to pixels for the view, while the raw dp value is
                // kept for the placeholder drawable.
                radiusPx = (int) (cardStyle.itemStyle.radius * mDensity);
                radius = cardStyle.itemStyle.radius;
            }
            layoutParams.setMargins(marginLeftPx, 0, marginRightPx, 0);
            imageView.setLayoutParams(layoutParams);
            imageView.setCornerRadius(radiusPx);
            // A null item hides the page instead of loading an image.
            if (item == null) {
                rootView.setVisibility(View.GONE);
            } else {
                rootView.setVisibility(View.VISIBLE);
                // Glide-backed load with center crop, no fade animation and a rounded placeholder
                // matching the corner radius.
                ImageLoader.with(rootView.getContext())
                        .load(item.getImg_url())
                        .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop())
                        .dontAnimate()
                        .placeholder(DrawableUtils.createRoundedDefaultDrawable(radius))
                        .into(imageView);
            }
        }
    }

    /**
     * Receives the real item index and the item that was clicked.
     */
    interface OnBannerItemClickListener {
        void onItemClick(int position, BannerItemInfo model);
    }
}
