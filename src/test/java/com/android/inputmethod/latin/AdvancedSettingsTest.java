/*
 * Drives the advanced settings screen under Robolectric, clicking its rows and working its keytap
 * volume dialog, then checking what reaches the default SharedPreferences and the AudioManager. A
 * shadow of AudioManager records the last sound effect played, and setUp resets that record before
 * building the activity, so each test starts from a fresh screen and an empty record. The volume
 * tests go through openVolumeDialog, which clicks the volume row and takes the most recently shown
 * AlertDialog, then find its checkbox and seek bar by id.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.garsazo.android.inputmethod.latin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * The Config line makes Robolectric use RecordingAudioManager in place of the usual AudioManager
 * shadow for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdvancedSettingsTest.RecordingAudioManager.class)
public class AdvancedSettingsTest {

    /** Records the sound effects that the activity plays through its AudioManager. */
    @Implements(AudioManager.class)
    public static class RecordingAudioManager extends ShadowAudioManager {
        /**
         * Static, so the test can read what any AudioManager instance played; -1 after setUp means
         * nothing has been played since the activity was built.
         */
        static int lastEffect;
        static float lastVolume;

        /**
         * Only the two-argument overload is recorded, with the volume as a fraction such as 0.35.
         */
        @Implementation
        protected void playSoundEffect(int effectType, float volume) {
            lastEffect = effectType;
            lastVolume = volume;
        }
    }

    private AdvancedSettings activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Reset before the activity is built, because the fields are static and would otherwise
        // carry the previous test's effect into this one.
        RecordingAudioManager.lastEffect = -1;
        RecordingAudioManager.lastVolume = -1f;
        activity = Robolectric.buildActivity(AdvancedSettings.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    private void click(String key) {
        PreferenceScreen screen = activity.getPreferenceScreen();
        // The preference's order is taken as its list row, so this relies on the screen listing
        // its preferences flat in that order.
        int position = screen.findPreference(key).getOrder();
        activity.getListView().performItemClick(null, position, 0);
    }

    private AlertDialog openVolumeDialog() {
        click(AdvancedSettings.PREF_CUSTOM_KEYTAP_VOLUME);
        // Robolectric keeps the last AlertDialog shown, which is the one the click just opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static CheckBox box(AlertDialog dialog) {
        return dialog.findViewById(R.id.automatic_keytap_volume_enabled_checkbox);
    }

    private static SeekBar bar(AlertDialog dialog) {
        return dialog.findViewById(R.id.custom_keytap_volume_seekbar);
    }

    /** The box shows the automatic flag, and the bar the volume, hidden when automatic. */
    private static void assertDialogShows(AlertDialog dialog, boolean automatic, int volume) {
        assertEquals(automatic, box(dialog).isChecked());
        assertEquals(volume, bar(dialog).getProgress());
        assertEquals(automatic ? View.GONE : View.VISIBLE, bar(dialog).getVisibility());
    }

    @Test
    public void screenShowsItsPreferencesAndCheckBoxesStoreTheirKeys() {
        PreferenceScreen screen = activity.getPreferenceScreen();
        // Three checkboxes plus the volume row.
        assertEquals(4, screen.getPreferenceCount());
        String[] keys = {AdvancedSettings.PREF_ENABLE_CONTACT_DICTIONARY,
                AdvancedSettings.PREF_ENABLE_USER_DICTIONARY,
                AdvancedSettings.PREF_ENABLE_PREVIEW_FADE_ANIMATION};
        // Each box starts unchecked with nothing stored, so one click must store true under that
        // box's own key; the key also serves as the failure message.
        for (String key : keys) {
            assertTrue(screen.findPreference(key) instanceof CheckBoxPreference);
            click(key);
            assertTrue(key, prefs.getBoolean(key, false));
        }
    }

    @Test
    public void volumeDialogOpensWithTitleIconAndDefaults() {
        AlertDialog dialog = openVolumeDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.pref_custom_keytap_volume),
                shadowOf(dialog).getTitle().toString());
        assertEquals(R.drawable.ic_settings_sound, shadowOf(dialog).getIconId());
        // With nothing stored the dialog opens unchecked, at 0, with the bar visible.
        assertDialogShows(dialog, false, 0);
    }

    @Test
    public void volumeDialogShowsStoredValues() {
        prefs.edit().putBoolean(AdvancedSettings.PREF_AUTOMATIC_KEYTAP_VOLUME, true)
                .putInt(AdvancedSettings.PREF_CUSTOM_KEYTAP_VOLUME, 40).commit();
        assertDialogShows(openVolumeDialog(), true, 40);
    }

    @Test
    public void boxTogglesTheBarAndTheBarPreviewsTheVolume() {
        AlertDialog dialog = openVolumeDialog();
        CheckBox box = box(dialog);
        SeekBar bar = bar(dialog);

        // Two clicks bring the box back to unchecked; while it is checked the bar is both hidden
        // and disabled.
        box.performClick();
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(bar.isEnabled());
        box.performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(bar.isEnabled());

        // Progress 35 is previewed as the standard keypress effect at volume 35 / 100 = 0.35.
        bar.setProgress(35);
        assertEquals(AudioManager.FX_KEYPRESS_STANDARD, RecordingAudioManager.lastEffect);
        assertEquals(0.35f, RecordingAudioManager.lastVolume, 0.0001f);
    }

    @Test
    public void movingTheBarToZeroPlaysNothing() {
        // Starting from 20 makes setProgress(0) a real change of progress, so silence here means
        // zero plays nothing rather than that no change was reported.
        prefs.edit().putInt(AdvancedSettings.PREF_CUSTOM_KEYTAP_VOLUME, 20).commit();
        bar(openVolumeDialog()).setProgress(0);
        // Still the -1 set in setUp.
        assertEquals(-1, RecordingAudioManager.lastEffect);
    }

    @Test
    public void okStoresTheValuesAndClosingWithoutOkStoresNothing() {
        AlertDialog dialog = openVolumeDialog();
        box(dialog).setChecked(true);
        bar(dialog).setProgress(70);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's handling runs through the main looper, so it is idled before the
        // stored values are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean(AdvancedSettings.PREF_AUTOMATIC_KEYTAP_VOLUME, false));
        assertEquals(70, prefs.getInt(AdvancedSettings.PREF_CUSTOM_KEYTAP_VOLUME, -1));

        dialog = openVolumeDialog();
        box(dialog).setChecked(false);
        bar(dialog).setProgress(10);
        // Cancelling keeps the true and 70 stored by OK even though the controls were changed to
        // unchecked and 10.
        dialog.cancel();
        assertTrue(prefs.getBoolean(AdvancedSettings.PREF_AUTOMATIC_KEYTAP_VOLUME, false));
        assertEquals(70, prefs.getInt(AdvancedSettings.PREF_CUSTOM_KEYTAP_VOLUME, -1));

        // A fresh dialog reads the stored values back.
        assertDialogShows(openVolumeDialog(), true, 70);
    }
}
