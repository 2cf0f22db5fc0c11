/*
 * Runs the bar under a detail screen. bindContent stores the web view and the detail, uses the
 * content id as the comment topic and asks the screen to refresh the count. Taps either go to the
 * BottomViewListener (previous, next, like, reload, comment refresh) or are handled here (comment
 * box, favourite, share, font size, more menu). The favourite state is read from and written to
 * ReadRecordManager under the content id as text. The last dialog opened is kept, so isBackAllowed
 * can close it.
 */
package com.drabetro.cloud.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.GlobalConfig;
import com.drabetro.cloud.database.ReadRecordManager;
import com.drabetro.cloud.entities.LiveCommonEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsDetailEntity;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.drabetro.shaoxing.R;
import com.sohu.cyan.android.sdk.http.CommentServiceClient;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

/**
 * The bar under a detail: previous and next, comment, like, favourite, share and the more menu.
 */
public class NewsDetailBottomViewNew extends LinearLayout implements View.OnClickListener {
    /**
     * Text zoom in percent. Index 0 is the start, so the first font change gives 125.
     */
    private static final int[] TEXT_ZOOMS = {100, 125, 150};
    private final TextView commentView;
    private final View zanView;
    private final View favoriteView;
    private final View moreView;
    private NewItem newItem;
    private NewsDetailEntity detail;
    private WebView webView;
    private int topicId;
    private int zoomIndex;
    private Dialog dialog;
    /**
     * onClick calls into it for previous, next, like and reload, so it must be set before those
     * taps.
     */
    private BottomViewListener listener;

