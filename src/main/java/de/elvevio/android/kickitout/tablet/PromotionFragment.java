/*
 * Lists the available promotion campaigns and lets the user redeem a promo code. update() fetches
 * the campaigns into a field, and updateUI() rebuilds the list from it. An optional "promocode"
 * argument pre-fills the code field. Redeeming runs as a background task that posts its result
 * dialog through the fragment's own Handler.
 */
package de.elvevio.android.kickitout.tablet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.viewmodel.CreationExtras;

import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.model.PromotionCampaign;
import de.elvevio.android.kickitout.ui.PromotionViewProvider;
import de.elvevio.android.tools.AnimatedButtonListener;
import de.elvevio.android.tools.DialogTools;

import java.util.List;

public class PromotionFragment extends BaseKickitoutFragment implements View.OnClickListener {

    private List<PromotionCampaign> campaigns;
    /**
     * Created when the fragment is constructed, so it posts to the looper of the constructing
     * thread.
     */
    private Handler handler = new Handler();

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return super.getDefaultViewModelCreationExtras();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = setupLayout(inflater, R.layout.frag_promotions, container);

        result.findViewById(R.id.btnEnterPromoCode).setOnClickListener(new AnimatedButtonListener(myActivity,this));

        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("promocode")) {
                // Only a present "promocode" key fills the field; its value is turned into text
                // with toString().
                fillTextView(R.id.txtPromoCode, args.get("promocode").toString());
            }
        }

        return result;
    }

    @Override
    protected void update() {
        campaigns=myActivity.getAvailablePromotionCampaigns();
        super.update();
    }

    @Override
    protected void updateUI() {
        ((ViewGroup)getFragmentView().findViewById(R.id.lstPromotions)).removeAllViews();

        // A "rewarded_ads" campaign only enables the interstitial button. Nothing disables it
        // again when that campaign disappears on a later update. Every other campaign gets a card.
        for(PromotionCampaign c: campaigns) {
            if(c.getId().equals("rewarded_ads"))

                getFragmentView().findViewById(R.id.btnShowInterstitial).setEnabled(true);
            else
                ((ViewGroup)getFragmentView().findViewById(R.id.lstPromotions)).addView(new PromotionViewProvider(
                        v -> myActivity.showUrl((String) v.getTag(R.string.url_tag)), c).createView(getLayoutInflater()));
        }
        super.updateUI();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.targetUrl) {
            // A view without a link tag is ignored, so nothing is opened.
            String url = (String) v.getTag(R.id.tag_link);

            if (url != null) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                Log.d("KiO", "opening: " + url);
                startActivity(i);
            }
        }

        if (v.getId() == R.id.btnEnterPromoCode) {
            executeInBackground(new Runnable() {
                @Override
                public void run() {
                    TextView txtPromoCode = (TextView) getFragmentView().findViewById(R.id.txtPromoCode);
                    // The code is read and activated on the background thread. A result above 0
                    // shows the success dialog; 0 or any negative value shows the failure dialog.
                    final int res = myActivity.activatePromocode(txtPromoCode.getText().toString());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (res > 0)
                                DialogTools.showDialog(myActivity, R.string.ok_promo_success, R.drawable.kio);
                            else
                                DialogTools.showDialog(myActivity, R.string.error_promo_fail, R.drawable.kio);
                        }
                    });
                }
            });

        }
    }
}
