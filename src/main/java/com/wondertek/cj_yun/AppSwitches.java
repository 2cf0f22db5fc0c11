package com.wondertek.cj_yun;

/**
 * Build switches of this app.
 */
public class AppSwitches {
    /**
     * true: the last guide page shows the enter button; false: a tap on its image enters the app.
     */
    public static boolean showEnterButton = true;
}
