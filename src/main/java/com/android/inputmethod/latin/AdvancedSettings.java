/*
 * Shows the keyboard's advanced preference screen from an XML resource and adds a dialog for the
 * key-tap volume. Clicking the custom key-tap volume preference builds a dialog with a 0 to 100
 * slider and an "automatic" checkbox, both seeded from the default SharedPreferences. Moving the
 * slider plays a key-press sound at the chosen level as a preview. Only the OK button writes the
 * two values back, under the same keys they were read from.
 */
package com.android.inputmethod.latin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.garsazo.android.inputmethod.latin.R;

public class AdvancedSettings extends PreferenceActivity {

    /**
     * Keys into the default SharedPreferences: the automatic key holds a boolean and the custom
     * key holds an int from 0 to 100, both read and written by the volume dialog.
     */
    public static final String PREF_AUTOMATIC_KEYTAP_VOLUME = "automatic_keytap_volume";
    public static final String PREF_CUSTOM_KEYTAP_VOLUME = "custom_keytap_volume";

    public static final String PREF_ENABLE_CONTACT_DICTIONARY = "enable_contact_dictionary";
    public static final String PREF_ENABLE_USER_DICTIONARY = "enable_user_dictionary";
    public static final String PREF_ENABLE_PREVIEW_FADE_ANIMATION = "enable_preview_fade_animation";

    /**
     * Set each time the dialog is built; the slider listener uses it for the preview sound.
     */
    private AudioManager mAudioManager;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.advanced_settings);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String key = preference.getKey();

        // The dialog is opened in addition to the normal click handling, whose result is still
        // returned.
        if (PREF_CUSTOM_KEYTAP_VOLUME.equals(key)) {
            showCustomKeytapVolumeDialog();
        }

        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    void showCustomKeytapVolumeDialog() {

        mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        AlertDialog.Builder customKeytapVolumeDialog = new AlertDialog.Builder(this);

        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

        final View dialogContentView = inflater.inflate(R.layout.pref_custom_keytap_volume, null);
        final SeekBar customKeytapVolumeSB = (SeekBar)dialogContentView.findViewById(R.id.custom_keytap_volume_seekbar);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        // Falls back to 0 when nothing is stored yet. The maximum is set before the progress so a
        // stored value up to 100 fits the slider's range.
        int savedVolume = sp.getInt(PREF_CUSTOM_KEYTAP_VOLUME, 0);
        customKeytapVolumeSB.setMax(100);
        customKeytapVolumeSB.setProgress(savedVolume);

        customKeytapVolumeSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // Preview the chosen volume with a key press sound
                if(progress>0)
                {
                    // Maps progress to a fractional volume, so 40 becomes 0.4f; progress 0 plays
                    // no sound at all.
                    float volume = progress / 100f;
                    Log.e("", "Volume :" + volume);
                    mAudioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, volume);
                }
            }
        });

        final CheckBox automaticKeytapVolumeCB = (CheckBox)dialogContentView.findViewById(R.id.automatic_keytap_volume_enabled_checkbox);
        // The stored flag sets both the checkbox and the slider's visibility; with no stored value
        // it is false, so the slider starts visible.
        final boolean isAutomatic = sp.getBoolean(PREF_AUTOMATIC_KEYTAP_VOLUME, false);
        automaticKeytapVolumeCB.setChecked(isAutomatic);

        if(isAutomatic)
            customKeytapVolumeSB.setVisibility(View.GONE);
        else
            customKeytapVolumeSB.setVisibility(View.VISIBLE);

        automaticKeytapVolumeCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A checked box hides and disables the slider, and an unchecked one shows and
                // enables it. requestLayout makes the dialog re-measure after the visibility
                // change.
                if(isChecked)
                {
                    customKeytapVolumeSB.setEnabled(false);
                    customKeytapVolumeSB.setVisibility(View.GONE);
                }
                else
                {
                    customKeytapVolumeSB.setEnabled(!isChecked);
                    customKeytapVolumeSB.setVisibility(View.VISIBLE);
                }

                dialogContentView.requestLayout();
            }
        });

        String dialogTitle = null;
        // A missing string resource throws NotFoundException, which is swallowed here so the
        // fallback title below can take over.
        try {
            dialogTitle = getResources().getString(R.string.pref_custom_keytap_volume);
        } catch (Resources.NotFoundException e) {
        }

        // Covers both a missing resource (null) and an empty string with a fixed English title.
        if (dialogTitle == null || TextUtils.isEmpty(dialogTitle))
            dialogTitle = "Custom keytap volume";
        customKeytapVolumeDialog.setTitle(dialogTitle);
        customKeytapVolumeDialog.setView(dialogContentView);
        customKeytapVolumeDialog.setIcon(R.drawable.ic_settings_sound);

        customKeytapVolumeDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The slider value is saved even while automatic is checked and the slider is
                // hidden, so it returns unchanged when automatic is turned off. Cancelling the
                // dialog saves nothing.
                final int customVolume = customKeytapVolumeSB.getProgress();

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AdvancedSettings.this);
                SharedPreferences.Editor spEditor = sp.edit();
                spEditor.putBoolean(PREF_AUTOMATIC_KEYTAP_VOLUME, automaticKeytapVolumeCB.isChecked());
                spEditor.putInt(PREF_CUSTOM_KEYTAP_VOLUME, customVolume);
                // commit writes both values synchronously before the handler returns.
                spEditor.commit();
            }
        });

        AlertDialog alertDialog = customKeytapVolumeDialog.create();
        alertDialog.show();
    }

}
