/*
 * Header for a playlist that shows its title and the current video's place in it as
 * "position/total", and toggles an expanded flag on tap. bind supplies the model and the video
 * list, and setCurrentMediaId supplies the playing id. Each of them calls updateCountText, which
 * does nothing until both the list and the model are present. The tap state goes to an optional
 * OnToggleListener.
 */
package com.weibo.planet.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weibo.planet.feed.model.feedrecommend.Video_info;
import com.weibo.planet.video.model.VideoPlaylistHeaderModel;
import com.weibo.planetvideo.R;

import java.util.List;

public class VideoPlaylistHeader extends FrameLayout {
    private long currentMediaId;
    private TextView titleText;
    private TextView countText;

    private VideoPlaylistHeaderModel playlistModel;
    private List<Video_info> videos;
    private OnToggleListener toggleListener;

    private boolean expanded;
    public VideoPlaylistHeader(Context context) {
        super(context);
    }

    public VideoPlaylistHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleText = findViewById(R.id.playlist_header_txt);
        countText = findViewById(R.id.playlist_count_txt);
        // Stays hidden until updateCountText has both a list and a model.
        countText.setVisibility(GONE);

        setOnClickListener(v -> {
            // The flag starts false, so the first tap expands. The icon follows the flag: the
            // unfold drawable when expanded, the pickup drawable when collapsed.
            expanded = !expanded;
            if (expanded) {
                countText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.video_button_unfold, null), null);
            } else {
                countText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.video_button_pickup, null), null);
            }
            if (toggleListener != null) toggleListener.onToggled(expanded);
        });
    }

    public void setListener(OnToggleListener listener) {
        toggleListener = listener;
    }

    public void bind(VideoPlaylistHeaderModel playlistModel, List<Video_info> videos) {
        this.videos = videos;
        // A null model keeps the previous model and title, but the list is always replaced.
        if (playlistModel != null) {
            this.playlistModel = playlistModel;
            titleText.setText(playlistModel.getTitle());
        }
        updateCountText();
    }

    public void setCurrentMediaId(long currentMediaId) {
        this.currentMediaId = currentMediaId;
        updateCountText();
    }

    private void updateCountText() {
        if (videos == null || playlistModel == null) return;
        // Position is the 1-based index of the first video whose media id equals currentMediaId.
        // For example, the third entry with a total count of 20 gives "3/20". With no match, the
        // earlier text stays.
        for (int i = 0; i < videos.size(); ++i) {
            if (videos.get(i).getMedia_id() == currentMediaId) {
                countText.setText((i + 1) + "/" + playlistModel.getTotal_count());
                break;
            }
        }

        // Runs whether or not a match was found.
        countText.setVisibility(VISIBLE);
    }

    public interface OnToggleListener {
        void onToggled(boolean expand);
    }
}
