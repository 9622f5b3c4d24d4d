/*
 * Lays each adapter item out as a full-width page, side by side, and shows one page at a time
 * through the horizontal scroll offset, so page i spans x from i·width to (i+1)·width. setAdapter
 * and the data-set observer build the child views and keep current in range. onInterceptTouchEvent
 * claims a gesture once it passes the touch slop, onTouchEvent drags the offset, and on release it
 * picks a page for snapToPage. snapToPage starts the Scroller, which computeScroll advances frame
 * by frame, while current, the Scroller and the optional FlowIndicator are shared by these paths.
 */
package com.lorranix.android.widget.pagescroll;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

/**
 * Horizontal pager: one adapter view a page, full width, switched by a sideways swipe.
 */
public class ViewFlow extends ViewGroup {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter adapter;
	private int current = 0;
	private FlowIndicator indicator;
	private final Scroller scroller;
	private final int touchSlop;
	private float downX, lastX;
	private boolean dragging = false;

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// each page is bound again; a view the adapter returns in place of the old one
			// replaces it, pages are added or dropped to match the count
			for (int i = 0; i < adapter.getCount(); i++) {
				View old = i < getChildCount() ? getChildAt(i) : null;
				View page = adapter.getView(i, old, ViewFlow.this);
				if (page != old) {
					if (old != null) {
						removeViewAt(i);
					}
					addView(page, i, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				}
			}
			while (getChildCount() > adapter.getCount()) {
				removeViewAt(getChildCount() - 1);
			}
			// With an empty adapter min gives -1 and max lifts it to 0, so current is 0 whenever
			// there are no pages.
			current = Math.max(0, Math.min(current, getChildCount() - 1));
		}
	};

	/**
	 * The adapter must not be null, since its observer is registered at once; the previous
	 * adapter's observer is removed first so its changes no longer rebuild these pages.
	 */
	public void setAdapter(Adapter adapter, int initialPosition) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		current = Math.max(0, Math.min(initialPosition, getChildCount() - 1));
		// If this runs before layout, getWidth() is 0 and the offset stays 0; the first changed
		// layout then moves to current·width, e.g. initialPosition 2 with 480 px pages ends at
		// scrollX 960.
		scrollTo(current * getWidth(), 0);
		if (indicator != null) {
			indicator.onSwitched(getChildAt(current), current);
		}
	}

	public Adapter getAdapter() {
		return adapter;
	}

	/**
	 * The indicator must not be null, as setViewFlow is called on it at once.
	 */
	public void setFlowIndicator(FlowIndicator flowIndicator) {
		indicator = flowIndicator;
		indicator.setViewFlow(this);
	}

	public int getViewsCount() {
		return getChildCount();
	}

	public int getSelectedItemPosition() {
		return current;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		// Each page is forced to this view's full width while keeping the parent's height spec;
		// this view takes the tallest page's height, resolved against that spec.
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidth, heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * w, 0, (i + 1) * w, b - t);
		}
		// Resnaps only when the size changed and no animation is running, so a relayout mid-snap
		// does not cut the scroll short.
		if (changed && scroller.isFinished()) {
			scrollTo(current * w, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once a MOVE returns true the rest of the gesture goes to onTouchEvent; only horizontal
		// travel from the down point counts against the slop.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = lastX = ev.getX();
			dragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			// A down that reaches here directly stops any running snap, so the drag starts from
			// where the pages are.
			scroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// The offset stays between 0 and the last page's start, e.g. 3 pages of 480 px allow
			// 0..960; a finger moving left makes lastX - x positive and scrolls toward later
			// pages.
			int max = Math.max(0, (getChildCount() - 1) * getWidth());
			scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) (lastX - x))), 0);
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int w = Math.max(1, getWidth());
			// Rounds to the nearest page: with w 480 and scrollX 200, (200+240)/480 = 0; from
			// scrollX 240 on it gives page 1.
			int page = (getScrollX() + w / 2) / w;
			// a swipe of a sixth of the width is enough to turn the page
			if (page == current && Math.abs(downX - x) > w / 6) {
				// Applies only when rounding left the page unchanged; e.g. w 480, a 100 px
				// leftward swipe exceeds 80 and moves from page 0 to 1.
				page += downX > x ? 1 : -1;
			}
			snapToPage(page);
			dragging = false;
			break;
		}
		return true;
	}

	private void snapToPage(int page) {
		// Clamping makes a swipe past either end snap back; the Scroller animates from the current
		// offset over 300 ms, invalidate starts the computeScroll loop, and the indicator hears
		// only real page changes.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		scroller.startScroll(getScrollX(), 0, page * getWidth() - getScrollX(), 0, 300);
		invalidate();
		if (page != current) {
			current = page;
			if (indicator != null) {
				indicator.onSwitched(getChildAt(page), page);
			}
		}
	}

	@Override
	public void computeScroll() {
		// Each frame applies the Scroller's position and asks for another frame until
		// computeScrollOffset reports the animation finished.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		// Both drag and snap movement pass through here, so an indicator can follow the offset
		// continuously.
		if (indicator != null) {
			indicator.onScrolled(h, v, oldh, oldv);
		}
	}
}
