package de.elvevio.android.kickitout.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.elvevio.android.kickitout.view.EmblemView;

/**
 * The emblem pictures (on the chosen shape) or the emblem shapes, drawn in the kit colours. An
 * emblem type is shape * 100 + picture; the spinner position is the picture or the shape.
 */
public class EmblemViewAdapter extends BaseAdapter {
	public enum Type {
		PICS, SHAPES
	}

	/** the patterns and shapes EmblemView draws */
	private static final int PICS_COUNT = 5;
	private static final int SHAPES_COUNT = 4;

	private final Context context;
	private String color1;
	private String color2;
	private final Type type;
	private int shapeType;
	private final int stars;

	public EmblemViewAdapter(Context context, int resource, String color1, String color2, Type type, int shapeType,
			int stars) {
		this.context = context;
		this.color1 = color1;
		this.color2 = color2;
		this.type = type;
		this.shapeType = shapeType;
		this.stars = stars;
	}

	public void setColor1(String color1) {
		this.color1 = color1;
	}

	public void setColor2(String color2) {
		this.color2 = color2;
	}

	public void setShapeType(int shapeType) {
		// No notify here; this and the colour setters take effect once the caller notifies.
		this.shapeType = shapeType;
	}

	@Override
	public int getCount() {
		return type == Type.PICS ? PICS_COUNT : SHAPES_COUNT;
	}

	@Override
	public Integer getItem(int position) {
		// PICS with shapeType 3: positions 0 to 4 give 300 to 304. SHAPES: position 2 gives 200,
		// picture 0.
		return type == Type.PICS ? shapeType * 100 + position : position * 100;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EmblemView view = new EmblemView(context, null);
		view.loadEmblem(getItem(position), color1, color2, stars);
		return view;
	}
}
