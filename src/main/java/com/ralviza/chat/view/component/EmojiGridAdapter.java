/*
 * Backs one grid of EmojiView with a fixed array of codes. Count, item and id all come from the
 * array index. Each cell is a single ImageView that is created once and then reused through
 * convertView.
 */
package com.ralviza.chat.view.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralviza.chat.android.AndroidUtilities;
import com.ralviza.chat.android.Emoji;

/**
 * One page of the emoji panel. Each cell draws the emoji's big drawable; the item is its code.
 */
class EmojiGridAdapter extends BaseAdapter {
	final Context context;
	final String[] codes;

	EmojiGridAdapter(Context context, String[] codes) {
		this.context = context;
		this.codes = codes;
	}

	@Override
	public int getCount() {
		return codes.length;
	}

	@Override
	public Object getItem(int position) {
		return codes[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, since the array never changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because this adapter only ever creates ImageViews for the grid to hand
		// back.
		ImageView cell = (ImageView) convertView;
		if (cell == null) {
			cell = new ImageView(context);
			// Each cell spans its column and is 45 dp tall, the same as the column width EmojiView
			// sets.
			cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(45)));
			// The drawable has no size of its own: it fills the cell and draws the emoji centred.
			cell.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		// The drawable and the description are set on every call, because a reused cell still
		// shows the previous code.
		cell.setImageDrawable(Emoji.getEmojiBigDrawable(codes[position]));
		cell.setContentDescription(codes[position]);
		return cell;
	}
}
