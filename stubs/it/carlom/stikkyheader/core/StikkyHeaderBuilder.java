// Stand-in for the StikkyHeader library: slides a header laid over a ListView up as the list scrolls.
package it.carlom.stikkyheader.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

public class StikkyHeaderBuilder {
    private final ListView list;
    private View header;
    private int minHeight;

    private StikkyHeaderBuilder(ListView list) {
        this.list = list;
    }

    public static StikkyHeaderBuilder stickTo(ListView list) {
        return new StikkyHeaderBuilder(list);
    }

    public StikkyHeaderBuilder setHeader(int headerId, ViewGroup root) {
        header = root.findViewById(headerId);
        return this;
    }

    public StikkyHeaderBuilder minHeightHeaderDim(int dimenRes) {
        minHeight = list.getResources().getDimensionPixelSize(dimenRes);
        return this;
    }

    /**
     * When the header lies over the list (same parent), the list is padded by the overlap so its
     * first row starts below the header, and the header slides up with the rows down to minHeight.
     * A header placed beside the list is left as it is.
     */
    public void build() {
        if (header == null || header.getParent() != list.getParent()) return;
        list.setClipToPadding(false);
        header.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int overlap = Math.max(0, header.getBottom() - list.getTop());
            if (list.getPaddingTop() != overlap) {
                list.setPadding(list.getPaddingLeft(), overlap, list.getPaddingRight(), list.getPaddingBottom());
            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                int range = Math.max(0, Math.min(list.getPaddingTop(), header.getHeight() - minHeight));
                int scrolled = first == 0 && view.getChildCount() > 0
                        ? list.getPaddingTop() - view.getChildAt(0).getTop() : Integer.MAX_VALUE;
                header.setTranslationY(-Math.min(Math.max(scrolled, 0), range));
            }
        });
    }
}
