/*
 * Wraps an IjkMediaPlayer behind the BasePlayer contract and keeps a small numeric state machine
 * in playerState, whose values are listed on that field. The constructor builds the native player
 * and wires every listener. setVideoSource then applies options, headers and the data source.
 * reset() prepares asynchronously and start, pause, stop and seekTo drive playback, while native
 * callbacks update the state and forward numbered events through notifyPlayerEvent. release()
 * detaches listeners and hands native teardown to a background ReleaseTask, whose completion
 * clears the remaining references and marks the player released.
 */
package com.sina.weibo.player.engine;

import android.media.AudioManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Surface;

import com.sina.weibo.player.annotation.StrategyInfo;
import com.sina.weibo.player.cache.CacheManager;
import com.sina.weibo.player.config.StrategyReader;
import com.sina.weibo.player.config.StrategyRegistry;
import com.sina.weibo.player.core.PlayPositionCache;
import com.sina.weibo.player.core.PlayerStats;
import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.model.VideoTrack;
import com.sina.weibo.player.utils.CodecSupport;
import com.sina.weibo.player.utils.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 封装 {@link IMediaPlayer} 在线 {@link com.sina.weibo.player.core.BasePlayer} 的实现
 *
 */
public class IjkVideoPlayer extends com.sina.weibo.player.core.BasePlayer {
  /**
   * Surface currently attached to the native player; it is released when setSurface replaces it or
   * when release() runs.
   */
  private Surface surface;
  /**
   * Native player; ReleaseTask.onPostExecute sets it to null, which is why nearly every public
   * method checks it for null first.
   */
  private IjkMediaPlayer mediaPlayer;
  /**
   * Returned by getStats; detached and set to null after native release finishes.
   */
  private PlayerLogCollector infoProvider;
  /**
   * Backs the track queries, which return null once ReleaseTask has cleared it.
   */
  private DashTrackManager trackManager;
  // -1 error, 0 idle, 1 data source set, 2 preparing, 3 prepared, 4 started,
  // 5 paused, 6 stopped, 7 completed, 8 paused after completion
  private int playerState;
  /**
   * Set only by ReleaseTask.onPostExecute and reported by isCompleted.
   */
  private boolean released;
  /**
   * available starts true, goes true on buffering start and false on rendering start or resume and
   * on buffering end; isLooping returns it. When looping is true, completion fires event 19 and
   * calls start(). renderingStarted is cleared by stop, error and completion, and a completion
   * that arrives while it is false becomes error 5002 unless strategy 26 is on.
   */
  private boolean available, looping, renderingStarted = false;
  /**
   * lastState follows playerState on most transitions but not on prepare (2) or prepared (3).
   * replayCount grows on each start from state 7 and is what getBufferPercent returns.
   * seekSequence is the seek ID sent under strategy 34; it stays within 1000 to 31000.
   */
  private int lastState, replayCount, seekSequence = 1000;
  /**
   * Last volume passed to the native player, so setVolume can skip repeat values.
   */
  private float volume = 1f;
  /**
   * True while a completion is being held back; it stops stop() from caching a position and is
   * cleared when setVideoSize(3, 2) replays the completion.
   */
  private boolean holdOnComplete;

  /**
   * Java runs the listener field initializers before this body, so every listener passed to
   * mediaPlayer below is already non-null.
   */
  public IjkVideoPlayer() {
    Logger.logVerbose(this, "initialize player");
    available = true;
    lastState = playerState = 0;
    CacheManager.getInstance();
    // Strategy 35 selects the boolean constructor variant of the native player; otherwise the
    // no-argument one is used.
    if (StrategyRegistry.isEnabled(35)) {
      mediaPlayer = new IjkMediaPlayer(true);
    } else {
      mediaPlayer = new IjkMediaPlayer();
    }
    infoProvider = new PlayerLogCollector(this);
    trackManager = new DashTrackManager(this);
    mediaPlayer.setOnPreparedListener(preparedListener);
    mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
    mediaPlayer.setOnCompletionListener(completionListener);
    mediaPlayer.setOnErrorListener(errorListener);
    mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
    mediaPlayer.setOnInfoListener(infoListener);
    mediaPlayer.setOnSeekCompleteListener(seekListener);
    mediaPlayer.setOnFrameInfoListener(frameInfoListener);
    mediaPlayer.setOnCacheInfoUpdateListener(cacheInfoListener);
    mediaPlayer.setOnMediaCodecTypeListener(codecTypeListener);
    mediaPlayer.setOnCacheActiveUpdateListener(cacheActiveListener);
    mediaPlayer.setOnSeekCompleteAndPlayListener(seekAndPlayListener);
    // The same stream type is applied again at the end of configureOptions.
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
  }

