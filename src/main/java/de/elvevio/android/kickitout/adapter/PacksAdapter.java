/*
 * Lists the extension packs for sale. Each row is filled by a PackViewProvider given the user's
 * own extensions and the payment manager. Its pay button's tag, the pack id, is passed to the
 * activity's in-app payment.
 */
package de.elvevio.android.kickitout.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.BasePaymentManager;
import de.elvevio.android.kickitout.model.Extension;
import de.elvevio.android.kickitout.model.ExtensionInfo;
import de.elvevio.android.kickitout.ui.PackViewProvider;
import de.elvevio.android.tools.AnimatedButtonListener;

import java.util.Collections;
import java.util.List;

/**
 * The packs (extensions) for sale; a pay button starts the in-app payment of its pack.
 */
public class PacksAdapter extends ArrayAdapter<ExtensionInfo> {
	private final BaseKickitoutActivity activity;
	private final int resource;
	/**
	 * Empty until setExtensions, so rows built before that treat the user as owning no packs.
	 */
	private List<Extension> myExtensions = Collections.emptyList();
	/**
	 * Stays null until setPaymentManager is called; rows built before then get a null manager.
	 */
	private BasePaymentManager paymentManager;

	public PacksAdapter(BaseKickitoutActivity activity, int resource) {
		super(activity, resource);
		this.activity = activity;
		this.resource = resource;
	}

	public void setExtensions(List<ExtensionInfo> extensionInfos, List<Extension> myExtensions) {
		this.myExtensions = myExtensions;
		// Clearing and adding go through ArrayAdapter, which by default notifies the list after
		// each change.
		clear();
		addAll(extensionInfos);
	}

	public void setPaymentManager(BasePaymentManager paymentManager) {
		this.paymentManager = paymentManager;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(activity).inflate(resource, parent, false);
		// the pay button carries the pack's id as its tag
		new PackViewProvider(activity, getItem(position), myExtensions,
				new AnimatedButtonListener(activity, v -> activity.startInAppPayment((String) v.getTag())), null,
				paymentManager).fillView(view);
		return view;
	}
}
