package com.drabetro.cloud.activities;

import android.app.Activity;

/**
 * The home screen of template 4 (card).
 */
public class HomeAppCardActivity extends Activity {
}
