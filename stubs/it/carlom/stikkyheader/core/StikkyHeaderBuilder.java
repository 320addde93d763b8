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
     * The list opens with a placeholder row, so its positions are one past the data index. When the
     * header lies over the list (same parent), the placeholder is as tall as the overlap, so the first
     * row starts below the header, and the header slides up with the rows down to minHeight. A header
     * placed beside the list leaves the placeholder empty.
     */
    public void build() {
        if (header == null) return;
        final View space = new View(list.getContext());
        space.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        list.addHeaderView(space, null, false);
        if (header.getParent() != list.getParent()) return;
        header.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int overlap = Math.max(0, header.getBottom() - list.getTop());
            if (space.getLayoutParams().height != overlap) {
                space.getLayoutParams().height = overlap;
                space.requestLayout();
            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                int range = Math.max(0, Math.min(space.getLayoutParams().height, header.getHeight() - minHeight));
                int scrolled = first == 0 && view.getChildCount() > 0 ? -view.getChildAt(0).getTop() : Integer.MAX_VALUE;
                header.setTranslationY(-Math.min(Math.max(scrolled, 0), range));
            }
        });
    }
}
