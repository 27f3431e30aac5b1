/*
 * Downloads the news feed as JSON and keeps at most three entries from the last ten days, taken in
 * feed order, whose categories include the name chosen by the device language. fetchObject
 * supplies this list to the CacheableObjectHolder base class, and getInstance creates the single
 * holder on first use.
 */
package de.elvevio.android.kickitout.game;

import android.util.Log;

import de.elvevio.android.kickitout.KickItOutApplication;
import de.elvevio.android.kickitout.URLSettings;
import de.elvevio.android.kickitout.model.KioNews;
import de.elvevio.android.transport.JSONDownloader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KioNewsHolder extends CacheableObjectHolder<List<KioNews>> {

	protected static KioNewsHolder instance;
	
	public static KioNewsHolder getInstance() {
		if (instance==null) {
			instance = new KioNewsHolder();
		}
		return instance;
	}

	@Override
	protected List<KioNews> fetchObject() {
		List<KioNews> result=new ArrayList<KioNews>();
		JSONDownloader dl=new JSONDownloader();
		try {
			JSONArray response = dl.makeHttpRequest(URLSettings.BASE_URL + "?f=getLatestNews&newsfeed=1", Collections.<String,String>emptyMap());
			// A null response yields an empty list.
			if (response==null) return result;
			Log.d("KiO","found "+response.length()+" newsfeed entries");
			String catToUse="News";
			// A German locale selects the category "Neues"; every other locale uses "News".
			if ("de".equalsIgnoreCase(KickItOutApplication.getInstance().getResources().getConfiguration().locale.getLanguage())) 
				catToUse="Neues";
			Date now = new Date();
			int count=0;
			for (int i=0;i<response.length();i++) {
				JSONObject newsJson = response.optJSONObject(i);
				KioNews news = new KioNews(newsJson);
				if (news.getCategories().contains(catToUse)) {
					Date dat = news.getDate();
					// only news from the last 10 days
					if (now.getTime()-dat.getTime()<1000*60*60*24*10) {
						result.add(news);
						count++;
						if (count>=3) break;
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including one caused by a malformed entry, is logged, and the entries
			// collected so far are still returned.
			Log.d("KiO", "could not load JSON newsfeed",e);
		}
		return result;
	}
}
