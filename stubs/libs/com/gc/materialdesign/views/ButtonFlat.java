// Stand-in for MaterialDesign's ButtonFlat (com.github.navasmdc:MaterialDesign, library not served
// by any registry): a plain Button; the ripple is not drawn.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonFlat extends Button {

    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRippleSpeed(float rippleSpeed) {
    }
}
