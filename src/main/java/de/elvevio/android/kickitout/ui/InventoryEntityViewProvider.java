/*
 * Builds and fills a list row for one inventory entity, and works with several layouts by trying
 * an alternative view id wherever the first is missing. InventoryItemVisualizer fills in the name,
 * image and description. The provider then adds upkeep, a count or progress figure, and the action
 * buttons the entity's type allows: pet recycle and donate, building-site acceleration by cash or
 * by ICU items, and activation. The row and most buttons report to the one listener passed in,
 * with the entity id and count stored as tags on the row. The two acceleration controls instead
 * ask the activity to activate the entity through executeInBackground. Cash is a snapshot taken at
 * construction.
 */
package de.elvevio.android.kickitout.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.Settings;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.tools.AccelerateBuildingSiteListener;
import de.elvevio.android.tools.AnimatedButtonListener;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.tools.InventoryItemVisualizer;

public class InventoryEntityViewProvider extends ViewProvider {
    private int resid;
    private InventoryEntity ie;
    private BaseKickitoutActivity activity;
    private long availableCash;
    private View.OnClickListener listener;
    private final int availableWorkers;
    /**
     * When set before the row is filled, the entity image is drawn at 30% opacity.
     */
    private boolean imageFilter;

    public InventoryEntityViewProvider(BaseKickitoutActivity activity, InventoryEntity ie, int resId, int availableWorkers, long availableCash, View.OnClickListener listener) {
        this.resid=resId;
        this.ie=ie;
        this.activity=activity;
        this.availableCash=availableCash;
        this.listener=listener;
        this.availableWorkers=availableWorkers;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View item = inflater.inflate(resid,null);
        GUITools.scaleViewAndChildren(item);
        fillView(item);
        return item;
    }

