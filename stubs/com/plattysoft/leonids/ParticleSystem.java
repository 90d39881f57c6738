// Small working replacement for the Leonids particle library, which no registry here serves. It
// has only what MainActivity calls: one-shot bursts of a drawable from the centre of a view.
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.util.Random;

/**
 * Each particle is an image over the activity's content that moves from the emitter's centre with
 * a speed (px per ms) and an angle (degrees, 0 = right, 90 = down) drawn from the ranges, under a
 * constant acceleration, spinning and fading out at the end of its time to live, then removed.
 */
public class ParticleSystem {

	private final Activity m_Activity;
	private final int m_MaxParticles;
	private final int m_DrawableResId;
	private final long m_TimeToLive;
	private long m_FadeOut;
	private float m_SpeedMin, m_SpeedMax;
	private int m_AngleMin = 0, m_AngleMax = 360;
	private float m_RotationSpeedMin, m_RotationSpeedMax;
	private float m_AccelerationX, m_AccelerationY;
	private final Random m_Random = new Random();

	public ParticleSystem(Activity activity, int maxParticles, int drawableRedId, long timeToLive) {
		m_Activity = activity;
		m_MaxParticles = maxParticles;
		m_DrawableResId = drawableRedId;
		m_TimeToLive = timeToLive;
	}

	/**
	 * @param millis - how long before the end of its life a particle starts fading out
	 */
	public void setFadeOut(long millis) {
		m_FadeOut = millis;
	}

	/**
	 * @param min - degrees per second
	 * @param max - degrees per second
	 */
	public void setRotationSpeedRange(float min, float max) {
		m_RotationSpeedMin = min;
		m_RotationSpeedMax = max;
	}

	/**
	 * Speed in px per ms, in any direction
	 */
	public void setSpeedRange(float min, float max) {
		setSpeedModuleAndAngleRange(min, max, 0, 360);
	}

	public void setSpeedModuleAndAngleRange(float min, float max, int minAngle, int maxAngle) {
		m_SpeedMin = min;
		m_SpeedMax = max;
		m_AngleMin = minAngle;
		m_AngleMax = maxAngle;
	}

	/**
	 * @param value - px per ms squared
	 * @param angle - degrees, 0 = right, 90 = down
	 */
	public void setAcceleration(float value, int angle) {
		m_AccelerationX = (float) (value * Math.cos(Math.toRadians(angle)));
		m_AccelerationY = (float) (value * Math.sin(Math.toRadians(angle)));
	}

	/**
	 * Emits numParticles (at most the maximum) at once from the emitter's centre
	 */
	public void oneShot(View emitter, int numParticles) {
		ViewGroup parent = (ViewGroup) m_Activity.findViewById(android.R.id.content);
		int[] emitterLocation = new int[2];
		int[] parentLocation = new int[2];
		emitter.getLocationInWindow(emitterLocation);
		parent.getLocationInWindow(parentLocation);
		float x = emitterLocation[0] - parentLocation[0] + emitter.getWidth() / 2f;
		float y = emitterLocation[1] - parentLocation[1] + emitter.getHeight() / 2f;

		for (int i = 0; i < Math.min(numParticles, m_MaxParticles); i++) {
			emit(parent, x, y);
		}
	}

	private float random(float min, float max) {
		return min + m_Random.nextFloat() * (max - min);
	}

	private void emit(final ViewGroup parent, float x, float y) {
		final ImageView image = new ImageView(m_Activity);
		image.setImageResource(m_DrawableResId);
		parent.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// The image is placed by its centre
		final float startX = x - image.getDrawable().getIntrinsicWidth() / 2f;
		final float startY = y - image.getDrawable().getIntrinsicHeight() / 2f;
		float speed = random(m_SpeedMin, m_SpeedMax);
		double angle = Math.toRadians(random(m_AngleMin, m_AngleMax));
		final float speedX = (float) (speed * Math.cos(angle));
		final float speedY = (float) (speed * Math.sin(angle));
		final float rotationSpeed = random(m_RotationSpeedMin, m_RotationSpeedMax);

		ValueAnimator animator = ValueAnimator.ofFloat(0, m_TimeToLive);
		animator.setDuration(m_TimeToLive);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float t = (Float) animation.getAnimatedValue();
				image.setTranslationX(startX + speedX * t + m_AccelerationX * t * t / 2);
				image.setTranslationY(startY + speedY * t + m_AccelerationY * t * t / 2);
				image.setRotation(rotationSpeed * t / 1000);
				float timeLeft = m_TimeToLive - t;
				image.setAlpha(timeLeft < m_FadeOut ? timeLeft / m_FadeOut : 1f);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				parent.removeView(image);
			}
		});
		animator.start();
	}
}
