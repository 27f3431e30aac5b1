package de.elvevio.android.transport;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import de.elvevio.android.kickitout.URLSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Loads images from the game server into files in the temp dir and decodes them: team emblems
 * (BASE_URL?emblem=&lt;teamId&gt;&amp;size=medium) and images by name (BASE_URL?image=&lt;name&gt;).
 */
public class ImageDownloader {

	public static final String BASE_URL = URLSettings.BASE_URL;

	private static final int TIMEOUT = 20000;

	/** Told the file path when a download has ended; runs on the download thread. */
	public interface ImageLoaderListener {
		void onImageDownloaded(String pathOrKey);
	}

	private final Resources resources;
	private final String url;
	private final String path;
	private final ImageLoaderListener listener;

	/** the emblem of a team */
	public ImageDownloader(Context context, long teamId, ImageLoaderListener listener) {
		// The file name holds only the team id, so purgeEmblemImage can find it. A changed emblem
		// is fetched again only after a purge.
		this(context, BASE_URL + "?emblem=" + teamId + "&size=medium", "emblem_" + teamId, listener);
	}

	/** a team emblem in the given colours and form (news) */
	public ImageDownloader(Activity activity, int teamId, String color1, String color2, int emblem,
			ImageLoaderListener listener) {
		// Emblem and team id enter the file name as they are, the colours only through the hash of
		// their concatenation, so each variant gets its own file.
		this(activity, BASE_URL + "?emblem=" + teamId + "&size=medium&color1=" + CsvClient.encode(color1) + "&color2="
				+ CsvClient.encode(color2) + "&form=" + emblem, "emblem_" + teamId + "_" + emblem + "_"
				+ (color1 + color2).hashCode(), listener);
	}

	/** tactical setup picture number idx */
	public ImageDownloader(Activity activity, ImageLoaderListener listener, int idx) {
		this(activity, BASE_URL + "?image=tactical_setup_" + idx, "tactical_setup_" + idx, listener);
	}

	private ImageDownloader(Context context, String url, String name, ImageLoaderListener listener) {
		this.resources = context.getResources();
		this.url = url;
		this.path = getDefaultFilePath(name);
		this.listener = listener;
	}

	/**
	 * The image when it was downloaded before. Otherwise null, and the download starts in the
	 * background; the listener, if any, is told when it has ended.
	 */
	public BitmapDrawable getDownloadedImage() {
		// A file that exists but does not decode counts as missing and is fetched again.
		BitmapDrawable image = getDownloadedImage(resources, path);
		if (image == null) {
			// Every call that finds no file starts a new download, even for an image already being
			// fetched.
			new Thread(() -> {
				try {
					downloadFileTo(url, path);
					// The listener hears only of success. A failure is just logged, and the next
					// call tries again.
					if (listener != null)
						listener.onImageDownloaded(path);
				} catch (ConnectivityException e) {
					Log.w("KiO", "could not download " + url, e);
				}
			}).start();
		}
		return image;
	}

	public static String getDefaultFilePath(String name) {
		// The same name always gives the same path, which is how an earlier download is found.
		return new File(System.getProperty("java.io.tmpdir"), name + ".png").getPath();
	}

	/** Blocking download of url into the file path. */
	public static void downloadFileTo(String url, String path) {
		// The whole body is held in memory first. A failed request throws before the file is
		// opened, so an older file stays as it was.
		byte[] data = CsvClient.request(url, null, TIMEOUT);
		try {
			FileOutputStream out = new FileOutputStream(path);
			out.write(data);
			out.close();
		} catch (IOException e) {
			throw new ConnectivityException("could not save " + path, e);
		}
	}

	/** the image in the file path; null when there is none */
	public static BitmapDrawable getDownloadedImage(Resources res, String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		return bitmap == null ? null : new BitmapDrawable(res, bitmap);
	}

	public static void purgeEmblemImage(long teamId) {
		// The result of delete is ignored, so a missing file is no error.
		new File(getDefaultFilePath("emblem_" + teamId)).delete();
	}
}
