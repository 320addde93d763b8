package com.ralrolin.gzsh.thirdapi.lexin.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports each scroll change to its OnScrollViewChanged.
 */
public class CustomeHorizontalScrollView extends HorizontalScrollView {

    private OnScrollViewChanged scrollViewChanged;

    public CustomeHorizontalScrollView(Context context) {
        super(context);
    }

    public CustomeHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewChanged(OnScrollViewChanged scrollViewChanged) {
        this.scrollViewChanged = scrollViewChanged;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewChanged != null) {
            scrollViewChanged.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
