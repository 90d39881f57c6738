package com.brivezo.christmasclicker3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ProgressBar;

import com.brivezo.clicker.ClickerModel;
import com.brivezo.clicker.CurrencyType;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

public class GameplayTest extends GameTestSupport {

	@Test
	public void tapAddsClickPowerToGiftsAndExp() {
		gameSave().edit().putLong("Gen001", 4).commit();
		startGame();
		activity.findViewById(R.id.btn_clicker_object).performClick();
		assertEquals("5", text(R.id.lbl_ui_header_currency));
		// 5 of the 60 exp level 1 needs
		assertEquals(8, ((ProgressBar) activity.findViewById(R.id.prog_ui_header_level)).getProgress());
	}

	@Test
	public void levelsUpAtMostOncePerGain() {
		gameSave().edit().putFloat("m_PlayerExp", 1000).commit();
		ClickerModel model = new ClickerModel();
		model.setSharedPreferences(gameSave());
		model.onClickObject();
		assertEquals(1, model.getPlayerLevel());
		assertEquals(941, model.getTotalExp(), 0.01);
	}

	@Test
	public void incomeFlowsWhileResumedAndStopsOnPause() throws Exception {
		// 100 Auto Clickers give 10 gifts a second, 0.5 exp a second: level 2 is 0.1 exp away
		gameSave().edit().putLong("Gen002", 100).putFloat("m_PlayerExp", 59.9f).commit();
		startGame();
		Thread.sleep(500);
		idle();
		assertNotEquals("0", text(R.id.lbl_ui_header_currency));
		assertEquals("Lvl 2", text(R.id.lbl_ui_header_level));
		assertEquals("1", text(R.id.lbl_ui_header_gems));

		game.pause();
		Thread.sleep(100);
		Canvas canvas = new Canvas();
		activity.findViewById(R.id.snowview).draw(canvas);
		assertTrue(shadowOf(canvas).getDescription().contains("particle_snow"));
		long gifts = ClickerModel.getInstance().getPrimaryCurrency();
		Thread.sleep(300);
		assertEquals(gifts, ClickerModel.getInstance().getPrimaryCurrency());
		assertEquals(gifts, gameSave().getLong("m_PrimaryCurrency", -1));
	}

	@Test
	public void tapsDuringIncomeLoseNoGifts() throws Exception {
		// 160 Auto Clickers give 16 gifts a second, one each 1/16 s; so many stars that taps drop none
		gameSave().edit().putLong("Gen002", 160).putLong("m_SecondaryCurrency", 1000000).commit();
		ClickerModel model = new ClickerModel();
		model.setSharedPreferences(gameSave());
		AtomicBoolean tapping = new AtomicBoolean(true);
		int[] updates = {0};
		Thread income = new Thread(() -> { while (tapping.get()) { model.onUpdate(0.0625f); updates[0]++; } });
		income.start();
		for (int i = 0; i < 2000000; i++) model.onClickObject();
		tapping.set(false);
		income.join();
		assertEquals(2000000 + updates[0], model.getPrimaryCurrency());
	}

	@Test
	public void snowDrawsWhileTheUpdateThreadMovesFlakes() throws Exception {
		gameSave().edit().putLong("Gen002", 100).commit();
		startGame();
		View snow = activity.findViewById(R.id.snowview);
		// Each pass brings gifts, so a flake spawns, while older ones fall out and are removed
		ClickerModel model = ClickerModel.getInstance();
		Thread update = new Thread(() -> { for (int i = 0; i < 5000; i++) model.onUpdate(0.5f); });
		update.start();
		while (update.isAlive()) snow.draw(new Canvas());
	}

	@Test
	public void aClosedGameGetsNoMoreModelCallbacks() {
		startGame();
		View snow = activity.findViewById(R.id.snowview);
		game.pause().stop().destroy();
		ClickerModel.getInstance().applyCurrency(CurrencyType.Primary, 5);
		ClickerModel.getInstance().onUpdate(1f);
		idle();
		assertEquals("0", text(R.id.lbl_ui_header_currency));
		Canvas canvas = new Canvas();
		snow.draw(canvas);
		assertFalse(shadowOf(canvas).getDescription().contains("particle_snow"));
	}

	@Test
	public void backClosesTheTopOverlayThenAsksToQuit() {
		startGame();
		activity.findViewById(R.id.btn_ui_upgrades).performClick();
		activity.findViewById(R.id.btn_ui_shop).performClick();
		activity.onBackPressed();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.fl_shop_content).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_upgrade_content).getVisibility());
		activity.onBackPressed();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.fl_upgrade_content).getVisibility());

		activity.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Really quit?", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void saveKeepsTheGameForTheNextStart() {
		gameSave().edit().putLong("m_PrimaryCurrency", 100).putLong("m_SecondaryCurrency", 3).commit();
		startGame();
		activity.findViewById(R.id.btn_ui_shop).performClick();
		idle();
		list(R.id.fl_shop_content).getChildAt(0).findViewById(R.id.btn_shopitem_hire).performClick();
		activity.findViewById(R.id.btn_clicker_object).performClick();
		game.pause();

		ClickerModel saved = ClickerModel.getInstance();
		ClickerModel loaded = new ClickerModel();
		loaded.setSharedPreferences(gameSave());
		assertEquals(100 - 65 + 2, loaded.getPrimaryCurrency());
		assertEquals(saved.getSecondaryCurrency(), loaded.getSecondaryCurrency());
		assertEquals(saved.getTotalExp(), loaded.getTotalExp(), 0);
		assertEquals(saved.getPlayerLevel(), loaded.getPlayerLevel());
		assertEquals(1, loaded.generators[0].level);
		assertEquals(2, loaded.getClickPower());
	}

	@Test
	public void musicLoopsWhileResumedAndIsReleasedOnPause() throws Exception {
		startGame();
		Field field = MainActivity.class.getDeclaredField("m_MediaPlayer");
		field.setAccessible(true);
		MediaPlayer player = (MediaPlayer) field.get(null);
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		game.pause();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertNull(field.get(null));
	}

	@Test
	public void adIsRequestedAndScreensAreLogged() {
		startGame();
		activity.findViewById(R.id.btn_ui_shop).performClick();
		assertEquals(1, ShadowLog.getLogsForTag("AdView").size());
		assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.startsWith("screen=Main"));
		assertTrue(ShadowLog.getLogsForTag("Analytics").get(1).msg.startsWith("screen=Shop"));
	}
}
