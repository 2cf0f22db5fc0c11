/*
 * Runs the launch screen: on Android 6.0 and later it first checks for three runtime permissions,
 * then restores cached startup data, refreshes it through a chain of network requests, and then
 * shows the guide slides, a poster ad with a countdown, or the home screen. initData must run
 * before initView, because initView reads the cached splashStart that initData loads.
 * afterViewInit chains three requests in order: share menu, cached start data, then live start
 * data. Each stage's subscriber either passes control to the next stage, falls back to cached
 * data, or retries. Every path ends in showPoster, showSlides or enterApp, and firstInAppFlag
 * picks between slides (first launch) and the home screen.
 */
package com.drabetro.cloud.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.drabetro.cloud.adapters.StartSlideAdapter;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppConfig;
import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.base.CmsCloudApplication;
import com.drabetro.cloud.base.GlobalConfig;
import com.drabetro.cloud.base.TemplateManager;
import com.drabetro.cloud.database.ReadRecordManager;
import com.drabetro.cloud.entities.IndicatorEntity;
import com.drabetro.cloud.entities.InviteSettingEntity;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.MenuEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewReadedItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.entities.SplashMenuEntity;
import com.drabetro.cloud.entities.SplashStartEntity;
import com.drabetro.cloud.entities.StartEntity;
import com.drabetro.cloud.entities.UpdateAppEntity;
import com.drabetro.cloud.helper.MenuDataHelper;
import com.drabetro.cloud.invite.InviteFloatManager;
import com.drabetro.cloud.views.RoundProgressBar;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.OpenCmsClient;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.drabetro.shaoxing.R;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.FileUtlis;
import com.cmstopcloud.librarys.utils.LocationUtils;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.map.geolocation.TencentLocation;
import com.wondertek.cj_yun.AppSwitches;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Serves as its own click handler for the skip view, the countdown ring, the enter button and the
 * poster image, and also receives guide-slide taps and location fixes.
 */
