package com.drabetro.cloud.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.drabetro.cloud.activities.DetailLiveActivity;
import com.drabetro.cloud.activities.DetailNewsAudioActivity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.SplashStartEntity;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.standin.SignInActivity;

public class ActivityUtils {

    /**
     * Opens the app's page in the system settings.
     */
    public static void startApplicationMannager(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    /**
     * Whether the background switch with this id is on in the stored start config.
     */
    public static boolean addBackgroundSwitch(Context context, int switchId) {
        SplashStartEntity.Config config = TemplateManager.getConfig(context);
        return config != null && config.getSwitches() != null && config.getSwitches().contains(switchId);
    }

    /**
     * Comments are off only when the stored super setting noOutnet is "1".
     */
    public static boolean isCanComment(Context context) {
        SplashStartEntity start = AppData.getInstance().getSplashStartEntity(context);
        return start == null || start.getSupersetting() == null || !"1".equals(start.getSupersetting().getNoOutnet());
    }

    /**
     * Reports that a launch poster was shown (or only loaded).
     */
    public static void getPoster(Activity activity, int posterId, boolean shown) {
        CTMediaCloudRequest.getInstance().requestStartTJ(GlobalConfig.API_URL + "stat?type=poster&id=" + posterId + "&show=" + (shown ? 1 : 0));
    }

    /**
     * appid 5 opens the audio detail with the bundle, appid 4 the live detail with the item; any
     * other item with a URL is opened by the system. It is started for a result (code 1; 500 is the
     * comment page's), so that the splash goes on when the detail closes.
     */
    public static void startNewsDetailActivity(Activity activity, int appid, Intent intent, Bundle bundle, NewItem item, boolean anim) {
        if (appid == 5) {
            intent.setClass(activity, DetailNewsAudioActivity.class).putExtras(bundle);
        } else if (appid == 4) {
            intent.setClass(activity, DetailLiveActivity.class).putExtra("entity", item);
        } else if (!StringUtils.isEmpty(item.getUrl())) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(item.getUrl()));
        } else {
            return;
        }
        activity.startActivityForResult(intent, 1);
        if (anim) {
            AnimationUtil.setAcitiityAnimation(activity, 0);
        }
    }

    /**
     * Usage analytics would start here; this build has no analytics service.
     */
    public static void initUmeng(Activity activity) {
    }

    /**
     * Sharing goes through the system share sheet, which needs no set-up.
     */
    public static void initShareSDKData(Context context) {
    }

    /**
     * Asks the server for the member's points for an action, e.g. SYS_READ.
     */
    public static void getIntegarl(Context context, String action) {
        CTMediaCloudRequest.getInstance().requestIntegral(AccountUtils.getMemberId(context), action);
    }

    public static boolean isLogin(Context context) {
        return AccountUtils.getAccountEntity(context) != null;
    }

    public static void startLoginActivity(Activity activity, int loginType) {
        activity.startActivity(new Intent(activity, SignInActivity.class).putExtra("loginType", loginType));
    }
}
