/*
 * Renders one news card whose picture and text depend on the runtime type of the object it wraps.
 * Arrow buttons and horizontal swipes ask the NewsClickedListener to switch news by -1 or +1, and
 * the two flags decide which directions are allowed. A tap on the text, the picture or the
 * function area reports the wrapped object and opt back to the same listener. createView only
 * inflates and scales the layout; fillView does all the binding.
 */
package de.elvevio.android.kickitout.ui;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.model.Achievement;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.KioNews;
import de.elvevio.android.kickitout.model.Match;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.Scenario;
import de.elvevio.android.kickitout.model.Special;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.model.Tournament;
import de.elvevio.android.kickitout.view.ArrowDrawable;
import de.elvevio.android.tools.AnimatedClickListener;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.tools.InventoryItemVisualizer;
import de.elvevio.android.tools.SwipeDetector;
import de.elvevio.android.tools.Weekday;
import de.elvevio.android.transport.ImageDownloader;

public class TeamInfoViewProvider extends ViewProvider {
    /**
     * The limit counts the HTML string, font tag included, not just the visible text.
     */
    private static final int KIONEWS_MAXLEN = 150;
    /**
     * The object's type selects the rendering branch in fillView. opt is passed back to the
     * listener unchanged.
     */
    private Object object;
    private BaseKickitoutActivity activity;
    private NewsClickedListener listener;
    private String content;
    private final boolean maySwipeLeft;
    private final boolean maySwipeRight;
    private final long opt;

    public TeamInfoViewProvider(Object o, String content, long opt, NewsClickedListener listener, BaseKickitoutActivity activity,
                                boolean maySwipeLeft, boolean maySwipeRight) {
        object=o;
        this.content=content;
        this.opt=opt;
        this.listener=listener;
        this.activity=activity;
        this.maySwipeLeft=maySwipeLeft;
        this.maySwipeRight=maySwipeRight;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        final View v = inflater.inflate(R.layout.teaminfopers, null);

        GUITools.scaleViewAndChildren(v);

        return v;

    }

