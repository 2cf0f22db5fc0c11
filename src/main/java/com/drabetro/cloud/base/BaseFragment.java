package com.drabetro.cloud.base;

import android.support.v4.app.Fragment;

/**
 * A tab page; the hosting screen tells it when it goes to the background and comes back.
 */
public class BaseFragment extends Fragment {

    public void onTabPauseFragment() {
    }

    public void onTabResumeFragment() {
    }

    public void onFragmentPause() {
    }

    public void onFragmentResume() {
    }
}
