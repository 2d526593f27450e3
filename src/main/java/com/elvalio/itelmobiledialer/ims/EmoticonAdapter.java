/*
 * Adapter for the emoticon pad. icons holds drawable resource ids, and this adapter is the click
 * listener for every cell. The position is stored as each view's tag, so insertEmoticon gets the
 * index into icons, not the drawable id.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/** The emoticon pad: tapping an emoticon adds its code to the message. */
final class EmoticonAdapter extends BaseAdapter implements View.OnClickListener {
	private final SendMessageActivity activity;
	private final List icons;

	EmoticonAdapter(SendMessageActivity activity, List icons) {
		this.activity = activity;
		this.icons = icons;
	}

	@Override
	public int getCount() {
		return icons.size();
	}

	@Override
	public Object getItem(int position) {
		return icons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused, and its image and tag are both replaced below, so nothing
		// carries over from its old position.
		ImageView view = convertView != null ? (ImageView) convertView : new ImageView(activity);
		// The list has no element type, so each entry must be an Integer resource id or this cast
		// fails.
		view.setImageResource((Integer) icons.get(position));
		view.setTag(position);
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view) {
		activity.insertEmoticon((Integer) view.getTag());
	}
}
