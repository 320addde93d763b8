package com.nineoldandroids.a;

import com.nineoldandroids.animation.Animator;

/**
 * 动画监听器的空实现，子类只需覆盖需要的方法。
 */
public abstract class b implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
