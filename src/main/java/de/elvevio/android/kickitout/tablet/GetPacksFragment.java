/*
 * Shows the packs that can be bought, starts in-app purchases once the server grants a payment
 * key, and opens the web shop for web-only articles. update() takes the pack lists from the
 * activity and prepares the payment manager with the available ids. updateUI() shows a localized
 * special-offer banner and builds or refills one view per pack. The payment manager calls
 * onUpdatePaymentInfo after this fragment registers in onCreateView, and that redraws the packs.
 */
package de.elvevio.android.kickitout.tablet;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import de.elvevio.android.kickitout.BasePaymentManager;
import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.Settings;
import de.elvevio.android.kickitout.model.Extension;
import de.elvevio.android.kickitout.model.ExtensionInfo;
import de.elvevio.android.kickitout.ui.PackViewProvider;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.tools.AnimatedButtonListener;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.transport.ConnectivityException;

import java.util.List;

public class GetPacksFragment extends BaseKickitoutFragment implements View.OnClickListener, BasePaymentManager.OnUpdatePaymentInfoListener {
    /**
     * Both lists are set in update(). startInAppPayment and updateUI read them.
     */
    private List<ExtensionInfo> extensionInfos;
    private List<Extension> yourExtensions;

    private Handler handler = new Handler();

    private void startInAppPayment(final String productId) {
        // If any listed package is installed, the method returns with only a log line, and the
        // user sees nothing.
        for (String fraudPackageName : Settings.FRAUD_APP_PACKAGE_NAMES) {
            if (myActivity.isPackageInstalled(fraudPackageName)) {
                Log.w("KiO", "found installed fraud package " + fraudPackageName);
                return;
            }
        }

        Log.d("KiO", "starting new in-app payment for product id=" + productId);

        // Only the first ExtensionInfo whose id matches is used. An unknown id does nothing.
        for (final ExtensionInfo extensionInfo : extensionInfos) {
            if (TextUtils.equals(productId, extensionInfo.get("id"))) {
                executeInBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // the server has to grant a payment key before the purchase may start
                            String purchasePermission = TeamCsvWebservice.getInstance().getPaymentKey(LoginTokenProvider.get(), extensionInfo.getId());

                            // There are three refusals: "error" (ignoring case and surrounding
                            // whitespace), an empty string, or "null". Any other reply counts as
                            // permission.
                            if ("error".equalsIgnoreCase(purchasePermission.trim()) || TextUtils.isEmpty(purchasePermission) || "null".equalsIgnoreCase(purchasePermission)) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogTools.showWarning(myActivity, "Sorry, you cannot purchase this currently. Maybe you already have the maximum or another payment is pending.");
                                    }
                                });
                            } else {
                                // The purchase flow is started on the UI thread, and updateAsync
                                // then refreshes the pack state.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        myActivity.getPaymentManager().purchase(extensionInfo);
                                        updateAsync();
                                    }
                                });
                            }
                        } catch (ConnectivityException e) {
                            showError(R.string.error_connectivity);
                        }

                    }
                });
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.extBtn) {
            // The tag of extBtn holds the product id string. The tag of offWebBtn holds the
            // article id.
            String productId = (String) v.getTag();
            startInAppPayment(productId);
        }

        if (v.getId() == R.id.offWebBtn) {
            Object articleId = v.getTag();
            // Opens the web shop in a browser, passing the login token and article id as query
            // parameters.
            String uri = "https://www.soccer-game.example/shop/kioextshop.php?loginToken=" + LoginTokenProvider.get() + "&articleId=" + articleId;
            Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            startActivity(intent2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vRoot = setupLayout(inflater, R.layout.view_getpacks, container);

        // The web shop section is hidden when isAmazon() or isSamsung() is true.
        if (myActivity.isAmazon() || myActivity.isSamsung()) {
            vRoot.findViewById(R.id.webShop).setVisibility(View.GONE);
        }

        // Registering here lets payment state changes reach onUpdatePaymentInfo.
        myActivity.getPaymentManager().setOnUpdatePaymentInfoListener(this);

        return vRoot;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onUpdatePaymentInfo() {
        // Redraws from the data already loaded, without fetching again.
        updateUI();
    }

    @Override
    protected void update() {
        extensionInfos = myActivity.getExtensionInfos();
        yourExtensions = myActivity.getYourExtensions();
        // extensionInfos must be non-null here, since size() is called on it.
        Log.d("KiO", "available packs: " + extensionInfos.size());

        // The payment manager receives the available ids before prepare() runs.
        myActivity.getPaymentManager().setAvailableExtensionsIds(extensionInfos);
        myActivity.getPaymentManager().prepare();

        super.update();
    }

    @Override
    protected void updateUI() {
        // A null context means the fragment is detached, so resources and views must not be
        // touched.
        if (getContext() == null) return;

        ImageView specialImg = (ImageView) myActivity.findViewById(R.id.packSpecialImg);
        String picBaseName = "packspecial_";
        // This takes the locale's country, not its language. Country "DE" gives "packspecial_de",
        // and any other country, for example "AT", gives "packspecial_en".
        String lang = getResources().getConfiguration().locale.getCountry().toLowerCase();
        if (!"de".equalsIgnoreCase(lang)) {
            lang = "en";
        }

        // A null drawable hides the banner. When the callback fires it posts updateAsync, so a
        // later pass can show the image.
        Drawable drawable = myActivity.getDrawable(picBaseName + lang, url -> handler.post(() -> updateAsync()));
        if (drawable != null) {
            specialImg.setImageDrawable(drawable);
            specialImg.setVisibility(View.VISIBLE);
        } else {
            specialImg.setVisibility(View.GONE);
        }

        ViewGroup packContainer = ((ViewGroup) getFragmentView().findViewById(R.id.packsContainer));

        int animationOffset = 0;
        // Existing children are refilled by position: the i-th pack fills the i-th child, with
        // animationOffset serving as the index. This relies on the pack list keeping its count and
        // order between passes.
        if (packContainer.getChildCount() > 0) {
            for (ExtensionInfo packInfo : extensionInfos) {
                PackViewProvider p = new PackViewProvider(myActivity,
                        packInfo, yourExtensions, new AnimatedButtonListener(myActivity, this), new AnimatedButtonListener(myActivity, this), myActivity.getPaymentManager());

                View view = packContainer.getChildAt(animationOffset++);

                p.fillView(view);
            }
        } else {
            packContainer.removeAllViews();

            for (ExtensionInfo packInfo : extensionInfos) {
                PackViewProvider p = new PackViewProvider(myActivity,
                        packInfo, yourExtensions, new AnimatedButtonListener(myActivity, this), new AnimatedButtonListener(myActivity, this), myActivity.getPaymentManager());
                View view = p.createView(getInflater());
                packContainer.addView(view);

                Animation anim = AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_left);
                // A 50 ms stagger per pack: the fourth pack starts after 150 ms.
                anim.setStartOffset(animationOffset * 50);
                animationOffset++;

                view.startAnimation(anim);

            }
        }

        super.updateUI();
    }


}
