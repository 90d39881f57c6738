package com.brivezo.christmasclicker3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * The start: plays the device's part. Launches the manifest's launcher activity, follows the
 * splash to the game, lets it run and prints the texts the screen shows.
 * Run: mvn -B -q test -Dtest=GameStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	@Test
	public void start() throws Exception {
		// The device's media info, without which MediaPlayer.create answers null
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		System.out.println("Started " + splash.getClass().getSimpleName());
		Intent next = GameTestSupport.waitForNextActivity(splash);
		System.out.println("Splash finished: " + splash.isFinishing() + ", next: " + next.getComponent().getClassName());

		ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class, next).setup();
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		System.out.println("MainActivity shows:");
		print(game.get().findViewById(android.R.id.content));
		game.pause().stop().destroy();
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId()) + ": ";
			System.out.println("  " + id + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
		}
	}
}
