// Stand-in for aigestudio's WheelPicker (library not served by any registry): the platform
// NumberPicker showing the given items.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

public class WheelPicker extends NumberPicker {

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List data) {
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, data.size() - 1));
        if (!data.isEmpty()) {
            String[] values = new String[data.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = String.valueOf(data.get(i));
            }
            setDisplayedValues(values);
        }
    }

    public void setSelectedItemPosition(int position) {
        setValue(position);
    }

    public int getCurrentItemPosition() {
        return getValue();
    }
}
