/*
 * Lists the packs for in-app payment and starts a purchase only after the server grants a payment
 * key. update loads the pack infos and the team's own extensions, hands the packs to the payment
 * manager and prepares it, and updateUI builds one view per pack. onCreate registers the activity
 * as the manager's listener, so a change in prices or purchases redraws the list.
 */
package de.elvevio.android.kickitout;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import de.elvevio.android.kickitout.model.Extension;
import de.elvevio.android.kickitout.model.ExtensionInfo;
import de.elvevio.android.kickitout.ui.PackViewProvider;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.tools.AnimatedButtonListener;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.transport.ConnectivityException;

import java.util.Collections;
import java.util.List;

/**
 * The ICU packs for in-app payment. A pack's pay button asks the server for a payment key first;
 * only with a key does the purchase start.
 */
public class GetPacksActivity extends BaseKickitoutActivity implements BasePaymentManager.OnUpdatePaymentInfoListener {

	private List<Extension> yourExtensions = Collections.emptyList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getpacks);
		getPaymentManager().setOnUpdatePaymentInfoListener(this);
	}

	/**
	 * Runs the key request in the background and returns to the UI thread both for the warning and
	 * for starting the payment. The product id comes from the pay button's tag.
	 */
	private void buyPack(final String productId) {
		executeInBackground(() -> {
			try {
				String purchasePermission = TeamCsvWebservice.getInstance().getPaymentKey(LoginTokenProvider.get(), productId);
				// An empty, "error" or "null" answer means no payment key was granted.
				if (TextUtils.isEmpty(purchasePermission) || "error".equalsIgnoreCase(purchasePermission.trim())
						|| "null".equalsIgnoreCase(purchasePermission)) {
					runOnUiThread(() -> DialogTools.showWarning(this, getString(R.string.screen_getpacks_no_paykey)));
				} else {
					runOnUiThread(() -> startInAppPayment(productId));
				}
			} catch (ConnectivityException e) {
				showConnectivityWarningUsingHandler(e.getCode());
			}
		});
	}

	@Override
	public void onUpdatePaymentInfo() {
		// The base payment manager calls this through runOnUiThread after a completed payment, so
		// the views are redrawn on the UI thread.
		updateUI();
	}

	@Override
	protected void update() {
		// extensionInfos is inherited. It may stay null, and updateUI checks for that before
		// drawing any pack.
		extensionInfos = getExtensionInfos();
		yourExtensions = getYourExtensions();
		getPaymentManager().setAvailableExtensionsIds(extensionInfos);
		// The pack list is handed over before prepare, so the manager already holds the current
		// products when it prepares.
		getPaymentManager().prepare();
		super.update();
	}

	@Override
	protected void updateUI() {
		ViewGroup packContainer = (ViewGroup) findViewById(R.id.packsContainer);
		packContainer.removeAllViews();
		if (extensionInfos != null) {
			for (ExtensionInfo packInfo : extensionInfos) {
				PackViewProvider p = new PackViewProvider(this, packInfo, yourExtensions,
						new AnimatedButtonListener(this, v -> buyPack((String) v.getTag())), null, getPaymentManager());
				packContainer.addView(p.createView(getLayoutInflater()));
			}
		}
		super.updateUI();
	}
}
