/*
 * Builds a small red rounded label for a count and lays it over a target view's top right corner.
 * The constructor fixes the look and the FrameLayout parameters. setTargetView then puts the badge
 * into a FrameLayout next to the target, wrapping the target in a new FrameLayout when its parent
 * is some other kind of ViewGroup. setBadgeMargin moves the badge away from the corner. Call
 * setTargetView only after the target has a parent.
 */
package com.ralrolin.gzsh.ui.commonView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralrolin.core.utils.DensityUtil;

/**
 * A count badge, white on a red pill, at the top right corner of its target view.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        int padding = DensityUtil.dip2px(context, 4);
        setPadding(padding, 0, padding, 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        // A radius of half the 16dp height rounds both ends fully; with the 16dp minimum width, a
        // one-digit count gives a circle.
        background.setCornerRadius(DensityUtil.dip2px(context, 8));
        setBackgroundDrawable(background);
        setMinWidth(DensityUtil.dip2px(context, 16));
        // These are FrameLayout parameters with top right gravity, and setBadgeMargin depends on
        // that type when it casts them.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                DensityUtil.dip2px(context, 16), Gravity.TOP | Gravity.RIGHT);
        setLayoutParams(lp);
    }

    /**
     * Puts the badge over the target: in the target's FrameLayout, or in a FrameLayout that
     * takes the target's place.
     */
    public void setTargetView(View target) {
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        // An existing FrameLayout takes the badge directly, so the badge sits at that parent's top
        // right corner, which matches the target's corner only when the target fills the parent.
        if (parent instanceof FrameLayout) {
            parent.addView(this);
            return;
        }
        // The slot and layout parameters are read before the target is removed, so the new frame
        // takes the target's place and size in the parent.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(this);
        parent.addView(frame, index, targetParams);
    }

    /** Margins in dp from the target's corner. */
    public void setBadgeMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.setMargins(DensityUtil.dip2px(getContext(), left), DensityUtil.dip2px(getContext(), top),
                DensityUtil.dip2px(getContext(), right), DensityUtil.dip2px(getContext(), bottom));
        setLayoutParams(lp);
    }
}
