/*
 * Linear layout that tracks exposure for a list of videos: prepareExposure creates fresh trackers,
 * then trackExposure records the leading videos under the source key given to setData.
 */
package com.weibo.planet.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.weibo.planet.feed.model.feedrecommend.Video_info;
import com.weibo.planet.video.playback.exposure.ExposureTrackable;
import com.weibo.planet.video.statistics.VideoInfo;

import java.util.List;

public class ExposedListLinearLayout extends LinearLayout implements ExposureTrackable<List<Video_info>>{
	
	private String exposureKey;
	private List<Video_info> videoList;
	private VideoInfo primaryTracker;
	private VideoInfo secondaryTracker;
	
	public ExposedListLinearLayout(Context context) {
		super(context);
	}

	public ExposedListLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setData(List<Video_info> list,String source){
		this.videoList = list;
		this.exposureKey = source;
	}
	
	@Override
	public void prepareExposure() {
		primaryTracker = new VideoInfo();
		secondaryTracker = new VideoInfo();
	}

	@Override
	public void trackExposure() {
		if(primaryTracker != null && videoList != null && videoList.size() > 0){
			primaryTracker.setSource(exposureKey);
			Video_info video_info = videoList.get(0);
			primaryTracker.addVideo(video_info);//第一位视频曝光
			if(videoList.size() > 1){
				primaryTracker.addVideo(videoList.get(1));//第二位视频曝光
			}
		}
	}
	
	@Override
	public List<Video_info> getExposedData() {
		return videoList;
	}

	@Override
	public String getExposureId() {
		return videoList != null && videoList.size() > 0 ? String.valueOf(videoList.get(0).getMedia_id()) : null;
	}

	@Override
	public View getDetectedView() {
		return this;
	}
}
