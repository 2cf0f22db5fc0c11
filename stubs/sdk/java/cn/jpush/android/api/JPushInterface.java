// Stand-in for the JPush push and analytics SDK, a service that is not rebuilt here: its page
// statistics calls do nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