  @Override
  public void setSurface(Surface surface) {
    // Passing the attached surface again is a no-op, so it is neither re-attached nor released.
    if (surface == this.surface) {
      return;
    }
    // Null or invalid surfaces are ignored; a surface is only detached through release().
    if (mediaPlayer == null || surface == null || !surface.isValid()) {
      return;
    }
    Logger.logVerbose(this, "setSurface", surface.toString());
    // hardMode decides whether playback is paused and resumed around the surface swap.
    boolean hardMode = false;
    // Under strategy 2 the decision comes from device capability checks or a track decoder of
    // "hard". Otherwise it reads native property 10026, which getPlayerName also maps, with 2
    // meaning MediaCodec.
    if (StrategyRegistry.isEnabled(2)) {
      VideoSource source = getVideoSource();
      VideoTrack track = source != null ? source.getPlayTrack() : null;
      String decoder = track != null ? track.videoDecoder : null;
      if (CodecSupport.isSoftwareDecodeAvailable()
          || CodecSupport.isHevcHardwareDecodable()
          || "hard".equals(decoder)) {
        hardMode = true;
      }
    } else {
      int decoder = -1;
      try {
        decoder = (int) mediaPlayer.getPropertyLong(10026, -1);
      } catch (Exception e) {
        // ignore
      }
      // 2: MediaCodec
      if (decoder == 2) hardMode = true;
    }
    // When option nine is disabled the swap never pauses; configureOptions turns that same flag
    // into mediacodec_set_outputsurface=1.
    hardMode = hardMode && !CodecSupport.isOptionNineDisabled();
    // The pause and start here call the native player directly, so playerState and the base-class
    // hooks are left untouched by the swap.
    if (mediaPlayer.isPlaying() && hardMode) {
      mediaPlayer.pause();
      mediaPlayer.setSurface(surface);
      mediaPlayer.start();
    } else {
      mediaPlayer.setSurface(surface);
    }

    // The old surface is released only after the new one is attached, so the native player never
    // holds a released surface. Event 3 marks a replacement and event 2 a first attach.
    if (this.surface != null) {
      this.surface.release();
      Logger.logVerbose(this, "releaseOldSurface", this.surface.toString());
      notifyStateChanged(3);
    } else {
      notifyStateChanged(2);
    }
    this.surface = surface;
  }

  /**
   * 设置起始播放时间偏移量
   *
   * @param startOffset 起始播放时间偏移量
   */
  public void setStartOffset(int startOffset) {
    if (mediaPlayer != null) {
      Logger.logVerbose(this, "setStartOffset", String.valueOf(startOffset));
      mediaPlayer.setStartTime(startOffset * 1000L);
    }
  }

  @Override
  public void setVideoSource(VideoSource source) {
    if (mediaPlayer == null) return;
    String path = source != null ? source.getPath() : null;
    // A null source or an empty path ends here with error code 9002, and nothing is configured.
    if (TextUtils.isEmpty(path)) {
      notifyPlayerEvent(7, 9002, 0, "Media path is null!");
      return;
    }
    try {
      super.setVideoSource(source);
      configureOptions(source);
      postProgressUpdate();
      applyHeaders(source.getHeaders());
    } catch (Exception e) {
      notifyPlayerEvent(7, 5001,
          0, e.getMessage());
    }

    try {
      String key = source.getCacheKey();
      String dashKey = source.getUniqueId();
      String playerName = VideoPlayer.class.getSimpleName();
      if (mediaPlayer != null) {
        Logger.logVerbose(this, "setDataSource", dashKey, key, path);
        // The third argument joins the unique id, the simple class name and this object's hash
        // code with commas, for example "id42,VideoPlayer,12345".
        mediaPlayer.setDataSource(path, key,
            dashKey + "," + playerName + "," + hashCode());
      }
      lastState = playerState = 1;
    } catch (IOException e) {
      notifyPlayerEvent(7, 5001,
          0, e.getMessage());
    }
    // Restores any cached position; in state 1 that becomes a start offset rather than a seek.
    createExecutor();
  }

  @Override
  public void reset() {
    try {
      if (mediaPlayer == null) return;
      switch (playerState) {
        case 1:
        case 6:
          Logger.logVerbose(this, "prepare");
          mediaPlayer.prepareAsync();
          playerState = 2;
          break;
      }
    } catch (IllegalStateException e) {
      notifyPlayerEvent(7, 5001,
          0, e.getMessage());
    }
  }

