package com.drabetro.cloud;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.drabetro.cloud.activities.DetailLiveActivity;
import com.drabetro.cloud.activities.LiveReplyCommentActivity;
import com.drabetro.cloud.activities.LiveVideoPalyActivity;
import com.drabetro.cloud.activities.PicPreviewActivity;
import com.drabetro.cloud.entities.EBAudioServiceEntity;
import com.drabetro.cloud.entities.EBAudioUIEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.fragments.LiveFragment;
import com.drabetro.cloud.listener.AudioPlayerType;
import com.drabetro.cloud.service.AudioPlayerService;
import com.drabetro.shaoxing.R;
import com.drabetro.standin.SignInActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rows of the live screen's studio and chat tabs, on a screen tall enough for all rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class LiveStudioAdapterTest extends Hosted {
    private final List<ActivityController<DetailLiveActivity>> pages = new ArrayList<>();
    /**
     * One recorder per test instance; only videoOpensPlayerAudioToggles registers it, and
     * closePages unregisters it.
     */
    private final Recorder audio = new Recorder();

    /** Notes the commands sent to the audio service. */
    public static class Recorder {
        final List<String> commands = new ArrayList<>();

        /**
         * EventBus 2 delivers events to public methods named onEvent whose parameter type matches
         * the posted event.
         */
        public void onEvent(EBAudioServiceEntity command) {
            // A command with an item is noted as its type, a space and the item url, e.g. a play
            // entry; a pause or resume without an item is noted as the bare type.
            commands.add(command.cmdType + (command.item == null ? "" : " " + command.item.url));
        }
    }

    @After
    public void closePages() {
        EventBus.getDefault().unregister(audio);
        for (ActivityController<DetailLiveActivity> page : pages) {
            // Runs the lifecycle back down from setup(); destroy is where the tab adapters leave
            // the EventBus, as tabsRefreshAndUnregister checks.
            page.pause().stop().destroy();
        }
    }

    @Test
    public void rowsTopZoneAndNestedReply() throws Exception {
        DetailLiveActivity a = open();
        ListView studio = list(a, 0);
        // The pinned top post is the first child of the list's first child, the header, not a
        // normal row.
        View pinned = ((ViewGroup) studio.getChildAt(0)).getChildAt(0);
        assertEquals("主持人|｜主持人|12-16 19:00|欢迎收看今晚的灯会直播，直播将持续两个小时。", fields(pinned));
        assertEquals(View.VISIBLE, pinned.findViewById(R.id.live_item_mark).getVisibility());
        // The top post is shown once: in the header it has height, while its own row at position 0
        // is collapsed to zero height.
        assertTrue(pinned.getHeight() > 0 && row(studio, 0).getHeight() == 0);
        // Rows 1 to 7 are the other studio posts; the h4000dp qualifier gives room for every one
        // of them to be laid out as a child.
        for (int i = 1; i < 8; i++) {
            assertTrue("row " + i, row(studio, i).getHeight() > 0);
        }
        View replied = row(studio, 1);
        assertEquals("主持人|｜主持人|12-16 19:05|回复网友：主会场在河东广场，地铁二号线可直达。", fields(replied));
        // The message being answered is the first child of live_item_reply and uses the same field
        // ids; its user-type field is empty, so fields() shows two bars in a row.
        View reply = ((ViewGroup) replied.findViewById(R.id.live_item_reply)).getChildAt(0);
        assertEquals("网友小王||12-16 19:03|请问主会场在哪里？怎么过去？", fields(reply));
        // The quoted message hides its avatar, while the answering studio post keeps its like box.
        assertTrue(reply.findViewById(R.id.live_item_avatar).getVisibility() == View.GONE
                && replied.findViewById(R.id.live_item_like).getVisibility() == View.VISIBLE);

        // Clicking the chat-room tab creates the chat fragment, so list(a, 1) can find it.
        a.findViewById(R.id.allmedialive_chat_room).performClick();
        ListView chat = list(a, 1);
        // The count includes one view besides the comments, so the chat holds three comments.
        assertEquals(3, chat.getCount() - 1);
        assertEquals("网友小李||12-16 19:06|灯会太漂亮了！", fields(row(chat, 0)));
        // Chat comments show no like box, unlike studio posts.
        assertEquals(View.GONE, row(chat, 0).findViewById(R.id.live_item_like).getVisibility());
    }

    @Test
    public void likePostOnceSavedAndReadBack() throws Exception {
        DetailLiveActivity a = open();
        // Row 1 is post 2, the id the server key digg:post:2 and the reply test's "post 2" use.
        CheckBox like = row(list(a, 0), 1).findViewById(R.id.live_item_like);
        // With no signed-in account, a tap leaves the box unchecked and shows a dialog instead.
        like.performClick();
        assertFalse(like.isChecked());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs any posted work before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SignInActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Writes the account preference directly, so the same box can be liked again without the
        // sign-in screen.
        signIn();
        like.performClick();
        assertTrue(like.isChecked());
        // The row is read again because the list may have rebound it; the count is already 4
        // before the looper is idled.
        assertEquals("4", ((TextView) row(list(a, 0), 1).findViewById(R.id.live_item_like_count)).getText().toString());
        // Waits for exactly one digg stat on id 2 at the server and for the page-wide like total
        // to read 311.
        assertTrue(idleUntil(() -> server.count("/stat?type=digg&id=2") == 1
                && "311".equals(((TextView) a.findViewById(R.id.live_like_count)).getText().toString())));
        // A second tap keeps the box checked and only toasts; the server-side digg count for post
        // 2 stays at 1.
        like.performClick();
        assertTrue(like.isChecked());
        assertEquals("已经赞过了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.count("digg:post:2"));

        // A fresh page for the same item shows post 2 liked and post 3 not, so the like is kept
        // per post beyond the adapter that made it.
        ListView again = list(open(), 0);
        assertTrue(((CheckBox) row(again, 1).findViewById(R.id.live_item_like)).isChecked());
        assertFalse(((CheckBox) row(again, 2).findViewById(R.id.live_item_like)).isChecked());
    }

    @Test
    public void imagesRatioGridsAndPreview() throws Exception {
        DetailLiveActivity a = open();
        ListView studio = list(a, 0);
        // Image area width is the screen width minus 76dp; grid cells are that width less 5dp
        // gaps, split evenly. With content 400 and spacing 10: two = (400 - 10) / 2 = 195, three =
        // (400 - 20) / 3 = 126 after integer division.
        int content = a.getResources().getDisplayMetrics().widthPixels - a.getResources().getDimensionPixelSize(R.dimen.DIMEN_76DP);
        int spacing = a.getResources().getDimensionPixelSize(R.dimen.DIMEN_5DP);
        int two = (content - spacing) / 2;
        int three = (content - 2 * spacing) / 3;
        ImageView gif = (ImageView) ((ViewGroup) row(studio, 2).findViewById(R.id.live_item_image_layout)).getChildAt(0);
        // The single image takes the full content width only once its size is known, so this
        // waits.
        assertTrue(idleUntil(() -> gif.getLayoutParams().width == content));
        // Height keeps the 64:96 width-to-height ratio, e.g. content 400 gives 600.
        assertEquals(content * 96 / 64, gif.getLayoutParams().height);
        // Two images make one line of two, four make two lines of two, and five make a line of
        // three then a line of two, all at the three-column width.
        assertEquals(two + " " + two, grid(row(studio, 3)));
        assertEquals(two + " " + two + "/" + two + " " + two, grid(row(studio, 4)));
        assertEquals(three + " " + three + " " + three + "/" + three + " " + three, grid(row(studio, 5)));

        ((ViewGroup) ((ViewGroup) row(studio, 5).findViewById(R.id.live_item_image_layout)).getChildAt(0)).getChildAt(1).performClick();
        // Tapping the second image of the five-image post opens the preview at index 1 of 5; the
        // lone image opens at 0 of 1.
        assertEquals("1 of 5", preview(a));
        gif.performClick();
        assertEquals("0 of 1", preview(a));
    }

    @Test
    public void videoOpensPlayerAudioToggles() throws Exception {
        DetailLiveActivity a = open();
        ListView studio = list(a, 0);
        row(studio, 6).findViewById(R.id.live_item_video_layout).performClick();
        Intent video = shadowOf(a).getNextStartedActivity();
        assertEquals(LiveVideoPalyActivity.class.getName() + " " + server.url() + "files/clip.mp4 元宵灯会现场直播",
                video.getComponent().getClassName() + " " + video.getStringExtra("url") + " " + video.getStringExtra("title"));

        // Registered after the video check, so only the audio taps below are recorded.
        EventBus.getDefault().register(audio);
        String url = server.url() + "files/voice.mp3";
        assertEquals("02:05", ((TextView) row(studio, 7).findViewById(R.id.live_item_audio_length)).getText().toString());
        assertEquals(R.drawable.all_media_live_audio, icon(studio));
        // The first tap marks the row playing and pauses the page's own video view.
        assertEquals(R.drawable.all_media_live_audio_checked, tapAudio(studio));
        assertEquals(ShadowVideoView.PAUSE, shadowOf((VideoView) a.findViewById(R.id.tv_video)).getCurrentVideoState());
        // Second tap pauses, third resumes; only the play entry carries the url.
        assertEquals(R.drawable.all_media_live_audio, tapAudio(studio));
        assertEquals(R.drawable.all_media_live_audio_checked, tapAudio(studio));
        assertEquals("[" + AudioPlayerType.SERVICE_PLAY_ENTRY + " " + url + ", " + AudioPlayerType.SERVICE_PAUSE + ", "
                + AudioPlayerType.SERVICE_RESUME_PLAYING + "]", audio.commands.toString());

        // An audio-over event for the same url resets the row to the idle icon once the looper has
        // run.
        EventBus.getDefault().post(new EBAudioUIEntity(AudioPlayerType.SERVICE_AUDIO_OVER, url, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.all_media_live_audio, icon(studio));
        // With an AudioPlayerService created, a tap still sends a fourth command, a new play
        // entry, yet the icon read afterwards is idle; the icon is captured before the service is
        // destroyed.
        ServiceController<AudioPlayerService> player = Robolectric.buildService(AudioPlayerService.class).create();
        int icon = tapAudio(studio);
        player.destroy();
        assertEquals(AudioPlayerType.SERVICE_PLAY_ENTRY + " " + url, audio.commands.get(3));
        assertEquals("a post that can't be opened is idle again", R.drawable.all_media_live_audio, icon);
    }

    @Test
    public void rowMenuCopiesOrReplies() throws Exception {
        DetailLiveActivity a = open();
        View post = row(list(a, 0), 1);
        // Tapping a row opens a dialog with copy and reply actions.
        post.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.content_copy).performClick();
        ClipboardManager clipboard = a.getSystemService(ClipboardManager.class);
        // Copy puts the row's content text on the clipboard, toasts and dismisses the dialog.
        assertEquals(((TextView) post.findViewById(R.id.live_item_content)).getText(), clipboard.getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        post.performClick();
        // reply() returns live id, reply type, target id and nick; the live id 33 differs from the
        // item id 303 that open() passes in.
        assertEquals("33 post 2 主持人", reply(a));
        a.findViewById(R.id.allmedialive_chat_room).performClick();
        row(list(a, 1), 0).performClick();
        assertEquals("33 comment 101 网友小李", reply(a));
    }

    @Test
    public void tabsRefreshAndUnregister() throws Exception {
        DetailLiveActivity a = open();
        // The adapters are taken before the page goes down, so their registration can still be
        // checked afterwards.
        Object studio = adapter(a, 0), chat = adapter(a, 1);
        // Opening makes one request per tab; each 10 s step on the looper clock reloads both,
        // bringing the counts to 2 and then 3.
        for (int n = 2; n <= 3; n++) {
            final int requests = n;
            advance(10000);
            assertTrue(idleUntil(() -> server.count("/live/posts") == requests && server.count("/live/comments") == requests));
        }
        assertTrue(EventBus.getDefault().isRegistered(studio) && EventBus.getDefault().isRegistered(chat));
        // Removed from pages so closePages does not destroy it a second time.
        pages.remove(0).pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(studio));
        assertFalse(EventBus.getDefault().isRegistered(chat));
    }

    private DetailLiveActivity open() throws Exception {
        // The item 303 on site 10001 reaches the activity as the serializable entity extra.
        NewItem item = new NewItem("303", 4);
        item.setSiteid("10001");
        ActivityController<DetailLiveActivity> page = Robolectric.buildActivity(DetailLiveActivity.class,
                new Intent().putExtra("entity", item)).setup();
        pages.add(page);
        DetailLiveActivity a = page.get();
        // The loading view goes away once the page data has arrived.
        assertTrue(idleUntil(() -> a.findViewById(R.id.loading_view).getVisibility() == View.GONE));
        return a;
    }

    /** The list of tab 0 (studio) or 1 (chat) once its rows are laid out. */
    private static ListView list(DetailLiveActivity a, int tab) throws Exception {
        // Tab fragments are tagged with the LiveFragment class name plus the tab index, and each
        // fragment's view is the ListView itself.
        ListView list = (ListView) a.getSupportFragmentManager().findFragmentByTag(LiveFragment.class.getName() + tab).getView();
        // Waits for more than one entry and for every entry to have a child view, which needs the
        // tall screen.
        assertTrue(idleUntil(() -> list.getCount() > 1 && list.getChildCount() == list.getCount()));
        return list;
    }

    private static View row(ListView list, int position) {
        // getChildAt counts header views too, so positions are shifted past them.
        return list.getChildAt(position + list.getHeaderViewsCount());
    }

    private static Object adapter(DetailLiveActivity a, int tab) {
        Fragment fragment = a.getSupportFragmentManager().findFragmentByTag(LiveFragment.class.getName() + tab);
        // The fragment's list wraps its adapter in a HeaderViewListAdapter; the wrapped one is
        // what registers on the EventBus.
        return ((HeaderViewListAdapter) ((ListView) fragment.getView()).getAdapter()).getWrappedAdapter();
    }

    private static String fields(View row) {
        StringBuilder text = new StringBuilder();
        for (int id : new int[]{R.id.live_item_user_name, R.id.live_item_user_type_name, R.id.live_item_published, R.id.live_item_content}) {
            // Joins user name, user type, time and content with bars; an empty field still gets
            // its place.
            text.append(text.length() == 0 ? "" : "|").append(((TextView) row.findViewById(id)).getText());
        }
        return text.toString();
    }

    private static String grid(View row) {
        ViewGroup layout = row.findViewById(R.id.live_item_image_layout);
        StringBuilder widths = new StringBuilder();
        for (int l = 0; l < layout.getChildCount(); l++) {
            ViewGroup line = (ViewGroup) layout.getChildAt(l);
            for (int i = 0; i < line.getChildCount(); i++) {
                // A slash starts each image line after the first and spaces separate images in a
                // line, e.g. two lines of two give "w w/w w".
                widths.append(i == 0 ? (l == 0 ? "" : "/") : " ").append(line.getChildAt(i).getLayoutParams().width);
            }
        }
        return widths.toString();
    }

    /** Taps the audio post and answers the icon that its row shows once the list is redrawn. */
    private static int tapAudio(ListView studio) throws Exception {
        row(studio, 7).findViewById(R.id.live_item_audio_layout).performClick();
        // Idling lets the list redraw before the icon is read.
        shadowOf(Looper.getMainLooper()).idle();
        return icon(studio);
    }

    private static int icon(ListView studio) {
        // The resource id the drawable was created from tells the idle and playing icons apart.
        return shadowOf(((ImageView) row(studio, 7).findViewById(R.id.live_item_audio_image)).getDrawable()).getCreatedFromResId();
    }

    private static String preview(DetailLiveActivity a) {
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(PicPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // An index of -1 would mean the extra was missing.
        return preview.getIntExtra("index", -1) + " of " + preview.getStringArrayListExtra("photoList").size();
    }

    private static String reply(DetailLiveActivity a) {
        ShadowDialog.getLatestDialog().findViewById(R.id.content_reply).performClick();
        ShadowActivity.IntentForResult reply = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LiveReplyCommentActivity.class.getName(), reply.intent.getComponent().getClassName());
        // The reply screen is started for a result with request code 500 from both tabs.
        assertEquals(500, reply.requestCode);
        return reply.intent.getIntExtra("liveid", 0) + " " + reply.intent.getStringExtra("rtype") + " "
                + reply.intent.getIntExtra("rid", 0) + " " + reply.intent.getStringExtra("reply_nick");
    }
}
