/*
 * setViewPager builds TextView tabs inside the inner TabStrip and registers a PageListener. After
 * that the pager drives everything. Each scroll or selection stores the page and fraction in
 * TabStrip, which redraws the underline, and scrolls this view so the tab's left edge moves with
 * the page.
 */
package com.ralviza.chat.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs over a ViewPager, one per page, titled with the adapter's page titles. Tapping a
 * tab shows its page; the selected tab is underlined, the line follows the pages as they slide and
 * the row scrolls sideways when the tabs are wider than the screen.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Colour of the underline drawn under the selected tab.
     */
    private static final int INDICATOR_COLOR = 0xFF33B5E5;
    /**
     * Height of the underline in dp, turned into pixels with dp() at every draw.
     */
    private static final int INDICATOR_HEIGHT_DP = 3;
    /**
     * Padding on all four sides of each tab, in dp.
     */
    private static final int TAB_PADDING_DP = 16;

    /**
     * The only child of this scroll view, since a HorizontalScrollView takes just one. Every tab
     * goes inside it.
     */
    private final TabStrip tabStrip;
    /**
     * Set by setViewPager. Tab clicks use it, and no tab exists before it is set.
     */
    private ViewPager viewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabStrip = new TabStrip(context);
        // A WRAP_CONTENT width lets the strip grow wider than the screen, which is what makes the
        // row scrollable.
        addView(tabStrip, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Builds one tab per page of the pager's adapter, which must be set before this is called.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Old tabs are removed, so a second call rebuilds the row instead of appending to it.
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // Computed once and used for every tab.
        int padding = dp(TAB_PADDING_DP);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setAllCaps(true);
            tab.setPadding(padding, padding, padding, padding);
            tab.setText(adapter.getPageTitle(i));
            // Each tab keeps its own index, so a click selects exactly that page.
            tab.setOnClickListener(new TabClickListener(i));
            tabStrip.addView(tab, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        // Registered after the tabs exist, because the listener indexes into them.
        viewPager.addOnPageChangeListener(new PageListener());
        // Draws the line under the current page at once, without waiting for a scroll; for
        // example, a pager already on page 2 gets its line under the third tab.
        tabStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
    }

    /**
     * Converts dp to pixels by screen density and truncates; for example, 3 dp at density 2.75
     * gives 8.25, cast to 8 px.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * Scrolls so the left edge of the view sits at the tab's left edge plus the given fraction of
     * its width; for example, a tab at 200 px that is 100 px wide, with offset 0.5, gives a scroll
     * of 250. HorizontalScrollView clamps values past the end.
     */
    private void scrollToTab(int position, float offset) {
        if (position < 0 || position >= tabStrip.getChildCount()) return;
        View tab = tabStrip.getChildAt(position);
        scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()), 0);
    }

    private class TabClickListener implements OnClickListener {
        final int position;

        TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The pager then reports its scrolls and the selection through PageListener, and that
            // is what moves the line.
            viewPager.setCurrentItem(position);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        /**
         * positionOffset runs from 0 toward 1 as the page slides toward position + 1. The same
         * values drive both the line and the scroll.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabStrip.onPageScrolled(position, positionOffset);
            scrollToTab(position, positionOffset);
        }

        /**
         * Snaps the line and the scroll to the selected tab with no offset.
         */
        @Override
        public void onPageSelected(int position) {
            tabStrip.onPageScrolled(position, 0f);
            scrollToTab(position, 0f);
        }

        /**
         * The line is moved by onPageScrolled; the scroll state itself changes nothing here.
         */
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * The row holding the tabs; it draws the line under the selected tab.
     */
    private class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        /**
         * The tab the line is under, and how far (0 to 1) it has slid toward the next tab.
         */
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this call the line would never be
            // drawn.
            setWillNotDraw(false);
            indicatorPaint.setColor(INDICATOR_COLOR);
        }

        void onPageScrolled(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            // invalidate schedules onDraw with the new values.
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Guards against a position past the last tab; for example, before any tab is added,
            // position 0 with no children draws nothing.
            if (selectedPosition >= getChildCount()) return;
            View selected = getChildAt(selectedPosition);
            float left = selected.getLeft();
            float right = selected.getRight();
            // While sliding, the line lies between the current tab and the next one.
            if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
                View next = getChildAt(selectedPosition + 1);
                // A linear blend; for example, current tab 0–100 px, next tab 100–250 px and
                // offset 0.4 give left = 0.4·100 + 0.6·0 = 40 and right = 0.4·250 + 0.6·100 = 160.
                left = selectionOffset * next.getLeft() + (1f - selectionOffset) * left;
                right = selectionOffset * next.getRight() + (1f - selectionOffset) * right;
            }
            int height = getHeight();
            // The line lies along the bottom of the strip.
            canvas.drawRect(left, height - dp(INDICATOR_HEIGHT_DP), right, height, indicatorPaint);
        }
    }
}
