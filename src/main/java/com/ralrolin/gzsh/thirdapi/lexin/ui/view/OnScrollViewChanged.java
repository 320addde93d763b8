/*
 * Callback through which a scroll view reports each change in its scroll position to a listener
 * such as RulerView.
 */
package com.ralrolin.gzsh.thirdapi.lexin.ui.view;

public interface OnScrollViewChanged {

    void onScrollChanged(int l, int t, int oldl, int oldt);

}
