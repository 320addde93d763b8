/*
 * Shows an image resource as a long toast centred vertically on screen.
 */
package com.ralrolin.gzsh.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * 自定义图片Toast
 *
 */
public class ToastUtil2 {

	/**
	 * Created lazily by getToast and kept in this static field for later calls.
	 */
	private static Toast cachedToast;

	public static void showCustomToast(Activity context,int id){
		ImageView img = new ImageView(context);
		img.setImageResource(id);
		Toast toast = getToast(context);
		toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(img);
		toast.show();
	}

	/*
	 * Returns the cached toast, creating it on first use
	 */
	@SuppressLint("ShowToast")
	private static Toast getToast(Context context) {
		Toast result = null;
		if (cachedToast != null) {
			result = cachedToast;
		} else {
			if (context != null) {
				// If context is null, no toast is made and the cache stays empty, so the next call
				// tries again.
				cachedToast=Toast.makeText(context, "", Toast.LENGTH_SHORT);
				result = cachedToast;
			}
		}

		return result;
	}
	
}
