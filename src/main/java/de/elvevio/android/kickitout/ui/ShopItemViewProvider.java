/*
 * Fills a shop item card with its name, a "new" badge, description, price and image. It enables
 * the buy button only when the item is available, affordable in cash or ICU, and the inventory has
 * no debt; the ICU balance is passed in by the caller and the cash comes from the activity's team.
 * When there are not enough ICU and the app is not in KNG mode, the button opens a "no packs left"
 * dialog instead, whose handler starts GetPacksActivity unless the activity is a TabletActivity.
 */
package de.elvevio.android.kickitout.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.GetPacksActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.TabletActivity;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.model.ShopItem;
import de.elvevio.android.tools.AnimatedButtonListener;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.GUITools;

public class ShopItemViewProvider extends ViewProvider {
    private ShopItem shopItem;
    private View.OnClickListener listener;

    private BaseKickitoutActivity activity;
    private int icuBalance;

    public ShopItemViewProvider(BaseKickitoutActivity activity, int icuBalance, ShopItem shopItem, View.OnClickListener listener) {
        this.shopItem = shopItem;
        this.listener = listener;
        this.activity = activity;
        this.icuBalance = icuBalance;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.shopitem, null);
        GUITools.scaleViewAndChildren(view);
        fillView(view);
        return view;
    }

    @Override
    public void fillView(View view) {
        GUITools.setTypefaceByTag(view);

        TextView textView = (TextView) view.findViewById(R.id.item_name);
        // a name such as "stadium_2" is the name of its string
        String name = getString(shopItem.getName());
        // A trailing " new" marks a new item: it is cut from the shown name and the badge is made
        // visible, for example "Stadium new" becomes "Stadium".
        if(name.endsWith(" new")) {
            name = name.substring(0, name.lastIndexOf(" new"));
            setVisibility(view.findViewById(R.id.new_item),View.VISIBLE);
        } else {
            setVisibility(view.findViewById(R.id.new_item),View.GONE);
        }
        textView.setText(name);

        TextView description = (TextView) view
                .findViewById(R.id.item_description);
        description.setText(GUITools.getDescription(view.getContext(), shopItem));

        TextView price = (TextView) view.findViewById(R.id.price);
        // A cash price takes priority over an ICU price. When both are zero, the price text and
        // currency views are left unchanged.
        if (shopItem.getPrice() > 0) {
            view.findViewById(R.id.currency_icon).setVisibility(View.GONE);
            view.findViewById(R.id.price_currency).setVisibility(View.VISIBLE);
            price.setText(GUITools.formatPrice(shopItem.getPrice()));
        } else if (shopItem.getPriceICU() > 0) {
            view.findViewById(R.id.currency_icon).setVisibility(View.VISIBLE);
            view.findViewById(R.id.price_currency).setVisibility(View.GONE);
            price.setText(GUITools.formatPrice(shopItem.getPriceICU()));
        }

        Button button = (Button) view.findViewById(R.id.buy_button);

        ImageView imageView = (ImageView) view.findViewById(R.id.item_image);
        imageView.setImageDrawable(getDrawable(shopItem.getImage()));

        // An item is affordable when its cash price is positive and at most the team's cash, or
        // its ICU price is positive and at most the ICU balance. Example: ICU price 5 with balance
        // 3 is not affordable.
        boolean isAffordable = (shopItem.getPrice() <= activity.getTeam()
                .getCash() && shopItem.getPrice() > 0)
                ||
                (shopItem.getPriceICU() > 0 && icuBalance >= shopItem
                        .getPriceICU());

        // The button starts disabled so that only the branches below can enable it.
        button.setEnabled(false);
        if(!shopItem.isAvailable() || !isAffordable || CachedInventory.getInstance().hasDebt() ) {
            // The only case in which a blocked item still gets an enabled button is an ICU price
            // above the balance, and then only outside KNG mode. Unavailable or in-debt items can
            // still reach it when the ICU is short.
            if (shopItem.getPriceICU() > 0 && icuBalance < shopItem.getPriceICU()) {
                if (!activity.isKng()) {
                    button.setEnabled(true);
                    button.setOnClickListener(new AnimatedButtonListener(activity, view1 -> {
                        DialogTools.showDialog(activity, R.string.msgNoPacksLeft, R.drawable.ic_alert, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!(activity instanceof TabletActivity)) {
                                    Intent intent = new Intent(activity, GetPacksActivity.class);
                                    activity.startActivity(intent);
                                }
                            }
                        });
                    }));
                }
            }
        } else {
            button.setEnabled(true);
            // The shared buy listener reads the item id from this tag.
            button.setTag(R.string.shopitem_id_tag, shopItem.getId());
            button.setOnClickListener(listener);
        }
    }

}
