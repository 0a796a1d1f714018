// Stand-in for nex3z's MultiSelectToggleGroup (library not served by any registry): a row of
// checkable children, any number of them checked.
package com.nex3z.togglebuttongroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Lays its children out in a single LinearLayout row; the library's group is a flow layout that
 * wraps them onto new rows.
 */
public class MultiSelectToggleGroup extends LinearLayout {

    public MultiSelectToggleGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void check(int id, boolean checked) {
        View child = findViewById(id);
        if (child instanceof Checkable) {
            ((Checkable) child).setChecked(checked);
        }
    }

    public Set<Integer> getCheckedIds() {
        Set<Integer> ids = new LinkedHashSet<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Checkable && ((Checkable) child).isChecked()) {
                ids.add(child.getId());
            }
        }
        return ids;
    }
}
