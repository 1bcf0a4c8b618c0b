/*
 * Maps an image count and a CombineStrategy type to one of the shared strategy singletons.
 */
package com.meltavex.estate.android.widget.img.recycling.multiimage;

public class BitmapCombineFactory {
    public static ICombineStrategy createStrategy(int imageCount, CombineStrategy strategyType) {
        // A count of zero returns null for every type, before the type is checked; a null type
        // matches no branch and also returns null.
        if (imageCount == 0) return null;
        if (CombineStrategy.NineRectangleGridStrategy == strategyType)
            return NineRectangleGridStrategy.getInstance();
        else if (CombineStrategy.CrossStrategy == strategyType) {
            // Counts 1 to 3 pick the matching strategy, while 4 and anything else, including
            // negatives, fall to the four-cell one, so a count of 7 yields CombineFourStrategy,
            // which draws only the first four bitmaps.
            switch (imageCount) {
                case 1:
                    return CombineOneStrategy.getInstance();
                case 2:
                    return CombineTwoStrategy.getInstance();
                case 3:
                    return CombineThreeStrategy.getInstance();
                case 4:
                default:
                    return CombineFourStrategy.getInstance();
            }
        } else if (CombineStrategy.Prototype == strategyType)
            return CombineOneStrategy.getInstance();
        else return null;
    }

    //用于返回输入的图片最多为几个。
    public static int getImageCount(ICombineStrategy strategy) {
        return strategy.getImageCount();
    }

    public enum CombineStrategy {
        Prototype,        //不合成, 直接返回原图资源
        CrossStrategy,    //类似4宫格的策略
        NineRectangleGridStrategy,    //类似九宫格的策略
    }
}
