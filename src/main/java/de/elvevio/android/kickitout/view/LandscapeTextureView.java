/*
 * Paints the club grounds onto a TextureView with a locked canvas. The constructor collects the
 * team's buildings from the inventory in a fixed type order. Drawing happens when the surface
 * becomes available, when it resizes and when the winter flag changes. Taps map to a building by
 * which equal-width slot the x position falls in, matching the slots used when drawing.
 */
package de.elvevio.android.kickitout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.TextureView;

import de.elvevio.android.kickitout.game.Inventory;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.tools.LandscapeClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The club grounds: the team's buildings from the inventory side by side on grass (snow in
 * winter), walls in the first team colour and roofs in the second. Tapping a building tells the
 * listener.
 */
public class LandscapeTextureView extends TextureView implements TextureView.SurfaceTextureListener {
	/**
	 * This order sets the left-to-right order of the buildings; types missing from the inventory
	 * are skipped.
	 */
	private static final String[] BUILDING_TYPES = { "Stadium", "Training Field", "Training Center", "Academy", "Office", "Villa", "Airport" };

	private final boolean tablet;
	private final LandscapeClickListener listener;
	private final int color1;
	private final int color2;
	private final List<InventoryEntity> buildings = new ArrayList<InventoryEntity>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean winter;

	/**
	 * @param color1 and color2 as RGB without alpha
	 */
	public LandscapeTextureView(Context context, boolean tablet, Inventory inventory, LandscapeClickListener listener, int color1, int color2) {
		super(context);
		this.tablet = tablet;
		this.listener = listener;
		// Alpha is forced to opaque, so the colours must be passed as RGB only.
		this.color1 = 0xff000000 | color1;
		this.color2 = 0xff000000 | color2;
		for (String type : BUILDING_TYPES) {
			InventoryEntity building = inventory.findInventoryEntityByType(type);
			if (building != null) {
				buildings.add(building);
			}
		}
		setSurfaceTextureListener(this);
	}

	public void setWinter(boolean winter) {
		this.winter = winter;
		// Before the surface exists lockCanvas returns null, so the flag is only stored and is
		// used at the next surface draw.
		drawLandscape();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && !buildings.isEmpty()) {
			// Slot index from x. With width 700 and 3 buildings, x = 500 gives 500*3/700 = 2.14,
			// which becomes building 2.
			int index = (int) (event.getX() * buildings.size() / getWidth());
			// Taps in the top 30%, which is sky above the roofs, are ignored.
			if (index >= 0 && index < buildings.size() && event.getY() > getHeight() * 0.3f) {
				listener.onClickEntity(buildings.get(index), null);
			}
		}
		// Returning true for every event, ACTION_DOWN included, is what makes the view receive the
		// later ACTION_UP.
		return true;
	}

	private void drawLandscape() {
		Canvas canvas = lockCanvas();
		if (canvas == null) {
			return;
		}
		float w = getWidth(), h = getHeight();
		canvas.drawColor(winter ? 0xffb0c8e0 : 0xff80c0f0);
		paint.setColor(winter ? 0xfff4f4f4 : 0xff40a040);
		canvas.drawRect(0, h * 0.6f, w, h, paint);
		paint.setTextSize(h / (tablet ? 14 : 18));
		paint.setTextAlign(Paint.Align.CENTER);
		// With no buildings the slot is the full width, which keeps the division away from zero;
		// the loop then draws nothing.
		float slot = buildings.isEmpty() ? w : w / buildings.size();
		for (int i = 0; i < buildings.size(); i++) {
			// Each building keeps a 10% gap of its slot on both sides.
			float left = i * slot + slot * 0.1f, right = (i + 1) * slot - slot * 0.1f;
			paint.setColor(color1);
			// Walls run from 45% to 80% of the height and roofs from 35% to 45%; the label sits at
			// 90%, on the ground, which starts at 60%.
			canvas.drawRect(left, h * 0.45f, right, h * 0.8f, paint);
			paint.setColor(color2);
			canvas.drawRect(left, h * 0.35f, right, h * 0.45f, paint);
			paint.setColor(0xff000000);
			canvas.drawText(buildings.get(i).getPhysicalEntityType(), (left + right) / 2, h * 0.9f, paint);
		}
		unlockCanvasAndPost(canvas);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		drawLandscape();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		drawLandscape();
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returning true lets the view release the surface texture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
}
