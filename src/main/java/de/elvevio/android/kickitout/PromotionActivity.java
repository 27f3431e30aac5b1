/*
 * Shows promotion campaigns and the player's ICU balance, activates typed promo codes and, when
 * isGoogle() holds, offers a rewarded video ad. onCreate asks for ad consent; once ads may be
 * requested, initializeMobileAdsSdk starts the ads SDK and loads one rewarded ad, and only then
 * enables the rewarded button, whose tap shows the ad and reports the reward to the server.
 * update() gathers the campaigns and balance, which updateUI() turns into views.
 */
package de.elvevio.android.kickitout;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.model.PromotionCampaign;
import de.elvevio.android.kickitout.ui.PromotionViewProvider;
import de.elvevio.android.tools.DialogTools;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PromotionActivity extends BaseKickitoutActivity {

    /**
     * Empty until update() runs, so updateUI() can loop over it at any time.
     */
    protected List<PromotionCampaign> campaigns = Collections.emptyList();
    private int icuBalance;
    private Handler handler = new Handler();

    private RewardedAd rewardedAd;
    protected ConsentInformation consentInformation;
    /**
     * Initialization can be triggered both by the consent form callback and by the check at the
     * end of onCreate; getAndSet lets only the first caller proceed.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    private static final String REWARDED_AD_BLOCK_ID = "YOUR_REWARDED_AD_UNIT_ID";

    private void startRewardedVideo() {
        // Null until an ad has loaded and again after it is dismissed, so taps then do nothing.
        if (rewardedAd == null) {
            return;
        }

        rewardedAd.show(this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                // The order id joins team id and current milliseconds, so two rewards for the same
                // team differ unless earned in the same millisecond.
                final String orderId = "reward_" + getTeam().getId() + "_" + System.currentTimeMillis();
                Log.i(this.getClass().getSimpleName(), "we get the reward: " + rewardItem.getType() + " x" + rewardItem.getAmount());


                DialogTools.doWithProgressDialog(PromotionActivity.this, getString(R.string.please_wait),
                        () -> finishPaymentOnServer(orderId, "998", "admob"));
            }
        });
    }

    public void initializeMobileAdsSdk() {
        Log.i("KiO", "we have consent, init mobileAds");
        // Initialize the Google Mobile Ads SDK only once.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        MobileAds.initialize(this, initializationStatus -> {
            // Load a rewarded ad once initialization is done.

            if (consentInformation.canRequestAds()) {
                AdRequest adRequest = new AdRequest.Builder().build();
                RewardedAd.load(this, REWARDED_AD_BLOCK_ID,
                        adRequest, new RewardedAdLoadCallback() {
                            @Override
                            public void onAdLoaded(RewardedAd ad) {
                                // Loading happens only inside the once-guarded initialization, so
                                // after this ad is dismissed and nulled, this activity instance
                                // has no rewarded ad left to show.
                                rewardedAd = ad;
                                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        rewardedAd = null;
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                    }
                                });

                                Log.i("KiO", "rewarded app loaded");
                                // The button is enabled and bound only here, after a successful
                                // load; onCreate disables it until then.
                                findViewById(R.id.ll_promoteRewarded).setEnabled(true);
                                bindAnimatedButton(R.id.ll_promoteRewarded, () -> startRewardedVideo());
                            }
                        });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a login token the user is sent to the welcome screen and this activity is
        // finished.
        if (TextUtils.isEmpty(LoginTokenProvider.get())) {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
        }

        setContentView(R.layout.activity_promotion);

        Intent intent = getIntent();
        // A "promocode" extra pre-fills the code field.
        if (intent.hasExtra("promocode")) {
            fillTextView(R.id.tvPromocode, intent.getStringExtra("promocode"));
        }

        bindAnimatedButton(R.id.ll_activatePromocode, () -> {
            executeInBackground(() -> {
                int result = activatePromocode(((TextView) findViewById(R.id.tvPromocode)).getText().toString());
                handler.post(() -> {
                    // A result above 0 counts as activated; 0 or less shows the invalid-code
                    // dialog.
                    if (result > 0) {
                        DialogTools.showDialog(PromotionActivity.this, R.string.title_success, R.drawable.icu);
                    } else {
                        DialogTools.showDialog(PromotionActivity.this, R.string.error_promocode_not_valid, R.drawable.icu);
                    }
                });
            });
        });

        // request consent about personalized ads/tracking
        if (isGoogle()) {
            ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                    .build();

            // Request an update to the consent information.
            Log.i("KiO", "requesting consent information...");

            // The consent update runs asynchronously; the form is shown only when required, and a
            // form error is logged but ads are still initialized if consent allows them.
            consentInformation = UserMessagingPlatform.getConsentInformation(this);

            consentInformation.requestConsentInfoUpdate(
                    this,
                    params,
                    () -> {
                        Log.i("KiO", "consent info updated");
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                this,
                                (FormError formError) -> {
                                    if (formError != null) {
                                        Log.w("KiO", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                                    }

                                    if (consentInformation.canRequestAds()) {
                                        initializeMobileAdsSdk();
                                    }

                                }
                        );
                    },
                    (s) -> {
                        Log.w("KiO", String.format("%s: %s", s.getErrorCode(), s.getMessage()));
                    });

            // Check if you can initialize the Google Mobile Ads SDK in parallel
            // while checking for new consent information. Consent obtained in
            // the previous session can be used to request ads.
            if (consentInformation.canRequestAds()) {
                initializeMobileAdsSdk();
            }
        }

        // Starts disabled; it is enabled once a rewarded ad loads or updateUI() finds a
        // "rewarded_ads" campaign.
        disableButton(findViewById(R.id.ll_promoteRewarded));
    }


    @Override
    protected void update() {
        campaigns = getAvailablePromotionCampaigns();
        icuBalance = CachedInventory.getInstance().countInventoryEntityByType("ICU");
        super.update();
    }

    @Override
    protected void updateUI() {
        ((ViewGroup) findViewById(R.id.ll_promotionCampaigns)).removeAllViews();

        for (PromotionCampaign pc : campaigns) {
            // The "rewarded_ads" campaign only enables the rewarded button; every other campaign
            // gets its own view, whose click opens the URL stored in the view's url_tag tag.
            if (pc.getId().equals("rewarded_ads")) {
                findViewById(R.id.ll_promoteRewarded).setEnabled(true);
            } else {
                ((ViewGroup) findViewById(R.id.ll_promotionCampaigns)).addView(new PromotionViewProvider(
                        v -> showUrl((String) v.getTag(R.string.url_tag)), pc).createView(getLayoutInflater()));
            }
        }


        ((TextView) findViewById(R.id.tvIcuBalance)).setText(getString(R.string.label_num_icus).replace("$c", Integer.toString(icuBalance)));
    }

}
