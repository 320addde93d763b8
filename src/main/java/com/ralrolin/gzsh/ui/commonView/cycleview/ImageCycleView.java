/*
 * A FrameLayout that stacks a full-size ViewPager of image pages and, 6dp above its bottom edge, a
 * centred row of one mark per page. loadData copies the items, rebuilds the marks and installs an
 * adapter that creates a clickable SimpleDraweeView for each page. The pager's page change
 * listener and loadData's own call keep the current page's mark on selectedMarkRes.
 * setIndicationStyle only stores the images and the ratio, so it must be called before loadData
 * for the mark size to take effect.
 */
package com.ralrolin.gzsh.ui.commonView.cycleview;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolin.core.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner: one image a page, with a row of page marks, and a page click listener.
 */
public class ImageCycleView extends FrameLayout {

    public enum IndicationStyle {
        IMAGE
    }

    public interface OnPageClickListener {
        void onClick(View imageView, CycleViewItem imageInfo);
    }

    private final ViewPager pager;
    private final LinearLayout indication;
    private final List<CycleViewItem> items = new ArrayList<>();
    private OnPageClickListener pageClickListener;
    private int markRes;
    private int selectedMarkRes;
    private float markRatio = 1.0f;

    public ImageCycleView(Context context) {
        this(context, null);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indication = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = DensityUtil.dip2px(context, 6);
        addView(indication, lp);
        // Every page selection repaints the marks so that only the new page's mark uses the
        // selected image.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showMark(position);
            }
        });
    }

    /** The page marks: an image for the other pages and one for the current page, scaled by ratio. */
    public void setIndicationStyle(IndicationStyle style, int markRes, int selectedMarkRes, float ratio) {
        // These values are only stored here: showMark applies the mark images, loadData applies
        // the ratio, and the style value is not kept.
        this.markRes = markRes;
        this.selectedMarkRes = selectedMarkRes;
        this.markRatio = ratio;
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        this.pageClickListener = listener;
    }

    /** Shows the items from the first; an item's image is its picture's address. */
    public void loadData(List<CycleViewItem> data) {
        items.clear();
        items.addAll(data);
        indication.removeAllViews();
        // Mark size is 8dp times the ratio, truncated to whole pixels. Half of it as a margin on
        // each side leaves one mark's width between neighbours, so 16px marks get 16px gaps.
        int size = (int) (DensityUtil.dip2px(getContext(), 8) * markRatio);
        for (int i = 0; i < items.size(); i++) {
            ImageView mark = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = lp.rightMargin = size / 2;
            indication.addView(mark, lp);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final CycleViewItem item = items.get(position);
                // A new image view is created each time a page is instantiated and destroyItem
                // removes it, so the pager holds only the pages it keeps alive.
                SimpleDraweeView image = new SimpleDraweeView(container.getContext());
                // String.valueOf turns the image field into text, whatever its type, before it is
                // parsed as a URI.
                image.setImageURI(Uri.parse(String.valueOf(item.image)));
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so a listener set after loadData
                        // still receives clicks.
                        if (pageClickListener != null) {
                            pageClickListener.onClick(v, item);
                        }
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Marks the first page as current as soon as the data is shown.
        showMark(0);
    }

    private void showMark(int position) {
        for (int i = 0; i < indication.getChildCount(); i++) {
            ((ImageView) indication.getChildAt(i)).setImageResource(i == position ? selectedMarkRes : markRes);
        }
    }
}
