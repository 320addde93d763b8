/*
 * List item that inflates item_wei_lian_image_view into itself and shows the image at the given
 * URL in a plain SimpleDraweeView.
 */
package com.ralrolin.gzsh.ui.viewholder;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolin.gzsh.R;

public class WeiLianImageView extends LinearLayout {

    private Context context;

    public WeiLianImageView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.item_wei_lian_image_view, this,
                true);
    }

    public void setData(String url) {
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) findViewById(R.id.iv_img);
        // The drawee is looked up again on every call instead of being cached, and the URL string
        // is parsed as given.
        simpleDraweeView.setImageURI(Uri.parse(url));
    }

}
