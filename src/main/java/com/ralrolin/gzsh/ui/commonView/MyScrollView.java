/*
 * A ScrollView that, on release, snaps to the top or to the offset set by setScrollToY, consuming
 * that release instead of passing it on.
 */
package com.ralrolin.gzsh.ui.commonView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView{
	private int scrollToY;
	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setScrollToY(int scrollToY) {
		this.scrollToY = scrollToY;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean isSuper = true;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			// Take scrollToY as 600: a release at 80 snaps to 0, at 300 snaps to 600, and at 700
			// gets the default handling. While scrollToY is 0, only the snap to the top applies.
			if(getScrollY()<=100){
				smoothScrollTo(0, 0);
				break;
			}else if(getScrollY()>100&&getScrollY()<scrollToY){
				smoothScrollTo(0, scrollToY);
				break;
			}
			// no snapping needed: fall through to the default handling
		default:
			isSuper = super.onTouchEvent(ev);
			break;
		}
		return isSuper;
	}
}
