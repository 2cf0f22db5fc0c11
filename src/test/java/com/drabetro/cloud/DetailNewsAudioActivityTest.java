/*
 * Drives DetailNewsAudioActivity under Robolectric over a three-item album (401, 402, 403, each
 * with the number 5 and site 10001), passing position, autoplay and seek through intent extras.
 * start() records each screen for teardown. When player() has created the service, start() also
 * passes on any service start the screen made, so playback runs while the screen is open. media()
 * registers fake media that ShadowMediaPlayer can prepare. The tests cover loading, reuse of the
 * cached detail, moving through the list, comment counts by nav type, description links, playback
 * that hands over to the next item, and retrying a failed load.
 */
package com.drabetro.cloud;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drabetro.cloud.activities.DetailLiveActivity;
import com.drabetro.cloud.activities.DetailNewsAudioActivity;
import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.database.ReadRecordManager;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.entities.SplashStartEntity;
import com.drabetro.cloud.service.AudioPlayerService;
import com.drabetro.shaoxing.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailNewsAudioActivityTest extends Hosted {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Screens and services are listed so closeAll can destroy every one, including screens that
     * already finished.
     */
    private final List<ActivityController<DetailNewsAudioActivity>> screens = new ArrayList<>();
    private final List<ServiceController<AudioPlayerService>> services = new ArrayList<>();
    /**
     * Stays null unless a test calls player(). Only then does start() forward service starts.
     */
    private ServiceController<AudioPlayerService> player;

    @Before
    public void forgetStartData() {
        // navType() writes a splash start entity into AppData, so it is cleared before and after
        // each test to keep tests apart.
        AppData.getInstance().cleanAllData();
    }

    @After
    public void closeAll() {
        for (ActivityController<DetailNewsAudioActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
        for (ServiceController<AudioPlayerService> service : services) {
            service.destroy();
        }
        AppData.getInstance().cleanAllData();
    }

    @Test
    public void opensAnAudioItemAndHandsOtherAppidsOn() throws Exception {
        DetailNewsAudioActivity screen = open(album(), 0, false, 0);
        loaded(screen, "401");
        ViewGroup content = screen.findViewById(R.id.newsdetail_content);
        assertNotNull("album view added first", content.getChildAt(0).findViewById(R.id.album_title));
        // The web view must get exactly the "content" field of the item's JSON.
        assertEquals(json("401").get("content").getAsString(), shadowOf(web(screen)).getLastLoadDataWithBaseURL().data);
        screen.findViewById(R.id.newsdetail_bottom_favorite).performClick();
        assertTrue(ReadRecordManager.isFavorited(app, "401"));
        // Opening the screen sends one read stat and one SYS_READ integral record, and one detail
        // request.
        assertTrue(idleUntil(() -> server.count("/stat?type=read&id=401") == 1 && server.count("integral:SYS_READ") == 1));
        assertEquals(1, server.count("/audio/detail"));

        NewsItemEntity list = album();
        // Item 1 is turned into a live item with id 301. The screen hands it on to
        // DetailLiveActivity and finishes without a detail request, so the count stays at 1.
        list.getLists().get(1).setAppid(4);
        list.getLists().get(1).setContentid("301");
        DetailNewsAudioActivity other = open(list, 1, false, 0);
        Intent live = shadowOf(other).getNextStartedActivity();
        assertEquals(DetailLiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("301", ((NewItem) live.getSerializableExtra("entity")).getContentid());
        assertTrue(other.isFinishing());
        assertEquals(1, server.count("/audio/detail"));
    }

    @Test
    public void reusesTheCachedDetailAtTheSamePositionOnly() throws Exception {
        media("401");
        AudioPlayerService service = player();
        DetailNewsAudioActivity first = open(album(), 0, false, 0);
        loaded(first, "401");
        // Play, then 100 ms for the media to prepare, shows one notification.
        first.findViewById(R.id.album_play).performClick();
        advance(100);
        assertEquals(1, notifications(service));
        first.findViewById(R.id.newsdetail_top_close).performClick();
        assertTrue(first.isFinishing());
        assertEquals("playing audio goes on after close", 1, notifications(service));
        screens.remove(0).pause().stop().destroy();
        // Once destroyed, the closed screen is no longer registered on the EventBus.
        assertFalse(EventBus.getDefault().isRegistered(first));

        // Reopening at the same position with a seek of 1000 shows 401 without another detail
        // request.
        DetailNewsAudioActivity same = open(album(), 0, false, 1000);
        assertEquals(title("401"), text(same, R.id.album_title));
        assertEquals(1, server.count("/audio/detail"));
        assertEquals(1, notifications(service));
        advance(1000);
        // 1000 ms from the seek plus 1000 ms of playback gives about 2000, within 100 ms.
        assertEquals("restored position", 2000, ((SeekBar) same.findViewById(R.id.album_seek)).getProgress(), 100);

        DetailNewsAudioActivity other = open(album(), 1, false, 0);
        // A different position clears the player at once, so the notification is removed, and 402
        // is fetched.
        assertEquals("player cleared", 0, notifications(service));
        loaded(other, "402");
        assertEquals(2, server.count("/audio/detail"));
        NewsItemEntity list = album();
        list.getLists().get(1).setContentid("403");
        // At the same position but with a different content id, the screen still shows that id's
        // detail.
        loaded(open(list, 1, false, 0), "403");
    }

    @Test
    public void movesThroughTheListUntilItsEnds() throws Exception {
        DetailNewsAudioActivity screen = open(album(), 0, false, 0);
        loaded(screen, "401");
        // Previous on the first item only shows the no_more_news toast.
        screen.findViewById(R.id.newsdetail_bottom_previous).performClick();
        assertEquals(app.getString(R.string.no_more_news), ShadowToast.getTextOfLatestToast());

        // Next, next, previous in a row while 402 is loading: only the first click has any effect.
        // The screen ends on 402 with one toast and two requests.
        screen.findViewById(R.id.newsdetail_bottom_next).performClick();
        screen.findViewById(R.id.newsdetail_bottom_next).performClick();
        screen.findViewById(R.id.newsdetail_bottom_previous).performClick();
        loaded(screen, "402");
        assertEquals("ignored while loading", 1, ShadowToast.shownToastCount());
        assertEquals(2, server.count("/audio/detail"));
        screen.findViewById(R.id.newsdetail_bottom_next).performClick();
        loaded(screen, "403");
        // Next on the last item shows a second toast and makes no fourth request.
        screen.findViewById(R.id.newsdetail_bottom_next).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(3, server.count("/audio/detail"));
    }

    @Test
    public void showsTheLoadedItemsCommentCountRefreshedOnResumeOrResultForNavTypesOneAndThree() throws Exception {
        // Screens are built in the order of this loop, so screens 0, 1 and 2 have nav types 2, 1
        // and 3. Each shows 3 comments for 401 and 5 for 402.
        for (int navType : new int[]{2, 1, 3}) {
            navType(navType);
            server.setData("topics", "{\"401\": 3, \"402\": 5}");
            DetailNewsAudioActivity screen = open(album(), 0, false, 0);
            assertTrue(idleUntil(() -> count(screen).equals("3")));
            screen.findViewById(R.id.newsdetail_bottom_next).performClick();
            loaded(screen, "402");
            assertTrue(idleUntil(() -> count(screen).equals("5")));
        }
        DetailNewsAudioActivity two = screens.get(0).get(), one = screens.get(1).get(), three = screens.get(2).get();
        assertEquals("5", text(three, R.id.newsdetail_top_commentnum));
        server.setData("topics", "{\"402\": 8}");
        // With 402 now at 8 on the server, each screen gets a pause/resume or a result for request
        // 500. Types 1 and 3 update to 8, and type 3 also shows the number in its top bar. Type 2
        // stays at 5.
        screens.get(0).pause().resume();
        shadowOf(two).callOnActivityResult(500, Activity.RESULT_OK, null);
        screens.get(1).pause().resume();
        shadowOf(three).callOnActivityResult(500, Activity.RESULT_OK, null);
        assertTrue(idleUntil(() -> count(one).equals("8") && text(three, R.id.newsdetail_top_commentnum).equals("8")));
        assertEquals("8", count(three));
        assertEquals("nav type 2 counts on load only", "5", count(two));
    }

    @Test
    public void turnsDescriptionLinksIntoActions() throws Exception {
        DetailNewsAudioActivity screen = open(album(), 1, false, 0);
        loaded(screen, "402");
        WebView web = web(screen);
        link(web, "app://more");
        Dialog more = ShadowDialog.getLatestDialog();
        assertTrue(more.isShowing());
        more.dismiss();
        link(web, "app://favorite");
        assertTrue(ReadRecordManager.isFavorited(app, "402"));
        link(web, "app://font");
        // The font action sets the text zoom to 125.
        assertEquals(125, web.getSettings().getTextZoom());
        link(web, "app://comment");
        // The comment link opens a new dialog, not the earlier one.
        assertNotSame(more, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // An audio link loads that item in the same screen. A live link starts DetailLiveActivity
        // and finishes the screen.
        link(web, "app://audio/403");
        loaded(screen, "403");
        assertFalse(screen.isFinishing());
        link(web(screen), "app://live/301");
        Intent live = shadowOf(screen).getNextStartedActivity();
        assertEquals(DetailLiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("301", ((NewItem) live.getSerializableExtra("entity")).getContentid());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void playsSeeksPausesAndMovesOnToTheNextItem() throws Exception {
        media("402");
        media("403");
        AudioPlayerService service = player();
        // The seek of 1000 belongs to the first item. After next, 402 plays from 0, so 1000 ms
        // later the progress is 1000. The maximum of 3000 is the media length set in media().
        DetailNewsAudioActivity screen = open(album(), 0, false, 1000);
        loaded(screen, "401");
        screen.findViewById(R.id.newsdetail_bottom_next).performClick();
        loaded(screen, "402");
        screen.findViewById(R.id.album_play).performClick();
        advance(100);
        assertEquals(app.getString(R.string.pause), text(screen, R.id.album_play));
        assertEquals(1, notifications(service));
        advance(1000);
        SeekBar seek = screen.findViewById(R.id.album_seek);
        assertEquals("the next item from its start", 1000, seek.getProgress());
        assertEquals(3000, seek.getMax());
        screen.findViewById(R.id.album_play).performClick();
        assertEquals(app.getString(R.string.play), text(screen, R.id.album_play));
        // While paused, 5 s pass and the progress stays at 1000. After playing resumes, nothing
        // else has been started yet.
        advance(5000);
        assertEquals(1000, seek.getProgress());
        screen.findViewById(R.id.album_play).performClick();
        assertEquals(app.getString(R.string.pause), text(screen, R.id.album_play));
        assertNull(shadowOf(screen).getNextStartedActivity());

        // 1000 ms played plus 2000 more reaches the 3000 ms end. The screen leaves the bus,
        // finishes and restarts itself at position 2 with isAutoPlay set.
        advance(2000);
        assertTrue(screen.isFinishing());
        assertFalse("the screen that hands over leaves the bus", EventBus.getDefault().isRegistered(screen));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(2, ((NewsItemEntity) next.getSerializableExtra("entity")).getPosition());
        assertTrue(next.getBooleanExtra("isAutoPlay", false));
        // Starting the new screen through start() forwards its service start to the player, so 403
        // plays after its 100 ms of preparation.
        DetailNewsAudioActivity restarted = start(next).get();
        loaded(restarted, "403");
        advance(100);
        assertEquals(app.getString(R.string.pause), text(restarted, R.id.album_play));
    }

    @Test
    public void withoutTheExtrasAnEndedEntryIsOver() throws Exception {
        media("401");
        // This service is started with a plain intent and player stays null, so start() forwards
        // nothing to it.
        services.add(Robolectric.buildService(AudioPlayerService.class, new Intent(app, AudioPlayerService.class)).create().startCommand(0, 0));
        DetailNewsAudioActivity screen = open(album(), 0, true, 0);
        loaded(screen, "401");
        // After 1100 ms the button reads pause, with no notification and progress 0. After 2000 ms
        // more it reads play, and no next screen has been started.
        advance(1100);
        assertEquals(app.getString(R.string.pause), text(screen, R.id.album_play));
        assertEquals(0, notifications(services.get(0).get()));
        assertEquals(0, ((SeekBar) screen.findViewById(R.id.album_seek)).getProgress());
        advance(2000);
        assertEquals(app.getString(R.string.play), text(screen, R.id.album_play));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void retriesAFailedLoadAndReleasesTheAudioOnBack() throws Exception {
        server.fail("/audio/detail", true);
        DetailNewsAudioActivity screen = open(album(), 0, false, 0);
        // A failed load shows the failure text and image, and hides the progress.
        assertTrue(idleUntil(() -> text(screen, R.id.add_load_text).equals(app.getString(R.string.load_fail))));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.add_load_image).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.add_load_progress).getVisibility());
        // Next while failed still sends a request (two in total), and that request fails too.
        screen.findViewById(R.id.newsdetail_bottom_next).performClick();
        assertTrue(idleUntil(() -> server.count("/audio/detail") == 2 && text(screen, R.id.add_load_text).equals(app.getString(R.string.load_fail))));
        server.fail("/audio/detail", false);
        // Once the server answers again, a click on the failure image loads 402, the item next
        // moved to. The failure image then hides, and the audiodata cache file exists.
        screen.findViewById(R.id.news_content_BigImageView).performClick();
        loaded(screen, "402");
        assertEquals(View.GONE, screen.findViewById(R.id.news_content_BigImageView).getVisibility());
        assertTrue(cache().exists());

        // Back finishes the screen, leaves the bus and deletes the cache file.
        screen.findViewById(R.id.newsdetail_top_back).performClick();
        assertTrue(screen.isFinishing());
        assertFalse(EventBus.getDefault().isRegistered(screen));
        assertFalse(cache().exists());
    }

    /**
     * A fresh list on each call, because intent() sets its position and tests change its items.
     */
    private NewsItemEntity album() {
        List<NewItem> items = new ArrayList<>();
        for (String id : new String[]{"401", "402", "403"}) {
            NewItem item = new NewItem(id, 5);
            item.setSiteid("10001");
            items.add(item);
        }
        NewsItemEntity list = new NewsItemEntity();
        list.setLists(items);
        return list;
    }

    private Intent intent(NewsItemEntity list, int position, boolean autoPlay, int seek) {
        list.setPosition(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("entity", list);
        // The seek in currentPosition is in milliseconds, matching the SeekBar progress the tests
        // read.
        bundle.putInt("modeID", 1);
        bundle.putBoolean("isAutoPlay", autoPlay);
        bundle.putInt("currentPosition", seek);
        return new Intent(app, DetailNewsAudioActivity.class).putExtras(bundle);
    }

    private DetailNewsAudioActivity open(NewsItemEntity list, int position, boolean autoPlay, int seek) {
        return start(intent(list, position, autoPlay, seek)).get();
    }

    private ActivityController<DetailNewsAudioActivity> start(Intent intent) {
        ActivityController<DetailNewsAudioActivity> controller = Robolectric.buildActivity(DetailNewsAudioActivity.class, intent).setup();
        screens.add(controller);
        // Reads the next service start this screen made, if any, and delivers it to the created
        // player.
        Intent started = shadowOf(app).getNextStartedService();
        if (player != null && started != null) {
            player.withIntent(started).startCommand(0, 0);
        }
        return controller;
    }

    /**
     * The player service, created up front: a screen's answer may arrive within setup(), and
     * Android would have created the service it starts by then. Each start reaches it.
     */
    private AudioPlayerService player() {
        player = Robolectric.buildService(AudioPlayerService.class).create();
        services.add(player);
        return player.get();
    }

    /** Three seconds of audio, ready 100 ms after it is asked for. */
    private void media(String id) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "files/" + id + ".mp3"), new ShadowMediaPlayer.MediaInfo(3000, 100));
    }

    private void loaded(DetailNewsAudioActivity screen, String id) throws Exception {
        // The expected title comes from the item's "audio_<id>" JSON on the server.
        assertTrue(id + " shown", idleUntil(() -> title(id).equals(text(screen, R.id.album_title))));
    }

    private void navType(int type) {
        // Puts the server URL in place of the {base} placeholder, sets config.navtype in the
        // "start" object and stores the result in AppData as the splash start entity.
        JsonObject start = JsonParser.parseString(server.data("start").replace("{base}", server.url())).getAsJsonObject().getAsJsonObject("start");
        start.getAsJsonObject("config").addProperty("navtype", type);
        AppData.getInstance().setSplashStartEntity(new Gson().fromJson(start, SplashStartEntity.class), app);
    }

    private JsonObject json(String id) {
        return JsonParser.parseString(server.data("audio_" + id)).getAsJsonObject();
    }

    private String title(String id) {
        return json(id).get("title").getAsString();
    }

    private static String text(Activity screen, int id) {
        TextView view = screen.findViewById(id);
        // Returns null when the screen has no such view, instead of failing with a cast or null
        // error.
        return view == null ? null : view.getText().toString();
    }

    private String count(Activity screen) {
        // Removes the comment label so only the number is compared, e.g. "3".
        return text(screen, R.id.newsdetail_bottom_comment).replace(app.getString(R.string.comment), "").trim();
    }

    private static WebView web(Activity screen) {
        return screen.findViewById(R.id.album_web);
    }

    private static void link(WebView web, String url) {
        // Calls the client's shouldOverrideUrlLoading as though the page had gone to the URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private static int notifications(AudioPlayerService service) {
        // Counts the notifications the service's NotificationManager is showing.
        return shadowOf(service.getSystemService(NotificationManager.class)).size();
    }

    private File cache() {
        return new File(app.getFilesDir(), "audiodata");
    }
}
