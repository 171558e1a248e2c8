/*
 * Divides the width in dp by 160 and rounds down: 1080 px at density 2.625 is about 411 dp, giving
 * 2; 1440 px at density 2 is 720 dp, giving 4.
 */
package com.zalderia.staff.helpers;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Column count of a grid of cards about 160dp wide, two at the least.
 */
public class GridHelper {

    public static int getSpanCount(Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.max(2, (int) (metrics.widthPixels / metrics.density / 160));
    }
}
