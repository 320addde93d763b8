package com.ralrolin.gzsh.widget.timer;

/**
 * 计时器数值有变更时被调用
 */
public interface OnTimerValueListener {
	
	/**
	 * 计时器数值有变更时被调用
	 * 
	 * @param second 主要接收剩余的秒数
	 */
	public void onTimerValueUpdated(int second);
	
}
