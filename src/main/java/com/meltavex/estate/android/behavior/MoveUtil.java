package com.meltavex.estate.android.behavior;

import android.view.View;

public class MoveUtil {

    /**
     * @param v         需要偏移的View
     * @param dy        偏移位置
     * @param minOffset 顶部位置的最小值
     * @param maxOffset 顶部位置的最大值
     * @return consumed dy
     */
    public static int offsetViewClamped(View v, int dy, int minOffset, int maxOffset) {
        // Positive dy moves the view up. Example: top 120, dy 50, range [100, 500]: the target 70
        // clamps to 100, the offset is -20, and 20 is returned as consumed.
        final int currentTop = v.getTop();
        //先根据传入的 dy 计算目标位置
        int targetTop = currentTop - dy;
        //再对第一步计算的计算的值进行校准
        int targetTopClamp = clamp(targetTop, minOffset, maxOffset);
        //偏移量 = 校准后的值 - 原始位置
        int offset = targetTopClamp - currentTop;
        //应用偏移量
        v.offsetTopAndBottom(offset);
        return -offset;
    }


    /**
     * 计算需要移动的目标位置
     *
     * @param i   目标位置
     * @param min 最小值
     * @param max 最大值
     * @return 目标移动位置
     */
    private static int clamp(int i, int min, int max) {
        if (i > max) {
            return max;
        } else if (i < min) {
            return min;
        }
        return i;
    }
}
