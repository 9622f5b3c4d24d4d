/*
 * Draws one circle per page of the attached ViewFlow: filled for the current page, outlined for
 * the rest. While swiping, the current page comes from scroll offsets; switch callbacks set it
 * when a page settles. Until setViewFlow is called the count is zero and nothing is drawn.
 */
package com.lorranix.android.widget.pagescroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot a page of the ViewFlow, the current page's dot filled.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private ViewFlow viewFlow;
	private int current = 0;
	private final float radius;
	private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 4 dp, so 8 px at density 2. Each dot takes a slot three radii wide.
		radius = 4 * context.getResources().getDisplayMetrics().density;
		fill.setColor(0xFF888888);
		ring.setColor(0xFF888888);
		ring.setStyle(Paint.Style.STROKE);
	}

	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		current = view.getSelectedItemPosition();
		requestLayout();
		invalidate();
	}

	public void onScrolled(int h, int v, int oldh, int oldv) {
		int w = viewFlow.getWidth();
		if (w > 0) {
			// Rounds the scroll offset to the nearest page: width 480 and offset 700 give (700 +
			// 240) / 480 = 1.
			current = (h + w / 2) / w;
			invalidate();
		}
	}

	public void onSwitched(View view, int position) {
		current = position;
		invalidate();
	}

	private int count() {
		return viewFlow != null ? viewFlow.getViewsCount() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Five pages at radius 8 ask for 120 px wide and 18 px high, plus padding.
		int w = (int) (count() * radius * 3) + getPaddingLeft() + getPaddingRight();
		int h = (int) (radius * 2 + 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = count();
		// Centres the row of slots in the view and puts each circle in the middle of its slot.
		// Width 200, five dots and radius 8 give x = 40 + 12 = 52, then 76, 100, 124 and 148.
		float x = (getWidth() - n * radius * 3) / 2 + radius * 1.5f;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < n; i++) {
			canvas.drawCircle(x + i * radius * 3, y, radius, i == current ? fill : ring);
		}
	}
}
