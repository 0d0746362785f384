/*
 * Full-screen editor for four keyboard dimensions: key height, vertical gap, text size and bottom
 * padding. It keeps separate metrics objects for portrait and landscape, but only the one matching
 * the orientation found in onCreate is read or changed. onResume loads that object from storage if
 * it is still null, then sets the picker ranges and values. Save copies the pickers into it,
 * persists it under that orientation's preference name and flips a change flag. Reset loads
 * defaults from the keyboard XML into the pickers without saving. Instance-state callbacks carry
 * unsaved picker values across activity recreation.
 */
package com.android.inputmethod.latin;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;

import com.garsazo.android.inputmethod.latin.R;

public class CustomKeyLayoutPreference extends Activity {
    static final String LOG_TAG = "CustomKeyLayoutPreference";

    private CustomNumberPicker mKeyHeightNumberPicker;
    private CustomNumberPicker mKeyVerticalGapNumberPicker;
    private CustomNumberPicker mKeyboardBottomPaddingNumberPicker;
    private CustomNumberPicker mKeyTextSizeNumberPicker;
    /**
     * Null until onResume, Reset or a state restore fills it.
     */
    private CustomKeyboardMetrics portraitMetrics;
    private CustomKeyboardMetrics landscapeMetrics;
    private Button mSaveButton;
    private Button mResetButton;
    /**
     * Decided once in onCreate; a square display counts as portrait.
     */
    private boolean isPortrait;

