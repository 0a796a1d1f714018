// Stand-in for MaterialDesign's ButtonIcon (com.github.navasmdc:MaterialDesign, library not served
// by any registry): a plain Button that shows its text; the ripple is not drawn.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonIcon extends Button {

    public ButtonIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
