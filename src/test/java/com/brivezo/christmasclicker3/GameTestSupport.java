package com.brivezo.christmasclicker3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivezo.clicker.ClickerModel;
import com.brivezo.utils.BillingItemManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

/**
 * Base of the game's tests: clears the statics that outlive a test in the sandbox, gives the
 * device its media info, and starts MainActivity as the splash does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestSupport {

	protected ActivityController<MainActivity> game;
	protected MainActivity activity;

	@Before
	public void resetGame() throws Exception {
		setStatic(ClickerModel.class, "_Instance");
		setStatic(BillingItemManager.class, "m_Items");
		setStatic(MainActivity.class, "Instance");
		setStatic(MainActivity.class, "m_MediaPlayer");
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void stopGame() {
		if (game != null && !activity.isDestroyed()) {
			game.pause().stop().destroy();
		}
	}

	private static void setStatic(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	protected static SharedPreferences gameSave() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("GameSave", Context.MODE_PRIVATE);
	}

	protected MainActivity startGame() {
		game = Robolectric.buildActivity(MainActivity.class).setup();
		activity = game.get();
		idle();
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The list of an overlay (fl_shop_content, fl_upgrade_content or fl_getmore_content) */
	protected ListView list(int overlayId) {
		return (ListView) activity.findViewById(overlayId).findViewById(R.id.lview_shop);
	}

	/** Opens an overlay with its button and gives the row at position of its list */
	protected View openRow(int button, int overlay, int position) {
		activity.findViewById(button).performClick();
		idle();
		ListView list = list(overlay);
		// A row out of sight is made by the adapter alone
		View row = list.getChildAt(position);
		return row != null ? row : list.getAdapter().getView(position, null, list);
	}

	protected static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Idles the main looper until the activity starts another one (the splash's thread sleeps for real) */
	static Intent waitForNextActivity(Activity activity) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) return next;
			Thread.sleep(50);
		}
		throw new AssertionError("no activity started");
	}
}
