package com.lorranix.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that strikes its text through while addStrike is set (a previous price).
 */
public class CustomTextView extends TextView {

	public boolean addStrike = false;

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Changing addStrike does not redraw the view; call invalidate() afterwards.
		if (addStrike) {
			// The line uses the text's own paint, so it takes the text colour, and it spans the
			// padded width.
			float y = getHeight() / 2f;
			canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, getPaint());
		}
	}
}
