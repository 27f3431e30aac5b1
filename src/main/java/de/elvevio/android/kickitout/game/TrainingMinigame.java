package de.elvevio.android.kickitout.game;

import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.elvevio.android.kickitout.R;

import java.util.Random;

/**
 * The training game: balls appear one after the other at random spots of the field and must be
 * tapped before they vanish. A caught ball adds one to the result, a missed one takes one away.
 * Reaching targetBalls wins; running out of shots loses. Each ball stays a little shorter than
 * the one before, and beer shortens the time by its percentage. The outcome goes to the handler
 * as what = 2 (won) or 3 (lost), each caught ball as 4 and each lost one as 5.
 */
public class TrainingMinigame {

	private static final int WON = 2;
	private static final int LOST = 3;
	private static final int ADD_BALL = 4;
	private static final int REMOVE_BALL = 5;

	/** ms a ball stays at least */
	private static final int MIN_DELAY = 400;
	private static final int BALL_SIZE_DP = 40;

	private final FrameLayout field;
	private final Handler handler;
	private final int drunkBeer;
	private final int targetBalls;
	private final int maxShots;
	private final int accel;
	private final Random rnd = new Random();

	private int delay;
	private int balls;
	private int shots = 0;
	private boolean running = false;

	public TrainingMinigame(FrameLayout field, int initialBallDelay, Handler handler, int drunkBeer, int targetBalls,
			int maxShots, int initialBalls, int accel) {
		this.field = field;
		this.delay = initialBallDelay;
		this.handler = handler;
		this.drunkBeer = drunkBeer;
		this.targetBalls = targetBalls;
		this.maxShots = maxShots;
		this.balls = initialBalls;
		this.accel = accel;
	}

	/**
	 * Better players are harder to train: Q 0 gives 2000 ms, Q 80 gives 800 ms, never below 400.
	 */
	public static int calcInitialBallDelay(int q) {
		// Q 107 and above reach the floor: 2000 - 1605 = 395, raised to 400.
		return Math.max(MIN_DELAY, 2000 - 15 * q);
	}

	/**
	 * ms each ball stays shorter than the one before: Q / 5, e.g. 12 for Q 60.
	 */
	public static int calcAccel(int q) {
		// Integer division: Q below 5 gives 0, so the delay never shrinks.
		return q / 5;
	}

	public int getDrunkBeer() {
		return drunkBeer;
	}

	public boolean isRunning() {
		return running;
	}

	public void start() {
		running = true;
		nextBall();
	}

	public void stop() {
		running = false;
		field.removeAllViews();
	}

	private void finish(int result) {
		stop();
		handler.sendEmptyMessage(result);
	}

	private void nextBall() {
		if (!running) return;
		// Checked before the shot limit, so a target reached with the last shot still wins.
		if (balls >= targetBalls) {
			finish(WON);
			return;
		}
		if (shots >= maxShots) {
			finish(LOST);
			return;
		}
		// Counts the balls shown, whether caught or missed.
		shots++;
		final ImageView ball = new ImageView(field.getContext());
		ball.setImageResource(R.drawable.soccer_ball);
		// 40 dp in pixels, e.g. 80 at density 2.
		int size = (int) (BALL_SIZE_DP * field.getResources().getDisplayMetrics().density);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
		// nextInt needs a bound above 0; a field smaller than a ball, or not laid out yet, puts
		// the ball at 0.
		lp.leftMargin = rnd.nextInt(Math.max(1, field.getWidth() - size));
		lp.topMargin = rnd.nextInt(Math.max(1, field.getHeight() - size));
		ball.setOnClickListener(v -> {
			// A ball that already timed out or was cleared by stop() has no parent and is ignored.
			if (!running || ball.getParent() == null) return;
			field.removeView(ball);
			balls++;
			handler.sendEmptyMessage(ADD_BALL);
			nextBall();
		});
		field.addView(ball, lp);
		field.postDelayed(() -> {
			// A caught ball has no parent any more, so its timeout does nothing.
			if (!running || ball.getParent() == null) return;
			field.removeView(ball);
			// The count never goes below 0.
			if (balls > 0) {
				balls--;
				handler.sendEmptyMessage(REMOVE_BALL);
			}
			nextBall();
		}, (long) delay * (100 - drunkBeer) / 100);
		// Shortened after posting, so the first ball gets the full initial delay.
		delay = Math.max(MIN_DELAY, delay - accel);
	}
}
