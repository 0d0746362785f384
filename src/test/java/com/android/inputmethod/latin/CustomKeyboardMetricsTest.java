/*
 * Exercises CustomKeyboardMetrics, which fills its public fields either from a keyboard XML
 * resource or from a named SharedPreferences file, and can write them back. Loading saved metrics
 * replaces only the fields that have a stored key; the calls without a file name pick the portrait
 * or landscape file from the current configuration; and a null context makes each call return
 * false without touching the fields.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.garsazo.android.inputmethod.latin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CustomKeyboardMetricsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "w400dp-h600dp-hdpi")
    public void defaultsResolveFractionsAgainstTheDisplayWidthAndDimensionsAsPixels() {
        CustomKeyboardMetrics metrics = new CustomKeyboardMetrics();
        assertTrue(metrics.loadDefaultKeyboardMetrics(context, R.xml.kbd_qwerty_black));
        // 400dp at 1.5x is 600 px wide: 10%p is 60 px
        assertEquals(60, metrics.keyWidth);
        // At density 1.5 the height of 50 seen at the default density becomes 75, the row gap of 4
        // becomes 6 and the text size of 22 becomes 33.
        assertEquals(75, metrics.keyHeight);
        assertEquals(0, metrics.keyHorizontalGap);
        assertEquals(6, metrics.keyVerticalGap);
        assertEquals(33, metrics.keyTextSize);
        assertEquals(600, metrics.maxHeightForFullscreen);
        assertEquals(75, metrics.candidateMinimalTouchableWidth);
    }

    @Test
    public void savedMetricsOverrideTheDefaultsFieldByField() {
        // Only two keys are stored, so the remaining fields show whether the defaults survive the
        // load.
        context.getSharedPreferences("custom", Context.MODE_PRIVATE).edit()
                .putInt(CustomKeyboardMetrics.PREF_KEY_WIDTH, 17)
                .putInt(CustomKeyboardMetrics.PREF_KEYBOARD_VERTICAL_CORRECTION, 3)
                .commit();
        CustomKeyboardMetrics metrics = new CustomKeyboardMetrics();
        assertTrue(metrics.loadSaveKeyboardMetrics(context, "custom"));
        assertEquals(17, metrics.keyWidth);
        assertEquals(3, metrics.keybaordVerticalCorrection);
        // Fields with no stored key keep their default values, here the key height of 50 and the
        // strip height of 42.
        assertEquals(50, metrics.keyHeight);
        assertEquals(42, metrics.candidateStripHeight);
    }

    @Test
    @Config(qualifiers = "land")
    public void persistingByOrientationWritesThatOrientationsFile() {
        CustomKeyboardMetrics metrics = new CustomKeyboardMetrics();
        metrics.popKeyWidth = 33;
        // With the land qualifier the call without a name writes the landscape file, and the
        // portrait file gets nothing.
        assertTrue(metrics.persistKeyboardMetrics(context));
        SharedPreferences landscape = context.getSharedPreferences(
                CustomKeyboardMetrics.PREF_NAME_LANDSCAPE, Context.MODE_PRIVATE);
        assertEquals(33, landscape.getInt(CustomKeyboardMetrics.PREF_POP_KEY_WIDTH, -1));
        assertFalse(context.getSharedPreferences(CustomKeyboardMetrics.PREF_NAME_PORTRAIT,
                Context.MODE_PRIVATE).contains(CustomKeyboardMetrics.PREF_POP_KEY_WIDTH));

        CustomKeyboardMetrics loaded = new CustomKeyboardMetrics();
        // The load without a name reads the same orientation's file back.
        assertTrue(loaded.loadSavedKeyboardMetrics(context));
        assertEquals(33, loaded.popKeyWidth);
    }

    @Test
    public void aNullContextReturnsFalseAndChangesNothing() {
        CustomKeyboardMetrics metrics = new CustomKeyboardMetrics();
        // A marker value: if any call touched the fields despite the null context, it would show
        // here.
        metrics.keyHeight = 9;
        assertFalse(metrics.loadDefaultKeyboardMetrics(null, R.xml.kbd_qwerty_black));
        assertFalse(metrics.loadSaveKeyboardMetrics(null, "custom"));
        assertFalse(metrics.persistKeyboardMetrics(null, "custom"));
        assertEquals(9, metrics.keyHeight);
    }
}
