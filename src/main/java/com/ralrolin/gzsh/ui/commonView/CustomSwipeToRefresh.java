/*
 * A SwipeRefreshLayout that stops claiming a gesture once the finger has moved sideways beyond the
 * touch slop, which leaves horizontal drags to its children. Otherwise the parent's own
 * interception rules apply.
 */
package com.ralrolin.gzsh.ui.commonView;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class CustomSwipeToRefresh extends SwipeRefreshLayout {  
	  
    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }  
  
    private int mTouchSlop;  
    private float mPrevX;  
  
    @Override  
    public boolean onInterceptTouchEvent(MotionEvent event) {  
        switch (event.getAction()) {  
            case MotionEvent.ACTION_DOWN:  
                // Only the down event sets the reference point, so each move is measured from the
                // touch's starting x and not from the previous move.
                mPrevX = MotionEvent.obtain(event).getX();  
                break;  
  
            case MotionEvent.ACTION_MOVE:  
                final float eventX = event.getX();  
                float xDiff = Math.abs(eventX - mPrevX);  
                  
                if (xDiff > mTouchSlop) {  
                    return false;  
                }  
        }  
        return super.onInterceptTouchEvent(event);  
    }  
}
