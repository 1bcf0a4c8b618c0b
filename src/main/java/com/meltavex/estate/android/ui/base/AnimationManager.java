/*
 * Maps an ActivityAnimationType and a direction flag to a pair of animation resource ids, then
 * applies that pair to an Activity through overridePendingTransition. getTransitionAnimations
 * fills a two-slot array in which -1 means no animation was chosen. applyTransition reads that
 * array and overrides the transition only when both slots are set. So SYSTEM_DEFAULT, or an
 * exiting NewDesktopActivity, leaves the platform's own animation in place.
 */
package com.meltavex.estate.android.ui.base;

import android.app.Activity;
import android.util.Log;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.desktop.NewDesktopActivity;

public class AnimationManager {
    public static enum ActivityAnimationType {
        SYSTEM_DEFAULT,    //系统默认的Activity切换动画
        RENREN_DEFAULT,    //右侧进入/左侧退出
        RENREN_DEFAULT_BACK,    //左侧进入/右侧退出
        PICTURE_SHOW,    //居中缩放
        PUBLISHER_SHOW,    //自下而上弹出
    }

    /**
     * 得到Activity切换时的动画资源id
     *
     * @return [0]为入场动画的资源id，[1]为出场动画的资源id，未设置时为-1
     */
    public static int[] getTransitionAnimations(boolean isEnterType, ActivityAnimationType animationType) {
        // Both slots start at -1, so any type without a case, such as SYSTEM_DEFAULT, returns {-1,
        // -1}, which applyTransition treats as leaving the system animation alone.
        int[] resourceIds = new int[]{-1, -1};
        switch (animationType) {
            case RENREN_DEFAULT:
                if (isEnterType) {
                        resourceIds[0] = R.anim.v4_right_enter;
                        resourceIds[1] = R.anim.v4_left_exit;
                } else {
                    resourceIds[0] = R.anim.v4_left_enter;
                    resourceIds[1] = R.anim.v4_right_exit;
                }
                break;
            // The BACK variant mirrors RENREN_DEFAULT: entering uses the pair RENREN_DEFAULT uses
            // for leaving, and the other way round.
            case RENREN_DEFAULT_BACK:
                if (isEnterType) {
                    resourceIds[0] = R.anim.v4_left_enter;
                    resourceIds[1] = R.anim.v4_right_exit;
                } else {
                        resourceIds[0] = R.anim.v4_right_enter;
                        resourceIds[1] = R.anim.v4_left_exit;
                }
                break;
            // PICTURE_SHOW and PUBLISHER_SHOW keep the page underneath still while the new page
            // scales or rolls in, and reverse this on exit.
            case PICTURE_SHOW:
                if (isEnterType) {
                    resourceIds[0] = R.anim.center_scale_in;
                    resourceIds[1] = R.anim.still_when_up;
                } else {
                    resourceIds[0] = R.anim.still_when_down;
                    resourceIds[1] = R.anim.center_scale_out;
                }
                break;
            case PUBLISHER_SHOW:
                if (isEnterType) {
                    resourceIds[0] = R.anim.roll_up;
                    resourceIds[1] = R.anim.still_when_up;
                } else {
                    resourceIds[0] = R.anim.still_when_down;
                    resourceIds[1] = R.anim.roll_down;
                }
                break;
            default:
                break;
        }
        return resourceIds;
    }

    public static void applyTransition(Activity activity, boolean isEnterType, ActivityAnimationType animationType) {
        if (activity != null) {
            Log.v("AnimationManager", "overridePendingTransition(), activity:" + activity.getClass().getName() + ", enter:" + isEnterType + ", animationType:" + animationType);
            // Only the exit direction is replaced for NewDesktopActivity; entering it still uses
            // the requested type.
            if (!isEnterType && activity instanceof NewDesktopActivity) {
                //桌面退出时使用系统默认的切换动画
                animationType = ActivityAnimationType.SYSTEM_DEFAULT;
            }
            int[] tran = getTransitionAnimations(isEnterType, animationType);
            // A negative slot means no resource was chosen, so only a complete pair is passed to
            // overridePendingTransition.
            if (tran != null && tran.length == 2 && tran[0] >= 0 && tran[1] >= 0) {
                activity.overridePendingTransition(tran[0], tran[1]);
            }
        }
    }

}
