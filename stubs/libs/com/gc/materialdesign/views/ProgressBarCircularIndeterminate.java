// Stand-in for MaterialDesign's ProgressBarCircularIndeterminate (com.github.navasmdc:MaterialDesign,
// library not served by any registry): the platform's indeterminate spinner.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressBarCircularIndeterminate extends ProgressBar {

    public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
