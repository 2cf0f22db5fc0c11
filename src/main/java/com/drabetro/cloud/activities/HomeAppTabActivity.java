package com.drabetro.cloud.activities;

import android.app.Activity;

/**
 * The home screen of template 2 (tab).
 */
public class HomeAppTabActivity extends Activity {
}
