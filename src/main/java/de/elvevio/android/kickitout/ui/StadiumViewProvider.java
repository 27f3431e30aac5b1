/*
 * Fills an already inflated stadium layout from the CachedInventory singleton: two ticket-price
 * spinners, the stadium name, its images, the total capacity and one price line each for seats and
 * standing places. createView always throws, so a caller must inflate the layout itself and pass
 * it to fillView. The listener given to setListener is read when fillView runs and is shared by
 * both spinners and the upgrade button. setListener therefore has to come first, or those views
 * get a null listener.
 */
package de.elvevio.android.kickitout.ui;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvevio.android.kickitout.KickItOutApplication;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.adapter.TicketPriceAdapter;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.Stadium;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.view.TinyFBSpinner;
import de.elvevio.android.tools.GUITools;

public class StadiumViewProvider extends ViewProvider {
    private final Team team;
    private View.OnClickListener listener;

    public StadiumViewProvider(Team team) {
        this.team=team;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        throw new IllegalStateException("this class cannot create a view");
    }

    @Override
    public void fillView(View stadium) {
        TinyFBSpinner ticketPriceSpinnerSeat = (TinyFBSpinner) stadium.findViewById(R.id.ticket_price_seat_spinner);
        TinyFBSpinner ticketPriceSpinnerStand = (TinyFBSpinner) stadium.findViewById(R.id.ticket_price_stand_spinner);
        ticketPriceSpinnerSeat.setOnSpinListener(listener);
        // The adapters are attached before the selections below are set, so setSelection works on
        // a spinner that already has its entries.
        ticketPriceSpinnerSeat.setAdapter(new TicketPriceAdapter(stadium.getContext(), android.R.layout.simple_spinner_item, 17));
        ticketPriceSpinnerStand.setOnSpinListener(listener);
        ticketPriceSpinnerStand.setAdapter(new TicketPriceAdapter(stadium.getContext(), android.R.layout.simple_spinner_item, 13));

        // The cached seat and stand prices are passed straight in as the selection values for the
        // two spinners.
        ticketPriceSpinnerSeat.setSelection(CachedInventory.getInstance().getTicketPriceSeat());
        ticketPriceSpinnerStand.setSelection(CachedInventory.getInstance().getTicketPriceStand());

        Stadium stadiumEntity = CachedInventory.getInstance().findStadium();
        InventoryEntity running = CachedInventory.getInstance().findStadiumBuildingSite();
        // Underscores are removed before the checks below, so a name like "Stadium_3" is tested as
        // "Stadium3".
        String stadiumName = stadiumEntity.getName().replace("_", "");

        // An eight-character name starting with "stadium" (any case), such as "Stadium3", is
        // replaced entirely by the text getString returns for the identifier. Any other name keeps
        // its own text, and that identifier text is added in parentheses only when it differs,
        // e.g. "MyArena (X)" versus plain "X" when both are equal.
        if(stadiumName.toLowerCase().startsWith("stadium") && stadiumName.length()==8){
            stadiumName=getString(stadiumEntity.getIdentifier());
        }else {
            String s=getString(stadiumEntity.getIdentifier());
            if(!s.equals(stadiumName)) stadiumName += " ("+s+")";
        }

        ((TextView) stadium.findViewById(R.id.stadium_name)).setText(stadiumName);
        // The image and background views may be missing from the layout, so each is filled only
        // when found.
        ImageView stadiumImage = (ImageView) stadium.findViewById(R.id.stadium_image);
        if(stadiumImage!=null) {
            stadiumImage.setImageDrawable(getDrawable(stadiumEntity.getIdentifier()));
        }
        ImageView stadiumImageBg = (ImageView) stadium.findViewById(R.id.stadium_image_bg);
        if(stadiumImageBg!=null) {
            stadiumImageBg.setImageDrawable(getDrawable("bg_" + stadiumEntity.getIdentifier()));
        }
        TextView stadiumCharacteristics = (TextView) stadium.findViewById(R.id.stadium_characteristics);
        // Capacity is seats plus stances, formatted by formatPrice; for example 1000 seats and 500
        // stances give 1500.
        String s = KickItOutApplication.getInstance().getResources().getString(R.string.capacity)+": "+
                GUITools.formatPrice(stadiumEntity.getSeats()+stadiumEntity.getStances());
        // The upgrade button is shown only when the subtype does not start with "6" and no
        // building site is running. This code never hides it, so in every other case it keeps the
        // layout's own visibility.
        if(!stadiumEntity.getSubtype().startsWith("6")&&running==null){
            ImageButton upgradeBtn = (ImageButton) stadium.findViewById(R.id.buyUpgradeButton);
            if(upgradeBtn!=null) {
                upgradeBtn.setVisibility(View.VISIBLE);
                upgradeBtn.setOnClickListener(listener);
            }
        }
        // Both values are read here and used only further down, each adding a red line when it is
        // above zero.
        int buildingtime = stadiumEntity.getInt("buildingtime");
        int workers = stadiumEntity.getInt("workers");

        stadiumCharacteristics.setText(Html.fromHtml(s ));

        TextView stadiumPriceSeat = (TextView) stadium.findViewById(R.id.stadium_price_seat);
        // The opt1 (seats) and opt2 (stands) fields must hold integer text; anything else makes
        // Integer.parseInt throw and filling stops.
        String priceSeat = KickItOutApplication.getInstance().getResources().getString(R.string.seat)+": "+
                GUITools.formatPrice(Integer.parseInt(stadiumEntity.get("opt1")))+"<br>";
        // The seat line shows the seats' wear (buildingtime) and the standing line below the
        // stands' (workers), both labelled as worn places.
        if (buildingtime>0) {
            // The addition follows the "<br>" already in the string, so it lands on its own line
            // under the seat price, labelled with the construction_time string.
            priceSeat += GUITools.addFontTagRed(getString(R.string.construction_time) + ": " + buildingtime);
        }
        stadiumPriceSeat.setText(Html.fromHtml(priceSeat));


        TextView stadiumPrice = (TextView) stadium.findViewById(R.id.stadium_price);

        String price = KickItOutApplication.getInstance().getResources().getString(R.string.standing)+": "+
                GUITools.formatPrice(Integer.parseInt(stadiumEntity.get("opt2")))+"<br>";
        // Same rule as the seat line: the standing line gets a red construction_time entry with
        // the workers value only when that value is positive.
        if (workers>0) {
            price += GUITools.addFontTagRed(getString(R.string.construction_time) + ": " + workers);
        }
        stadiumPrice.setText(Html.fromHtml(price));
    }

    /**
     * Stores the listener that fillView later hands to both spinners and the upgrade button.
     */
    public void setListener(View.OnClickListener listener){
        this.listener=listener;
    }


}
