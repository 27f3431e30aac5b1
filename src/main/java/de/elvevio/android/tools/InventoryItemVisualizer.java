/*
 * Turns one inventory entity into the name, description, image and marker state of a list or shop
 * row, and also matches entity types against configured category lists. fillWithInventoryEntity
 * drives the work. It picks an image through getDrawableResId and takes a default name and
 * description from getName and getDescription. It then runs a chain keyed on the entity's "pet"
 * value and a second chain keyed on its physical entity type; either can overwrite the name,
 * description, image or marker, and the name is written to its view last. Text and image keys are
 * built from the lower-cased type and subtype and resolved by resource name at run time. Every
 * method except the category filter reads the activity and entity fields, so working instances
 * come from the two-argument constructor.
 */
package de.elvevio.android.tools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.Settings;
import de.elvevio.android.kickitout.adapter.PlayerPositionViewAdapter;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.ChallengesHolder;
import de.elvevio.android.kickitout.game.GameState;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.game.TournamentState;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.Stadium;
import de.elvevio.android.kickitout.ui.ViewProvider;
import de.elvevio.android.kickitout.view.FBSpinner;
import de.elvevio.android.transport.ImageDownloader;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class InventoryItemVisualizer implements InventoryFilter {
  
	/**
	 * Types whose "pet" value is in this set get the "new"/activatable marker shown by default;
	 * several branches below override that choice.
	 */
	public static final Set<String> ACTIVATABLE_TYPES = Settings.ACTIVATABLE_TYPES;
	
	/**
	 * Supplies resources, strings, threads and team state to every rendering method; null when the
	 * no-argument constructor is used.
	 */
	private BaseKickitoutActivity activity;
	/**
	 * Entry map being rendered; read through get(key) for raw strings and through typed getters
	 * for numbers and dates.
	 */
	private InventoryEntity inventoryEntity;

  /**
   * Leaves both fields null, so only acceptsPhysicalEntityType can be called on such an instance;
   * every other method dereferences activity or inventoryEntity.
   */
  public InventoryItemVisualizer() {
  }

  /**
   * Resolves a drawable by resource name in the app package; Resources.getIdentifier returns 0
   * when no such name exists, which callers treat as "not found".
   */
  private int getDrawableResId(
    String res
  ) { 
    return activity.getResources().getIdentifier(res, "drawable", "de.elvevio.android.kickitout");
	}
	
	/**
	 * Same lookup for string resources; 0 means the key has no string.
	 */
	private int getStringResId(
    String res
  ) {
  	return activity.getResources().getIdentifier(res, "string", "de.elvevio.android.kickitout");
	}


	/**
	 * Category filter: categories is a comma-separated list, and each known category maps to an
	 * array of accepted entries. An entry matches either the bare type or "type_subtype". Example:
	 * categories "a,b" and type "Boost" with subtype "x" is accepted if a listed array holds
	 * "Boost" or "Boost_x". Unknown categories are skipped, and no match gives false.
	 */
	@Override
	public boolean acceptsPhysicalEntityType(String entityType, String subtype,
		String categories) {
		// TextUtils.split returns an empty array for an empty string, so empty categories accept
		// nothing.
		for (String category : TextUtils.split(categories, ","))   {
			String[] c = GUITools.CATEGORIES.get(category);
			if (c != null) {
				if (Arrays.asList(c).contains(entityType))
					return true;
				// The combined key keeps the caller's spelling and case, unlike the lower-cased
				// resource keys used elsewhere.
				if (subtype != null)
					if (Arrays.asList(c).contains(entityType + "_" + subtype))
						return true;
			}
		}
		
		return false;
	}
	
  /**
   * Fills whichever of the passed views are non-null; views passed as null are simply not updated,
   * except in the ICU, Rookie Contract, Campaign, Stadium and Player Contract branches, which
   * write to the image view without checking it. Must run on the UI thread, because it touches
   * views directly and posts only the background image result back.
   */
  public void fillWithInventoryEntity(
		TextView view_itemName,
		ImageView view_itemImage,
		TextView view_itemDescription,
		View view_itemNew,
		FBSpinner view_spinner_currentpos,
		boolean shop
	) {
    // Hidden first so that only the Rookie Contract branch, which shows it again, leaves the
    // position spinner visible.
    if (view_spinner_currentpos != null)
      view_spinner_currentpos.setVisibility(View.GONE);
    
    // Default marker state from the activatable set; later type-specific branches may set it
    // again.
    if (view_itemNew != null) {
      if (ACTIVATABLE_TYPES.contains(inventoryEntity.get("pet")))
        view_itemNew.setVisibility(View.VISIBLE);
      else
        view_itemNew.setVisibility(View.GONE);
    }

    // The no-argument lookup returns either a found id or the unknown placeholder. A found id is
    // loaded asynchronously by the activity. The placeholder instead triggers a named image
    // lookup.
    int drawable = getDrawableResId(); 
    if (drawable != 0 && drawable != R.drawable.unknown)
      activity.loadBitmapAsync(drawable, view_itemImage);
    else if (drawable == R.drawable.unknown) {
    	// Key for the named image lookup, e.g. type "Rock Concert" with subtype "Big One" becomes
    	// "rock_concert_big_one".
    	String type = inventoryEntity.getPhysicalEntityType().toLowerCase().replace(' ', '_');
      if (!TextUtils.isEmpty(inventoryEntity.getSubtype()))
        type += "_" + inventoryEntity.getSubtype().toLowerCase().replace(' ', '_');
      if (!TextUtils.isEmpty(type)) {
      	final String f_type = type;
      	// ViewProvider is queried off the UI thread. Its callback receives a key and loads the
      	// downloaded image for it. A drawable returned directly is set at once. Both paths post to
      	// runOnUiThread because Android views may only be changed on the UI thread.
      	activity.executeInBackground(() -> {
      		Drawable drawable1 = ViewProvider.getDrawable(f_type, t -> activity.runOnUiThread(
      			() -> view_itemImage.setImageDrawable(ImageDownloader.getDownloadedImage(activity.getResources(), t))
      		));
      		
      		if (drawable1 != null)
        		activity.runOnUiThread(() -> view_itemImage.setImageDrawable(drawable1));
      	});
      }
    }
    
    String name = getName();
    if (name == null) {
      name = GUITools.getLocalizedMessageSubject(activity, inventoryEntity.get("name"));
      Log.i("iv", name);
    }
    
    // Default description; many branches below replace it with a more specific text.
    if (view_itemDescription != null) {
      view_itemDescription.setText(getDescription(shop));
    }

    // For these four types the raw opt1 text fills both $d and $b, whether or not it is numeric.
    if ("Enlightenment".equals(inventoryEntity.getPhysicalEntityType())
      || "Rock Concert".equals(inventoryEntity.getPhysicalEntityType())
      || "Concentrated Feed".equals(inventoryEntity.getPhysicalEntityType())
      || "FriendlyTour".equals(inventoryEntity.getPhysicalEntityType())
    ) {
      if (view_itemDescription != null) {
        view_itemDescription.setText(
        	getDescription(shop)
              .replace("$d", inventoryEntity.get("opt1"))
              .replace("$b", inventoryEntity.get("opt1"))
        );
      }
    }

    // Boost puts its numeric opt1 into the name, e.g. opt1 25 turns "$d" into "25".
    if ("Boost".equals(inventoryEntity.getPhysicalEntityType())) {
      name = name.replace("$d", Long.toString(inventoryEntity.getOpt1()));
    }

    if ("Office".equals(inventoryEntity.getPhysicalEntityType())) {
      // Remaining amount is 30 minus opt3, clamped at zero: opt3 12 shows 18, and opt3 35 shows 0
      // instead of -5.
      int show1 = 30 - inventoryEntity.getInt("opt3");
      if (show1 < 0) show1 = 0;
      if (view_itemDescription != null) {
        view_itemDescription.setText(getDescription(shop).replace("$a", Integer.toString(show1)));
      }
    }
  
    if ("Collectible".equals(inventoryEntity.getPhysicalEntityType())) {
      // Collectibles show the marker only from 11 pieces up: count 10 hides it, count 11 shows it.
      if (view_itemNew != null)
        view_itemNew.setVisibility( inventoryEntity.getCount() >= 11 ? View.VISIBLE : View.GONE);
    }
  
    // Only the first matching branch of this if/else chain runs, so its order decides which branch
    // handles a given "pet" value.
    if ("Coach Pullover".equals(inventoryEntity.get("pet"))) {
      if (view_itemDescription != null) {
        view_itemDescription.setText(
        		getDescription(shop).replace("$t", inventoryEntity.get("opt1"))
        );
      }
    } else
    if ("Tactics".equals(inventoryEntity.get("pet"))) {
      // Tactics shows the raw stored name, not a localized one, and a fixed image.
      name = inventoryEntity.get("name");
      if (view_itemImage != null)
      	view_itemImage.setImageResource(R.drawable.tactics);
    } else
    if ("Coach Pullover activated".equals(inventoryEntity.get("pet"))) {
      // opt4 holds epoch milliseconds, formatted with the device locale for the $t placeholder.
      if (view_itemDescription != null) {
        view_itemDescription.setText(getDescription(shop).replace(
          "$t", GUITools.formatDateTime(new Date(Long.parseLong(inventoryEntity.get("opt4"))), activity.getResources().getConfiguration().locale)
        ));
      }
    } 
		else
    if ( Arrays.asList(GUITools.INVENTORY_CATEGORY_TROPHIES).contains(inventoryEntity.get("pet")) ) {
    	if ("Cup".equals(inventoryEntity.getPhysicalEntityType())) {
    		// Cup name key is "cup_" plus the subtype with spaces turned into underscores and
    		// lower-cased, with the entity name passed as the fallback.
    		name = activity.getStringDef(
    		"cup_" + inventoryEntity.getSubtype().replace(" ", "_").toLowerCase(), 
          	inventoryEntity.getName()
    		);
        if (view_itemDescription != null) {
        	// An all-digit opt2 is formatted as dates; any other text is shown as stored.
        	if (TextUtils.isDigitsOnly(inventoryEntity.get("opt2")))
        		view_itemDescription.setText(GUITools.formatDates(
        				inventoryEntity.get("opt2"), activity.getResources().getConfiguration().locale));
        	else 
        		view_itemDescription.setText(inventoryEntity.get("opt2"));
        }
    	} else {
				// Without a description view the formatted dates are appended to the name, so the
				// information still appears in the row.
				name = inventoryEntity.getName(); 
      	String s = GUITools.formatDates(inventoryEntity.get("opt2"), 
      					activity.getResources().getConfiguration().locale);
        if (view_itemDescription != null) 
        	view_itemDescription.setText(s);
        else
        	name += " " + s;
    	}
		} 
    else
    if ("Tournament Access Pass".equals(inventoryEntity.get("pet"))) {
      // opt2 is a staging time in milliseconds, and 0 means no expiry suffix. Example: opt1
      // "Spring Cup" with a nonzero opt2 gives "Spring Cup - <valid to>: <date>". Integer and long
      // parsing throws NumberFormatException on non-numeric text in this and the following
      // branches.
      long stagingTime = Long.parseLong(inventoryEntity.get("opt2"));
      String tourn_name = inventoryEntity.get("opt1");
      if (stagingTime != 0)
        tourn_name += " - " + activity.getString(R.string.st_valid_to) + ": " + GUITools.formatDateTime(new Date(stagingTime), activity.getResources().getConfiguration().locale);
      if (view_itemDescription != null) {
        view_itemDescription.setText(tourn_name);
      } else {
      	// Without a description view the whole pass text moves into the name, prefixed with the
      	// access label.
      	name = activity.getString(R.string.st_access) + " " + tourn_name;
      }
    } 
    else
    if ("Training Camp".equals(inventoryEntity.get("pet"))) {
      // opt1 is a duration in seconds; 0 is shown as "?" in the name.
      int seconds = Integer.parseInt(inventoryEntity.get("opt1"));
      name = activity.getResources().getString(R.string.tt_what)
        .replace("$q", seconds != 0 ? Integer.toString(seconds) : "?");
      if (view_itemDescription != null) {
      	CachedInventory.getInstance().hasCoach();
        view_itemDescription.setText("" + activity.getResources().getString(R.string.bl)
        );
      }
    }
    else
    if ("Energydrink".equals(inventoryEntity.get("pet"))) {
      // Energydrink parses opt1 and puts it into both $b and $d of the non-shop description.
      int firmness = Integer.parseInt(inventoryEntity.get("opt1"));
      name = getName();
      String s2 = getDescription(false).replace("$b", Integer.toString(firmness))
          .replace("$d", Integer.toString(firmness));
      if (view_itemDescription != null) {
        view_itemDescription.setText(s2);
      }
    }
    else
    if ("Surprise Pack".equals(inventoryEntity.get("pet"))) {
      // Surprise Pack shows its boost count from opt1 in a fixed template.
      int boost_count = Integer.parseInt(inventoryEntity.get("opt1"));
      String descr = activity.getResources().getString(R.string.sp_x)
        .replace("$b", Integer.toString(boost_count));
      if (view_itemDescription != null) {
        view_itemDescription.setText(descr);
      } 
    }
    else
    if ("Sponsor Contract".equals(inventoryEntity.get("pet"))) {
      // Sponsor amount from opt1 fills both name and description; 0 is shown as "?" rather than a
      // price.
      int amount = Integer.parseInt(inventoryEntity.get("opt1"));
      name = activity.getResources().getString(R.string.sp_what)
        .replace("$d", amount != 0 ? GUITools.formatPrice(amount) : "?");
      if (view_itemDescription != null) {
        view_itemDescription.setText(activity.getResources().getString(R.string.sp_desc).replace("$d", amount != 0 ? GUITools.formatPrice(amount) : "?"));
      }
    }
    else
    if ("Debt".equals(inventoryEntity.getPhysicalEntityType())) {
      int debt = Integer.parseInt(inventoryEntity.get("opt1"));
      // Name shows the debt in thousands after the label, e.g. "<label> (K$ <formatted opt1>)".
      name = activity.getResources().getString(R.string.db_what) + " (K$ " + GUITools.formatPrice(debt) + ")";
      if (view_itemDescription != null) {
        view_itemDescription.setText(activity.getResources().getString(R.string.db_desc).replace("$d", GUITools.formatPrice(debt)));
      }
      // The marker is only switched on when team cash exceeds the debt; otherwise it keeps the
      // state set earlier.
      if (view_itemNew != null && activity.getTeam().getCash() > debt) 
        view_itemNew.setVisibility(View.VISIBLE);
    }
    else
    if ("Kit Design".equals(inventoryEntity.get("pet"))) {
      name = activity.getResources().getString(R.string.kd_what);
      if (view_itemDescription != null)
        view_itemDescription.setText(activity.getResources().getString(R.string.kd_desc));
    }
    else
    if ("ICU".equals(inventoryEntity.get("pet"))) {
      // ICU relies on a non-null image view.
      name = activity.getResources().getString(R.string.st_icu);
      view_itemImage.setImageResource(R.drawable.ic_ambulance);
    }
    else
    if ("League License".equals(inventoryEntity.get("pet"))) {
      // League name defaults to the main-league label; a stored name other than "*" replaces it.
      name = activity.getResources().getString(R.string.st_ll);
      String valid = activity.getResources().getString(R.string.st_valid_to);
      String league_name = activity.getResources().getString(R.string.lg_main);
      String inv_name = inventoryEntity.getName();
      if (!"*".equals(inv_name))
        league_name = inv_name;

      String s0 = inventoryEntity.get("opt4");
      // A non-null rank other than "0" in opt4 adds a season suffix taken from opt3 to the league
      // name.
      if (s0 != null && !"0".equals(s0)) {
      	league_name += " · " + activity.getResources().getString(R.string.sn) + " " + inventoryEntity.get("opt3");
      }

      // Description parts: valid-to date from opt2 millis, stored name, season opt3, and ", <rank>
      // n" unless opt4 is exactly "0". Example: opt4 "3" adds ", <rank> 3".
      String lg_descr = 
              valid + ": " + GUITools.formatDateTime(new Date(Long.parseLong(inventoryEntity.get("opt2"))), activity.getResources().getConfiguration().locale)
        + " · " + inventoryEntity.getName() 
        + " · " + activity.getResources().getString(R.string.sn) + " " + inventoryEntity.get("opt3")
        + ("0".equals(s0) ? "" : ", " + activity.getResources().getString(R.string.rnk2) + " " + s0);
      if (view_itemDescription != null) {
        view_itemDescription.setText(lg_descr);
      }
      else {
        name += ": " + league_name;
      }
    } 
    else     
    if ("Rookie Contract".equals(inventoryEntity.get("pet"))) {
      // The marker stays clickable only while the roster can take another player.
      if (view_itemNew != null)
      	view_itemNew.setEnabled(MyPlayersHolder.getInstance().canHaveAnotherPlayer());
      
      // opt1 "1" and "2" select the two contract kinds by name and image; any other value keeps
      // the earlier name and image.
      if ("1".equals(inventoryEntity.get("opt1"))) {
        name = activity.getResources().getString(R.string.rc_minor);
        view_itemImage.setImageResource(R.drawable.shield1);
      } else 
			if ("2".equals(inventoryEntity.get("opt1"))) {
        name = activity.getResources().getString(R.string.mc_one);
        view_itemImage.setImageResource(R.drawable.mc_one);
      }
        
      // A contract without a subtype lets the user choose a position, so the spinner is shown.
      if (view_spinner_currentpos != null && TextUtils.isEmpty(inventoryEntity.getSubtype())) {
        view_spinner_currentpos.setVisibility(View.VISIBLE);
        // Adapter and spinner are stored in static GUITools fields and replace whatever an earlier
        // row stored, so the row filled last owns them.
        GUITools.currentPosAdapter = new PlayerPositionViewAdapter(
          activity
          , android.R.layout.simple_spinner_item, Settings.PLAYER_POSITIONS.length-1
        ); 
        view_spinner_currentpos.setAdapter(GUITools.currentPosAdapter);
        GUITools.currentSpinnerPos = view_spinner_currentpos;
      }
    } 
    else     
    if ("Coach".equals(inventoryEntity.get("pet"))) {
      if (view_itemDescription != null) {
        // $x takes opt2.
        String descr = activity.getResources().getString(R.string.cc_desc).replace("$x", Long.toString(inventoryEntity.getOpt2()));
        if (inventoryEntity.get("opt3") != null) {
          // Counts the comma-separated entries of opt3, e.g. "a,b,c" gives $cas 3, while $totalcas
          // is always 30.
          TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(',');
          splitter.setString(inventoryEntity.get("opt3"));
          int count = 0;
          while (splitter.hasNext()) {
            splitter.next();
            count++;
          }
          descr = descr
            .replace("$cas", Integer.toString(count))
            .replace("$totalcas", "30");
        }
        view_itemDescription.setText(descr);
      }
    } else if ("Scout".equals(inventoryEntity.get("pet"))) {
      if (view_itemDescription != null) {
        String time = inventoryEntity.get("opt1");
        // opt1 "0" means no running scan, so the plain description is shown.
        if ("0".equals(time))
          view_itemDescription.setText(getDescription(false));
        else
          view_itemDescription.setText(activity.getResources().getString(R.string.scn_descr2).replace(
            "$m"
            , Integer.toString((int) ((Long.parseLong(time) - new Date().getTime()) / 60000))
          ));
      }
    }
    else 
    if ("Campaign".equals(inventoryEntity.get("pet"))) {
      // The image is picked by the first of these words found in the stored name; if none matches,
      // the image set earlier stays.
      if (inventoryEntity.get("name").contains("Newspaper")) 
        view_itemImage.setImageResource(R.drawable.campaign_press);
      else
      if (inventoryEntity.get("name").contains("Radio")) 
        view_itemImage.setImageResource(R.drawable.campaign_radio);
      else
      if (inventoryEntity.get("name").contains("Poster")) 
        view_itemImage.setImageResource(R.drawable.campaign_poster);
      else
      if (inventoryEntity.get("name").contains("TV")) 
        view_itemImage.setImageResource(R.drawable.campaign_tv);
      
      // These four subtypes replace the image and name with "campaign_<subtype>" resources and use
      // the second description template.
      if (Arrays.asList("sponsoring", "trikot", "stadium", "video").contains(inventoryEntity.getSubtype())) { 
      	view_itemImage.setImageDrawable(activity.getDrawable("campaign_" + inventoryEntity.getSubtype()));
        name = activity.getString("campaign_" + inventoryEntity.getSubtype()) + " · " + inventoryEntity.get("opt4") + " " + inventoryEntity.getName();
        // $detail is opt4 plus the stored name, and $n is opt1 formatted as a price.
        String descr = activity.getString(R.string.cp_desc2)
          .replace("$detail", inventoryEntity.get("opt4") + " " + inventoryEntity.getName())
          .replace("$n", GUITools.formatPrice(inventoryEntity.getOpt1()));
        if (view_itemDescription != null) {
          view_itemDescription.setText(descr);
        } 
      } else {
        name = GUITools.getLocalizedMessageSubject(activity, inventoryEntity.get("name"));

        // Same key order as getDescription, "<type>_<subtype>_descr" then "<type>_descr", but with
        // campaign-specific placeholders.
        String lang_name_key = inventoryEntity.getPhysicalEntityType().toLowerCase().replace(' ', '_');
        String descr = "";
        if (!TextUtils.isEmpty(inventoryEntity.getSubtype())) {
          String subtype_key = lang_name_key + "_" + inventoryEntity.getSubtype().toLowerCase() + "_descr";
          int res_id = getStringResId(subtype_key);
          if (res_id > 0) {
            descr = activity.getString(res_id);
          } else {
            Log.w("KiO", "descr not found: " + subtype_key);
          }
        }
        if (TextUtils.isEmpty(descr))
          descr = activity.getString(lang_name_key + "_descr");
        descr = descr.replace("$b", inventoryEntity.get("opt1"));
        // opt3 is the upper bound and the lower bound is two less, clamped at zero: opt3 5 gives
        // $m 5 and $l 3, and opt3 1 gives $l 0.
        int max = Integer.parseInt(inventoryEntity.get("opt3"));
        int min = max-2;
        if (min < 0) min = 0;
        descr = descr
          .replace("$m", Integer.toString(max))
          .replace("$l", Integer.toString(min))
          .replace("$d", GUITools.formatDateTime(new Date(Long.parseLong(inventoryEntity.get("opt2"))), activity.getResources().getConfiguration().locale));

        if (view_itemDescription != null) {
          view_itemDescription.setText(descr);
        } 
      }
    } else     
    if ("Mascot".equals(inventoryEntity.get("pet"))) {
      // Mascot sets its found drawable directly, alongside the asynchronous load started above.
      if (view_itemImage != null)
        view_itemImage.setImageResource(getDrawableResId());
      name = getName();
      if (view_itemDescription != null)
        view_itemDescription.setText(
          activity.getString(R.string.cr_desc).replace("$b", inventoryEntity.get("opt1"))
            + (inventoryEntity.getValidity() > 0 ? " · " + activity.getString(R.string.st_valid_to) + ": " + GUITools.formatDateTime(new Date(inventoryEntity.getValidity()), activity.getResources().getConfiguration().locale) : "")
        );
    }
    else
    if ("Other".equals(inventoryEntity.get("pet"))) {
      name = GUITools.getLocalizedMessageSubject(activity, inventoryEntity.get("name"));
      if (view_itemDescription != null)
        view_itemDescription.setText(GUITools.getLocalizedMascotDescription(activity, inventoryEntity.get("name"), inventoryEntity.get("opt1"), ""));
    }
    else
    if ("Tournament Access Pass".equals(inventoryEntity.get("pet"))) {
      if (view_itemDescription != null)
        view_itemDescription.setText(GUITools.getLocalizedMessageSubject(activity, inventoryEntity.get("name")));
    } else
    if ("Clan Challenge".equalsIgnoreCase(inventoryEntity.get("pet"))) {
      if (view_itemDescription != null) {
				String desc = activity.getString("challenge_" + inventoryEntity.get("subtype").replace(" ","_"))
					.replace("$t", inventoryEntity.get("opt3"));
				
				view_itemDescription.setText(desc + " (" + inventoryEntity.getOpt1() + ")");
			}
		}

    // process special pet types
    if ("Stadium".equals(inventoryEntity.getPhysicalEntityType())) {
      // Stadium data is built from a copy of the entry map; its identifier names both the
      // description string and the drawable.
      Stadium stadium = new Stadium(inventoryEntity.getMapCopy());
      String descr = activity.getString(stadium.getIdentifier());
      // A 9-character name starting with "stadium_" (e.g. "stadium_3") is treated as a string key
      // and localized first.
      if (name.startsWith("stadium_") && name.length() == 9)
        name = activity.getString(name);
      // The identifier text is appended in parentheses only when it differs from the name, so a
      // name is never repeated.
      if (!descr.equals(name))
        name += " (" + descr + ")";
      view_itemImage.setImageResource(getDrawableResId(stadium.getIdentifier()));
      if (view_itemDescription != null) {
        String lang = activity.getResources().getString(R.string.stadium_descr)
          .replace("$n", name)
          .replace("$s1", "" + stadium.getSeats())
          .replace("$s2", "" + stadium.getStances())
          .replace("$p1", ""+ stadium.getPriceSeats())
          .replace("$p2", ""+stadium.getPriceStances())
          .replace("$l", ""+ stadium.getLevel());
        // Subtypes longer than one character add an identifier-specific "_descr" text after the
        // stats.
        if (stadium.getSubtype().length() > 1)
        	lang += ", " + activity.getString(stadium.getIdentifier() + "_descr");
        view_itemDescription.setText(lang);
      }
    } else
    if ("Assistant Coach".equals(inventoryEntity.getPhysicalEntityType())) {
      name = activity.getResources().getString(R.string.st_assistant_coach);
      // The string is looked up by a numeric id; its $d placeholder becomes blank when validity is
      // 0.
      String end_date = activity.getResources().getString(2131689611);

      if (view_itemDescription != null) {
        view_itemDescription.setText(
            end_date.replace("$d", inventoryEntity.getValidity() == 0 ? "" : GUITools.formatDateTime(new Date(inventoryEntity.getValidity()), activity.getResources().getConfiguration().locale))
        );
      }
    } else
    if ("Team Event".equals(inventoryEntity.getPhysicalEntityType())) {
      if (view_itemDescription != null) {
          // Subtype "active" selects the running-event text; any other subtype selects the pending
          // one. $n is opt1 and $m is the validity date.
          view_itemDescription.setText(activity.getResources().getString(
              "active".equals(inventoryEntity.getSubtype()) ? R.string.tvt_desc : R.string.ptvt_desc)
              .replace("$n", Long.toString(inventoryEntity.getOpt1()))
              .replace("$m", GUITools.formatDateTime(new Date(inventoryEntity.getValidity()), activity.getResources().getConfiguration().locale))
          );
      }
      if (view_itemNew != null) {
        // The later subtype-based call is the one that takes effect: "active" hides the marker
        // while keeping its layout space, and anything else shows it.
        view_itemNew.setVisibility(
        	activity.getTeam().getMorale() >= 13 ? View.INVISIBLE : View.VISIBLE
        );
        view_itemNew.setVisibility("active".equals(inventoryEntity.getSubtype()) ? View.INVISIBLE : View.VISIBLE);
      }
    } else
    if ("Sponsor Event".equals(inventoryEntity.getPhysicalEntityType())) {
      if (view_itemNew != null) {
        // Activation is offered only while no challenge is active.
        boolean canActivate = ChallengesHolder.getInstance().getFirstActiveChallenge() == null;
          
        view_itemNew.setVisibility(
            canActivate
                ? View.VISIBLE
                : View.INVISIBLE
              );
      }
    } else
    if ("Tournament Ticket".equals(inventoryEntity.getPhysicalEntityType())) {
      if (view_itemNew != null) {
          // A ticket is activatable only with no current tournament, no friendly being offered,
          // and both league lock timers at zero or below.
          boolean canActivate =
                  TournamentState.getInstance().getCurrentTournament() == null
      	        && !GameState.getInstance().isCurrentlyOfferingFriendly()
      	         && GameState.getInstance().getLeagueTournamentLockMinutes() <= 0
      	         && GameState.getInstance().getLeagueFriendlyLockMinutes() <= 0
      	         ;
          
        view_itemNew.setVisibility(
            canActivate
                ? View.VISIBLE
                : View.INVISIBLE
              );
        }
    } else
    if ("Building Site".equals(inventoryEntity.getPhysicalEntityType())) {
      String building = inventoryEntity.getName();
      String building_constuction = " " + activity.getResources().getString(R.string.bs_name);
      // The stored name is used as a string key, and the construction label is appended after a
      // space.
      name = activity.getString(building) + building_constuction;
      if (view_itemDescription != null) {
      	// A positive building time shows the remaining span and the worker count; zero or less
      	// shows the completion text.
      	if (inventoryEntity.getBuildingTime() > 0) {
          String sDescr = activity.getResources().getString(R.string.bs_desc)
              .replace("$t", GUITools.formatTimespan(activity, inventoryEntity.getBuildingTime()))
              .replace("$w",  inventoryEntity.get("workers"));
  
          view_itemDescription.setText(sDescr);
      	} else {
      		view_itemDescription.setText(activity.getResources().getString(R.string.st_construction_done));
      	}
      }
      if (view_itemImage != null) {
        // Composes a 224x224 image, drawing the building first and the cranes on top; a null
        // result falls back to the unknown image.
        MultiLayerBitmapFactory mbf = new MultiLayerBitmapFactory(224, 224, activity.getResources());
      	mbf.addLayer(getDrawableResId(building), true);
      	mbf.addLayer(R.drawable.building_cranes, true);
      	Bitmap bitmap = mbf.createBitmap(false);
      	if (bitmap != null)
      		view_itemImage.setImageBitmap(bitmap);
      	else
      		view_itemImage.setImageResource(R.drawable.unknown);
      }
    } else
    if ("Player Contract".equals(inventoryEntity.getPhysicalEntityType())) {
      // opt1 holds the player id. If that player is not in the cache, nothing in the row is
      // changed.
      Player player = MyPlayersHolder.getInstance().findCachedPlayer((int) inventoryEntity.getOpt1());
      
      if (player != null) {
	      name = activity.getResources().getString(R.string.pc_name) + ": " + player.getName();
	      long weeks = inventoryEntity.getOpt2();
	      
	      // Image key includes the contract length, e.g. opt2 4 looks up "player_contract_4".
	      view_itemImage.setImageResource(getDrawableResId("player_contract_" + weeks));
	      if (view_itemDescription != null) {
	        view_itemDescription.setText(activity.getResources().getString(R.string.pc_desc)
	        		.replace("$p", player.getName())
	        		.replace("$n", Long.toString(weeks))
	        		.replace("$s", Long.toString(inventoryEntity.getOpt3()))
	        );
	      }
      }
    }

    // Written last, so whichever branch changed the name most recently decides the shown text.
    if (view_itemName != null)
      view_itemName.setText(name);
  }
  
  /**
   * Builds the description from resource text: "<type>_<subtype>_descr" first, then
   * "<type>_descr", and finally "?Type?". Here only the type has spaces turned into underscores,
   * while the subtype is just lower-cased. Placeholders are then filled from the entry: $d, $c, an
   * expiry suffix, and the tier ranges $1/$2.
   */
  public String getDescription(boolean shop) {
    String type = inventoryEntity.getPhysicalEntityType().toLowerCase().replace(' ', '_');
    String descr = "";
    if (!TextUtils.isEmpty(inventoryEntity.getSubtype())) {
      String subtype_key = type + "_" + inventoryEntity.getSubtype().toLowerCase() + "_descr";
      int res_id = getStringResId(subtype_key);
      if (res_id > 0) {
        descr = activity.getString(res_id);
      } else {
        Log.w("KiO", "descr not found: " + subtype_key);
      }
    }
    if (TextUtils.isEmpty(descr))
      descr = activity.getString(type + "_descr");
    if (TextUtils.isEmpty(descr)) {
      Log.w("KiO", "descr not found: " + type);
      // Keeps the row readable when both keys are missing, e.g. "?Boost?".
      descr = "?" + inventoryEntity.getPhysicalEntityType() + "?";
    }

    // upkeep is read but not shown
    if (shop)
      inventoryEntity.getInt("upkeep");
    if (inventoryEntity.get("opt1") != null) {
      // Only an all-digit opt1 fills $d: "12" does, while "-5" or "1.5" leave the placeholder as
      // it is.
      if (TextUtils.isDigitsOnly(inventoryEntity.get("opt1")))
        descr = descr.replace("$d", Long.toString(inventoryEntity.getOpt1()));
    }

    // opt3 fills $c verbatim.
    if (inventoryEntity.get("opt3") != null)
      descr = descr.replace("$c", inventoryEntity.get("opt3"));

    // A positive validity appends " · <valid to>: <date>" before the tier placeholders are filled.
    if (inventoryEntity.getValidity() > 0)
      descr += " · " + activity.getString(R.string.st_valid_to) + ": " + GUITools.formatDateTime(new Date(inventoryEntity.getValidity()), activity.getResources().getConfiguration().locale);

    if (inventoryEntity.getSubtype() != null) {
      // Tier ranges come from the subtype prefix, with a higher lower bound for "top" variants:
      // "gold_top" gives 84–90 and "gold" gives 71–90.
      if (inventoryEntity.getSubtype().startsWith("silver")) {
        if (inventoryEntity.getSubtype().endsWith("top")) {
          descr = descr
            .replace("$1", "61")
            .replace("$2", "70");
        } else {
          descr = descr
            .replace("$1", "41")
            .replace("$2", "70");
        }

      }
      if (inventoryEntity.getSubtype().startsWith("gold")) {
        if (inventoryEntity.getSubtype().endsWith("top")) {
          descr = descr
            .replace("$1", "84")
            .replace("$2", "90");
        } else {
          descr = descr
            .replace("$1", "71")
            .replace("$2", "90");
        }
      }
      if (inventoryEntity.getSubtype().startsWith("platinum")) {
        // Platinum also treats a "top_u19" ending as top.
        if (inventoryEntity.getSubtype().endsWith("top")
            || inventoryEntity.getSubtype().endsWith("top_u19")) {
          descr = descr
            .replace("$1", "97")
            .replace("$2", "99");
        } else {
          descr = descr
            .replace("$1", "91")
            .replace("$2", "99");
        }
      }
      // Superstar fills only $1, so a $2 placeholder stays in the text.
      if (inventoryEntity.getSubtype().startsWith("superstar"))
        descr = descr
          .replace("$1", "80");
    }
    return descr;
  }
  
  /**
   * Builds the display name in order: "<type>_<subtype>" string, the stored entity name when that
   * key has no id, then activity.getStringDef with the type key, and finally "?Type?". The result
   * is therefore never null or empty.
   */
  public String getName() {
  	String name = "";
    String lang_name_key = inventoryEntity.getPhysicalEntityType().toLowerCase().replace(' ', '_');
    if (!TextUtils.isEmpty(inventoryEntity.getSubtype())) {
      String subtype_key = lang_name_key + "_" + inventoryEntity.getSubtype().toLowerCase();
      int res_id = getStringResId(subtype_key);
      if (res_id <= 0) {
				Log.d("KiO", "name not found: " + subtype_key);
				name = inventoryEntity.getName();
			} else {
				// An id can exist without text for the current language; that case is reset to
				// empty so the type-key lookup below runs.
				try {
					name = activity.getString(res_id);
				} catch (Resources.NotFoundException e) {
					Log.e("KiO", "not found for lang: " + subtype_key);
					name = "";
				}
			}
    }
    
    if (TextUtils.isEmpty(name))
    	name = activity.getStringDef(lang_name_key, inventoryEntity.getName());

    if (TextUtils.isEmpty(name)) {
      Log.d("KiO", "name not found: " + lang_name_key);
      name = "?" + inventoryEntity.getPhysicalEntityType() + "?";
    }
  	return name;
  }
  
  /**
   * Both arguments are read by every rendering method, so neither should be null there.
   */
  public InventoryItemVisualizer(BaseKickitoutActivity activity, InventoryEntity item) {
  	this.activity = activity;
  	this.inventoryEntity = item;
  }

	/**
	 * Drawable for the entity: "<type>_<subtype>" with spaces turned into underscores in both
	 * parts, then "<type>", and finally the unknown placeholder, so it never returns 0. Example:
	 * "Building Site" with subtype "Big" tries "building_site_big", then "building_site".
	 */
	public int getDrawableResId() {
		String type = inventoryEntity.getPhysicalEntityType().toLowerCase().replace(' ', '_');
		int resId = 0;
		
		if (!TextUtils.isEmpty(inventoryEntity.getSubtype())) {
		  String subtype_key = type + "_" + inventoryEntity.getSubtype().toLowerCase().replace(' ', '_');
		  resId = getDrawableResId(subtype_key);
		  if (resId == 0) {
		  	Log.w("KiO", "drawable not found: " + subtype_key);
	    }
		}
		
		if (resId == 0) {
	    resId = getDrawableResId(type);
	    if (resId == 0) {
	    	Log.w("KiO", "drawable not found: " + type);
	      resId = R.drawable.unknown;
	    }
		}
		return resId;
	}

	/**
	 * Resolves a localized name for a bare type by building a throwaway entity holding only "pet"
	 * and running the instance getName on it.
	 */
	public static String getName(
		BaseKickitoutActivity activity, 
		String pet
	) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("pet", pet);
		InventoryEntity inv = new InventoryEntity(map);
		String name = new InventoryItemVisualizer(activity, inv).getName();
		
		return name;
	}
	
	/**
	 * Same as the single-type helper, but with a subtype, so the "<type>_<subtype>" key is tried
	 * first.
	 */
	public static String getName(
		BaseKickitoutActivity activity, 
		String pet,
		String subtype
	) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("pet", pet);
		map.put("subtype", subtype);
		InventoryEntity inv = new InventoryEntity(map);
		String name = new InventoryItemVisualizer(activity, inv).getName();
		
		return name;
	}
}
