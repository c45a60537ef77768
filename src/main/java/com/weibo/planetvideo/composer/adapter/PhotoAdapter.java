/*
 * RecyclerView adapter over image records with one selected path, whose matching rows show a
 * foreground overlay. setImages replaces the list and redraws everything. A selection change, from
 * setSelectedPath or from a click, notifies only the old and new rows with a "PhotoListAdapter"
 * payload. The payload-aware bind then redraws just the overlay without reloading the thumbnail.
 * Clicks that change the selection are reported to the listener, and clicking the row already
 * selected does nothing.
 */
package com.weibo.planetvideo.composer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.composer.model.ImageInfo;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder>{
	
	private List<ImageInfo> images = new ArrayList<>();
	
	private OnItemClickListener listener;
	private Context context;
	/**
	 * Selection is held as a path rather than a position, so it survives setImages, and rows are
	 * matched to it by path.
	 */
	private String selectedPath;

	public PhotoAdapter(Context context) {
		super();
		this.context = context;
	}
	
	public void setImages(List<ImageInfo> images) {
		this.images.clear();
		if (images != null) {
			this.images.addAll(images);
		}
		notifyDataSetChanged();
	}

	/**
	 * Positions are looked up before the path is replaced. Moving from the image at 2 to the one
	 * at 5 notifies rows 2 and 5, while a new path not in the list notifies only the old row.
	 */
	public void setSelectedPath(String path) {
		int oldPosition = indexOfPath(selectedPath);
		int newPosition = indexOfPath(path);
		selectedPath = path;
		if (oldPosition != newPosition) {
			if (oldPosition >= 0) {
				notifyItemChanged(oldPosition, "PhotoListAdapter");
			}
			if (newPosition >= 0) {
				notifyItemChanged(newPosition, "PhotoListAdapter");
			}
		}
	}

	@Override
	public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createPhotoHolder(parent, viewType);
	}

	public PhotoViewHolder createPhotoHolder(ViewGroup parent, int viewType) {
		View photoItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.composer_cover_photo_item_view, parent, false);
		return new PhotoViewHolder(photoItemView);
	}

	@Override
	public void onBindViewHolder(PhotoViewHolder holder, int position) {
		bindPhoto(holder, position);
	}

	@Override
	public void onBindViewHolder(PhotoViewHolder holder, int position, List<Object> payloads) {
		bindPhotoWithPayload(holder, position, payloads);
	}

	public void bindPhoto(PhotoViewHolder holder, int position) {
		ImageInfo image = images.get(position);
		loadThumbnail(holder, image);
		bindSelection(holder, position, image);
	}

	public void bindPhotoWithPayload(PhotoViewHolder holder, int position, List<Object> payloads) {
		// A full bind runs unless the selection payload is present; RecyclerView may deliver an
		// empty payload list, and then the thumbnail is reloaded too.
		if (payloads == null || payloads.isEmpty() || !payloads.contains("PhotoListAdapter")) {
			bindPhoto(holder, position);
		}else {
			ImageInfo image = images.get(position);
			bindSelection(holder, position, image);
		}
	}

	private void loadThumbnail(PhotoViewHolder holder, ImageInfo image) {
		ImageLoader.with(context)
		.load(image.getImagePath())
		.error(R.drawable.composer_cover_photo_item_empty_bg)
		.placeholder(R.drawable.composer_cover_photo_item_empty_bg)
		.into(holder.image);
	}

	
	private void bindSelection(PhotoViewHolder holder, final int position, final ImageInfo image) {
		// An empty image path never counts as selected, even when selectedPath is also empty.
		if (!TextUtils.isEmpty(image.getImagePath()) && TextUtils.equals(image.getImagePath(), selectedPath)) {
			holder.foreground.setVisibility(View.VISIBLE);
		}else {
			holder.foreground.setVisibility(View.GONE);
		}
		
		// Set anew on every bind, capturing the position and image of that bind.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// selectedPath is updated before notifying, so the rebind of both rows sees the
				// new selection.
				int oldPosition = indexOfPath(selectedPath);
				selectedPath = image.getImagePath();
				// With no earlier selection in the list, only this row needs redrawing. When the
				// old row is this row, neither branch runs, so nothing is redrawn and the listener
				// is not called.
				if (oldPosition < 0) {
					notifyItemChanged(position, "PhotoListAdapter");
					if (listener != null) {
						listener.onItemClick(image, position);
					}
				}else if (oldPosition != position) {
					notifyItemChanged(oldPosition, "PhotoListAdapter");
					notifyItemChanged(position, "PhotoListAdapter");
					if (listener != null) {
						listener.onItemClick(image, position);
					}
				}
			}
		});
	}
	
	
    @Override
	public int getItemCount() {
		return images.size();
	}
	
	public boolean isEmpty() {
		return getItemCount() <= 0;
	}
	
	/**
	 * Linear scan returning the first row whose image path equals the given one, or -1 for an
	 * empty path or no match. With paths a, b, c and path b it returns 1.
	 */
	private int indexOfPath(String path) {
		if (TextUtils.isEmpty(path)) {
			return -1;
		}
		boolean found = false;
		int index = 0;
		for (; index < images.size(); index++) {
			final ImageInfo item = images.get(index);
			if (item != null
					&&!TextUtils.isEmpty(path)
					&& TextUtils.equals(path, item.getImagePath())) {
				found = true;
				break;
			}
		}
		return found ? index : -1;
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public void reset() {
	}
	
	public interface OnItemClickListener {
		public void onItemClick(ImageInfo image, int position);
	}

	class PhotoViewHolder extends RecyclerView.ViewHolder {
		ImageView image;
		ImageView foreground;
		
		PhotoViewHolder(View itemView) {
			super(itemView);
			this.image = itemView.findViewById(R.id.image_view);
			this.foreground = itemView.findViewById(R.id.foreground);
		}
	}
}
