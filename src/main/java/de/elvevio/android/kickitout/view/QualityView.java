/*
 * Draws a quality string in white, left-aligned and vertically centred, with text sized to the
 * view height.
 */
package de.elvevio.android.kickitout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a player's quality text, such as "54+" (a "+" means he can still improve).
 */
public class QualityView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String quality = "";

	public QualityView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xffffffff);
	}

	public void setQuality(String quality) {
		// A null quality becomes "", so onDraw never gets null.
		this.quality = quality == null ? "" : quality;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setTextSize(getHeight() * 0.8f);
		// Moving the baseline by half of ascent plus descent centres the glyphs on half the
		// height.
		canvas.drawText(quality, 0, getHeight() / 2f - (paint.ascent() + paint.descent()) / 2, paint);
	}
}
