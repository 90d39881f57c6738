// Stand-in for Google Analytics: the analytics service can't be had here. Trackers log their hits
// instead of sending them.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private GoogleAnalytics() {
	}

	public static GoogleAnalytics getInstance(Context context) {
		return new GoogleAnalytics();
	}

	/**
	 * @param configResId - the tracker's settings (res/xml), which this stand-in does not read
	 */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
