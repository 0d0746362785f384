package com.android.inputmethod.latin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * A NumberPicker with the range and value calls of the custom key layout screen. Its values are
 * shown through CustomKeyLayoutPreference.CUSTOM_FORMATTER.
 */
public class CustomNumberPicker extends NumberPicker {

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFormatter(CustomKeyLayoutPreference.CUSTOM_FORMATTER);
    }

    public void setRange(int min, int max) {
        setMinValue(min);
        setMaxValue(max);
    }

    public void setCurrent(int current) {
        setValue(current);
    }

    public int getCurrent() {
        return getValue();
    }
}
