/*
 * Link tile that inflates item_home_links into itself; setData sets the icon from a drawable id
 * and the title from a string resource id.
 */
package com.ralrolin.gzsh.ui.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrolin.biz.model.home.HomeData;
import com.ralrolin.gzsh.R;

public class HomeLinksItemView extends LinearLayout {

    private Context context;

    public HomeLinksItemView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(this.context).inflate(
                R.layout.item_home_links, this, true);
    }

    public void setData(HomeData info,int resid,int textId) {
        ImageView iv = (ImageView) findViewById(R.id.iv_icon);
        iv.setImageResource(resid);
        TextView tv = (TextView) findViewById(R.id.tv_title);
        // textId is a string resource id that TextView.setText(int) resolves, not a number to
        // display.
        tv.setText(textId);
    }

}
