/*
 * Start listener that, on every dispatch, starts the ad resource download and the dynamic resource
 * download. It is kept as a lazily created singleton.
 */
package com.ralrolin.gzsh.service.ad;

import android.content.Context;

import com.ralrolin.gzsh.service.AppStartDispatcher;
import com.ralrolin.gzsh.service.dynamic.DynamicResource;

public class ResourceStartListener implements AppStartDispatcher.AppStartListener {
		private static ResourceStartListener instance=null;

	public static ResourceStartListener getMe() {
		if(instance==null){
			instance = new ResourceStartListener();
		}
		return instance;
	}

	@Override
	public void onAppStart(Context ctx) {
		AdResourceManager.get().downloadResourceInThread(ctx);
		DynamicResource.get().downloadResource(ctx);
	}

	@Override
	public int getType() {
		// Type 0 makes AppStartDispatcher call it on every start, with no daily limit.
		return 0;
	}
}
