/*
 * Animates the clicked view's parent instead of the view, then runs the action at once without
 * waiting for the animation.
 */
package de.elvevio.android.tools;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * Like AnimatedClickListener, but animates the clicked view's parent, such as a whole tile.
 */
public class AnimatedParentViewClickListener implements View.OnClickListener {
	private final Context context;
	private final int animation;
	private final Runnable action;

	public AnimatedParentViewClickListener(Context context, int animation, Runnable action) {
		this.context = context;
		this.animation = animation;
		this.action = action;
	}

	@Override
	public void onClick(View v) {
		((View) v.getParent()).startAnimation(AnimationUtils.loadAnimation(context, animation));
		action.run();
	}
}
