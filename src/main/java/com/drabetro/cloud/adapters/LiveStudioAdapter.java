/*
 * Binds live posts into list rows, each a LiveItemView showing author, text, like box, time, a
 * mark icon, images, video or audio, and at most one nested reply. All rows read shared adapter
 * state: the one current audio clip, the likes map keyed by post id, and the top-zone map that
 * collapses pinned posts in the regular list. Audio taps post commands on the default EventBus,
 * and updateAudioState receives audio UI events until the owner calls unregisterEventBus. Likes
 * are sent through submitDigg and saved locally with FavoriteUtils. Pixel sizes for image grids
 * are computed once in the constructor.
 */
package com.drabetro.cloud.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.drabetro.cloud.activities.LiveReplyCommentActivity;
import com.drabetro.cloud.activities.LiveVideoPalyActivity;
import com.drabetro.cloud.activities.PicPreviewActivity;
import com.drabetro.cloud.request.AudioPlayerManager;
import com.drabetro.cloud.request.callback.LiveCommentCallback;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.EBAudioItemEntity;
import com.drabetro.cloud.entities.EBAudioServiceEntity;
import com.drabetro.cloud.entities.EBAudioUIEntity;
import com.drabetro.cloud.entities.EBLiveStateEntity;
import com.drabetro.cloud.entities.LiveCommonEntity;
import com.drabetro.cloud.entities.LiveMetaDataEntity;
import com.drabetro.cloud.helper.FavoriteUtils;
import com.drabetro.cloud.listener.AudioPlayerType;
import com.drabetro.cloud.listener.LoginType;
import com.drabetro.cloud.utils.ImageLoader;
import com.drabetro.cloud.utils.ScreenUtils;
import com.drabetro.cloud.views.CircleImageView;
import com.drabetro.shaoxing.R;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import de.greenrobot.event.EventBus;

public class LiveStudioAdapter extends BaseListAdapter<LiveMetaDataEntity> {

    private Activity activity;
    /**
     * When true the list is a studio feed: top-level rows show the like box, a replied post gets
     * the ranking mark, and replies are sent with rtype "post" instead of "comment".
     */
    private boolean liveStudio;
    /**
     * URL of the one clip this adapter treats as current, or null when there is none; every row
     * compares its own clip against it, so only one row at a time shows the playing state.
     */
    private String playingAudioUrl = null;
    /**
     * Whether the current clip is playing rather than paused; flipped by taps on that clip's row
     * and cleared when the audio-over event arrives.
     */
    private boolean audioPlaying = false;
    /**
     * Duration of the current clip, shown on its row in place of the entity's own value on rebind.
     */
    private int playingDuration;
    private DisplayImageOptions avatarOptions;
    /**
     * Width in pixels left for media in a row: the screen width minus a fixed 76dp inset.
     */
    private int contentWidth;
    private int imageSpacing;
    /**
     * Side of each square tile when images are laid out three per row.
     */
    private int tripleImageWidth;
    private int audioLayoutWidth;
    /**
     * Side of each square tile in the two-per-row grid used for exactly two or four images.
     */
    private int doubleImageWidth;
    private int liveId;
    private String title;
    private String contentId;
    private String shareSiteId;
    private String memberId;
    /**
     * Pinned posts keyed by publish id; a row whose post's publish id is a key is collapsed in the
     * regular list.
     */
    private ArrayMap<Integer, LiveMetaDataEntity> topIndexes;
    /**
     * Post id to liked flag; null until set or until the first like creates it, and a missing id
     * counts as not liked.
     */
    private HashMap<Integer, Boolean> likesMap ;

    /**
     * Replaces the likes map and rebinds all rows so every like box reflects the new map.
     */
    public void setLikesMap(HashMap<Integer, Boolean> likesMap) {
        this.likesMap = likesMap;
        notifyDataSetChanged();
    }


