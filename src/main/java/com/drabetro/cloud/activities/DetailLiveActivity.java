/*
 * Shows one live item: it fetches the item's detail from the CMS, then shows either a thumbnail or
 * a video player, chosen by the detail's status code, and hosts tab fragments below.
 * requestLiveDetail drives the page. A failed request and every handled response except an empty
 * first one queue another request ten seconds later on the shared handler. Each response passes
 * through renderLiveDetail, which compares currentStreamUrl with the new entries to decide whether
 * playback restarts. The same handler carries the favorite result and the five-second
 * control-hiding task, so onPause clears all of them and onResume starts polling again. Likes,
 * shares, orientation, stream-line choice and swipe-to-close come from click and touch callbacks.
 */
package com.drabetro.cloud.activities;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.base.BaseFragmentActivity;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.EBAudioServiceEntity;
import com.drabetro.cloud.entities.EBLiveStateEntity;
import com.drabetro.cloud.entities.EBVideoPlayStatusEntity;
import com.drabetro.cloud.entities.LiveCommonEntity;
import com.drabetro.cloud.entities.LiveDetailItem;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsDetailEntity;
import com.drabetro.cloud.fragments.LiveFragment;
import com.drabetro.cloud.fragments.LiveRelatedContent;
import com.drabetro.cloud.helper.FavoriteUtils;
import com.drabetro.cloud.listener.AudioPlayerType;
import com.drabetro.cloud.listener.LoginType;
import com.drabetro.cloud.service.AudioPlayerService;
import com.drabetro.cloud.utils.ImageLoader;
import com.drabetro.cloud.utils.ScreenUtils;
import com.drabetro.cloud.views.LiveUnderLineTextView;
import com.drabetro.cloud.views.LoadingView;
import com.drabetro.cloud.views.NewsDetailBottomViewNew;
import com.drabetro.cloud.views.TvExoplayerView;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.OpenCmsClient;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.drabetro.shaoxing.R;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.utils.ViewUtil;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

/**
 * The two interfaces bring in the overridden callbacks onDanmakuBatch, onPlayerReady and
 * onPlayerStopped. The activity is also handed to its views and to the player as their click
 * listener, so onClick receives clicks from both.
 */
public class DetailLiveActivity extends BaseFragmentActivity implements LiveFragment.LiveTabListener, TvExoplayerView.OnEventListener
{
    /**
     * Read from the "entity" intent extra. Its content id and site id go into every request this
     * page makes, and a missing item or empty content id closes the page in initData.
     */
    private NewItem newsItem = null;
    /**
     * The latest detail from polling, null until the first non-empty response. Its status code
     * picks the render branch, the touch behaviour and the stream field (m3u8 for 3, video
     * otherwise).
     */
    private LiveDetailItem liveDetail;
    /**
     * The fragment now shown in live_content. switchTabFragment hides it before showing the next
     * one.
     */
    private BaseFragment currentFragment;
    /**
     * Screen width in pixels. It sizes the thumbnail as width by width/3 and the portrait player
     * in exitLandscape.
     */
    private float screenWidth;
    private int tabWidthPx;
    private int tabHeightPx;
    private int marginSmallPx;
    private int marginPx;
    private int topLayoutHeightPx;
    /**
     * Handle of the most recent detail request only; onDestroy cancels it.
     */
    private OpenCmsClient requestClient;
    /**
     * Stays null when initData returns early. Otherwise it is acquired in onResume and released in
     * onPause.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Read and flipped only by the description toggle click, and reset in renderLiveDetail from
     * the text view's current line limit.
     */
    private boolean descExpanded = false;
    /**
     * True while the player area is folded: playback is paused, the shutter shows and the info
     * panel is shifted up by slideDistancePx. Statuses 1, 2 and 4 and unknown codes reset it to
     * false.
     */
    private boolean videoExpanded = false;
    /**
     * Set only by enterLandscape and exitLandscape. The back key and the back buttons check it and
     * leave landscape instead of finishing.
     */
    private boolean fullscreen = false;
    /**
     * exitLandscape takes the portrait player height from this size's aspect ratio. When it is
     * null, a fixed 200dp height is used.
     */
    private TvExoplayerView.VideoSize videoSize;
    /**
     * 0 for the studio tab, 1 for the chat room tab, 2 for the related tab, as set by the tab
     * clicks. It also forms part of each fragment tag.
     */
    private int currentTab = 0;
    /**
     * The URL being played: an m3u8 entry under status 3, a video entry under status 5. Statuses
     * 1, 2, 4 and unknown codes set it to null, and buildStreamList then fills it with the first
     * entry.
     */
    private String currentStreamUrl = null;
    /**
     * Row views of the stream-line list. Keys are the row's URL joined with its index, e.g. URL
     * "u" at index 1 gives "u1", so two lines with the same URL still get separate entries.
     */
    private ArrayMap<String, ViewGroup> streamViews = new ArrayMap<>();
    /**
     * Seeded from the detail on every render and raised locally after a successful share. The next
     * render overwrites the local increment with the server value.
     */
    private int shareCount = 0;
    /**
     * Seeded from the detail on every render and raised locally by a like tap or by a status-3
     * event. Each render then replaces it with the server value.
     */
    private int diggCount = 0;
    /**
     * True until the first render of a detail. It selects the full loading screen and gates the
     * one-time work: the play report, the audio release and the first reveal of the top layout or
     * line list.
     */
    private boolean firstLoad = true;
    /**
     * Set in onPause and cleared in onResume. While set, requestLiveDetail returns at once and
     * network changes are not forwarded to the player.
     */
    private boolean paused = false;
    /**
     * Set by onPlayerReady and cleared by playCurrentStream. While set, a poll with an unchanged
     * stream replays it, and hideControlsTask leaves the title bar showing.
     */
    private boolean needsReload = false;
    /**
     * Captured in onPause so that onResume resumes only a player that was playing.
     */
    private boolean wasPlaying = false;
    /**
     * Comes from the favorite state through a LIKE_OK message, or becomes true after a local like.
     * While true, a further like tap only shows a toast.
     */
    private boolean liked = false;
    private TextView startTimeText;
    private TextView startInfoText;
    private View statusBottomView;
    private ScrollView shotScrollView;
    private TextView userCountView;
    private TextView likeCountView;
    private TextView shareCountView;
    private LiveUnderLineTextView studioTab;
    private LiveUnderLineTextView chatRoomTab;
    private LiveUnderLineTextView relatedTab;
    private ImageView videoSpreadIcon;
    private TextView descText;
    private ImageView descSpreadIcon;
    private LinearLayout videoOtherLayout;
    private View imageShutterView;
    /**
     * Message code for the favorite-state result, whose obj carries a Boolean.
     */
    public static final int LIKE_OK = 102;
    private View imageTopLayout;
    private TextView titleText;
    private TextView commentsText;
    private NewsDetailBottomViewNew bottomView;
    private LinearLayout threeModeLayout;
    private TextView commentsClickView;

