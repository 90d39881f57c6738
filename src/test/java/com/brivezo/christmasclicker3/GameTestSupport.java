package com.brivezo.christmasclicker3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

/**
 * Helpers shared by the tests.
 */
class GameTestSupport {

	/** Idles the main looper until the activity starts another one (the splash's thread sleeps for real) */
	static Intent waitForNextActivity(Activity activity) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) return next;
			Thread.sleep(50);
		}
		throw new AssertionError("no activity started");
	}
}
