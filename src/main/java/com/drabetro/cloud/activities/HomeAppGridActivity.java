package com.drabetro.cloud.activities;

import android.app.Activity;

/**
 * The home screen of template 3 (grid).
 */
public class HomeAppGridActivity extends Activity {
}