    /**
     * The stored value itself carries no meaning. Each save inverts it, so a preference-change
     * listener sees a new value on every save.
     */
    public static final String PREF_CUSTOM_KEYBOARD_LAYOUT_CHANGED = "customKeyboardLayoutChanged";

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to run before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.pref_custom_keyboard_layout);

        initViews();
        Display display = getWindowManager().getDefaultDisplay();
        // For example, 1080x1920 gives portrait and 1920x1080 gives landscape.
        isPortrait = display.getHeight() >= display.getWidth();

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs before onResume, so the restored non-null objects stop onResume from reloading
        // stored values over the user's unsaved edits.
        portraitMetrics = (CustomKeyboardMetrics)savedInstanceState.getSerializable("portrait-metrics");
        landscapeMetrics = (CustomKeyboardMetrics)savedInstanceState.getSerializable("landscape-metrics");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the current picker values into the active orientation's metrics before
        // serializing them, so they survive recreation.
        if (isPortrait) {
            portraitMetrics.keyHeight = mKeyHeightNumberPicker.getCurrent();
            portraitMetrics.keyVerticalGap = mKeyVerticalGapNumberPicker.getCurrent();
            portraitMetrics.keyTextSize = mKeyTextSizeNumberPicker.getCurrent();
            portraitMetrics.keyboardBottomPadding = mKeyboardBottomPaddingNumberPicker
                    .getCurrent();
        } else {
            landscapeMetrics.keyHeight = mKeyHeightNumberPicker.getCurrent();
            landscapeMetrics.keyVerticalGap = mKeyVerticalGapNumberPicker.getCurrent();
            landscapeMetrics.keyTextSize = mKeyTextSizeNumberPicker.getCurrent();
            landscapeMetrics.keyboardBottomPadding = mKeyboardBottomPaddingNumberPicker
                    .getCurrent();
        }

        // Only objects that exist are stored; the metrics for the other orientation stay null
        // unless they were loaded.
        if(portraitMetrics != null)
            outState.putSerializable("portrait-metrics", portraitMetrics);
        if(landscapeMetrics != null)
            outState.putSerializable("landscape-metrics", landscapeMetrics);

    }

    private void initViews() {
        mSaveButton = (Button)findViewById(R.id.custom_keyboard_layout_save_btn);
        mSaveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Copies all four pickers into the active orientation's metrics, then persists
                // them under that orientation's preference name.
                if (isPortrait) {
                    portraitMetrics.keyHeight = mKeyHeightNumberPicker.getCurrent();
                    portraitMetrics.keyVerticalGap = mKeyVerticalGapNumberPicker.getCurrent();
                    portraitMetrics.keyTextSize = mKeyTextSizeNumberPicker.getCurrent();
                    portraitMetrics.keyboardBottomPadding = mKeyboardBottomPaddingNumberPicker
                            .getCurrent();

                    portraitMetrics.persistKeyboardMetrics(CustomKeyLayoutPreference.this,
                            CustomKeyboardMetrics.PREF_NAME_PORTRAIT);
                } else {
                    landscapeMetrics.keyHeight = mKeyHeightNumberPicker.getCurrent();
                    landscapeMetrics.keyVerticalGap = mKeyVerticalGapNumberPicker.getCurrent();
                    landscapeMetrics.keyTextSize = mKeyTextSizeNumberPicker.getCurrent();
                    landscapeMetrics.keyboardBottomPadding = mKeyboardBottomPaddingNumberPicker
                            .getCurrent();

                    landscapeMetrics.persistKeyboardMetrics(CustomKeyLayoutPreference.this,
                            CustomKeyboardMetrics.PREF_NAME_LANDSCAPE);
                }

                // Toggle the flag so listeners notice that the layout changed
                SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(CustomKeyLayoutPreference.this);
                // Reads the previous flag value so it can be inverted: false becomes true and true
                // becomes false.
                boolean previousValue = prefs.getBoolean(
                        PREF_CUSTOM_KEYBOARD_LAYOUT_CHANGED, false);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putBoolean(PREF_CUSTOM_KEYBOARD_LAYOUT_CHANGED, !previousValue);
                prefsEditor.commit();
            }
        });

        mResetButton = (Button)findViewById(R.id.custom_keyboard_layout_reset_btn);
        mResetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Creates the active metrics if they are still null, overwrites them with the
                // defaults from the keyboard XML and shows those in the pickers. Nothing is
                // persisted until Save.
                CustomKeyboardMetrics ckm;
                if (isPortrait) {
                    if (portraitMetrics == null)
                        portraitMetrics = new CustomKeyboardMetrics();

                    ckm = portraitMetrics;
                } else {
                    if (landscapeMetrics == null)
                        landscapeMetrics = new CustomKeyboardMetrics();

                    ckm = landscapeMetrics;
                }

                ckm.loadDefaultKeyboardMetrics(CustomKeyLayoutPreference.this, R.xml.kbd_qwerty_black);
                mKeyHeightNumberPicker.setCurrent(ckm.keyHeight);
                mKeyVerticalGapNumberPicker.setCurrent(ckm.keyVerticalGap);
                mKeyboardBottomPaddingNumberPicker.setCurrent(ckm.keyboardBottomPadding);
                mKeyTextSizeNumberPicker.setCurrent(ckm.keyTextSize);
            }
        });

        // The click listeners above read these fields only when a button is pressed, which is
        // after they are assigned here.
        mKeyHeightNumberPicker = (CustomNumberPicker)findViewById(R.id.key_height_number_picker);
        mKeyVerticalGapNumberPicker = (CustomNumberPicker)findViewById(R.id.key_vertical_gap_number_picker);
        mKeyboardBottomPaddingNumberPicker = (CustomNumberPicker)findViewById(R.id.keyboard_bottom_padding_number_picker);
        mKeyTextSizeNumberPicker = (CustomNumberPicker)findViewById(R.id.key_text_size_number_picker);
    }

    /**
     * Zero-pads picker values to at least two digits: 7 shows as "07", 45 as "45" and 100 as
     * "100". One builder is reused and cleared on every call, and toString returns a new String
     * with the current text.
     */
    public static final NumberPicker.Formatter CUSTOM_FORMATTER = new NumberPicker.Formatter() {
        final StringBuilder mBuilder = new StringBuilder();
        final java.util.Formatter mFmt = new java.util.Formatter(mBuilder);
        final Object[] mArgs = new Object[1];

        public String format(int value) {
            mArgs[0] = value;
            mBuilder.delete(0, mBuilder.length());
            mFmt.format("%02d", mArgs);
            return mFmt.toString();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Stored values are loaded only when the object is null, so restored or earlier in-memory
        // values take priority over storage.
        CustomKeyboardMetrics ckm;
        if (isPortrait) {
            if (portraitMetrics == null) {
                portraitMetrics = new CustomKeyboardMetrics();
                portraitMetrics.loadSavedKeyboardMetrics(this);
            }
            ckm = portraitMetrics;
        } else {
            if (landscapeMetrics == null) {
                landscapeMetrics = new CustomKeyboardMetrics();
                landscapeMetrics.loadSavedKeyboardMetrics(this);
            }
            ckm = landscapeMetrics;
        }

        // Ranges are set before the current values: height 20 to 100, gap 0 to 30, text size 10 to
        // 50 and bottom padding 0 to 30.
        mKeyVerticalGapNumberPicker.setRange(0, 30);
        mKeyHeightNumberPicker.setRange(20, 100);
        mKeyTextSizeNumberPicker.setRange(10, 50);
        mKeyboardBottomPaddingNumberPicker.setRange(0, 30);

        mKeyHeightNumberPicker.setCurrent(ckm.keyHeight);
        mKeyVerticalGapNumberPicker.setCurrent(ckm.keyVerticalGap);
        mKeyboardBottomPaddingNumberPicker.setCurrent(ckm.keyboardBottomPadding);
        mKeyTextSizeNumberPicker.setCurrent(ckm.keyTextSize);

        Log.e(LOG_TAG, "Height: " + ckm.keyHeight + " Gap: " + ckm.keyVerticalGap + " textSize: "
                + ckm.keyLabelTextSize + " bottomPadding: " + ckm.keyboardBottomPadding);

    }

    @Override
    protected void onPause() {
        // Nothing is saved on pause; picker changes reach storage only through the Save button.
        super.onPause();

    }

}
