/*
 * Subclasses only fill in the four hooks and reuse the helpers. Views can be looked up from
 * initView on, since the layout is already in place. It also gives a view lookup with no cast at
 * the call site, a way to finish another activity with a chosen transition, and a cancel that
 * ignores a null client. Touches are reported as not handled.
 */
package com.drabetro.cloud.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.drabetro.ctmediacloud.OpenCmsClient;

/**
 * A screen with fragments: onCreate sets the layout and runs initData, initView and afterViewInit.
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener, View.OnTouchListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView runs, or findView would find nothing.
        setContentView(getLayoutId());
        initData(savedInstanceState);
        initView();
        afterViewInit();
    }

    protected abstract int getLayoutId();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initView();

    protected abstract void afterViewInit();

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        // The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
        // at the caller's assignment.
        return (T) findViewById(id);
    }

    public void finishActi(Activity activity, int animType) {
        activity.finish();
        // The transition is applied right after finish; animType is passed to AnimationUtil
        // unchanged.
        AnimationUtil.setAcitiityAnimation(activity, animType);
    }

    public void cancelApiRequest(OpenCmsClient client) {
        if (client != null) {
            client.cancel();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the view's own handling still runs.
        return false;
    }
}
