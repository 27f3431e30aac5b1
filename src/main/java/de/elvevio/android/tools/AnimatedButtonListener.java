package de.elvevio.android.tools;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import de.elvevio.android.kickitout.R;

/**
 * Plays the button bounce on the clicked view and passes the click on at once, not after the
 * animation, so the action does not depend on the view being drawn.
 */
public class AnimatedButtonListener implements View.OnClickListener {
	private final Context context;
	private final View.OnClickListener listener;

	public AnimatedButtonListener(Context context, View.OnClickListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// The animation only starts here. The click is passed on right away, without waiting for
		// the animation to end.
		v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bounce));
		// The wrapped listener receives the same view that was clicked.
		listener.onClick(v);
	}
}
