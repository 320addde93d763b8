/*
 * Animates two sine curves across the view by advancing a phase about every 30ms and redrawing.
 * startWave posts the frame runnable, which reposts itself while waving is true; stopWave and
 * detaching from the window end the chain. The scale sets the height of the curves, and each draw
 * builds them in one reused path.
 */
package com.ralrolin.gzsh.ui.commonView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Two sine waves that move sideways while started, as the ringing and calling animation.
 * setScale() stretches their height.
 */
public class WaveView extends View {

	private static final long FRAME_MS = 30;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private float phase = 0f;
	private float scale = 1f;
	private boolean waving = false;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			// Each frame advances the phase by 0.15 radians; the second wave moves at 1.5 times
			// that rate.
			phase += 0.15f;
			invalidate();
			if (waving) {
				postDelayed(this, FRAME_MS);
			}
		}
	};

	public WaveView(Context context) {
		super(context);
	}

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startWave() {
		// The guard keeps a second call from starting a second chain of frames.
		if (!waving) {
			waving = true;
			post(frame);
		}
	}

	public void stopWave() {
		waving = false;
		removeCallbacks(frame);
	}

	public void setScale(float scale) {
		this.scale = scale;
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		stopWave();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if (width == 0 || height == 0) {
			return;
		}
		// The amplitude is a quarter of the height at scale 1, capped at half the height: with a
		// height of 200, scale 1 gives 50 and scale 3 gives 100.
		float amplitude = Math.min(height / 2f, height / 4f * scale);
		drawWave(canvas, width, height, amplitude, phase, 0x66FFFFFF);
		drawWave(canvas, width, height, amplitude * 0.7f, phase * 1.5f + 1f, Color.WHITE);
	}

	private void drawWave(Canvas canvas, int width, int height, float amplitude, float shift, int color) {
		path.reset();
		float centre = height / 2f;
		for (int x = 0; x <= width; x += 4) {
			// Each curve has 1.5 cycles across the width, sampled every 4px and joined by straight
			// lines.
			float y = centre + amplitude * (float) Math.sin(2 * Math.PI * x / width * 1.5 + shift);
			if (x == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(color);
		canvas.drawPath(path, paint);
	}
}
