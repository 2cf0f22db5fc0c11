/*
 * Wraps a VideoView in a player with a title bar, controls, a shutter, a failure view and a
 * danmaku layer, all inflated from one layout. The screen sets the source and then calls start;
 * the view handles the play button itself and passes back, share and zoom clicks to the screen's
 * click listener. MediaPlayer callbacks size the view when the video is prepared, show the failure
 * view on error, and report finished or failed playback to the OnEventListener, which must be set
 * before playing. Each start posts a play status with the owner string on the EventBus.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.cmstopcloud.librarys.utils.AppUtil;
import com.drabetro.cloud.adapters.LiveStudioAdapter;
import com.drabetro.cloud.entities.EBVideoPlayStatusEntity;
import com.drabetro.shaoxing.R;

import de.greenrobot.event.EventBus;

/**
 * A video player over Android's VideoView: title bar (back, title, share), controls (play, time,
 * zoom), a shutter over the picture, a failure view and a danmaku layer. The back, share and zoom
 * controls reach the click listener that the screen sets.
 */
public class TvExoplayerView extends FrameLayout implements View.OnClickListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    private final VideoView videoView;
    private final View shutter;
    private final View titleBar;
    private final View controls;
    private final View failView;
    private final TextView titleView;
    private final TextView playView;
    private final TextView zoomView;
    private final LinearLayout danmakuLayer;
    /**
     * Goes into each play status event that start posts.
     */
    private String owner;
    /**
     * The last URL given to setVideoSource; start does nothing while it is null, and
     * onNetworkChanged reloads it.
     */
    private String source;
    /**
     * Read only by onCompletion: 3 reports a finished video on demand, and any other value reports
     * a live stream that is ready again.
     */
    private int videoType;
    private boolean autoDetect;
    private boolean fullScreen;
    private VideoSize ratio;
    private OnClickListener clickListener;
    private OnEventListener eventListener;

    /**
     * onPlayerReady: a live stream stopped or failed and is ready to be loaded again;
     * onPlayerStopped: a video on demand played to its end.
     */
    public interface OnEventListener {
        void onPlayerReady();

        void onPlayerStopped();
    }

    public static class VideoSize {
        private final int width;
        private final int height;

        public VideoSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public TvExoplayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_tv_player, this);
        videoView = findViewById(R.id.tv_video);
        shutter = findViewById(R.id.tv_shutter);
        titleBar = findViewById(R.id.tv_title_bar);
        controls = findViewById(R.id.tv_controls);
        failView = findViewById(R.id.tv_fail);
        titleView = findViewById(R.id.tv_title);
        playView = findViewById(R.id.tv_play);
        zoomView = findViewById(R.id.viewzoom);
        danmakuLayer = findViewById(R.id.tv_danmaku);
        // The two back buttons, share and zoom reach onClick and from there the screen's listener;
        // the play button is handled inside onClick.
        for (int id : new int[]{R.id.iv_videoback, R.id.iv_fail_videoback, R.id.video_share, R.id.viewzoom, R.id.tv_play}) {
            findViewById(id).setOnClickListener(this);
        }
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    public void setOnStateChangeListener(OnEventListener listener) {
        eventListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The screen's click listener must be set before any of these views can be clicked.
        if (v.getId() != R.id.tv_play) {
            clickListener.onClick(v);
        } else if (isPlaying()) {
            pause(true);
        } else {
            start();
        }
    }

    public void showControls() {
        titleBar.setVisibility(VISIBLE);
        controls.setVisibility(VISIBLE);
    }

    public void hideControls() {
        controls.setVisibility(GONE);
    }

    public void hideTitleBar() {
        titleBar.setVisibility(GONE);
    }

    /**
     * Shows or hides the title bar and the controls together.
     */
    public void toggleControls(boolean withTitleBar, boolean withControls) {
        // The new state is the opposite of the controls' current one, and the title bar takes the
        // same state. For example, VISIBLE controls make both GONE, and hidden controls with a
        // visible title bar leave both visible.
        int visibility = controls.getVisibility() == VISIBLE ? GONE : VISIBLE;
        if (withTitleBar) {
            titleBar.setVisibility(visibility);
        }
        if (withControls) {
            controls.setVisibility(visibility);
        }
    }

    public void setVideoShareVisibility(int visibility) {
        findViewById(R.id.video_share).setVisibility(visibility);
    }

    public void setShutterViewAlpha(float alpha) {
        shutter.setAlpha(alpha);
    }

    public void setShutterViewVisibility(int visibility) {
        shutter.setVisibility(visibility);
    }

    public void setSurfaceViewListener(OnTouchListener listener) {
        videoView.setOnTouchListener(listener);
    }

    public void setSurfaceViewBackground(Drawable background) {
        videoView.setBackground(background);
    }

    public void setAutoDetectedVideoSize(boolean autoDetect) {
        this.autoDetect = autoDetect;
    }

    /**
     * A fixed aspect ratio for the picture; null leaves it to the video.
     */
    public void setAspectRatio(VideoSize ratio) {
        this.ratio = ratio;
    }

    /**
     * Videos on demand show the playing time.
     */
    public void enableVodMode() {
        findViewById(R.id.tv_time).setVisibility(VISIBLE);
    }

    /**
     * 2 live, 3 video on demand.
     */
    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public void setDanmakuVisi(boolean visible) {
        danmakuLayer.setVisibility(visible ? VISIBLE : GONE);
    }

    public void prepare() {
        // Clears a failure left from an earlier attempt before the controls come back.
        failView.setVisibility(GONE);
        showControls();
    }

    public void setVideoSource(String url, String title, boolean isLive, boolean danmakuOn) {
        source = url;
        titleView.setText(title);
        setDanmakuVisi(danmakuOn);
        // A null URL still sets the title and danmaku but leaves the VideoView's URI alone, and
        // start stays a no-op until a URL is given.
        if (url != null) {
            videoView.setVideoURI(Uri.parse(url));
        }
    }

    /**
     * Starts or resumes playing and tells the other players, with this player's owner.
     */
    public void start() {
        // Without a source there is nothing to play, so neither the button text nor the event
        // changes.
        if (source != null) {
            videoView.start();
            playView.setText(R.string.pause);
            EventBus.getDefault().post(new EBVideoPlayStatusEntity(true, owner));
        }
    }

    public void resume() {
        start();
    }

    public void pause(boolean showControls) {
        videoView.pause();
        playView.setText(R.string.play);
        if (showControls) {
            showControls();
        }
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void stop() {
        videoView.stopPlayback();
        playView.setText(R.string.play);
    }

    public void reset() {
        stop();
        showControls();
    }

    public void release() {
        stop();
        // Also drops danmaku lines still crossing; their delayed removals then find nothing to
        // remove.
        danmakuLayer.removeAllViews();
    }

    /**
     * Loads the source again when the network is back; without network shows the failure view.
     */
    public void onNetworkChanged() {
        if (!AppUtil.isNetworkAvailable(getContext())) {
            // Passing false means the controls are not brought back while the failure view shows.
            pause(false);
            failView.setVisibility(VISIBLE);
        } else if (source != null) {
            failView.setVisibility(GONE);
            // Setting the URI again reloads the stream before start plays it; with no source yet,
            // a returning network changes nothing.
            videoView.setVideoURI(Uri.parse(source));
            start();
        }
    }

    public void enterFullScreen() {
        fullScreen = true;
        // The flag keeps onPrepared from resizing the view while it fills the screen.
        zoomView.setText(R.string.exit_fullscreen);
    }

    public void exitFullScreen() {
        fullScreen = false;
        zoomView.setText(R.string.fullscreen);
    }

    /**
     * A line that crosses the picture from right to left in eight seconds; mine is highlighted.
     */
    public void addDanmaku(String text, boolean mine) {
        final TextView line = new TextView(getContext());
        line.setText(text);
        line.setTextColor(mine ? Color.YELLOW : Color.WHITE);
        danmakuLayer.addView(line);
        // Moves the line from one view width right of its place to one width left, so in a
        // 1080-pixel view it travels 2160 pixels over eight seconds.
        TranslateAnimation move = new TranslateAnimation(getWidth(), -getWidth(), 0, 0);
        move.setDuration(8000);
        line.startAnimation(move);
        // Removing the line after the same eight seconds as the animation keeps finished lines
        // from piling up in the layer.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                danmakuLayer.removeView(line);
            }
        }, 8000);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A fixed ratio wins; otherwise the video's own size is used when autoDetect is on;
        // otherwise nothing is resized.
        VideoSize size = ratio != null ? ratio : autoDetect ? new VideoSize(mp.getVideoWidth(), mp.getVideoHeight()) : null;
        // A zero video width would divide by zero and a zero view width would give no height; in
        // full screen the view keeps its layout.
        if (size != null && size.getWidth() > 0 && getWidth() > 0 && !fullScreen) {
            ViewGroup.LayoutParams params = getLayoutParams();
            // Height follows width at the video's ratio: a 1080-pixel view with 16 by 9 gets 1080
            // * 9 / 16 = 607, rounded down by integer division.
            params.height = getWidth() * size.getHeight() / size.getWidth();
            setLayoutParams(params);
        }
        ((TextView) findViewById(R.id.tv_time)).setText(LiveStudioAdapter.formatTime(mp.getDuration() / 1000));
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        failView.setVisibility(VISIBLE);
        eventListener.onPlayerReady();
        // Returning true marks the error as handled, so VideoView shows no error dialog of its own
        // and does not call onCompletion.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Any type other than 3, including the default 0 when setVideoType was never called,
        // reports the player as ready again.
        if (videoType == 3) {
            eventListener.onPlayerStopped();
        } else {
            eventListener.onPlayerReady();
        }
    }
}
