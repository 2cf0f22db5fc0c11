/*
 * Keeps a single MediaPlayer together with the url it plays. play replaces that player unless the
 * url matches, and release tears it down and clears prepared and url. Commands arrive through
 * onEvent. Preparation ends in onPrepared, which starts playback. onCompletion either posts the
 * next list item or posts the end of the entry. The list and the position within it are not
 * touched by release, so continue mode can still move on after an entry ends.
 */
package com.drabetro.cloud.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.drabetro.cloud.entities.EBAudioConModeEntity;
import com.drabetro.cloud.entities.EBAudioItemEntity;
import com.drabetro.cloud.entities.EBAudioServiceEntity;
import com.drabetro.cloud.entities.EBAudioUIEntity;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.listener.AudioPlayerType;
import com.drabetro.cloud.listener.PositionChangeEvent;
import com.drabetro.shaoxing.R;

import de.greenrobot.event.EventBus;

/**
 * Plays one audio entry at a time. It takes EBAudioServiceEntity commands from EventBus and posts
 * EBAudioUIEntity states back on the main thread. Extras: hasNotification shows a notification
 * while playing, isUpdateProgress posts the progress every second, isContinue moves on to the
 * next item of the entry's list when an entry ends (EBAudioConModeEntity).
 */
public class AudioPlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    private static final int NOTIFICATION_ID = 1;
    /**
     * Progress ticks and the posted failure both run on the main thread through this handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    /**
     * True only between onPrepared and the next release. Pause, resume, seek and postState read
     * the player's state only when it is set.
     */
    private boolean prepared;
    private String url;
    /**
     * Holds a seek in milliseconds that arrived before preparation; 0 means none is waiting.
     */
    private int pendingSeek;
    /**
     * The list of the current entry. play compares it by reference to decide whether a new list
     * has arrived.
     */
    private NewsItemEntity playlist;
    private int position;
    /**
     * Set once a PositionChangeEvent arrives and cleared by SERVICE_CLEAR_PLAYER. While it is set,
     * a new list keeps the posted position instead of its own.
     */
    private boolean positionPosted;
    private boolean hasNotification;
    private boolean updateProgress;
    private boolean continuePlay;

    /**
     * Reschedules itself every 1000 ms while the player plays. It stops by itself once the player
     * is paused or released, because then the check fails.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                postState(AudioPlayerType.SERVICE_PROGRESS);
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration in onCreate and unregistration in onDestroy bound the window in which the
        // onEvent methods receive posts.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Every start command overwrites all three flags, so a start without an extra turns
            // that option off.
            hasNotification = intent.getBooleanExtra("hasNotification", false);
            updateProgress = intent.getBooleanExtra("isUpdateProgress", false);
            continuePlay = intent.getBooleanExtra("isContinue", false);
        }
        // Android does not recreate the service with a null intent after it has been killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // There is no binding; all control comes through EventBus.
        return null;
    }

    @Override
    public void onDestroy() {
        release();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(EBAudioServiceEntity command) {
        switch (command.cmdType) {
            case AudioPlayerType.SERVICE_PLAY_ENTRY:
                play(command.item);
                break;
            case AudioPlayerType.SERVICE_PAUSE:
                // When the player is not prepared or is already paused, nothing happens and no
                // state is posted.
                if (prepared && player.isPlaying()) {
                    player.pause();
                    postState(AudioPlayerType.SERVICE_PAUSE);
                }
                break;
            case AudioPlayerType.SERVICE_RESUME_PLAYING:
                // While the player is still preparing this does nothing, and onPrepared starts
                // playback anyway.
                if (prepared && !player.isPlaying()) {
                    start(AudioPlayerType.SERVICE_RESUME_PLAYING);
                }
                break;
            case AudioPlayerType.SERVICE_SEEK_TO:
                // For example, a seek to 30000 during preparation is stored and applied in
                // onPrepared before playback starts.
                if (prepared) {
                    player.seekTo(command.seekTo);
                } else {
                    pendingSeek = command.seekTo;
                }
                break;
            case AudioPlayerType.SERVICE_CLEAR_PLAYER:
                // Forgetting the list and the posted position makes the next list start at its own
                // position.
                playlist = null;
                positionPosted = false;
                release();
                break;
            case AudioPlayerType.SERVICE_RELEASE:
                // The entry is left: a seek waiting for it is dropped too.
                pendingSeek = 0;
                release();
                break;
            default:
                break;
        }
    }

    public void onEvent(PositionChangeEvent event) {
        // This is kept even while no list is loaded, and the next new list then uses it.
        position = event.position;
        positionPosted = true;
    }

    /**
     * The entry already loaded goes on playing; another one replaces it. A new list starts at its
     * own position unless the screen has posted one since the player was cleared.
     */
    private void play(final EBAudioItemEntity item) {
        // The same list object keeps the current position. A different one takes the posted
        // position if there is one, otherwise its own. For example, a list at 2 after a posted 5
        // starts at 5.
        if (item.list != null && item.list != playlist) {
            playlist = item.list;
            position = positionPosted ? position : item.list.getPosition();
        }
        // The same url with a live player is resumed instead of reloaded, even while it is still
        // preparing.
        if (player != null && item.url.equals(url)) {
            onEvent(new EBAudioServiceEntity(AudioPlayerType.SERVICE_RESUME_PLAYING));
            return;
        }
        // The old player, its progress task and its notification go before the new url is set.
        release();
        url = item.url;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            // Release sets url back to null, so a retry of the same entry builds a new player.
            release();
            // After the play command has returned, as the player's other end states arrive.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new EBAudioUIEntity(AudioPlayerType.SERVICE_AUDIO_OVER, item.url, 0, 0));
                }
            });
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // The seek is applied before start, so playback begins at the requested point.
        if (pendingSeek > 0) {
            mp.seekTo(pendingSeek);
            pendingSeek = 0;
        }
        start(AudioPlayerType.SERVICE_PLAY_ENTRY);
    }

    private void start(int state) {
        // Start is posted with the current position and duration, for example PLAY_ENTRY after
        // preparation or RESUME_PLAYING after a pause.
        player.start();
        postState(state);
        if (updateProgress) {
            // Removing before posting keeps a single progress chain, for example when a resume
            // follows a pause.
            handler.removeCallbacks(progressTask);
            handler.postDelayed(progressTask, 1000);
        }
        if (hasNotification) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            // Creating a channel with an existing id does not add a second channel. The fixed
            // NOTIFICATION_ID means each start replaces the same notification.
            manager.createNotificationChannel(new NotificationChannel("audio", getString(R.string.audio_playing), NotificationManager.IMPORTANCE_LOW));
            manager.notify(NOTIFICATION_ID, new Notification.Builder(this, "audio").setSmallIcon(R.drawable.icon_comment)
                    .setContentTitle(getString(R.string.audio_playing)).setOngoing(true).build());
        }
    }

    /**
     * In continue mode the next item of the list follows; otherwise the entry is over.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // release nulls url, so the ended url is saved first and the end state names the right
        // entry.
        String over = url;
        release();
        // With 4 items and position 2, the check 2 < 3 holds and position 3 is posted. At position
        // 3 the entry is over. The service's own position is not advanced here.
        if (continuePlay && playlist != null && position < playlist.getLists().size() - 1) {
            NewsItemEntity next = new NewsItemEntity();
            next.setLists(playlist.getLists());
            next.setPosition(position + 1);
            EventBus.getDefault().post(new EBAudioConModeEntity(next));
        } else {
            EventBus.getDefault().post(new EBAudioUIEntity(AudioPlayerType.SERVICE_AUDIO_OVER, over, 0, 0));
        }
    }

    private void postState(int state) {
        // Until preparation, both position and duration are reported as 0. Otherwise the
        // MediaPlayer values are in milliseconds.
        EventBus.getDefault().post(new EBAudioUIEntity(state, url, prepared ? player.getCurrentPosition() : 0, prepared ? player.getDuration() : 0));
    }

    private void release() {
        handler.removeCallbacks(progressTask);
        // The notification is cancelled even when none was shown; cancelling an id that is not
        // shown has no effect.
        getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
        if (player != null) {
            player.release();
            player = null;
        }
        // Reset so that commands after release see no loaded entry and a replay of the same url
        // builds a new player.
        prepared = false;
        url = null;
    }
}
