package de.elvevio.android.kickitout;

import android.text.TextUtils;
import android.util.Log;

import de.elvevio.android.kickitout.model.ExtensionInfo;

import java.util.Collection;

/**
 * Base of the shop's payment providers: keeps the purchases that are still pending (by product id,
 * in the activity's settings) and tells the screen when payment info changed.
 */
public abstract class BasePaymentManager {

	/**
	 * Told when prices or purchases changed, so the shop can redraw.
	 */
	public interface OnUpdatePaymentInfoListener {
		void onUpdatePaymentInfo();
	}

	/**
	 * Settings key prefix: one key per product id holds that product's order id, so at most one
	 * pending order per product; an empty value means none.
	 */
	private static final String PENDING_PAYMENT = "pendingpayment_";

	private final BaseKickitoutActivity activity;
	protected OnUpdatePaymentInfoListener onUpdatePaymentInfoListener;

	public BasePaymentManager(BaseKickitoutActivity activity) {
		this.activity = activity;
	}

	public abstract void dismiss();

	public abstract String getPayKeyCaption();

	public abstract String getPrice(String productId);

	public abstract String getShopname();

	public abstract void prepare();

	public abstract void purchase(ExtensionInfo extension);

	public abstract void setAvailableExtensionsIds(Collection<ExtensionInfo> availableExtensions);

	public void handleIncompletePurchases() {
		Log.d("KiO", "handling incomplete purchases of " + getShopname());
	}

	public void setOnUpdatePaymentInfoListener(OnUpdatePaymentInfoListener onUpdatePaymentInfoListener) {
		this.onUpdatePaymentInfoListener = onUpdatePaymentInfoListener;
	}

	protected boolean hasPendingPayment(String productId) {
		// Any non-empty stored order id counts as pending; a missing key reads as the empty
		// default.
		return !TextUtils.isEmpty(activity.getStringSetting(PENDING_PAYMENT + productId, ""));
	}

	protected void savePendingPayment(String orderId, String productId) {
		// A second order for the same product replaces the earlier order id.
		activity.setStringSetting(PENDING_PAYMENT + productId, orderId);
	}

	protected void notifyBillingFlowStarted(String productId) {
		Log.i("KiO", "billing flow started for " + productId + " at " + getShopname());
	}

	/**
	 * The server has booked the order and the purchase is consumed: it is no longer pending, and the
	 * team is loaded again to show what was bought.
	 */
	protected void markPaymentCompleteInternal(String orderId, String productId) {
		Log.i("KiO", "payment complete: " + orderId + " " + productId);
		// Cleared by writing an empty string, which hasPendingPayment reads as not pending.
		activity.setStringSetting(PENDING_PAYMENT + productId, "");
		activity.updateAsync();
		if (onUpdatePaymentInfoListener != null) {
			// Posted to the UI thread because the listener redraws the shop's views.
			activity.runOnUiThread(() -> onUpdatePaymentInfoListener.onUpdatePaymentInfo());
		}
	}
}
