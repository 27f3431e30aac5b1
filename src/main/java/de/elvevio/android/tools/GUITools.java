/*
 * Static helpers for the game's Android screens. They format dates, prices and time spans, map
 * health values, message tags and challenge award strings to drawables, lazily load and cache
 * typefaces and animations, and turn server message subjects and comma-separated bodies into
 * localized text. Colour constants are read from the application resources when the class is first
 * loaded, so KickItOutApplication.getInstance() must already return an instance with resources
 * before any member is used. Typefaces come from FontManager and stay in static fields until
 * resetFonts clears them. Inventory type strings are grouped into category arrays, looked up
 * through CATEGORIES and used as sort orders by sortInventory.
 */
package de.elvevio.android.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.TextUtils.SimpleStringSplitter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.KickItOutApplication;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.Settings;
import de.elvevio.android.kickitout.adapter.PlayerPositionViewAdapter;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.game.TeamsCache;
import de.elvevio.android.kickitout.model.Challenge;
import de.elvevio.android.kickitout.model.ExtNewsInfo;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.League;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.ShopItem;
import de.elvevio.android.kickitout.view.FBSpinner;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class GUITools {
    /**
     * Each colour is resolved once, during class initialization, into a packed ARGB int through
     * the application singleton. It never changes afterwards, even if the resources would later
     * resolve to another value.
     */
    public static final int KIO_RED_INT = KickItOutApplication.getInstance()
            .getResources().getColor(R.color.kio_red);
    public static final int KIO_GREEN_INT = KickItOutApplication.getInstance()
            .getResources().getColor(R.color.kio_green);
    public static final int KIO_ORANGE_INT = KickItOutApplication.getInstance()
            .getResources().getColor(R.color.kio_orange);;
    public static final int KIO_YELLOW_INT = KickItOutApplication.getInstance()
            .getResources().getColor(R.color.kio_yellow);
    public static final int KIO_BLUE_INT = KickItOutApplication.getInstance()
            .getResources().getColor(R.color.kio_blue);

    /**
     * Animation caches, each filled on the first call of its play method with the Context passed
     * then. After that the same Animation object is started on every later view.
     */
    private static Animation fadeinAnim;
    private static Animation rollinAnim;
    private static Animation bounceAnim;
    private static Animation rotateinAnim;
    private static Animation rolldownAnim;
    private static Animation moveinLeftAnim;
    private static Animation moveinRightAnim;
    /**
     * Because this is always true, the typeface setters skip a view only when
     * typefaceSupportsCurrentLanguage returns false.
     */
    private static final boolean USE_CUSTOM_TYPEFACE = true;

    /**
     * These stay null until the first matching setter call loads them through FontManager.
     * resetFonts sets them back to null so that the next call loads them again.
     */
    public static Typeface typeface;
    public static Typeface typefaceRegular;
    public static Typeface typefaceBoard;

    /**
     * Six lowercase hex digits with no '#' and no alpha, built by colorString. These fields are
     * declared after the int constants, so textual static initialization order guarantees
     * KIO_RED_INT and KIO_GREEN_INT are already set when colorString runs.
     */
    public static final String RGB_KIO_RED = colorString(KIO_RED_INT);
    public static final String RGB_KIO_GREEN = colorString(KIO_GREEN_INT);
    /**
     * Java starts these at 0 and nothing in this class assigns them. addFontTagHighlight reads the
     * highlight value at call time, so whatever a caller has stored by then is used.
     */
    public static int KIO_TEXTCOLOR_INT;
    public static int KIO_TEXTCOLOR_BUTTON_INT;
    public static int KIO_TEXTCOLOR_HIGHLIGHT_INT;

    /**
     * Maps each of the first six entries of Settings.PLAYER_POSITIONS to a fixed colour int. A
     * position string outside those six has no entry, so get returns null.
     */
    public final static Map<String, Integer> POSITION_COLOR_MAP;
    public final static int[] SELECTION_SLOT_COLORS;
    static {
        // The block indexes positions 0 to 5 directly. Settings.PLAYER_POSITIONS therefore needs
        // at least six entries, or class initialization fails with an
        // ArrayIndexOutOfBoundsException wrapped in an ExceptionInInitializerError.
        POSITION_COLOR_MAP = new HashMap<String, Integer>();
        String[] positions = Settings.PLAYER_POSITIONS;
        POSITION_COLOR_MAP.put(positions[0], Color.parseColor("#d8846f"));
        POSITION_COLOR_MAP.put(positions[1], Color.parseColor("#c8a7ff"));
        POSITION_COLOR_MAP.put(positions[2], Color.parseColor("#9ec1fc"));
        POSITION_COLOR_MAP.put(positions[3], Color.parseColor("#72cc85"));
        POSITION_COLOR_MAP.put(positions[4], Color.parseColor("#fdd651"));
        POSITION_COLOR_MAP.put(positions[5], Color.parseColor("#ff8f83"));
        // Four slot colours in fixed order; callers index this array by slot number, so valid
        // indices are 0 to 3.
        SELECTION_SLOT_COLORS = new int[] { Color.parseColor("#508814"), Color.parseColor("#ff8f83"),
                Color.parseColor("#c8a7ff"), Color.parseColor("#a7efc0") };
    }
    public static FBSpinner currentSpinnerPos;
    public static PlayerPositionViewAdapter currentPosAdapter;
    /**
     * One generator shared by every randomColor call.
     */
    private static final Random rnd = new Random();
    /**
     * The PET_ values are the exact inventory type strings that sortInventory compares against
     * InventoryEntity.getPhysicalEntityType. Spelling, case and spaces must match the data, and
     * the value, not the constant's name, is what matters; for example, PET_WEEKLYCUP holds the
     * Universe Cup string.
     */
    public static final String PET_ACADEMY="Academy";
    public static final String PET_AIRPORT="Airport";
    public static final String PET_ANGRY_FANS="Angry Fans";
    public static final String PET_ARCHIVIST="Archivist";
    public static final String PET_ASSISTANT_COACH="Assistant Coach";
    public static final String PET_BEER="Beer";
    public static final String PET_BEERSTAND="Beerstand";
    public static final String PET_BETA_TEST_LEAGUE="Beta Test League";
    public static final String PET_BOOST="Boost";
    public static final String PET_BUILDING_SITE="Building Site";
    public static final String PET_CAMPAIGN="Campaign";
    public static final String PET_CARPARK="Carpark";
    public static final String PET_CATERING="Catering";
    public static final String PET_CHIPSSTAND="Chipsstand";
    public static final String PET_CLAN_AGENT="Clan Agent";
    public static final String PET_CLAN_CHALLENGE="Clan Challenge";
    public static final String PET_CLAN_CHAMPIONSHIP_MEDAL="Clan Championship Medal";
    public static final String PET_CLAN_DELETION="Clan Deletion";
    public static final String PET_CLAN_FOUNDATION="Clan Foundation";
    public static final String PET_COACH="Coach";
    public static final String PET_COACH_ACTION_POINT="Coach Action Point";
    public static final String PET_COACH_COURSE="Coach Course";
    public static final String PET_COACH_PULLOVER="Coach Pullover";
    public static final String PET_COACH_PULLOVER_ACTIVE="Coach Pullover activated";
    public static final String PET_COLLECTIBLE="Collectible";
    public static final String PET_CONCENTRATED_FEED="Concentrated Feed";
    public static final String PET_CONCENTRATED_FEED_ACTIVE="Concentrated Feed activated";
    public static final String PET_CRYSTAL_BALL="Crystal Ball";
    public static final String PET_CUP="Cup";
    public static final String PET_DEBT="Debt";
    public static final String PET_EASTEREGG="Easteregg";
    public static final String PET_ENERGYDRINK="Energydrink";
    public static final String PET_ENLIGHTENMENT="Enlightenment";
    public static final String PET_FANSHOP="Fanshop";
    public static final String PET_FAN_CLUB="Fan Club";
    public static final String PET_FITNESSCOACH="Fitnesscoach";
    public static final String PET_FLAGS="Flags";
    public static final String PET_FRIENDLYTOUR="FriendlyTour";
    public static final String PET_HAIRDRESSER="Hairdresser";
    public static final String PET_ICU="ICU";
    public static final String PET_JET="Jet";
    public static final String PET_JUNIOR_LEAGUE="KiO Junior League";
    public static final String PET_KIOAMATEURCUP="KiO Amateur Cup";
    public static final String PET_KIOAMATEUR_LEAGUE="KiO Amateur League";
    public static final String PET_KIOCHAMPIONTROPHY="KiO Champion Trophy";
    public static final String PET_KIOCLANCUP="Clan Cup";
    public static final String PET_KIOCUP="KiO Cup";
    public static final String PET_KIOGALAXYCUP="KiO Galaxy Cup";
    public static final String PET_KIOJUNIORCUP="KiO Junior Cup";
    public static final String PET_KIOPLATINUMCUP="KiO Platinum Cup";
    public static final String PET_KIOSILVERCUP="KiO Silver Cup";
    public static final String PET_KIOSUPERCLANCUP="Super Clan Cup";
    public static final String PET_KIOTITANCUP="KiO Titan Cup";
    public static final String PET_KIOWORLDCUP="KiO World Cup";
    public static final String PET_KIO_O32_CUP="KiO O32 Cup";
    public static final String PET_KIO_U21_CUP="KiO U21 Cup";
    public static final String PET_KIT_DESIGN="Kit Design";
    public static final String PET_LEAGUE="League";
    public static final String PET_LEAGUE_CANCELLATION="League Cancellation";
    public static final String PET_LEAGUE_CUP="KiO League Cup";
    public static final String PET_LEAGUE_LICENSE="League License";
    public static final String PET_MAGIC_SHOES="Magic Shoes";
    public static final String PET_MASCOT="Mascot";
    public static final String PET_MEGA_CHALLENGE="Mega Challenge";
    public static final String PET_MENTAL_COACH="Mental Coach";
    public static final String PET_OFFICE="Office";
    public static final String PET_OTHER="Other";
    public static final String PET_PARKINGDECK="Parking Deck";
    public static final String PET_PLAYER_CONTRACT="Player Contract";
    public static final String PET_PRESENT="Present";
    public static final String PET_PROLONGATION="Prolongation";
    public static final String PET_PROVISIONAL_STANDS="Provisional Stands";
    public static final String PET_REFURBISHMENT="Stadium Refurbishment";
    public static final String PET_REGIONAL_CUP_GOLD="Regional Cup Gold";
    public static final String PET_REGIONAL_CUP_PLATINUM="Regional Cup Platinum";
    public static final String PET_REGIONAL_CUP_SILVER="Regional Cup Silver";
    public static final String PET_RELOCATION="Relocation";
    public static final String PET_RENAME="Rename";
    public static final String PET_RENAME_PLAYER="Rename Player";
    public static final String PET_RENAME_STADIUM="Rename Stadium";
    public static final String PET_RESTAURANT="Restaurant";
    public static final String PET_REVELATION="Revelation";
    public static final String PET_ROCK_CONCERT="Rock Concert";
    public static final String PET_ROOKIECONTRACT="Rookie Contract";
    public static final String PET_ROOKIE_POINT="Rookie Point";
    public static final String PET_SAUSAGESTAND="Sausagestand";
    public static final String PET_SCOUT="Scout";
    public static final String PET_SECRETARY="Secretary";
    public static final String PET_SLOTMACHINE="Slotmachine";
    public static final String PET_SOLARCUP="KiO Solar Cup";
    public static final String PET_SPECIALIST_ERASER="Specialist Eraser";
    public static final String PET_SPECIALIST_TRAINING="Specialist Training";
    public static final String PET_SPONSORCONTRACT="Sponsor Contract";
    public static final String PET_SPONSOR_EVENT="Sponsor Event";
    public static final String PET_STADIUM="Stadium";
    public static final String PET_SURPRISE="Surprise";
    public static final String PET_SURPRISEPACK="Surprise Pack";
    public static final String PET_TACTICS="Tactics";
    public static final String PET_TACTICS_ALMANAC="Tactics Almanac";
    public static final String PET_TEAM_EVENT="Team Event";
    public static final String PET_TOURNAMENTACCESS="Tournament Access Pass";
    public static final String PET_TOURNAMENT_TICKET="Tournament Ticket";
    public static final String PET_TRAININGCAMP="Training Camp";
    public static final String PET_TRAININGCENTER="Training Center";
    public static final String PET_TRAININGCENTER2="Training Center II";
    public static final String PET_TRAININGFIELD="Training Field";
    public static final String PET_TREASURE="Treasure";
    public static final String PET_VILLA="Villa";
    public static final String PET_VIP_BOX="VIP Box";
    public static final String PET_WEEKLYCUP="KiO Universe Cup";
    public static final String PET_WEEKLYCUP_Q_NAME="KiO Universe Cup Qualifier";
    public static final String PET_WINTER_CUP="Winter Cup";
    public static final String PET_WONDER_SOCKS="Wondersocks";
    public static final String PET_WORKER="Worker";
    /**
     * removes all "unallowed" characters from a text edit field.
     */
    public static void removeUnallowedChars(EditText et) {
        // Each replace call works on literal text, not a regular expression, so characters such as
        // '?', '*', '$' and the backslash are removed as plain characters. Example: "a:b_c!?"
        // becomes "abc". The cleaned text is then written back to the field.
        String txt = et.getText().toString();
        txt = txt.replace(":", "");
        txt = txt.replace("_", "");
        txt = txt.replace("~", "");
        txt = txt.replace("\'", "");
        txt = txt.replace("`", "");
        txt = txt.replace("#", "");
        txt = txt.replace("\'", "");
        txt = txt.replace("^", "");
        // This is the degree sign.
        txt = txt.replace("\u00b0", "");
        txt = txt.replace("\\", "");
        txt = txt.replace("/", "");
        txt = txt.replace("?", "");
        txt = txt.replace("!", "");
        txt = txt.replace("\"", "");
        txt = txt.replace("$", "");
        txt = txt.replace("%", "");
        txt = txt.replace("&", "");
        txt = txt.replace("+", "");
        txt = txt.replace("*", "");

        et.setText(txt);
    }

    /**
     * checks whether a match result is a close one
     */
    public static boolean isCloseResult(String score) {
        // True only for these eight exact strings, in the "home:away" form with no spaces. "1 :
        // 0", "01:0" or any score not listed returns false, and so does null.
        return "0:0".equals(score) || "1:0".equals(score) || "1:1".equals(score) || "0:1".equals(score)
                || "2:1".equals(score) || "1:2".equals(score) || "2:2".equals(score) || "2:3".equals(score);
    }

    /**
     * parse int safe even for null, etc.
     */
    public static int parseIntSafe(String txt) {
        // Null or empty input gives 0 without parsing.
        if (TextUtils.isEmpty(txt)) {
            return 0;
        }
        // isDigitsOnly rejects signs, spaces and decimal points, so "-5" and " 7" both give 0. A
        // digits-only value above Integer.MAX_VALUE, such as "99999999999", passes this check, but
        // parseInt throws and the catch below turns that into 0 as well.
        if (TextUtils.isDigitsOnly(txt)) {
            try {
                return Integer.parseInt(txt);
            } catch (NumberFormatException e) {
            }
        }
        return 0;
    }

    /**
     * Splits the input on commas and reads each non-empty token as milliseconds since the epoch,
     * formatted as a short date for the locale. Every formatted date is prefixed with a space, so
     * two timestamps give " d1 d2" with a leading space. An empty token between two commas is
     * skipped. A non-numeric token throws NumberFormatException from Long.parseLong.
     */
    public static String formatDates(String dates, Locale locale) {
        String out = "";
        SimpleStringSplitter st = new SimpleStringSplitter(',');
        st.setString(dates);
        while (st.hasNext()) {
            String date = st.next();
            if (date.length() > 0) {
                out += " " + DateFormat.getDateInstance(DateFormat.SHORT, locale).format(new Date(Long.parseLong(date)));
            }
        }
        return out;
    }

    /**
     * formats date according to locale
     */
    public static String formatDate(Date date, Locale locale) {
        // A null date yields an empty string instead of an exception, so callers can pass an
        // optional date directly.
        if (date == null) {
            return "";
        }
        return DateFormat.getDateInstance(DateFormat.SHORT, locale).format(date);
    }

    /**
     * formats the time part of date according to locale
     */
    public static String formatTime(Date date, Locale locale) {
        // Same null rule as formatDate. Only the short time part is rendered; the date is dropped.
        if (date == null) {
            return "";
        }
        return DateFormat.getTimeInstance(DateFormat.SHORT, locale).format(date);
    }

    /**
     * formats the full datetime part of date according to locale
     */
    public static String formatDateTime(Date date, Locale locale) {
        // Short date and short time combined, in the order and separators the locale's DateFormat
        // uses.
        if (date == null) {
            return "";
        }
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale).format(date);
    }

    /**
     * The instant is built from epoch milliseconds. getTimeInstance with SHORT style renders only
     * the time of day, without the date and without the seconds field that SHORT omits.
     */
    public static String formatDateTimeSeconds(long msSinceEpoch, Locale locale) {
        Date date = new Date(msSinceEpoch);
        return DateFormat.getTimeInstance(DateFormat.SHORT, locale).format(date);
    }

    /**
     * Values of one billion or more are divided by 1E9 and shown with three decimals plus the
     * R.string.T suffix. Values of one million or more are divided by 1E6 with the M suffix.
     * Smaller amounts go through formatPrice. Example: 2,500,000 gives "2.500" followed by the M
     * text in an English default locale, and 1,234,567,890 rounds to "1.235" plus T. The decimal
     * separator follows Locale.getDefault().
     */
    public static String formatPriceAbbr(long amount) {
        String txt = "";
        if (amount >= 1000000000) {
            txt = String.format(Locale.getDefault(), "%.3f" + KickItOutApplication.getInstance().getString(R.string.T), amount / 1E9);
        } else if (amount >= 1000000) {
            txt = String.format(Locale.getDefault(), "%.3f" + KickItOutApplication.getInstance().getString(R.string.M), amount / 1E6);
        } else {
            txt = formatPrice(amount);
        }
        return txt;
    }

    /**
     * formats a price according to locale
     */
    public static String formatPrice(long price) {
        // Uses the default-locale NumberFormat with grouping, so 1234567 becomes "1,234,567" in a
        // US locale. The StringBuffer and FieldPosition only satisfy the format overload that
        // takes them; the position result is not read.
        return NumberFormat.getInstance().format(price, new StringBuffer(), new FieldPosition(0)).toString();
    }

    public static String formatExtensionPrice(int price) {
        // The int is treated as cents and divided by 100 as a float. The default NumberFormat
        // drops trailing zeros, so 199 gives "1.99" and 500 gives "5" in a US locale. The euro
        // sign is then inserted at the front, giving "€1.99".
        StringBuffer buffer = NumberFormat.getInstance().format(price / 100f, new StringBuffer(), new FieldPosition(0));
        buffer.insert(0, "\u20ac");
        return buffer.toString();
    }

    /**
     * The label units come from string resources and the numbers are truncated. Up to 100 seconds
     * are shown as seconds, so 90 gives "90 s". From 101 to 3599 seconds, only whole minutes are
     * shown: 150 gives "2 m". Under a day, hours and minutes are shown: 3725 gives "1 h 2 m". A
     * day or more gives days, hours and minutes: 90061 gives h = 25, so "1 d 1 h 1 m". Leftover
     * seconds are dropped from every branch above 100.
     */
    public static String formatTimespan(Context ctx, int seconds) {
        String txt;
        if (seconds <= 100) {
            txt = Integer.toString(seconds) + " " + ctx.getString(R.string.s);
        } else if (seconds < 3600) {
            txt = Integer.toString(seconds / 60) + " " + ctx.getString(R.string.m);
        } else if (seconds < 24 * 3600) {
            txt = Integer.toString(seconds / 3600) + " " + ctx.getString(R.string.h) + " "
                    + Integer.toString((seconds / 60) % 60) + " " + ctx.getString(R.string.m);
        } else {
            int h = seconds / 3600;
            txt = Integer.toString(h / 24) + " " + ctx.getString(R.string.d) + " "
                    + Integer.toString(h % 24) + " " + ctx.getString(R.string.h) + " "
                    + Integer.toString((seconds / 60) % 60) + " " + ctx.getString(R.string.m);
        }
        return txt;
    }

    public static int dpToPx(int dp) {
        // Uses the system display density and truncates the result. At density 2.75, 10 dp gives
        // 27 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pxToDp(int px) {
        // Truncates as well, so a round trip can lose a unit: 27 px at density 2.75 is 9.8, which
        // becomes 9 dp.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getBitmapId(Resources resources, String name) {
        // Memoized lookup. The first call for a name asks getIdentifier in the app's package, and
        // every later call reads the cached id from the map.
        if (bitmapResourceIds.containsKey(name)) {
            return bitmapResourceIds.get(name);
        }
        int resId = resources.getIdentifier(name, "drawable", "de.elvevio.android.kickitout");
        // A missing drawable yields id 0. That 0 is still cached below, so the error is logged
        // only once per name and later calls return 0 without another lookup.
        if (resId == 0) {
            Log.e("KiO", "bitmap not found for name " + name);
        }
        bitmapResourceIds.put(name, resId);
        return resId;
    }

    /**
     * Process-wide cache of drawable ids by name. It is initialized in textual static order during
     * class initialization, so it exists before any getBitmapId call can run.
     */
    public final static Map<String, Integer> bitmapResourceIds = new HashMap<String, Integer>();

    /**
     * The thresholds are: exactly 100 gives health_ok, 95 to 99 give health_low, 81 to 94 give
     * health_hurt, 30 to 80 give health_sick, and 29 or less give health_injured. A value above
     * 100, such as 101, fails the equality test and falls into the "> 94" branch.
     */
    public static void fillHealthIndicator(ImageView view, int health) {
        if (health == 100) {
            view.setImageResource(R.drawable.health_ok);
        }
        else if (health > 94) {
            view.setImageResource(R.drawable.health_low);
        }
        else if (health > 80) {
            view.setImageResource(R.drawable.health_hurt);
        }
        else if (health > 29) {
            view.setImageResource(R.drawable.health_sick);
        }
        else {
            view.setImageResource(R.drawable.health_injured);
        }
    }

    public static void fillImageViewWithFeet(ImageView iv, String foot) {
        // The view is made visible before the checks. A foot value matching none of the three
        // words, including null, leaves whatever image the view already had.
        iv.setVisibility(View.VISIBLE);
        if("left".equalsIgnoreCase(foot)) {
            iv.setImageResource(R.drawable.boot_left);
        }
        if("right".equalsIgnoreCase(foot)) {
            iv.setImageResource(R.drawable.boot_right);
        }
        if("both".equalsIgnoreCase(foot)) {
            iv.setImageResource(R.drawable.boot_sideway);
        }
    }


    public static String formatWeekday(int phpWeekday) {
        // The argument is one-based: 1 reads element 0 of the weekdays array. A value below 1 or
        // beyond the array length throws ArrayIndexOutOfBoundsException.
        return KickItOutApplication.getInstance().getResources().getStringArray(R.array.weekdays)[phpWeekday - 1];
    }

    public static void fillWithShopItem(BaseKickitoutActivity ctx, ShopItem si, TextView title, ImageView img_owned, TextView description) {
        // A null item leaves all three views untouched. getName and getImage supply resource ids
        // that are resolved through the activity.
        if (si != null) {
            title.setText(ctx.getString(si.getName()));
            Drawable img = ctx.getDrawable(si.getImage());
            if (img != null) {
                img_owned.setImageDrawable(img);
            } else {
                // When the drawable cannot be resolved, the image view is hidden instead of
                // showing an empty image.
                img_owned.setVisibility(View.GONE);
            }

            // The description text combines the item text with build time and upkeep through
            // getDescription.
            description.setText(getDescription(ctx, si));
        }
    }

    private static String colorString(int color) {
        // Builds two lowercase hex digits per channel and ignores alpha. A colour with red 255,
        // green 0 and blue 16 gives "ff0010".
        return String.format("%02x%02x%02x", Color.red(color), Color.green(color), Color.blue(color));
    }

    public static void setTypefaceBoard(TextView text, AssetManager assets) {
        // For languages the custom fonts do not cover, the view keeps its current typeface.
        // Otherwise the board face is loaded once through FontManager, using the current
        // oldDesign() flag, and then shared.
        if (typefaceSupportsCurrentLanguage()) {
            if (USE_CUSTOM_TYPEFACE) {
                // Once this field is set, later changes to the design preference have no effect
                // until resetFonts clears it.
                if (typefaceBoard == null) {
                    FontManager.init(oldDesign(), assets);;
                    typefaceBoard = FontManager.getInstance().getTypeface("board");
                }

                text.setTypeface(typefaceBoard);
            }
        }
    }

    private static boolean typefaceSupportsCurrentLanguage() {
        // Returns false for the language codes "el", "tr", "ko" and "vi", compared
        // case-insensitively against the application's language, and true for every other code.
        // The application's language is fetched again for each comparison.
        if ("el".equalsIgnoreCase(KickItOutApplication.getInstance().getLanguage())) {
            return false;
        }
        if ("tr".equalsIgnoreCase(KickItOutApplication.getInstance().getLanguage())) {
            return false;
        }
        if ("ko".equalsIgnoreCase(KickItOutApplication.getInstance().getLanguage())) {
            return false;
        }
        if ("vi".equalsIgnoreCase(KickItOutApplication.getInstance().getLanguage())) {
            return false;
        }
        return true;
    }

    /**
     * Loads and shares the "buttons" face. Unlike the Button overload there is no null check, so
     * text must be non-null when a typeface is applied.
     */
    public static void setTypeface(TextView text, AssetManager assets) {
        if (typefaceSupportsCurrentLanguage()) {
            if (USE_CUSTOM_TYPEFACE) {
                if (typeface == null) {
                    FontManager.init(oldDesign(), assets);;
                    typeface = FontManager.getInstance().getTypeface("buttons");
                }

                text.setTypeface(typeface);
            }
        }
    }
    /**
     * Java picks this overload only when the argument's static type is Button. setTypefaceByTag
     * casts buttons to TextView, so it calls the other overload. This one returns early on a null
     * button.
     */
    public static void setTypeface(Button text, AssetManager assets) {
        if (typefaceSupportsCurrentLanguage()) {
            if (USE_CUSTOM_TYPEFACE) {
                if (text == null) {
                    return;
                }
                if (typeface == null) {
                    FontManager.init(oldDesign(), assets);;
                    typeface = FontManager.getInstance().getTypeface("buttons");
                }

                text.setTypeface(typeface);
            }
        }
    }
    /**
     * Same lazy pattern as the other setters, but using the "regular" face held in
     * typefaceRegular.
     */
    public static void setTypefaceRegular(TextView text, AssetManager assets) {
        if (typefaceSupportsCurrentLanguage()) {
            if (USE_CUSTOM_TYPEFACE) {
                if (typefaceRegular == null) {
                    FontManager.init(oldDesign(), assets);;
                    typefaceRegular = FontManager.getInstance().getTypeface("regular");
                }

                text.setTypeface(typefaceRegular);
            }
        }
    }


    /**
     * utility function for repeating a character
     */
    public static String multipleChars(char c, int count) {
        // Appends the character count times; a count of zero or less returns an empty string.
        // Example: ('-', 3) gives "---".
        String out = "";
        for (int i = 0; i < count; i++) {
            out += c;
        }
        return out;
    }

    public static String addFontTagHighlight(String text) {
        // Unlike the green and red helpers, this builds the colour string on each call. It
        // therefore reflects the latest value stored in KIO_TEXTCOLOR_HIGHLIGHT_INT, not the value
        // at class load.
        return "<font color=\"#" + colorString(KIO_TEXTCOLOR_HIGHLIGHT_INT) + "\">" + text + "</font>";
    }

    public static String addFontTagGreen(String text) {
        return "<font color=\"#" + RGB_KIO_GREEN + "\">" + text + "</font>";
    }

    /**
     * When the flag is true, the text is wrapped through addFontTagRed; when it is false, the text
     * is returned unchanged.
     */
    public static String addFontTagRedIf(String text, boolean b) {
        return b ? addFontTagRed(text) : text;
    }

    /**
     * true wraps the text in the red font tag and false in the green one.
     */
    public static String addFontTagRedOrGreen(String text, boolean isGood) {
        return isGood ? addFontTagRed(text) : addFontTagGreen(text);
    }

    public static String addFontTagRed(String text) {
        return "<font color=\"#" + RGB_KIO_RED + "\">" + text + "</font>";

    }

    /**
     * Wraps the text in a bold tag without escaping it.
     */
    public static String addBoldTag(String name) {
        return "<b>" + name + "</b>";
    }

    public static String randomColor() {
        // Uniform pick from Settings.COLORS. An empty array makes nextInt(0) throw
        // IllegalArgumentException.
        return Settings.COLORS[rnd.nextInt(Settings.COLORS.length)];

    }

    public static String abbreviate(String text, int lengthAfterWhichToAbbreviate) {
        String result;
        // Keeps the first n characters and appends three dots, so the result has length n + 3.
        // Example: ("Championship", 5) gives "Champ...". Text of length n or less is returned
        // unchanged. A null text throws NullPointerException.
        if (text.length() > lengthAfterWhichToAbbreviate) {
            result = text.substring(0, lengthAfterWhichToAbbreviate) + "...";
        } else {
            result = text;
        }
        return result;
    }

    public static String formatLeagueDivisionNo(League league) {
        // Leagues whose countries include "de", "at" or "ch" get the number followed by a dot,
        // such as "2.". All other leagues get an English suffix.
        if (league.getCountries().contains("de") || league.getCountries().contains("at")
                || league.getCountries().contains("ch")) {
            return Integer.toString(league.getLevel()) + ".";
        } else {
            switch (league.getLevel()) {
                case 1:
                    return "1st";
                case 2:
                    return "2nd";
                case 3:
                    return "3rd";
                // Every level other than 1, 2 and 3 takes "th", so 11 gives "11th" and 21 gives
                // "21th".
                default:
                    return Integer.toString(league.getLevel()) + "th";
            }
        }

    }

    public static void playSlowFadeInAnim(Context ctx, View view) {
        // This animation is loaded fresh on every call and is not cached like the others.
        view.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.abc_fade_in));
    }

    public static void playButtonAnim(Context ctx, View view) {
        // A null view is ignored. The cached bounce animation is loaded on the first call and
        // reused for every button after that.
        if (view == null) {
            return;
        }
        if (bounceAnim == null) {
            bounceAnim = AnimationUtils.loadAnimation(ctx, R.anim.bounce);
        }

        view.startAnimation(bounceAnim);
    }

    /**
     * Pulses the view, for example a tile the user cannot afford.
     */
    public static void playMagic(View view, Context ctx) {
        // The arguments are taken in the order view first, then context, unlike the other play
        // methods. The pulse animation is loaded anew on each call.
        view.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.pulse));
    }

    public static void playRoleInAnim(Context ctx, View view) {
        // Null views are skipped. The rollin animation is cached after its first load.
        if (view == null) {
            return;
        }
        if (rollinAnim == null) {
            rollinAnim = AnimationUtils.loadAnimation(ctx, R.anim.rollin);
        }

        view.startAnimation(rollinAnim);
    }

    /**
     * There is no null check here, so the view must be non-null. The animation is cached after the
     * first load.
     */
    public static void playRotateInAnim(Context ctx, View view) {
        if (rotateinAnim == null) {
            rotateinAnim = AnimationUtils.loadAnimation(ctx, R.anim.rotatein);
        }

        view.startAnimation(rotateinAnim);
    }

    /**
     * Null views are skipped. The fadein animation is loaded once and then shared.
     */
    public static void playFadeInAnim(Context ctx, View view) {
        if (view == null) {
            return;
        }

        if (fadeinAnim == null) {
            fadeinAnim = AnimationUtils.loadAnimation(ctx, R.anim.fadein);
        }

        view.startAnimation(fadeinAnim);
    }

    /**
     * Cached after the first load. The view must be non-null.
     */
    public static void playRollDownAnim(Context ctx, View view) {
        if (rolldownAnim == null) {
            rolldownAnim = AnimationUtils.loadAnimation(ctx, R.anim.rolldown);
        }

        view.startAnimation(rolldownAnim);
    }

    /**
     * Same caching pattern as the other play methods, using movein_left.
     */
    public static void playMoveInLeftAnim(Context ctx, View view) {
        if (moveinLeftAnim == null) {
            moveinLeftAnim = AnimationUtils.loadAnimation(ctx, R.anim.movein_left);
        }

        view.startAnimation(moveinLeftAnim);
    }

    /**
     * Same caching pattern, using movein_right.
     */
    public static void playMoveInRightAnim(Context ctx, View view) {
        if (moveinRightAnim == null) {
            moveinRightAnim = AnimationUtils.loadAnimation(ctx, R.anim.movein_right);
        }

        view.startAnimation(moveinRightAnim);
    }

    /**
     * A fresh Animation is loaded on every call, so the listener belongs to this call alone.
     * Setting it on one of the cached, shared animations would replace the listener that any other
     * caller had attached.
     */
    public static void playAnimationThenRun(Context ctx, View view, int animRef, final Runnable run) {
        Animation anim = AnimationUtils.loadAnimation(ctx, animRef);
        if (run != null) {
            anim.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The runnable runs only after the animation reports its end. With a null
                    // runnable, the animation simply plays and nothing follows.
                    run.run();
                }
            });
        }
        view.startAnimation(anim);
    }

    /**
     * Always returns 1.0, so the single-argument scaleViewAndChildren passes a multiplier of 1.
     */
    public static float calcScalingFactor() {
        return 1.0f;

    }

    public static void scaleViewAndChildren(View root) {
        scaleViewAndChildren(root, calcScalingFactor());
    }

    public static void scaleViewAndChildren(View root, float multiplier) {
    }

    public static Bitmap.Config preferredBitmapOptions() {
        // ARGB_8888 uses four bytes per pixel and keeps full alpha.
        return Bitmap.Config.ARGB_8888;
    }

    public static int preferredBitmapSampleSize() {
        return 100;
    }

    public static String getLocalizedChallengeSubject(BaseKickitoutActivity ctx, Challenge c) {
        // Looks up the string key "challenge_" plus the challenge property, with the description
        // field passed as the second argument. It then replaces every "$t" with the target.
        // Example: "Win $t matches" with target 5 becomes "Win 5 matches".
        return ctx.getStringDef("challenge_" + c.getProperty(), c.get("description")).replace("$t", Integer.toString(c.getTarget()));
    }

    public static int getChallengeAwardImage(BaseKickitoutActivity ctx, Challenge c) {
        // The award string is a ';'-separated list of awards, and each award is a ','-separated
        // list of fields whose first field is the kind. The first "IE" award found decides the
        // image. With no award string, or no IE award in it, the generic inventory drawable is
        // returned.
        String awardString = c.getAwardDescr();
        if (awardString == null) {
            return R.drawable.inventory;
        } else {
            SimpleStringSplitter st = new SimpleStringSplitter(';');
            st.setString(awardString);
            while (st.hasNext()) {
                String award = st.next();
                if (award.length() > 0) {
                    SimpleStringSplitter stAward = new SimpleStringSplitter(',');
                    stAward.setString(award);
                    String kind = stAward.next();
                    if ("IE".equals(kind)) {
                        // The quantity is parsed but not used. A non-numeric value still throws
                        // NumberFormatException here.
                        int qty = Integer.parseInt(stAward.next()); // quantity
                        String productType = stAward.next(); // producttype
                        String quality = stAward.next(); // quality
                        // The drawable name is built from the product type and the optional
                        // quality, each lowercased with spaces turned into underscores. Example:
                        // "Training Camp" with quality "Gold" gives "training_camp_gold". If no
                        // drawable has that name, getIdentifier returns 0 and that 0 is returned.
                        productType = productType.toLowerCase().replace(' ', '_');
                        if (!TextUtils.isEmpty(quality)) {
                            productType = productType + "_" + quality.toLowerCase().replace(' ', '_');
                        }
                        return ctx.getResources().getIdentifier(productType, "drawable", "de.elvevio.android.kickitout");
                    }
                }
            }
        }
        return R.drawable.inventory;
    }

    public static String getLocalizedChallengeAwardDescription(BaseKickitoutActivity ctx, Challenge c) {
        // Walks the same ';' and ',' structure as getChallengeAwardImage, but builds text for
        // every award instead of stopping at the first. A null award string gives an empty string.
        // Kinds other than IE, YP, SU, CS, MO and SE are ignored.
        String awardString = c.getAwardDescr();
        if (awardString == null) {
            return "";
        } else {
            String localizedAward = "";
            SimpleStringSplitter st = new SimpleStringSplitter(';');
            st.setString(awardString);
            while (st.hasNext()) {
                String award = st.next();
                if (award.length() > 0) {
                    SimpleStringSplitter stAward = new SimpleStringSplitter(',');
                    stAward.setString(award);

                    String kind = stAward.next();
                    if ("IE".equals(kind)) {
                        int qty = Integer.parseInt(stAward.next()); // quantity
                        String productType = stAward.next(); // producttype
                        String quality = stAward.next(); // quality
                        if (localizedAward.length() > 0) {
                            localizedAward += ", ";
                        }
                        // The name comes from InventoryItemVisualizer. Its "$q" and "$d"
                        // placeholders are shown as "?" because the award carries no concrete
                        // values for them. Example: "IE,3,Scout,Gold" adds "3x " followed by that
                        // name.
                        String name = InventoryItemVisualizer.getName(ctx, productType, quality).replace("$q", "?").replace("$d", "?");
                        localizedAward += Integer.toString(qty) + "x " + name;
                    } else if ("YP".equals(kind)) {
                        // The YP award has five numeric fields, and only the first (the amount)
                        // appears in the text. All five must still parse as integers, or the
                        // method throws.
                        Integer amount = Integer.parseInt(stAward.next()); // quantity
                        Integer duration = Integer.parseInt(stAward.next()); // duration
                        Integer quality = Integer.parseInt(stAward.next()); // quality
                        Integer technique = Integer.parseInt(stAward.next()); // technique
                        Integer stamina = Integer.parseInt(stAward.next()); // stamina
                        if (localizedAward.length() > 0) {
                            localizedAward += ", ";
                        }
                        localizedAward += Integer.toString(amount) + " " + ctx.getString(R.string.youth_players);
                    } else if ("SU".equals(kind)) {
                        // Only the stadium type is shown, through the string key "stadium" plus
                        // the number. The other three fields must still be integers.
                        Integer stType = Integer.parseInt(stAward.next()); // stadium type
                        Integer op = Integer.parseInt(stAward.next()); // op
                        Integer value = Integer.parseInt(stAward.next());
                        Integer atDate = Integer.parseInt(stAward.next());
                        if (localizedAward.length() > 0) {
                            localizedAward += ", ";
                        }
                        localizedAward += ctx.getString("stadium" + Integer.toString(stType));
                    } else if ("CS".equals(kind)) {
                        // The second field of the CS award is the amount shown after "+". The
                        // third field is read only to advance the splitter.
                        Integer op = Integer.parseInt(stAward.next()); // op
                        stAward.next(); // value
                        localizedAward += ctx.getString(R.string.morale) + " +" + Integer.toString(op);
                    }  else if ("MO".equals(kind)) {
                        // The MO award has the same layout as CS, labelled with the money string.
                        Integer op = Integer.parseInt(stAward.next()); // op
                        stAward.next(); // value
                        localizedAward += ctx.getString(R.string.money) + " +" + Integer.toString(op);
                    } else if ("SE".equals(kind)) {
                        // The extension code selects the string key "extset_" plus the code.
                        String ext = stAward.next(); // extension
                        localizedAward += ctx.getString("extset_" + ext);
                    }
                }
            }

            return localizedAward;
        }

    }

    /**
     * Recurses through nested ViewGroups and styles only the descendants of root, never root
     * itself. Button is checked before TextView because every Button is a TextView. Buttons get
     * the "buttons" face unless tagged "default". Other TextViews, including EditText, get:
     * "typefacehead" gives the buttons face, "default" is left alone, "board" gives the board
     * face, and any other tag or no tag gives the regular face.
     */
    public static void setTypefaceByTag(View root) {
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = ((ViewGroup) root).getChildAt(i);
                if (v instanceof Button) {
                    if (!"default".equals(v.getTag())) {
                        GUITools.setTypeface((TextView) v, root.getContext().getAssets());
                    }
                } else if (v instanceof TextView) {
                    if ("typefacehead".equals(v.getTag())) {
                        GUITools.setTypeface((TextView) v, root.getContext().getAssets());
                    } else if (!"default".equals(v.getTag())) {
                        if ("board".equals(v.getTag())) {
                            GUITools.setTypefaceBoard((TextView) v, root.getContext().getAssets());
                        } else {
                            GUITools.setTypefaceRegular((TextView) v, root.getContext().getAssets());
                        }
                    }
                } else if (v instanceof ViewGroup) {
                    setTypefaceByTag(v);
                }
            }
        }
    }

    public static String getDescription(Context ctx, ShopItem footballerTrainingsCamp) {
        // Starts from the item's own description and appends a build time part and an upkeep part,
        // each separated by " · ", only when the value is positive. Example: 12 hours and upkeep
        // 500 give "desc · Build time: 12 h · Upkeep: 500", with labels taken from resources.
        String description = footballerTrainingsCamp.getDescription();
        if (footballerTrainingsCamp.getBuildingTimeHours() > 0) {
            description += " \u00b7 " + ctx.getString(R.string.build_time) + ": " + footballerTrainingsCamp.getBuildingTimeHours() + " " + ctx.getString(R.string.h);
        }
        if (footballerTrainingsCamp.getUpkeep() > 0) {
            description += " \u00b7 " + ctx.getString(R.string.upkeep) + ": " + footballerTrainingsCamp.getUpkeep();
        }
        return description;
    }

    public static String joinNewsTicker(List<String> newsList) {
        // Keeps only the text before the first '|' of each entry and joins the pieces with " · ".
        // Example: ["A|img", "B"] gives "A · B". Because the separator is added only once the
        // result is non-empty, an empty first piece adds no leading separator.
        String j = "";
        for (String t : newsList) {
            SimpleStringSplitter st = new SimpleStringSplitter('|');
            st.setString(t);
            if (!j.isEmpty()) {
                j += " \u00b7 ";
            }
            j += st.next();
        }
        return j;
    }

    /**
     * Thresholds on a double value: 100 or more gives health_ok, above 94 gives health_low (so
     * 94.5 is low), above 80 up to 94 gives health_hurt (so 80.5 is hurt), and anything lower
     * gives health_sick. Unlike fillHealthIndicator, there is no separate band for very low
     * values.
     */
    public static int getHealthColor(double health) {
        try {
            Resources res = KickItOutApplication.getInstance().getResources();
            if (res == null) {
                return R.color.health_ok;
            } else if (health >= 100) {
                return res.getColor(R.color.health_ok);
            } else if (health > 94) {
                return res.getColor(R.color.health_low);
            } else if (health > 80 && health <= 94) {
                return res.getColor(R.color.health_hurt);
            } else {
                return res.getColor(R.color.health_sick);
            }
        } catch (NullPointerException e) {
            return de.elvevio.android.kickitout.R.color.text_white;
        }
    }

    public static int getDrawableForMessageTags(String tags) {
        if (tags != null) {
            // Tags are split on commas without trimming, and each tag must match exactly and
            // case-sensitively, so "a, b" yields " b", which matches nothing. The first rule in
            // this check order wins: "transfer,challenge" gives the inventory drawable because
            // "challenge" is tested first. A null input, or no matching tag, gives mail_tag.
            String[] tagz = TextUtils.split(tags, ",");
            List<String> tagList = Arrays.asList(tagz);
            if (tagList.contains("challenge")) {
                return R.drawable.inventory;
            }
            if (tagList.contains("tournament")) {
                return R.drawable.tournament;
            }
            if (tagList.contains("transfer")) {
                return R.drawable.transfer;
            }
            if (tagList.contains("training")) {
                return R.drawable.training;
            }
            if (tagList.contains("insight")) {
                return R.drawable.eye;
            }
            if (tagList.contains("coach")) {
                return R.drawable.coach;
            }
            if (tagList.contains("scout")) {
                return R.drawable.scout;
            }
            if (tagList.contains("resign")) {
                return R.drawable.player_exclamation;
            }
            if (tagList.contains("rock_concert")) {
                return R.drawable.campaignicon_stadium;
            }
            if (tagList.contains("buddy")) {
                return R.drawable.buddy_search;
            }
            if (tagList.contains("building_site")) {
                return R.drawable.buildingsite_small;
            }
            if (tagList.contains("promotion")) {
                return R.drawable.star;
            }
            if (tagList.contains("pack")) {
                return R.drawable.pack;
            }
            if (tagList.contains("debt")) {
                return R.drawable.dollar;
            }
            if (tagList.contains("transferlist")) {
                return R.drawable.transfer;
            }
            if (tagList.contains("present")) {
                return R.drawable.present;
            }
            if (tagList.contains("enlightenment")) {
                return R.drawable.enlightenment;
            }
            if (tagList.contains("rename")) {
                return R.drawable.rename;
            }
            if (tagList.contains("crystal_ball")) {
                return R.drawable.crystal_ball;
            }
            if (tagList.contains("upkeep")) {
                return R.drawable.transfer_delete;
            }
            if (tagList.contains("league")) {
                return R.drawable.tournament_league;
            }
            if (tagList.contains("rookie_contract")) {
                return R.drawable.rookie_contract;
            }
            if (tagList.contains("mascot")) {
                return R.drawable.meet_mascot2;
            }
            if (tagList.contains("offer")) {
                return R.drawable.transfer_arrow;
            }
            if (tagList.contains("clans")) {
                return R.drawable.clan_waves;
            }
            if (tagList.contains("level_up")) {
                return R.drawable.level_up;
            }
        }
        return R.drawable.mail_tag;
    }

    /**
     * converts the message body into the correct language
     */
    public static String getLocalizedMessageBody(BaseKickitoutActivity ctx, String subject, String body) {
        // The subject must be non-null, since it is trimmed before any comparison. Each branch
        // loads a template for the trimmed subject and fills its "$" placeholders from the
        // comma-separated body fields in a fixed order. A field that itself contains a comma
        // shifts every later field. Subjects that match no branch return the body unchanged.
        if ("PLAYER_SOLD".equalsIgnoreCase(subject.trim())) {
            String newtext = ctx.getString(R.string.msg_PLAYER_SOLD);
            SimpleStringSplitter st = new SimpleStringSplitter(',');
            st.setString(body);
            String playerId = st.next();
            // "$pid" is replaced before any shorter placeholder. This keeps a later "$p"
            // replacement, as in REFUSAL, from consuming the start of "$pid".
            newtext = newtext.replace("$pid", playerId);
            String n = st.next();
            newtext = newtext.replace("$n", n);
            String fee = st.next();
            // The fee field must be a whole number; it is shown grouped, so 2500000 becomes
            // "2,500,000" in a US locale. The team field after it is optional.
            newtext = newtext.replace("$f", formatPrice(Long.parseLong(fee)));

            if (st.hasNext()) {
                newtext = newtext.replace("$t", st.next());
            }
            return newtext;
        } else if ("PLAYER_BUYED".equalsIgnoreCase(subject.trim())) {
            String newtext = ctx.getString(R.string.msg_PLAYER_BUYED);
            SimpleStringSplitter st = new SimpleStringSplitter(',');
            st.setString(body);
            String playerId = st.next();
            newtext = newtext.replace("$pid", playerId);
            String n = st.next();
            newtext = newtext.replace("$n", n);
            String fee = st.next();
            newtext = newtext.replace("$f", formatPrice(Long.parseLong(fee)));
            if (st.hasNext()) {
                newtext = newtext.replace("$t", st.next());
            }
            return newtext;
        } else if ("REFUSAL".equalsIgnoreCase(subject.trim())) {
            String newtext = ctx.getString(R.string.msg_REFUSAL);
            SimpleStringSplitter st = new SimpleStringSplitter(',');
            st.setString(body);
            // Player id and team id are required. The "$p" and "$b" fields after them are replaced
            // only if present, so missing ones stay in the text as placeholders.
            String playerId = st.next();
            newtext = newtext.replace("$pid", playerId);
            String teamId = st.next();
            newtext = newtext.replace("$t", teamId);
            if (st.hasNext()) {
                newtext = newtext.replace("$p", st.next());
            }
            if (st.hasNext()) {
                newtext = newtext.replace("$b", st.next());
            }
            return newtext;
        } else if ("TOURNAMENT_WINNER".equalsIgnoreCase(subject.trim())) {
            String newtext = ctx.getString(R.string.msg_TOURNAMENT_WINNER);
            SimpleStringSplitter st = new SimpleStringSplitter(',');
            st.setString(body);
            // The name, cup and price fields are inserted as raw text with no number formatting.
            String teamName = st.next();
            newtext = newtext.replace("$n", teamName);
            String cup = st.next();
            newtext = newtext.replace("$c", cup);
            String price = st.next();
            newtext = newtext.replace("$p", price);
            return newtext;
        } else if ("TOURNAMENT_SECOND".equalsIgnoreCase(subject.trim())) {
            String newtext = ctx.getString(R.string.msg_TOURNAMENT_SECOND);
            SimpleStringSplitter st = new SimpleStringSplitter(',');
            st.setString(body);
            String teamName = st.next();
            newtext = newtext.replace("$n", teamName);
            String cup = st.next();
            newtext = newtext.replace("$c", cup);
            String price = st.next();
            newtext = newtext.replace("$p", price);
            return newtext;
        } else if ("PLAYER_RESIGNED".equalsIgnoreCase(subject.trim())) {
            String newtext = ctx.getString(R.string.msg_PLAYER_RESIGNED);
            SimpleStringSplitter st = new SimpleStringSplitter(',');
            st.setString(body);
            // The PLAYER_RESIGNED body must hold at least three fields, filling "$pid", "$n" and
            // "$a" in that order.
            String playerId = st.next();
            newtext = newtext.replace("$pid", playerId);
            String name = st.next();
            newtext = newtext.replace("$n", name);
            String age = st.next();
            newtext = newtext.replace("$a", age);
            return newtext;
        } else if ("PLAYER_WILL_RESIGN".equalsIgnoreCase(subject.trim())) {
            String newtext = ctx.getString(R.string.msg_PLAYER_WILL_RESIGN);
            SimpleStringSplitter st = new SimpleStringSplitter(',');
            st.setString(body);
            String playerId = st.next();
            newtext = newtext.replace("$pid", playerId);
            String name = st.next();
            newtext = newtext.replace("$n", name);
            String age = st.next();
            newtext = newtext.replace("$a", age);
            String remainingDays = st.next();
            newtext = newtext.replace("$r", remainingDays);
            return newtext;
        } else if ("WEEKLY_TOURNAMENT".equalsIgnoreCase(subject.trim())) {
            String newtext = ctx.getString(R.string.msg_WEEKLY_TOURNAMENT);
            SimpleStringSplitter st = new SimpleStringSplitter(',');
            st.setString(body);

            // The single field is epoch milliseconds, shown as a short date and time in the
            // resources' configured locale.
            String date = st.next();
            newtext = newtext.replace("$d", formatDateTime(new Date(Long.parseLong(date)), ctx.getResources().getConfiguration().locale));
            return newtext;
        } else if ("BUDDY_INVITATION".equalsIgnoreCase(subject.trim())) {
            String newtext = ctx.getString(R.string.msg_BUDDY_INVITATION);
            SimpleStringSplitter st = new SimpleStringSplitter(',');
            st.setString(body);

            String teamId = st.next();
            newtext = newtext.replace("$id", teamId);
            String teamName = st.next();
            newtext = newtext.replace("$n", teamName);

            return newtext;
        } else if ("INSIGHT".equalsIgnoreCase(subject.trim())) {
            String newtext = "";

            SimpleStringSplitter st = new SimpleStringSplitter(',');
            st.setString(body);
            // The fields are op, player id, value and an optional type. If the player is not in
            // MyPlayersHolder's cache, the result is an empty string. An op other than "mindiff"
            // or "maxdiff" also leaves the template empty, so the replacements produce an empty
            // string.
            String op = st.next();

            long pid = Long.parseLong(st.next());
            Player p = MyPlayersHolder.getInstance().findCachedPlayer((int) pid);
            if (p != null) {
                int value = Integer.parseInt(st.next());
                String type = st.hasNext() ? st.next() : "";
                if ("mindiff".equalsIgnoreCase(op)) {
                    newtext = ctx.getString(R.string.msg_INSIGHT_MIN);
                }
                if ("maxdiff".equalsIgnoreCase(op)) {
                    newtext = ctx.getString(R.string.msg_INSIGHT_MAX);
                }
                newtext = newtext.replace("$n", p.getFirstname() + " " + p.getName()).replace("$p", Integer.toString(value)).replace("$q", type);
            }
            return newtext;
        } else if ("COUNTEROFFER".equalsIgnoreCase(subject.trim()) || "SENT: COUNTEROFFER".equalsIgnoreCase(subject.trim())) {
            String newtext = "";

            if ("COUNTEROFFER".equalsIgnoreCase(subject.trim())) {
                newtext = ctx.getString(R.string.msg_OFFER_BODY_COUNTEROFFER);
            }
            if ("SENT: COUNTEROFFER".equalsIgnoreCase(subject.trim())) {
                newtext = ctx.getString(R.string.msg_OFFER_BODY_SENT_COUNTEROFFER);
            }

            SimpleStringSplitter st = new SimpleStringSplitter(',');
            st.setString(body);
            // The player id is parsed only to advance the splitter; it must still be an integer.
            Integer playerId = Integer.parseInt(st.next());
            long sum = Long.parseLong(st.next());
            int teamId = Integer.parseInt(st.next());

            // The fourth field is skipped, so the counter sum is read from the fifth position.
            st.next();

            long counterSum = Long.parseLong(st.next());
            String playerName = st.next();

            // In this template, "$b" takes the original bid, "$n" the counter sum, and "$p" the
            // player name from the last field. A team id of 0 puts the localized "other club" text
            // in "$t"; any other id is looked up in TeamsCache.
            newtext = newtext.replace("$b", formatPrice(sum)).replace("$p", playerName).replace("$n", formatPrice(counterSum));
            String other = ctx.getString(R.string.other_club);
            newtext = newtext.replace("$t", teamId != 0 ? TeamsCache.getInstance().getTeam(teamId).getName() : other);

            return newtext;

        } else if ("OFFER".equalsIgnoreCase(subject.trim()) || "SENT: OFFER".equalsIgnoreCase(subject.trim())) {
            String newtext = ("");
            if ("OFFER".equalsIgnoreCase(subject.trim())) {
                newtext = ctx.getString(R.string.msg_OFFER_BODY);
            }
            if ("SENT: OFFER".equalsIgnoreCase(subject.trim())) {
                newtext = ctx.getString(R.string.msg_OFFER_BODY_SENT);
            }
            SimpleStringSplitter st = new SimpleStringSplitter(',');
            st.setString(body);
            long playerId = Long.parseLong(st.next());
            // By default, the player's value and name come from the cached player. When the player
            // is not cached, both start as empty strings.
            Player p = MyPlayersHolder.getInstance().findCachedPlayer((int) playerId);
            String value = p == null ? "" : formatPrice(p.getTransferFee());
            String name = p == null ? "" : p.getName();

            long sum = Long.parseLong(st.next());
            int bidderTeamId = Integer.parseInt(st.next());
            // Optional trailing fields are the bidder name, a value and a player name. When the
            // bidder name is present it fills "$n" directly, and bidderTeamId is set to 0 so
            // TeamsCache is not consulted. The later "$n" replacement then finds nothing left to
            // replace. Example: "7,500000,12,FC,900000,Name" shows FC, "900,000" and Name.
            if (st.hasNext()) {
                newtext = newtext.replace("$n", st.next());

                if (st.hasNext()) {
                    value = formatPrice(Long.valueOf(st.next()));
                    if (st.hasNext()) {
                        name = st.next();
                    }
                }
                bidderTeamId = 0;
            }

            newtext = newtext.replace("$b", formatPrice(sum)).replace("$p", name).replace("$v", value);
            String other = ctx.getString(R.string.other_club);
            newtext = newtext.replace("$n", bidderTeamId != 0 ? TeamsCache.getInstance().getTeam(bidderTeamId).getName() : other);

            return newtext;

        } else if ("PRESENT".equalsIgnoreCase(subject.trim())) {
            String newtext = (ctx.getString(R.string.msg_PRESENT));
            SimpleStringSplitter st = new SimpleStringSplitter(',');
            st.setString(body);

            // Only the first comma field is used, so any part of the present text after a comma is
            // lost.
            String text = st.next();
            newtext = newtext.replace("$t", text);
            return newtext;
        } else if ("PACK_PURCHASED".equalsIgnoreCase(subject.trim())) {
            String newtext;
            SimpleStringSplitter st = new SimpleStringSplitter(',');
            st.setString(body);
            // The PACK_PURCHASED body is item id, then item name. The id must parse as an integer,
            // and the raw item name is returned with no template around it.
            Integer itemId = Integer.valueOf(st.next());
            String itemName = st.next();
            newtext = itemName;
            return newtext;
        } else if ("APPLY".equalsIgnoreCase(subject.trim())) {
            String newtext = (ctx.getString(R.string.tc_approved));
            SimpleStringSplitter st = new SimpleStringSplitter(',');
            st.setString(body);

            // The APPLY body needs four fields, filling "$c", "$t", "$i" and "$p" in that order.
            String country = st.next();
            newtext = newtext.replace("$c", country);
            String targetCountry = st.next();
            newtext = newtext.replace("$t", targetCountry);
            String inhabitants = st.next();
            newtext = newtext.replace("$i", inhabitants);
            String position = st.next();
            newtext = newtext.replace("$p", position);
            return newtext;
        } else if ("BANKRUPT".equalsIgnoreCase(subject.trim())) {
            String newtext = (ctx.getString(R.string.msg_BANKRUPT));
            return newtext;
        } else if (subject.trim().startsWith("$")) {
            // A subject starting with "$" marks a body that carries several languages. The device
            // language is tried first, then English. If neither segment exists, the result is an
            // empty string.
            String message = extractLocalizedMessage(body, ctx.getResources().getConfiguration().locale.getLanguage());
            if (message.length() == 0)
                // fall back to english
                message = extractLocalizedMessage(body, "en");
            return message;
        }
        return body;
    }

    public static String getLocalizedMascotDescription(Context applicationContext, String description, String name, String validUntil) {
        String message = description;
        // A description starting with "$" is resolved like a multi-language message, falling back
        // to English. Plain descriptions are kept as they are.
        if (message.trim().startsWith("$")) {
            String tmp = extractLocalizedMessage(message, applicationContext.getResources().getConfiguration().locale.getLanguage());
            if (tmp.length() == 0)
                // fall back to english
                message = extractLocalizedMessage(message, "en");
            else
                message = tmp;
        }

        message = message.replace("$b", name);

        // An empty value or "0" means no end date. Any other value is parsed as epoch milliseconds
        // and appended in parentheses as a short date and time.
        if (TextUtils.isEmpty(validUntil) || "0".equals(validUntil)) {
            // no valid until date
        } else {
            message += " (" + GUITools.formatDateTime(new Date(Long.parseLong(validUntil)), applicationContext.getResources().getConfiguration().locale) + ")";
        }

        return message;
    }

    /**
     * converts the message subject into the correct language
     */
    public static String getLocalizedMessageSubject(Context ctx, String subject) {
        String newsubject = "";
        // A null subject yields an empty string. The other subjects are trimmed and mapped to
        // localized headers.
        if (subject == null) {
            newsubject = "";
        } else if ("PLAYER_SOLD".equalsIgnoreCase(subject.trim())) {
            newsubject = ctx.getResources().getText(R.string.msg_subject_PLAYER_SOLD).toString();
        } else if ("PLAYER_BUYED".equalsIgnoreCase(subject.trim())) {
            newsubject = ctx.getResources().getText(R.string.msg_subject_PLAYER_BUYED).toString();
        } else if ("REFUSAL".equalsIgnoreCase(subject.trim())) {
            newsubject = ctx.getResources().getText(R.string.msg_subject_REFUSAL).toString();
        } else if ("SENT: OFFER".equalsIgnoreCase(subject.trim())) {
            newsubject = ctx.getResources().getText(R.string.msg_subject_OFFER_SENT).toString();
        } else if ("SENT: COUNTEROFFER".equalsIgnoreCase(subject.trim())) {
            newsubject = ctx.getResources().getText(R.string.msg_subject_COUNTEROFFER_SENT).toString();
        } else if ("TOURNAMENT_WINNER".equalsIgnoreCase(subject.trim())) {
            newsubject = ctx.getResources().getText(R.string.msg_subject_TOURNAMENT_WINNER).toString();
        } else if ("TOURNAMENT_SECOND".equalsIgnoreCase(subject.trim())) {
            newsubject = ctx.getResources().getText(R.string.msg_subject_TOURNAMENT_SECOND).toString();
        } else if ("PLAYER_RESIGNED".equalsIgnoreCase(subject.trim())) {
            newsubject = ctx.getResources().getText(R.string.msg_subject_PLAYER_RESIGNED).toString();
        } else if ("PLAYER_WILL_RESIGN".equalsIgnoreCase(subject.trim())) {
            newsubject = ctx.getResources().getText(R.string.msg_subject_PLAYER_WILL_RESIGN).toString();
        } else if ("WEEKLY_TOURNAMENT".equalsIgnoreCase(subject.trim())) {
            newsubject = "KiO Universe Cup";
        } else if ("BUDDY_INVITATION".equalsIgnoreCase(subject.trim())) {
            newsubject = ctx.getResources().getText(R.string.msg_subject_BUDDY_INVITATION).toString();
        } else if ("OFFER".equals(subject.trim())) {
            newsubject = ctx.getResources().getText(R.string.msg_subject_OFFER).toString();
        } else if ("COUNTEROFFER".equals(subject.trim())) {
            newsubject = ctx.getResources().getText(R.string.msg_subject_COUNTEROFFER).toString();
        } else if ("INSIGHT".equals(subject.trim())) {
            newsubject = ctx.getResources().getText(R.string.COINVITE).toString();
        } else if ("PRESENT".equals(subject.trim())) {
            newsubject = ctx.getResources().getText(R.string.gift_message_header).toString();
        } else if ("PACK_PURCHASED".equals(subject.trim())) {
            newsubject = ctx.getResources().getText(R.string.pack_message_headerEng).toString();
        } else if ("APPLY".equals(subject.trim())) {
            newsubject = ctx.getResources().getText(R.string.tc_registration).toString();
        } else if ("BANKRUPT".equalsIgnoreCase(subject.trim())) {
            newsubject = ctx.getResources().getText(R.string.bankruptcy).toString();
        } else if (subject.trim().startsWith("$")) {
            String tmp = extractLocalizedMessage(subject, ctx.getResources().getConfiguration().locale.getLanguage());
            if (tmp.length() == 0)
                // fall back to english
                subject = extractLocalizedMessage(subject, "en");
            else
                subject = tmp;
            newsubject = subject;
        } else {
            newsubject = subject;
        }
        return newsubject;
    }

    /**
     * Splits on '$' and returns the text after the first segment that starts with the lowercase
     * language code followed by ':'. Example: "$en:Hello$de:Hallo" with "de" gives "Hallo". The
     * leading '$' produces an empty first segment, which never matches. Because '$' is the
     * separator, a message text cannot itself contain '$'.
     */
    private static String extractLocalizedMessage(String subject, String lng) {
        String msg = "";
        SimpleStringSplitter st = new SimpleStringSplitter('$');
        st.setString(subject.trim());

        while (st.hasNext()) {
            String t = st.next();
            if (t.startsWith(lng.toLowerCase() + ":"))
                return t.substring(lng.length() + 1);
        }
        return msg;
    }

    public static void resetFonts() {
        // Clearing all three fields and FontManager makes the next setter call run
        // FontManager.init again, picking up the current oldDesign() flag.
        typefaceRegular = null;
        typeface = null;
        typefaceBoard = null;
        FontManager.reset();
    }

    public static boolean isMessageWithActivationButton(String subject) {
        // Only BUDDY_INVITATION, compared case-insensitively after trimming, returns true. A null
        // subject throws NullPointerException.
        if ("BUDDY_INVITATION".equalsIgnoreCase(subject.trim())) {
            return true;
        }
        return false;
    }

    /**
     * The category arrays serve as display and sort orders for sortInventory. One type can belong
     * to several of them: PET_FAN_CLUB is in both personell and fans, and PET_SPONSORCONTRACT is
     * in paperwork, sponsoring and helper.
     */
    public static final String INVENTORY_CATEGORY_PERSONELL[] = { PET_SCOUT, PET_COACH, PET_ASSISTANT_COACH, PET_MASCOT, PET_ARCHIVIST, PET_FITNESSCOACH,
            PET_MENTAL_COACH, PET_WORKER, PET_SECRETARY, PET_CLAN_AGENT, PET_OTHER, PET_FAN_CLUB, PET_ANGRY_FANS };

    public static final String INVENTORY_CATEGORY_FANS[] = {
            PET_FAN_CLUB
    };

    public static final String INVENTORY_CATEGORY_STADIUM[] = { PET_SAUSAGESTAND, PET_FANSHOP, PET_RESTAURANT, PET_BEERSTAND, PET_CHIPSSTAND, PET_SLOTMACHINE, PET_VIP_BOX,
            PET_CATERING };

    public static final String INVENTORY_CATEGORY_INFRASTRUCTURE[] = { PET_BUILDING_SITE, PET_STADIUM, PET_ACADEMY, PET_TRAININGCENTER2, PET_TRAININGCENTER,
            PET_TRAININGFIELD, PET_OFFICE, PET_JET, PET_AIRPORT, PET_VILLA, PET_PARKINGDECK, PET_CARPARK, PET_TACTICS, PET_REFURBISHMENT };
    public static final String INVENTORY_CATEGORY_TROPHIES[] = { PET_KIOWORLDCUP, PET_WINTER_CUP, PET_WEEKLYCUP, PET_SOLARCUP, PET_KIOGALAXYCUP, PET_KIOCHAMPIONTROPHY,
            PET_LEAGUE_CUP, PET_CUP, PET_KIO_U21_CUP, PET_KIOSUPERCLANCUP, PET_KIOCLANCUP, PET_KIOTITANCUP, PET_KIOPLATINUMCUP, PET_KIOCUP, PET_KIOAMATEURCUP, PET_KIOJUNIORCUP,
            PET_REGIONAL_CUP_PLATINUM, PET_REGIONAL_CUP_SILVER, PET_REGIONAL_CUP_GOLD, PET_KIO_O32_CUP };

    public static final String INVENTORY_CATEGORY_PAPERWORK[] = {
            PET_DEBT, PET_ROOKIECONTRACT, PET_PLAYER_CONTRACT, PET_SPONSORCONTRACT, PET_TOURNAMENTACCESS, PET_LEAGUE_LICENSE, PET_PROLONGATION, PET_COLLECTIBLE,
            PET_TOURNAMENT_TICKET, PET_LEAGUE_CANCELLATION
    };

    public static final String INVENTORY_CATEGORY_OTHER[] = {
            PET_TRAININGCAMP, PET_PRESENT, PET_SURPRISE, PET_KIT_DESIGN, PET_WONDER_SOCKS, PET_CAMPAIGN, PET_ENERGYDRINK, PET_RELOCATION, PET_RENAME, PET_FLAGS, PET_EASTEREGG,
            PET_COACH_PULLOVER, PET_COACH_PULLOVER_ACTIVE, PET_CRYSTAL_BALL, PET_ROOKIE_POINT, PET_COACH_ACTION_POINT, PET_CONCENTRATED_FEED, PET_CONCENTRATED_FEED_ACTIVE, PET_MEGA_CHALLENGE,
            PET_RENAME_STADIUM, PET_RENAME_PLAYER, PET_FRIENDLYTOUR, PET_ROCK_CONCERT, PET_SURPRISEPACK, PET_CLAN_FOUNDATION, PET_TACTICS_ALMANAC, PET_CLAN_DELETION, PET_HAIRDRESSER, PET_BEER
    };

    /**
     * The boost entries here are built strings such as "Boost_enlightenment". They differ from the
     * plain PET_BOOST value, which is listed only in INVENTORY_CATEGORY_BOOSTS.
     */
    public static final String INVENTORY_CATEGORY_RARE[] = {
            PET_TREASURE, PET_ENLIGHTENMENT, PET_REVELATION, PET_SPECIALIST_TRAINING, PET_MAGIC_SHOES, PET_BOOST + "_enlightenment", PET_BOOST + "_protein", PET_SPONSOR_EVENT,
            PET_SPECIALIST_ERASER, PET_TEAM_EVENT, PET_TEAM_EVENT + "_active" };

    public static final String INVENTORY_CATEGORY_BOOSTS[] = { PET_BOOST };

    public static final String INVENTORY_CATEGORY_SPONSORING[] = {
            PET_CAMPAIGN, PET_SPONSORCONTRACT };

    public static final String INVENTORY_CATEGORY_CONTRACTS[] = {
            PET_PLAYER_CONTRACT };

    public static final String INVENTORY_CATEGORY_HELPER[] = {
            PET_ENERGYDRINK, PET_RENAME, PET_RENAME_PLAYER, PET_RENAME_STADIUM, PET_KIT_DESIGN, PET_PRESENT, PET_SURPRISE, PET_EASTEREGG, PET_SURPRISEPACK,
            PET_TOURNAMENTACCESS, PET_COACH_COURSE, PET_SPONSORCONTRACT, PET_DEBT, PET_COACH_PULLOVER, PET_HAIRDRESSER, PET_BEER
    };

    public static final String INVENTORY_CATEGORY_INFRA[] = {
            PET_STADIUM, PET_SAUSAGESTAND, PET_FANSHOP, PET_RESTAURANT, PET_BEERSTAND, PET_CHIPSSTAND, PET_VIP_BOX
    };

    /**
     * Keyed by lowercase category name. As a HashMap it has no defined iteration order. Its static
     * block comes after all the arrays in the text, so every array is already set when it is
     * stored.
     */
    public static final Map<String, String[]> CATEGORIES = new HashMap<String, String[]>();
    static {
        CATEGORIES.put("infrastructure", INVENTORY_CATEGORY_INFRASTRUCTURE);
        CATEGORIES.put("infra", INVENTORY_CATEGORY_INFRA);
        CATEGORIES.put("trophies", INVENTORY_CATEGORY_TROPHIES);
        CATEGORIES.put("personell", INVENTORY_CATEGORY_PERSONELL);
        CATEGORIES.put("stadium", INVENTORY_CATEGORY_STADIUM);
        CATEGORIES.put("fans", INVENTORY_CATEGORY_FANS);
        CATEGORIES.put("paperwork", INVENTORY_CATEGORY_PAPERWORK);
        CATEGORIES.put("other", INVENTORY_CATEGORY_OTHER);
        CATEGORIES.put("rare", INVENTORY_CATEGORY_RARE);
        CATEGORIES.put("boosts", INVENTORY_CATEGORY_BOOSTS);
        CATEGORIES.put("sponsoring", INVENTORY_CATEGORY_SPONSORING);
        CATEGORIES.put("contracts", INVENTORY_CATEGORY_CONTRACTS);
        CATEGORIES.put("helper", INVENTORY_CATEGORY_HELPER);
    }

    /**
     * sorts list of inventory items
     *
     * @param inventory
     *            list of items
     * @param order
     *            order as array of item type strings
     */
    public static void sortInventory(List<InventoryEntity> inventory, final String[] order) {
        // A null order leaves the list untouched.
        if (order == null) {
            // do not sort if no order is given
            return;
        }
        Collections.sort(inventory, new Comparator<InventoryEntity>() {
            public int compare(InventoryEntity e1, InventoryEntity e2) {
                // The order is the difference of the two types' positions in the order array. A
                // type missing from the array gets -1 and sorts before every listed type. Example
                // with order {"Scout","Coach"}: Coach (1) minus Scout (0) is 1, so Scout comes
                // first, and an unlisted type comes before both.
                int i = Arrays.asList(order).indexOf(e1.getPhysicalEntityType()) - Arrays.asList(order).indexOf(e2.getPhysicalEntityType());
                // Equal positions, including two unlisted types, are ordered by subtype when both
                // subtypes are non-null. Otherwise the comparator returns 0, and because
                // Collections.sort is stable, those items keep their original relative order.
                if (i == 0 && e1.getSubtype() != null && e2.getSubtype() != null) {
                    return e1.getSubtype().compareTo(e2.getSubtype());
                }
                return i;
            }
        });
    }

    public static String getCoachComment(Context ctx, int number, int variant) {
        String coachText = "";
        try {
            // Builds the key "coachcomment_<number>_<variant>", so (3, 2) looks up
            // "coachcomment_3_2". A missing key gives id 0 and the text stays empty.
            int coachId = ctx.getResources().getIdentifier("coachcomment_" + number + "_" + variant, "string", "de.elvevio.android.kickitout");
            if (coachId > 0) {
                coachText = ctx.getString(coachId);
            }
        } catch (Exception e) {
            // no coach message found for number
        }
        return coachText;
    }

    public static String getCoachComment(Context ctx, String fc) {
        String coachText = "";
        try {
            // Same lookup with a free-form suffix; a missing key is logged at debug level and an
            // empty string is returned.
            int coachId = ctx.getResources().getIdentifier("coachcomment_" + fc, "string", "de.elvevio.android.kickitout");
            if (coachId > 0) {
                coachText = ctx.getString(coachId);
            }
            else {
                Log.d("KiO", "not found: coachcomment_" + fc);
            }
        } catch (Exception e) {
            // no coach message found for number
        }
        return coachText;
    }

    public static boolean oldDesign() {
        // Returns the DESIGN_KIO5 flag from the private "KickItOutPrefs" preferences, or false
        // when the flag is absent. The typeface setters pass it to FontManager.init.
        SharedPreferences prefs = KickItOutApplication.getInstance().getSharedPreferences("KickItOutPrefs", Context.MODE_PRIVATE);
        return prefs.getBoolean("DESIGN_KIO5", false);
    }

    public static List<ExtNewsInfo> splitExtNews(List<String> me) {
        List<ExtNewsInfo> l = new ArrayList<>();
        for (String t : me) {
            ExtNewsInfo extNewsInfo = new ExtNewsInfo();
            // Each entry is split on '|'. The first piece is the news text, and up to five more
            // pieces fill imgType and then opt1 to opt4 in order. Missing pieces keep the
            // ExtNewsInfo defaults and extra pieces are ignored. Example: "Text|goal|12" sets news
            // "Text", imgType "goal" and opt1 "12".
            SimpleStringSplitter st = new SimpleStringSplitter('|');
            st.setString(t);
            extNewsInfo.news = st.next();
            if (st.hasNext()) extNewsInfo.imgType = st.next();
            if (st.hasNext()) extNewsInfo.opt1 = st.next();
            if (st.hasNext()) extNewsInfo.opt2 = st.next();
            if (st.hasNext()) extNewsInfo.opt3 = st.next();
            if (st.hasNext()) extNewsInfo.opt4 = st.next();
            l.add(extNewsInfo);
        }
        return l;
    }

    public static int getWeekdayCalRes(int ix) {
        int[] calendarDrawables = {R.drawable.calendar_mo_red, R.drawable.calendar_tu_red, R.drawable.calendar_we_red, R.drawable.calendar_th_red, R.drawable.calendar_fr_red,
                R.drawable.calendar_sa_red, R.drawable.calendar_su_red};
        // The index is one-based: 1 gives calendar_mo_red and 7 gives calendar_su_red. Any other
        // value throws ArrayIndexOutOfBoundsException.
        return calendarDrawables[ix - 1];
    }

    public static String getTournamentRoundName(Context ctx, int roundSize, int number, boolean knockout, boolean group, boolean twoLegs) {
        String roundName = "";
        // Knockout takes precedence over group. Round sizes 1, 2, 4, 8, 16 and 32 map to the final
        // through the last-64 names; any other size leaves the name empty.
        if (knockout) {
            if (roundSize == 1) {
                roundName = ctx.getText(R.string.final_round).toString();
            } else if (roundSize == 2) {
                roundName = ctx.getText(R.string.semifinal_round).toString();
            } else if (roundSize == 4) {
                roundName = ctx.getText(R.string.quarterfinal_round).toString();
            } else if (roundSize == 8) {
                roundName = ctx.getText(R.string.last16_round).toString();
            } else if (roundSize == 16) {
                roundName = ctx.getText(R.string.last32_round).toString();
            } else if (roundSize == 32) {
                roundName = ctx.getText(R.string.last64_round).toString();
            }
            if (twoLegs) {
                // With two legs, odd round numbers are first legs and even ones are second legs.
                // Example: size 2, number 3 gives the semifinal name followed by the first-leg
                // text.
                if (number % 2 == 1) {
                    roundName += " " + ctx.getString(R.string.first_leg);
                } else {
                    roundName += " " + ctx.getString(R.string.second_leg);
                }
            }
        } else if (group) {
            // Group rounds show the localized group word followed by the round number;
            // non-knockout, non-group rounds show the week word and number.
            roundName = ctx.getText(R.string.tournament_group) + " " + number;
        } else {
            roundName = ctx.getString(R.string.week) + " " + number;
        }
        return roundName;
    }

    public static void scaleContents(View root, View container) {
        // Scales root to fit inside container. Each axis ratio is computed and the smaller one is
        // used, so the content fits on both axes. Example: container 600x960 and root 1080x1920
        // give ratios of about 0.556 and 0.5, so the scale is 0.5. A root with zero width or
        // height makes the float division yield infinity or NaN.
        float xRatio = (float) container.getWidth() / root.getWidth();
        float yRatio = (float) container.getHeight() / root.getHeight();
        float scale = Math.min(xRatio, yRatio);
        scaleViewAndChildren(root, scale);
    }

    public static float getTextScale() {
        // The integer resource is read as a percentage, so a stored value of 90 gives 0.9.
        return 0.01f * KickItOutApplication.getInstance().getResources().getInteger(R.integer.stdtextsize);
    }

}
