/*
 * Checks the custom key layout screen, whose four CustomNumberPicker views show key height, row
 * gap, key text size and bottom padding for the current orientation. Metrics live in two named
 * SharedPreferences files, one per orientation, under CustomKeyboardMetrics' key names; tests seed
 * them with saveMetrics before building the activity, since the pickers are filled when it is set
 * up. The save button writes the pickers to the current orientation's file and toggles a changed
 * flag in the default preferences, while reset only puts the default values back on the pickers.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.garsazo.android.inputmethod.latin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CustomKeyLayoutPreferenceTest {

    // kbd_qwerty_black and the dimens at the default density
    private static final int DEFAULT_KEY_HEIGHT = 50;
    private static final int DEFAULT_ROW_GAP = 4;
    private static final int DEFAULT_TEXT_SIZE = 22;
    private static final int DEFAULT_BOTTOM_PADDING = 4;

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The cast expects these ids to be CustomNumberPicker views, whose getCurrent reads the plain
     * NumberPicker value.
     */
    private static CustomNumberPicker picker(CustomKeyLayoutPreference activity, int id) {
        return (CustomNumberPicker) activity.findViewById(id);
    }

    private static void assertPickers(CustomKeyLayoutPreference activity, int height, int gap,
            int textSize, int bottomPadding) {
        assertEquals(height, picker(activity, R.id.key_height_number_picker).getCurrent());
        assertEquals(gap, picker(activity, R.id.key_vertical_gap_number_picker).getCurrent());
        assertEquals(textSize, picker(activity, R.id.key_text_size_number_picker).getCurrent());
        assertEquals(bottomPadding,
                picker(activity, R.id.keyboard_bottom_padding_number_picker).getCurrent());
    }

    /**
     * Each orientation has its own private preferences file under this name.
     */
    private SharedPreferences metrics(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private void saveMetrics(String name, int height, int gap, int textSize, int bottomPadding) {
        // commit writes synchronously, so the values are in place before the activity under test
        // reads them.
        metrics(name).edit()
                .putInt(CustomKeyboardMetrics.PREF_KEY_HEIGHT, height)
                .putInt(CustomKeyboardMetrics.PREF_KEY_VERTICAL_GAP, gap)
                .putInt(CustomKeyboardMetrics.PREF_KEY_TEXT_SIZE, textSize)
                .putInt(CustomKeyboardMetrics.PREF_KEYBOARD_BOTTOM_PADDING, bottomPadding)
                .commit();
    }

    private CustomKeyLayoutPreference openWithBothOrientationsSaved() {
        // The two orientations get different values, so the assertions show which file was read.
        saveMetrics(CustomKeyboardMetrics.PREF_NAME_PORTRAIT, 60, 10, 30, 12);
        saveMetrics(CustomKeyboardMetrics.PREF_NAME_LANDSCAPE, 40, 2, 18, 6);
        return Robolectric.buildActivity(CustomKeyLayoutPreference.class).setup().get();
    }

    @Test
    public void opensWithTheDefaultsWhenNothingIsSaved() {
        CustomKeyLayoutPreference activity = Robolectric.buildActivity(CustomKeyLayoutPreference.class)
                .setup().get();
        assertPickers(activity, DEFAULT_KEY_HEIGHT, DEFAULT_ROW_GAP, DEFAULT_TEXT_SIZE,
                DEFAULT_BOTTOM_PADDING);

        // the pickers show their values through CUSTOM_FORMATTER
        int inputId = Resources.getSystem().getIdentifier("numberpicker_input", "id", "android");
        EditText shown = picker(activity, R.id.keyboard_bottom_padding_number_picker).findViewById(inputId);
        // A NumberPicker with no formatter would show "4"; the "04" shows CUSTOM_FORMATTER is
        // applied.
        assertEquals("04", shown.getText().toString());
    }

    @Test
    public void opensWithTheSavedPortraitMetrics() {
        CustomKeyLayoutPreference activity = openWithBothOrientationsSaved();
        assertPickers(activity, 60, 10, 30, 12);
    }

    @Test
    @Config(qualifiers = "land")
    public void opensWithTheSavedLandscapeMetricsInLandscape() {
        CustomKeyLayoutPreference activity = openWithBothOrientationsSaved();
        // The land qualifier makes the activity read the landscape file.
        assertPickers(activity, 40, 2, 18, 6);

        picker(activity, R.id.key_height_number_picker).setCurrent(45);
        // Saving in landscape writes only the landscape file; portrait keeps its 60.
        activity.findViewById(R.id.custom_keyboard_layout_save_btn).performClick();
        assertEquals(45, metrics(CustomKeyboardMetrics.PREF_NAME_LANDSCAPE)
                .getInt(CustomKeyboardMetrics.PREF_KEY_HEIGHT, -1));
        assertEquals(60, metrics(CustomKeyboardMetrics.PREF_NAME_PORTRAIT)
                .getInt(CustomKeyboardMetrics.PREF_KEY_HEIGHT, -1));
    }

    @Test
    public void saveWritesThePickersWithAllMetricsAndFlipsTheChangedFlag() {
        CustomKeyLayoutPreference activity = Robolectric.buildActivity(CustomKeyLayoutPreference.class)
                .setup().get();
        picker(activity, R.id.key_height_number_picker).setCurrent(70);
        picker(activity, R.id.key_vertical_gap_number_picker).setCurrent(8);
        picker(activity, R.id.key_text_size_number_picker).setCurrent(26);
        picker(activity, R.id.keyboard_bottom_padding_number_picker).setCurrent(15);
        // The default test configuration is portrait, so this save lands in the portrait file.
        activity.findViewById(R.id.custom_keyboard_layout_save_btn).performClick();

        SharedPreferences saved = metrics(CustomKeyboardMetrics.PREF_NAME_PORTRAIT);
        assertEquals(70, saved.getInt(CustomKeyboardMetrics.PREF_KEY_HEIGHT, -1));
        assertEquals(8, saved.getInt(CustomKeyboardMetrics.PREF_KEY_VERTICAL_GAP, -1));
        assertEquals(26, saved.getInt(CustomKeyboardMetrics.PREF_KEY_TEXT_SIZE, -1));
        assertEquals(15, saved.getInt(CustomKeyboardMetrics.PREF_KEYBOARD_BOTTOM_PADDING, -1));
        // Key width and candidate strip height have no picker but are written with the rest, so
        // the file holds a complete set of metrics.
        assertEquals(32, saved.getInt(CustomKeyboardMetrics.PREF_KEY_WIDTH, -1));
        assertEquals(42, saved.getInt(CustomKeyboardMetrics.PREF_CANDIDATE_STRIP_HEIGHT, -1));
        // A portrait save leaves the landscape file untouched.
        assertFalse(metrics(CustomKeyboardMetrics.PREF_NAME_LANDSCAPE).contains(
                CustomKeyboardMetrics.PREF_KEY_HEIGHT));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String flag = CustomKeyLayoutPreference.PREF_CUSTOM_KEYBOARD_LAYOUT_CHANGED;
        // The first save sets the flag to true and the second sets it back to false, so the flag
        // alternates on each save and a reader must look for a change rather than a particular
        // value.
        assertTrue(prefs.getBoolean(flag, false));
        activity.findViewById(R.id.custom_keyboard_layout_save_btn).performClick();
        assertFalse(prefs.getBoolean(flag, true));
    }

    @Test
    public void resetPutsTheDefaultsBackAndSavesNothing() {
        saveMetrics(CustomKeyboardMetrics.PREF_NAME_PORTRAIT, 60, 10, 30, 12);
        CustomKeyLayoutPreference activity = Robolectric.buildActivity(CustomKeyLayoutPreference.class)
                .setup().get();
        // Reset moves the pickers to the defaults although the portrait file holds 60, 10, 30, 12.
        activity.findViewById(R.id.custom_keyboard_layout_reset_btn).performClick();
        assertPickers(activity, DEFAULT_KEY_HEIGHT, DEFAULT_ROW_GAP, DEFAULT_TEXT_SIZE,
                DEFAULT_BOTTOM_PADDING);
        // Reset saves nothing; the file still has the seeded height.
        assertEquals(60, metrics(CustomKeyboardMetrics.PREF_NAME_PORTRAIT)
                .getInt(CustomKeyboardMetrics.PREF_KEY_HEIGHT, -1));
    }

    @Test
    public void recreatingKeepsUnsavedPickerValues() {
        ActivityController<CustomKeyLayoutPreference> controller =
                Robolectric.buildActivity(CustomKeyLayoutPreference.class).setup();
        picker(controller.get(), R.id.key_height_number_picker).setCurrent(80);
        picker(controller.get(), R.id.key_text_size_number_picker).setCurrent(40);
        // recreate tears the activity down and builds it again with its saved instance state.
        controller.recreate();
        // The two changed pickers keep their unsaved values and the other two stay at their
        // defaults.
        assertPickers(controller.get(), 80, DEFAULT_ROW_GAP, 40, DEFAULT_BOTTOM_PADDING);
        // The values survived without any save, since nothing reached the portrait file.
        assertFalse(metrics(CustomKeyboardMetrics.PREF_NAME_PORTRAIT)
                .contains(CustomKeyboardMetrics.PREF_KEY_HEIGHT));
    }
}
