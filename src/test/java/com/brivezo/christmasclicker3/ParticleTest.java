package com.brivezo.christmasclicker3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;

public class ParticleTest extends GameTestSupport {

	private ViewGroup content() {
		return (ViewGroup) activity.findViewById(android.R.id.content);
	}

	private int lastParticle() {
		ImageView particle = (ImageView) content().getChildAt(content().getChildCount() - 1);
		return shadowOf(particle.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tapBurstsAGiftThatIsGoneAfterItsTimeToLive() {
		// So many stars that a tap as good as never drops another
		gameSave().edit().putLong("m_SecondaryCurrency", 1000000).commit();
		startGame();
		int views = content().getChildCount();
		activity.findViewById(R.id.btn_clicker_object).performClick();
		assertEquals(views + 1, content().getChildCount());
		assertEquals(R.drawable.particle_gift, lastParticle());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(views, content().getChildCount());
	}

	@Test
	public void starGainBurstsAStarAndDings() throws Exception {
		startGame();
		activity.onPremiumCurrencyGain();
		assertEquals(R.drawable.particle_star, lastParticle());
		Field field = MainActivity.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		assertTrue(shadowOf((SoundPool) field.get(activity)).wasResourcePlayed(R.raw.ding));
	}
}
