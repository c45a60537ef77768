/*
 * A VideoPlayerView drawn into a TextureView. Texture events drive surface setup through the
 * PlaybackController and start or stop the TextureViewTransformer. Events from the shared player
 * reach the inner PlaybackListener. It starts a prepared player for this view's source, toggles
 * keep-screen-on, and forwards reset and buffering updates to the transformer.
 */
package com.sina.weibo.player.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.sina.weibo.player.core.SimplePlayerListener;
import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.utils.CodecSupport;
import com.sina.weibo.player.utils.Logger;

/**
 * 播放器视图
 */
public class VideoTextureView2 extends VideoPlayerView implements TextureView.SurfaceTextureListener {
	/**
	 * Set in createPlayerView during the super constructor. It has no initializer, so that
	 * assignment is not overwritten afterwards.
	 */
	private TextureView textureView;
	private final TextureViewTransformer transformer = new TextureViewTransformer();
	private PlaybackListener listener = new PlaybackListener();

	/*默认构造方法。*/

	public VideoTextureView2(Context context) {
		this(context, null);
	}

	public VideoTextureView2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoTextureView2(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/*设置播放器。*/

	@Override
	public void setSharedPlayer(VideoPlayer newSharedPlayer) {
		// The same player returns early so its listener is not set twice. The old player's
		// listener is removed before the new one is set.
		if (this.sharedPlayer == newSharedPlayer) {
			return;
		}
		if (this.sharedPlayer != null) {
			this.sharedPlayer.removeListener(listener);
		}
		if (newSharedPlayer != null) {
			newSharedPlayer.setPlayerListener(listener);
		}
		super.setSharedPlayer(newSharedPlayer);
	}

	/*播放视图生命周期。*/
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The transformer is bound on each window attach and released on detach. In between, it
		// listens from surface available until surface destroyed.
		transformer.attach(this);
	}

    @Override
    protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		transformer.detach();
    }

	/*设置播放目标。*/
	
	@Override
	protected View createPlayerView() {
		textureView = new TextureView(getContext());
		textureView.setSurfaceTextureListener(this);
		return textureView;
	}

	@Override
	public Surface getSurface() {
		final SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
		// Each call wraps the current SurfaceTexture in a new Surface. It returns null before the
		// texture exists.
		return surfaceTexture != null ? new Surface(surfaceTexture) : null;
	}

	@Override
	public boolean isSurfaceAvailable() {
		TextureView textureView = this.textureView;
		return textureView != null ? textureView.isAvailable() : false;
	}

	/*监听纹理视图事件。*/
	
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		playbackController.onSurfaceAvailable();
		transformer.startListening();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		transformer.markTransformDirty();
	}
	
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		transformer.stopListening();
		// Returning true lets TextureView release the SurfaceTexture. Returning false, when
		// CodecSupport.isOptionNineDisabled() is true, leaves it unreleased.
		return !CodecSupport.isOptionNineDisabled();
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	/*监听播放器事件。*/
	
	private class PlaybackListener extends SimplePlayerListener {
		
		@Override
		public void onPrepared(VideoPlayer player) {
			if (!isSurfaceAvailable()) {
				Logger.logWarn(player, "Surface NOT available on player prepared");
				return;
			}
			// A shared player may be prepared for another source, so only a player whose source
			// matches this view's source is started.
			if (source != null && source.equals(player.getVideoSource())) {
				player.start();
			}
		}

		@Override
		public void onStarted(VideoPlayer player) {
			Logger.logVerbose(player, "keepScreen: on");
			setKeepScreenOn(true);
		}
		
		@Override
		public void onError(VideoPlayer player, int what, int extra, String message) {
			Logger.logVerbose(player, "keepScreen: off");
			setKeepScreenOn(false);
		}
		
		@Override
		public void onCompleted(VideoPlayer player) {
			Logger.logVerbose(player, "keepScreen: off");
		    setKeepScreenOn(false);
		}

		@Override
		public void onReset(VideoPlayer player) {
			transformer.onReset(player);
		}

		@Override
		public void onBufferingUpdate(VideoPlayer player, int percent, int left) {
			transformer.onBufferingUpdate(player, percent, left);
		}
		
		@Override
		public void onBufferEnd(VideoPlayer player) {
		}
	}
}
