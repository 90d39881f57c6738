// Stand-in for Google Analytics' Tracker: the analytics service can't be had here, so each hit is
// logged with the screen it was sent from.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	private String m_ScreenName;

	Tracker() {
	}

	public void setScreenName(String screenName) {
		m_ScreenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Log.i("Analytics", "screen=" + m_ScreenName + " " + hit);
	}
}
