/*
 * Fills a promotion card with a campaign's teaser image and description. Its start button carries
 * the campaign URL as a tag for the click listener supplied by the caller.
 */
package de.elvevio.android.kickitout.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.model.PromotionCampaign;
import de.elvevio.android.tools.GUITools;

public class PromotionViewProvider extends ViewProvider {

    private View.OnClickListener listener;
    private PromotionCampaign campaign;

    public PromotionViewProvider(View.OnClickListener listener, PromotionCampaign campaign) {
        this.listener = listener;
        this.campaign = campaign;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.promotion, null);
        // Here scaling happens before fillView, the reverse of the order in PlayerViewProvider.
        GUITools.scaleViewAndChildren(view);
        fillView(view);
        return view;
    }

    @Override
    public void fillView(View view) {
        GUITools.setTypefaceByTag(view);

        ImageView teaserView = (ImageView) view.findViewById(R.id.teaser_image);
        // The image name is "promo_" plus the campaign id up to "4kio", for example "summer4kio"
        // gives "promo_summer". An id without "4kio" makes indexOf return −1, and substring then
        // throws.
        teaserView.setImageDrawable(getDrawable("promo_" + campaign.getId().substring(0,campaign.getId().indexOf("4kio"))));

        ((TextView)view.findViewById(R.id.text)).setText(campaign.getDescription());

        Button button = (Button) view
                .findViewById(R.id.start_promotion_button);
        // The shared listener reads the URL from this tag to know which campaign was started.
        button.setTag(R.string.url_tag, campaign.getUrl());
        button.setOnClickListener(listener);
    }

}