    /**
     * Static and public, so it holds the value from the most recent loadDimensions call of any
     * instance. animateInfoPanel slides the info panel by this many pixels.
     */
    public static int slideDistancePx;
    private TvExoplayerView player;
    private ImageView liveImage;
    private ImageView tabPlayButton;

    /**
     * Built with no-argument new Handler(), so it uses the looper of the thread that constructs
     * the activity. It carries LIKE_OK messages, hideControlsTask and reloadTask, and
     * removeCallbacksAndMessages(null) clears all of them at once.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case LIKE_OK:
                    // obj must hold a non-null Boolean, because the cast unboxes it.
                    liked = (Boolean) msg.obj;
                    // Only a true result changes the icon; false leaves the current drawable in
                    // place.
                    if (liked && likeCountView != null)
                    {
                        likeCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.all_media_live_like_checked),
                                null, null, null);
                    }

                default:
                    break;
            }
        }
    };

    /**
     * Runs five seconds after the last scheduleHideControls call. It hides the player controls,
     * slides the top layout out and hides the stream-line list; a tap in status 3 or 5 brings the
     * list back.
     */
    private Runnable hideControlsTask = new Runnable()
    {
        @Override
        public void run()
        {
            if (player != null)
            {
                player.hideControls();
                // While a reload is pending after onPlayerReady, the title bar stays visible.
                if (!needsReload)
                {
                    player.hideTitleBar();
                }
            }
            ViewUtil.LeaveFromTop(DetailLiveActivity.this, imageTopLayout);
            shotScrollView.setVisibility(View.GONE);
        }
    };

    /**
     * Attached to the thumbnail and to the player's surface. It reacts only on ACTION_UP and
     * returns true for every event, so the touched view consumes the whole gesture.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if (liveDetail != null && event.getAction() == MotionEvent.ACTION_UP)
            {
                switch (liveDetail.getStatus())
                {
                    // These statuses show the thumbnail, so a tap toggles the top overlay: it
                    // slides in if gone, out otherwise.
                    case 1:
                    case 2:
                    case 4:
                        if (imageTopLayout.getVisibility() == View.GONE)
                            ViewUtil.EntryFromTop(DetailLiveActivity.this, imageTopLayout);
                        else
                            ViewUtil.LeaveFromTop(DetailLiveActivity.this, imageTopLayout);
                        break;
                    // These statuses show the player, so a tap brings back its controls and the
                    // stream-line list.
                    case 3:
                    case 5:
                        player.toggleControls(true, true);
                        shotScrollView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                // Every tap restarts the five-second timer. In the thumbnail statuses this means
                // an overlay slid in by the tap slides out again five seconds later.
                scheduleHideControls();
            }
            return true;

        }
    };
    private LoadingView loadingView;

    @Override
    protected int getLayoutId()
    {
        return R.layout.aty_detaillive;
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        loadDimensions();
        newsItem = (NewItem) getIntent().getSerializableExtra("entity");
        // A null item or empty content id closes the page through finishActi(this, 1).
        if (newsItem == null || StringUtils.isEmpty(newsItem.getContentid()))
        {
            finishActi(this, 1);
            return;
        }
        registerEventBus();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen on at full brightness. It is created here but only held
        // between onResume and onPause.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        loadLikeStatus();
    }

    /**
     * An empty member id means no logged-in user, and the request is skipped. The handler is
     * passed along, and the handler treats LIKE_OK messages as the favorite result.
     */
    private void loadLikeStatus()
    {
        if (!StringUtils.isEmpty(AccountUtils.getMemberId(this)))
            FavoriteUtils.loadFavoriteState(this, newsItem.getSiteid(), AccountUtils.getMemberId(this), newsItem.getContentid(), handler);
    }

    /**
     * Called after a local like to record the item as a favorite, guarded by the same login check
     * as loadLikeStatus.
     */
    private void updateFavorite()
    {
        if (!StringUtils.isEmpty(AccountUtils.getMemberId(this)))
            FavoriteUtils.saveFavoriteState(this, newsItem.getSiteid(), AccountUtils.getMemberId(this), newsItem.getContentid(), true);
    }

    /**
     * Converts dimension resources into pixel sizes once. Of the results, screenWidth and
     * slideDistancePx are the ones the rest of this class reads.
     */
    private void loadDimensions()
    {
        screenWidth = ScreenUtils.getScreenWidth(this);
        tabWidthPx = getResources().getDimensionPixelSize(R.dimen.DIMEN_82DP);
        tabHeightPx = getResources().getDimensionPixelSize(R.dimen.DIMEN_46DP);
        marginSmallPx = getResources().getDimensionPixelSize(R.dimen.DIMEN_12DP);
        marginPx = getResources().getDimensionPixelSize(R.dimen.DIMEN_10DP);
        topLayoutHeightPx = getResources().getDimensionPixelSize(R.dimen.DIMEN_90DP);
        slideDistancePx = getResources().getDimensionPixelSize(R.dimen.DIMEN_120PX);
    }