    @Override
    public void fillView(View v) {

        //previous news
        ImageView iiv = (ImageView) v.findViewById(R.id.teaminfo_image_arrow_left);
        // maySwipeRight controls the left arrow and the previous (-1) direction; maySwipeLeft
        // controls the right arrow and +1.
        iiv.setVisibility(maySwipeRight?View.VISIBLE:View.GONE);
        iiv.setImageDrawable(new ArrowDrawable('W'));
        iiv.setOnClickListener(new AnimatedClickListener(activity, R.anim.flippage,
                () -> {
                    TeamInfoViewProvider.this.listener.onSwitchedNews(-1);
                }));

        iiv = (ImageView) v.findViewById(R.id.teaminfo_image_arrow_right);
        iiv.setVisibility(maySwipeLeft ? View.VISIBLE : View.GONE);
        iiv.setImageDrawable(new ArrowDrawable('E'));
        iiv.setOnClickListener(new AnimatedClickListener(activity, R.anim.flippage,
                () -> {
                    TeamInfoViewProvider.this.listener.onSwitchedNews(1);
                }));

        ImageView iv = (ImageView) v.findViewById(R.id.player_face);
        TextView tv = (TextView) v.findViewById(R.id.teaminfo_text);
        ViewGroup vg  = (ViewGroup) v.findViewById(R.id.player_function);
        GUITools.setTypefaceRegular(tv, activity.getAssets());


        // The picture shows by default and the function area stays hidden; only an unplayed Match
        // swaps the two.
        iv.setOnClickListener(onClickListener);
        vg.setOnClickListener(onClickListener);
        iv.setVisibility(View.VISIBLE);
        vg.setVisibility(View.GONE);


        // A left-to-right swipe asks for the previous item (-1) and a right-to-left swipe for the
        // next (+1), each only when its flag allows it. A tap reports the object just as a click
        // would.
        SwipeDetector swipeDetector = new SwipeDetector(new SwipeDetector.SwipeInterface() {
            @Override
            public void left2right(View v) {
                if(maySwipeRight)
                    listener.onSwitchedNews(-1);
            }

            @Override
            public void right2left(View v) {
                if(maySwipeLeft)
                    listener.onSwitchedNews(1);
            }

            @Override
            public void top2bottom(View v) {

            }

            @Override
            public void bottom2top(View v) {

            }

            @Override
            public void tap(View v) {
                if (listener != null) {
                    listener.onNewsClicked(object, opt);
                }
            }
        });
        tv.setOnTouchListener(swipeDetector);
        v.findViewById(R.id.teaminfopers).setOnTouchListener(swipeDetector);
        // These are separate ifs, not else-if, so if an object matched several types, each branch
        // would run in order and the last one would set the picture and text.
        if (object instanceof Player) {
            Player p = (Player) object;
            activity.fillImageViewWithPlayerFaceAsync(iv, p);
            // The text reads as first name, last name, age in parentheses, then the content, e.g.
            // "Ann Lee(24) - content".
            tv.setText(p.getFirstname() + " " + p.getName()
                    + "(" + p.getAge() + ") - " + content);
        }

        if (object instanceof InventoryEntity) {
            iv.setImageResource(new InventoryItemVisualizer(activity, (InventoryEntity) object).getDrawableResId());
            tv.setText(content);
        }
        // An Integer is taken as a drawable resource id for the picture.
        if (object instanceof Integer) {
            iv.setImageResource((Integer) object);
            tv.setText(content);
        }
        if (object instanceof Special) {
            Special s=(Special) object;

            // The picture name is "special_" plus the lowercased type, "_" and opt. When that
            // bitmap is not found, the generic "special" bitmap is used instead.
            BitmapDrawable imageByFilename = activity.getBitmapDrawable("special_" + s.getType().toLowerCase()+"_"+s.getOpt());
            if (imageByFilename == null) {
                iv.setImageDrawable(activity.getBitmapDrawable("special"));
            } else {
                iv.setImageDrawable(imageByFilename);
            }
            // If the special is neither active nor upcoming, the countdown stays empty and the
            // text starts with the line break. If both flags were true, the upcoming text would
            // win because it is set last.
            String countdown="";
            if(s.isCurrentlyActive()) {
                countdown = GUITools.addFontTagHighlight(getString(R.string.active_for)+" "+GUITools.formatTimespan(activity, s.getRemainingSeconds()));
            }
            if(s.isUpcoming()) {
                countdown = GUITools.addFontTagRed(getString(R.string.starting_in)+": "+GUITools.formatTimespan(activity, s.getRemainingSeconds()));
            }
            tv.setText(Html.fromHtml(countdown+"<br/>"+s.getDescription()));

        }
        if (object instanceof KioNews) {

            KioNews n=(KioNews) object;
            iv.setImageResource(R.drawable.ic_action_announcement);



            String newsItemText = GUITools.addFontTagHighlight(n.getTitle())+"<br/>" + n.getExcerpt();

            // When the title and excerpt exceed 150 characters, the string is cut at 150 and "..."
            // is appended before the HTML is parsed.
            if (newsItemText.length() > KIONEWS_MAXLEN) {
                newsItemText = newsItemText.substring(0, KIONEWS_MAXLEN) + "...";

            }

            tv.setText(Html.fromHtml(newsItemText));
        }
        if (object instanceof Match) {
            Match m = (Match) object;

            // Only an unplayed match changes the card: its content is parsed as HTML and the play
            // layout replaces the picture. A played match leaves both untouched.
            if (m != null && !m.isPlayed()) {
                tv.setText(Html.fromHtml(content));
                vg.setVisibility(View.VISIBLE);
                iv.setVisibility(View.GONE);
                vg.removeAllViews();
                View play = activity.getLayoutInflater().inflate(R.layout.teaminfopers_play, null);
                play.setVisibility(View.VISIBLE);
                vg.addView(play);

            }

        }
        if (object instanceof Achievement) {
            Achievement a = (Achievement) object;
            if (a != null) {
                // The status maps to the next tier: silver becomes gold, gold becomes platinum,
                // and any other status becomes silver. For example, id "GOALS" with status
                // "silver" loads "achievement_goals_gold".
                String silver_gold_platinum="silver";
                if("silver".equals(a.get("status"))) silver_gold_platinum="gold";
                else if("gold".equals(a.get("status"))) silver_gold_platinum="platinum";
                Drawable drawable=getDrawable("achievement_"+a.get("id").toLowerCase()+"_"+silver_gold_platinum);

                iv.setImageDrawable(drawable);

                tv.setText(content);
            }

        }
        if(object instanceof Tournament){
            Tournament t=(Tournament) object;
            Drawable trophyDrawable = getTrophyDrawable(t.getTrophyName());
            // Without a trophy drawable, a generic icon is shown.
            if(trophyDrawable!=null){
                iv.setImageDrawable(trophyDrawable);
            }else{
                iv.setImageResource(R.drawable.ic_action_important);

            }
            tv.setText(content);
        }
        if(object instanceof Weekday){
            Weekday w=(Weekday)object;
            // The first three letters of the enum constant's name, lowercased, pick the drawable;
            // a constant named MONDAY would load "calendar_mon".
            iv.setImageDrawable(getDrawable("calendar_"+w.name().substring(0, 3).toLowerCase()));
            tv.setText(content);
        }
        if (object instanceof Team) {
            Team t=(Team) object;

            // The team picture is whatever image ImageDownloader already has for this team id.
            // When it returns null, the picture is left as it was.
            BitmapDrawable bitmap = new ImageDownloader(activity, t.getId(), null).getDownloadedImage();
            if(bitmap!=null) {
                iv.setImageBitmap(bitmap.getBitmap());
            }

            tv.setText(content);
        }
        if (object instanceof Scenario) {
            Scenario s=(Scenario)object;
            Drawable bg=getDrawable("bg_scenario_" + s.getId());
            iv.setImageDrawable(bg);

            tv.setText(content);
        }
    }
    /**
     * Used for both the picture and the function area. Unlike the arrow handlers, it checks for a
     * null listener first.
     */
    private View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onNewsClicked(object, opt);
            }
        }
    };


    /**
     * onNewsClicked receives the wrapped object and opt; onSwitchedNews receives -1 for previous
     * and +1 for next.
     */
    public interface NewsClickedListener {
        void onNewsClicked(Object o, long opt);
        void onSwitchedNews(int direction);
    }


}
