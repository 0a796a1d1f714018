// Stand-in for nex3z's CircularToggle (library not served by any registry): a CheckBox with its
// label.
package com.nex3z.togglebuttongroup.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Draws as a plain CheckBox rather than the library's round toggle.
 */
public class CircularToggle extends CheckBox {

    public CircularToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
