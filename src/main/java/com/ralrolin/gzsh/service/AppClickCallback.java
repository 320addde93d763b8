/*
 * Callback a click handler invokes with the context, start intent and clicked view.
 */
package com.ralrolin.gzsh.service;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public interface AppClickCallback   {
	void onAppClick(Context ctx, Intent startIntent, View v);
}
