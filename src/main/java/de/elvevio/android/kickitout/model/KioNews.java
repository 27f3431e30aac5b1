package de.elvevio.android.kickitout.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A news post of the newsfeed (JSON: id, title, content as HTML, excerpt, date in epoch ms,
 * categories as an array of names).
 */
public class KioNews {

	private final String id;
	private final String title;
	private final String content;
	private final String excerpt;
	private final Date date;
	private final List<String> categories = new ArrayList<String>();

	public KioNews(JSONObject json) {
		// org.json's opt methods do not throw: a missing text reads empty and a missing date reads
		// 0, the epoch start.
		id = json.optString("id");
		title = json.optString("title");
		content = json.optString("content");
		excerpt = json.optString("excerpt");
		date = new Date(json.optLong("date"));
		JSONArray cats = json.optJSONArray("categories");
		// Without categories the list stays empty.
		if (cats != null) {
			for (int i = 0; i < cats.length(); i++) categories.add(cats.optString(i));
		}
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getExcerpt() {
		return excerpt;
	}

	public Date getDate() {
		return date;
	}

	public List<String> getCategories() {
		// The list itself is returned, so changes made by the caller show in this news.
		return categories;
	}
}
