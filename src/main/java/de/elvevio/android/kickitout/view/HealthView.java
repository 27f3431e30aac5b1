/*
 * A horizontal bar: dark background, then a left-aligned fill whose length and colour follow the
 * stored health.
 */
package de.elvevio.android.kickitout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar filled to the health in percent: green from 80, yellow from 30, red below.
 */
public class HealthView extends View {
	private final Paint paint = new Paint();
	private int health;

	public HealthView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHealth(int health) {
		// Clamped to 0..100, so 150 draws a full bar and -5 an empty one.
		this.health = Math.max(0, Math.min(100, health));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(0xff404040);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		// For example 79 is yellow, and 29 is red.
		paint.setColor(health >= 80 ? 0xff30c030 : health >= 30 ? 0xffe0c020 : 0xffd02020);
		canvas.drawRect(0, 0, getWidth() * health / 100f, getHeight(), paint);
	}
}
