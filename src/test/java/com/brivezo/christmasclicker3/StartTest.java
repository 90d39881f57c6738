package com.brivezo.christmasclicker3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ProgressBar;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends GameTestSupport {

	@Test
	public void splashStartsTheGameAndFinishes() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = waitForNextActivity(splash);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void headerShowsTheSavedGame() {
		gameSave().edit().putLong("m_PrimaryCurrency", 1234).putLong("m_SecondaryCurrency", 7)
				.putLong("m_PlayerLevel", 2).putFloat("m_PlayerExp", 70.8f)
				.putLong("Gen001", 3).commit();
		startGame();
		assertEquals("1,234", text(R.id.lbl_ui_header_currency));
		assertEquals("7", text(R.id.lbl_ui_header_gems));
		assertEquals("4", text(R.id.lbl_ui_header_clickpower));
		assertEquals("0", text(R.id.lbl_ui_header_dps));
		assertEquals("Lvl 3", text(R.id.lbl_ui_header_level));
		assertEquals(50, ((ProgressBar) activity.findViewById(R.id.prog_ui_header_level)).getProgress());
	}
}
