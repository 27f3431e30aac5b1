/*
 * Shows the latest news as a vertical list of entries. update fetches the news and splits them
 * into ExtNewsInfo items, keeping the previous list when the connection fails. updateUI then
 * rebuilds the container from that list, choosing the left or right layout by index parity.
 * fillImage sets each entry's picture from its image type and its opt fields. Call update before
 * updateUI, or only the list held so far is shown.
 */
package de.elvevio.android.kickitout.ui;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvevio.android.kickitout.KioMagazineActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.game.LatestNewsHolder;
import de.elvevio.android.kickitout.model.ExtNewsInfo;
import de.elvevio.android.tools.FaceBitmapProducer;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.transport.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * The magazine: the latest news, each with its picture (a player face, a team emblem or a
 * drawable), alternating between the left and the right entry layout.
 */
public class KioMagazineController extends BaseController {
    /** index of the first entry; even indexes use the left layout */
    private final int firstIndex;
    /**
     * Starts empty, so updateUI before a successful update shows no entries.
     */
    private List<ExtNewsInfo> news = new ArrayList<>();

    public KioMagazineController(KioMagazineActivity activity, View root, int firstIndex) {
        super(activity, root);
        this.firstIndex = firstIndex;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void update() {
        try {
            // The whole list is replaced only when the fetch succeeds; a ConnectivityException
            // leaves the old list in place.
            news = GUITools.splitExtNews(LatestNewsHolder.getInstance().get());
        } catch (ConnectivityException e) {
            // the news shown before stay
        }
    }

    @Override
    public void updateUI() {
        ViewGroup container = (ViewGroup) root.findViewById(R.id.magazine_container);
        // Every call clears the container and inflates all entries again, so repeated calls never
        // duplicate entries.
        container.removeAllViews();
        int index = firstIndex;
        for (ExtNewsInfo extNewsInfo : news) {
            // The parity counts from firstIndex: with firstIndex 1 the first entry uses the right
            // layout, the second the left, and so on.
            View entry = activity.getLayoutInflater().inflate((index % 2) == 0 ? R.layout.item_pager_magazine_left : R.layout.item_pager_magazine_right, null);
            GUITools.setTypefaceByTag(entry);
            ((TextView) entry.findViewById(R.id.news_text)).setText(Html.fromHtml(extNewsInfo.news));
            fillImage((ImageView) entry.findViewById(R.id.ShownEventIcon), extNewsInfo);
            container.addView(entry);
            index++;
        }
    }

    private void fillImage(final ImageView imageView, ExtNewsInfo extNewsInfo) {
        // The type match ignores case. Any type other than these three leaves the image as the
        // layout defines it.
        if ("player".equalsIgnoreCase(extNewsInfo.imgType)) {
            imageView.setTag(R.id.player, 0);
            // opt2 holds comma-separated values that are split into an array, and opt3 and opt4
            // are passed unchanged.
            FaceBitmapProducer.fillFaceAsyncMini(activity, imageView, handler, 0, TextUtils.split(extNewsInfo.opt2, ","), extNewsInfo.opt3, extNewsInfo.opt4);
        } else if ("emblem".equalsIgnoreCase(extNewsInfo.imgType)) {
            // opt1 and opt4 must be decimal integers. The callback hands back a file path and sets
            // the image on the UI thread, because the downloader reports from elsewhere.
            ImageDownloader imageDownloader = new ImageDownloader(activity, Integer.parseInt(extNewsInfo.opt1), extNewsInfo.opt2, extNewsInfo.opt3,
                    Integer.parseInt(extNewsInfo.opt4), path -> runOnUiThread(() -> imageView.setImageDrawable(ImageDownloader.getDownloadedImage(activity.getResources(), path))));
            // Sets whatever the downloader holds right away; the callback replaces it once the
            // download has ended.
            imageView.setImageDrawable(imageDownloader.getDownloadedImage());
        } else if ("drawable".equalsIgnoreCase(extNewsInfo.imgType)) {
            // opt1 names the drawable to look up.
            imageView.setImageDrawable(activity.getDrawable(extNewsInfo.opt1));
        }
    }
}