    /**
     * View.setAlpha exists from API 11, which this annotation declares to lint.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void fillView(View item) {
        GUITools.setTypefaceByTag(item);
        TextView textView = (TextView) item.findViewById(R.id.imie_text_view);
        if (textView==null) {
            textView= (TextView) item.findViewById(R.id.achievement_title);
        }
        TextView descriptionView = (TextView) item.findViewById(R.id.imie_description_text);
        if (descriptionView==null) {
            descriptionView = (TextView) item.findViewById(R.id.key_value_text);
        }
        // stadium_icon_view is tried first, with imie_image_view as the fallback; the same pattern
        // above picks the title and description views.
        ImageView imageView = (ImageView) item.findViewById(R.id.stadium_icon_view);
        if (imageView==null) {
            imageView = (ImageView) item.findViewById(R.id.imie_image_view);
        }
        InventoryItemVisualizer visualizer = new InventoryItemVisualizer(activity,ie);
        visualizer.fillWithInventoryEntity(textView,imageView,descriptionView,null,null,false);

        if (imageFilter) {
            imageView.setAlpha(0.3f);
        }

        TextView upkeepTextView = (TextView) item.findViewById(R.id.item_imie_upkeep_label);
        // Upkeep text is written only for a positive upkeep and only when the layout has the
        // label.
        if (ie.getUpkeep()>0 && upkeepTextView!=null) {
            upkeepTextView.setText(getString(R.string.imie_upkeep)+" "+ GUITools.formatPrice(ie.getUpkeep()));
        }

        // The row's tags let the shared listener tell which entity was clicked and how many units
        // it holds.
        item.setTag(R.id.imie_id,ie.getId());
        item.setTag(R.id.trade_amount, ie.getCount());

        item.setOnClickListener(listener);

        TextView countText = (TextView) item.findViewById(R.id.imie_count);
        if (countText==null) {
            countText = (TextView) item.findViewById(R.id.coach_action_cost_text);
        }

        // Clan challenges show progress as opt1 over opt3 in percent, computed in long and
        // truncated: opt1 3 and opt3 8 give 300/8 = 37%. A count of 1 hides the number, and any
        // other count is shown.
        if ("Clan Challenge".equals(ie.getPhysicalEntityType())) {
            countText.setVisibility(View.VISIBLE);
            countText.setText((100L*ie.getOpt1()/ie.getInt("opt3"))+"%");
        } else if (ie.getCount()==1) {
            countText.setVisibility(View.GONE);
        } else {
            countText.setVisibility(View.VISIBLE);
            countText.setText(Integer.toString(ie.getCount()));
        }

        // Both acceleration controls start hidden, so on a reused row only building sites, handled
        // below, can show them again.
        if (item.findViewById(R.id.cancel_icu_button)!=null) {
            item.findViewById(R.id.cancel_icu_button).setVisibility(View.GONE);
            item.findViewById(R.id.cancel_icu_button_label).setVisibility(View.GONE);
        }

        if (item.findViewById(R.id.pet_recycle_button)!=null) {
            // The recycle button appears only when Settings gives a positive recycling value for
            // this type and subtype. Like donate and activate, it wraps the shared listener in an
            // AnimatedButtonListener.
            if (Settings.findRecyclingCashForPet(ie.getPhysicalEntityType(),ie.getSubtype())>0) {
                item.findViewById(R.id.pet_recycle_button).setVisibility(View.VISIBLE);
                item.findViewById(R.id.pet_recycle_button).setOnClickListener(new AnimatedButtonListener(activity, listener));
            } else {
                item.findViewById(R.id.pet_recycle_button).setVisibility(View.GONE);
            }
        }
        if (item.findViewById(R.id.pet_donate_button)!=null) {
            if (Settings.mayDonatePet(ie.getPhysicalEntityType())) {
                item.findViewById(R.id.pet_donate_button).setVisibility(View.VISIBLE);
                item.findViewById(R.id.pet_donate_button).setOnClickListener(new AnimatedButtonListener(activity, listener));
            } else {
                item.findViewById(R.id.pet_donate_button).setVisibility(View.GONE);
            }
        }

        if (item.findViewById(R.id.building_site_actions)!=null) {
            if ("Building Site".equals(ie.getPhysicalEntityType())) {
                item.findViewById(R.id.building_site_actions).setVisibility(View.VISIBLE);
                // For building sites the cash button stays visible, but it is enabled only with
                // more than 1,000,000 cash and building time left.
                if (item.findViewById(R.id.cancel_icu_button)!=null) {
                    item.findViewById(R.id.cancel_icu_button).setVisibility(View.VISIBLE);

                    if (availableCash > 1000000 && ie.getBuildingTime()>0) {
                        item.findViewById(R.id.cancel_icu_button).setVisibility(View.VISIBLE);
                        item.findViewById(R.id.cancel_icu_button).setEnabled(true);
                        item.findViewById(R.id.cancel_icu_button).setOnClickListener(new AnimatedButtonListener(activity,listener));
                        // On confirmation the callback hands activateInventoryEntity, with the
                        // chosen number and confirm flag, to the activity's executeInBackground
                        // and returns 1.
                        item.findViewById(R.id.cancel_icu_button).setOnClickListener(new AnimatedButtonListener(activity,new AccelerateBuildingSiteListener((imie, nbr, confirm, callback) -> {

                            activity.executeInBackground(() -> activity.activateInventoryEntity(ie, nbr, false, confirm));

                            return 1;

                        }, ie, 0, null)));


                    } else {
                        item.findViewById(R.id.cancel_icu_button).setEnabled(false);
                    }

                }

                if (item.findViewById(R.id.cancel_icu_button_label)!=null) {
                    // The ICU cost is derived from the remaining building hours and shown on the
                    // label button. That button is enabled and made visible only when the
                    // inventory holds at least that many ICU items; otherwise it stays hidden from
                    // the reset above.
                    int icuCost = Settings.calcIcuAccelerationCost(ie.getBuildingTimeHours());
                    ((Button)item.findViewById(R.id.cancel_icu_button_label)).setText(Integer.toString(icuCost));
                    if (CachedInventory.getInstance().countInventoryEntityByType("ICU")>=icuCost) {
                        item.findViewById(R.id.cancel_icu_button_label).setEnabled(true);
                        item.findViewById(R.id.cancel_icu_button_label).setVisibility(View.VISIBLE);
                        item.findViewById(R.id.cancel_icu_button_label).setOnClickListener(new AnimatedButtonListener(activity,new AccelerateBuildingSiteListener((imie, nbr, confirm, callback) -> {
                            activity.executeInBackground(() -> activity.activateInventoryEntity(ie, nbr, false, confirm));

                            return 1;

                        }, ie, Integer.toString(icuCost), null)));
                    } else {
                        item.findViewById(R.id.cancel_icu_button_label).setEnabled(false);
                    }
                }
            } else {
                item.findViewById(R.id.building_site_actions).setVisibility(View.GONE);
            }
        }

        if (item.findViewById(R.id.imie_activate_button)!=null) {
            // Building sites are excluded here because they use the acceleration controls above.
            if (InventoryItemVisualizer.ACTIVATABLE_TYPES.contains(ie.getPhysicalEntityType())
            && !"Building Site".equals(ie.getPhysicalEntityType())) {
                item.findViewById(R.id.imie_activate_button).setVisibility(View.VISIBLE);
                item.findViewById(R.id.imie_activate_button).setOnClickListener(new AnimatedButtonListener(activity, listener));
            } else {
                item.findViewById(R.id.imie_activate_button).setVisibility(View.GONE);
            }
        }

    }

    public boolean isImageFilter() {
        return imageFilter;
    }

    public void setImageFilter(boolean imageFilter) {
        this.imageFilter = imageFilter;
    }
}
