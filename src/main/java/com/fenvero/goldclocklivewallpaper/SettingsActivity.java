package com.fenvero.goldclocklivewallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

/**
 * The wallpaper's settings menu: one row for each screen. A tap on a row opens
 * SettingsFragmentActivity with the matching FragmentType as the extra "FRAGMENT".
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		PreferenceScreen ps=getPreferenceManager().createPreferenceScreen(this);
		addRow(ps, R.string.common, SettingsFragmentActivity.FragmentType.COMMON);
		addRow(ps, R.string.animations, SettingsFragmentActivity.FragmentType.ANIMATIONS);
		addRow(ps, R.string.backgrounds, SettingsFragmentActivity.FragmentType.BACKGROUNDS);
		addRow(ps, R.string.effects, SettingsFragmentActivity.FragmentType.EFFECTS);
		setPreferenceScreen(ps);
	}

	private void addRow(PreferenceScreen ps, int title, final SettingsFragmentActivity.FragmentType fragmentType)
	{
		Preference row=new Preference(this);
		row.setTitle(title);
		row.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent=new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
				intent.putExtra("FRAGMENT", fragmentType);
				startActivity(intent);
				return true;
			}
		});
		ps.addPreference(row);
	}
}