    @Override
    protected void initView()
    {
        loadingView = findView(R.id.loading_view);
        loadingView.setOnTouchListener(this);
        // The retry button calls requestLiveDetail, which does nothing while a request is still
        // loading or the page is paused.
        loadingView.setFailedClickListener(new LoadingView.OnFailedClickListener()
        {
            @Override
            public void onFailedClick()
            {
                requestLiveDetail();
            }
        });

        player = findView(R.id.live_player);
        // updateState compares event owners with this class name, so this player's own play events
        // never pause it.
        player.setOwner(DetailLiveActivity.class.getName());
        player.showControls();
        player.setVideoShareVisibility(View.VISIBLE);
        // The shutter is half transparent and hidden at first; toggleVideoSpread shows it while
        // the player area is folded.
        player.setShutterViewAlpha(0.5f);
        player.setShutterViewVisibility(View.GONE);
        player.setClickListener(this);
        player.setOnStateChangeListener(this);

        liveImage = findView(R.id.live_image);
        imageTopLayout = findView(R.id.live_image_top_layout);
        titleText = findView(R.id.live_title);
        titleText.setOnClickListener(this);
        findView(R.id.live_share).setOnClickListener(this);
        findView(R.id.live_back).setOnClickListener(this);
        imageShutterView = findView(R.id.live_image_shutter);

        shotScrollView = findView(R.id.live_shot_scroll);

        statusBottomView = findView(R.id.live_status_bottom);
        startTimeText = findView(R.id.live_start_time);
        startInfoText = findView(R.id.live_start_info);

        tabPlayButton = findView(R.id.live_tab_play);
        tabPlayButton.setOnClickListener(this);

        userCountView = findView(R.id.live_user_count);
        likeCountView = findView(R.id.live_like_count);
        likeCountView.setOnClickListener(this);
        shareCountView = findView(R.id.live_share_count);
        shareCountView.setOnClickListener(this);

        descSpreadIcon = findView(R.id.allmedialive_desc_spread);
        descText = findView(R.id.allmedialive_desc);

        findView(R.id.allmedialive_video_spread_layout).setOnClickListener(this);
        videoSpreadIcon = findView(R.id.allmedialive_video_spread);

        studioTab = findView(R.id.allmedialive_studio);
        studioTab.select();
        studioTab.setOnClickListener(this);
        chatRoomTab = findView(R.id.allmedialive_chat_room);
        chatRoomTab.setOnClickListener(this);
        relatedTab = findView(R.id.allmedialive_related);
        relatedTab.setOnClickListener(this);
        relatedTab.setVisibility(View.GONE);
        threeModeLayout = findView(R.id.threemode_ll);
        threeModeLayout.setOnClickListener(this);
        videoOtherLayout = findView(R.id.live_video_other);
        commentsText = findView(R.id.threemode_comments);
        commentsText.setVisibility(View.GONE);
        commentsClickView = findView(R.id.threemode_comments_click);
        commentsClickView.setOnClickListener(this);
        bottomView = findView(R.id.newsdetail_bottom_layout);
        // The bottom bar gets the item before any detail arrives. Each handled response later
        // passes it a NewsDetailEntity through setNewsDetail.
        bottomView.setNewItem(newsItem);
        bottomView.setLiveMode();
        bindBottomViewListener();
    }

    /**
     * Creates an inner-class listener bound to this bottomView instance. It overrides nothing, so
     * the base BottomViewListener behaviour applies.
     */
    private void bindBottomViewListener()
    {
        NewsDetailBottomViewNew.BottomViewListener bottomViewListener = bottomView.new BottomViewListener()
        {

        };
        bottomView.setNewsDetailBottomViewListener(bottomViewListener);

    }

    @Override
    protected void afterViewInit()
    {

    }

    /**
     * The guard keeps polls from overlapping and stops them while the page is paused. Only the
     * first load shows the full loading screen; later polls just raise the loading flag, so the
     * page stays visible.
     */
    private void requestLiveDetail()
    {
        if (loadingView.isLoading() || paused) return;
        if (firstLoad)
        {
            loadingView.startLoading();
        }
        else
        {
            loadingView.setIsLoading(true);
        }
        // Each poll replaces requestClient, so onDestroy cancels only the newest request.
        requestClient = CTMediaCloudRequest.getInstance().requestLiveVideoDetail(
                newsItem.getContentid(), newsItem.getSiteid(), LiveDetailItem.class,
                new CmsSubscriber(this)
                {
                    @Override
                    public void onSuccess(Object result)
                    {
                        handleDetail((LiveDetailItem) result);
                    }

                    @Override
                    public void onFailure(String errStr)
                    {
                        // Clearing the loading flag lets the next scheduled poll pass the guard,
                        // so polling keeps going through failures.
                        loadingView.setIsLoading(false);
                        scheduleReload();
                    }

                    // Example: an old status 3 with a new status 3 stores and renders the new
                    // detail without touching the tabs. An old 1 with a new 1 keeps the old
                    // detail, so its counters are not refreshed. An old 1 with a new 3 renders and
                    // switches the tab fragment. A null response after a detail exists keeps the
                    // old one.
                    public void handleDetail(LiveDetailItem entity)
                    {
                        if (entity == null && firstLoad)
                        {
                            // This path does not reach scheduleReload, so polling stops until the
                            // retry button is tapped.
                            loadingView.loadFailed();
                        }
                        else
                        {
                            loadingView.loadSuccess();
                            // A null response or an unchanged status leaves the tab fragments in
                            // place.
                            if (liveDetail != null && (entity == null || liveDetail.getStatus() == entity.getStatus()))
                            {
                                // With an unchanged status, only codes 2, 3 and 5 refresh the
                                // stored detail and the page; 1 and 4 keep the earlier detail.
                                if (entity != null && entity.getStatus() == 2)
                                {
                                    liveDetail = entity;
                                    renderLiveDetail();
                                }
                                else if (entity != null && (entity.getStatus() == 3 || entity.getStatus() == 5))
                                {
                                    liveDetail = entity;
                                    renderLiveDetail();
                                }
                            }
                            else
                            {
                                // Runs for the first detail or a status change. The detail is
                                // rendered and the current tab's fragment is created or shown, and
                                // tabs 0 and 1 need liveDetail for that.
                                liveDetail = entity;
                                renderLiveDetail();
                                switchTabFragment();
                            }
                            // buildNewsDetailEntity returns null while no detail is stored, which
                            // also happens when a null response comes after an earlier failure.
                            bottomView.setNewsDetail(null, buildNewsDetailEntity(), (View) videoOtherLayout.getParent());
                            // The next poll is queued only after this response has been handled.
                            scheduleReload();

                        }
                    }
                });
    }

    /**
     * Builds the share and summary data for the bottom bar from the current detail. It returns
     * null when there is no detail yet.
     */
    private NewsDetailEntity buildNewsDetailEntity()
    {
        NewsDetailEntity detailEntity = null;
        if (liveDetail != null)
        {
            detailEntity = new NewsDetailEntity();
            detailEntity.setTitle(liveDetail.getTitle());
            // The item's content id must be a decimal integer string, or Integer.parseInt throws
            // NumberFormatException.
            detailEntity.setContentid(Integer.parseInt(newsItem.getContentid()));
            detailEntity.setShare_url(liveDetail.getShareurl());
            detailEntity.setSummary(liveDetail.getDesc());
            detailEntity.setShare_image(liveDetail.getThumb());
        }
        return detailEntity;
    }

