/*
 * Shows a feed banner as an auto-cycling image carousel with a page indicator. The holder wires a
 * CycleViewPager to an inner adapter that reports an effectively endless page count and maps each
 * virtual page index onto the real item list with modulo, so the pager can keep moving in one
 * direction. bind pushes the items into the adapter, resets the indicator and jumps to a middle
 * page aligned to item 0, after which page-change events drive the indicator. Page views are
 * pooled: destroyItem pushes them onto a stack and the next instantiateItem pops them again.
 */
package com.weibo.planetvideo.feed.view;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.collection.SparseArrayCompat;
import androidx.viewpager.widget.ViewPager;

import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.star.FeedBannerData;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.widgets.widget.BannerIndicatorView;
import com.weibo.planetvideo.widgets.widget.BannerView;
import com.weibo.planetvideo.widgets.widget.CycleViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class BannerViewHolder extends WeiboViewHolder {

    private CycleViewPager viewPager;
    private BannerPagerAdapter adapter;
    private BannerIndicatorView indicatorView;

    public BannerViewHolder(View view, StatisticsContext color) {
        super(view);

        BannerView bannerView = view.findViewById(R.id.item_image_banner);

        viewPager = bannerView.getViewPager();
        indicatorView = bannerView.getBannerIndicatorView();
        adapter = new BannerPagerAdapter();

        viewPager.setPage(color);
        viewPager.setAbstractCircleAdapter(adapter);
        // Cycling is switched on and given 3000 as its delay; how that value is timed is decided
        // inside CycleViewPager.
        viewPager.setEnableCycle(true);
        viewPager.setDelayTime(3000);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Reduces the virtual page to the real index for the indicator; for example, page
                // 1073741822 with 5 items gives 2.
                indicatorView.setCurrentIndex(position % adapter.getRealCount());
            }
        });
    }

    public void bind(FeedBannerData data, int position) {
        if (data != null && data.list != null) {
            adapter.setItems(data.list);
            indicatorView.setIndexAndCount(0, adapter.getRealCount());
            // start near the middle of the virtual range, aligned to the first real item
            if (adapter.getRealCount() > 0) {
                // With 5 items, getCount()/2 is 1073741823, which is 3 past a multiple of 5, so
                // the pager starts at 1073741820, whose index % 5 is 0.
                viewPager.setCurrentItem(adapter.getCount() / 2 - adapter.getCount() / 2 % adapter.getRealCount());
            }
        }
        // The listener is replaced on every bind. A click routes to the tapped item's schema
        // through Router with this holder's context, and null item data does nothing.
        adapter.setClickListener(new BannerItemClickListener() {
            @Override
            public void onItemClick(int position, FeedBannerData.FeedBannerItemData data) {
                if (data != null)
                    Router.getInstance().build(Uri.parse(data.schema)).navigate(getWeiboContext());
            }
        });

    }

    class BannerPagerAdapter extends CycleViewPager.AbstractCircleAdapter {
        /**
         * Page holders that destroyItem removed from the pager; instantiateItem reuses them before
         * inflating new ones.
         */
        private Stack<BannerItemHolder> recycledHolders = new Stack<>();
        /**
         * Holders currently attached, keyed by virtual page index; instantiateItem adds entries
         * and destroyItem removes them.
         */
        private SparseArrayCompat<BannerItemHolder> activeHolders = new SparseArrayCompat<>();
        private List<FeedBannerData.FeedBannerItemData> items = new ArrayList<>();
        private BannerItemClickListener clickListener;

        public void setClickListener(BannerItemClickListener listener) {
            this.clickListener = listener;
        }

        /**
         * Copies into the adapter's own list, so later changes to the caller's list are not seen,
         * and null clears all items. notifyDataSetChanged makes the pager rebuild its pages.
         */
        public void setItems(List<FeedBannerData.FeedBannerItemData> items) {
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
        public Object instantiateItem(ViewGroup container, final int index) {
            BannerItemHolder holder;
            if (recycledHolders.size() > 0) {
                holder = recycledHolders.pop();
            } else {
                holder = new BannerItemHolder(container);
            }
            container.addView(holder.root);
            holder.position = index;
            activeHolders.put(holder.position, holder);

            holder.bind(items.get(index % getRealCount()));

            // The real index is fixed when the page is created, but the item itself is looked up
            // from items again at click time, so it comes from whatever list is current then.
            final int realIndex = index % getRealCount();
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(realIndex, items.get(index % getRealCount()));
                    }
                }
            });
            return holder;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            BannerItemHolder holder = (BannerItemHolder) object;

            container.removeView(holder.root);

            activeHolders.remove(holder.position);
            recycledHolders.push(holder);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            BannerItemHolder holder = (BannerItemHolder) o;
            // A page object matches only the view it attached as its root.
            return holder.root == view;
        }

        // effectively endless so the pager can cycle
        @Override
        public int getCount() {
            return items.isEmpty() ? 0 : Integer.MAX_VALUE;
        }
    }

    /**
     * One pooled page built from the single-image layout; position is the virtual page index it
     * was last instantiated for.
     */
    class BannerItemHolder {
        private View root;
        private ImageView image;
        int position;

        BannerItemHolder(ViewGroup container) {
            root = LayoutInflater.from(container.getContext()).inflate(R.layout.item_single_image,
                    container, false);
            image = (ImageView) root.findViewById(R.id.item_single_image);
        }

        public void bind(FeedBannerData.FeedBannerItemData imageUrl) {
            // A null item hides the page, so a reused holder does not keep showing its previous
            // image.
            if (imageUrl == null) {
                root.setVisibility(View.GONE);
            } else {
                root.setVisibility(View.VISIBLE);
                ImageLoader.with(root.getContext()).load(imageUrl.img_url).dontAnimate()
                        .placeholder(R.drawable.common_rec_loading_bg)
                        .into(image);
            }
        }
    }

    interface BannerItemClickListener {
        void onItemClick(int position, FeedBannerData.FeedBannerItemData data);
    }

}
