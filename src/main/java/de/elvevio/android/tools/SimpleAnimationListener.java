package de.elvevio.android.tools;

import android.view.animation.Animation;

/**
 * AnimationListener with empty bodies, so users override only what they need.
 */
public class SimpleAnimationListener implements Animation.AnimationListener {

	/**
	 * The class is not abstract, so it can also serve as a listener that does nothing.
	 */
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
