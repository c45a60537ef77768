/*
 * Full-size controller overlay shown while video is cast to another device. It inflates its layout
 * and forwards taps on its buttons to a ControlListener. It also reports seek gestures from two
 * sources: the seek bar and horizontal drags anywhere on the view. Callers push state into it,
 * such as connection status, device name, progress, play or pause, the definition label,
 * fullscreen sizing and a blurred background that BitmapBlur builds from a frame or the cover
 * image. The public seeking flag is shared by both seek paths and stays set until three seconds
 * after a seek ends.
 */
package com.weibo.planetvideo.video.screencast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.utils.AppLog;
import com.weibo.planetvideo.framework.utils.NetUtils;
import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.abtest.ABModeHolder;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.DateUtils;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.system.PlanetApplication;
import com.weibo.planetvideo.video.definition.QualityHelper;

public class ScreenCastConnectInfoView extends RelativeLayout {

    private ImageView backButton;
    private TextView helpText;
    private TextView deviceNameText;
    private RelativeLayout centerLayout;
    private TextView connectStatusText;
    private RelativeLayout connectStatusLayout;
    private TextView seekPositionText;
    private ImageView retryButton;
    private ControlListener listener;
    private LinearLayout midControllerLayout;
    private TextView definitionText;
    private TextView quitConnectText;
    private TextView changeDeviceText;
    private LinearLayout playerControllerLayout;
    private ImageView playPauseButton;
    private TextView currentPositionText;
    private TextView durationText;
    private SeekBar seekBar;
    private ImageView fullscreenButton;
    private View smallView;
    private TextView smallViewText;
    private ImageView tvBackground;

    public void setListener(ControlListener listener) {
        this.listener = listener;
    }

    /**
     * Receives every user action from the overlay; each forwarding call is skipped while no
     * listener is set. The drag offsets passed to onSeekDrag and onSeekRelease are pixels from the
     * touch-down x, so a leftward drag gives a negative value. isSlideEnabled is asked once per
     * gesture, when a vertical slide is first detected.
     */
    public interface ControlListener {
        void onBackClick();

        void onHelpClick();

        void onConnectStatusClick();

        void onDefinitionClick();

        void onQuitClick();

        void onChangeDeviceClick();

        void onPlayPauseClick();

        void onFullscreenClick();

        boolean isSlideEnabled();

        void onSeekDrag(int offset);

        void onSeekRelease(int offset);

        void onSeekStop(SeekBar seekBar);

        void onSeekProgress(int progress);
    }

