/*
 * Shows one local video in the composer's picker list: its duration, a thumbnail loaded from its
 * file path, and a mask over videos that cannot be published. bind records the bound item, runs
 * the limit check on AsyncTaskRunner, and applies the result to the mask only if the holder still
 * shows that item. A click opens the video composer page with the item, or shows a toast when the
 * same limits fail.
 */
package com.weibo.planetvideo.composer.adapter2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.exttask.AsyncTaskRunner;
import com.weibo.exttask.ExtendedAsyncTask;
import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.composer.model.ComposerVideoInfo;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.utils.MediaQueryUtils;
import com.weibo.planetvideo.utils.channel.PageNavigator;

public class ComposerVideoViewHolder extends WeiboViewHolder {

    private Context context;
    private ImageView cover;
    private TextView duration;
    private View forbidMask;
    private ComposerVideoInfo boundInfo;

    public ComposerVideoViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        this.cover = (ImageView) itemView.findViewById(R.id.iv_item_video_cover);
        this.duration = (TextView) itemView.findViewById(R.id.tv_item_video_duration);
        this.forbidMask = itemView.findViewById(R.id.view_forbid_mask);
    }

    public void bind(final ComposerVideoInfo info) {
        // Compared in onPostExecute, so a late result from an earlier bind cannot set the mask on
        // a recycled row.
        boundInfo = info;
        if (info != null) {
            duration.setText(MediaQueryUtils.formatDuration(info.getDuration()));
            ImageLoader.with(context).load(info.getVideoPath()).applyThumbnailStyle().into(cover);

            AsyncTaskRunner.getInstance().execute(new ExtendedAsyncTask<String, Void, Boolean>() {
                @Override protected Boolean doInBackground(String... params) {
                    return isUnsupported(params);
                }

                @Override protected void onPostExecute(Boolean forbid) {
                    if (boundInfo == info) {
                        updateForbidMask(forbid);
                    }
                }

                // Videos shorter than 30 s or larger than 4 GiB cannot be published
                protected Boolean isUnsupported(String... params) {
                    // 4294967296 is 2^32 bytes. Both comparisons are strict, so exactly 30000 or
                    // exactly 4294967296 still passes.
                    return info.getDuration() < 30000L || info.getSize() > 4294967296L;
                }

                protected void updateForbidMask(Boolean forbid) {
                    if (forbid) {
                        forbidMask.setVisibility(View.VISIBLE);
                    } else {
                        forbidMask.setVisibility(View.GONE);
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEditor(info);
                }
            });
        } else {
            // A null item clears the row, masks it and removes the click handler, so a stale
            // listener cannot open an earlier video.
            duration.setText("");
            cover.setImageBitmap(null);
            forbidMask.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(null);
        }
    }

    private void openEditor(ComposerVideoInfo info) {
        // Re-checks the same limits as the mask, so the outcome does not depend on the background
        // task having finished. A passing item goes to the composer page with key_from 0 and
        // itself as key_video_info, added to the statistics args.
        if (info.getDuration() < 30000L) {
            ToastUtils.showShort("\u89c6\u9891\u5c0f\u4e8e30\u79d2\uff0c\u6682\u4e0d\u652f\u6301");
        } else if (info.getSize() > 4294967296L) {
            ToastUtils.showShort("\u89c6\u9891\u6587\u4ef6\u8fc7\u5927\uff0c\u6682\u4e0d\u652f\u6301");
        } else {
            Bundle args = getStatisticsInfoArgs();
            args.putInt("key_from", 0);
            args.putSerializable("key_video_info", info);
            PageNavigator.openComposerVideoPage(args);
        }
    }
}
