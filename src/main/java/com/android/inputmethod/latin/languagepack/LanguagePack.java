package com.android.inputmethod.latin.languagepack;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A language pack is another installed application whose application meta-data names, under
 * META_DATA_LOCALE, the locale that the pack carries, such as "fr_FR" or "de".
 */
public class LanguagePack {

    public static final String META_DATA_LOCALE = "com.android.inputmethod.latin.languagepack.LOCALE";

    public String label;
    public String packageName;
    private Locale locale;

    public Locale getLocale() {
        return locale;
    }

    /**
     * Lists the installed applications that carry the locale meta-data, in the order that the
     * PackageManager gives them.
     */
    public static ArrayList<LanguagePack> getAvaiableLanguagePacksList(Context context) {
        ArrayList<LanguagePack> languagePacks = new ArrayList<LanguagePack>();
        PackageManager pm = context.getPackageManager();
        for (ApplicationInfo app : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
            String localeName = app.metaData == null ? null : app.metaData.getString(META_DATA_LOCALE);
            if (localeName == null)
                continue;

            // language, then country and variant where given: "fr_FR" is French (France)
            String[] parts = localeName.split("_", 3);
            LanguagePack languagePack = new LanguagePack();
            languagePack.packageName = app.packageName;
            languagePack.label = pm.getApplicationLabel(app).toString();
            languagePack.locale = new Locale(parts[0], parts.length > 1 ? parts[1] : "",
                    parts.length > 2 ? parts[2] : "");
            languagePacks.add(languagePack);
        }
        return languagePacks;
    }
}
