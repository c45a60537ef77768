/*
 * Serializable feed entry that ties together a video's ids, author, media details, user actions
 * and playlist. It also carries several UI state flags that start at fixed defaults. Only the
 * playlist is private, and it is read and written through a getter and a setter.
 */
package com.weibo.planet.feed.model;

import com.weibo.planet.feed.model.vlog.VlogPlayList;
import com.weibo.planetvideo.feed.model.UserActionData;
import com.weibo.planetvideo.feed.model.VideoAuthor;

import java.io.Serializable;

public class FeedItem implements Serializable{
	public String channel;
	public boolean refreshPic = true;
	public boolean deleteModel = false;
	public boolean deleteCheck = false;
	public int dataType  = 0;
	public String mid;
	public String vid;
	/**
	 * VideoAuthor and UserActionData here are the planetvideo classes from the imports, not the
	 * same-named ones in this package.
	 */
	public VideoAuthor user;
	public MediaInfo media_info;
	public UserActionData action;
	public String recom_code;
	public String play_time;
	public String collect_time;
	public int loadState =  0;
	public boolean isRecommend = false;
	/**
	 * Holds "other" unless a source is assigned.
	 */
	public String dateFrom = "other";


	private VlogPlayList playlist;
	public String expo_id;

	public VlogPlayList getPlaylist() {
		return playlist;
	}

	public void setPlaylist(VlogPlayList playlist) {
		this.playlist = playlist;
	}
}
