package com.nineoldandroids.a;

/**
 * 动画监听器的空实现，子类只需覆盖需要的方法。
 */
public abstract class b implements a.a_2 {
    @Override
    public void onAnimationStart(a animation) {

    }

    @Override
    public void onAnimationEnd(a animation) {

    }

    @Override
    public void onAnimationCancel(a animation) {

    }

    @Override
    public void onAnimationRepeat(a animation) {

    }
}
