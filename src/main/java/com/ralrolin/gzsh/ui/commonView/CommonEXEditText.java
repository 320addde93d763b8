/*
 * An edit text that reports taps on its left or right compound drawable to listeners set through
 * its two setters. It decides the hit when the finger lifts, from the touch x position, the
 * drawable widths and the padding. With no listener set, or a tap outside both zones, the event
 * goes to the normal EditText handling.
 */
package com.ralrolin.gzsh.ui.commonView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/** 扩展的编辑框，可加入左图标监听*/
public class CommonEXEditText extends EditText {
    private DrawableLeftClickListener leftListener;
    private DrawableRightClickListener rightListener;

    /**
     * Indices into getCompoundDrawables, which returns drawables in the order left, top, right,
     * bottom; top and bottom are not used here.
     */
    final int drawableLeftIndex = 0; //第几个参数的值是哪个
    final int drawableTopIndex = 1;
    final int drawableRightIndex = 2;
    final int drawableBottomIndex = 3;
    public void setDrawableLeftListener(DrawableLeftClickListener listener){
        this.leftListener = listener;
    }
    public void setDrawableRightListener( DrawableRightClickListener listener){
        this.rightListener = listener;
    }
    public interface DrawableLeftClickListener{
        void onDrawableLeftClick(View view);
    }
    public interface DrawableRightClickListener{
        void onDrawableRightClick(View view);
    }

    public CommonEXEditText(Context context) {
        super(context);
    }

    public CommonEXEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonEXEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            // Only the lift is tested, so down and move events still reach EditText.
            case MotionEvent.ACTION_UP:
                // The right zone is checked first, so where both zones overlap on a narrow field,
                // the right listener wins.
                if(rightListener != null){
                    Drawable drawableRight = getCompoundDrawables()[drawableRightIndex];
                    // The right hit zone runs in from the right edge by the drawable width plus
                    // the right padding. For example, with width 400, drawable 48 and padding 16,
                    // a tap counts when x ≥ 336.
                    if(drawableRight != null && event.getX() >= (getWidth() - drawableRight.getBounds().width() - getPaddingRight())){
                        rightListener.onDrawableRightClick(this);
                        // Returning true consumes the lift, so EditText does not run its own
                        // handling, such as cursor placement, for that tap.
                        return true;
                    }
                }
                if(leftListener != null){
                    Drawable drawableLeft = getCompoundDrawables()[drawableLeftIndex];
                    // The left zone mirrors the right one: x ≤ drawable width + left padding, e.g.
                    // 48 + 16 gives x ≤ 64.
                    if(drawableLeft != null && event.getX() <= (drawableLeft.getBounds().width() + getPaddingLeft())){
                        leftListener.onDrawableLeftClick(this);
                        return true;
                    }
                }
                break;
            default:break;
        }
        return super.onTouchEvent(event);
    }
}
