/*
 * Tests the language pack settings screen and LanguagePack.getAvaiableLanguagePacksList by
 * installing packages into Robolectric's shadow PackageManager, some with the locale meta-data and
 * some without. The screen is expected to show one preference per pack, keyed by its package name
 * and titled with the pack's label followed by the locale's display name in parentheses. The
 * empty-list test shows each test starts with no packs, so the packages seen are only the ones
 * that test installs.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.android.inputmethod.latin.languagepack.LanguagePack;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanguagePackSettingsTest {

    /**
     * nonLocalizedLabel is what the package manager returns as the application label, and metaData
     * may be null, as for an ordinary app.
     */
    private static void install(String packageName, String label, Bundle metaData) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.metaData = metaData;
        // The shadow makes the package appear in getInstalledApplications for the rest of the
        // test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static Bundle locale(String locale) {
        Bundle metaData = new Bundle();
        metaData.putString(LanguagePack.META_DATA_LOCALE, locale);
        return metaData;
    }

    @Test
    public void listsExactlyTheInstalledPacks() {
        // fr_FR gives a language and a country, de a language only, and the null meta-data of
        // Notes leaves it off the screen.
        install("org.example.pack.fr", "French pack", locale("fr_FR"));
        install("org.example.pack.de", "German pack", locale("de"));
        install("org.example.notes", "Notes", null);

        PreferenceScreen screen = Robolectric.buildActivity(LanguagePackSettings.class).setup().get()
                .getPreferenceScreen();
        assertEquals(2, screen.getPreferenceCount());
        // A locale with a language only, such as de, gives just "German" in the parentheses.
        assertEquals("French pack (French (France))",
                screen.findPreference("org.example.pack.fr").getTitle().toString());
        assertEquals("German pack (German)",
                screen.findPreference("org.example.pack.de").getTitle().toString());
    }

    @Test
    public void opensWithAnEmptyListWhenNoPackIsInstalled() {
        PreferenceScreen screen = Robolectric.buildActivity(LanguagePackSettings.class).setup().get()
                .getPreferenceScreen();
        assertEquals(0, screen.getPreferenceCount());
    }

    @Test
    public void aClickOnAPackIsConsumed() {
        install("org.example.pack.fr", "French pack", locale("fr_FR"));
        LanguagePackSettings activity = Robolectric.buildActivity(LanguagePackSettings.class).setup().get();
        PreferenceScreen screen = activity.getPreferenceScreen();
        Preference pack = screen.findPreference("org.example.pack.fr");
        // true means the screen handled the click itself.
        assertTrue(activity.onPreferenceTreeClick(screen, pack));
    }

    @Test
    public void onlyTheLocaleMetaDataMakesAPack() {
        Bundle otherMetaData = new Bundle();
        // Meta-data under a different key does not make a package a pack.
        otherMetaData.putString("org.example.theme", "dark");
        install("org.example.theme", "Theme", otherMetaData);
        install("org.example.pack.pt", "Portuguese pack", locale("pt_BR"));

        List<LanguagePack> packs =
                LanguagePack.getAvaiableLanguagePacksList(RuntimeEnvironment.getApplication());
        assertEquals(1, packs.size());
        LanguagePack pack = packs.get(0);
        assertEquals("org.example.pack.pt", pack.packageName);
        assertEquals("Portuguese pack", pack.label);
        // "pt_BR" is split at the underscore into language pt and country BR.
        assertEquals("pt", pack.getLocale().getLanguage());
        assertEquals("BR", pack.getLocale().getCountry());
    }
}
