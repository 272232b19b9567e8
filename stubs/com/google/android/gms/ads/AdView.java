/*
 * Stand-in for the Google Mobile Ads banner, which no reachable registry serves: ad services are
 * not rebuilt. It is an empty strip that main.xml inflates; loadAd shows it as a grey block where
 * the ad would be.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		setBackgroundColor(Color.LTGRAY);
	}
}
