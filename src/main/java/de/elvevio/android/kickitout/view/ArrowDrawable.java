/*
 * Draws a white triangle that fills the drawable bounds and points to one side. 'N', 'S' and 'E'
 * have their own shapes; every other char, 'W' included, points left.
 */
package de.elvevio.android.kickitout.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A filled triangle pointing to a compass direction: 'N', 'E', 'S' or 'W'.
 */
public class ArrowDrawable extends Drawable {
	private final char direction;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ArrowDrawable(char direction) {
		this.direction = direction;
		// White, fully opaque, until setAlpha or a colour filter changes it.
		paint.setColor(0xffffffff);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		Path path = new Path();
		switch (direction) {
		case 'N':
			path.moveTo(b.centerX(), b.top);
			path.lineTo(b.right, b.bottom);
			path.lineTo(b.left, b.bottom);
			break;
		case 'S':
			path.moveTo(b.left, b.top);
			path.lineTo(b.right, b.top);
			path.lineTo(b.centerX(), b.bottom);
			break;
		case 'E':
			path.moveTo(b.left, b.top);
			path.lineTo(b.right, b.centerY());
			path.lineTo(b.left, b.bottom);
			break;
		// Catches 'W' and any unexpected direction.
		default:
			path.moveTo(b.right, b.top);
			path.lineTo(b.left, b.centerY());
			path.lineTo(b.right, b.bottom);
			break;
		}
		path.close();
		canvas.drawPath(path, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Translucent, because the triangle leaves the corners of the bounds uncovered.
		return PixelFormat.TRANSLUCENT;
	}
}
