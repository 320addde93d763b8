/*
 * Draws 27 labels, "#" then A to Z, in equal cells down its height and maps touch heights to them.
 * choose holds the highlighted cell, or -1 for none. A down or move event into a new cell sets it
 * and fires the listener and the pop-up text once; up or cancel clears it and hides the text.
 * Every touch event redraws the bar.
 */
package com.ralrolin.gzsh.ui.commonView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A-Z side bar of the contact list: touching or sliding over a letter reports it to the
 * listener and shows it in the given TextView while the finger is down. "#" (names that do not
 * start with a letter, sorted first) heads the bar.
 */
public class ScrollAlphalChangeView extends View {

	public interface TouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TouchingLetterChangedListener listener;
	private TextView textView;
	private int choose = -1;

	public ScrollAlphalChangeView(Context context) {
		super(context);
	}

	public ScrollAlphalChangeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnTouchingLetterChangedListener(TouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each label gets an equal share of the height: a 540px bar gives 20px cells and 16px
		// text, unless the bar is narrower than 20px.
		float cellHeight = (float) getHeight() / LETTERS.length;
		paint.setTextSize(Math.min(cellHeight * 0.8f, getWidth() * 0.8f));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.BLUE : Color.DKGRAY);
			// The baseline sits a fifth of a cell above the cell's bottom, so on a 540px bar the
			// first label is drawn at y = 16.
			canvas.drawText(LETTERS[i], getWidth() / 2f, cellHeight * (i + 1) - cellHeight * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int height = getHeight();
		// Touch height scales to a cell index: y = 100 on a 540px bar gives 100/540*27 = 5, which
		// is "E". The clamp keeps drags above or below the bar on "#" or "Z".
		int index = height <= 0 ? 0 : (int) (event.getY() / height * LETTERS.length);
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
		} else if (index != choose) {
			choose = index;
			if (listener != null) {
				listener.onTouchingLetterChanged(LETTERS[index]);
			}
			if (textView != null) {
				textView.setText(LETTERS[index]);
				textView.setVisibility(View.VISIBLE);
			}
		}
		invalidate();
		// Consuming the down event keeps the move and up events coming to this view.
		return true;
	}
}