    public ScreenCastConnectInfoView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Views are looked up once here and kept in fields, so the setters below work only after
     * construction has inflated the layout.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.screencast_connect_info_controllerview, this, true);
        // Registering a click listener also marks the whole overlay clickable.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.log("", "");
            }
        });
        setOnTouchListener(touchListener);
        tvBackground = (ImageView) this.findViewById(R.id.video_screen_tv_bg);
        backButton = (ImageView) this.findViewById(R.id.screencast_back_btn);
        backButton.setOnClickListener(this::onBackClick);

        helpText = (TextView) this.findViewById(R.id.screencast_help);
        helpText.setOnClickListener(this::onHelpClick);

        deviceNameText = (TextView) this.findViewById(R.id.device_name);

        centerLayout = (RelativeLayout) this.findViewById(R.id.center_layout);

        connectStatusText = (TextView) this.findViewById(R.id.connect_status);
        connectStatusLayout = (RelativeLayout) this.findViewById(R.id.connect_status_layout);
        // The retry icon has no listener of its own; taps on it and on the status text both reach
        // the enclosing status layout.
        connectStatusLayout.setOnClickListener(this::onConnectStatusClick);
        retryButton = (ImageView) this.findViewById(R.id.connect_retry);
        seekPositionText = (TextView) this.findViewById(R.id.seekpostion_text);

        midControllerLayout = (LinearLayout) this.findViewById(R.id.mid_controller_layout);
        definitionText = (TextView) this.findViewById(R.id.definition);
        definitionText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDefinitionClick();
                }
            }
        });
        quitConnectText = (TextView) this.findViewById(R.id.quit_connect);
        quitConnectText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onQuitClick();
                }
            }
        });
        changeDeviceText = (TextView) this.findViewById(R.id.change_device);
        changeDeviceText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChangeDeviceClick();
                }
            }
        });

        playerControllerLayout = (LinearLayout) this.findViewById(R.id.screencast_player_controller);
        playPauseButton = (ImageView) this.findViewById(R.id.screencast_play_pause_btn);
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlayPauseClick();
                }
            }
        });
        currentPositionText = (TextView) this.findViewById(R.id.screencast_currentpostion);
        durationText = (TextView) this.findViewById(R.id.screencast_duration);
        seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        fullscreenButton = (ImageView) this.findViewById(R.id.fullscreen_btn);
        fullscreenButton.setOnClickListener(this::onFullscreenClick);

        smallView = this.findViewById(R.id.small_view);
        smallViewText = (TextView) this.findViewById(R.id.small_view_text);
    }

    private void onBackClick(View v) {
        if (listener != null) {
            listener.onBackClick();
        }
    }

    private void onHelpClick(View v) {
        if (listener != null) {
            listener.onHelpClick();
        }
    }

    private void onConnectStatusClick(View v) {
        if (listener != null) {
            listener.onConnectStatusClick();
        }
    }

    private void onFullscreenClick(View v) {
        if (listener != null) {
            listener.onFullscreenClick();
        }
    }

    /**
     * True while a seek is in progress, set by a seek bar touch or a horizontal drag. It is
     * cleared only by seekResetRunnable, three seconds after the seek ends.
     */
    public boolean seeking;

    private final Handler seekResetHandler = new Handler();

    private final Runnable seekResetRunnable = new Runnable() {
        @Override
        public void run() {
            seeking = false;
        }
    };

    /**
     * Seek bar callbacks: touching the bar cancels any pending reset and sets seeking, and
     * releasing it reports the stop and schedules the reset.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // fromUser is not checked, so setProgress calls made while seeking is true are also
            // passed to onSeekProgress.
            if (seeking) {
                if (listener != null) {
                    listener.onSeekProgress(progress);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Removing a pending reset keeps a timer left from an earlier seek from clearing the
            // flag in the middle of this drag.
            seekResetHandler.removeCallbacks(seekResetRunnable);
            seeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (listener != null) {
                listener.onSeekStop(seekBar);
            }
            // The handler binds to the looper of the thread that built this view, which is the UI
            // thread for seek bar callbacks.
            seekResetHandler.postDelayed(seekResetRunnable, 3000);
        }
    };

    /**
     * Classifies each gesture once, on the first move that leaves the slop. mode -1 means
     * undecided, 0 a horizontal seek, 1 a vertical slide on the left half and 2 one on the right
     * half. Only mode 0 produces callbacks here.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        private int mode = -1;
        private int downX;
        private int downY = -1;
        int slop = KeyboardUtils.dpToPx(20);

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            int what = event.getAction();
            switch (what) {
                case MotionEvent.ACTION_DOWN:
                    // The parent is asked not to intercept until the gesture is classified, so a
                    // scrolling container cannot take the first moves.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    mode = -1;
                    downX = x;
                    downY = y;
                    return true;

                case MotionEvent.ACTION_MOVE:
                    if (mode == -1) {
                        // Horizontal movement beyond the slop starts seeking; otherwise check vertical slides
                        boolean withinSlop = x - downX <= slop && downX - x <= slop;
                        if (!withinSlop) {
                            mode = 0;
                        } else if (downX < getWidth() / 2 && Math.abs(downY - y) > slop) {
                            if (listener == null || !listener.isSlideEnabled()) {
                                // When slides are off, interception is handed back and false is
                                // returned, so the parent can take the vertical scroll.
                                getParent().requestDisallowInterceptTouchEvent(false);
                                return false;
                            }
                            mode = 1;
                        } else if (downX > getWidth() / 2 && Math.abs(downY - y) > slop) {
                            if (listener == null || !listener.isSlideEnabled()) {
                                getParent().requestDisallowInterceptTouchEvent(false);
                                return false;
                            }
                            mode = 2;
                        }
                    }
                    // Every later move in seek mode sends the total offset from the touch-down
                    // point, not the step since the previous move.
                    if (mode == 0) {
                        int offset = x - downX;
                        seeking = true;
                        if (listener != null) {
                            listener.onSeekDrag(offset);
                        }
                    }
                    return true;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    // A seek gesture returns here without resetting mode or the down point; the
                    // next ACTION_DOWN resets both.
                    if (mode == 0) {
                        int offset = x - downX;
                        if (listener != null) {
                            listener.onSeekRelease(offset);
                        }
                        // Uses the same delayed reset as the seek bar, so seeking stays true for
                        // three seconds after the finger lifts.
                        seekResetHandler.postDelayed(seekResetRunnable, 3000);
                        return true;
                    }
                    mode = -1;
                    downX = -1;
                    downY = -1;
                    break;
            }
            return false;
        }
    };

    /**
     * Swaps icons and resizes the three middle buttons: 84x40 dp with round20 backgrounds in
     * fullscreen, 80x36 dp otherwise. It also switches the layout rules so the status and seek
     * texts sit correctly. The layout params are changed in place.
     */
    public void setFullscreen(boolean fullscreen) {
        if ( fullscreen ) {
            fullscreenButton.setImageResource(R.drawable.video_button_half_screen);
            backButton.setImageResource(com.weibo.planetvideo.video.R.drawable.common_button_back_white);
            int width = (int) AppHelper.dp2px(getContext(), 84);
            int height = (int) AppHelper.dp2px(getContext(), 40);
            definitionText.getLayoutParams().width = width;
            definitionText.getLayoutParams().height = height;
            definitionText.setBackground(getContext().getResources().getDrawable(R.drawable.screencast_controller_left_round20));
            quitConnectText.getLayoutParams().width = width;
            quitConnectText.getLayoutParams().height = height;
            changeDeviceText.getLayoutParams().width = width;
            changeDeviceText.getLayoutParams().height = height;
            changeDeviceText.setBackground(getContext().getResources().getDrawable(R.drawable.screencast_controller_right_round20));
            RelativeLayout.LayoutParams midLayoutParams = (RelativeLayout.LayoutParams) midControllerLayout.getLayoutParams();
            midLayoutParams.topMargin = (int) AppHelper.dp2px(getContext(), 18);

            // In fullscreen the center block wraps its content and is itself centered, so the
            // status and seek texts drop their own centering rule.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) centerLayout.getLayoutParams();
            params.width = LayoutParams.WRAP_CONTENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.addRule(CENTER_IN_PARENT);
            RelativeLayout.LayoutParams statusParams = (RelativeLayout.LayoutParams) connectStatusLayout.getLayoutParams();
            statusParams.removeRule(CENTER_IN_PARENT);
            RelativeLayout.LayoutParams seekParams = (RelativeLayout.LayoutParams) seekPositionText.getLayoutParams();
            seekParams.removeRule(CENTER_IN_PARENT);
        } else {
            fullscreenButton.setImageResource(R.drawable.video_button_full_screen);
            // Outside fullscreen the back icon depends on the follow-mode A/B setting; fullscreen
            // always uses the white back arrow.
            if (ABModeHolder.isFollowMode()) {
                backButton.setImageResource(R.drawable.video_button_back_down);
            } else {
                backButton.setImageResource(com.weibo.planetvideo.video.R.drawable.common_button_back_white);
            }
            int width = (int) AppHelper.dp2px(getContext(), 80);
            int height = (int) AppHelper.dp2px(getContext(), 36);
            definitionText.getLayoutParams().width = width;
            definitionText.getLayoutParams().height = height;
            definitionText.setBackground(getContext().getResources().getDrawable(R.drawable.screencast_controller_left_round));
            quitConnectText.getLayoutParams().width = width;
            quitConnectText.getLayoutParams().height = height;
            changeDeviceText.getLayoutParams().width = width;
            changeDeviceText.getLayoutParams().height = height;
            changeDeviceText.setBackground(getContext().getResources().getDrawable(R.drawable.screencast_controller_right_round));
            RelativeLayout.LayoutParams midLayoutParams = (RelativeLayout.LayoutParams) midControllerLayout.getLayoutParams();
            midLayoutParams.topMargin = (int) AppHelper.dp2px(getContext(), 14);

            // Outside fullscreen the center block fills the overlay, so the status and seek texts
            // must center themselves inside it.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) centerLayout.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;
            params.addRule(CENTER_IN_PARENT);
            RelativeLayout.LayoutParams statusParams = (RelativeLayout.LayoutParams) connectStatusLayout.getLayoutParams();
            statusParams.addRule(CENTER_IN_PARENT);
            RelativeLayout.LayoutParams seekParams = (RelativeLayout.LayoutParams) seekPositionText.getLayoutParams();
            seekParams.addRule(CENTER_IN_PARENT);
        }
    }

    /**
     * Only CONNECTING shows the white TV image; every other status shows the blue one, in the
     * fullscreen or normal size as the flag picks.
     */
    public void setConnectStatusIcon(ScreenCastConnectInfoController.ConnectStatus status, boolean fullscreen) {
        if (tvBackground != null) {
            if (fullscreen) {
                switch (status) {
                    case CONNECTING:
                        tvBackground.setImageResource(R.drawable.video_fullscreen_tv_white);
                        break;
                    default:
                        tvBackground.setImageResource(R.drawable.video_fullscreen_tv_blue);
                        break;
                }
            } else {
                switch (status) {
                    case CONNECTING:
                        tvBackground.setImageResource(R.drawable.video_screen_tv_white);
                        break;
                    default:
                        tvBackground.setImageResource(R.drawable.video_screen_tv_blue);
                        break;
                }
            }
        }
    }

    public void setDeviceName(String deviceName) {
        deviceNameText.setText(deviceName);
    }

    /**
     * Seek bar progress is in thousandths of the duration. For example, 30000 of 120000 gives 250.
     * The long cast keeps currentPostion * 1000 from overflowing an int once the position passes
     * about 2.1 million. A zero or negative duration leaves the bar and both texts unchanged.
     */
    public void setProgress(int currentPostion, int duration) {
        if (duration <= 0) return;
        int progress = (int) ((long) currentPostion * 1000 / duration);
        seekBar.setProgress(progress);
        currentPositionText.setText(DateUtils.formatDuration(currentPostion));
        durationText.setText(DateUtils.formatDuration(duration));
    }

    public void setCurrentPostionText(String text) {
        currentPositionText.setText(text);
    }

    /**
     * Shows the pause icon while playing and the play icon while paused, so the button offers the
     * opposite action.
     */
    public void setPlaying(boolean playing) {
        if (playing) {
            if (playPauseButton != null) {
                playPauseButton.setImageResource(R.drawable.video_icon_bar_pause);
            }
        } else {
            if (playPauseButton != null) {
                playPauseButton.setImageResource(R.drawable.video_icon_bar_play);
            }
        }
    }

    /**
     * Disabling the button also dims its text to the 30% white color; enabling it restores full
     * white.
     */
    public void setDefinitionEnable(boolean enable) {
        if (definitionText != null) {
            definitionText.setEnabled(enable);
            if (enable) {
                definitionText.setTextColor(getContext().getResources().getColor(com.weibo.planetvideo.video.R.color.c_white));
            } else {
                definitionText.setTextColor(getContext().getResources().getColor(com.weibo.planetvideo.video.R.color.c_white_t30));
            }
        }
    }

    /**
     * An empty quality text leaves the previous label in place instead of blanking it.
     */
    public void setDefinition(VideoSource source, VideoPlayer player) {
        if (definitionText != null) {
            String definition = QualityHelper.getSelectedQualityText(source, player);
            if (!TextUtils.isEmpty(definition)) {
                definitionText.setText(definition);
            }
        }
    }

    /**
     * The status text replaces the seek-position text, the reverse of setSeekPositionText. The
     * definition button is enabled only for CONNECT_SUCCESS, and the retry icon shows only for
     * CONNECT_FIAL. INVISIBLE keeps the retry icon's space, so the text does not shift.
     */
    public void setConnectStatus(ScreenCastConnectInfoController.ConnectStatus status) {
        if (connectStatusText != null) {
            connectStatusText.setVisibility(View.VISIBLE);
            seekPositionText.setVisibility(View.GONE);
            switch (status) {
                case CONNECT_FIAL:
                    connectStatusText.setText(getContext().getResources().getString(R.string.retry));
                    retryButton.setVisibility(View.VISIBLE);
                    setDefinitionEnable(false);
                    break;
                case CONNECTING:
                    connectStatusText.setText(getContext().getResources().getString(R.string.connecting));
                    retryButton.setVisibility(View.INVISIBLE);
                    setDefinitionEnable(false);
                    break;
                case CONNECT_SUCCESS:
                    connectStatusText.setText(getContext().getResources().getString(R.string.screencasting));
                    retryButton.setVisibility(View.INVISIBLE);
                    setDefinitionEnable(true);
                    break;
                case STOP:
                    connectStatusText.setText(getContext().getResources().getString(R.string.play_stop));
                    retryButton.setVisibility(View.INVISIBLE);
                    setDefinitionEnable(false);
                    break;
                case DISCONNECT:
                    // For DISCONNECT the message depends on the phone's current network: mobile
                    // data, no network, or any other state.
                    NetUtils.NetworkState state = NetUtils.getNetworkState(PlanetApplication.getApp());
                    switch (state) {
                        case MOBILE:
                            connectStatusText.setText(getContext().getResources().getString(R.string.searched_mobile));
                            break;
                        case NOTHING:
                            connectStatusText.setText(getContext().getResources().getString(R.string.device_disconnect_no_network));
                            break;
                        default:
                            connectStatusText.setText(getContext().getResources().getString(R.string.device_disconnect));
                            break;
                    }
                    retryButton.setVisibility(View.INVISIBLE);
                    setDefinitionEnable(false);
                    break;
            }
            // The small view always mirrors whatever status text was just set.
            smallViewText.setText(connectStatusText.getText());
        }
    }

    /**
     * Builds "position /duration" with two colors. Index str.length() + 2 falls just after " /".
     * So if the position formats as "01:05", characters 0 to 7 ("01:05 /") are full white and the
     * rest ("03:20") is 60% white.
     */
    public void setSeekPositionText(int seekPosition, int duration) {
        if (seekPositionText != null) {
            seekPositionText.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the status text's space, so the layout does not
            // jump while seeking.
            connectStatusText.setVisibility(View.INVISIBLE);
            String str = DateUtils.formatDuration(seekPosition);
            String str2 = " /" + DateUtils.formatDuration(duration);
            String text = str + str2;
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(getContext().getResources().getColor(com.weibo.planetvideo.video.R.color.c_white));
            ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(getContext().getResources().getColor(com.weibo.planetvideo.video.R.color.c_white_t60));
            builder.setSpan(colorSpan1, 0, str.length() + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(colorSpan2, str.length() + 2, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            seekPositionText.setText(builder);
        }
    }

    public void setPlayerControllerVisible(boolean visible) {
        if (playerControllerLayout != null) {
            if (visible) {
                playerControllerLayout.setVisibility(View.VISIBLE);
            } else {
                playerControllerLayout.setVisibility(View.GONE);
            }
        }
    }

    public void setSmallViewVisible(boolean visible) {
        if (smallView != null) {
            if (visible) {
                smallView.setVisibility(View.VISIBLE);
            } else {
                smallView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * In fullscreen a supplied frame is blurred directly; with no frame, or outside fullscreen,
     * the cover image is loaded instead. One blurred bitmap backs both the overlay and the small
     * view.
     */
    public void setBlurBackground(boolean fullscreen, Bitmap bitmap, VideoSource source) {
        if (fullscreen) {
            if (bitmap != null) {
                Bitmap blurBitmap = BitmapBlur.blur(getContext(), bitmap);
                this.setBackground(new BitmapDrawable(blurBitmap));
                smallView.setBackground(new BitmapDrawable(blurBitmap));
            } else {
                loadCoverBackground(source);
            }
        } else {
            loadCoverBackground(source);
        }
    }

    /**
     * The cover URL comes from the source's "video_blog" business info. A missing source, info,
     * cover or URL leaves the current background unchanged.
     */
    public void loadCoverBackground(VideoSource source) {
        VideoInfo videoInfo = null;
        if (source != null) {
            videoInfo = source.getBusinessInfo("video_blog", VideoInfo.class);
        }
        if (videoInfo != null && videoInfo.getCover() != null) {
            String url = videoInfo.getCover().getUrl();
            if (!TextUtils.isEmpty(url)) {
                ImageLoader.with(getContext()).asBitmap().load(url).dontAnimate().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        // The copy is ARGB_8888, the four 8-bit channel layout the blur's U8_4
                        // element expects, and the loader's own bitmap is left untouched.
                        Bitmap bitmapCopy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                        Bitmap blurBitmap = BitmapBlur.blur(getContext(), bitmapCopy);
                        setBackground(new BitmapDrawable(blurBitmap));
                        smallView.setBackground(new BitmapDrawable(blurBitmap));
                    }
                });
            }
        }
    }
}
