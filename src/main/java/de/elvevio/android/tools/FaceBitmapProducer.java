/*
 * Draws square player-face bitmaps at three sizes and hands them out directly or fills image views
 * in the background. The big and mini sizes go through per-size LRU caches keyed only by player
 * id, so a changed face or colour shows only after removeFromCache. The async fills run on one
 * background thread and post the result through the caller's Handler. A per-view request number
 * lets only the newest request for a view set its image.
 */
package de.elvevio.android.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import de.elvevio.android.kickitout.KickItOutApplication;
import de.elvevio.android.kickitout.model.Player;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Draws player faces: the shirt in the two kit colours, then one layer per entry of the face
 * string (a comma list), entry i with value v being the drawable "face_<i>_<v>". Entries without
 * such a drawable are left out. Faces of players with an id above 0 are cached per size.
 */
public class FaceBitmapProducer {
	private static final int SIZE_BIG = 200;
	private static final int SIZE_SMALL = 100;
	private static final int SIZE_MINI = 64;

	/**
	 * An LruCache given an int size with no sizeOf override counts entries, so this holds at most
	 * 30 bitmaps and miniCache 300.
	 */
	private static final LruCache<Integer, Bitmap> bigCache = new LruCache<Integer, Bitmap>(30);
	private static final LruCache<Integer, Bitmap> miniCache = new LruCache<Integer, Bitmap>(300);
	/**
	 * One worker thread, so async fills and prefills draw one face at a time in the order they
	 * were queued.
	 */
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();
	/** the last request per image view, so an older face arriving late does not replace it */
	private static final Map<ImageView, Integer> requests = new WeakHashMap<ImageView, Integer>();
	/**
	 * Raised on each fillAsync call, giving every request its own number.
	 */
	private static int requestCount;

	public static Bitmap faceBig(Context ctx, int playerId, String face, String color1, String color2) {
		return cached(bigCache, ctx, playerId, face, color1, color2, SIZE_BIG);
	}

	public static Bitmap faceMini(Context ctx, int playerId, String face, String color1, String color2) {
		return cached(miniCache, ctx, playerId, face, color1, color2, SIZE_MINI);
	}

	public static Bitmap faceSmallUncached(Context ctx, int playerId, String face, String color1, String color2) {
		return produce(ctx, face, color1, color2, SIZE_SMALL);
	}

	public static void fillFaceAsyncBig(Context ctx, ImageView view, Handler handler, int playerId, String face, String color1, String color2) {
		fillAsync(bigCache, ctx, view, handler, playerId, face, color1, color2, SIZE_BIG);
	}

	public static void fillFaceAsyncMini(Context ctx, ImageView view, Handler handler, int playerId, String face, String color1, String color2) {
		fillAsync(miniCache, ctx, view, handler, playerId, face, color1, color2, SIZE_MINI);
	}

	/**
	 * For a face given as its entries.
	 */
	public static void fillFaceAsyncMini(Context ctx, ImageView view, Handler handler, int playerId, String[] face, String color1, String color2) {
		fillFaceAsyncMini(ctx, view, handler, playerId, TextUtils.join(",", face), color1, color2);
	}

	/**
	 * Draws the small faces of the players in the background, so later lists find them cached.
	 */
	public static void prefillFaceCacheAsyncMini(Context ctx, List<Player> players, String color1, String color2) {
		for (final Player p : players) {
			// A player whose position is "GOAL" gets the two kit colours swapped.
			final String c1 = "GOAL".equals(p.getPlayerPosition()) ? color2 : color1;
			final String c2 = "GOAL".equals(p.getPlayerPosition()) ? color1 : color2;
			executor.execute(() -> faceMini(ctx, p.getId(), p.getFace(), c1, c2));
		}
	}

	/**
	 * A face of the feature string in the player's own kit colours (hairdresser preview).
	 */
	public static Bitmap produceFromFeatureStringPlayer(String featureString, Player player) {
		return produce(KickItOutApplication.getInstance().getContext(), featureString, player.get("color1"), player.get("color2"), SIZE_SMALL);
	}

	public static void removeFromCache(int playerId) {
		bigCache.remove(playerId);
		miniCache.remove(playerId);
	}

	private static Bitmap cached(LruCache<Integer, Bitmap> cache, Context ctx, int playerId, String face, String color1, String color2, int size) {
		// Ids of 0 or below skip the cache: such a face is drawn anew on every call and never
		// stored.
		Bitmap bitmap = playerId > 0 ? cache.get(playerId) : null;
		if (bitmap == null) {
			bitmap = produce(ctx, face, color1, color2, size);
			if (playerId > 0) {
				cache.put(playerId, bitmap);
			}
		}
		return bitmap;
	}

	private static void fillAsync(LruCache<Integer, Bitmap> cache, Context ctx, ImageView view, Handler handler, int playerId, String face, String color1, String color2, int size) {
		// Example: a view asks for face A (request 5), then face B (request 6). When A's bitmap is
		// posted, the map holds 6 for the view, so A is dropped.
		final int request = ++requestCount;
		// Recorded before the job is queued, so the newest number is in place before any result
		// for this view is posted.
		requests.put(view, request);
		executor.execute(() -> {
			Bitmap bitmap = cached(cache, ctx, playerId, face, color1, color2, size);
			handler.post(() -> {
				Integer latest = requests.get(view);
				if (latest != null && latest == request) {
					view.setImageBitmap(bitmap);
				}
			});
		});
	}

	private static Bitmap produce(Context ctx, String face, String color1, String color2, int size) {
		// Resources and the package name are taken from the application context.
		Context context = ctx.getApplicationContext();
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The OR sets the top byte, so the shirt colour is always fully opaque.
		paint.setColor(0xff000000 | new RGB(color1).toInt());
		// For size 100 the rectangle spans x 10 to 90 and y 70 to 120 with radius 20. Its lower
		// part falls outside the bitmap, so only the top corners show rounded.
		canvas.drawRoundRect(new RectF(size * 0.1f, size * 0.7f, size * 0.9f, size * 1.2f), size * 0.2f, size * 0.2f, paint);
		paint.setColor(0xff000000 | new RGB(color2).toInt());
		// For size 100 this is a stripe from x 40 to 60, running from y 70 to the bottom edge.
		canvas.drawRect(size * 0.4f, size * 0.7f, size * 0.6f, size, paint);
		// A null or empty face splits into no entries, so only the shirt is drawn.
		String[] entries = TextUtils.split(face == null ? "" : face, ",");
		for (int i = 0; i < entries.length; i++) {
			// The entry's position picks the layer: "3, 7" looks up face_0_3, then face_1_7.
			// getIdentifier gives 0 when no such drawable exists.
			int resId = context.getResources().getIdentifier("face_" + i + "_" + entries[i].trim(), "drawable", context.getPackageName());
			if (resId != 0) {
				Drawable layer = context.getResources().getDrawable(resId, null);
				// Each layer is stretched over the whole square, so layers line up at every size.
				layer.setBounds(0, 0, size, size);
				layer.draw(canvas);
			}
		}
		return bitmap;
	}
}
