package com.drabetro.cloud.activities;

import android.app.Activity;

/**
 * The home screen of template 1 (sliding).
 */
public class HomeAppSlidingActivity extends Activity {
}
