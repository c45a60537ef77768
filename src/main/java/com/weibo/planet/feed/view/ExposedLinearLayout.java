/*
 * Same single-video exposure behavior as ExposedFrameLayout, for a LinearLayout: setData stores a
 * Video_info and a source label for the exposure callbacks.
 */
package com.weibo.planet.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.weibo.planet.feed.model.feedrecommend.Video_info;
import com.weibo.planet.video.playback.exposure.Exposable;
import com.weibo.planet.video.statistics.VideoInfo;

/**
 * 用于曝光的LinearLayout
 */
public class ExposedLinearLayout extends LinearLayout implements Exposable<Video_info> {

	private String exposureSource;
	private Video_info videoInfo;
	
	public ExposedLinearLayout(Context context) {
		super(context);
	}

	public ExposedLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setData(Video_info video_info,String source){
		this.videoInfo = video_info;
		this.exposureSource = source;
	}

	@Override
	public void fillExposure(VideoInfo exposureTracker, Video_info item) {
		exposureTracker.setSource(exposureSource);
		exposureTracker.addVideo(item);
	}

	@Override
	public Video_info getExposedData() {
		return videoInfo;
	}

	@Override
	public String getExposureId() {
		return String.valueOf(videoInfo.getMedia_id());
	}

	@Override
	public View getDetectedView() {
		return this;
	}
}
