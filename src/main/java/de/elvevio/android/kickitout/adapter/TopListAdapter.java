/*
 * Shows one ranking of teams. Each row is inflated from the given layout, its typefaces are set by
 * tag, and it is filled with the team's "place" field plus a dot, the name and Q. The emblem view
 * loads the team's emblem type, two colours and stars. It carries the team id as a tag and passes
 * clicks to the listener set with setOnClickListener.
 */
package de.elvevio.android.kickitout.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.model.TeamAndPlace;
import de.elvevio.android.kickitout.view.EmblemView;
import de.elvevio.android.tools.GUITools;

import java.util.Collections;
import java.util.List;

/**
 * One top list (a type of Settings.TOP_LIST_TYPES): place, emblem, name and Q of each team. The
 * emblem carries the team id (Integer) under the tag key 2131296555 and goes to the click
 * listener.
 */
public class TopListAdapter extends BaseAdapter {
	/**
	 * A listener that receives the emblem view can read the team id with getTag under this same
	 * key.
	 */
	private static final int TAG_TEAM_ID = 2131296555;

	private final BaseKickitoutActivity activity;
	private final int resource;
	/**
	 * Empty until setTopList is called, so the list shows no rows before data arrives.
	 */
	private List<TeamAndPlace> topList = Collections.emptyList();
	private String topListType;
	private int markerOffset;
	private View.OnClickListener onClickListener;

	public TopListAdapter(BaseKickitoutActivity activity, int resource) {
		this.activity = activity;
		this.resource = resource;
	}

	/**
	 * Only swaps the list; observers are not notified here.
	 */
	public void setTopList(List<TeamAndPlace> topList) {
		this.topList = topList;
	}

	public void setTopListType(String topListType) {
		this.topListType = topListType;
	}

	public void setMarkerOffset(int markerOffset) {
		this.markerOffset = markerOffset;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	@Override
	public int getCount() {
		return topList.size();
	}

	@Override
	public TeamAndPlace getItem(int position) {
		return topList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TeamAndPlace team = getItem(position);
		View view = LayoutInflater.from(activity).inflate(resource, parent, false);
		// Applied to the whole inflated row before any of its texts are filled in.
		GUITools.setTypefaceByTag(view);
		((TextView) view.findViewById(R.id.position)).setText(team.get("place") + ".");
		((TextView) view.findViewById(R.id.name)).setText(team.getName());
		((TextView) view.findViewById(R.id.q)).setText(Integer.toString(team.getQ()));
		EmblemView emblem = (EmblemView) view.findViewById(R.id.teamEmblem);
		emblem.loadEmblem(team.getEmblemType(), team.get("color1"), team.get("color2"), team.getStars());
		emblem.setTag(TAG_TEAM_ID, team.getId());
		emblem.setOnClickListener(onClickListener);
		return view;
	}
}
