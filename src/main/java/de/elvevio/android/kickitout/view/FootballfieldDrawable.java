/*
 * Draws a pitch into the drawable bounds: grass fill, then the lines in white strokes 3 px wide.
 * All line positions are fractions of the inner field, so the pitch stretches to any bounds.
 */
package de.elvevio.android.kickitout.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A pitch seen from above, own goal at the bottom: green grass with the white lines.
 */
public class FootballfieldDrawable extends Drawable {
	private final Paint grass = new Paint();
	private final Paint lines = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FootballfieldDrawable() {
		grass.setColor(0xff2e8b3a);
		lines.setColor(0xffffffff);
		lines.setStyle(Paint.Style.STROKE);
		lines.setStrokeWidth(3);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		canvas.drawRect(b, grass);
		// The margin is 4% of the shorter side; bounds of 500 by 800 give 20 px on every side.
		float m = Math.min(b.width(), b.height()) * 0.04f;
		float l = b.left + m, t = b.top + m, r = b.right - m, bo = b.bottom - m;
		float w = r - l, h = bo - t;
		canvas.drawRect(l, t, r, bo, lines);
		canvas.drawLine(l, t + h / 2, r, t + h / 2, lines);
		// The centre circle radius is 15% of the field width, whatever the height.
		canvas.drawCircle(l + w / 2, t + h / 2, w * 0.15f, lines);
		// The penalty areas span the middle 60% of the width and are 16% of the height deep, at
		// top and bottom.
		canvas.drawRect(l + w * 0.2f, t, r - w * 0.2f, t + h * 0.16f, lines);
		canvas.drawRect(l + w * 0.2f, bo - h * 0.16f, r - w * 0.2f, bo, lines);
		// The goal areas span the middle 26% of the width and are 6% deep.
		canvas.drawRect(l + w * 0.37f, t, r - w * 0.37f, t + h * 0.06f, lines);
		canvas.drawRect(l + w * 0.37f, bo - h * 0.06f, r - w * 0.37f, bo, lines);
	}

	@Override
	public void setAlpha(int alpha) {
		grass.setAlpha(alpha);
		lines.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		grass.setColorFilter(colorFilter);
		lines.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Opaque, because the grass covers the whole bounds.
		return PixelFormat.OPAQUE;
	}
}
