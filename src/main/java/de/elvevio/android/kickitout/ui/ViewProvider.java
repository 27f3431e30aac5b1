package de.elvevio.android.kickitout.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.KickItOutApplication;
import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.transport.ImageDownloader;

/**
 * Base of the classes that build (createView) or refill (fillView) the view of one model object.
 * Resources are looked up through the application, so a provider needs no context of its own.
 */
public abstract class ViewProvider {

    public abstract View createView(LayoutInflater inflater);

    public abstract void fillView(View view);

    private static Context getContext() {
        // The application context outlives any activity, so holding a provider keeps no activity
        // alive.
        return KickItOutApplication.getInstance();
    }

    /**
     * The drawable resource with this name; null when there is none.
     */
    public static Drawable getDrawable(String name) {
        Context context = getContext();
        // getIdentifier returns 0 when no resource has this name.
        int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return resId == 0 ? null : context.getResources().getDrawable(resId);
    }

    /**
     * The drawable resource with this name, else the image of this name downloaded earlier from the
     * server. When neither exists, null is returned and the download starts in the background; the
     * listener gets the file path when it has ended.
     */
    public static Drawable getDrawable(final String name, final ImageDownloader.ImageLoaderListener listener) {
        Drawable drawable = getDrawable(name);
        if (drawable != null) {
            return drawable;
        }
        // The download lands in the same path that is looked up here, so the next call finds the
        // file.
        final String path = ImageDownloader.getDefaultFilePath(name);
        drawable = ImageDownloader.getDownloadedImage(getContext().getResources(), path);
        if (drawable == null) {
            // Every call that finds neither starts its own download thread.
            new Thread(() -> {
                try {
                    ImageDownloader.downloadFileTo(ImageDownloader.BASE_URL + "?image=" + name, path);
                    // The listener runs on this background thread; callers must move to the UI
                    // thread to touch views.
                    listener.onImageDownloaded(path);
                } catch (ConnectivityException e) {
                    // On failure the listener is never called, and the caller keeps whatever it
                    // showed.
                    Log.w("KiO", "could not download image " + name, e);
                }
            }).start();
        }
        return drawable;
    }

    /**
     * Shows the image (a file name like "clan1.png" or a drawable name) now or, when it has to be
     * downloaded first, as soon as it is there.
     */
    public static void fillWithDrawable(final BaseKickitoutActivity activity, final ImageView imageView, String image) {
        // "clan1.png" becomes "clan1". replace removes every ".png" in the name, not only the
        // ending.
        imageView.setImageDrawable(getDrawable(image.replace(".png", ""),
                path -> activity.runOnUiThread(() -> imageView.setImageDrawable(ImageDownloader.getDownloadedImage(activity.getResources(), path)))));
    }

    protected String getString(int resId) {
        return getContext().getString(resId);
    }

    /**
     * The string resource with this name; the name itself when there is none.
     */
    protected String getString(String name) {
        Context context = getContext();
        int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // Falls back to the raw name, so a missing key shows as the key itself instead of failing.
        return resId == 0 ? name : context.getString(resId);
    }

    protected int getColor(int resId) {
        return getContext().getResources().getColor(resId);
    }

    /**
     * Unknown trophies show the training ball.
     */
    protected Drawable getTrophyDrawable(String trophyId) {
        Drawable drawable = getDrawable(trophyId);
        if (drawable == null) {
            // This can still be null if the training ball drawable itself is missing.
            drawable = getDrawable("trainingball");
        }
        return drawable;
    }

    /**
     * Does nothing when the layout lacks the view, like the helpers below.
     */
    protected void fillTextView(View view, String text) {
        if (view != null) {
            ((TextView) view).setText(text);
        }
    }

    protected void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    protected void hideView(View parent, int viewId) {
        // parent must not be null; only the child may be missing.
        setVisibility(parent.findViewById(viewId), View.GONE);
    }
}
