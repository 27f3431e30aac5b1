package de.elvevio.android.tools;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * Plays the given animation on the clicked view and runs the action at once.
 */
public class AnimatedClickListener implements View.OnClickListener {
	private final Context context;
	/**
	 * An animation resource id, loaded anew on each click.
	 */
	private final int animation;
	private final Runnable action;

	public AnimatedClickListener(Context context, int animation, Runnable action) {
		this.context = context;
		this.animation = animation;
		this.action = action;
	}

	@Override
	public void onClick(View v) {
		// The animation starts and the action runs right after it, without waiting for the
		// animation to end.
		v.startAnimation(AnimationUtils.loadAnimation(context, animation));
		action.run();
	}
}
