/*
 * Stand-in for the Google Mobile Ads request, which no reachable registry serves: ad services are
 * not rebuilt. It carries nothing; the Builder only makes one for AdView.loadAd.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
