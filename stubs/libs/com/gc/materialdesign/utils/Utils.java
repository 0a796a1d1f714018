// Stand-in for MaterialDesign's Utils (library not served by any registry): only dpToPx.
package com.gc.materialdesign.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class Utils {

    public static int dpToPx(float dp, Resources resources) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
