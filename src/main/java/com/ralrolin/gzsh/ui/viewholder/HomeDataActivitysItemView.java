/*
 * Tile that inflates item_home_data_activitys into itself and, in setData, loads the item's image
 * into the drawee from the string form of info.getImg().
 */
package com.ralrolin.gzsh.ui.viewholder;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolin.biz.model.home.HomeData;
import com.ralrolin.gzsh.R;

public class HomeDataActivitysItemView extends RelativeLayout {
    private Context context;

    public HomeDataActivitysItemView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(this.context).inflate(
                R.layout.item_home_data_activitys, this, true);
    }

    public void setData(HomeData info) {
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) findViewById(R.id.simpleDraweeView);
        // getImg is turned into text with toString before parsing, so it must not be null; the
        // drawee is looked up again on every call.
        simpleDraweeView.setImageURI(Uri.parse(info.getImg().toString()));
    }
}
