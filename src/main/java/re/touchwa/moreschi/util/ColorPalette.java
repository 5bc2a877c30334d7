/*
 * Hands out colors from the coupon_colors resource array, picked at random, in rotation or by
 * position. getInstance reloads the array on every call, so it must be called before any of the
 * static getters, which read the shared array.
 */
package re.touchwa.moreschi.util;

import android.content.Context;

import java.util.Random;

import re.touchwa.moreschi.R;

public class ColorPalette {

    private static ColorPalette mInstance;
    private static Context mContext;
    private static int colorIdx = 0;
    private static Random rand = new Random();
    private static int colors[] = new int[]{};

    private ColorPalette(Context context) {
        mContext = context;
    }

    public static ColorPalette getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new ColorPalette(context);
        }
        colors = context.getResources().getIntArray(R.array.coupon_colors);
        return mInstance;
    }

    public static int getRandomColor() {
        int idx = rand.nextInt(colors.length);
        return colors[idx];
    }

    public static int getColor() {
        // Uses a pre-increment, so the first call returns index 1. With 4 colors the sequence runs
        // 1, 2, 3, 0, 1, and so on.
        return colors[(++colorIdx % colors.length)];
    }

    public static int getColor(int pos) {
        // Wraps the position around the array length. With 4 colors, position 6 maps to colors[2].
        return colors[(pos % colors.length)];
    }
}
