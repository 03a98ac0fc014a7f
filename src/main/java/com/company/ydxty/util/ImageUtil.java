/*
 * Helpers that pick a bitmap sample size from an estimated byte size and test whether a bitmap
 * exceeds 120 by 120 pixels. bitmapIsLarge reads the dimensions through getBitmapWidthAndHeight,
 * which packs them into a Bundle under the keys width and height.
 */
package com.company.ydxty.util;

import android.graphics.Bitmap;
import android.os.Bundle;

public class ImageUtil {
    // 一级图片大小的上限
    private final static int FIRST_CLASS_SIZE = 200 * 1000;

    // 二级图片大小的上限
    private final static int SECOND_CLASS_SIZE = 1000 * 1000;

    // 三级图片大小的上限
    private final static int THIRD_CLASS_SIZE = 2 * 1000 * 1000;

    // 四级图片大小的上限
    private final static int FOURTH_CLASS_SIZE = 10 * 1000 * 1000;

    // 标准的宽的配图大小
    private final static float STANDARD_B_WIDTH = 480;

    // 标准的高的配图大小
    private final static float STANDARD_B_HEIGHT = 640;

    private static int INITIAL_COMPRESS_RATE = 90;

    /**
     * Each tier includes its upper bound: 200000 gives 1, 200001 gives 2, 3000000 gives 6, and
     * anything above 10000000 gives 10. A size of 0 matches no tier and keeps the default 2.
     * Negative sizes are ranked by magnitude, but Integer.MIN_VALUE stays negative under Math.abs
     * and also gets 2.
     */
    public static int inSampleSize(int size) {
        int rate = 2;

        int absSize = Math.abs(size);//估计的图片的大小

        if (absSize > 0 && absSize <= FIRST_CLASS_SIZE) {
            rate = 1;
        } else if (absSize > FIRST_CLASS_SIZE && absSize <= SECOND_CLASS_SIZE) {
            rate = 2;
        } else if (absSize > SECOND_CLASS_SIZE && absSize <= THIRD_CLASS_SIZE) {
            rate = 4;
        } else if (absSize > THIRD_CLASS_SIZE && absSize <= FOURTH_CLASS_SIZE) {
            rate = 6;
        } else if (absSize > FOURTH_CLASS_SIZE) {
            rate = 10;
        }
        return rate;
    }

    /**
     * 通过宽和高来判断要显示的图片是否属于大图
     */
    public static boolean bitmapIsLarge(Bitmap bitmap) {
        int referenceWidth = 120;
        int referenceHeight = 120;
        Bundle bundle = getBitmapWidthAndHeight(bitmap);
        if (bundle != null) {
            int width = bundle.getInt("width");
            int height = bundle.getInt("height");
            // Both sides must exceed 120, so a 200 by 100 bitmap is not large. A null bitmap
            // yields false.
            if (width > referenceWidth && height > referenceHeight)
                return true;
        }
        return false;
    }

    /**
     * 获取位图的宽高
     *
     * @param bitmap
     * @return bundle对象，bitmap为null时返回null
     */
    public static Bundle getBitmapWidthAndHeight(Bitmap bitmap) {
        // Returns null for a null bitmap, so callers must check the result before reading the
        // keys.
        Bundle props = null;
        if (bitmap != null) {
            props = new Bundle();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            props.putInt("width", width);
            props.putInt("height", height);
        }
        return props;
    }

}
