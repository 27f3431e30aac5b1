package de.elvevio.android.kickitout.ui;

import de.elvevio.android.kickitout.TabletActivity;

/**
 * The news card of the tablet home; it is filled like the team-info card of the phone screens.
 */
public class NewsViewProvider extends TeamInfoViewProvider {

    /**
     * Every argument goes unchanged to TeamInfoViewProvider.
     */
    public NewsViewProvider(Object o, String content, long opt, NewsClickedListener listener, TabletActivity activity,
                            boolean maySwipeLeft, boolean maySwipeRight) {
        super(o, content, opt, listener, activity, maySwipeLeft, maySwipeRight);
    }

    /**
     * Adds nothing to the parent's listener.
     */
    public interface NewsClickedListener extends TeamInfoViewProvider.NewsClickedListener {
    }
}
