/*
 * Base for screens that set their layout from getLayoutId, then run initData, initView and
 * afterViewInit in that order through startNormalWork. By default checkPerm lets that work start
 * at once in onCreate. A subclass whose checkPerm returns false delays it until
 * onRequestPermissionsResult, which starts the work or hands the refused permissions to a
 * PermissionCallback. It also offers helpers to find views, finish or start screens, cancel
 * requests and show toasts, and it feeds touches to a gesture detector.
 */
package com.drabetro.cloud.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.drabetro.ctmediacloud.OpenCmsClient;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen: onCreate sets the layout, checks the permissions and then runs initData, initView and
 * afterViewInit. While permissions are asked for, that work waits for the answer.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener, View.OnTouchListener,
        GestureDetector.OnGestureListener {
    protected Activity activity;
    protected ImageLoader imageLoader;
    /**
     * Kept from onCreate so that initData still gets it when the work starts later, after the
     * permission answer.
     */
    private Bundle savedInstanceState;
    /**
     * When this is null, refused permissions are ignored and the screen starts anyway.
     */
    private PermissionCallback permissionCallback;
    private GestureDetector gestureDetector;

    /**
     * Receives the permissions refused in answer to a request.
     */
    public interface PermissionCallback {
        void noPermission(List<String> failurePers);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        imageLoader = ImageLoader.getInstance();
        gestureDetector = new GestureDetector(this, this);
        this.savedInstanceState = savedInstanceState;
        // The layout is set before the permission check, so the views exist whichever path starts
        // the work.
        setContentView(getLayoutId());
        if (checkPerm()) {
            startNormalWork();
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initView();

    protected abstract void afterViewInit();

    /**
     * True when the screen may start now; false when permissions are being asked for.
     */
    protected boolean checkPerm() {
        return true;
    }

    protected void startNormalWork() {
        // The order is fixed: data first, then views, then afterViewInit once both are done.
        initData(savedInstanceState);
        initView();
        afterViewInit();
    }

    public void setPermissionCallback(PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    /**
     * The permissions not granted. After the first request only those the system still asks the
     * user for are returned.
     */
    public List<String> getDeniedPerms(String[] perms, boolean firstRequest) {
        List<String> denied = new ArrayList<>();
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED
                    && (firstRequest || ActivityCompat.shouldShowRequestPermissionRationale(this, perm))) {
                denied.add(perm);
            }
        }
        return denied;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> refused = new ArrayList<>();
        // grantResults matches permissions index for index. An empty answer, as when the request
        // is interrupted, gives no refusals and so starts the work.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                refused.add(permissions[i]);
            }
        }
        // requestCode is not checked, so every permission answer is handled the same way. When
        // refusals exist and a callback is set, only the callback runs, and starting the work is
        // left to it.
        if (refused.isEmpty() || permissionCallback == null) {
            startNormalWork();
        } else {
            permissionCallback.noPermission(refused);
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        // Unchecked cast: the caller's expected type must match the view, or a ClassCastException
        // is thrown at the assignment.
        return (T) findViewById(id);
    }

    public void finishActi(Activity activity, int animType) {
        activity.finish();
        // The transition is set right after finish so that it applies to this close; an animType
        // of 1 gives the closing slide.
        AnimationUtil.setAcitiityAnimation(activity, animType);
    }

    public void finishAllActi() {
        // Finishes this screen and the screens below it in the same task that share its affinity.
        finishAffinity();
    }

    public void startActi(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void cancleApiRequest(Context context, AsyncHttpClient client) {
        if (client != null) {
            // Cancels the requests tied to this context; true allows requests already running to
            // be interrupted.
            client.cancelRequests(context, true);
        }
    }

    public void cancelApiRequest(OpenCmsClient client) {
        if (client != null) {
            client.cancel();
        }
    }

    public void showToast(int stringId) {
        ToastUtils.show(this, getString(stringId));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch to the view's own handling after the detector has seen
        // it.
        gestureDetector.onTouchEvent(event);
        return false;
    }

    /**
     * The gesture callbacks consume nothing and do nothing; subclasses override the ones they
     * need.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
