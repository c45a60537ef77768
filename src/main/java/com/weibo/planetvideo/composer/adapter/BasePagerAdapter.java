/*
 * Pager adapter that builds each page view once through the subclass's createView and keeps it in
 * a position-keyed cache for later reuse.
 */
package com.weibo.planetvideo.composer.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePagerAdapter<T extends View> extends PagerAdapter {

	private List<T> items = new ArrayList<T>();
	private SparseArray<View> viewCache = new SparseArray<>();
	
	public BasePagerAdapter(List<T> items) {
		super();
		this.items = items;
		this.viewCache = new SparseArray<>(this.items.size());
	}

	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the cached view; it stays in the cache, so a later instantiateItem at this
		// position adds the same instance back.
		container.removeView(viewCache.get(position));
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = viewCache.get(position);
		if (view == null) {
			view = createView(position);
			viewCache.put(position, view);
		}
		container.addView(view);
		return view;
	}
	
	public abstract View createView(int position);

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is the view itself, so identity decides the match.
		return view == object;
	}
}
