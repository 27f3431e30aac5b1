/*
 * A FrameLayout that paints a translucent black rounded box behind its children. A click toggles
 * the collapsed state, which hides or shows every child after the first. The collapsed flag and
 * child visibility always change together in collapse and unCollapse.
 */
package de.elvevio.android.kickitout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * An info box with rounded corners. Its first child is the header; collapsing hides the other
 * children, and a tap on the box toggles between the two states.
 */
public class CollapseRoundBoxFrameLayout extends FrameLayout {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF box = new RectF();
	/**
	 * Starts false, with all children visible as the layout inflated them.
	 */
	private boolean collapsed;

	public CollapseRoundBoxFrameLayout(Context context) {
		this(context, null);
	}

	public CollapseRoundBoxFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// FrameLayout skips onDraw by default; without this line the rounded box would never be
		// painted.
		setWillNotDraw(false);
		paint.setColor(0xa0000000);
		setOnClickListener(v -> {
			if (collapsed) {
				unCollapse();
			} else {
				collapse();
			}
		});
	}

	public void collapse() {
		setContentVisibility(View.GONE);
		collapsed = true;
	}

	public void unCollapse() {
		setContentVisibility(View.VISIBLE);
		collapsed = false;
	}

	public boolean isCollapsed() {
		return collapsed;
	}

	private void setContentVisibility(int visibility) {
		// Starts at 1, so the header child at index 0 stays visible in both states.
		for (int i = 1; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(visibility);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		box.set(0, 0, getWidth(), getHeight());
		// 8 dp in pixels, for example 16 px at density 2.
		float radius = getResources().getDisplayMetrics().density * 8;
		canvas.drawRoundRect(box, radius, radius, paint);
	}
}
