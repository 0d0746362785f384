/*
 * A settings screen that inflates its preference XML and then appends one plain Preference for
 * each installed language pack. Each entry's title joins the pack label with its locale's display
 * name, and its key is the pack's package name. Clicks on any preference are consumed by
 * onPreferenceTreeClick, so tapping an entry triggers no further handling.
 */
package com.android.inputmethod.latin;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.android.inputmethod.latin.languagepack.LanguagePack;
import com.garsazo.android.inputmethod.latin.R;

import java.util.ArrayList;

public class LanguagePackSettings extends PreferenceActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.languagepack_prefs);
		loadLanguagePacks();
	}
	
	private void loadLanguagePacks()
	{
		ArrayList<LanguagePack> languagePackList = LanguagePack.getAvaiableLanguagePacksList(this);
		if(languagePackList.size()>0)
		{
			LanguagePack currentLanguagePack;
			int pListSize = languagePackList.size();
			// New entries go straight under the root screen, after whatever the XML already
			// declared.
			PreferenceGroup parent = this.getPreferenceScreen(); 
			Preference preferenceToAdd;
			
			for(int i=0;i<pListSize;i++)
			{
				currentLanguagePack = languagePackList.get(i);
				preferenceToAdd = new Preference(this);
				// The locale name comes from Locale.getDisplayName, so it is shown in the device's
				// current default language.
				preferenceToAdd.setTitle(currentLanguagePack.label+" ("+currentLanguagePack.getLocale().getDisplayName()+")");
				preferenceToAdd.setKey(currentLanguagePack.packageName);
				parent.addPreference(preferenceToAdd);
			}
			
			Log.e("","There are "+languagePackList.size()+" language pack installed");
		}
		else
		{
			Log.e("","Sorry, No language pack found");
		}
		
		
	}

	/**
	 * Returning true marks every click as handled, so the default preference-click processing
	 * never runs.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		return true;
	}

}
