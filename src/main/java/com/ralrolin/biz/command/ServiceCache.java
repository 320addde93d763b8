/*
 * Keeps one lazily created instance per service class. Each instance is held by a SoftReference in
 * a WeakHashMap keyed by class, so cached instances can be reclaimed under memory pressure and are
 * recreated on the next request.
 */
package com.ralrolin.biz.command;

import com.ralrolin.core.utils.LogUtils;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class ServiceCache {

	protected static final Map<Class, Reference> cache = new WeakHashMap<Class, Reference>();

	protected static <T> T obtainService(Class<T> serviceClass) {
		Reference<T> ref;
		// Only map access is locked, and a cleared reference counts as a miss.
		synchronized (cache) {
			ref = cache.get(serviceClass);
		}
		T service = null;
		if (ref != null) {
			service = ref.get();
			if (service != null) {
				LogUtils.v("BaseCmd",
						"service cache     (" + serviceClass.getSimpleName() + "):Reference@"
								+ ref.hashCode());
				return service;
			}
		}

		LogUtils.v(
				"BaseCmd",
				"service miss cache(" + serviceClass.getSimpleName() + "):"
						+ (ref == null ? null : "Reference@" + ref.hashCode()));
		try {
			// This needs an accessible no-argument constructor. If creation fails, the error is
			// logged and null is returned.
			service = serviceClass.newInstance();
			ref = new SoftReference<T>(service);
			synchronized (cache) {
				cache.put(serviceClass, ref);
			}
			LogUtils.v("BaseCmd",
					"service create    (" + serviceClass.getSimpleName() + "):Reference@"
							+ ref.hashCode());
			return service;
		} catch (Exception ex) {
			ex.printStackTrace();
			LogUtils.e("BaseCmd", "service create fail(" + serviceClass.getSimpleName() + ")");
		}
		return null;
	}

}
