/*
 * Template for commands run through execute: subclasses supply mExecute and may override
 * checkNetwork to skip the connectivity test. Every failure leaves as a CmdException.
 */
package com.ralrolin.biz.command;

import android.content.Context;

import com.ralrolin.biz.CmdException;
import com.ralrolin.biz.R;
import com.ralrolin.core.utils.NetworkUtils;
import com.ralrolin.httputils.callback.ResponseCallback;

public abstract class Command<T> {
	
	public final T execute(Context context, ResponseCallback<T> resultCallback) throws CmdException {
		//NetworkCheck.
		try {
			if (checkNetwork()) {
				if (!NetworkUtils.isNetworkConnected(context)) {
					CmdException exception = new CmdException(context.getString(R.string.no_network_error));
					// The callback hears about the missing network before the throw; the catch
					// below then wraps this exception in a new CmdException.
					resultCallback.onError(null, exception);
					throw exception;
				} else {
					return mExecute(resultCallback);
				}	
			} else {
				return mExecute(resultCallback);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new CmdException(e.getMessage(),e);
		}
		
	}
	
	public boolean checkNetwork() {
		return true;
	}
	
	public abstract T mExecute(ResponseCallback<T> resultCallback) throws Exception;
}
