/*
 * Process-wide singleton that keeps a list of start listeners and runs them on each dispatch
 * according to their type: type 0 every time, type 1 only when the network is up and a day has
 * passed since its stored timestamp, and type 2 once a day whatever the network. Listeners are
 * added without duplicates by equals and are called in the order they were added. The two
 * timestamps live in AppConfig and are written only after the loop.
 */
package com.ralrolin.gzsh.service;

import android.content.Context;

import com.ralrolin.core.utils.ActivityUtils;
import com.ralrolin.gzsh.prefs.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class AppStartDispatcher {

	private static AppStartDispatcher instance = new AppStartDispatcher();

	/**
	 * Instance field initializers run before this body, so listeners is always null here and a
	 * fresh list is made; the static instance is built when the class loads.
	 */
	private AppStartDispatcher(){
		if(listeners==null){
			listeners = new ArrayList<AppStartListener>();
		}

	}
	private List<AppStartListener> listeners=null;
	public static AppStartDispatcher getInstance(){
		return instance;
	}


	public void dispatch(Context ctx){
		// An exception from any listener or from AppConfig ends the pass: the remaining listeners
		// are skipped and neither timestamp is written.
		try {
			long lastTime = AppConfig.getInstance().getStartDayTime();
			long lastTimeNotNetWork = AppConfig.getInstance().getStartDayTimeAnyNetwork();
			long currentTime = System.currentTimeMillis();
			boolean resetDayStatTime = false;
			boolean resetDayStatTimeNotNetWork = false;
			for (AppStartListener listener : listeners) {
				if (listener != null) {
					int type = listener.getType();
					if (type == 0) {
						listener.onAppStart(ctx);
					} else if (type == 1 && ActivityUtils.isNetworkAvailable(ctx)) {
						// 86400000 ms is 24 hours: with lastTime 1000 and currentTime 86401000 the
						// gap is exactly 86400000, so the listener runs. Every listener compares
						// against the value read before the loop, so all due type 1 listeners fire
						// in the same pass.
						if (currentTime - lastTime >= 86400000L) {
							listener.onAppStart(ctx);
							resetDayStatTime = true;
						}
					} else if (type == 2 && (currentTime - lastTimeNotNetWork >= 86400000L)) {
						listener.onAppStart(ctx);
						resetDayStatTimeNotNetWork = true;
					}
				}
			}

			// Written once, and only if a listener of that type actually ran, so an offline start
			// leaves the type 1 clock unchanged.
			if (resetDayStatTime) {
				AppConfig.getInstance().setStartDayTime(currentTime);
			}

			if (resetDayStatTimeNotNetWork) {
				AppConfig.getInstance().setStartDayTimeAnyNetwork(currentTime);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void addListener(AppStartListener listener){
		if(!listeners.contains(listener)){
			listeners.add(listener);
		}
	}

	public void removeListener(AppStartListener listener){
		listeners.remove(listener);
	}

	public interface AppStartListener{
		// 0: on every start; 1: at most once a day while online; 2: at most once a day
		void onAppStart(Context ctx);
		int getType();
	}
}
