/*
 * Playlist header that shows the playlist title and the current video's position, and toggles an
 * expanded state when tapped. onFinishInflate finds the child views and sets up the click handler,
 * so it must run before bindData, which writes the title. bindData and setCurrentMediaId both
 * rebuild the position text from the stored list, model and media id.
 */
package com.weibo.planetvideo.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.feedrecommend.Video_info;
import com.weibo.planetvideo.video.model.VideoPlaylistHeaderModel;

import java.util.List;

public class VideoPlaylistHeader extends FrameLayout {
	private TextView titleView;
	private TextView countView;

	private List<Video_info> videoList;
	private VideoPlaylistHeaderModel playlistModel;
	/**
	 * Starts at 0 until setCurrentMediaId is called.
	 */
	private long currentMediaId;

	private boolean expanded;

	private OnToggleListener listener;

	public VideoPlaylistHeader(Context context) {
		super(context);
	}

	public VideoPlaylistHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		titleView = findViewById(R.id.title);
		countView = findViewById(R.id.video_count);
		// Stays hidden until both a list and a model have been bound.
		countView.setVisibility(View.GONE);

		setOnClickListener(v -> {
			// Each tap flips the state, swaps the arrow icon on the count text, and then tells the
			// listener.
			expanded = !expanded;
			if (expanded) {
				countView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.video_playlist_header_shrink, null), null);
			} else {
				countView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.video_playlist_header_expand, null), null);
			}
			if (listener != null) {
				listener.onToggle(expanded);
			}
		});
	}

	public void setCurrentMediaId(long id) {
		this.currentMediaId = id;
		updateIndexText();
	}

	public void bindData(VideoPlaylistHeaderModel playlist, List<Video_info> videoList) {
		this.videoList = videoList;
		// A null playlist keeps the previous model and title, but the video list is always
		// replaced.
		if (playlist != null) {
			this.playlistModel = playlist;
			titleView.setText(playlist.getTitle());
		}
		updateIndexText();
	}

	// 显示当前视频在列表中的序号，如 "3/10"
	private void updateIndexText() {
		if (videoList == null || playlistModel == null) {
			return;
		} else {
			// The position comes from the bound list and the total from the model. For example, a
			// match at index 4 with total_count 42 shows "5/42".
			for (int i = 0; i < videoList.size(); i++) {
				if (videoList.get(i).getMedia_id() == currentMediaId) {
					countView.setText((i + 1) + "/" + playlistModel.getTotal_count());
					break;
				}
			}
		}
		// The count is shown even when no entry matches; in that case it keeps its previous text.
		countView.setVisibility(View.VISIBLE);
	}

	public void setListener(OnToggleListener listener) {
		this.listener = listener;
	}

	public interface OnToggleListener {
		void onToggle(boolean expanded);
	}
}