  /**
   * Runs from setVideoSource before setDataSource, so these options apply to the open that
   * follows. Most are switched by numbered StrategyRegistry flags or CodecSupport checks, while a
   * few are always set.
   */
  private void configureOptions(VideoSource source) {
    if (mediaPlayer == null || source == null) return;
    VideoTrack track = source.getPlayTrack();
    // With start-on-prepared off, playback waits for an explicit start() after onPrepared.
    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
    // getInt(6, -1) of -1 defers to strategy 13, 2 always disables the cache module, and any other
    // value leaves it enabled.
    int disableCache = getInt(6, -1);
    if (disableCache == -1) {
      if (StrategyRegistry.isEnabled(13)) {
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "disables_cache_module", 1);
      }
    } else if (disableCache == 2) {
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "disables_cache_module", 1);
    }
    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "cache-strategy-switch",
        StrategyRegistry.isEnabled(14) ? 1 : 0);
    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "buffering_check_by_bytes", 1);
    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 0x0d);
    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", 5000000);
    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http_open_retry_times", 3);
    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http_read_retry_times", 3);

    // Strategy 15 maps the codec string by prefix, for example "avc1.64001f" to h264 and
    // "hev1.1.6.L93" to hevc; other prefixes leave the option unset.
    if (StrategyRegistry.isEnabled(15)) {
      String codecName = track != null ? track.videoCodecs : null;
      if (codecName != null) {
        if (codecName.startsWith("avc1")) {
          mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "video_codec_name", "h264");
        } else if (codecName.startsWith("hev1")) {
          mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "video_codec_name", "hevc");
        }
      }
    }
    // A value of 1 under key 1 skips all decoder setup, and the default of 2 enables it. With
    // strategy 15 and a non-null track decoder, only "hard" turns MediaCodec on, so any other
    // decoder string sets nothing here.
    if (getInt(1, 2) != 1) {
      String decoder = track != null ? track.videoDecoder : null;
      boolean hardware = decoder != null;
      if (StrategyRegistry.isEnabled(15) && hardware) {
        if ("hard".equals(decoder)) {
          mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
          mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", 1);
          if (StrategyRegistry.isEnabled(7)) {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-opengl", 1);
          }
          if (StrategyRegistry.isEnabled(10)) {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable_mediacodec_mosaic_check", 1);
          }
          mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable_accurate_seek",
              CodecSupport.isOptionEightEnabled() ? 1 : 0);
          mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec_set_outputsurface",
              CodecSupport.isOptionNineDisabled() ? 1 : 0);
          mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
          if (!StrategyRegistry.isEnabled(11)) {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "async_init_mediacodec", 1);
          }
        }
      } else {
        // Capability-driven path: MediaCodec is enabled with OpenGL output when HEVC playback is
        // enabled, or on its own when software decode is available.
        boolean softwareSupported = CodecSupport.isSoftwareDecodeAvailable();
        if (CodecSupport.isHevcPlaybackEnabled()) {
          mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
          mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-opengl", 1);
        } else if (softwareSupported) {
          mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
        }
        if (CodecSupport.isHevcHardwareDecodable()) {
          mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", 1);
        }
        // Accurate seek, output-surface and async-init options are only set when one of the
        // hardware capabilities holds.
        if (softwareSupported || CodecSupport.isHevcHardwareDecodable()) {
          mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable_accurate_seek",
              CodecSupport.isOptionEightEnabled() ? 1 : 0);
          mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec_set_outputsurface",
              CodecSupport.isOptionNineDisabled() ? 1 : 0);
          if (CodecSupport.isOptionElevenDisabled()) {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "async_init_mediacodec", 1);
          }
        }
        if (CodecSupport.canUseHevcPlayback()) {
          mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable_mediacodec_mosaic_check", 1);
        }
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
      }
    }

    if (CodecSupport.isOptionTwelveEnabled()) {
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "sonic_speed_enable", 1);
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "audio_speedcontrol_system_disable", 1);
    }
    if (StrategyRegistry.isEnabled(16)) {
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "open_seek_optimization", 1);
    }
    if (StrategyRegistry.isEnabled(17)) {
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "hls_accurate_seek_enable", 1);
    }
    if (!StrategyRegistry.isEnabled(18)) {
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format",
          844318047L);
    }
    if (StrategyRegistry.isEnabled(19)) {
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable_fast_show_video", 1);
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable_delay_check_buffer", 1);
    }
    if (!StrategyRegistry.isEnabled(20)) {
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "open_trace_info", 1);
    }
    if (!StrategyRegistry.isEnabled(21)) {
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable_video_buffering", 1);
    }
    if (StrategyRegistry.isEnabled(22)) {
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "vod_skip_fmt_probe_and_stream_finding", 1);
    }
    if (StrategyRegistry.isEnabled(23)) {
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "drop_nonref_frame_opt", 1);
    }
    if (StrategyRegistry.isEnabled(24)) {
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "early_abort_error_opt", 1);
    }
    if (StrategyRegistry.isEnabled(25)) {
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "early_abort_retry_times", 0);
    }
    if (StrategyRegistry.isEnabled(27)) {
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "decoder_optimization_enabled", 1);
    }
    if (StrategyRegistry.isEnabled(28)) {
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable_bandwidth_measure", 1);
    }
    if (!BackgroundState.enabled
        && StrategyRegistry.isEnabled(29)) {
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "global_background_pause_enabled", 1);
    }
    if (StrategyRegistry.isEnabled(87)) {
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "dash_debug_disabled", 1);
    }
    if (!StrategyRegistry.isEnabled(30)) {
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "clear_surface_enable", 1);
    }
    if (StrategyRegistry.isEnabled(31)) {
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "water_mark_update_opt_enable", 1);
    }
    // These three options are set whatever the strategy flags say.
    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "frame_info_disable", 1);
    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "dash_selector_enable", 1);
    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "dash_start_cache_rule_enable", 1);
    if (StrategyRegistry.isEnabled(32)) {
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "trace_fulllink_enable", 1);
    }
    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "ab_test_log_upload_enable", 0);

    // A positive track value takes priority over strategy 33.
    int recvBufSize;
    if (track != null && track.tcpReceiveBuffer > 0) {
      recvBufSize = track.tcpReceiveBuffer;
    } else {
      recvBufSize = StrategyRegistry.getIntValue(33);
    }
    // Only sizes from 1 to 5242880 bytes (5 MiB) are applied. A track value of 6000000 is dropped
    // without falling back to the strategy value.
    if (recvBufSize > 0 && recvBufSize <= 5242880) {
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "recv_buffer_size", recvBufSize);
    }

    // Downloader hints need both strategies 45 and 46. The prefetch hint defaults to 524288 bytes
    // (512 KiB) when the track gives zero or less.
    if (StrategyRegistry.isEnabled(45)
        && StrategyRegistry.isEnabled(46)) {
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "media_downloader_enabled", 1);
      if (track != null) {
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "file_contentlength_hint", track.size);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "file_bitrate_hint", track.bitrate);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "file_duration_hint", track.duration);

        int prefetchSize = track.prefetchSize > 0 ? track.prefetchSize : 512 * 1024;
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "file_prefetch_size_hint", prefetchSize);
      }
    }
    if (StrategyRegistry.isEnabled(34)) {
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "video_seek_bug_fix_enable", 1);
    }

    // enableNativeLog is static, so it applies to the native library and not just this instance.
    if (StrategyRegistry.isEnabled(1)) {
      IjkMediaPlayer.enableNativeLog();
    }
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
  }

  /**
   * Pushes every loaded strategy entry into the native player as an extension option, choosing the
   * reader by declared type. -1 means "unset" for numbers and null for strings, so such entries
   * are skipped. Types other than Integer, primitive long, Float, Double and String are ignored.
   */
  private void postProgressUpdate() {
    if (mediaPlayer == null) return;
    StrategyReader reader = FfmpegOptionLoader.loadPlayerOptions();
    List<StrategyInfo> infoList = reader != null ? reader.getStrategies() : null;
    if (infoList == null) return;
    for (StrategyInfo info : infoList) {
      if (info == null) continue;
      Class<?> clazz = info.type;
      String name = info.name;
      if (clazz == Integer.class || clazz == long.class) {
        int value = reader.getInt(info.index, -1);
        if (value != -1) {
          mediaPlayer.setExtOpt(name, value);
        }
      } else if (clazz == Float.class || clazz == Double.class) {
        float value = reader.getFloat(info.index, -1);
        if (value != -1) {
          mediaPlayer.setExtOpt(name, value);
        }
      } else if (clazz == String.class) {
        String value = reader.getString(info.index);
        if (value != null) {
          mediaPlayer.setExtOpt(name, value);
        }
      }
    }
  }

  private void applyHeaders(Map<String, String> headers) {
    if (headers == null || headers.isEmpty()) return;
    StringBuilder builder = new StringBuilder();
    Set<Map.Entry<String, String>> entries = headers.entrySet();
    for (Map.Entry<String, String> entry : entries) {
      if (entry == null) continue;

      final String name = entry.getKey();
      final String value = entry.getValue();
      if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) continue;

      builder.append(name).append(": ").append(value).append("\r\n");
    }
    if (!TextUtils.isEmpty(builder)) {
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "headers", builder.toString());
    }
  }

  @Override
  public void start() {
    if (mediaPlayer == null) return;
    if (playerState == 0 || playerState == -1) {
      notifyPlayerEvent(7, 5001,
          0, "Cannot start when error!");
      return;
    }
    if (surface != null && !surface.isValid()) {
      notifyPlayerEvent(7, 5001,
          0, "Surface is invalid!");
      return;
    }

    // Restarting from completed (state 7) counts as a replay, which getBufferPercent reports.
    if (playerState == 7) replayCount++;
    try {
      Logger.logVerbose(this, "start");
      mediaPlayer.start();
      lastState = playerState = 4;
      super.start();
    } catch (IllegalStateException e) {
      notifyPlayerEvent(7, 5001,
          0, e.getMessage());
    }
  }

  @Override
  public void stop() {
    if (mediaPlayer != null) {
      try {
        if (!holdOnComplete && !isMuted() && !isSeeking()) {
          int position = (int) mediaPlayer.getCurrentPosition();
          PlayPositionCache.savePosition(source, position);
          Logger.logVerbose(this, "mark position: " + position);
        }
        Logger.logVerbose(this, "stop");
        mediaPlayer.stop();
        lastState = playerState = 6;
        renderingStarted = false;
        super.stop();
      } catch (IllegalStateException e) {
        notifyPlayerEvent(7, 5001,
            0, e.getMessage());
      }
    }
  }

  @Override
  public void pause() {
    if (mediaPlayer == null) return;
    if (playerState == 0 || playerState == -1) {
      notifyPlayerEvent(7, 5001,
          0, "Cannot pause when error!");
      return;
    }
    try {
      if (mediaPlayer.isPlaying()) {
        Logger.logVerbose(this, "pause");
        mediaPlayer.pause();
        lastState = playerState = playerState == 7 ? 8 : 5;
        super.pause();
      }
    } catch (IllegalStateException e) {
      notifyPlayerEvent(7, 5001,
          0, e.getMessage());
    }
  }

  @Override
  public int getCurrentPosition() {
    return getPlaybackPosition();
  }

  @Override
  public int getDuration() {
    return getPlaybackDuration();
  }

  @Override
  public PlayerStats getStats() {
    return infoProvider;
  }

  /**
   * Exposes the native player to this package; it returns null once ReleaseTask has finished.
   */
  IjkMediaPlayer initComponents() {
    return mediaPlayer;
  }

  @Override
  public boolean isPrepared() {
    return isPlaying() && mediaPlayer.isPlaying();
  }

  @Override
  public boolean isBuffering() {
    return playerState == 5 || playerState == 8;
  }

  @Override
  public boolean isLooping() {
    return available;
  }

  @Override
  public boolean isPlaying() {
    return mediaPlayer != null
        && playerState != -1 && playerState != 0 && playerState != 2;
  }

  @Override
  public boolean isMuted() {
    return playerState == 7 || playerState == 8;
  }

  @Override
  public boolean isSeeking() {
    return playerState == -1;
  }

  @Override
  public boolean isCompleted() {
    return released;
  }

  @Override
  public boolean isLive() {
    boolean available = playerState == 0 || playerState == -1
        || playerState == 1 || playerState == 2;
    if (available) {
      Logger.logWarn(this, "player is NOT ready for recycle, state = " + playerState);
    }
    return !available;
  }

  @Override
  public void seekTo(int pos) {
    if (mediaPlayer == null) return;
    if (playerState == 0 || playerState == -1) {
      notifyPlayerEvent(7, 5001,
          0, "Cannot seek when error!");
      return;
    }
    try {
      state = (int) mediaPlayer.getCurrentPosition();
      if (state == pos) return;

      Logger.logVerbose(this, "seeking: " + state + " -> " + pos);
      notifyPlayerEvent(13, state, pos);

      // Under strategy 34 each seek carries a new ID so seekAndPlayListener can drop callbacks
      // from older seeks.
      if (StrategyRegistry.isEnabled(34)) {
        seekSequence += 1;
        // IDs cycle from 1000 to 31000: at 31000 the increment gives 31001, which wraps back to
        // 1000.
        if (seekSequence > 31000) {
          seekSequence = 1000;
        }
        mediaPlayer.seekTo(pos, seekSequence);
        Logger.logVerbose(this, "seekID: " + seekSequence);
      } else {
        mediaPlayer.seekTo(pos);
      }
      super.seekTo(pos);
    } catch (IllegalStateException e) {
      notifyPlayerEvent(7, 5001,
          0, e.getMessage());
    }
  }

  @Override
  public int getPlaybackPosition() {
    if (mediaPlayer != null && playerState != 0 && playerState != 2) {
      return (int) mediaPlayer.getCurrentPosition();
    }
    return 0;
  }

  @Override
  public int getPlaybackDuration() {
    if (mediaPlayer != null && playerState != 0 && playerState != 2) {
      int duration = (int) mediaPlayer.getDuration();
      if (duration <= 0 && source != null) {
        VideoTrack track = source.getPlayTrack();
        if (track != null) {
          duration = track.duration;
        }
      }
      return duration;
    }
    return 0;
  }

  @Override
  public String getPlayerName() {
    int type = -1;
    try {
      if (mediaPlayer != null) {
        type = (int) mediaPlayer.getPropertyLong(10026, -1);
      }
    } catch (Exception e) {
      // ignore
    }
    switch (type) {
      case 1:
        return "AVCodec";
      case 2:
        return "MediaCodec";
      case 0:
        return "unknown";
    }
    return "";
  }

  @Override
  public List<VideoTrack> getTracks() {
    return trackManager != null ? trackManager.getVideoTracks() : null;
  }

  @Override
  public VideoTrack getCurrentTrack() {
    return trackManager != null ? trackManager.getSelectedTrack() : null;
  }

  @Override
  public VideoTrack getDefaultTrack() {
    return trackManager != null ? trackManager.getDashTrack() : null;
  }

  @Override
  public void selectTrack(VideoTrack item) {
    if (trackManager != null) {
      trackManager.switchTrack(item);
    }
  }

  @Override
  public float getVolume() {
    return mediaPlayer != null ? mediaPlayer.getSpeed(1) : 1f;
  }

  @Override
  public void setSpeed(float speed) {
    if (mediaPlayer == null) return;
    float orig = getVolume();
    if (orig != speed) {
      mediaPlayer.setSpeed(speed);
      notifyPlayerEvent(17, orig, speed);
    }
  }

  @Override
  public int getBufferPercent() {
    return replayCount;
  }

  @Override
  public float getSpeed() {
    return mediaPlayer != null ? mediaPlayer.getVolume() : -1f;
  }

  @Override
  public void setVolume(float volume) {
    if (mediaPlayer == null || !(Math.abs(volume - this.volume) > 0.0001F)) return;
    Logger.logVerbose(this, "setVolume", String.valueOf(volume));
    mediaPlayer.setVolume(volume, volume);
    super.setVolume(volume);
    this.volume = volume;
  }

  @Override
  public void release() {
    super.release();
    if (surface != null) {
      surface.release();
      surface = null;
      if (getInt(8, 1) == 1 && mediaPlayer != null) {
        mediaPlayer.setSurface(null);
      }
    }
    if (mediaPlayer != null) {
      mediaPlayer.resetListeners();
      preparedListener = null;
      videoSizeListener = null;
      completionListener = null;
      errorListener = null;
      bufferingListener = null;
      infoListener = null;
      seekListener = null;
      frameInfoListener = null;
      cacheInfoListener = null;
      codecTypeListener = null;
      cacheActiveListener = null;
      executeTask(new ReleaseTask(this));
    }
    if (listeners != null) {
      listeners.clear();
      listeners = null;
    }
  }

  @Override
  public void setVideoSize(int key, int value) {
    super.setVideoSize(key, value);
    switch (key) {
      case 5:
        if (mediaPlayer != null) {
          mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "global_background_pause_enabled", value);
        }
        break;
      case 4:
        if (mediaPlayer != null && StrategyRegistry.isEnabled(38)) {
          try {
            // Under strategy 38 the value becomes the native maximum cache duration in
            // milliseconds; an IllegalStateException leaves the previous limit in place.
            mediaPlayer.setMaxCacheDurationMs(value);
          } catch (IllegalStateException e) {
            // ignore
          }
        }
        break;
      case 9:
        if (mediaPlayer == null) break;
        Logger.logVerbose(this, "setAccurateSeekSyncThreshold", String.valueOf(value));
        float threshold = value == -1 ? -1 : value / 1000f;
        mediaPlayer.setAccurateSeekSyncThreshold(threshold);
        break;
      case 3:
        // Releasing a held completion replays completionListener, which holds it again if key 3
        // still reads 1.
        if (value == 2 && holdOnComplete) {
          holdOnComplete = false;
          completionListener.onCompletion(mediaPlayer);
        }
        break;
    }
  }

  /**
   * Applies the cached position only when it is non-negative and differs from the current one by
   * at least 2 seconds after integer division. For example, |5000 - 0| / 1000 = 5 applies it,
   * while 1999 ms gives 1 and is skipped.
   */
  protected void createExecutor() {
    int startPosition = PlayPositionCache.getPosition(source);
    int currentPosition = getPlaybackPosition();
    if (startPosition >= 0 && Math.abs(startPosition - currentPosition) / 1000 > 1) {
      Logger.logDebug(this, "syncStartPosition: " + currentPosition,
          String.valueOf(startPosition));
      if (playerState == 1) {
        setStartOffset(startPosition);
      } else if (isPlaying()) {
        seekTo(startPosition);
      }
    }
  }

  /**
   * Moves preparing (2) to prepared (3) only, but always fires event 1.
   */
  private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
    @Override
    public void onPrepared(IMediaPlayer mp) {
      Logger.logVerbose(IjkVideoPlayer.this, "onPrepared");
      if (playerState == 2) {
        playerState = 3;
      }
      notifyPlayerEvent(1);
    }
  };

  /**
   * Only rendering and buffering codes update the flags and are forwarded as event 8. All other
   * codes are swallowed, yet still return true.
   */
  private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
      if (isIgnoredInfo(what)) return true;
      switch (what) {
        case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
        case 704: // rendering resumed
          available = false;
          renderingStarted = true;
          break;
        case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
          available = true;
          break;
        case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
          available = false;
          break;
      }
      // mapInfoCode returns every code unchanged, so the forwarded code equals the native one.
      what = mapInfoCode(what);
      Logger.logVerbose(IjkVideoPlayer.this, "onInfo",
          describeInfo(what), String.valueOf(extra));
      notifyPlayerEvent(8, what, extra);
      return true;
    }

    // Returns false, meaning the code is kept, for the video rendering start or resume, audio
    // rendering start and buffering start and end codes.
    private boolean isIgnoredInfo(int type) {
      switch (type) {
        case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
        case 704:
        case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
          // 渲染 (播放) 相关信息有意义且需要透传, 其他信息不需要保留
        case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
        case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
          return false;
      }
      return true;
    }

    // Produces log labels such as "BUFFER_START(701)"; unknown codes log as their number.
    private String describeInfo(int type) {
      switch (type) {
        case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
          return "BUFFER_START(" + type + ")";
        case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
          return "BUFFER_END(" + type + ")";
        case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
          return "RENDERING_START(" + type + ")";
        case 704:
          return "RENDERING_RESUME(" + type + ")";
        case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
          return "AUDIO_START(" + type + ")";
        default:
          return String.valueOf(type);
      }
    }
  };

  /**
   * Sets both states to -1 and caches position 0, so the next setVideoSource starts from the
   * beginning. Returning true marks the error as handled for the native player.
   */
  private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra, String msg) {
      playerState = lastState = -1;
      renderingStarted = false;
      // 错误发生重置缓存位置为 0
      PlayPositionCache.savePosition(source, 0);
      Logger.logVerbose(IjkVideoPlayer.this, "mark position: 0");
      notifyPlayerEvent(7, what, extra, msg);
      return true;
    }
  };

  /**
   * Handles completion in one of three ways: hold it, turn it into an error, or finish normally.
   */
  private IMediaPlayer.OnCompletionListener completionListener =
      new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
          // With key 3 set to 1, the duration is cached as the position and the completion is held
          // until setVideoSize(3, 2) releases it.
          if (getInt(3, 2) == 1) {
            // 记录当前播放总时长
            int position = (int) mediaPlayer.getDuration();
            PlayPositionCache.savePosition(source, position);
            Logger.logVerbose(IjkVideoPlayer.this, "mark position: " + position);
            holdOnComplete = true;
            Logger.logDebug(IjkVideoPlayer.this, "Hang onComplete!");
            return;
          }
          // A completion before any frame was rendered, with strategy 26 off, stops the native
          // player and is reported through errorListener as code 5002.
          if (!StrategyRegistry.isEnabled(26)
              && !renderingStarted) {
            if (mediaPlayer != null) {
              mediaPlayer.stop();
            }
            if (errorListener != null) {
              errorListener.onError(mp, 5002, 0,
                  "player error abort");
            }
          } else {
            // 播放结束重置缓存位置为 0
            PlayPositionCache.savePosition(source, 0);
            Logger.logVerbose(IjkVideoPlayer.this, "mark position: 0");
            Logger.logVerbose(IjkVideoPlayer.this, "onComplete");
            lastState = playerState = 7;
            renderingStarted = false;
            notifyPlayerEvent(11);
            if (looping) {
              notifyPlayerEvent(19);
              start();
            }
          }
        }
      };

  /**
   * Forwards the native buffering percentage as event 5.
   */
  private IMediaPlayer.OnBufferingUpdateListener bufferingListener =
      new IMediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
          notifyPlayerEvent(5, percent);
        }
      };

  /**
   * Forwards width and height as event 3; the aspect-ratio numerator and denominator are dropped.
   */
  private IMediaPlayer.OnVideoSizeChangedListener videoSizeListener =
      new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num,
                                       int sar_den) {
          notifyPlayerEvent(3, width, height);
        }
      };

  /**
   * Compares the position that seekTo saved in state with the new one, and fires event 14 only if
   * it moved. The user_seek option is cleared, and playback restarts when the player sits in state
   * 7 or 8.
   */
  private IMediaPlayer.OnSeekCompleteListener seekListener =
      new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
          int oldPos = state;
          int newPos = getPlaybackPosition();
          Logger.logVerbose(IjkVideoPlayer.this, "onSeekComplete: " + oldPos + " -> " + newPos);
          if (oldPos != newPos) {
            notifyPlayerEvent(14, oldPos, newPos);
          }
          // 移除用户手动 SEEK 开关属性
          setOption("user_seek", null);
          {
            if (isMuted()) {
              start();
            }
          }
        }
      };

  /**
   * Frame info callbacks are ignored; configureOptions also sets frame_info_disable.
   */
  private IMediaPlayer.OnFrameInfoListener frameInfoListener = new IMediaPlayer.OnFrameInfoListener() {
    @Override
    public void onFrameInfo(IMediaPlayer iMediaPlayer, int i) {
    }
  };

  /**
   * Forwards cache progress as event 6 with the cached value and its total.
   */
  private IMediaPlayer.OnCacheInfoUpdateListener cacheInfoListener =
      new IMediaPlayer.OnCacheInfoUpdateListener() {
        @Override
        public void onCacheInfoUpdate(IMediaPlayer mp, int cacheValue, int cacheTotal) {
          Logger.logVerbose(IjkVideoPlayer.this, "onCacheUpdate", String.valueOf(cacheValue),
              String.valueOf(cacheTotal));
          notifyPlayerEvent(6, cacheValue, cacheTotal);
        }
      };

  /**
   * Fires event 2 once a decoder is chosen; getPlayerName reports which one.
   */
  private IMediaPlayer.OnMediaCodecTypeListener codecTypeListener =
      new IMediaPlayer.OnMediaCodecTypeListener() {
        @Override
        public void onCodecTypeSelect(IMediaPlayer mp) {
          Logger.logVerbose(IjkVideoPlayer.this, "onCodecTypeSelect", getPlayerName());
          notifyPlayerEvent(2);
        }
      };

  /**
   * Routes cache-active changes into setVideoSize under key 2, which the switch there leaves to
   * the base class.
   */
  private IMediaPlayer.OnCacheActiveUpdateListener cacheActiveListener =
      new IMediaPlayer.OnCacheActiveUpdateListener() {
        @Override
        public void onCacheActiveUpdate(IMediaPlayer mp, int active) {
          setVideoSize(2, active);
        }
      };

  /**
   * With strategy 34 on, a positive ID that is not the latest seekSequence is dropped, so only the
   * newest seek fires event 18. An ID of zero or less always fires.
   */
  private IMediaPlayer.OnSeekCompleteAndPlayListener seekAndPlayListener =
      new IMediaPlayer.OnSeekCompleteAndPlayListener() {
        @Override
        public void onSeekCompleteAndPlay(IMediaPlayer mp, int seekID) {
          Logger.logVerbose(IjkVideoPlayer.this, "onSeekCompleteAndPlay, id = " + seekID,
              String.valueOf(getPlaybackPosition()));
          if (seekID > 0 && StrategyRegistry.isEnabled(34)) {
            if (seekID != seekSequence) {
              return;
            }
          }
          notifyPlayerEvent(18);
        }
      };

  /**
   * Holds the player weakly, so a queued release does not keep it alive. doInBackground releases
   * the native player off the main thread and swallows exceptions. onPostExecute runs on the main
   * thread and clears the remaining references.
   */
  private final static class ReleaseTask extends AsyncTask<Object, Object, Object> {
    private WeakReference<IjkVideoPlayer> playerRef;

    public ReleaseTask(IjkVideoPlayer player) {
      this.playerRef = new WeakReference<>(player);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
      IjkVideoPlayer player = playerRef.get();
      if (player != null && player.mediaPlayer != null) {
        try {
          Logger.logVerbose(player, "release");
          player.mediaPlayer.release();
        } catch (Exception e) {
          // ignore
        }
      }
      return null;
    }

    @Override
    protected void onPostExecute(Object o) {
      IjkVideoPlayer player = playerRef.get();
      if (player != null) {
        if (player.mediaPlayer != null) {
          player.mediaPlayer = null;
        }
        // After this, states are idle and released is true, so isCompleted reports true and
        // getPlaybackPosition returns 0.
        player.lastState = player.playerState = 0;
        player.released = true;
        if (player.infoProvider != null) {
          player.infoProvider.detach();
          player.infoProvider = null;
        }
        if (player.trackManager != null) {
          player.trackManager.release();
          player.trackManager = null;
        }
        if (player.extras != null) {
          player.extras.clear();
          player.extras = null;
        }
      }
    }
  }

  /**
   * Every listed case assigns its own value and the default keeps id, so the result always equals
   * the input.
   */
  private int mapInfoCode(int id) {
    int code = id;
    switch (id) {
      case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
        code = IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START;
        break;
      case 704:
        code = 704;
        break;
      case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
        code = IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START;
        break;
      case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
        code = IMediaPlayer.MEDIA_INFO_BUFFERING_START;
        break;
      case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
        code = IMediaPlayer.MEDIA_INFO_BUFFERING_END;
        break;
    }
    return code;
  }
}
