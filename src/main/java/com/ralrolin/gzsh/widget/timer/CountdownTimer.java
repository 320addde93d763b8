/*
 * Counts a value down by posting messages to a Handler. Each message reports the current value,
 * subtracts changeValue and reposts itself after period ms. Once the value is no longer positive,
 * the stop listener fires. The Handler is bound to the Looper of the constructing thread, so the
 * callbacks run on that thread.
 */
package com.ralrolin.gzsh.widget.timer;

import android.os.Handler;
import android.os.Message;

/**
 * 倒计时
 * 
 */
public class CountdownTimer {

	/**
	 * 倒计时的变量数(默认 60秒)
	 */
	private int remaining = 60;

	/**
	 * 刷新频率(默认 1000毫秒)
	 */
	private int period = 1000;
	
	/**
	 * 每次改变的数值(默认 1)
	 */
	private int changeValue = 1;
	
	/**
	 * 是否在运行
	 */
	private boolean running = false;
	
	private OnTimerStopListener finishListener;
	private OnTimerValueListener valueListener;
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A negative period turns every message into a no-op, so the countdown stalls without
			// a stop callback.
			if (period >= 0) {
				// start(3) reports 3, 2 and 1 a period apart, then stops. With changeValue 2,
				// start(5) reports 5, 3 and 1.
				if (remaining > 0) {
					if (valueListener != null) {
						valueListener.onTimerValueUpdated(remaining);
					}
					// 不停的减回去
					remaining = remaining - changeValue;
					handler.sendEmptyMessageDelayed(0, period);
				} else {
					running = false;
					// 确保已经计时结束
					handler.removeMessages(0);
					// 计时器停止事件, 如果有给FinishListener则激发事件
					if (finishListener != null) {
						finishListener.onTimerStoped();
					}
				}
			}
		}
	};

	/**
	 * 开始一个倒计时
	 * 
	 * @param initSecond
	 */
	public void start(int initSecond) {
		// Keeps whatever period and changeValue were set earlier.
		remaining = initSecond;
		schedule();
	}

	/**
	 * 开始一个自定义的倒计时
	 * 
	 * @param initSecond	计时秒数
	 * @param period		刷新频率(毫秒)
	 * @param changeValue	每次改变值
	 */
	public void start(int initSecond, int period, int changeValue) {
		remaining = initSecond;
		this.period = period;
		this.changeValue = changeValue;
		schedule();
	}
	
	/**
	 * 停止计时器
	 */
	public void stop(){
		// Cancels pending ticks without calling the stop listener.
		running = false;
		handler.removeMessages(0);
	}

	/**
	 * 设置计时器计算监听
	 * 
	 * @param listener
	 */
	public void setOnValueUpdatedListener(OnTimerValueListener listener) {
		valueListener = listener;
	}

	/**
	 * 设置计时器完成监听
	 * 
	 * @param listener
	 */
	public void setOnTimerFinishedListener(OnTimerStopListener listener) {
		finishListener = listener;
	}
	
	public int getPeriod() {
		return period;
	}
	
	public void setPeriod(int mPeriod) {
		this.period = mPeriod;
	}
	
	public int getChangeValue() {
		return changeValue;
	}
	
	public void setChangeValue(int mChangeValue) {
		this.changeValue = mChangeValue;
	}

	/**
	 * 开始调用定时器
	 */
	private void schedule() {
		// Clearing pending ticks first lets a restart replace a running countdown rather than run
		// two at once.
		if (running) {
			// 先确定已经停止
			handler.removeMessages(0);
		}
		running = true;
		handler.sendEmptyMessage(0);
	}

}
