/*
 * RecyclerView adapter for video covers whose decoded bitmaps arrive separately from the item
 * list. Each item is a CoverKey holding a media id and a sequence. setBitmap stores a frame in a
 * byte-bounded LRU cache under the key's string form and redraws that row. bindCover shows a
 * placeholder until the bitmap is cached. After that it draws the bitmap through a matrix that
 * center-crops it to the item size and applies the current rotation.
 */
package com.weibo.planetvideo.composer.adapter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.weibo.planetvideo.R;

import java.util.ArrayList;
import java.util.List;

public class VideoCoverAdapter extends RecyclerView.Adapter<VideoCoverAdapter.VideoViewHolder>{
	
	public static class CoverKey {
		public long mediaId;
		public long sequence;

		/**
		 * Cache key; media 42 with sequence 3 gives "42_3".
		 */
		public String toKey() {
			return mediaId+"_"+sequence;
		}
	}
	
	private List<CoverKey> items = new ArrayList<>();
	private LruCache<String, Bitmap> bitmapCache;
	private int rotation = 0;
	private int itemWidth = 0;
	private int itemHeight = 0;
	
	public VideoCoverAdapter(int itemSize) {
		super();
		this.itemWidth = itemSize;
		this.itemHeight = itemSize;
		// Capacity is counted in bytes: sizeOf reports each bitmap's byte count against a 10 MB
		// total, and the least recently used covers are evicted once the total would exceed it.
		bitmapCache = new LruCache<String, Bitmap>(10*1024*1024){
			
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return byteCountOf(key, value);
			}
			
			protected int byteCountOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}
	
	public void setItems(List<CoverKey> items) {
		if (items == null) return;
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	
	public List<CoverKey> getItems() {
		return items;
	}
	
	/** 更新单个cover解码的bitmap */
	public void setBitmap(int itemIndex, Bitmap bitmap) {
		if ((itemIndex >= 0 && itemIndex < items.size())) {
			// The first bitmap stored for a key wins; later ones are ignored until that entry is
			// evicted or clearCache runs.
			if (bitmap == null || bitmap.isRecycled() || hasBitmap(itemIndex)) return;
			bitmapCache.put(items.get(itemIndex).toKey(), bitmap);
			notifyItemChanged(itemIndex);
		}
	}
	
	/** 设置cover绘制时的旋转角度 */
	public void setRotation(int degree) {
		this.rotation = degree;
	}
	
	@Override
	public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createCoverHolder(parent, viewType);
	}
	
	public VideoViewHolder createCoverHolder(ViewGroup parent, int viewType) {
		View coverView = LayoutInflater.from(parent.getContext()).inflate(R.layout.composer_cover_video_item_view, parent, false);
		return new VideoViewHolder(coverView);
	}

	@Override
	public void onBindViewHolder(VideoViewHolder holder, int position) {
		bindCover(holder, position);
	}
	
	public void bindCover(VideoViewHolder holder, int position) {
		Bitmap cover = bitmapCache.get(items.get(position).toKey());
		if (cover == null) {
			// The matrix is reset as well, since a recycled holder may still carry the previous
			// cover's transform.
			holder.coverView.setScaleType(ImageView.ScaleType.MATRIX);
			holder.coverView.setImageMatrix(new Matrix());
			holder.coverView.setImageResource(R.drawable.composer_cover_photo_item_empty_bg);
		}else {
			Matrix matrix = new Matrix();
			// Both axes are scaled by item size over the bitmap's shorter side, then the result is
			// centered. A 200x100 bitmap in a 100x100 item gets scale 1, its width overflows to
			// 200 and is shifted by -50, giving a centered square crop.
			int min = Math.min(cover.getWidth(), cover.getHeight());
			matrix.postScale(
			        (float) itemWidth / min,
			        (float) itemHeight / min, 0, 0);
			matrix.postTranslate(
			        (itemWidth - cover.getWidth() * itemWidth / (float) min) / 2.0f,
			        (itemHeight - cover.getHeight() * itemHeight / (float) min) / 2.0f);
			// Rotates about the item center; setRotation does not refresh, so a new angle reaches
			// only rows bound after it is set.
			matrix.postRotate(rotation, itemWidth/2, itemHeight/2);
			holder.coverView.setScaleType(ImageView.ScaleType.MATRIX);
			holder.coverView.setImageMatrix(matrix);
			holder.coverView.setImageBitmap(cover);
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
	
	public void clearCache() {
		bitmapCache.evictAll();
	}
	
	/**
	 * 查询指定位置的封面是否存在
	 */
	public boolean hasBitmap(int position) {
		boolean result = false;
		if (position >= 0 && position < getItemCount()) {
			CoverKey key = items.get(position);
			if (key == null) return false;
			result = bitmapCache.get(key.toKey()) != null;
		}
		return result;
	}
	
	/**
	 * 查询批定位置的key值
	 */
	public long getKeyAt(int position) {
		// Out-of-range positions and null entries yield 0.
		long key = 0;
		if (position >= 0 && position < getItemCount()) {
			CoverKey item = items.get(position);
			if (item == null) return 0;
			key = item.mediaId;
		}
		return key;
	}

	class VideoViewHolder extends RecyclerView.ViewHolder {
		private ImageView coverView;
		
		VideoViewHolder(View itemView) {
			super(itemView);
			coverView = itemView.findViewById(R.id.iv_item_video_cover_show);
		}
	}
}