public class SplashActivity extends BaseActivity implements StartSlideAdapter.OnImageViewClickListener, LocationUtils.LocationChangedListener {
    // 启动页面管理类
    // 引导页
    private ViewPager slideViewPager;
    /**
     * Created only in showSlides; onImageViewClick and the page listener read it, so they depend
     * on showSlides having run first.
     */
    private StartSlideAdapter slideAdapter;
    // 进入按钮
    private Button enterButton;
    // 启动广告图
    private ImageView splashImage, icon;
    // 应用信息
    private SplashStartEntity splashStart;
    /**
     * Starts as the cached menu from initData; applyStart replaces it only when live data contains
     * a menu.
     */
    private SplashMenuEntity splashMenu;
    /**
     * Cached update info, replaced by applyStart only when the server sends a non-null value, then
     * written back to AppData.
     */
    private UpdateAppEntity updateApp;
    // 应用信息
    private List<MenuEntity> startApps;
    /**
     * enterApp overwrites this from TemplateManager before reading it, so the initial 1 is only a
     * placeholder.
     */
    private int templateType = 1;
    private com.loopj.android.http.AsyncHttpClient requestHandle;
    /**
     * Set from ActivityUtils.isCanComment; handleSetting forces it to false when the
     * super-setting's noOutnet is "1".
     */
    private boolean canComment;
    /**
     * Read from the "first_request_perm" preference (default true) in checkPerm; the first denial
     * stores false, and that value is then passed to getDeniedPerms on later launches.
     */
    private boolean firstRequestPerm;
    private ProgressBar progressBar;
    private ImageView jumpView;
    /**
     * The ad chosen at random in showPoster. The countdown, the skip handler and the poster-click
     * handler all read it, and startAdCountdown requires it to be non-null.
     */
    private SplashStartEntity.Launch.Ad posterAd;
    private RoundProgressBar roundProgress;
    /**
     * Whole seconds left on the countdown; totalProgress holds the same span in hundredths, for
     * example 3 s gives 300.
     */
    private int adSeconds;
    /**
     * Kept so onDestroy can cancel them if they are still in flight when the screen goes away.
     */
    private OpenCmsClient inviteRequest, installRequest;
    /**
     * Receives the permissions that were refused. Only a refused storage permission stops the
     * launch; other refusals still continue with startNormalWork.
     */
    private PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void noPermission(List<String> failurePers) {
            // Records that the first request has happened, so later calls to checkPerm pass false
            // to getDeniedPerms.
            if (firstRequestPerm) {
                XmlUtils.getInstance(SplashActivity.this).saveKey("first_request_perm", false);
            }
            if (failurePers.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String msg = String.format(getResources().getString(R.string.storage_dialog_msg), getResources().getString(R.string.app_name));
                // After a denial, a false rationale result means the system will no longer show
                // its prompt. The longer text is added and the positive button gets the
                // settings-label text, which showStoragePermDialog then recognises.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    msg += String.format(getResources().getString(R.string.storage_dialog_msg_more), getResources().getString(R.string.app_name));
                    showStoragePermDialog(msg, getResources().getString(R.string.storage_dialog_positive));
                } else {
                    showStoragePermDialog(msg, null);
                }
            } else
                startNormalWork();
        }
    };
    /**
     * Used only for GIF posters. A load failure skips the ad: first-time users go to the slides,
     * others to the home screen. A ready resource starts the countdown.
     */
    private RequestListener<String, GlideDrawable> glideListener = new RequestListener<String, GlideDrawable>() {
        @Override
        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
            if (!StringUtils.isEmpty(firstInAppFlag)) {
                enterApp();
            } else {
                showSlides();
            }
            // Returning false lets Glide go on to notify the target as usual, in both the failure
            // and the success case.
            return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
            startAdCountdown();
            return false;
        }
    };
    private SimpleTarget glideTarget = new SimpleTarget<GlideDrawable>(480, 960) {

        @Override
        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
            // 在这里添加一些图片加载完成的操作
            splashImage.setImageDrawable(resource);
            startAdCountdown();
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            super.onLoadFailed(e, errorDrawable);
            if (!StringUtils.isEmpty(firstInAppFlag)) {
                enterApp();
            } else {
                showSlides();
            }
        }
    };
    private int totalProgress;
    private Timer timer;
    /**
     * Empty until a previous launch has shown the slides and saved "Enter". It is read once in
     * initData, so showSlides changes the preference but not this field.
     */
    private String firstInAppFlag;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_splash;
    }

    /**
     * Only runs the check on API 23 and above; older versions return true without asking. A false
     * result means a permission request is pending, and its refusals arrive through
     * permissionCallback.
     */
    @TargetApi(23)
    @Override
    protected boolean checkPerm() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setPermissionCallback(permissionCallback);
            firstRequestPerm = XmlUtils.getInstance(this).getKeyBooleanValue("first_request_perm", true);
            // 是否有和读取本地存储、获取设备、定位权限
            String[] perms = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
            // A null list and an empty list both mean nothing is missing, and both defer to the
            // base class check.
            final List<String> deniedPerms = getDeniedPerms(perms, firstRequestPerm);
            if (deniedPerms == null || deniedPerms.size() <= 0) {
                result = super.checkPerm();
            } else {
                final Dialog dialog = new Dialog(this, R.style.custom_dialog);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                View layout = LayoutInflater.from(this).inflate(R.layout.view_perm_dialog, null);
                TextView title = layout.findViewById(R.id.perm_title);
                title.setText(String.format(getResources().getString(R.string.main_page_perm_title), getResources().getString(R.string.app_name)));
                TextView message = layout.findViewById(R.id.perm_message);
                message.setText(String.format(getResources().getString(R.string.main_page_perm_msg), getResources().getString(R.string.app_name)));
                // Each permission group row in the explainer is shown only when that permission is
                // actually missing.
                if (deniedPerms.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    layout.findViewById(R.id.storge_layout).setVisibility(View.VISIBLE);
                } else {
                    layout.findViewById(R.id.storge_layout).setVisibility(View.GONE);
                }
                if (deniedPerms.contains(Manifest.permission.READ_PHONE_STATE)) {
                    layout.findViewById(R.id.device_layout).setVisibility(View.VISIBLE);
                } else {
                    layout.findViewById(R.id.device_layout).setVisibility(View.GONE);
                }
                if (deniedPerms.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    layout.findViewById(R.id.location_layout).setVisibility(View.VISIBLE);
                } else {
                    layout.findViewById(R.id.location_layout).setVisibility(View.GONE);
                }
                // The system request starts only after the user presses Next, and it asks only for
                // the denied permissions, using request code 100.
                layout.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        String[] perms = deniedPerms.toArray(new String[deniedPerms.size()]);
                        ActivityCompat.requestPermissions(SplashActivity.this, perms, 100);
                    }
                });
                dialog.setContentView(layout);
                // The dialog cannot be dismissed with Back or an outside touch, so the user must
                // go through Next to continue.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                result = false;
            }
        }
        return result;
    }

    /**
     * Shows the storage-permission explanation. Its positive action depends on the text passed in
     * as positive.
     */
    private void showStoragePermDialog(String msg, final String positive) {
        Dialog dialog = DialogUtils.getInstance(SplashActivity.this).createAlertDialog(getResources().getString(R.string.storage_dialog_title), msg, positive, null, new DialogUtils.OnAlertDialogListener() {

            @Override
            public void onPositiveClick(Dialog dialog, View view) {
                dialog.dismiss();
                // The button's purpose is identified by comparing its label with the settings
                // string. If it matches, the app settings open and every activity finishes.
                // Otherwise, including when positive is null, only storage is requested again with
                // code 100.
                if (getResources().getString(R.string.storage_dialog_positive).equals(positive)) {
                    ActivityUtils.startApplicationMannager(SplashActivity.this);
                    finishAllActi();
                } else
                    ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            }

            // Declining closes the splash screen instead of continuing without storage.
            @Override
            public void onNegativeClick(Dialog dialog, View view) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 初始化文件夹
     */
    private void initFiles() {
        FileUtlis.initFile(SplashActivity.this.getBaseContext());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        MenuDataHelper.getInstance().setContext(this);
        // TJ_FIRST defaults to true and is set to false only after an installation report succeeds
        // in locationChanged, so location tracking starts only until that happens.
        boolean flag = XmlUtils.getInstance(this).getKeyBooleanValue(AppConfig.TJ_FIRST, true);
        if (flag) {
            LocationUtils.getInstance().location(activity);
            LocationUtils.getInstance().setOnLocationChangedListener(this);
        }
        // 获得静态变量中的缓存数据
        AppData.getInstance().cleanAllData();
        splashStart = AppData.getInstance().getSplashStartEntity(this);
        splashMenu = AppData.getInstance().getSplashMenuEntity(this);
        updateApp = AppData.getInstance().getUpdateAppEntity(activity);
        startApps = AppData.getInstance().getStartAppsEntity(activity);
        // 初始化文件夹
        initFiles();
        // An empty value marks the first launch, which leads to the guide slides instead of the
        // home screen.
        firstInAppFlag = XmlUtils.getInstance(this).getKeyStringValue("first_in_app", "");
    }

    @Override
    protected void initView() {
        jumpView = findView(R.id.iv_jump);
        jumpView.setOnClickListener(this);
        splashImage = findView(R.id.splashimage);
        icon = findView(R.id.icon_splsh_ad);
        progressBar = findView(R.id.splash_progress);
        // Applies the cached super-setting early, so canComment reflects it even before live data
        // arrives.
        if (splashStart != null) {
            handleSetting(splashStart.getSupersetting());
        }
        slideViewPager = findView(R.id.vp_startslide);
        roundProgress = findView(R.id.roundProgressBar);
        // The countdown ring stays hidden until startAdCountdown shows it.
        roundProgress.setVisiable(View.GONE);
        roundProgress.setOnClickListener(this);
    }

    @Override
    protected void afterViewInit() {
        // The invite-float request is sent only when this background-switch check passes.
        if (ActivityUtils.addBackgroundSwitch(this, 10016)) {
            requestInvite();
        }

        // Each stage runs on an io thread and delivers on the main thread. flatMap starts a stage
        // only when the previous one emits onNext, so a subscriber that shows the poster without
        // emitting ends the chain early. The emitted values themselves are ignored by the next
        // stage.
        Observable.create(new Observable.OnSubscribe<IndicatorEntity>() {
            @Override
            public void call(Subscriber<? super IndicatorEntity> subscriber) {
                // IndicatorSubscriber turns the share-menu response into emissions: fresh data is
                // emitted and then processed, and a failure falls back to the cache or retries.
                CTMediaCloudRequest.getInstance().requestShareMenu(IndicatorEntity.class, new IndicatorSubscriber(subscriber));
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .flatMap(new Func1<IndicatorEntity, Observable<?>>() {
                             @Override
                             public Observable<?> call(IndicatorEntity indicatorEntity) {
                                 // The second stage loads cached start data; StartCacheSubscriber
                                 // decides whether the live request in the third stage is needed.
                                 return Observable.create(new Observable.OnSubscribe<Object>() {
                                     @Override
                                     public void call(Subscriber<? super Object> subscriber) {
                                         CTMediaCloudRequest.getInstance().requestStartCache(StartEntity.class, new StartCacheSubscriber(subscriber));
                                     }
                                 }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
                             }
                         }
                ).flatMap(new Func1<Object, Observable<StartEntity>>() {
                    @Override
                    public Observable<StartEntity> call(Object o) {
                        return Observable.create(new Observable.OnSubscribe<StartEntity>() {
                            @Override
                            public void call(Subscriber<? super StartEntity> subscriber) {
                                // The final stage fetches live start data; StartSubscriber applies
                                // it, or retries until applyStart succeeds or a failure finds both
                                // cached entities present.
                                CTMediaCloudRequest.getInstance().appStartData(StartEntity.class, new StartSubscriber(subscriber));
                            }
                        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
                    }
                }).subscribe();
        // The read-history preload runs on its own thread, separate from the request chain.
        cacheReadIds();
    }

    /**
     * Wraps the share-menu request so the Rx stage always gets a value to continue with.
     */
    class IndicatorSubscriber extends Subscriber<IndicatorEntity> {

        private Subscriber<? super IndicatorEntity> downstream;

        public IndicatorSubscriber(Subscriber<? super IndicatorEntity> subscriber) {
            downstream = subscriber;
        }

        @Override
        public void onCompleted() {
            downstream.onCompleted();
        }

        /**
         * On failure the cached indicator is emitted without going through handleIndicator. With
         * no cache, the same request is sent again with a new wrapper around the same downstream,
         * so the chain waits until a request succeeds.
         */
        @Override
        public void onError(Throwable e) {
            IndicatorEntity indicatorEntity = AppData.getInstance().getSubEntity(SplashActivity.this);
            if (indicatorEntity != null) {
                downstream.onNext(indicatorEntity);
            } else {
                CTMediaCloudRequest.getInstance().requestShareMenu(IndicatorEntity.class, new IndicatorSubscriber(downstream));
            }
        }

        /**
         * The value is emitted before it is processed; the next stage subscribes on an io thread,
         * so the two run separately.
         */
        @Override
        public void onNext(IndicatorEntity entity) {
            downstream.onNext(entity);
            handleIndicator(entity);
        }
    }

    /**
     * Decides whether cached start data is enough to skip the live request.
     */
    class StartCacheSubscriber extends Subscriber<StartEntity> {

        private Subscriber<? super StartEntity> downstream;

        public StartCacheSubscriber(Subscriber<? super StartEntity> subscriber) {
            downstream = subscriber;
        }

        @Override
        public void onCompleted() {
            downstream.onCompleted();
        }

        /**
         * A failure emits null instead of an error, so the chain still moves on to the live
         * request.
         */
        @Override
        public void onError(Throwable e) {
            downstream.onNext(null);
        }

        /**
         * Because && binds tighter than ||, the entity is passed on when it is non-null server
         * data, or when either cached entity is missing. Example: a local-data entity with both
         * caches present shows the poster at once, and the live request is never made.
         */
        @Override
        public void onNext(StartEntity entity) {
            if (entity != null && !entity.isLocaldata() || splashStart == null || splashMenu == null) {
                downstream.onNext(entity);
            } else {
                canComment = ActivityUtils.isCanComment(activity);
                showPoster();
            }
        }
    }

    /**
     * Handles live start data and keeps retrying until the screen has enough data to continue.
     */
    class StartSubscriber extends Subscriber<StartEntity> {

        private Subscriber<? super StartEntity> downstream;

        public StartSubscriber(Subscriber<? super StartEntity> subscriber) {
            downstream = subscriber;
        }

        @Override
        public void onCompleted() {
            downstream.onCompleted();
        }

        /**
         * A failure falls back to the cache only when both splashStart and splashMenu exist;
         * otherwise the request is repeated.
         */
        @Override
        public void onError(Throwable e) {
            if (splashStart != null && splashMenu != null) {
                showPoster();
            } else {
                CTMediaCloudRequest.getInstance().appStartData(StartEntity.class, new StartSubscriber(downstream));
            }
        }

        /**
         * applyStart returns false when, even after merging, either splashStart or splashMenu is
         * still missing; the request is then repeated.
         */
        @Override
        public void onNext(StartEntity entity) {
            if (!applyStart(entity)) {
                CTMediaCloudRequest.getInstance().appStartData(StartEntity.class, new StartSubscriber(downstream));
            }
        }
    }

    /**
     * Expects both the recommend list and every list entry's children to be non-null; a null
     * entity is ignored.
     */
    private void handleIndicator(IndicatorEntity entity) {
        if (entity != null) {
            for (int i = 0; i < entity.getRecommend().size(); i++) {
                MenuChildEntity childEntity = entity.getRecommend().get(i);
                // Integer.valueOf("10001") parses to 10001, so each child's menu id is shifted by
                // that amount; for example, menu id 5 becomes 10006. Every child also gets isuse
                // set to -1.
                childEntity.setMenuid(Integer.valueOf("10001") + childEntity.getMenuid());
                childEntity.setIsuse(-1);
                childEntity.setRecommend(true);
            }
            // Children of the regular list get the same id shift and isuse value, but they are not
            // flagged as recommended.
            for (int i = 0; i < entity.getList().size(); i++) {
                for (int j = 0; j < entity.getList().get(i).getChildren().size(); j++) {
                    MenuChildEntity childEntity = entity.getList().get(i).getChildren().get(j);
                    childEntity.setMenuid(Integer.valueOf("10001") + childEntity.getMenuid());
                    childEntity.setIsuse(-1);
                }
            }
            // The processed entity goes both to MenuDataHelper and to AppData, which
            // IndicatorSubscriber.onError reads back as its cache.
            MenuDataHelper.getInstance().setIndicatorEntity(entity);
            AppData.getInstance().setSubEntity(entity, SplashActivity.this);
        }
    }

    /**
     * Merges server data into the current fields, persists the result and shows the poster when
     * both required entities are present.
     */
    private boolean applyStart(StartEntity entity) {
        boolean result = false;
        // Only non-local server data is merged, and each field is replaced only when the server
        // sent a non-null value for it; otherwise the cached value stays.
        if (entity != null && !entity.isLocaldata()) {
            startApps = entity.getApps() != null ? entity.getApps() : startApps;
            splashStart = entity.getStart() != null ? entity.getStart() : splashStart;
            splashMenu = entity.getMenu() != null ? new SplashMenuEntity(entity.getMenu()) : splashMenu;
            updateApp = entity.getApp() != null ? entity.getApp() : updateApp;
            canComment = ActivityUtils.isCanComment(SplashActivity.this.activity);
            XmlUtils.getInstance(SplashActivity.this.activity).saveKey("BACK_ICON", entity.getBackicon());
        }
        // This check also passes on the cached values alone, so a local-data entity can still
        // proceed when both caches exist. Example: server start present but no menu and no cached
        // menu gives false.
        if (splashStart != null && splashMenu != null) {
            MenuDataHelper.getInstance().setSplashMenuEntity(splashMenu);
            AppData.getInstance().setSplashStartEntity(splashStart, SplashActivity.this.activity);
            AppData.getInstance().setSplashMenuEntity(splashMenu, SplashActivity.this.activity);
            AppData.getInstance().setUpdateAppEntity(updateApp, SplashActivity.this.activity);
            AppData.getInstance().setStartAppsEntity(startApps, SplashActivity.this.activity);
            canComment = ActivityUtils.isCanComment(SplashActivity.this.activity);
            showPoster();
            result = true;
        }
        return result;
    }

    /**
     * Marks the first launch as done before the slides are shown, so the next launch goes straight
     * past them even if the user leaves early.
     */
    private void showSlides() {
        XmlUtils.getInstance(this).saveKey("first_in_app", "Enter");
        // 实例化引导页Adapter接口实现类
        slideAdapter = new StartSlideAdapter(this);
        // With the enter button switched off, tapping the last slide enters the app instead; with
        // it on, the page listener shows the button on the last page.
        if (!AppSwitches.showEnterButton) {
            // 设置引导页点击事件接口实现类
            slideAdapter.setOnImageViewClickListener(this);
        }
        slideViewPager.setAdapter(slideAdapter);
        slideViewPager.setOnPageChangeListener(pageChangeListener);
        slideViewPager.setVisibility(View.VISIBLE);
        // 设置进入按钮
        enterButton = findView(R.id.btn_enterapp);
        enterButton.setOnClickListener(this);
    }

    /**
     * Cancels the image task, the countdown, the three requests and the location updates so none of
     * them call back into a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (splashImage != null)
            imageLoader.cancelDisplayTask(splashImage);
        if (timer != null) {
            timer.cancel();
        }
        cancleApiRequest(SplashActivity.this, requestHandle);
        cancelApiRequest(inviteRequest);
        cancelApiRequest(installRequest);
        // Before a fix has arrived the location updates still run, with this screen as listener.
        LocationUtils.getInstance().removeUpdates();
    }

    /**
     * 下预加载所有已读列表
     */
    private void cacheReadIds() {
        // A dedicated HandlerThread runs the database read once and then quits, so the read stays
        // off the main thread.
        final HandlerThread handlerThread = new HandlerThread("getNewsData");
        handlerThread.start();
        // The message itself carries nothing; sending it only triggers the single handleMessage
        // run.
        new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A null or empty result leaves an empty list, which is still stored on the
                // application.
                List<NewReadedItem> mList = ReadRecordManager.getReadedItems(SplashActivity.this);
                List<String> mStringList = new ArrayList<>();
                if (mList != null && mList.size() > 0) {
                    int length = mList.size();
                    for (int i = 0; i < length; i++) {
                        mStringList.add(mList.get(i).getContentid());
                    }
                }
                CmsCloudApplication cmsCloudApplication = (CmsCloudApplication) getApplication();
                cmsCloudApplication.setAllReadStrings(mStringList);
                // Stops the thread's looper after its one job, so the thread ends.
                handlerThread.quit();
            }
        }.sendEmptyMessage(1);
    }

    @Override
    public void onClick(final View v) {
        // The skip view always leaves the ad screen: the countdown is stopped, and the user goes
        // to the slides on first launch, otherwise to the home screen.
        if (v.getId() == R.id.iv_jump) {
            // The countdown ring, by contrast, skips only when the ad's is_skip is 1.
            progressBar.setVisibility(View.GONE);
            if (null != timer) {
                timer.cancel();
            }
            if (StringUtils.isEmpty(firstInAppFlag)) {
                showSlides();
            } else {
                enterApp();
            }
        } else if (v.getId() == R.id.btn_enterapp) {
            enterApp();
        } else if (v.getId() == R.id.roundProgressBar) {
            // 跳过广告
            if (posterAd != null && posterAd.getIs_skip() == 1) {
                if (null != timer) {
                    timer.cancel();
                }
                if (StringUtils.isEmpty(firstInAppFlag)) {
                    showSlides();
                } else {
                    enterApp();
                }
            }
        } else if (v.getId() == R.id.splashimage) {
            // This listener is set only in startAdCountdown and only when poster_id is non-zero,
            // so posterAd is already set when this runs.
            if (AppUtil.isNetworkAvailable(SplashActivity.this)) {
                // Opens the ad only when it has a URL or a non-zero content id. Stopping the timer
                // keeps the countdown from navigating away while the detail screen is open.
                if (!StringUtils.isEmpty(posterAd.getUrl()) || posterAd.getContentid() != 0) {
                    if (null != timer) {
                        timer.cancel();
                    }
                    NewsItemEntity newsItemEntity = new NewsItemEntity();
                    NewItem entity = new NewItem();
                    entity.setAppid(posterAd.getAppid());
                    entity.setContentid(posterAd.getContentid() + "");
                    // Builds a one-item news list with fixed site id "10001" and position 0, the
                    // shape the news detail screen is given here.
                    entity.setSiteid("10001");
                    entity.setPoster_id(posterAd.getPoster_id());
                    entity.setUrl(posterAd.getUrl());
                    entity.setTitle(posterAd.getTitle());
                    List<NewItem> list = new ArrayList<>();
                    list.add(entity);
                    newsItemEntity.setPosition(0);
                    newsItemEntity.setLists(list);
                    // The ad's appid is passed as the mode id that selects how the detail screen
                    // opens.
                    int modeID = posterAd.getAppid();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("entity", newsItemEntity);
                    ActivityUtils.startNewsDetailActivity(SplashActivity.this, modeID, new Intent(), bundle, entity, true);
                }
            } else {
                ToastUtils.show(SplashActivity.this, getResources().getString(R.string.nonet));
            }
        }
    }

    /**
     * 点击进入应用
     */
    private void enterApp() {
        // umeng
        ActivityUtils.initUmeng(activity);
        // Requires splashStart to be non-null, along with its config and cdn at the CDN step
        // below; the super-setting is applied again here.
        handleSetting(splashStart.getSupersetting());
        // 跳转指定Activity
        Class<?> cls = null;
        // Template 1 and any unknown value open the sliding home, 2 the tab home, 3 the grid home
        // and 4 the card home.
        templateType = TemplateManager.getTemplates(this);
        switch (templateType) {
            case 1:
                cls = HomeAppSlidingActivity.class;
                break;
            case 2:
                cls = HomeAppTabActivity.class;
                break;
            case 3:
                cls = HomeAppGridActivity.class;
                break;
            case 4:
                cls = HomeAppCardActivity.class;
                break;
            default:
                cls = HomeAppSlidingActivity.class;
                break;
        }
        // The server's CDN gateway, when present, replaces the fixed fallback URL and is also
        // handed to CTMediaCloudRequest.
        if (!StringUtils.isEmpty(splashStart.getConfig().getCdn().getGateway())) {
            GlobalConfig.URL_CDN_DETAIL = splashStart.getConfig().getCdn().getGateway();
        } else {
            GlobalConfig.URL_CDN_DETAIL = "http://m.api.portal.example/v2/";
        }
        CTMediaCloudRequest.getInstance().setCdn(GlobalConfig.URL_CDN_DETAIL);
        if ("http://m.api.portal.example/v2/".contains("/m.api")) {
            GlobalConfig.URL_TJ = "http://m.api.portal.example/v2/".replace("m.api", "tj");
        } else if ("http://m.api.portal.example/v2/".contains("/m-api")) {
            GlobalConfig.URL_TJ = "http://m.api.portal.example/v2/".replace("m-api", "tj");
        }
        GlobalConfig.URL_TJ = GlobalConfig.URL_TJ.replace("v2/", "tj.gif");

        // The WAP URL is applied only when every level of config is non-null and the URL is not
        // empty; otherwise COMMON_URL keeps its earlier value.
        if (splashStart != null && splashStart.getConfig() != null && splashStart.getConfig().getDomain() != null
                && !StringUtils.isEmpty(splashStart.getConfig().getDomain().getWapurl())) {
            GlobalConfig.COMMON_URL = splashStart.getConfig().getDomain().getWapurl();
        }

        if (timer != null) {
            timer.cancel();
        }
        // The timer is cancelled before switching screens so a pending tick cannot navigate a
        // second time.
        startActi(cls);
        finishActi(this, -1);
    }

    /**
     * 显示广告
     */
    private void showPoster() {
        // A missing or empty poster list skips the ad.
        if (splashStart.getLaunch() != null && splashStart.getLaunch().getPoster() != null && !splashStart.getLaunch().getPoster().isEmpty()) {
            List<SplashStartEntity.Launch.Ad> poster = splashStart.getLaunch().getPoster();
            // Math.random() is in [0,1), so the index is always between 0 and size-1; for example,
            // size 3 and 0.7 give index 2.
            int index = (int) (Math.random() * poster.size());
            posterAd = poster.get(index);
            // A disabled ad (state false) or one without an image skips the ad screen entirely.
            if (!posterAd.isState()) {
                if (StringUtils.isEmpty(firstInAppFlag)) {
                    showSlides();
                } else {
                    enterApp();
                }
            } else {
                String path = posterAd.getImage();
                if (!StringUtils.isEmpty(path)) {
                    adSeconds = posterAd.getTime();
                    // The ring's maximum is set here before loading, and startAdCountdown sets it
                    // again when the image arrives.
                    totalProgress = adSeconds * 100;
                    roundProgress.setMax(totalProgress);
                    roundProgress.setProgress(totalProgress);
                    // GIFs load through Glide, playing at most 20 loops, and glideListener starts
                    // the countdown. Other images use Universal Image Loader, where
                    // PosterLoadListener does the same.
                    if (path != null && path.toLowerCase().endsWith(".gif")) {
                        Glide.with(SplashActivity.this).load(path).diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(glideListener).dontAnimate().into(new GlideDrawableImageViewTarget(splashImage, 20));
                    } else {
                        imageLoader.displayImage(path, splashImage, new PosterLoadListener(false));
                    }
                } else {
                    if (StringUtils.isEmpty(firstInAppFlag)) {
                        showSlides();
                    } else {
                        enterApp();
                    }
                }
            }
        } else {
            if (StringUtils.isEmpty(firstInAppFlag)) {
                showSlides();
            } else {
                enterApp();
            }
        }
    }

    /**
     * Bridges Universal Image Loader callbacks to the countdown or to the fallback navigation.
     */
    private class PosterLoadListener implements ImageLoadingListener {
        /**
         * Only false is passed in the code shown. With true, a failure on a later launch would
         * leave the screen unchanged.
         */
        boolean reloadOnFailure = true;

        private PosterLoadListener(boolean reloadOnFailure) {
            this.reloadOnFailure = reloadOnFailure;
        }

        @Override
        public void onLoadingStarted(String s, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // On first launch a failure always shows the slides, whatever the value of
            // reloadOnFailure.
            if (!StringUtils.isEmpty(firstInAppFlag)) {
                if (!reloadOnFailure) {
                    enterApp();
                }
            } else {
                showSlides();
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // The countdown starts only once the image has finished loading, so the timer never
            // runs over an empty view.
            startAdCountdown();
        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }
    }

    /**
     * 开启广告倒计时
     */
    private void startAdCountdown() {
        // The poster becomes clickable only when it has a non-zero poster id.
        if (null != posterAd && posterAd.getPoster_id() != 0) {
            splashImage.setOnClickListener(this);
        }
        // posterAd is dereferenced here before the null checks below, so it must be set;
        // showPoster always sets it before loading.
        adSeconds = posterAd.getTime();
        totalProgress = adSeconds * 100;
        roundProgress.setMax(totalProgress);
        roundProgress.setProgress(totalProgress);
        roundProgress.setVisiable(View.VISIBLE);
        icon.setVisibility(View.VISIBLE);
        // A skippable ad shows the skip label on the ring; otherwise progressTask writes the
        // remaining seconds there.
        if (null != posterAd && posterAd.getIs_skip() == 1) {
            roundProgress.showText(0, getString(R.string.jump_over));
            roundProgress.setTextSize(getResources().getDimension(R.dimen.DIMEN_12DP));
        }
        // A TimerTask can be scheduled only once (java.util.Timer throws IllegalStateException
        // otherwise), so this method may run only once per activity instance.
        timer = new Timer();
        // Fires immediately and then every 10 ms, giving 100 ticks per second of ad time.
        timer.schedule(progressTask, 0, 10);

        if (null != posterAd && posterAd.getPoster_id() != 0) {
            ActivityUtils.getPoster(activity, posterAd.getPoster_id(), true);
        }
    }

    /**
     * Runs on the Timer thread. The counters are copied to finals so the UI update shows this
     * tick's values. With adSeconds 3, totalProgress drops from 300, adSeconds falls at 200, 100
     * and 0, and navigation is posted once it hits 0, after 300 ticks of 10 ms, about 3 s. That
     * tick also stops the timer.
     */
    TimerTask progressTask = new TimerTask() {

        @Override
        public void run() {
            // The guard stops any work once the counter has gone negative.
            if (totalProgress >= 0) {
                final int adTime = adSeconds;
                final int totalProgress1 = totalProgress;
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Seconds are shown as text only for non-skippable ads; skippable ones
                        // keep the skip label.
                        if (posterAd != null && posterAd.getIs_skip() == 0) {
                            roundProgress.setText(adTime);
                        }
                        roundProgress.setProgress(totalProgress1);
                    }
                });

                totalProgress--;

                if (totalProgress % 100 == 0) {
                    adSeconds--;
                }
                // With an ad time of 0 this fires on the first tick: totalProgress goes to -1, -1
                // % 100 is -1 so adSeconds stays 0, and the screen navigates at once.
                if (adSeconds == 0) {
                    // The last tick: the countdown ends here, so navigation is posted once.
                    timer.cancel();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            roundProgress.setVisiable(View.GONE);
                            if (StringUtils.isEmpty(firstInAppFlag)) {
                                showSlides();
                            } else {
                                enterApp();
                            }
                        }
                    });
                }
            }
        }
    };

    @Override
    public void onImageViewClick(View v) {
        // Only a tap on the last slide enters the app; taps on earlier slides do nothing.
        if (slideViewPager.getCurrentItem() == slideAdapter.getCount() - 1) {
            enterApp();
        }
    }

    /**
     * Only a noOutnet value of exactly "1" changes anything, forcing canComment to false; other
     * values and a null setting leave it as it is.
     */
    void handleSetting(SplashStartEntity.SuperSetting settingEntity) {
        if (settingEntity != null) {
            if (!StringUtils.isEmpty(settingEntity.getNoOutnet())) {
                String indexComment = settingEntity.getNoOutnet();
                if ("1".equals(indexComment)) {
                    canComment = false;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reads the preference again instead of firstInAppFlag, because showSlides updates only
        // the stored value. This makes returning from the ad detail screen go to the home screen.
        if (XmlUtils.getInstance(this).getKeyStringValue("first_in_app", "").equals("Enter")) {
            enterApp();
        } else {
            showSlides();
        }
    }

    /**
     * 引导页滑动响应
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // When the switch is on, the enter button appears only on the last page and is hidden,
            // not removed, elsewhere.
            if (AppSwitches.showEnterButton) {
                if (position == slideAdapter.getCount() - 1) {
                    enterButton.setVisibility(View.VISIBLE);
                } else {
                    enterButton.setVisibility(View.INVISIBLE);
                }
            }
            // Sets the current item to the page that was just selected.
            slideViewPager.setCurrentItem(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void requestInvite() {
        inviteRequest = CTMediaCloudRequest.getInstance().requestInviteSetting(InviteSettingEntity.class, new CmsSubscriber(this) {
            @Override
            public void onSuccess(Object data) {
                handleInvite((InviteSettingEntity) data);
            }

            private void handleInvite(InviteSettingEntity data) {
                // Only an isfloat value of 1 shows the invite float; any other value, or a failed
                // request, hides it.
                if (data.getIsfloat() == 1) {
                    InviteFloatManager.getInstance().setFloatVisible(true);
                } else {
                    InviteFloatManager.getInstance().setFloatVisible(false);
                }
            }

            @Override
            public void onFailure(String msg) {
                InviteFloatManager.getInstance().setFloatVisible(false);
            }
        });
    }

    @Override
    public void locationChanged(TencentLocation tencentLocation) {
        if (tencentLocation != null) {
            // Sends province, city, district and the coordinates as strings; the request is stored
            // so onDestroy can cancel it.
            installRequest = CTMediaCloudRequest.getInstance()
                    .appInstallation(tencentLocation.getProvince(), tencentLocation.getCity(), tencentLocation.getDistrict(), "" + tencentLocation.getLongitude(),
                            "" + tencentLocation.getLatitude(), String.class, new CmsSubscriber(this) {
                                @Override
                                public void onSuccess(Object data) {
                                    handleInstall((String) data);
                                }

                                private void handleInstall(String s) {
                                    // A successful report stores false under TJ_FIRST, so later
                                    // launches no longer start location tracking in initData.
                                    XmlUtils.getInstance(SplashActivity.this.activity).saveKey(AppConfig.TJ_FIRST, false);
                                    LocationUtils.getInstance().removeUpdates();
                                }

                                @Override
                                public void onFailure(String msg) {
                                    // Location updates are stopped on failure too, so a failed
                                    // report does not keep the location running.
                                    LocationUtils.getInstance().removeUpdates();
                                }
                            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // JPush's onResume and onPause are paired with the activity's own lifecycle calls.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this screen through finishActi with code 1, and the event is still passed
        // on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActi(this, 1);
        }
        return super.onKeyDown(keyCode, event);
    }
}
