/*
 * Draws labels and a bar over a player's face from the current Player and flags. Setters that
 * change what is drawn call invalidate. onDraw skips everything while no player is set and sizes
 * all text from the view height. Each text goes through label(), which paints a coloured box
 * behind white text with the shared Paint.
 */
package de.elvevio.android.kickitout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.Vector2;

/**
 * Drawn over a player's face: the match quality (bottom right), and on request the country code
 * (flags, top left), the specialist abbreviation (top right), a health bar (info) and the name.
 * It also remembers the player and the spot on the field it stands for.
 */
public class PlayerFaceOverlayView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Player player;
	private Vector2 positionOnField;
	private int matchQ;
	private boolean drawSpecialistAbbr;
	private boolean showFlags;
	private boolean showInfo;
	private boolean showName;

	public PlayerFaceOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Player getPlayer() {
		return player;
	}

	public void setPlayer(Player player) {
		this.player = player;
		invalidate();
	}

	public Vector2 getPositionOnField() {
		return positionOnField;
	}

	public void setPositionOnField(Vector2 positionOnField) {
		// No invalidate, because onDraw never reads the position.
		this.positionOnField = positionOnField;
	}

	public void setMatchQ(int matchQ) {
		this.matchQ = matchQ;
		invalidate();
	}

	public void setDrawSpecialistAbbr(boolean drawSpecialistAbbr) {
		this.drawSpecialistAbbr = drawSpecialistAbbr;
		invalidate();
	}

	public void setShowFlags(boolean showFlags) {
		this.showFlags = showFlags;
		invalidate();
	}

	public void setShowInfo(boolean showInfo) {
		this.showInfo = showInfo;
		invalidate();
	}

	public void setShowName(boolean showName) {
		this.showName = showName;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (player == null) {
			return;
		}
		// Text is a sixth of the height: a 120 px view gives 20 px text.
		float w = getWidth(), h = getHeight(), text = h / 6;
		paint.setTextSize(text);
		if (showFlags && player.get("countryCode") != null) {
			label(canvas, player.get("countryCode").toUpperCase(), 0, text, 0xff202060);
		}
		String specialist = player.getSpecialist();
		// Empty values and "NONE" get no label; longer values are cut to their first three
		// characters.
		if (drawSpecialistAbbr && !TextUtils.isEmpty(specialist) && !"NONE".equals(specialist)) {
			String abbr = specialist.substring(0, Math.min(3, specialist.length()));
			label(canvas, abbr, w - paint.measureText(abbr) - 4, text, 0xff806000);
		}
		if (matchQ > 0) {
			String q = Integer.toString(matchQ);
			// With the name shown, the quality sits 1.4 text heights above the bottom so it clears
			// the name row.
			label(canvas, q, w - paint.measureText(q) - 4, showName ? h - text * 1.4f : h - 2, 0xff208020);
		}
		if (showInfo) {
			paint.setColor(0xffd02020);
			canvas.drawRect(0, h - 4, w, h, paint);
			paint.setColor(0xff30c030);
			// Health is read as a percentage: 50 on a 100 px view turns the first 50 px of the red
			// bar green.
			canvas.drawRect(0, h - 4, w * player.getHealth() / 100f, h, paint);
		}
		if (showName && player.getName() != null) {
			label(canvas, player.getName(), 0, h - 2, 0xa0000000);
		}
	}

	private void label(Canvas canvas, String s, float x, float baseline, int background) {
		paint.setColor(background);
		// The box spans the font's ascent to descent around the baseline and is 4 px wider than
		// the text, which is drawn 2 px in. The paint stays white afterwards, and the next label
		// sets its own colour.
		canvas.drawRect(x, baseline + paint.ascent(), x + paint.measureText(s) + 4, baseline + paint.descent(), paint);
		paint.setColor(0xffffffff);
		canvas.drawText(s, x + 2, baseline, paint);
	}
}
