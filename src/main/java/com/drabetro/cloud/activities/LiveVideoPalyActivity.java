/*
 * Plays one video full-screen, taking its url and title from the intent and starting playback at
 * once. The player's clicks and state events come back to this screen: the zoom button switches
 * between portrait and landscape, any other click closes the screen, and a stopped player is
 * reset. Playback is paused in onPause and the player is released in onDestroy.
 */
package com.drabetro.cloud.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.drabetro.cloud.views.TvExoplayerView;
import com.drabetro.shaoxing.R;

/**
 * Plays the video of a live post (extras url and title).
 */
public class LiveVideoPalyActivity extends Activity implements View.OnClickListener, TvExoplayerView.OnEventListener {
    private TvExoplayerView player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        player = new TvExoplayerView(this, null);
        setContentView(player);
        // The owner, listeners and mode are all set before setVideoSource and start, so they are
        // in place when playback begins.
        player.setOwner(LiveVideoPalyActivity.class.getName());
        player.setClickListener(this);
        player.setOnStateChangeListener(this);
        player.setVideoShareVisibility(View.GONE);
        player.setVideoType(3);
        player.enableVodMode();
        player.setVideoSource(getIntent().getStringExtra("url"), getIntent().getStringExtra("title"), false, false);
        player.start();
    }

    /**
     * Zoom turns the screen; back closes it.
     */
    @Override
    public void onClick(View v) {
        // Every view other than the zoom button finishes the screen, not only the back button.
        if (v.getId() != R.id.viewzoom) {
            finish();
        } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            player.exitFullScreen();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            player.enterFullScreen();
        }
    }

    @Override
    public void onPlayerReady() {
    }

    @Override
    public void onPlayerStopped() {
        player.reset();
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.pause(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }
}
