/*
 * Builds and fills the shop list item for one extension pack, showing its name, description, image
 * and pay buttons. createView inflates and scales the layout, then calls fillView, which can also
 * refill an existing view. The pay button is hidden when the player already owns an extension with
 * the same id and either ownership is capped at one or the monthly limit has been reached.
 */
package de.elvevio.android.kickitout.ui;

import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.BasePaymentManager;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.model.Extension;
import de.elvevio.android.kickitout.model.ExtensionInfo;
import de.elvevio.android.tools.GUITools;

import java.util.Collection;

public class PackViewProvider extends ViewProvider {

	private final BaseKickitoutActivity activity;
	private ExtensionInfo extensionInfo;
	private Collection<Extension> myExtensions;
	private final BasePaymentManager paymentManager;
	private View.OnClickListener inAppClickListener;
	private View.OnClickListener shopClickListener;
	
	public PackViewProvider(BaseKickitoutActivity activity,ExtensionInfo extensionInfo, Collection<Extension> myExtensions, 
			View.OnClickListener inAppClickListener, View.OnClickListener shopClickListener, BasePaymentManager paymentManager){
		this.activity=activity;
		this.extensionInfo=extensionInfo;
		this.myExtensions=myExtensions;
		this.inAppClickListener=inAppClickListener;
		this.shopClickListener=shopClickListener;
		this.paymentManager=paymentManager;
	}
	
	@Override
	public View createView(LayoutInflater inflater) {
		View view=inflater.inflate(R.layout.packviewitem, null);
		GUITools.scaleViewAndChildren(view);
		fillView(view);
		return view;
	}
	
	@Override
	public void fillView(View view){
		GUITools.setTypefaceByTag(view);
		// The typeface is applied first, so with no extension info the view keeps its inflated
		// defaults.
		if (extensionInfo==null){
			return;
		}
		boolean visible=true;
		// found customer has this?
		for (Extension ext:myExtensions){
			// Matches owned extensions by turning the numeric id into a string and comparing it
			// with the info's string id.
			if (Long.toString(ext.getId()).equals(extensionInfo.getId())){
				// at least once...
				if (extensionInfo.getMaxOwn()==1){
					Log.d("KiO","purchase not allowed because already has max: "+ext.getId());
					visible=false;
					break;
				}
				// or in this month...
				if (extensionInfo.getMaxPerMonth()!=0){
					if (ext.isMonthCountExceeded(extensionInfo.getMaxPerMonth())){
						Log.d("KiO","purchase not allowed because already has max this month: "+ext.getId());
						visible=false;
						break;
					}
				}
			}
		}
		((TextView) view.findViewById(R.id.name)).setText(Html.fromHtml("<b>"+GUITools.addFontTagHighlight(extensionInfo.get("name"))+"</b>"));
		((TextView) view.findViewById(R.id.description)).setText(Html.fromHtml(extensionInfo.get("description")));
		ViewProvider.fillWithDrawable(activity,(ImageView) view.findViewById(R.id.image), extensionInfo.getImage());
		Button button1 = (Button) view.findViewById(R.id.payButton1);
		button1.setVisibility(visible ? View.VISIBLE : View.GONE );
		// The tag carries the extension id so the shared click listener can tell which pack was
		// tapped.
		button1.setTag(extensionInfo.get("id"));
		button1.setOnClickListener(inAppClickListener);
		if (visible){
			button1.setText(paymentManager.getPayKeyCaption());
			final String price = paymentManager.getPrice(extensionInfo.getId());
			// The button ends up showing the price from paymentManager for this extension's id.
			button1.setText(price);
			
			Button button2 = (Button) view.findViewById(R.id.payButton2);
			// The shop button gets the same tag, listener and price, but it stays hidden.
			button2.setVisibility(View.GONE);
			button2.setTag(extensionInfo.get("id"));
			button2.setOnClickListener(shopClickListener);
			button2.setText(price);
		}
		
	}
	
	
	
}
