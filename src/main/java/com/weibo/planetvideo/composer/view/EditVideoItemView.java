/*
 * Frame layout that builds its children in code: a centre-cropped cover filling the view, a
 * duration at the bottom end and an edit label at the bottom start. bindData loads the cover
 * image, sets the duration text and wires the label to the callback, and it may run again to
 * rebind the view.
 */
package com.weibo.planetvideo.composer.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.composer.send.data.VideoAttachment;
import com.weibo.planetvideo.utils.MediaQueryUtils;

/**
 * The video being published on the form: its cover (the chosen cover image, else the video
 * itself) with the duration and a label that a tap edits the cover.
 */
public class EditVideoItemView extends FrameLayout {
    private final ImageView coverView;
    private final TextView durationView;
    private final TextView editLabel;

    public EditVideoItemView(Context context) {
        this(context, null);
    }

    public EditVideoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The cover is added first so that the two labels, added later, draw above it.
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // One padding dimension is shared by both labels and applied on all four sides.
        int padding = getResources().getDimensionPixelSize(R.dimen.composer_edit_video_item_padding);
        durationView = new TextView(context);
        durationView.setTextColor(Color.WHITE);
        durationView.setPadding(padding, padding, padding, padding);
        addView(durationView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));

        editLabel = new TextView(context);
        editLabel.setTextColor(Color.WHITE);
        editLabel.setBackgroundColor(getResources().getColor(R.color.c_black_t50));
        editLabel.setPadding(padding, padding, padding, padding);
        editLabel.setText(R.string.composer_edit_cover);
        addView(editLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START));
    }

    public void bindData(VideoAttachment attachment, VideoComposerCallback callback) {
        if (attachment == null) {
            return;
        }
        // A chosen cover wins; otherwise the video file itself is given to the loader as the
        // thumbnail source.
        String source = attachment.hasCover() ? attachment.cover.path : attachment.originalFilePath;
        // Each bind replaces the image request for this view, so a reused view shows the new
        // attachment.
        ImageLoader.with(getContext()).load(source).applyThumbnailStyle().into(coverView);
        durationView.setText(MediaQueryUtils.formatDuration(attachment.duration));
        // the label opens the cover page (the form's action 8194)
        editLabel.setOnClickListener(v -> callback.dispatchAction(8194, null));
    }
}
