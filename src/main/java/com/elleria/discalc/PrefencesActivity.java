/*
 * The settings screen opened from DisCalc's menu. It edits "Tax" and "Currency", which the
 * preference screen stores as text in the default shared preferences that DisCalc reads in onStart.
 */
package com.elleria.discalc;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class PrefencesActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
