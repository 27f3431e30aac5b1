package de.elvevio.android.tools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stacks drawables into one bitmap of a fixed size, first layer at the bottom.
 */
public class MultiLayerBitmapFactory {
	private final int width;
	private final int height;
	private final Resources resources;
	/**
	 * Each entry is {resource id, 1 when stretched else 0}. Layers are drawn in the order they
	 * were added, so a later layer covers an earlier one.
	 */
	private final List<int[]> layers = new ArrayList<int[]>();

	public MultiLayerBitmapFactory(int width, int height, Resources resources) {
		this.width = width;
		this.height = height;
		this.resources = resources;
	}

	/**
	 * A stretched layer fills the whole bitmap; otherwise it keeps its size and is centred.
	 * A resource id of 0 (no such drawable) is skipped.
	 */
	public void addLayer(int resId, boolean stretch) {
		layers.add(new int[] { resId, stretch ? 1 : 0 });
	}

	/**
	 * @param grayscale draws every layer without colour
	 */
	public Bitmap createBitmap(boolean grayscale) {
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		ColorMatrix matrix = new ColorMatrix();
		// Saturation 0 maps every colour to its gray value; the one matrix serves all layers.
		matrix.setSaturation(0);
		for (int[] layer : layers) {
			if (layer[0] == 0) {
				continue;
			}
			// mutate() gives this drawable its own state, so the bounds and colour filter set
			// below stay off other users of the same resource.
			Drawable drawable = resources.getDrawable(layer[0], null).mutate();
			int w = drawable.getIntrinsicWidth();
			int h = drawable.getIntrinsicHeight();
			// A drawable without a positive intrinsic size gives nothing to centre by, so it is
			// stretched.
			if (layer[1] == 1 || w <= 0 || h <= 0) {
				drawable.setBounds(0, 0, width, height);
			} else {
				// Example: a 40x30 drawable in a 100x100 bitmap gets bounds (30, 35, 70, 65). A
				// drawable larger than the bitmap gets negative offsets and is clipped.
				drawable.setBounds((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
			}
			if (grayscale) {
				drawable.setColorFilter(new ColorMatrixColorFilter(matrix));
			}
			drawable.draw(canvas);
		}
		return result;
	}
}
