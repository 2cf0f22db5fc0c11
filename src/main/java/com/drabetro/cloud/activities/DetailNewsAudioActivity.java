/*
 * Shows one audio news item from a list, loading its detail either from a locally saved copy under
 * "audiodata" or by a network request. It then builds an album audio view with a web description,
 * a bottom action bar and a toolbar. initData reads the intent extras and decides whether the
 * saved detail can be reused. afterViewInit registers for player events, starts
 * AudioPlayerService, and then either replays the saved detail through onSuccess or calls
 * openNews. The fields position, currentItem and loading are shared by prev/next, reload, album
 * changes and in-page links, which all go through openNews and prepareLoading. The player service
 * is driven by posting EBAudioServiceEntity events on EventBus.
 */
package com.drabetro.cloud.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.helper.CommentManager;
import com.drabetro.cloud.helper.NewsActionHandler;
import com.drabetro.cloud.request.AudioPlayerManager;
import com.drabetro.cloud.request.callback.NewsDetailCallback;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.base.TemplateManager;
import com.drabetro.cloud.jssdk.JsSdk;
import com.drabetro.cloud.database.ReadRecordManager;
import com.drabetro.cloud.entities.EBAudioConModeEntity;
import com.drabetro.cloud.entities.EBAudioServiceEntity;
import com.drabetro.cloud.entities.EBAudioUIEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsDetailEntity;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.listener.AudioPlayerType;
import com.drabetro.cloud.listener.PositionChangeEvent;
import com.drabetro.cloud.service.AudioPlayerService;
import com.drabetro.cloud.utils.ScreenUtils;
import com.drabetro.cloud.views.AlbumsAudioView;
import com.drabetro.cloud.views.NewsDetailBottomViewNew;
import com.drabetro.cloud.views.NewsDetailHelper;
import com.drabetro.cloud.webview.BaseWebViewClient;
import com.drabetro.shaoxing.R;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

