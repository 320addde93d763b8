/*
 * Pages a fixed set of image views and tells its own listener the selected position together with
 * the page count. setData copies the views into the list the adapter reads, installs a new adapter
 * and reports page 0 itself. Later selections come through the page change listener added in the
 * constructor. Set the listener before setData to receive that first report.
 */
package com.ralrolin.gzsh.ui.commonView;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide pager: one image a page, and the selected page reported with the page count.
 */
public class ViewPager_Help extends ViewPager {

    public interface OnPageChangeListener {
        void onPageSelected(int selectedIndex, int count);
    }

    private final List<SimpleDraweeView> pages = new ArrayList<>();
    private OnPageChangeListener listener;

    public ViewPager_Help(Context context) {
        this(context, null);
    }

    public ViewPager_Help(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (listener != null) {
                    listener.onPageSelected(position, pages.size());
                }
            }
        });
    }

    /**
     * This is an overload taking this class's own listener type, not the ViewPager method of the
     * same name, so the internal listener added in the constructor stays in place.
     */
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    /** Shows the pages from the first, which is reported as selected. */
    public void setData(List<SimpleDraweeView> views) {
        pages.clear();
        pages.addAll(views);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The same view instances are added and removed each time a page is built or
                // dropped, so each view must not already have another parent.
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // The initial page is reported here directly; an empty list reports (0, 0).
        if (listener != null) {
            listener.onPageSelected(0, pages.size());
        }
    }
}
