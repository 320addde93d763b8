/*
 * Callback fired once a countdown's remaining value is no longer positive.
 */
package com.ralrolin.gzsh.widget.timer;

/**
 * 计时器结束时被调用
 */
public interface OnTimerStopListener {
	
	public void onTimerStoped();
	
}
