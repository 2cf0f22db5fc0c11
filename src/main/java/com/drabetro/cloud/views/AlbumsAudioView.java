/*
 * Builds the player layout and acts as its controller. bindData fills the views from a
 * NewsDetailEntity. play posts a command to AudioPlayerService over EventBus. updateUI takes the
 * service's states back, filtered by this item's audio url, to move the seek bar and switch the
 * play button's text. playing mirrors the last matching state and drives the play button and
 * shouldClearPlayer. Prev and next do not navigate here; they hand the neighbour's content id to
 * the AudioChangeListener.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cmstopcloud.librarys.utils.AppUtil;
import com.drabetro.cloud.activities.DetailNewsAudioActivity;
import com.drabetro.cloud.adapters.LiveStudioAdapter;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.EBAudioItemEntity;
import com.drabetro.cloud.entities.EBAudioServiceEntity;
import com.drabetro.cloud.entities.EBAudioUIEntity;
import com.drabetro.cloud.entities.NewsDetailEntity;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.listener.AudioPlayerType;
import com.drabetro.cloud.utils.ImageLoader;
import com.drabetro.shaoxing.R;

import de.greenrobot.event.EventBus;

/**
 * The player of an audio item: cover, title, play button, progress, the album's previous and next
 * items, and the item's description page. Playback runs in AudioPlayerService.
 */
public class AlbumsAudioView implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private final Context context;
    private final View parentView;
    private final ImageView thumbView;
    private final TextView titleView;
    private final TextView playView;
    private final TextView timeView;
    private final SeekBar seekBar;
    private final WebView webView;
    private NewsDetailEntity detail;
    /**
     * Sent with each play command, so the service knows the album for continue mode.
     */
    private NewsItemEntity list;
    /**
     * Until a listener is set, taps on previous and next do nothing.
     */
    private DetailNewsAudioActivity.AudioChangeListener changeListener;
    private int navType;
    /**
     * Mirrors the last state from updateUI; reset sets it back to false.
     */
    private boolean playing;

    public AlbumsAudioView(Context context, boolean hasPrevNext) {
        this.context = context;
        // The layout is inflated with no parent, so the caller must attach getParentView itself.
        parentView = LayoutInflater.from(context).inflate(R.layout.view_albums_audio, null);
        thumbView = parentView.findViewById(R.id.album_thumb);
        titleView = parentView.findViewById(R.id.album_title);
        playView = parentView.findViewById(R.id.album_play);
        timeView = parentView.findViewById(R.id.album_time);
        seekBar = parentView.findViewById(R.id.album_seek);
        webView = parentView.findViewById(R.id.album_web);
        playView.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        for (int id : new int[]{R.id.album_prev, R.id.album_next}) {
            parentView.findViewById(id).setOnClickListener(this);
            // Both buttons are wired either way, but they are only shown when hasPrevNext is true.
            parentView.findViewById(id).setVisibility(hasPrevNext ? View.VISIBLE : View.GONE);
        }
    }

    public View getParentView() {
        return parentView;
    }

    public WebView getAudioDescribe() {
        return webView;
    }

    /**
     * Returns the same WebView as getAudioDescribe.
     */
    public WebView getAudioDesWeb() {
        return webView;
    }

    public void setNewsWebViewClient(WebViewClient client) {
        webView.setWebViewClient(client);
    }

    public void setnavType(int navType) {
        this.navType = navType;
    }

    public void setIChangAudioListener(DetailNewsAudioActivity.AudioChangeListener listener) {
        changeListener = listener;
    }

    /**
     * Shows the detail and keeps it on the device as the cached audio detail; autoPlay starts it.
     */
    public void bindData(NewsDetailEntity detail, NewsItemEntity list, boolean autoPlay) {
        this.detail = detail;
        this.list = list;
        titleView.setText(detail.getTitle());
        ImageLoader.displayImage(context, detail.getThumb(), thumbView, R.drawable.loading_big_default_bg, ImageOptionsUtils.getListOptions(2));
        // Multiplying getDuration by 1000 gives the milliseconds showTime takes. For example, 125
        // becomes 125000 and shows as the start of a 125-second track.
        showTime(0, detail.getAudio().getDuration() * 1000);
        // A button is disabled when that neighbour is missing, so the taps that read getPrev or
        // getNext happen only when it exists.
        parentView.findViewById(R.id.album_prev).setEnabled(detail.getPrev() != null);
        parentView.findViewById(R.id.album_next).setEnabled(detail.getNext() != null);
        webView.loadDataWithBaseURL(null, detail.getContent(), "text/html", "utf-8", null);
        AppUtil.saveDataToLocate(context, "audiodata", detail);
        if (autoPlay) {
            play();
        }
    }

    /**
     * Shows a player state of this item's audio.
     */
    public void updateUI(EBAudioUIEntity data) {
        // States for another url, or any state before bindData, are ignored.
        if (detail == null || !detail.getAudio().getUrl().equals(data.url)) {
            return;
        }
        // Only progress moves the bar. Pause and the other states keep the last time shown.
        if (data.cmdType == AudioPlayerType.SERVICE_PROGRESS) {
            showTime(data.position, data.duration);
        }
        // Pause, audio over and any other state count as not playing.
        playing = data.cmdType == AudioPlayerType.SERVICE_PLAY_ENTRY || data.cmdType == AudioPlayerType.SERVICE_RESUME_PLAYING
                || data.cmdType == AudioPlayerType.SERVICE_PROGRESS;
        playView.setText(playing ? R.string.pause : R.string.play);
    }

    private void showTime(int position, int duration) {
        // The max is set in milliseconds, so the bar's progress doubles as the seek target in
        // milliseconds.
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        // Integer division truncates, so 65999 ms is shown as 65 seconds.
        timeView.setText(LiveStudioAdapter.formatTime(position / 1000) + "/" + LiveStudioAdapter.formatTime(duration / 1000));
    }

    private void play() {
        // The duration travels as text, built by string concatenation.
        EBAudioItemEntity item = new EBAudioItemEntity(detail.getAudio().getUrl(), "" + detail.getAudio().getDuration());
        item.list = list;
        EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_PLAY_ENTRY, item));
    }

    /**
     * Stops this item's audio and shows it from the start.
     */
    public void reset() {
        // The service also drops any seek still waiting for the entry to be prepared.
        EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_RELEASE));
        playing = false;
        playView.setText(R.string.play);
        seekBar.setProgress(0);
    }

    public void release() {
        // After this the view's web page cannot be used again.
        webView.destroy();
    }

    /**
     * While the audio plays it goes on after the screen is left.
     */
    public boolean shouldClearPlayer() {
        return !playing;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.album_play) {
            // While playing a tap pauses. Otherwise play is posted, and the service resumes the
            // same url or loads it anew.
            if (playing) {
                EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_PAUSE));
            } else {
                play();
            }
        } else if (changeListener != null) {
            // Any other registered id is previous or next, which are the only other views given
            // this listener.
            changeListener.onAudioChange(v.getId() == R.id.album_prev ? detail.getPrev().getContentid() : detail.getNext().getContentid());
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // A seek is sent only when the finger lifts, with the progress in milliseconds; moves in
        // between send nothing.
        EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_SEEK_TO, bar.getProgress()));
    }
}
