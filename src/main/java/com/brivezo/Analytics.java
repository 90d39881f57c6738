/*
 * Sends Google Analytics event and screen-view hits through one tracker, which is built on first
 * use from MainActivity.Instance and then reused for every later hit.
 */
package com.brivezo;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.brivezo.christmasclicker3.MainActivity;
import com.brivezo.christmasclicker3.R;

public class Analytics
{
	private static Tracker mTracker;
	
	public static void logEvent(String category, String action, String label, long value)
	{
		HitBuilders.EventBuilder b = new HitBuilders.EventBuilder();
		b.setCategory(category);
		b.setAction(action);
		b.setLabel(label);
		b.setValue(value);
		
		getDefaultTracker().send(b.build());
	}
	
	public static void logScreen(String screenName)
	{
		// The screen name is stored on the shared tracker, so later event hits also carry it until
		// another screen is logged.
		getDefaultTracker().setScreenName(screenName);
		getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	/**
	 * Synchronized so that two threads making the first call cannot each build a tracker.
	 */
	public synchronized static Tracker getDefaultTracker()
	{
		if(mTracker == null)
		{
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(MainActivity.Instance);
			mTracker = analytics.newTracker(R.xml.global_tracker);
		}
		
		return mTracker;
	}
}
