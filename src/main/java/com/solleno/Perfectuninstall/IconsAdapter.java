package com.solleno.Perfectuninstall;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Adapter for the three lists of MainActivity: SimpleAdapter binds the texts, and getView sets the
 * row's icon itself, since the value under the first from key is a Bitmap, which SimpleAdapter
 * cannot put into an ImageView.
 */
public class IconsAdapter extends SimpleAdapter {
	private int[] mTo;
	private String[] mFrom;
	private List<Map<String, Object>> mData;

	public IconsAdapter(Context context, List<Map<String, Object>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		mTo = to;
		mFrom = from;
		mData = data;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		ImageView img = (ImageView) v.findViewById(mTo[0]);
		img.setImageBitmap((Bitmap) mData.get(position).get(mFrom[0]));
		return v;
	}
}
