/*
 * Pages through a fixed list of prebuilt views. Each view is added to the ViewPager when its page
 * is created and removed when the page is destroyed.
 */
package com.ralrolin.gzsh.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralrolin.biz.model.lifesense.LsWeightData;

import java.util.List;

public class WeightPagerAdapter extends PagerAdapter{

    private List<View> views;
    private List<LsWeightData> weightData;

    public WeightPagerAdapter(List<View> views, List<LsWeightData> weightData){
        this.views = views;
        this.weightData = weightData;
    }
    @Override
    public int getCount() {
        // The page count comes only from the supplied views.
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return view==object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }


    @Override
    public Object instantiateItem(View container, int position) {
        // The same view object is both added to the pager and returned as the key that
        // isViewFromObject matches.
        View vm = views.get(position);
        ((ViewPager) container).addView(vm,0);
        return vm;
    }
}
