/*
 * List adapter for buckets of media: setBuckets keeps only the non-empty buckets and refreshes the
 * list, and getView fills a recycled row with the bucket's name, count and cover image. The row at
 * position 0 shows an extra view and the row at selectedIndex shows a tick. setSelectedIndex does
 * not refresh the list, so the caller must trigger a redraw for the tick to move.
 */
package com.weibo.planetvideo.composer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.composer.model.BucketInfo;

import java.util.ArrayList;
import java.util.List;

public class BucketAdapter extends BaseAdapter {
	
	private Context context;
	private int selectedIndex = 0;
	
	private List<BucketInfo> buckets = new ArrayList<>();

	public BucketAdapter(Context context) {
		this.context = context;
	}
	
	public void setBuckets(List<BucketInfo> bucketList) {
		buckets.clear();
		if (bucketList != null && bucketList.size() > 0) {
			for (BucketInfo bucket : bucketList) {
				// Buckets with a count of zero are dropped, so positions here can differ from
				// positions in the list passed in.
				if (bucket.getCount() == 0) continue;
				buckets.add(bucket);
			}
		}
		notifyDataSetChanged();
	}
	
	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}
	
	@Override
	public int getCount() {
		return buckets.size();
	}

	@Override
	public Object getItem(int position) {
		return buckets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return buckets.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BucketViewHolder holder;
		if (convertView == null) {
			// Inflated with no parent, so the inflater does not apply the layout params declared
			// on the layout's root.
			convertView = LayoutInflater.from(context).inflate(R.layout.composer_item_bucket, null);
			holder = new BucketViewHolder();
			holder.cover = convertView.findViewById(R.id.iv_item_bucket_cover);
			holder.name =   convertView.findViewById(R.id.iv_item_bucket_name);
			holder.count =  convertView.findViewById(R.id.iv_item_bucket_count);
			holder.firstItemExtra = convertView.findViewById(R.id.view_first_item_extra);
			holder.selectTick = convertView.findViewById(R.id.iv_bucket_item_select_tick);
			convertView.setTag(holder);
		} else {
			holder = (BucketViewHolder) convertView.getTag();
		}
		
		// Both branches are needed because a recycled row keeps the visibility set for its
		// previous position.
		if (position == 0) {
			holder.firstItemExtra.setVisibility(View.VISIBLE);
		}else {
			holder.firstItemExtra.setVisibility(View.GONE);
		}
		
		if (position == selectedIndex) {
			holder.selectTick.setVisibility(View.VISIBLE);
		}else {
			holder.selectTick.setVisibility(View.INVISIBLE);
		}
		
		BucketInfo bucket = buckets.get(position);
		holder.name.setText(bucket.getName());
		// The count is turned into a string so that setText treats it as text and not as a
		// resource id.
		holder.count.setText(bucket.getCount()+"");
		ImageLoader.with(context).load(bucket.getImgPath()).into(holder.cover);
        
		return convertView;
	}
	
	
	private class BucketViewHolder {
		ImageView cover;
		TextView  name;
		TextView  count;
		View      firstItemExtra;
		ImageView selectTick;
	}

}