    /**
     * Each tab's fragment is tagged with the class name plus the tab index, e.g. LiveFragment's
     * name with "0", with "1", or LiveRelatedContent's name with "2". A fragment added earlier is
     * found by its tag and only shown. Tabs 0 and 1 need liveDetail for their arguments, so the
     * method returns before a detail exists.
     */
    private void switchTabFragment()
    {
        if ((currentTab == 0 || currentTab == 1) && liveDetail == null)
        {
            return;
        }
        String className = currentTab == 0 || currentTab == 1
                ? LiveFragment.class.getName() + currentTab
                : LiveRelatedContent.class.getName() + currentTab;

        FragmentManager fragmentMgr = getSupportFragmentManager();
        BaseFragment f = (BaseFragment) fragmentMgr.findFragmentByTag(className);
        if (f == null)
        {
            if (currentTab != 0 && currentTab != 1) // if change this, also change the value of className
            {

                Bundle args = new Bundle();
                f = new LiveRelatedContent();
                args.putString("shareSiteId", newsItem.getSiteid());
                args.putInt("liveId", liveDetail.getLiveid());
                f.setArguments(args);
            }
            else
            {
                f = createTabFragment(currentTab);
            }
        }
        // change fragment
        FragmentTransaction tr = fragmentMgr.beginTransaction();

        // When the studio tab is shown first, the chat fragment is created as well, added hidden
        // under the tab-1 tag, and given this activity as its tab listener. A later chat tap then
        // finds it by tag instead of creating a second one.
        if (currentTab == 0 && chatFragment == null)
        {
            chatFragment = createTabFragment(1);
            ((LiveFragment)chatFragment).setLiveTabListener(this);
            if (!chatFragment.isAdded())
            {
                tr.add(R.id.live_content, chatFragment, LiveFragment.class.getName() + "1").hide(chatFragment);
            }

        }

        // A fragment found by its tag is already added and is only shown.
        if (!f.isAdded())
            tr.add(R.id.live_content, f, className);

        // On the first switch there is nothing to hide.
        if (currentFragment == null)
        {
            tr.show(f).commit();
        }
        else
        {
            tr.hide(currentFragment).show(f).commit();
        }
        // These references feed the lifecycle calls in onPause and onResume and let the chat
        // fragment keep its listener.
        currentFragment = f;
        if (currentTab == 0)
        {
            studioFragment = f;
        }
        else if (currentTab == 1)
        {
            chatFragment = f;
            ((LiveFragment)chatFragment).setLiveTabListener(this);
        }
        else if (currentTab == 2)
        {
            relatedFragment = f;
        }
    }

    /**
     * Null until the matching tab is first shown; the chat fragment is created together with the
     * studio tab.
     */
    private BaseFragment studioFragment, chatFragment, relatedFragment;

    /**
     * Requires liveDetail to be non-null. The tab index goes into the arguments as "currentTab",
     * so the same LiveFragment class serves both the studio and the chat tab.
     */
    private BaseFragment createTabFragment(int tab)
    {
        BaseFragment f = new LiveFragment();
        Bundle args = new Bundle();
        args.putInt("currentTab", tab);
        args.putInt("liveId", liveDetail.getLiveid());
        args.putString("title", liveDetail.getTitle());
        args.putString("contentid", liveDetail.getContentid());
        args.putString("shareSiteId", newsItem.getSiteid());
        f.setArguments(args);
        return f;
    }

