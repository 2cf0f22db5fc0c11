/*
 * Drives DetailLiveActivity under Robolectric against the server, opening a page per content id,
 * where ids 301 to 305 select server records that the tests expect to render differently. start()
 * builds a page and records its controller in pages, so closePages tears it down after each test.
 * open() also waits until the loading view is gone. poll() advances the clock by 10 s and waits
 * for the next /live/detail answer. vis() and marks() turn view visibilities into letter strings,
 * so a whole layout is compared with one assertEquals. Server counters, the clock and pause/resume
 * together check that polling runs only while a page is in front.
 */
package com.drabetro.cloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.drabetro.cloud.activities.DetailLiveActivity;
import com.drabetro.cloud.activities.LiveReplyCommentActivity;
import com.drabetro.cloud.entities.EBLiveStateEntity;
import com.drabetro.cloud.entities.EBVideoPlayStatusEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.fragments.LiveFragment;
import com.drabetro.cloud.fragments.LiveRelatedContent;
import com.drabetro.cloud.views.LoadingView;
import com.drabetro.shaoxing.R;
import com.drabetro.standin.SignInActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The live detail screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DetailLiveActivityTest extends Hosted {
    /**
     * tab() finds fragments by these tags: the fragment class name followed by a position digit.
     */
    private static final String STUDIO = LiveFragment.class.getName() + "0", CHAT = LiveFragment.class.getName() + "1",
            RELATED = LiveRelatedContent.class.getName() + "2";
    /** Status row, thumbnail, player, top overlay, related tab. */
    private static final int[] SCREEN = {R.id.live_status_bottom, R.id.live_image, R.id.live_player, R.id.live_image_top_layout,
            R.id.allmedialive_related};
    /**
     * Every page built by start() is added here. pollKeepsOrRedrawsByStatus removes one to end it
     * early, so that page is not destroyed twice.
     */
    private final List<ActivityController<DetailLiveActivity>> pages = new ArrayList<>();

    @After
    public void closePages() {
        for (ActivityController<DetailLiveActivity> page : pages) {
            // Takes each page down through pause, stop and destroy in lifecycle order.
            page.pause().stop().destroy();
        }
    }

    @Test
    public void loadsThenPollsWhileInFront() throws Exception {
        // With the first detail request failing, exactly one request is made. The loading view
        // stays visible with its first child shown and its second child gone.
        server.fail("/live/detail", true);
        DetailLiveActivity a = start("303");
        LoadingView loading = a.findViewById(R.id.loading_view);
        assertTrue(idleUntil(() -> server.count("/live/detail") == 1 && !loading.isLoading()));
        assertEquals("VVG", vis(loading, loading.getChildAt(0), loading.getChildAt(1)));
        server.fail("/live/detail", false);
        // The first poll after the failure succeeds, and the loading view goes away.
        poll(a);
        assertEquals(View.GONE, loading.getVisibility());
        poll(a);
        // While paused, 30 s pass and the count stays at 3: one failed load plus the two polls
        // above. Resuming requests again at once, without advancing the clock, which makes 4.
        pages.get(0).pause();
        advance(30000);
        assertEquals(3, server.count("/live/detail"));
        pages.get(0).resume();
        assertTrue(idleUntil(() -> server.count("/live/detail") == 4));

        String live = server.data("live_303");
        // With the record removed, the page shows the loading view's second child. Restoring the
        // record and clicking that child reloads the page and hides the loading view.
        server.setData("live_303", null);
        LoadingView failed = start("303").findViewById(R.id.loading_view);
        assertTrue(idleUntil(() -> failed.getChildAt(1).getVisibility() == View.VISIBLE));
        server.setData("live_303", live);
        failed.getChildAt(1).performClick();
        assertTrue(idleUntil(() -> failed.getVisibility() == View.GONE));

        signIn();
        // An intent without the "entity" extra makes the page finish during create. It is
        // destroyed here because it was never added to pages.
        ActivityController<DetailLiveActivity> none = Robolectric.buildActivity(DetailLiveActivity.class, new Intent()).create();
        assertTrue(none.get().isFinishing());
        none.destroy();
    }

    @Test
    public void rendersEachStatus() throws Exception {
        DetailLiveActivity a = open("301");
        // The letters follow the SCREEN order. For 301, the status row and thumbnail are visible,
        // the player is gone, the top overlay is visible and the related tab is gone.
        assertEquals("VVGVG", vis(a, SCREEN));
        assertEquals("GVV", vis(a, R.id.newsdetail_bottom_more, R.id.newsdetail_bottom_favorite, R.id.newsdetail_bottom_share));
        // Start info and start time are joined with a space so both are checked in one assertion.
        assertEquals("直播未开始 2026-12-20 20:00开始", text(a, R.id.live_start_info) + " " + text(a, R.id.live_start_time));
        assertEquals(View.GONE, a.findViewById(R.id.allmedialive_desc_spread_layout).getVisibility());
        assertEquals("GVGVG", vis(open("302"), SCREEN));
        a = open("304");
        assertEquals("VVGVG", vis(a, SCREEN));
        assertEquals("直播已结束", text(a, R.id.live_start_info));
        assertEquals(View.GONE, ((View) a.findViewById(R.id.live_start_time).getParent()).getVisibility());

        // The regex captures the "desc": " prefix and the description, and $1$2$2 writes the text
        // twice, so "desc": "abc" becomes "desc": "abcabc". The longer description is meant to
        // bring up the expand control, which 301 kept gone.
        server.setData("live_303", server.data("live_303").replaceFirst("(\"desc\": \")([^\"]*)", "$1$2$2"));
        a = open("303");
        assertEquals("GGVGV", vis(a, SCREEN));
        assertPlaying(a, "files/line1.m3u8");
        assertEquals("23800 310 96 元宵灯会现场直播", text(a, R.id.live_user_count) + " " + text(a, R.id.live_like_count) + " "
                + text(a, R.id.live_share_count) + " " + text(a, R.id.live_title));
        TextView desc = a.findViewById(R.id.allmedialive_desc);
        // Each click on the expand control toggles the description between unlimited lines
        // (Integer.MAX_VALUE) and 2 lines.
        a.findViewById(R.id.allmedialive_desc_spread_layout).performClick();
        assertEquals(Integer.MAX_VALUE, desc.getMaxLines());
        a.findViewById(R.id.allmedialive_desc_spread_layout).performClick();
        assertEquals(2, desc.getMaxLines());

        // For 305, the player plays a file rather than a line playlist. The time text shows and
        // the play button stays gone.
        a = open("305");
        assertEquals("GGVGV", vis(a, SCREEN));
        assertPlaying(a, "files/vod1.mp4");
        assertEquals("VG", vis(a, R.id.tv_time, R.id.live_tab_play));
    }

    @Test
    public void lineListSwitchesTheSource() throws Exception {
        DetailLiveActivity a = open("303");
        ViewGroup lines = lines(a);
        // The second line row shows its line title and its stream title.
        assertEquals("线路2 副机位", ((TextView) lines.getChildAt(1).findViewById(R.id.live_line_title)).getText() + " "
                + ((TextView) lines.getChildAt(1).findViewById(R.id.live_stream_title)).getText());
        // "VI" means the first line's play mark is visible and the second's is invisible. The
        // click makes the player switch to line2.m3u8 and swaps the marks.
        assertEquals("VI", marks(lines));
        lines.getChildAt(1).performClick();
        assertPlaying(a, "files/line2.m3u8");
        assertEquals("IV", marks(lines));
    }

    @Test
    public void tabsSwitchAndFollowTheScreen() throws Exception {
        DetailLiveActivity a = open("303");
        // Both the posts and the comments lists are fetched once on opening. Idling the main
        // looper lets pending fragment transactions commit before visibility is checked.
        assertTrue(idleUntil(() -> server.count("/live/posts") == 1 && server.count("/live/comments") == 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab(a, STUDIO).isVisible() && tab(a, CHAT).isHidden());
        assertTabs(a, R.id.allmedialive_chat_room, CHAT, STUDIO);
        assertTabs(a, R.id.allmedialive_related, RELATED, CHAT);
        // The related list is fetched when its tab is first shown, with the live id 33 and site
        // 10001 in the query.
        assertTrue(idleUntil(() -> server.count("/live/related?liveid=33&siteid=10001") == 1));
        assertTabs(a, R.id.threemode_comments_click, CHAT, RELATED);
        assertTabs(a, R.id.allmedialive_studio, STUDIO, CHAT);

        pages.get(0).pause();
        // 20 s pass while paused and the two counts still total 2, so neither list is polled.
        // Resuming fetches both again.
        advance(20000);
        assertEquals(2, server.count("/live/posts") + server.count("/live/comments"));
        pages.get(0).resume();
        assertTrue(idleUntil(() -> server.count("/live/posts") == 2 && server.count("/live/comments") == 2));
    }

    @Test
    public void likeOnceStoredAndShare() throws Exception {
        DetailLiveActivity a = open("303");
        // Without a signed-in user, a like brings up a dialog. Its positive button opens
        // SignInActivity, and the count stays at 310.
        a.findViewById(R.id.live_like_count).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SignInActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("310", text(a, R.id.live_like_count));

        signIn();
        a.findViewById(R.id.live_like_count).performClick();
        // After sign-in, the count goes up to 311 on the page, and a single digg stat request
        // reaches the server.
        assertEquals("311", text(a, R.id.live_like_count));
        assertTrue(idleUntil(() -> server.count("/stat?type=digg&id=33") == 1));
        // A second like only shows a toast; the count stays at 311.
        a.findViewById(R.id.live_like_count).performClick();
        assertEquals("已经赞过了", ShadowToast.getTextOfLatestToast());
        assertEquals("311", text(a, R.id.live_like_count));

        a.findViewById(R.id.live_share_count).performClick();
        Intent sheet = shadowOf(a).getNextStartedActivity();
        // Sharing starts a chooser whose wrapped intent is ACTION_SEND, and the share count then
        // rises from 96 to 97.
        assertEquals(Intent.ACTION_SEND, ((Intent) sheet.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertTrue(idleUntil(() -> "97".equals(text(a, R.id.live_share_count))));

        ShadowToast.reset();
        // A new page for the same content still remembers the like, and the server records one
        // digg for live 33 across all these steps.
        open("303").findViewById(R.id.live_like_count).performClick();
        assertEquals("已经赞过了", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.count("digg:live:33"));
    }

    @Test
    public void foldFullscreenControlsAndSwipe() throws Exception {
        DetailLiveActivity a = open("303");
        // Folding the video pauses it and shows the shutter and play button. Pressing play starts
        // the video again and hides both.
        a.findViewById(R.id.allmedialive_video_spread_layout).performClick();
        assertEquals(ShadowVideoView.PAUSE, video(a).getCurrentVideoState());
        assertEquals("VV", vis(a, R.id.tv_shutter, R.id.live_tab_play));
        a.findViewById(R.id.live_tab_play).performClick();
        assertEquals(ShadowVideoView.START, video(a).getCurrentVideoState());
        assertEquals("GG", vis(a, R.id.tv_shutter, R.id.live_tab_play));

        // Fullscreen means landscape orientation, the FLAG_FULLSCREEN window flag and a hidden
        // comment bar. Back leaves fullscreen, and a volume key is not consumed by the page.
        a.findViewById(R.id.viewzoom).performClick();
        assertFullscreen(a, true);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFullscreen(a, false);
        assertFalse("volume is the system's", a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        a.findViewById(R.id.viewzoom).performClick();
        // The error-state back button also leaves fullscreen. Sharing from the video opens a
        // chooser without finishing the page, and the video back button finishes it.
        a.findViewById(R.id.iv_fail_videoback).performClick();
        assertFullscreen(a, false);
        a.findViewById(R.id.video_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.iv_videoback).performClick();
        assertTrue(a.isFinishing());

        DetailLiveActivity b = open("304");
        long now = SystemClock.uptimeMillis();
        // A swipe from (100, 300) to (350, 340) within 100 ms moves 250 px right and 40 px down,
        // and it finishes the page.
        b.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        b.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 350, 340, 0));
        assertTrue(b.isFinishing());
    }

    @Test
    public void commentEntryAndResult() throws Exception {
        DetailLiveActivity a = open("303");
        // Clicking the comment bar starts LiveReplyCommentActivity for result with request code
        // 500 and the live id 33 in the "liveid" extra.
        a.findViewById(R.id.threemode_ll).performClick();
        ShadowActivity.IntentForResult reply = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LiveReplyCommentActivity.class.getName() + " 500 33", reply.intent.getComponent().getClassName() + " "
                + reply.requestCode + " " + reply.intent.getIntExtra("liveid", 0));
        // A RESULT_OK reply with isState true shows a toast on the page.
        shadowOf(a).receiveResult(reply.intent, Activity.RESULT_OK, new Intent().putExtra("isState", true));
        assertEquals("评论已提交", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eventsDanmakuAndNetwork() throws Exception {
        // The comments request fails while the page opens. Once it stops failing, the next 10 s
        // poll fills the chat list with its 4 rows.
        server.fail("/live/comments", true);
        DetailLiveActivity a = open("303");
        // idling runs moving lines to their end, so each line notes when it came
        ViewGroup danmaku = a.findViewById(R.id.tv_danmaku);
        // Each entry reads "<text> at <uptime ms>".
        List<String> shown = new ArrayList<>();
        danmaku.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                shown.add(((TextView) child).getText() + " at " + SystemClock.uptimeMillis());
            }

            public void onChildViewRemoved(View parent, View child) {
            }
        });
        server.fail("/live/comments", false);
        advance(10000);
        ListView chat = (ListView) tab(a, CHAT).getView();
        assertTrue(idleUntil(() -> chat.getCount() == 4));
        // Two new comments are put at the front of "lists", so the next poll brings in 104 and
        // 105.
        server.setData("comments", server.data("comments").replace("\"lists\": [",
                "\"lists\": [{\"id\": 104, \"text\": \"comment 104\"}, {\"id\": 105, \"text\": \"comment 105\"},"));
        advance(10000);
        assertTrue(idleUntil(() -> shown.size() >= 2));
        assertTrue(shown.toString(), shown.get(0).startsWith("comment 104 at ") && shown.get(1).startsWith("comment 105 at "));
        // "comment 104 at " is 15 characters, so substring(15) is the uptime. The two lines must
        // appear 2000 ms apart, within 100 ms.
        assertEquals(shown.toString(), 2000, Long.parseLong(shown.get(1).substring(15)) - Long.parseLong(shown.get(0).substring(15)), 100);

        // The assertions after each post record what that event must do to the page: a state 3
        // event leaves the like count at 311, and a state 1 event pauses the video.
        EventBus.getDefault().post(new EBLiveStateEntity(3));
        assertEquals("311", text(a, R.id.live_like_count));
        EventBus.getDefault().post(new EBLiveStateEntity(1));
        assertEquals(ShadowVideoView.PAUSE, video(a).getCurrentVideoState());
        a.findViewById(R.id.tv_play).performClick();
        assertEquals(ShadowVideoView.START, video(a).getCurrentVideoState());
        // An event saying another player started pauses this video.
        EventBus.getDefault().post(new EBVideoPlayStatusEntity(true, "another player"));
        assertEquals(ShadowVideoView.PAUSE, video(a).getCurrentVideoState());

        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be put back. A null active network plus a
        // connectivity broadcast shows the failure text. Restoring the network hides the text and
        // starts the video again.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_fail).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(network);
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.findViewById(R.id.tv_fail).getVisibility());
        assertEquals(ShadowVideoView.START, video(a).getCurrentVideoState());
    }

    @Test
    public void pollKeepsOrRedrawsByStatus() throws Exception {
        DetailLiveActivity b = open("301");
        // For 301, a poll does not redraw the page: the user count stays at 1200 although the
        // server now says 1300. The page is then ended here so it stops polling.
        server.setData("live_301", server.data("live_301").replace("1200", "1300"));
        poll(b);
        assertEquals("1200", text(b, R.id.live_user_count));
        pages.remove(0).pause().stop().destroy();

        DetailLiveActivity a = open("303");
        a.findViewById(R.id.allmedialive_chat_room).performClick();
        lines(a).getChildAt(1).performClick();
        a.findViewById(R.id.tv_play).performClick();
        poll(a);
        assertEquals(ShadowVideoView.PAUSE, video(a).getCurrentVideoState());
        assertEquals("IV", marks(lines(a)));
        a.findViewById(R.id.tv_play).performClick();
        String live = server.data("live_303");
        server.setData("live_303", null);
        poll(a);
        assertEquals("GGVGV", vis(a, SCREEN));
        assertPlaying(a, "files/line2.m3u8");
        server.setData("live_303", live.replace("line2", "line3"));
        poll(a);
        assertPlaying(a, "files/line1.m3u8");

        // Switching the status from 3 to 4 redraws the page in its ended layout and stops the
        // video. The chat tab chosen earlier stays in front.
        server.setData("live_303", live.replace("\"status\": 3", "\"status\": 4"));
        poll(a);
        assertEquals("VVGGV", vis(a, SCREEN));
        assertEquals(ShadowVideoView.STOP, video(a).getCurrentVideoState());
        assertEquals("直播已结束", text(a, R.id.live_start_info));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab(a, CHAT).isVisible() && tab(a, STUDIO).isHidden());
    }

    private DetailLiveActivity start(String contentid) {
        // The content id goes in with the number 4 and site 10001, as a serialized NewItem under
        // "entity". setup() takes the page through create, start and resume.
        NewItem item = new NewItem(contentid, 4);
        item.setSiteid("10001");
        pages.add(Robolectric.buildActivity(DetailLiveActivity.class, new Intent().putExtra("entity", item)).setup());
        return pages.get(pages.size() - 1).get();
    }

    private DetailLiveActivity open(String contentid) throws Exception {
        DetailLiveActivity a = start(contentid);
        // The page has loaded once the loading view is gone.
        assertTrue(idleUntil(() -> a.findViewById(R.id.loading_view).getVisibility() == View.GONE));
        return a;
    }

    /** Lets the 10 s poll fall due and waits for its answer. */
    private void poll(DetailLiveActivity a) throws Exception {
        LoadingView loading = a.findViewById(R.id.loading_view);
        // The target is one more request than now. Waiting also for the loading view to finish
        // makes sure the answer has been applied to the page.
        int requests = server.count("/live/detail") + 1;
        advance(10000);
        assertTrue(idleUntil(() -> server.count("/live/detail") == requests && !loading.isLoading()));
    }

    /** The visibility of each view as V, I or G. */
    private static String vis(View... views) {
        StringBuilder s = new StringBuilder();
        for (View view : views) {
            // GONE, INVISIBLE and VISIBLE are 8, 4 and 0; dividing by 4 gives indexes 2, 1 and 0
            // into "VIG". For example INVISIBLE gives 4 / 4 = 1, which is 'I'.
            s.append("VIG".charAt(view.getVisibility() / 4));
        }
        return s.toString();
    }

    private static String vis(Activity a, int... ids) {
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = a.findViewById(ids[i]);
        }
        return vis(views);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ShadowVideoView video(Activity a) {
        return shadowOf((VideoView) a.findViewById(R.id.tv_video));
    }

    private void assertPlaying(Activity a, String path) {
        // The expected URI is the server URL followed by the given path, and the video must be in
        // the START state.
        assertEquals(server.url() + path, video(a).getVideoURIString());
        assertEquals(ShadowVideoView.START, video(a).getCurrentVideoState());
    }

    private static Fragment tab(DetailLiveActivity a, String tag) {
        return a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void assertTabs(DetailLiveActivity a, int button, String shown, String hidden) {
        a.findViewById(button).performClick();
        // The clicked tab is shown by a fragment transaction, so the main looper is idled before
        // checking. Each failure message is the tag of the fragment that failed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown, tab(a, shown).isVisible());
        assertTrue(hidden, tab(a, hidden).isHidden());
    }

    private static void assertFullscreen(DetailLiveActivity a, boolean fullscreen) {
        assertEquals(fullscreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                a.getRequestedOrientation());
        assertEquals(fullscreen, (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(fullscreen ? View.GONE : View.VISIBLE, a.findViewById(R.id.live_comment_layout).getVisibility());
    }

    private static ViewGroup lines(DetailLiveActivity a) {
        // The line rows are the children of the first child of the line scroll view.
        return (ViewGroup) ((ViewGroup) a.findViewById(R.id.live_shot_scroll)).getChildAt(0);
    }

    /** The play mark of each line as V or I. */
    private static String marks(ViewGroup lines) {
        // Only the first two line rows are compared.
        return vis(lines.getChildAt(0).findViewById(R.id.live_stream_play), lines.getChildAt(1).findViewById(R.id.live_stream_play));
    }
}
