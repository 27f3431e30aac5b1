/*
 * Draws a team emblem on the UI thread from four values: emblem type, two colours and a star
 * count. loadEmblemForTeamAsync looks the team up on a shared background thread and posts
 * loadEmblem back to the view, which stores the values and invalidates. onDraw takes the shape
 * from the hundreds of the type and the pattern from the rest. It clips to the shape to fill
 * colour1 and the pattern in colour2, then outlines the shape and draws the stars in the strip
 * above it.
 */
package de.elvevio.android.kickitout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import de.elvevio.android.kickitout.game.TeamsCache;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.tools.RGB;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A team emblem: a shape (the hundreds of the emblem type: round, shield, square, diamond) in
 * the first team colour with a pattern (the rest: plain, vertical or horizontal stripes,
 * diagonal half, cross) in the second, and the team's stars above it.
 */
public class EmblemView extends View {
	/**
	 * One thread for every EmblemView, so team lookups run one after another in submission order.
	 */
	private static final ExecutorService loader = Executors.newSingleThreadExecutor();

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int emblemType;
	private int color1 = 0xffffffff;
	/**
	 * Defaults, shown until an emblem has been loaded.
	 */
	private int color2 = 0xff808080;
	private int stars;

	public EmblemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadEmblem(int emblemType, String color1, String color2, int stars) {
		this.emblemType = emblemType;
		// The colour strings are turned into RGB with alpha forced to opaque.
		this.color1 = 0xff000000 | new RGB(color1).toInt();
		this.color2 = 0xff000000 | new RGB(color2).toInt();
		this.stars = stars;
		invalidate();
	}

	/**
	 * Looks the team up in the background and then draws its emblem.
	 */
	public void loadEmblemForTeamAsync(int teamId) {
		loader.execute(() -> {
			Team team = TeamsCache.getInstance().getTeamNow(teamId);
			if (team != null) {
				// post moves the update to the UI thread, because loadEmblem writes the fields
				// onDraw reads and calls invalidate. Nothing happens when the team is not found.
				post(() -> loadEmblem(team.getEmblemType(), team.get("color1"), team.get("color2"), team.getStars()));
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		// With stars, the top 20% of the height is kept for them and the shape fills the rest.
		float top = stars > 0 ? h * 0.2f : 0;
		Path shape = new Path();
		// For example, type 312 gives 3, a diamond, and its pattern (12 % 5 = 2) is horizontal
		// stripes.
		switch ((emblemType / 100) % 4) {
		case 0:
			shape.addCircle(w / 2, (top + h) / 2, Math.min(w, h - top) / 2, Path.Direction.CW);
			break;
		case 1:
			shape.moveTo(0, top);
			shape.lineTo(w, top);
			shape.lineTo(w, top + (h - top) * 0.55f);
			shape.lineTo(w / 2, h);
			shape.lineTo(0, top + (h - top) * 0.55f);
			shape.close();
			break;
		case 2:
			shape.addRect(0, top, w, h, Path.Direction.CW);
			break;
		default:
			shape.moveTo(w / 2, top);
			shape.lineTo(w, (top + h) / 2);
			shape.lineTo(w / 2, h);
			shape.lineTo(0, (top + h) / 2);
			shape.close();
			break;
		}
		canvas.save();
		// Clipping keeps the colour fill and the pattern inside the shape; restore lifts the clip
		// so the outline and stars are not cut.
		canvas.clipPath(shape);
		canvas.drawColor(color1);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color2);
		switch ((emblemType % 100) % 5) {
		case 1:
			// Paints bands 2 and 4 of five equal columns, from 1/5 to 2/5 and from 3/5 to 4/5 of
			// the width.
			for (int i = 1; i < 5; i += 2) {
				canvas.drawRect(w * i / 5, top, w * (i + 1) / 5, h, paint);
			}
			break;
		case 2:
			for (int i = 1; i < 5; i += 2) {
				canvas.drawRect(0, top + (h - top) * i / 5, w, top + (h - top) * (i + 1) / 5, paint);
			}
			break;
		case 3:
			Path half = new Path();
			half.moveTo(w, top);
			half.lineTo(w, h);
			half.lineTo(0, h);
			half.close();
			canvas.drawPath(half, paint);
			break;
		case 4:
			canvas.drawRect(w * 0.4f, top, w * 0.6f, h, paint);
			canvas.drawRect(0, top + (h - top) * 0.4f, w, top + (h - top) * 0.6f, paint);
			break;
		default:
			break;
		}
		canvas.restore();
		paint.setStyle(Paint.Style.STROKE);
		// The outline is w/30 wide but never below 1 px.
		paint.setStrokeWidth(Math.max(1, w / 30));
		paint.setColor(0xff000000);
		canvas.drawPath(shape, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xffffd700);
		for (int i = 0; i < stars; i++) {
			// The stars are spaced evenly across the width: with 2 stars, the centres sit at w/3
			// and 2w/3, with radius top/3.
			canvas.drawCircle(w * (i + 1) / (stars + 1), top / 2, top / 3, paint);
		}
	}
}