import de.greenrobot.event.EventBus;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DetailNewsAudioActivity extends BaseActivity implements NewsDetailCallback {
    /**
     * List passed in the "entity" extra; its items are read by index using position.
     */
    NewsItemEntity newsListEntity;
    NewItem currentItem;
    /**
     * Index into newsListEntity.getLists() that picks currentItem; playPrevious and playNext move
     * it, and onSuccess stamps it into the detail's item ID.
     */
    int position;
    private NewsDetailEntity detailEntity;
    private NewsDetailBottomViewNew bottomView;
    private NewsDetailHelper toolbarView;
    private RelativeLayout contentContainer;
    private RelativeLayout bigImageLayout;
    private ProgressBar progressBar;
    /**
     * Detail read from "audiodata" in initData; null when nothing was saved.
     */
    private NewsDetailEntity cachedEntity;
    private AlbumsAudioView albumsView;
    private ImageView loadImage;
    private ProgressBar loadProgress;
    private TextView loadText;
    private com.loopj.android.http.AsyncHttpClient apiRequest;
    /**
     * Replaced from TemplateManager in initData; values 1 and 3 turn on comment count refreshes
     * and turn off bottom operations once a detail loads.
     */
    private int navType = 2;
    private int modeId;

    private boolean favorited;
    private boolean canComment;
    /**
     * True from prepareLoading until onSuccess or onFailure, so prev/next and the retry tap do
     * nothing while a detail is loading.
     */
    private boolean loading;
    private AudioPlayerManager audioPlayerManager;
    private boolean autoPlay;
    private float contentHeight;
    private boolean hasPrevNext;
    private boolean pending = false;
    /**
     * Playback offset from the "currentPosition" extra; onSuccess posts it as one seek and then
     * resets it to 0.
     */
    private int seekPosition;
    /**
     * Set in initData; afterViewInit uses it to choose between replaying cachedEntity and starting
     * a request.
     */
    private boolean hasCachedAudio;
    private JsSdk jsSdk;


    @Override
    protected int getLayoutId() {
        return R.layout.aty_newsitemdetail;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        Bundle bundle = getIntent().getExtras();
        // Loaded before the extras are read so the reuse check below can compare it with the item
        // about to be shown.
        cachedEntity = (NewsDetailEntity) AppUtil.loadDataFromLocate(getApplicationContext(), "audiodata");
        canComment = ActivityUtils.isCanComment(this);
        ActivityUtils.initShareSDKData(this);
        if (bundle != null) {
            seekPosition = getIntent().getExtras().getInt("currentPosition", 0);
            newsListEntity = (NewsItemEntity) bundle.getSerializable("entity");
            // -1 when the extra is absent; the event-driven restart in onUpdateUI passes 5.
            modeId = bundle.getInt("modeID", -1);
            autoPlay = bundle.getBoolean("isAutoPlay", false);
            if (newsListEntity != null) {
                position = newsListEntity.getPosition();
                // The list's own stored position must be a valid index into getLists(), because it
                // is used without a bounds check.
                currentItem = newsListEntity.getLists().get(position);

                // Reuse the cached detail only when it belongs to the same list position and item
                if (cachedEntity != null){
                    // onSuccess stamps every loaded entity with position + "", so a saved detail is
                    // reused only when this screen reopens at the same index with the same content.
                    if (cachedEntity.getItemID().equals(position+"") && currentItem.getContentid().equals(cachedEntity.getContentid() + "")){
                        hasCachedAudio = true;
                    }
                    else{
                        // A cached detail for another position or item is stale, so the player is cleared
                        // and the stored copy dropped before a fresh request is made.
                        clearPlayer();
                        AppUtil.saveDataToLocate(getApplicationContext(), "audiodata", null);
                        hasCachedAudio = false;
                    }
                }
                else{
                    clearPlayer();
                    AppUtil.saveDataToLocate(getApplicationContext(), "audiodata", null);
                    hasCachedAudio = false;
                }
                navType = TemplateManager.getNavType(this);
                audioPlayerManager = AudioPlayerManager.getInstance();
            } else {
                // Without a list there is nothing to show, so the screen finishes.
                finishActi(this, 1);
            }
        } else {
            finishActi(this, 1);
        }
    }

    @Override
    protected void initView() {
        toolbarView = new NewsDetailHelper(this, this, navType, modeId);
        bottomView = findView(R.id.newsdetail_bottom_layout);
        bottomView.bindNewsItem(navType, currentItem);
        initBottomListener();

        contentContainer = findView(R.id.newsdetail_content);
        progressBar = findView(R.id.newsdetail_progress);
        bigImageLayout = findView(R.id.news_content_BigImageView);
        // This layout is the loading/failure overlay, and tapping it retries the load of the
        // current position (see onClick).
        bigImageLayout.setOnClickListener(this);
        bigImageLayout.setOnTouchListener(this);
        loadImage = findView(R.id.add_load_image);
        loadProgress = findView(R.id.add_load_progress);
        loadText = findView(R.id.add_load_text);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any exception while refreshing is only printed, so resuming the screen cannot fail here.
        try {
            if (navType == 1){
                if (newsListEntity != null) {
                    // A topic ID of 0 means no comment topic is known yet; openNews resets it to 0
                    // for each new item.
                    if (bottomView != null && bottomView.getTopicId() != 0) {
                        refreshCommentCount();
                    }
                }
            }
            if (navType == 3){
                if (newsListEntity != null) {
                    if (bottomView != null && bottomView.getTopicId() != 0) {
                        refreshCommentCount();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    // Leaves the page only when the bottom view allows going back
    private void handleBack(int finishCode) {
        int appid = currentItem.getAppid();
        if (appid == 10 || appid == 11) {
            if (!bottomView.isBackAllowed()) {
                return;
            }
        }
        if (!bottomView.isBackAllowed()) {
            return;
        }
        // Passing true lets releaseAudio clear the player and the saved detail when the album view
        // asks for it, before the screen finishes.
        releaseAudio(true);
        finishActi(this, finishCode);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.newsdetail_top_back:
            case R.id.three_newsdetail_top_back:
                handleBack(1);
                break;
            case R.id.newsdetail_top_close:
                // Close skips the isBackAllowed check that back goes through.
                releaseAudio(true);
                finishActi(this, 1);
                break;
            case R.id.three_newsdetail_top_more:
                bottomView.showMoreMenu();
                break;
            case R.id.newsdetail_top_commentnum:
                bottomView.openComment();
                break;
            case R.id.news_content_BigImageView:
                // Retry reopens the item at the current position, and only when no load is in
                // progress.
                if (newsListEntity != null && !loading) {
                    currentItem = newsListEntity.getLists().get(position);
                    openNews(currentItem, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The spinner is shown only for R.drawable.loading; any other drawable is shown as a static
     * image, and the text is set in both cases.
     */
    private void showLoadState(int drawableId, int stringId) {
        if (drawableId == R.drawable.loading) {
            loadProgress.setVisibility(View.VISIBLE);
            loadImage.setVisibility(View.GONE);
        } else {
            loadImage.setVisibility(View.VISIBLE);
            loadProgress.setVisibility(View.GONE);
            loadImage.setImageResource(drawableId);
        }
        loadText.setText(stringId);
    }

    public void refreshCommentCount() {
        if (bottomView.isCommentEnabled()) {
            String content_id = currentItem.getContentid() + "";
            // Asks for page 1 with 15 entries for the current topic, but only the total cmt_sum
            // from the reply is used.
            CommentManager.loadComments(activity, false, bottomView.getTopicId(), content_id, 1, 15,
                    currentItem.getAppid(), new CommentManager.CommentLoadCallback() {
                        @Override
                        public void onLoaded(boolean isFirst, TopicLoadResp data) {
                            // Comment permission is checked again when the reply arrives, not only
                            // when the request is sent.
                            if (ActivityUtils.isCanComment(activity)) {
                                if (data != null) {
                                    toolbarView.setCommentCount(data.cmt_sum);
                                    bottomView.setCommentNums(data.cmt_sum);
                                    if (navType == 3) {
                                        bottomView.setCommentNums(data.cmt_sum);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(String errStr) {
                        }
                    });
        }
    }


    @Override
    protected void afterViewInit() {
        int screenHeight = ScreenUtils.getScreenHeight(this);
        // Three quarters of the screen height, e.g. 1920 px gives 1440.0.
        contentHeight = (float) (screenHeight * 0.75);
        // The same method name is registered for two event types, and the onUpdateUI overload is
        // picked by the argument type.
        EventBus.getDefault().register(this, "onUpdateUI", EBAudioUIEntity.class);
        Intent intent = new Intent(this, AudioPlayerService.class);
        intent.putExtra("hasNotification", true);
        intent.putExtra("isUpdateProgress", true);
        intent.putExtra("isContinue", true);
        startService(intent);
        EventBus.getDefault().register(this, "onUpdateUI", EBAudioConModeEntity.class);
        // The saved path goes through prepareLoading and then straight into onSuccess with no
        // request, so the same UI steps run as for a network load.
        if (hasCachedAudio){
            prepareLoading(currentItem, false);
            onSuccess(cachedEntity);
        } else {
            if (newsListEntity != null){
                openNews(currentItem, false);
            }
        }
    }

    public void onUpdateUI(EBAudioUIEntity data){
        if (albumsView != null) {
            albumsView.updateUI(data);
        }
    }

    // Restarts this screen for the list sent with the play mode change
    public void onUpdateUI(EBAudioConModeEntity data){
        // Unregistering before finishing stops further events from reaching this instance; the new
        // instance autoplays the list carried by the event, with modeID 5.
        EventBus.getDefault().unregister(this);
        finishActi(this, 1);
        NewsItemEntity newsItemEntity = data.newsItemEntity;
        Bundle bundle = new Bundle();
        bundle.putSerializable("entity", newsItemEntity);
        bundle.putBoolean("isAutoPlay", true);
        Intent intent  = new Intent();
        intent.setClass(this, DetailNewsAudioActivity.class);
        bundle.putInt("modeID", 5);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openNews(NewItem newItem, boolean isAblum) {
        // Clearing the topic ID keeps the previous item's comment topic from being used for the
        // new one.
        bottomView.setTopicId(0);
        prepareLoading(newItem, isAblum);
        int appId = newItem.getAppid();
        switch (appId) {
            case 5:
                // Kept so onDestroy can cancel it; the reply arrives at onSuccess or onFailure
                // through this activity as the callback.
                apiRequest = audioPlayerManager.requestAudioDetail(this, newItem.getContentid(), newItem.getSiteid(), this);
                break;
            default:
                // Any appid other than 5 is shown by another detail screen: the list is passed on
                // at the current position and this screen finishes.
                if (newsListEntity != null) {
                    Bundle bundle = new Bundle();
                    newsListEntity.setPosition(position);
                    bundle.putSerializable("entity", newsListEntity);
                    ActivityUtils.startNewsDetailActivity(this, appId, new Intent(), bundle, newItem, true);
                    finishActi(this, 1);
                }
                break;
        }
    }

    private void prepareLoading(NewItem newItem, boolean isAblum) {
        favorited = ReadRecordManager.isFavorited(this, newItem.getContentid());
        // Passing false only detaches the previous album view from the container, so a new one can
        // be added without stacking; the player is not cleared.
        releaseAudio(false);
        loading = true;
        progressBar.setVisibility(View.GONE);
        bigImageLayout.setVisibility(View.VISIBLE);
        showLoadState(R.drawable.loading, R.string.loading);
    }

    @Override
    public void onFailure(String errorSr) {
        loading = false;
        progressBar.setVisibility(View.GONE);
        bigImageLayout.setVisibility(View.VISIBLE);
        showLoadState(R.drawable.loading_cup, R.string.load_fail);
    }

    @Override
    public void onSuccess(NewsDetailEntity entity) {
        loading = false;
        if (entity != null) {
            // The stamped position is what initData later compares to decide whether the saved
            // detail can be reused.
            entity.setItemID(position + "");
            detailEntity = entity;
            // The progress bar stays visible until onWebPageLoaded hides it when the description
            // page finishes.
            progressBar.setVisibility(View.VISIBLE);
            bigImageLayout.setVisibility(View.GONE);
            int appId = currentItem.getAppid();

            if (!StringUtils.isEmpty(detailEntity.getStat_url())) {
                audioPlayerManager.requestStatUrl(activity, null, detailEntity.getStat_url());
            }
            switch (appId) {
                case 5:
                    // True when either neighbour exists; both null gives an album view without
                    // prev/next.
                    hasPrevNext = entity.getPrev() != null || entity.getNext() != null;
                    albumsView = new AlbumsAudioView(this, hasPrevNext);
                    jsSdk = new JsSdk(this, albumsView.getAudioDescribe());
                    NewsAudioWebViewClient newsWebViewClient = new NewsAudioWebViewClient(activity,jsSdk,progressBar);
                    albumsView.setNewsWebViewClient(newsWebViewClient);
                    albumsView.setnavType(navType);
                    albumsView.getAudioDesWeb().setOnTouchListener(DetailNewsAudioActivity.this);
                    // Choosing another track releases the service and loads that ID as an appid 5
                    // item; position is left unchanged, so onSuccess stamps the same index.
                    albumsView.setIChangAudioListener(new AudioChangeListener() {
                        @Override
                        public void onAudioChange(String strID) {
                            if (strID != null) {
                                EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_RELEASE));
                                currentItem = new NewItem(strID, 5);
                                openNews(currentItem, true);
                            }
                        }
                    });
                    // Index 0 places the album view below the container's other children.
                    contentContainer.addView(albumsView.getParentView(), 0);
                    albumsView.bindData(detailEntity, newsListEntity, autoPlay);
                    bottomView.bindContent(albumsView.getAudioDesWeb(), detailEntity, findViewById(R.id.newdetail_main));
                    // The seek is posted only after bindData, so the restored position applies to
                    // the audio just bound, once; 0 means play from the start.
                    if (seekPosition > 0){
                            EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_SEEK_TO, seekPosition));
                            seekPosition = 0;
                    }
                    break;
                default:
                    break;
            }
            ActivityUtils.getIntegarl(activity, "SYS_READ");
            // For navType 1 and 3 the bottom operations are turned off after each successful load.
            if (navType == 1 || navType == 3) {
                bottomView.setOperationEnabled(false);
            }
        } else {
            // A null detail shows the no-data state; loading is already false, so a retry tap
            // works.
            showLoadState(R.drawable.comment_nodata, R.string.load_fail_null);
        }
    }


    private void initBottomListener() {

        // The listener is an inner class of the bottom view, so it is created through the
        // bottomView instance.
        NewsDetailBottomViewNew.BottomViewListener newsDetailBottomViewListener =  bottomView.new BottomViewListener() {

            @Override
            public void onLikeClick() {
                // The like button is marked selected before the default like handling runs.
                findView(R.id.newsdetail_bottom_operation_zan).setSelected(true);
                super.onLikeClick();
            }

            @Override
            public void onPrevious() {
                playPrevious();
            }

            @Override
            public void onNext() {
                playNext();
            }

            @Override
            public void onReload() {
                if (newsListEntity != null) {
                    currentItem = newsListEntity.getLists().get(position);
                    openNews(currentItem, false);
                }
            }

            @Override
            public void onCommentRefresh() {
                refreshCommentCount();
            }
        };
        bottomView.setNewsDetailBottomViewListener(newsDetailBottomViewListener);
    }



    final void playPrevious() {
        if (newsListEntity != null && !loading) {
            // Index 0 has no previous item, so a toast is shown and nothing loads.
            if (position != 0) {
                position--;
                EventBus.getDefault().post(new PositionChangeEvent(position));
                if (albumsView != null) {
                    albumsView.reset();
                }
                currentItem = newsListEntity.getLists().get(position);
                openNews(currentItem, false);
            } else {
                showToast(R.string.no_more_news);
            }
        }
    }

    final void playNext() {
        if (newsListEntity != null && !loading) {
            // Example: with 5 items, positions 0 to 3 advance, and at 4 the toast is shown.
            if (position < newsListEntity.getLists().size() - 1) {
                position++;
                if (albumsView != null) {
                    albumsView.reset();
                }
                EventBus.getDefault().post(new PositionChangeEvent(position));
                currentItem = newsListEntity.getLists().get(position);
                openNews(currentItem, false);
            } else {
                showToast(R.string.no_more_news);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // A successful result for request code 500 refreshes the comment count, and only
                // for navType 1 or 3.
                case 500:
                    if (navType == 1) {
                        refreshCommentCount();
                    } else if (navType == 3) {
                        refreshCommentCount();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Returning false leaves fling gestures unconsumed.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The album view is released first, then any pending detail request is cancelled and event
        // delivery stops.
        if (albumsView != null) {
            albumsView.release();
            albumsView = null;
        }
        cancleApiRequest(this, apiRequest);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Nothing happens when no album view exists. With true, the player and saved detail are
     * cleared only when the album view reports it should be; with false, the view is only removed
     * from the container.
     */
    private void releaseAudio(boolean isOnDestory) {
        if (albumsView != null) {
            if (isOnDestory) {
                if (albumsView.shouldClearPlayer()) {
                    clearPlayer();
                    EventBus.getDefault().unregister(this);
                    AppUtil.saveDataToLocate(getApplicationContext(), "audiodata", null);
                }
            } else {
                contentContainer.removeView(albumsView.getParentView());
            }
        }
    }

    private void clearPlayer() {
        EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_CLEAR_PLAYER));
    }

    /**
     * Called by the album view with the content ID of the track to switch to; a null ID is
     * ignored.
     */
    public interface AudioChangeListener {
        void onAudioChange(String strID);
    }

    /**
     * Lets the base client run first, then sends clicked URLs to handleUrl and finished pages to
     * onWebPageLoaded.
     */
    public class NewsAudioWebViewClient extends BaseWebViewClient {
        public NewsAudioWebViewClient(Context context, JsSdk jsSdk, ProgressBar proBar_loading) {
            super(context, jsSdk, proBar_loading);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);
            handleUrl(url);
            // Returning false lets the WebView go on loading the URL itself after handleUrl has
            // acted on it.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            onWebPageLoaded(view);
        }

    }

    private void onWebPageLoaded(WebView view) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // NewsActionHandler gets the current item and bottom view once the description page has
        // loaded.
        NewsActionHandler.onPageLoaded(activity, currentItem, view, bottomView);
    }


    private void handleUrl(String url) {
        // Action types map to menu (1), favorite (2), font size (3), comments (4), and opening
        // content as appid 4 (5) or 5 (6). Type 5 leaves this screen through openNews's default
        // branch, type 6 loads here, and other types are ignored.
        NewsActionHandler.handleUrl(activity, currentItem, url, new NewsActionHandler.NewsActionCallback() {
            @Override
            public void onAction(int type, String contentId) {
                switch (type){
                    case 1:
                        bottomView.showMoreMenu();
                        break;
                    case 2:
                        bottomView.toggleFavorite();
                        break;
                    case 3:
                        bottomView.changeFontSize();
                        break;
                    case 4:
                        bottomView.openComment();
                        break;
                    case 5:
                        openNews(new NewItem(contentId, 4), true);
                        break;
                    case 6:
                        openNews(new NewItem(contentId, 5), true);
                        break;
                }
            }
        });
    }


}
