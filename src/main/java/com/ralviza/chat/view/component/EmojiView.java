/*
 * Builds every grid eagerly in the constructor, each with auto-fit columns of 45 dp, and hands
 * them to the pager. The view is the click listener for every grid and for the backspace key, and
 * sends both to the single listener field. While attached to a window, it observes
 * NotificationCenter id 29 and then invalidates all grids so they redraw.
 */
package com.ralviza.chat.view.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ralviza.chat.R;
import com.ralviza.chat.android.AndroidUtilities;
import com.ralviza.chat.android.Emoji;
import com.ralviza.chat.android.NotificationCenter;
import com.ralviza.chat.android.NotificationObserver;

import java.util.ArrayList;

/**
 * The emoji panel: one grid per page of Emoji.emojiPages in a ViewPager, and a backspace
 * key under it. Taps go to the Listener set with setListener.
 */
public class EmojiView extends LinearLayout implements NotificationObserver, View.OnClickListener,
		AdapterView.OnItemClickListener {

	public interface Listener {
		void onBackspace();

		void onEmojiSelected(String symbol);
	}

	/**
	 * May be null, in which case taps are ignored.
	 */
	private Listener listener;
	final ArrayList<GridView> grids = new ArrayList<GridView>();

	public EmojiView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(getResources().getColor(R.color.media_emoji_background));
		inflate(context, R.layout.emoji_view, this);

		for (int page = 0; page < Emoji.emojiPages.length; page++) {
			GridView grid = new GridView(context);
			grid.setColumnWidth(AndroidUtilities.dp(45));
			grid.setNumColumns(GridView.AUTO_FIT);
			grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			grid.setAdapter(new EmojiGridAdapter(context, Emoji.emojiPages[page]));
			// Every grid shares this view as item listener, so onItemClick reads the code from the
			// parent it is given.
			grid.setOnItemClickListener(this);
			grids.add(grid);
		}
		ViewPager pager = findViewById(R.id.emoji_pager);
		pager.setAdapter(new EmojiPagerAdapter(grids));
		findViewById(R.id.emoji_backspace).setOnClickListener(this);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A sheet decoded while the panel shows is drawn as soon as it is ready.
		NotificationCenter.getInstance().addObserver(this, 29);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Pairs with the registration in onAttachedToWindow, so a detached panel receives no
		// notifications.
		NotificationCenter.getInstance().removeObserver(this, 29);
		super.onDetachedFromWindow();
	}

	@Override
	public void onNotification(int id, Object... args) {
		if (id == 29) {
			for (GridView grid : grids) {
				// invalidateViews makes each grid rebuild its cells through getView, which fetches
				// the drawables again.
				grid.invalidateViews();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			// Only the backspace key registers this view as click listener, so every click here is
			// a backspace.
			listener.onBackspace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (listener != null) {
			// getItemAtPosition returns the adapter's item, the code string, so the cast holds.
			listener.onEmojiSelected((String) parent.getItemAtPosition(position));
		}
	}
}