    /**
     * init sets up the inherited state with no initial data before the fields are assigned, and
     * initDimensions needs activity already set to read the screen width; registering last
     * subscribes this adapter to audio UI events.
     */
    public LiveStudioAdapter(Activity context, boolean liveStudio, int liveId, String title, String contentId, String shareSiteId) {
        activity = context;
        init(context, null);
        this.liveStudio = liveStudio;
        this.liveId = liveId;
        this.title = title;
        this.contentId = contentId;
        this.shareSiteId = shareSiteId;
        // Avatars show the comment icon while loading, for an empty URI and on failure, are cached
        // in memory and on disk, and are decoded as RGB_565.
        avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_comment).showImageForEmptyUri(R.drawable.icon_comment)
                .showImageOnFail(R.drawable.icon_comment)
                .cacheInMemory(true).cacheOnDisc(true)
                .considerExifParams(true).
                        imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .resetViewBeforeLoading(false).displayer(new SimpleBitmapDisplayer()).build();
        initDimensions();
        registerEventBus();
    }

    private void registerEventBus() {
        // Subscribes the method named updateAudioState for EBAudioUIEntity events; the EventBus
        // keeps a reference to this adapter until it is unregistered.
        EventBus.getDefault().register(this, "updateAudioState", EBAudioUIEntity.class);
    }

    /**
     * The owner must call this when the list goes away, otherwise the EventBus keeps delivering to
     * this adapter and keeps it, and the activity it holds, reachable.
     */
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Example with a 1080 px screen, 76dp = 228 px and 5dp = 15 px: contentWidth = 852,
     * tripleImageWidth = (852 - 30) / 3 = 274 and doubleImageWidth = (852 - 15) / 2 = 418, so
     * tiles plus gaps fill the content width.
     */
    private void initDimensions() {
        int screenWidth = ScreenUtils.getScreenWidth(activity);
        contentWidth = screenWidth - activity.getResources().getDimensionPixelSize(R.dimen.DIMEN_76DP);
        imageSpacing = activity.getResources().getDimensionPixelSize(R.dimen.DIMEN_5DP);
        tripleImageWidth = (contentWidth - 2 * imageSpacing) / 3;
        audioLayoutWidth = activity.getResources().getDimensionPixelSize(R.dimen.DIMEN_100DP);
        doubleImageWidth = (contentWidth - imageSpacing) / 2;
    }

    /**
     * Only the audio-over command is handled: it clears the current clip so every row rebinds with
     * the idle icon and its own duration; other command types are ignored.
     */
    public void updateAudioState(EBAudioUIEntity entity) {
        if (entity.cmdType == AudioPlayerType.SERVICE_AUDIO_OVER) {
            playingAudioUrl = null;
            audioPlaying = false;
            notifyDataSetChanged();
        }
    }

    /**
     * A recycled row is reused only when it is a LiveItemView; any other view is replaced by a new
     * row built from the inherited context.
     */
    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        LiveItemView holderView;
        if (convertView instanceof LiveItemView)
            holderView = ((LiveItemView) convertView);
        else
            holderView = new LiveItemView(context);
        holderView.bindPosition(position);

        return holderView;

    }

    /**
     * One row view inflated from live_studio_layout; the same class renders a regular post, a
     * top-zone post, or the nested reply inside another row, chosen by the flags passed to
     * bindItemDetail.
     */
    public class LiveItemView extends LinearLayout {
        private CircleImageView avatar;
        private TextView userName;
        private TextView userType;
        private CheckBox likeCheck;
        private TextView likeCount;
        private TextView publishedTime;
        private ImageView markIcon;

        private TextView content;
        private LinearLayout imageLayout;
        private ImageView videoThumb;
        private RelativeLayout videoLayout;
        private RelativeLayout audioLayout;
        private ImageView audioImage;
        private TextView audioLength;
        private FrameLayout replyContainer;
        private View divider;
        private LinearLayout root;
        private View contentSpace;


        public LiveItemView(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.live_studio_layout, this);
            avatar = findViewById(R.id.live_item_avatar);
            userName = findViewById(R.id.live_item_user_name);
            userType = findViewById(R.id.live_item_user_type_name);
            likeCheck = findViewById(R.id.live_item_like);
            likeCount = findViewById(R.id.live_item_like_count);
            publishedTime = findViewById(R.id.live_item_published);
            markIcon = findViewById(R.id.live_item_mark);
            content = findViewById(R.id.live_item_content);
            imageLayout = findViewById(R.id.live_item_image_layout);
            videoThumb = findViewById(R.id.live_item_video_thumb);
            videoLayout = findViewById(R.id.live_item_video_layout);
            audioLayout = findViewById(R.id.live_item_audio_layout);
            audioImage = findViewById(R.id.live_item_audio_image);
            audioLength = findViewById(R.id.live_item_audio_length);
            replyContainer = findViewById(R.id.live_item_reply);
            divider = findViewById(R.id.live_item_line);
            root = findViewById(R.id.live_item_root);
            contentSpace = findViewById(R.id.live_item_content_space);
        }

        /**
         * Binds the entity at this position of the inherited list as a regular row, never as top
         * zone or reply.
         */
        public void bindPosition(int position) {
            LiveMetaDataEntity metaData = list.get(position);
            bindItem(metaData, false);
        }



        /**
         * Lets callers render a post outside the list order, such as a top-zone header, by passing
         * isTopZone true.
         */
        public void bindItem(final LiveMetaDataEntity metaData, boolean isTopZone) {
            bindItemDetail(metaData, isTopZone, false);
        }


        /**
         * Each view is set on every call, shown or hidden, because a recycled row keeps whatever
         * the last bound post left; a null entity returns early and leaves the row unchanged.
         */
        public void bindItemDetail(final LiveMetaDataEntity metaData, boolean isTopZone, boolean isReplyItem) {
            if (metaData == null) return;
            // Items already shown in the top zone are collapsed in the regular list
            if (isTopZone || isReplyItem || !isTopItem(metaData)) {
                setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                root.setVisibility(VISIBLE);
            } else {
                // The collapsed row stays in the adapter so positions still match the inherited
                // list, but with height 0 and the root gone it takes no space.
                setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
                root.setVisibility(GONE);
            }
            // Reply rows drop the avatar and spacer entirely; regular rows keep the spacer
            // invisible so it still reserves its width.
            if (isReplyItem) {
                avatar.setVisibility(GONE);
                contentSpace.setVisibility(View.GONE);
            } else {
                avatar.setVisibility(VISIBLE);
                contentSpace.setVisibility(View.INVISIBLE);
                ImageLoader.displayImage(context, metaData.getAvatar(), avatar, R.drawable.icon_comment, avatarOptions);
            }
            userName.setText(metaData.getName());
            // A non-empty type name is shown after a separator character next to the user name;
            // otherwise the field is cleared.
            String type_name = TextUtils.isEmpty(metaData.getType_name()) ? "" : "\uff5c" + metaData.getType_name();
            userType.setText(type_name);

            // The like count view ends up hidden in every branch here; only the like box can show,
            // and only on top-level rows of a studio feed.
            if (liveStudio) {
                if (isReplyItem) {
                    likeCheck.setVisibility(GONE);
                    likeCount.setVisibility(GONE);
                } else {
                    likeCheck.setVisibility(VISIBLE);
                    likeCount.setVisibility(GONE);
                }

            } else {
                likeCheck.setVisibility(GONE);
                likeCount.setVisibility(GONE);
            }

            // The listener is set on every bind so it captures this row's current entity rather
            // than one from an earlier bind of a recycled row.
            likeCheck.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A CheckBox toggles itself before onClick runs, so each branch sets the
                    // checked state explicitly to match the outcome.
                    if (!isLiked(metaData)) {
                        if (ActivityUtils.isLogin(activity)) {
                            // The entity and views are updated, the request is sent, then the id
                            // is marked and the map saved; submitDigg's failure handler removes
                            // the id from that same map.
                            metaData.setLiked(true);
                            likeCheck.setChecked(true);
                            metaData.setDigg(metaData.getDigg() + 1);
                            likeCount.setText("" + metaData.getDigg());
                            submitDigg(metaData.getId());
                            markLiked(metaData);
                            FavoriteUtils.saveLikesMap(context, shareSiteId, getMemberId(), contentId, liveId, likesMap);
                        } else {
                            // Not logged in: the self-toggle is undone, a login prompt is shown
                            // and nothing is sent.
                            metaData.setLiked(false);
                            likeCheck.setChecked(false);
                            showLoginDialog();
                        }
                    } else {
                        // Already liked: the box stays checked and a toast says no further like is
                        // allowed.
                        likeCheck.setChecked(true);
                        ToastUtils.show(activity, getResources().getString(R.string.live_no_more_digg));
                    }
                }
            });
            // The box state comes from likesMap, not from the entity's own liked flag.
            likeCheck.setChecked(isLiked(metaData));
            likeCount.setText("" + metaData.getDigg());
            publishedTime.setText(TextUtils.isEmpty(metaData.getPublished()) ? "" : metaData.getPublished());
            // Reply rows never show a mark or a nested reply, so replies render one level deep
            // only.
            if (isReplyItem) {
                markIcon.setVisibility(INVISIBLE);
                replyContainer.setVisibility(View.GONE);
            } else {
                // Mark order for regular rows: a replied post in a studio feed gets the ranking
                // icon, a top-zone post is then overridden with the top icon, and a non-top row
                // with no reply keeps an invisible mark that still holds its space.
                if (metaData.getReplied() != null) {
                    if (liveStudio && !isReplyItem) {
                        markIcon.setVisibility(VISIBLE);
                        markIcon.setImageResource(R.drawable.all_media_live_ranking);
                    } else {
                        markIcon.setVisibility(GONE);
                    }
                    if (isReplyItem) {
                        replyContainer.setVisibility(View.GONE);
                    } else {
                        // bindReplies clears the container before adding a freshly bound reply
                        // row, so a recycled row never shows an old reply.
                        bindReplies(replyContainer, metaData.getReplied());
                    }
                } else {
                    replyContainer.setVisibility(GONE);
                }
                if (isTopZone) {
                    markIcon.setVisibility(VISIBLE);
                    markIcon.setImageResource(R.drawable.all_media_live_top);
                }
                if (!isTopZone && metaData.getReplied() == null)
                    markIcon.setVisibility(INVISIBLE);
            }
            content.setText(TextUtils.isEmpty(metaData.getText()) ? "" : metaData.getText());
            // Only non-reply rows open the copy and reply menu on tap.
            if (!isReplyItem) {
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        showContentMenu(metaData, v);
                    }
                });
            }
            // Images show only when the media type is "image" and the list has at least one entry;
            // any other case hides the image area.
            if ("image".equals(metaData.getMediatype())) {
                if (metaData.getImages() == null || metaData.getImages().size() == 0) {
                    imageLayout.setVisibility(GONE);
                } else {
                    imageLayout.setVisibility(VISIBLE);
                    bindImages(imageLayout, metaData.getImages(), isReplyItem);
                }
            } else {
                imageLayout.setVisibility(GONE);
            }
            // Video needs a non-empty URL on mdaddr; tapping the thumbnail opens the player with
            // that URL and the adapter's title.
            if ("video".equals(metaData.getMediatype()) && metaData.getMdaddr() != null && !TextUtils.isEmpty(metaData.getMdaddr().getUrl())) {
                videoLayout.setVisibility(VISIBLE);
                ImageLoader.displayImage(context, metaData.getMdaddr().getThumb(), videoThumb, R.drawable.loading_big_default_bg, ImageOptionsUtils.getListOptions(2));

                videoLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, LiveVideoPalyActivity.class);
                        intent.putExtra("url", metaData.getMdaddr().getUrl());
                        intent.putExtra("title", title);
                        context.startActivity(intent);
                    }
                });
            } else {
                videoLayout.setVisibility(GONE);
            }
            // This URL check is what lets bindAudio call getUrl().equals without its own null
            // check.
            if ("audio".equals(metaData.getMediatype()) && metaData.getMdaddr() != null && !TextUtils.isEmpty(metaData.getMdaddr().getUrl())) {
                audioLayout.setVisibility(VISIBLE);
                bindAudio(metaData.getMdaddr());
            } else {
                audioLayout.setVisibility(GONE);
            }

            // Reply rows get a white background and an invisible divider that keeps its space,
            // setting them apart from the parent row's color_fafafa background.
            if (isReplyItem) {
                divider.setVisibility(View.INVISIBLE);
                root.setBackgroundColor(Color.WHITE);
            } else {
                divider.setVisibility(View.VISIBLE);
                root.setBackgroundColor(getResources().getColor(R.color.color_fafafa));
            }
        }

        /**
         * The current clip's row shows the shared playing duration and a play or pause icon; other
         * rows show their own duration and the idle icon.
         */
        private void bindAudio(final LiveCommonEntity entity) {
            if (entity.getUrl().equals(playingAudioUrl)) {
                audioLength.setText(formatTime(playingDuration));
                audioImage.setImageResource(audioPlaying ? R.drawable.all_media_live_audio_checked : R.drawable.all_media_live_audio);
            } else {
                audioLength.setText(formatTime(entity.getDuration()));
                audioImage.setImageResource(R.drawable.all_media_live_audio);
            }

            audioLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the current clip toggles pause and resume; tapping any other clip
                    // asks the service to play it and makes it the current clip, replacing the
                    // previous one.
                    if (entity.getUrl().equals(playingAudioUrl)) {
                        if (audioPlaying) {
                            EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_PAUSE));
                            audioImage.setImageResource(R.drawable.all_media_live_audio);
                        } else {
                            // Resuming also posts a live-state event with code 1, the same event
                            // sent when a new clip starts.
                            EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_RESUME_PLAYING));
                            EventBus.getDefault().post(new EBLiveStateEntity(1));
                            audioImage.setImageResource(R.drawable.all_media_live_audio_checked);
                        }
                        audioPlaying = !audioPlaying;
                    } else {
                        // The duration is passed as a string built from the entity's integer
                        // value.
                        EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_PLAY_ENTRY, new EBAudioItemEntity(entity.getUrl(), "" + entity.getDuration())));
                        EventBus.getDefault().post(new EBLiveStateEntity(1));
                        playingAudioUrl = entity.getUrl();
                        playingDuration = entity.getDuration();
                        audioPlaying = true;
                        audioImage.setImageResource(R.drawable.all_media_live_audio_checked);
                    }
                    // Rebinding every row resets the icon on the row of the previously current
                    // clip.
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Returns false when the map is null, the id is absent, or the id maps to false.
         */
        private boolean isLiked(LiveMetaDataEntity metaData){
            boolean liked = false;
            if(likesMap!=null && likesMap.get(metaData.getId())!=null){
                liked = likesMap.get(metaData.getId());
            }
           return liked;
        }
        /**
         * The map is created lazily so the first like works even if setLikesMap was never called;
         * it is the adapter's own field, so later saves include it.
         */
        private void markLiked(LiveMetaDataEntity metaData){
            if(likesMap==null){
                likesMap = new HashMap<>();
            }
            likesMap.put(metaData.getId(),true);
        }


        /**
         * The positive button dismisses and opens the login screen with LoginType.LOGIN; the
         * negative button only dismisses.
         */
        private void showLoginDialog(){
            DialogUtils.getInstance(activity).createAlertDialog(null, activity.getString(R.string.please_login),
                    activity.getString(R.string.login), null, new DialogUtils.OnAlertDialogListener() {
                @Override
                public void onPositiveClick(Dialog dialog, View view) {
                    dialog.dismiss();
                    ActivityUtils.startLoginActivity(activity, LoginType.LOGIN);
                }

                @Override
                public void onNegativeClick(Dialog dialog, View view) {
                    dialog.dismiss();
                }
            }).show();
        }

        /**
         * Sends a like for one post id with the site, content, live id and member id. On failure
         * the id is removed from likesMap, the map is saved again and rows rebind; on success a
         * stat URL, when present, is requested and a live-state event with code 3 is posted.
         */
        private void submitDigg(int postId){

            AudioPlayerManager.getInstance().diggLivePost(activity, shareSiteId, contentId, liveId, getMemberId(), "" + postId, new LiveCommentCallback() {
                @Override
                public void onFailure(String errorSr) {
                    // The like was marked and saved before the request; a failed one is taken back.
                    likesMap.remove(postId);
                    FavoriteUtils.saveLikesMap(context, shareSiteId, getMemberId(), contentId, liveId, likesMap);
                    notifyDataSetChanged();
                }

                @Override
                public void onSuccess(LiveCommonEntity object) {
                    // A null response or an empty stat URL ends here, so neither the stat request
                    // nor the live-state event is sent.
                    if (object == null || StringUtils.isEmpty(object.getStaturl())) {
                        return;
                    }
                    // Report the digg to the statistics URL returned by the server
                    com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient("http://api.news.example/v2/".startsWith("https"), 80, 443);
                    // The handler discards the response; the request only serves to hit the
                    // returned stat URL.
                    httpClient.get(activity, object.getStaturl(), new com.loopj.android.http.BlackholeHttpResponseHandler());

                    EventBus.getDefault().post(new EBLiveStateEntity(3));

                }
            });

        }


        /**
         * Opens a small undimmed dialog, 160dp by 45dp, with copy and reply actions, placed by TOP
         * gravity and a vertical offset taken from the tapped row.
         */
        private void showContentMenu(final LiveMetaDataEntity metaData, View v) {
            View popupView = LayoutInflater.from(context).inflate(R.layout.live_content_pop, null);
            final Dialog dialog = new Dialog(context, R.style.dialog);
            dialog.setContentView(popupView);
            dialog.show();
            WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
            wl.height = getResources().getDimensionPixelSize(R.dimen.DIMEN_45DP);
            wl.width = getResources().getDimensionPixelSize(R.dimen.DIMEN_160DP);
            wl.dimAmount = 0.0f;
            wl.gravity = Gravity.TOP;

            int location[] = new int[2];
            v.getLocationOnScreen(location);
            // The y offset is the tapped row's top on screen, so with TOP gravity the menu lines
            // up with that row.
            wl.y = location[1];
            dialog.getWindow().setAttributes(wl);
            View viewCopy = popupView.findViewById(R.id.content_copy);
            View viewReply = popupView.findViewById(R.id.content_reply);
            viewCopy.setOnClickListener(new OnClickListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View view) {
                    // 得到剪贴板管理器
                    ClipboardManager cmb = (ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the post's text through the deprecated text clipboard API, then
                    // confirms with a toast before closing.
                    cmb.setText(metaData.getText());
                    ToastUtils.show(context, getResources().getString(R.string.copyto));
                    dialog.dismiss();
                }
            });
            viewReply.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Request code 500 lets the activity recognise the reply result; rid is the
                    // post id, and rtype follows liveStudio.
                    Intent intent = new Intent(activity, LiveReplyCommentActivity.class);
                    intent.putExtra("liveid", liveId);
                    intent.putExtra("rtype", liveStudio ? "post" : "comment");
                    intent.putExtra("rid", metaData.getId());
                    intent.putExtra("reply_nick", metaData.getName());
                    activity.startActivityForResult(intent, 500);
                }
            });

        }


        /**
         * Replaces the container's content with a new LiveItemView bound as a reply; a null reply
         * returns before touching the container.
         */
        private void bindReplies(FrameLayout live_item_reply, final LiveMetaDataEntity metaData) {
            if (metaData == null) return;
            live_item_reply.setVisibility(VISIBLE);
            live_item_reply.removeAllViews();
            LiveStudioAdapter.LiveItemView holderView = new LiveStudioAdapter.LiveItemView(context);
            holderView.bindItemDetail(metaData, false, true);
            live_item_reply.addView(holderView);
        }


        /**
         * A single image keeps its aspect ratio instead of a square tile: the view starts
         * wrap-content and is resized once the bitmap size is known.
         */
        private void bindSingleImage(LinearLayout layout, LiveCommonEntity image) {
            final ArrayList<String> photos = new ArrayList<>();
            photos.add(image.getUrl());
            layout.removeAllViews();
            final ImageView imageView = new ImageView(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(params);
            imageView.setMaxWidth(contentWidth);
            imageView.setAdjustViewBounds(true);
            layout.addView(imageView);
            // A null URL or one not ending in ".gif", compared in lower case, goes to the
            // inherited imageLoader; GIF URLs go through Glide with the source cached on disk.
            if (image.getUrl() != null && image.getUrl().toLowerCase().endsWith(".gif")) {
                Glide
                        .with(context).load(image.getUrl()).asGif().placeholder(R.drawable.loading_big_default_bg)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<String, GifDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GifDrawable> target,
                                     boolean isFirstResource) {
                        return false;
                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public boolean onResourceReady(GifDrawable resource, String model,
                                     Target<GifDrawable> target, boolean isFromMemoryCache,
                                     boolean isFirstResource) {
                        // Example with contentWidth 852: a 400 x 300 frame passes 300 < 1200, so
                        // width 852 and height 852 * 0.75 = 639; a 100 x 500 frame fails it, so
                        // height is capped at 3 * 852 = 2556 and width 2556 * 0.2 = 511.
                        int imageHeight = resource.getFirstFrame().getHeight();
                        int imageWidth = resource.getFirstFrame().getWidth();
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        if (imageHeight < imageWidth * 3) {
                            params.width = contentWidth;
                            params.height = (int) (params.width * ((float) imageHeight / imageWidth));
                        } else {
                          params.height = contentWidth * 3;
                            params.width = (int) (params.height * ((float) imageWidth / imageHeight));
                        }
                        imageView.setLayoutParams(params);
                        // Returning false lets Glide still put the drawable into the view.
                        return false;
                    }

                }).into(imageView);

            } else {
                imageLoader.displayImage(image.getUrl(),
                        imageView, ImageOptionsUtils.getListOptions(2), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // Same sizing as the GIF branch: full content width unless the
                                // image is at least three times taller than wide, in which case
                                // height is capped at three content widths.
                                int imageHeight = loadedImage.getHeight();
                                int imageWidth = loadedImage.getWidth();
                                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                                if (imageHeight < imageWidth * 3) {
                                    params.width = contentWidth;
                                    params.height = (int) (params.width * ((float) imageHeight / imageWidth));
                                } else {
                                   params.height = contentWidth * 3;
                                    params.width = (int) (params.height * ((float) imageWidth / imageHeight));
                                }
                                imageView
                                        .setLayoutParams(params);

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        });
            }

            // The preview opens with a one-item list at index 0.
            imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PicPreviewActivity.class);
                    intent.putStringArrayListExtra("photoList", photos);
                    intent.putExtra("index", 0);
                    AnimationUtil.setAcitiityAnimation(activity, 0);
                    context.startActivity(intent);
                }
            });
        }

        /**
         * Reads a dimension resource as whole pixels.
         */
        private int getDimenPixel(int resId) {
            return activity.getResources().getDimensionPixelSize(resId);
        }

        /**
         * One image goes to bindSingleImage; otherwise square thumbnail tiles are laid out in
         * rows, and each tile opens the preview at its own index within the full-size URL list.
         */
        private void bindImages(LinearLayout layout, final List<LiveCommonEntity> images, boolean isReplyItem) {
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
            // Reply rows have no avatar, so they get no left inset; top-level rows indent by 46dp.
            if (isReplyItem) {
                linearLayoutParams.setMargins(0, getDimenPixel(R.dimen.DIMEN_5DP), getDimenPixel(R.dimen.DIMEN_10DP), 0);
            } else {
                linearLayoutParams.setMargins(getDimenPixel(R.dimen.DIMEN_46DP), getDimenPixel(R.dimen.DIMEN_5DP),
                        activity.getResources().getDimensionPixelSize(R.dimen.DIMEN_20DP), 0);
            }
            layout.setLayoutParams(linearLayoutParams);

            if (images.size() == 1) {
                bindSingleImage(layout, images.get(0));
                return;
            }
            final ArrayList<String> photos = new ArrayList<>();
            for (int i = 0; i < images.size(); i++) {
                photos.add(images.get(i).getUrl());
            }
            layout.removeAllViews();
            LinearLayout line = null;
            // Two or four images are laid out two per row, otherwise three per row
            boolean isDouble = images.size() == 2 || images.size() == 4;
            // Example: 4 images give rate 2 with new rows at i = 0 and 2; 5 images give rate 3
            // with rows at i = 0 and 3; each row is iWidth tall.
            int iWidth = isDouble ? doubleImageWidth : tripleImageWidth;
            int rate = isDouble ? 2 : 3;
            for (int i = 0; i < images.size(); i++) {
                if (i % rate == 0) {
                    line = new LinearLayout(activity);
                    line.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            iWidth);
                    // Only rows after the first get a top gap of imageSpacing.
                    if (i == 0) {
                        params.setMargins(0, 0, 0, 0);
                    } else {
                        params.setMargins(0, imageSpacing, 0, 0);
                    }
                    line.setLayoutParams(params);
                    layout.addView(line);
                }
                ImageView imageView = new ImageView(activity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iWidth,
                        iWidth);
                // In two-per-row grids the right tile gets a left gap; in three-per-row grids the
                // middle tile, i % 3 == 1, gets a gap on both sides, giving the two gaps per row
                // that tripleImageWidth assumes. Left tiles of a double grid are at i = 0 and 2,
                // where i % 3 is 0 or 2, so they get none.
                if (isDouble && (i % 2 == 1)) {
                    params.setMargins(imageSpacing, 0, 0, 0);
                } else if (i % 3 == 1) {
                    params.setMargins(imageSpacing, 0, imageSpacing, 0);
                } else {
                    params.setMargins(0, 0, 0, 0);
                }
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // line is created at i = 0, since 0 % rate is 0, so it is set by the time any tile
                // reaches here.
                if (line != null) {
                    line.addView(imageView);
                }
                ImageLoader.displayImage(context, images.get(i).getThumb(), imageView, R.drawable.loading_big_default_bg, ImageOptionsUtils.getListOptions(2));
                // Copied into a final local so each listener keeps its own tile index.
                final int index = i;
                imageView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PicPreviewActivity.class);
                        intent.putStringArrayListExtra("photoList", photos);
                        intent.putExtra("index", index);
                        AnimationUtil.setAcitiityAnimation(activity, 0);
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Splits seconds into minutes and seconds, with minutes kept modulo 60 so hours are not shown.
     * Example: 125 gives "02:05", and 3725 gives 62 minutes shown as "02:05".
     */
    public static String formatTime(int duration) {
        int time = duration / 60;
        int second = duration % 60;
        int minute = time % 60;
        return String.format("%02d:%02d", minute, second);
    }

    /**
     * Caches the member id after the first account found; while no account exists it returns null
     * and checks again on the next call.
     */
    private String getMemberId() {
        if (memberId != null){
            return memberId;
        }
        AccountEntity accountEntity = AccountUtils.getAccountEntity(context);
        if (accountEntity != null) {
            memberId =  accountEntity.getMemberid();
        }
        return memberId;
    }

    /**
     * Stores the caller's map as given; rows read it at bind time, so changes show only after the
     * next rebind.
     */
    public void setTopIndexes(ArrayMap<Integer, LiveMetaDataEntity> topDataIndexs) {
        topIndexes = topDataIndexs;
    }

    public ArrayMap<Integer, LiveMetaDataEntity> getTopIndexes(){
        return topIndexes;
    }

    /**
     * False when no map is set; the key checked is the post's publish id, not its id.
     */
    private boolean isTopItem(LiveMetaDataEntity metaData){
        return topIndexes != null && topIndexes.containsKey(metaData.getPublishid());
    }

}