    /**
     * Runs for every response that handleDetail renders. Counters, description and tabs are
     * refreshed each time. The status switch picks the view: 1, 2 and 4 stop the player, leave
     * landscape and show the thumbnail; 3 and 5 show the player; any other code only resets the
     * stream state.
     */
    private void renderLiveDetail()
    {
        if (liveDetail == null)
        {
            return;
        }

        if (firstLoad)
        {
            // 统计播放
            reportPlayStart(liveDetail.getStaturl());
            // Only for playable statuses: the audio player is told to release, and then its
            // service is started.
            if (liveDetail.getStatus() == 3 || liveDetail.getStatus() == 5)
            {
                // tell the audio player to release the resource
                EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_RELEASE));
                Intent serviceIntent = new Intent(this, AudioPlayerService.class);
                startService(serviceIntent);
            }
        }

        // The detail's pv value is shown as the user count.
        userCountView.setText(liveDetail.getPv() + "");
        shareCount = liveDetail.getShare();
        diggCount = liveDetail.getDigg();
        likeCountView.setText(liveDetail.getDigg() + "");
        shareCountView.setText(shareCount + "");

        View spreadLayout = findView(R.id.allmedialive_desc_spread_layout);
        spreadLayout.setOnClickListener(this);

        String intr = getResources().getString(R.string.live_introduction);
        String descContent = "<b>" + intr + "</b>" + (TextUtils.isEmpty(liveDetail.getDesc()) ? "" : liveDetail.getDesc());
        float len = descText.getPaint().measureText(descContent);
        // The text counts as fitting in two lines when its single-line width is under twice the
        // screen width minus a 25dp margin. Example: screen 1080 px and a 75 px margin give a
        // limit of 2010 px, so text measuring 1500 px hides the toggle.
        if (len < 2 * (screenWidth - getResources().getDimensionPixelSize(R.dimen.DIMEN_25DP)))
        {
            spreadLayout.setVisibility(View.GONE);
        }
        else
        {
            // descExpanded true makes the next tap remove the line limit. False makes the next tap
            // clamp the text to two lines. A poll keeps the state the user chose.
            descExpanded = descText.getMaxLines() != Integer.MAX_VALUE;
        }
        // fromHtml renders the bold label, and any markup in the server description is interpreted
        // as HTML as well.
        descText.setText(Html.fromHtml(descContent));

        // The related tab and the divider on the chat tab appear and disappear together.
        if (liveDetail.isHasrelated())
        {
            relatedTab.setVisibility(View.VISIBLE);
            // When the detail gives no label for the related tab, the default string is used.
            relatedTab.setText(StringUtils.isEmpty(liveDetail.getRelated()) ? getResources().getString(R.string.live_related) : liveDetail.getRelated());
            chatRoomTab.setVerticalLineVisiable(View.VISIBLE);
        }
        else
        {
            relatedTab.setVisibility(View.GONE);
            chatRoomTab.setVerticalLineVisiable(View.GONE);
        }

        titleText.setText(liveDetail.getTitle());
        List<LiveCommonEntity> entity = null;
        String playUrl = null;
        switch (liveDetail.getStatus())
        {
            // Shows the not-started text and the formatted start time under the thumbnail.
            case 1:
                videoExpanded = false;
                currentStreamUrl = null;
                if (fullscreen)
                {
                    changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                shotScrollView.setVisibility(View.GONE);
                statusBottomView.setVisibility(View.VISIBLE);
                startInfoText.setText(R.string.live_not_start);
                startTimeText.setText(liveDetail.getStarttimeformat() + getResources().getString(R.string.start));
                if (firstLoad)
                {
                    imageTopLayout.setVisibility(View.VISIBLE);
                    scheduleHideControls();
                }
                // Stopping before hiding keeps a stream started under status 3 or 5 from playing
                // on after the status changes.
                player.stop();
                player.setVisibility(View.GONE);
                liveImage.setVisibility(View.VISIBLE);
                liveImage.setOnTouchListener(touchListener);
                // Thumbnail is full width and a third as tall, e.g. 1080 by 360 px.
                ViewUtil.setLayoutParams(liveImage, (int) screenWidth, (int) screenWidth / 3);
                ImageLoader.displayImage(this, liveDetail.getThumb(),
                        liveImage,
                        R.drawable.loadfail_big_default_bg,
                        ImageOptionsUtils.getListOptions(2));
                // Once cleared, later polls in this status do not reveal the top layout again.
                firstLoad = false;
                break;
            // Same as status 1, but without the start-info panel.
            case 2:
                videoExpanded = false;
                currentStreamUrl = null;
                if (fullscreen)
                {
                    changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                shotScrollView.setVisibility(View.GONE);
                statusBottomView.setVisibility(View.GONE);
                if (firstLoad)
                {
                    imageTopLayout.setVisibility(View.VISIBLE);
                    scheduleHideControls();
                }
                liveImage.setOnTouchListener(touchListener);
                player.stop();
                player.setVisibility(View.GONE);
                liveImage.setVisibility(View.VISIBLE);
                ViewUtil.setLayoutParams(liveImage, (int) screenWidth, (int) screenWidth / 3);
                ImageLoader.displayImage(this, liveDetail.getThumb(),
                        liveImage,
                        R.drawable.loadfail_big_default_bg,
                        ImageOptionsUtils.getListOptions(2));
                firstLoad = false;
                break;
            // Barrage 1 turns danmaku on. The first m3u8 entry becomes the candidate URL.
            case 3:
                player.setDanmakuVisi(liveDetail.getBarrage() == 1);
                entity = liveDetail.getStream();
                if (entity != null && entity.size() != 0)
                {
                    playUrl = entity.get(0).getM3u8();
                }
                else
                {
                    playUrl = null;
                }

                // buildStreamList runs before the same-stream check, so the line list reflects this
                // poll's entries. A list without the current URL restarts with its first entry.
                buildStreamList();
                if (firstLoad)
                {
                    shotScrollView.setVisibility(View.VISIBLE);
                }

                // 这边需要判断一下是否列表改变切换播放地址
                if (isSameStream(entity, currentStreamUrl) && !firstLoad)
                {
                    if (needsReload)
                    {
                        playCurrentStream();
                    }
                    break;
                }
                else
                {
                    firstLoad = false;
                    currentStreamUrl = playUrl;
                }

                // When the player area is folded away, the newest URL is only recorded above. Playback
                // stays paused until toggleVideoSpread unfolds it again.
                if (videoExpanded)
                {
                    break;
                }
                // The player replaces the thumbnail and takes the surface touch listener, so taps
                // toggle its controls.
                statusBottomView.setVisibility(View.GONE);
                liveImage.setVisibility(View.GONE);
                imageTopLayout.setVisibility(View.GONE);
                player.setVisibility(View.VISIBLE);
                player.prepare();
                player.setSurfaceViewListener(touchListener);
                player.setSurfaceViewBackground(null);

                // The video decides its own aspect ratio, and any fixed ratio is cleared.
                player.setAutoDetectedVideoSize(true);
                player.setAspectRatio(null);

                playCurrentStream();
                scheduleHideControls();
                break;
            // Shows the ended text and hides the whole start-time row, not just its text.
            case 4:
                videoExpanded = false;
                currentStreamUrl = null;
                if (fullscreen)
                {
                    changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                shotScrollView.setVisibility(View.GONE);
                statusBottomView.setVisibility(View.VISIBLE);
                startInfoText.setText(R.string.live_already_end);
                ((View) startTimeText.getParent()).setVisibility(View.GONE);
                if (firstLoad)
                {
                    imageTopLayout.setVisibility(View.VISIBLE);
                    scheduleHideControls();
                }
                liveImage.setOnTouchListener(touchListener);
                player.stop();
                player.setVisibility(View.GONE);
                liveImage.setVisibility(View.VISIBLE);
                ViewUtil.setLayoutParams(liveImage, (int) screenWidth, (int) screenWidth / 3);
                ImageLoader.displayImage(this, liveDetail.getThumb(),
                        liveImage,
                        R.drawable.loadfail_big_default_bg,
                        ImageOptionsUtils.getListOptions(2));
                firstLoad = false;
                break;
            // Plays the first video entry, and tracks the same-stream and reload rules as status
            // 3.
            case 5:
                entity = liveDetail.getVideo();
                if (entity != null && entity.size() != 0)
                {
                    playUrl = entity.get(0).getVideo();
                }
                else
                {
                    playUrl = null;
                }
                buildStreamList();
                if (firstLoad)
                {
                    shotScrollView.setVisibility(View.VISIBLE);
                }

                // 这边需要判断一下是否列表改变切换播放地址
                if (isSameStream(entity, currentStreamUrl) && !firstLoad)
                {
                    if (needsReload)
                    {
                        playCurrentStream();
                    }
                    break;
                }
                else
                {
                    firstLoad = false;
                    currentStreamUrl = playUrl;
                }

                if (videoExpanded)
                {
                    break;
                }
                shotScrollView.setVisibility(View.GONE);
                statusBottomView.setVisibility(View.GONE);
                liveImage.setVisibility(View.GONE);
                imageTopLayout.setVisibility(View.GONE);
                player.setVisibility(View.VISIBLE);
                player.prepare();
                // VOD mode and video type 3 are set here; the line-list button is hidden.
                player.enableVodMode();
                player.setSurfaceViewListener(touchListener);
                player.setSurfaceViewBackground(null);
                tabPlayButton.setVisibility(View.GONE);
                player.setVideoType(3);
                player.setAutoDetectedVideoSize(true);

                player.setAspectRatio(null);
                playCurrentStream();
                scheduleHideControls();
                break;
            // An unknown code clears the stream state so that a later playable status starts
            // fresh.
            default:
                firstLoad = false;
                videoExpanded = false;
                currentStreamUrl = null;
                break;
        }
    }

    /**
     * Uses the m3u8 field under status 3 and the video field otherwise. It returns true as soon as
     * any entry matches url. A null list, a null url or a list with no match gives false.
     */
    private boolean isSameStream(List<LiveCommonEntity> commonEntity, String url)
    {
        String playUrl;
        boolean flag = false;
        int status = liveDetail.getStatus();
        for (int i = 0; commonEntity != null && i < commonEntity.size(); i++)
        {
            if (status == 3)
            {
                playUrl = commonEntity.get(i).getM3u8();
            }
            else
            {
                playUrl = commonEntity.get(i).getVideo();
            }
            if (playUrl != null && playUrl.equals(url))
            {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Removing before posting keeps at most one hide task pending, so each call restarts the full
     * five seconds.
     */
    private void scheduleHideControls()
    {
        handler.removeCallbacks(hideControlsTask);
        handler.postDelayed(hideControlsTask, 5000);
    }

    /**
     * The third argument is true only for status 3, and danmaku is enabled only for status 3 with
     * barrage 1. Video type is 2 for status 3 and 3 otherwise. needsReload is cleared before
     * start, so a later onPlayerReady can set it again.
     */
    private void playCurrentStream()
    {
        player.setVideoSource(currentStreamUrl, liveDetail.getTitle(),
                liveDetail.getStatus() == 3, liveDetail.getBarrage() == 1 && liveDetail.getStatus() == 3);
        if (liveDetail.getStatus() == 3)
            player.setVideoType(2);
        else
            player.setVideoType(3);
        needsReload = false;
        player.start();
    }

    /**
     * Removing first keeps at most one poll queued, however many responses call this.
     */
    private void scheduleReload()
    {
        handler.removeCallbacks(reloadTask);
        handler.postDelayed(reloadTask, 10000); // reload periodically in order to get the status
    }

    private Runnable reloadTask = new Runnable()
    {
        @Override
        public void run()
        {
            requestLiveDetail();
        }
    };

    /*
     * Loads small preview images for multiple streams.
     */
    private Runnable refreshImagesTask = new Runnable()
    {
        @Override
        public void run()
        {
            // The repost sits inside this check, so the refresh stops once there is no detail or
            // the line map is empty. onPause also clears it with the rest of the handler.
            if (liveDetail != null && streamViews != null && streamViews.size() != 0)
            {
                List<LiveCommonEntity> commonEntity = null;
                int status = liveDetail.getStatus();
                if (status == 3)
                {
                    commonEntity = liveDetail.getStream();
                }
                else
                {
                    commonEntity = liveDetail.getVideo();
                }

                for (int i = 0; i < commonEntity.size(); i++)
                {

                    // Status 3 rows use the entry's image, other statuses its thumb; both skip the
                    // disk cache, so a new frame can be fetched each minute.
                    String url = status == 3 ?
                            commonEntity.get(i).getImage() :
                            commonEntity.get(i).getThumb();
                    // Child 0 of each inflated row is taken as its ImageView.
                    ViewGroup viewGroup = streamViews.valueAt(i);
                    ImageView image = (ImageView) viewGroup.getChildAt(0);
                    ImageLoader.displayImage(DetailLiveActivity.this, url, image, R.drawable.loadfail_big_default_bg,
                            ImageOptionsUtils.getNoDiskCacheOption());
                }
                handler.postDelayed(this, 60000); // keep refreshing the image every minute
            }
        }
    };

    private void buildStreamList()
    {
        int status = liveDetail.getStatus();
        List<LiveCommonEntity> commonEntity = null;
        if (status == 3)
        {
            commonEntity = liveDetail.getStream();
        }
        else
        {
            commonEntity = liveDetail.getVideo();
        }
        if (commonEntity == null)
        {
            return;
        }

        // one stream automatically starts playback
        // and does not need a list of streams
        if (commonEntity.size() > 0 && currentStreamUrl == null)
        {
            currentStreamUrl = status == 3 ?
                    commonEntity.get(0).getM3u8() :
                    commonEntity.get(0).getVideo();
        }
        if (commonEntity.size() > 1)
        {
            // The list is rebuilt from scratch on each call, so rows and map keys from an earlier
            // poll do not linger.
            shotScrollView.removeAllViews();
            streamViews.clear();
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(0); // transparent
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            params.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.DIMEN_10DP), 0);
            layout.setLayoutParams(params);
            for (int i = 0; i < commonEntity.size(); i++)
            {

                String playUrl = status == 3 ? commonEntity.get(i).getM3u8() : commonEntity.get(i).getVideo();
                ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.live_stream_layout, layout, false);
                TextView live_line_title = viewGroup.findViewById(R.id.live_line_title);
                live_line_title.setText(String.format(getString(R.string.live_line), i + 1));
                TextView live_stream_title = viewGroup.findViewById(R.id.live_stream_title);
                live_stream_title.setText(commonEntity.get(i).getTitle());
                // The row whose URL equals the current one is highlighted.
                setStreamItemSelected(viewGroup, playUrl != null && playUrl.equals(currentStreamUrl));
                viewGroup.setTag(commonEntity.get(i));
                streamViews.put(playUrl + i, viewGroup);
                // The loop index is copied into a final local so each row's click handler gets its
                // own position.
                final int index = i;
                viewGroup.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onStreamItemClick(v, index);
                    }
                });
                layout.addView(viewGroup);
            }
            shotScrollView.addView(layout);
        }
        else
        {
            // With one entry or none, the list is hidden; the old map entries stay until a later
            // call with two or more entries clears them.
            shotScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the play marker's space, so selected and unselected rows
     * keep the same layout.
     */
    private void setStreamItemSelected(View view, boolean isSelected)
    {
        View live_stream_play = view.findViewById(R.id.live_stream_play);
        if (isSelected)
        {
            live_stream_play.setVisibility(View.VISIBLE);
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.live_stream_rectangle_selected));
        }
        else
        {
            live_stream_play.setVisibility(View.INVISIBLE);
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.live_stream_rectangle_unselected));
        }
    }

    /**
     * Takes the entry from the row's tag and selects rows by the key URL plus index. Example: URL
     * "x" at index 1 matches only key "x1", so another row with the same URL stays unselected. The
     * player is stopped and restarted on the new source.
     */
    private void onStreamItemClick(View v, int index)
    {
        LiveCommonEntity commonEntity = (LiveCommonEntity) v.getTag();
        currentStreamUrl = liveDetail.getStatus() == 3 ? commonEntity.getM3u8() : commonEntity.getVideo();
        for (Map.Entry<String, ViewGroup> entry : streamViews.entrySet())
        {
            if (!entry.getKey().equals(currentStreamUrl + index))
            {
                setStreamItemSelected(entry.getValue(), false);
                continue;
            }
            setStreamItemSelected(entry.getValue(), true);
        }
        player.stop();
        player.setVideoSource(currentStreamUrl, liveDetail.getTitle(),
                liveDetail.getStatus() == 3, liveDetail.getBarrage() == 1 && liveDetail.getStatus() == 3);
        player.start();
    }

    /**
     * Registers by method name: EBLiveStateEntity events go to updateLiveStatus and
     * EBVideoPlayStatusEntity events to updateState.
     */
    private void registerEventBus()
    {
        EventBus.getDefault().register(this, "updateLiveStatus", EBLiveStateEntity.class);
        EventBus.getDefault().register(this, "updateState", EBVideoPlayStatusEntity.class);
    }

    public void unregisterEventBus()
    {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.live_like_count:
                // A like is counted once per page. When logged in, the icon and counter change at
                // once, before the server digg and the favorite save.
                if (liked)
                    ToastUtils.show(this, getResources().getString(R.string.live_no_more_digg));
                else
                {
                    if (ActivityUtils.isLogin(this))
                    {
                        liked = true;
                        likeCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.all_media_live_like_checked),
                                null, null, null);
                        likeCountView.setText(++diggCount + "");
                        diggLive();
                        updateFavorite();
                    }
                    else
                    {
                        showLoginDialog();
                    }
                }
                break;
            case R.id.live_share_count:
            case R.id.live_share:
            // Sharing needs a detail with a non-empty share URL. The share sheet opens and the
            // share is reported to the server.
            case R.id.video_share:
                if (liveDetail != null && !StringUtils.isEmpty(liveDetail.getShareurl()))
                {
                    bottomView.showShare();
                    shareLive();
                }
                break;
            case R.id.allmedialive_video_spread_layout:
                toggleVideoSpread();
                break;
            case R.id.allmedialive_desc_spread_layout:
                // A true flag removes the line limit; a false one clamps the text to two lines and
                // switches the icon.
                if (descExpanded)
                {
                    descExpanded = false;
                    descText.setMaxLines(Integer.MAX_VALUE);
                    descSpreadIcon.setImageResource(R.drawable.all_media_live_spread);
                }
                else
                {
                    descExpanded = true;
                    descText.setMaxLines(2);
                    descSpreadIcon.setImageResource(R.drawable.all_media_live_expand);
                }
                break;
            case R.id.live_tab_play:
                toggleVideoSpread();
                break;
            case R.id.allmedialive_studio:
                currentTab = 0;
                studioTab.select();
                chatRoomTab.unselect();
                relatedTab.unselect();
                switchTabFragment();
                break;
            case R.id.allmedialive_chat_room:
            case R.id.threemode_comments_click:
                currentTab = 1;
                studioTab.unselect();
                chatRoomTab.select();
                relatedTab.unselect();
                switchTabFragment();
                break;
            case R.id.allmedialive_related:
                currentTab = 2;
                studioTab.unselect();
                chatRoomTab.unselect();
                relatedTab.select();
                switchTabFragment();
                break;
            // Every back control leaves landscape first and closes the page only in portrait.
            case R.id.iv_fail_videoback:
            case R.id.iv_videoback:
            case R.id.live_back:
                if (fullscreen)
                {
                    changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                else
                {
                    finishActi(this, 1);
                }
                break;
            // The zoom control toggles between landscape and portrait.
            case R.id.viewzoom:
                if (fullscreen)
                {
                    changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                else
                {
                    changeOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            // Needs a loaded detail for the live id. Request code 500 is matched in
            // onActivityResult.
            case R.id.threemode_ll:
                Intent comments = new Intent(this, LiveReplyCommentActivity.class);
                comments.putExtra("liveid", liveDetail.getLiveid());
                comments.putExtra("shareSiteId", newsItem.getSiteid());
                startActivityForResult(comments, 500);
                break;
            default:
                break;
        }

    }

    /**
     * Offers to open the login screen; the negative button only dismisses the dialog.
     */
    private void showLoginDialog()
    {
        DialogUtils.getInstance(this).createAlertDialog(null, getString(R.string.please_login),
                getString(R.string.login), null, new DialogUtils.OnAlertDialogListener()
                {
                    @Override
                    public void onPositiveClick(Dialog dialog, View v)
                    {
                        dialog.dismiss();
                        ActivityUtils.startLoginActivity(DetailLiveActivity.this, LoginType.LOGIN);
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog, View v)
                    {
                        dialog.dismiss();
                    }
                }).show();
    }

    @SuppressLint("NewApi")
    private void toggleVideoSpread()
    {
        if (liveDetail == null)
        {
            return;
        }
        if (videoExpanded)
        {
            videoExpanded = false;
            videoSpreadIcon.setImageResource(R.drawable.all_media_live_spread);
            if (liveDetail.getStatus() == 3 || liveDetail.getStatus() == 5)
            {
                player.setShutterViewVisibility(View.GONE);
                shotScrollView.setVisibility(View.VISIBLE);
                tabPlayButton.setVisibility(View.GONE);
                player.resume();
            }
            else
            {
                imageShutterView.setVisibility(View.GONE);
            }
            scheduleHideControls();
            animateInfoPanel(false);
        }
        else
        {
            videoExpanded = true;
            videoSpreadIcon.setImageResource(R.drawable.all_media_live_expand);
            if (liveDetail.getStatus() == 3 || liveDetail.getStatus() == 5)
            {
                player.setShutterViewVisibility(View.VISIBLE);
                shotScrollView.setVisibility(View.GONE);
                tabPlayButton.setVisibility(View.VISIBLE);
                player.pause(true);
                player.showControls();
            }
            else
            {
                imageShutterView.setVisibility(View.VISIBLE);
                ViewUtil.EntryFromTop(DetailLiveActivity.this, imageTopLayout);
            }
            // The hide timer is cancelled so controls and overlay stay visible while folded;
            // unfolding starts it again.
            handler.removeCallbacks(hideControlsTask);
            animateInfoPanel(true);
        }
    }

    /**
     * Animates the top margin of videoOtherLayout over 300 ms, e.g. 0 to -120 px when sliding out
     * with slideDistancePx 120, and back. The layout params must be RelativeLayout.LayoutParams,
     * or the cast throws.
     */
    private void animateInfoPanel(boolean out)
    {
        ValueAnimator animator;
        if (out)
        {
            animator = ValueAnimator.ofInt(0, -slideDistancePx);
        }
        else
        {
            animator = ValueAnimator.ofInt(-slideDistancePx, 0);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int animatorValue = (int) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoOtherLayout.getLayoutParams();
                params.setMargins(0, animatorValue, 0, 0);
                videoOtherLayout.setLayoutParams(params);
            }
        });
        animator.setDuration(300);
        animator.setTarget(videoOtherLayout);
        animator.start();
    }

    /**
     * Sends the statistics request for the given URL; it is used on first render and after a like.
     */
    public void reportPlayStart(String statUrl)
    {
        CTMediaCloudRequest.getInstance().requestStartTJ(statUrl);
    }

    /**
     * The share counter rises only when the response carries a non-null staturl. Failures are
     * ignored.
     */
    public void shareLive()
    {
        CTMediaCloudRequest.getInstance().liveShare(
                newsItem.getContentid(),
                liveDetail.getLiveid() + "",
                newsItem.getSiteid(),
                LiveCommonEntity.class, new CmsSubscriber(this)
                {
                    @Override
                    public void onSuccess(Object result)
                    {
                        handleShareResult((LiveCommonEntity) result);
                    }

                    public void handleShareResult(LiveCommonEntity entity)
                    {
                        if (entity != null && entity.getStaturl() != null)
                        {
                            shareCountView.setText(++shareCount + "");
                        }
                    }

                    @Override
                    public void onFailure(String errStr)
                    {
                    }
                });
    }

    /**
     * Records the like on the server. When the response has a non-empty staturl, it is reported
     * through reportPlayStart.
     */
    public void diggLive()
    {
        CTMediaCloudRequest.getInstance().liveDigg(
                newsItem.getSiteid(),
                newsItem.getContentid(), liveDetail.getLiveid(),
                AccountUtils.getMemberId(this), "",
                LiveCommonEntity.class, new CmsSubscriber(this)
                {
                    @Override
                    public void onSuccess(Object result)
                    {
                        handleDiggResult((LiveCommonEntity) result);
                    }

                    public void handleDiggResult(LiveCommonEntity entity)
                    {
                        if (entity != null && !StringUtils.isEmpty(entity.getStaturl()))
                        {
                            reportPlayStart(entity.getStaturl());
                        }

                    }

                    @Override
                    public void onFailure(String errStr)
                    {
                    }
                });
    }

    /**
     * Receives connectivity changes and passes them to the player only while the page is active
     * and playing status 3 or 5.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (player != null && liveDetail != null &&
                    (liveDetail.getStatus() == 3 ||
                            liveDetail.getStatus() == 5) && !paused)
            {
                player.onNetworkChanged();
            }
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_CLEAR_PLAYER));
        if (player != null)
        {
            player.stop();
            player.release();
        }
        cancelApiRequest(requestClient);
        if (handler != null) handler.removeCallbacksAndMessages(null);
        // A page without an item stops initData before the receiver and the wake lock are set up.
        if (wakeLock != null) unregisterReceiver(networkReceiver);
        stopService(new Intent(this, AudioPlayerService.class));

        unregisterEventBus();
    }

    /**
     * Pauses this player when a player with another owner reports that it is playing.
     */
    public void updateState(EBVideoPlayStatusEntity entity)
    {
        if (entity != null)
        {
            if (entity.isPlaying && !DetailLiveActivity.class.getName().equals(entity.owner))
            {
                if (player != null)
                {
                    player.pause(true);
                }
            }
        }
    }

    /**
     * Code 1 pauses the player. Code 3 raises the like counter locally only, and the next render
     * replaces it with the server value.
     */
    public void updateLiveStatus(EBLiveStateEntity entity)
    {
        switch (entity.liveStatus)
        {
            case 1:
                if (player != null)
                {
                    player.pause(true);
                }
                break;
            case 3:
                if (likeCountView != null)
                {
                    likeCountView.setText(++diggCount + "");
                }
                break;
            default:
                break;
        }

    }

    /**
     * Only the landscape and portrait constants are acted on; any other value is ignored.
     */
    private void changeOrientation(int orientation)
    {
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        {
            enterLandscape();
        }
        else if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        {
            exitLandscape();
        }
    }

    /**
     * Hides the comment area, makes the player fill its parent and sets the window to fullscreen.
     */
    private void enterLandscape()
    {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        fullscreen = true;
        findView(R.id.live_comment_layout).setVisibility(View.GONE);
        android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
                android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
        player.setLayoutParams(params);

        player.enterFullScreen();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Restores the player height from the video's aspect ratio, e.g. width 1080 with a 1280x720
     * video gives 1080 * 0.5625 = 607 px.
     */
    private void exitLandscape()
    {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        fullscreen = false;
        findView(R.id.live_comment_layout).setVisibility(View.VISIBLE);
        android.widget.RelativeLayout.LayoutParams params = null;
        if (videoSize != null)
        {
            params = new android.widget.RelativeLayout.LayoutParams(
                    (int) (screenWidth), (int) (screenWidth * ((float) videoSize.getHeight() / videoSize.getWidth())));
        }
        else
        {
            params = new android.widget.RelativeLayout.LayoutParams(
                    (int) screenWidth, (int) getResources().getDimension(R.dimen.DIMEN_200DP));
        }

        player.setLayoutParams(params);
        player.exitFullScreen();

        // Only the FULLSCREEN bit is in the mask, and the value lacks it, so this clears
        // fullscreen and leaves LAYOUT_NO_LIMITS unchanged.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (fullscreen)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                exitLandscape();
            }
            else
                finishActi(this, 1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case 500:
                    if (data != null && data.getBooleanExtra("isState", false))
                    {
                        ToastUtils.show(this, getResources().getString(R.string.broke_comment_commit));
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        paused = true;
        wakeLock.release();
        if (player != null)
        {
            wasPlaying = player.isPlaying();
            player.pause(true);
        }

        EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_PAUSE));
        if (studioFragment != null)
            studioFragment.onTabPauseFragment();

        if (chatFragment != null)
        {
            chatFragment.onTabPauseFragment();
        }
        if (relatedFragment != null)
            relatedFragment.onFragmentPause();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        paused = false;
        wakeLock.acquire();
        if (player != null && wasPlaying)
            player.resume();
        requestLiveDetail();
        if (studioFragment != null)
            studioFragment.onTabResumeFragment();
        if (chatFragment != null)
        {
            chatFragment.onTabResumeFragment();
        }
        if (relatedFragment != null)
            relatedFragment.onFragmentResume();
    }

    @Override
    public void onDanmakuBatch(final String[] content)
    {
        if (player != null && content != null)
        {
            for (int i = 0; i < content.length; i++)
            {
                String line = content[i];
                // show the lines one after another, two seconds apart
                player.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        player.addDanmaku(line, false);
                    }
                }, i * 2000);

            }
        }
    }

    @Override
    public void onPlayerReady()
    {
        needsReload = true;
    }

    @Override
    public void onPlayerStopped()
    {
        if (player != null)
            player.reset();
    }

    /**
     * Touch-down position for swipe detection.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Minimum rightward travel in pixels that closes the page.
     */
    private int swipeThreshold = 200;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // a horizontal swipe to the right closes the page
                if (Math.abs(ev.getX() - touchDownX) > Math.abs(ev.getY() - touchDownY))
                {
                    if (ev.getX() - touchDownX > swipeThreshold)
                    {
                        finishActi(this, 1);
                        AnimationUtil.setAcitiityAnimation(this, 1);
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

}
