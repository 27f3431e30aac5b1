package de.elvevio.android.kickitout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle with the match quality in it: green when it reaches the player's own quality, orange
 * when health or position bring it below.
 */
public class QCircleView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int q;
	private int playerQ;

	public QCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public int getQ() {
		return q;
	}

	public void setQ(int q) {
		this.q = q;
		invalidate();
	}

	public void setPlayerQ(int playerQ) {
		this.playerQ = playerQ;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Half the shorter side, so the circle fits the view.
		float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy);
		paint.setColor(q >= playerQ ? 0xff30a030 : 0xffe08020);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(0xffffffff);
		paint.setTextSize(radius);
		// Moving the baseline by half of ascent plus descent centres the digits on cy.
		canvas.drawText(Integer.toString(q), cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
	}
}
