// Stand-in for MaterialDesign's ButtonRectangle (com.github.navasmdc:MaterialDesign, library not
// served by any registry): a plain Button; the ripple and shadow are not drawn.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonRectangle extends Button {

    public ButtonRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
