// Stand-in for Google Mobile Ads' AdRequest: the ad service can't be had here. A request carries
// nothing; AdView only logs that it was made.
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
