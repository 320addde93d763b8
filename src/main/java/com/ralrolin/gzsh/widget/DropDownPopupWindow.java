/*
 * Passes the content view, size and focusability straight to PopupWindow and adds no behavior of
 * its own.
 */
package com.ralrolin.gzsh.widget;

import android.view.View;
import android.widget.PopupWindow;

/**
 * The combo boxes' drop-down window, shown under its anchor.
 */
public class DropDownPopupWindow extends PopupWindow {

	public DropDownPopupWindow(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
	}
}
