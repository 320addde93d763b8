/*
 * List item that inflates item_image_list_view into itself and shows the image at the given URL in
 * a WrapContentDraweeView.
 */
package com.ralrolin.gzsh.ui.viewholder;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.ui.commonView.WrapContentDraweeView;

public class ImageItemView extends LinearLayout {

    private Context context;

    public ImageItemView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.item_image_list_view, this,
                true);
    }

    public void setData(String url) {
        WrapContentDraweeView simpleDraweeView = (WrapContentDraweeView) findViewById(R.id.iv_img);
        // Uri.parse does not validate the string, and the drawee is looked up again on every call.
        simpleDraweeView.setImageURI(Uri.parse(url));
    }

}
