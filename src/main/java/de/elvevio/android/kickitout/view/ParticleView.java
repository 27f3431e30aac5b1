/*
 * Animates 80 small squares as confetti or fireworks over the view. confetti() and fireworks()
 * only set the mode, mark the view running and clear the position arrays, then request a draw. The
 * next onDraw with a non-zero width sees the cleared arrays and calls spawn() to fill positions,
 * velocities and timestamps. Each later frame advances every particle by the time since the
 * previous frame and posts another frame until the lifetime is over.
 */
package de.elvevio.android.kickitout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Confetti or fireworks in the two given colours. The particles start on the first frame drawn
 * after confetti() or fireworks(), so the setters may be called after those; the show ends when
 * the lifetime (ms) is over. Speeds are in pixels per second.
 */
public class ParticleView extends View {
	private static final int COUNT = 80;
	/**
	 * Added to every vertical speed once per second of elapsed time, so particles curve towards
	 * the bottom, where canvas y grows.
	 */
	private static final float GRAVITY = 200;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Random rnd = new Random();
	private int color1 = 0xffffffff;
	private int color2 = 0xffffd700;
	private int lifetime = 5000;
	private int randomStartV = 150;
	private int startVY;
	private boolean fireworks;
	private boolean running;
	private long startTime;
	private long lastFrame;
	private float[] x, y, vx, vy;

	public ParticleView(Context context) {
		super(context);
	}

	public ParticleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor1(int color1) {
		this.color1 = color1;
	}

	public void setColor2(int color2) {
		this.color2 = color2;
	}

	public void setLifetime(int lifetime) {
		this.lifetime = lifetime;
	}

	public void setRandomStartV(int randomStartV) {
		this.randomStartV = randomStartV;
	}

	public void setStartVY(int startVY) {
		this.startVY = startVY;
	}

	/** pieces falling from the top edge */
	public void confetti() {
		start(false);
	}

	/** bursts flying apart from a few points */
	public void fireworks() {
		start(true);
	}

	private void start(boolean fireworks) {
		this.fireworks = fireworks;
		running = true;
		// A null x tells onDraw to respawn, so setters called after confetti() still apply, and a
		// second call restarts the show.
		x = null;
		invalidate();
	}

	private void spawn() {
		x = new float[COUNT];
		y = new float[COUNT];
		vx = new float[COUNT];
		vy = new float[COUNT];
		float cx = 0, cy = 0;
		for (int i = 0; i < COUNT; i++) {
			if (fireworks) {
				// Every 20th particle picks a new burst centre, so the 80 particles form 4 bursts,
				// each centred within 20–80% of the width and 20–60% of the height.
				if (i % 20 == 0) {
					cx = getWidth() * (0.2f + 0.6f * rnd.nextFloat());
					cy = getHeight() * (0.2f + 0.4f * rnd.nextFloat());
				}
				double angle = rnd.nextDouble() * 2 * Math.PI;
				x[i] = cx;
				y[i] = cy;
				vx[i] = (float) Math.cos(angle) * randomStartV;
				// The speed is randomStartV in a random direction plus startVY downward; with 150
				// and an angle of 90°, vy is 150 + startVY.
				vy[i] = (float) Math.sin(angle) * randomStartV + startVY;
			} else {
				x[i] = rnd.nextFloat() * getWidth();
				// Confetti starts at a random height up to a quarter of the view above the top
				// edge.
				y[i] = -rnd.nextFloat() * getHeight() / 4;
				// The sideways speed lies between -randomStartV/2 and +randomStartV/2.
				vx[i] = (rnd.nextFloat() - 0.5f) * randomStartV;
				vy[i] = rnd.nextFloat() * randomStartV + startVY;
			}
		}
		startTime = lastFrame = SystemClock.uptimeMillis();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Without a laid-out width, spawn would put every particle at x 0, so nothing happens
		// until the view has a size.
		if (!running || getWidth() == 0) {
			return;
		}
		if (x == null) {
			spawn();
		}
		long now = SystemClock.uptimeMillis();
		// Seconds since the last frame; right after spawn this is about 0, because spawn set
		// lastFrame.
		float dt = (now - lastFrame) / 1000f;
		lastFrame = now;
		// One eightieth of the width but at least 3 px: 480 px wide gives 6 px squares.
		float size = Math.max(3, getWidth() / 80f);
		for (int i = 0; i < COUNT; i++) {
			vy[i] += GRAVITY * dt;
			x[i] += vx[i] * dt;
			y[i] += vy[i] * dt;
			paint.setColor(i % 2 == 0 ? color1 : color2);
			canvas.drawRect(x[i], y[i], x[i] + size, y[i] + size, paint);
		}
		// Once the lifetime is over, running turns false and later draws return at once, leaving
		// the view empty.
		if (now - startTime < lifetime) {
			postInvalidateOnAnimation();
		} else {
			running = false;
		}
	}
}