    public NewsDetailBottomViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_news_bottom, this);
        commentView = findViewById(R.id.newsdetail_bottom_comment);
        zanView = findViewById(R.id.newsdetail_bottom_operation_zan);
        favoriteView = findViewById(R.id.newsdetail_bottom_favorite);
        moreView = findViewById(R.id.newsdetail_bottom_more);
        // Every bar button shares this view as its click handler, and onClick tells them apart by
        // id.
        for (int id : new int[]{R.id.newsdetail_bottom_previous, R.id.newsdetail_bottom_next, R.id.newsdetail_bottom_comment,
                R.id.newsdetail_bottom_operation_zan, R.id.newsdetail_bottom_favorite, R.id.newsdetail_bottom_share,
                R.id.newsdetail_bottom_more}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * What the bar's buttons ask of the screen; by default only the like does something.
     */
    public class BottomViewListener {

        /**
         * Sends the like of the bound detail.
         */
        public void onLikeClick() {
            // The like view is marked selected before the request, so onClick ignores further
            // taps. The callbacks are empty, so it stays selected even on failure.
            zanView.setSelected(true);
            // With no item bound, siteid is null. The live id is 0, the post id is empty, and the
            // int content id is sent as text.
            CTMediaCloudRequest.getInstance().liveDigg(newItem == null ? null : newItem.getSiteid(), detail.getContentid() + "", 0,
                    AccountUtils.getMemberId(getContext()), "", LiveCommonEntity.class, new CmsSubscriber(getContext()) {
                        @Override
                        public void onSuccess(Object data) {
                        }

                        @Override
                        public void onFailure(String msg) {
                        }
                    });
        }

        public void onPrevious() {
        }

        public void onNext() {
        }

        public void onReload() {
        }

        public void onCommentRefresh() {
        }
    }

    public void setNewsDetailBottomViewListener(BottomViewListener listener) {
        this.listener = listener;
    }

    /**
     * Nav type 3 has the more button in the toolbar instead.
     */
    public void bindNewsItem(int navType, NewItem item) {
        newItem = item;
        // Any other nav type shows the more button.
        moreView.setVisibility(navType == 3 ? GONE : VISIBLE);
    }

    public void setNewItem(NewItem item) {
        newItem = item;
    }

    /**
     * A live has its own comments and likes, and no page to zoom or reload: only favourite and
     * share stay.
     */
    public void setLiveMode() {
        // The five buttons are hidden with GONE, so they take no space in the layout.
        for (int id : new int[]{R.id.newsdetail_bottom_previous, R.id.newsdetail_bottom_next, R.id.newsdetail_bottom_comment,
                R.id.newsdetail_bottom_operation_zan, R.id.newsdetail_bottom_more}) {
            findViewById(id).setVisibility(GONE);
        }
    }

    /**
     * Binds a loaded detail shown in web: its comments topic is its content id, whose count the
     * screen is asked for.
     */
    public void bindContent(WebView web, NewsDetailEntity detail, View mainView) {
        webView = web;
        topicId = detail.getContentid();
        // A newly bound detail starts unliked.
        zanView.setSelected(false);
        setNewsDetail(web, detail, mainView);
        if (listener != null) {
            listener.onCommentRefresh();
        }
    }

    public void setNewsDetail(WebView web, NewsDetailEntity detail, View mainView) {
        this.detail = detail;
        if (detail != null) {
            // A null detail is stored but leaves the previous favourite state on the view.
            favoriteView.setSelected(ReadRecordManager.isFavorited(getContext(), detail.getContentid() + ""));
        }
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public void setCommentNums(int nums) {
        // The label is the comment string, a space and the count.
        commentView.setText(getContext().getString(R.string.comment) + " " + nums);
    }

    public void setOperationEnabled(boolean enabled) {
        zanView.setEnabled(enabled);
        favoriteView.setEnabled(enabled);
    }

    public boolean isCommentEnabled() {
        return ActivityUtils.isCanComment(getContext());
    }

    /**
     * False while a menu or the comment box is open; that tap closes it instead.
     */
    public boolean isBackAllowed() {
        // Only the last dialog opened is checked. It is closed, and the back press is consumed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.newsdetail_bottom_previous) {
            listener.onPrevious();
        } else if (id == R.id.newsdetail_bottom_next) {
            listener.onNext();
        } else if (id == R.id.newsdetail_bottom_comment) {
            openComment();
        } else if (id == R.id.newsdetail_bottom_operation_zan) {
            // A selected like view means this detail was already liked, and the tap is ignored. So
            // is a tap before any detail is bound.
            if (!v.isSelected() && detail != null) {
                listener.onLikeClick();
            }
        } else if (id == R.id.newsdetail_bottom_favorite) {
            toggleFavorite();
        } else if (id == R.id.newsdetail_bottom_share) {
            showShare();
        } else {
            // The only registered view left at this point is the more button.
            showMoreMenu();
        }
    }

    /**
     * Share, favourite, font size and reload.
     */
    public void showMoreMenu() {
        dialog = new AlertDialog.Builder(getContext()).setItems(R.array.more_menu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // which indexes R.array.more_menu: 0 share, 1 favourite, 2 font size, and anything
                // higher reloads.
                if (which == 0) {
                    showShare();
                } else if (which == 1) {
                    toggleFavorite();
                } else if (which == 2) {
                    changeFontSize();
                } else {
                    listener.onReload();
                }
            }
        }).show();
    }

    /**
     * A box for a new comment on the topic; a sent comment refreshes the count.
     */
    public void openComment() {
        // A topic id of 0, the field's default before any bindContent, or disabled comments mean
        // no box opens and nothing is reported.
        if (topicId == 0 || !isCommentEnabled()) {
            return;
        }
        final EditText input = new EditText(getContext());
        dialog = new AlertDialog.Builder(getContext()).setView(input).setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // The text is sent as typed, even when empty. On success the screen refreshes the
                // count, and a failure is ignored.
                CommentServiceClient.submitComment(getContext(), GlobalConfig.API_URL, topicId, input.getText().toString(),
                        new CommentServiceClient.Callback() {
                            @Override
                            public void onSuccess(TopicLoadResp resp) {
                                listener.onCommentRefresh();
                            }

                            @Override
                            public void onFailure(String msg) {
                            }
                        });
            }
        }).show();
    }

    public void toggleFavorite() {
        if (detail != null) {
            // The view is flipped first and its new state is then saved, so the view and
            // ReadRecordManager agree.
            favoriteView.setSelected(!favoriteView.isSelected());
            ReadRecordManager.setFavorited(getContext(), detail.getContentid() + "", favoriteView.isSelected());
        }
    }

    public void changeFontSize() {
        // The zoom cycles 100, 125, 150, then back to 100. The index advances even without a web
        // view, so the next page starts from the changed step.
        zoomIndex = (zoomIndex + 1) % TEXT_ZOOMS.length;
        if (webView != null) {
            webView.getSettings().setTextZoom(TEXT_ZOOMS[zoomIndex]);
        }
    }

    /**
     * The system share sheet with the detail's title and link.
     */
    public void showShare() {
        if (detail != null) {
            // The shared text is the title, a space and the share URL. The title is also the
            // subject and the chooser's heading.
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, detail.getTitle())
                    .putExtra(Intent.EXTRA_TEXT, detail.getTitle() + " " + detail.getShare_url());
            getContext().startActivity(Intent.createChooser(send, detail.getTitle()));
        }
    }
}
