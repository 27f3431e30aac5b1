package de.elvevio.android.kickitout.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Pages that are plain containers: a page's fill callback puts its content into the empty
 * container when the pager creates the page, and its update callback (may be null) refreshes
 * that content on notifyDataSetChanged.
 */
public class ContainerPagerAdapter extends PagerAdapter {
	private final Context context;
	private final List<Page> pages = new ArrayList<Page>();

	private static class Page {
		private final String title;
		private final Consumer<ViewGroup> fill;
		private final Consumer<View> update;
		/**
		 * Set only while the pager holds the page: from instantiateItem until destroyItem.
		 */
		private View view;

		Page(String title, Consumer<ViewGroup> fill, Consumer<View> update) {
			this.title = title;
			this.fill = fill;
			this.update = update;
		}
	}

	/**
	 * The main menu passes itself for both; the pages are built with the context.
	 */
	public ContainerPagerAdapter(Context context, Activity activity) {
		this.context = context;
	}

	public void addPage(String title, Consumer<ViewGroup> fill, Consumer<View> update) {
		pages.add(new Page(title, fill, update));
	}

	@Override
	public void notifyDataSetChanged() {
		// Only pages the pager currently holds are updated; a destroyed page is filled anew when
		// it comes back.
		for (Page page : pages) {
			if (page.view != null && page.update != null) {
				page.update.accept(page.view);
			}
		}
		// getItemPosition keeps its default POSITION_UNCHANGED, so held pages are not rebuilt; the
		// update callbacks above are what refresh them.
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return pages.get(position).title;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Page page = pages.get(position);
		// A fresh container each time, so fill always starts from an empty one.
		FrameLayout view = new FrameLayout(context);
		page.fill.accept(view);
		page.view = view;
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		pages.get(position).view = null;
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
