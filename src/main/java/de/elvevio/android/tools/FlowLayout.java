package de.elvevio.android.tools;

import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Lays its children out left to right and starts a new row when the next child does not fit.
 */
public class FlowLayout extends ViewGroup {

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Inflates the layout and adds it on the UI thread at the given position, or at the end when
	 * there are fewer children. Returns the new view, which any thread may fill.
	 */
	public View addViewAt(int layoutId, int index) {
		View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
		post(() -> addView(view, Math.min(index, getChildCount())));
		return view;
	}

	/** A child filled off the UI thread has its layout requested on the UI thread. */
	@Override
	public void requestLayout() {
		if (Looper.myLooper() == Looper.getMainLooper()) super.requestLayout();
		else post(super::requestLayout);
	}

	/** A child filled off the UI thread is redrawn from the UI thread. */
	@Override
	public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
		if (Looper.myLooper() == Looper.getMainLooper()) return super.invalidateChildInParent(location, dirty);
		post(this::invalidate);
		return null;
	}

	@Override
	public void onDescendantInvalidated(View child, View target) {
		if (Looper.myLooper() == Looper.getMainLooper()) super.onDescendantInvalidated(child, target);
		else post(() -> super.onDescendantInvalidated(child, target));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
		int x = 0, rowHeight = 0, height = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			if (!unbounded && x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				height += rowHeight;
				x = 0;
				rowHeight = 0;
			}
			x += child.getMeasuredWidth();
			width = Math.max(width, x);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		height += rowHeight;
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxX = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + w > maxX) {
				y += rowHeight;
				x = getPaddingLeft();
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
