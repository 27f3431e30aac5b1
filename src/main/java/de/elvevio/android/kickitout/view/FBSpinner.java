package de.elvevio.android.kickitout.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Shows the selected item of its adapter. Each tap moves on to the next item, after the last
 * back to the first, and then tells the spin listener (the spinner is the clicked view).
 */
public class FBSpinner extends FrameLayout {
	private Adapter adapter;
	private int selection;
	private View.OnClickListener onSpinListener;

	public FBSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(v -> spin());
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		// A new adapter always starts at its first item.
		setSelection(0);
	}

	public Adapter getAdapter() {
		return adapter;
	}

	public void setOnSpinListener(View.OnClickListener onSpinListener) {
		this.onSpinListener = onSpinListener;
	}

	public int getSelection() {
		return selection;
	}

	public int getCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	/**
	 * Shows the item at position again, also after the adapter's data changed.
	 */
	public void setSelection(int position) {
		// position is not range-checked; it must be below getCount when the adapter has items.
		selection = position;
		removeAllViews();
		if (getCount() > 0) {
			// A new view each time; no view is recycled.
			addView(adapter.getView(position, null, this));
		}
	}

	private void spin() {
		// With no items a tap changes nothing and the listener is not told.
		if (getCount() == 0) {
			return;
		}
		// With 3 items, selection 2 wraps to 0.
		setSelection((selection + 1) % getCount());
		if (onSpinListener != null) {
			onSpinListener.onClick(this);
		}
	}
}
