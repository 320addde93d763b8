/*
 * Draws a three-colour ring gauge whose segment sizes follow the value passed to setBMI. onMeasure
 * stores the full spec sizes, setBMI rewrites the three sweeps and calls invalidate, and onDraw
 * paints the sweeps as filled pie wedges separated by 2° white slivers. It then covers their
 * middle with a white circle so only an outer band shows.
 */
package com.ralrolin.gzsh.ui.commonView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralrolin.core.utils.DensityUtil;

public class CustomArcView extends View {
	
	private int viewWidth;
	private int viewHeight;
	
	/**
	 * Angles are in degrees, clockwise from 3 o'clock as Canvas measures them. The three sweeps
	 * plus the two 2° separators total 324°, leaving a 36° gap from 74° to 110°, around the bottom
	 * of the ring.
	 */
	private int startAngle=110,firstArcSweep=30,secondArcSweep=50,thirdArcSweep=240;
	
	private Paint paint;
	
	private Context context;
	
	public CustomArcView(Context context) {
		super(context);
		this.context  = context;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(3);
	}
	
	public CustomArcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context  = context;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(3);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure mode is ignored, so a wrap_content view takes all the size its parent
		// offers.
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(viewWidth, viewHeight);
	}
	
	/**
	 * Every branch keeps the sweep total at 320° (for example 100+190+30), matching the defaults
	 * 30+50+240. A value that matches no branch, such as NaN, keeps the previous sweeps. The view
	 * is redrawn either way.
	 */
	public void setBMI(float bmi){
		if(bmi<=18.5f){
			firstArcSweep = 100;
			secondArcSweep = 190;
			thirdArcSweep = 30;
		}else if(18.5f<bmi&&bmi<=23){
			firstArcSweep = 30;
			secondArcSweep = 260;
			thirdArcSweep = 30;
		}else if(23<bmi&&bmi<=25){
			firstArcSweep = 30;
			secondArcSweep = 170;
			thirdArcSweep = 120;
		}else if(25<bmi&&bmi<=30){
			firstArcSweep = 30;
			secondArcSweep = 125;
			thirdArcSweep = 165;
		}else if(bmi>30){
			firstArcSweep = 30;
			secondArcSweep = 125;
			thirdArcSweep = 165;
		}
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(new PaintFlagsDrawFilter( 0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		// The wedges fill the whole view bounds, so a non-square view gives an elliptical ring,
		// while the covering circle takes half the width as its radius.
		RectF rect = new RectF(0, 0,viewWidth, viewHeight);
		paint.setColor(Color.parseColor("#31aee1"));
		canvas.drawArc(rect, startAngle, firstArcSweep, true, paint);
		
		paint.setColor(Color.WHITE);
		canvas.drawArc(rect, startAngle + firstArcSweep, 2, true, paint);
		
		paint.setColor(Color.parseColor("#adf72f"));
		// Each start angle adds the sweeps drawn before it plus 2° for each separator. With the
		// defaults, blue spans 110–140°, green 142–192° and red 194–434°.
		canvas.drawArc(rect, startAngle + 2 + firstArcSweep, secondArcSweep, true, paint);
		
		paint.setColor(Color.WHITE);
		canvas.drawArc(rect, startAngle + 2 + firstArcSweep + secondArcSweep, 2, true, paint);
		
		paint.setColor(Color.parseColor("#f76f68"));
		canvas.drawArc(rect, startAngle + 4 + firstArcSweep + secondArcSweep , thirdArcSweep, true, paint);
		
		paint.setColor(Color.WHITE);// using white to cover the band behind the circle white dot 
		canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2 - DensityUtil.px2dip(context, 80), paint);
	}
}
