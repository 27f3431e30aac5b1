/*
 * Serves ViewPager pages that each wrap one ListView over their own ListAdapter, all sharing one
 * item click listener. Pages are kept as adapter/title records. replaceListPageAdapter swaps a
 * record's adapter and title, then notifies. Because getItemPosition always returns POSITION_NONE,
 * the pager destroys and rebuilds its pages, and each rebuilt ListView is bound to the record's
 * current adapter.
 */
package de.elvevio.android.kickitout.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Pages that are each one ListView over a list adapter. A page's callback (may be null) gets the
 * ListView when the pager creates it.
 */
public class ListPagerAdapter extends PagerAdapter {
	private final Context context;
	/**
	 * Shared by the ListViews of all pages, so the listener must tell pages apart by the
	 * AdapterView it receives.
	 */
	private final AdapterView.OnItemClickListener listener;
	private final List<Page> pages = new ArrayList<Page>();

	private static class Page {
		private ListAdapter adapter;
		private String title;
		private final Consumer<ListView> onCreated;

		Page(ListAdapter adapter, String title, Consumer<ListView> onCreated) {
			this.adapter = adapter;
			this.title = title;
			this.onCreated = onCreated;
		}
	}

	public ListPagerAdapter(Context context, AdapterView.OnItemClickListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void addPage(ListAdapter adapter, String title, Consumer<ListView> onCreated) {
		pages.add(new Page(adapter, title, onCreated));
	}

	public boolean containsPageWithAdapter(ListAdapter adapter) {
		for (Page page : pages) {
			// Compares by identity, not equals, matching how replaceListPageAdapter finds pages.
			if (page.adapter == adapter) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The page of oldAdapter shows newAdapter under the new title from now on.
	 */
	public void replaceListPageAdapter(ListAdapter oldAdapter, ListAdapter newAdapter, String title) {
		for (Page page : pages) {
			if (page.adapter == oldAdapter) {
				// Every page holding oldAdapter is changed, not just the first one.
				page.adapter = newAdapter;
				page.title = title;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return pages.get(position).title;
	}

	/**
	 * Pages are rebuilt on every change, so a replaced adapter is shown.
	 */
	@Override
	public int getItemPosition(Object object) {
		// Every page counts as changed, so notifyDataSetChanged recreates all live pages, and a
		// swapped adapter is shown at once.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Page page = pages.get(position);
		ListView listView = new ListView(context);
		// A hint of 0 makes the list draw no solid cache colour while scrolling, so the
		// container's background shows through.
		listView.setCacheColorHint(0);
		listView.setOnItemClickListener(listener);
		listView.setAdapter(page.adapter);
		if (page.onCreated != null) {
			// Runs after the adapter and listener are set, so the callback sees a fully set up
			// ListView.
			page.onCreated.accept(listView);
		}
		container.addView(listView);
		return listView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only the view is dropped; the page record keeps its adapter for the next
		// instantiateItem.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
