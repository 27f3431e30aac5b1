package de.elvevio.android.kickitout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.util.Random;

/**
 * A slot machine with three reels. start() spins them for a while; when they stop, the listener
 * gets the symbol shown on all three reels as the prize, or null when they differ.
 */
public class SlotmachineView extends SurfaceView {

	public interface OnFinishedListener {
		void onFinished(String prize);
	}

	private static final String[] SYMBOLS = { "Energydrink", "Beer", "ICU", "Present" };
	private static final int[] SYMBOL_COLORS = { 0xff2080e0, 0xffe0a020, 0xffd02020, 0xff20a040 };
	private static final long SPIN_TIME = 2000;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Random rnd = new Random();
	private final int[] reels = new int[3];
	/**
	 * Written on the UI thread and read on the spin thread.
	 */
	private volatile boolean running;
	private volatile boolean blocked;
	private volatile boolean cleanedUp;
	private OnFinishedListener finishedListener;

	public SlotmachineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setFinishedListener(OnFinishedListener finishedListener) {
		this.finishedListener = finishedListener;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * No new spin may start; a running one still ends normally.
	 */
	public void block() {
		blocked = true;
	}

	/**
	 * Ends a running spin at once, without a result; for when the screen goes away.
	 */
	public void cleanup() {
		cleanedUp = true;
	}

	public void start() {
		if (running || blocked || cleanedUp) {
			return;
		}
		running = true;
		// The spin runs on its own thread, and the listener is called there too, not on the UI
		// thread.
		new Thread(this::spin, "slotmachine").start();
	}

	private void spin() {
		long end = System.currentTimeMillis() + SPIN_TIME;
		// A new frame about every 50 ms, so some 40 frames in 2 s; cleanup is noticed within one
		// sleep.
		while (System.currentTimeMillis() < end && !cleanedUp) {
			for (int i = 0; i < reels.length; i++) {
				reels[i] = rnd.nextInt(SYMBOLS.length);
			}
			drawReels();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt ends the spinning early but still reports a result.
				break;
			}
		}
		// Cleared before the listener runs, so start() called from the listener is not ignored.
		running = false;
		if (cleanedUp) {
			return;
		}
		drawReels();
		String prize = reels[0] == reels[1] && reels[1] == reels[2] ? SYMBOLS[reels[0]] : null;
		if (finishedListener != null) {
			finishedListener.onFinished(prize);
		}
	}

	private void drawReels() {
		Canvas canvas = getHolder().lockCanvas();
		// null while the surface isn't ready; that frame is skipped.
		if (canvas == null) {
			return;
		}
		float w = getWidth() / 3f, h = getHeight();
		canvas.drawColor(0xff303030);
		paint.setTextSize(h / 3);
		for (int i = 0; i < reels.length; i++) {
			paint.setColor(SYMBOL_COLORS[reels[i]]);
			canvas.drawRect(i * w + 4, 4, (i + 1) * w - 4, h - 4, paint);
			paint.setColor(0xffffffff);
			canvas.drawText(SYMBOLS[reels[i]].substring(0, 1), i * w + w / 2, h / 2 - (paint.ascent() + paint.descent()) / 2, paint);
		}
		getHolder().unlockCanvasAndPost(canvas);
	}
}
