/*
 * Row view for a bound device: setData shows the device name, picks a local drawable for the image
 * by device type, and wires up the row's click. With no listener passed in, a click opens
 * ElecWeightActivity with the device as an extra under BINDLE_DEVICES; when a listener is passed
 * in, that listener is used instead.
 */
package com.ralrolin.gzsh.ui.viewholder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolin.biz.model.lifesense.LsDevice;
import com.ralrolin.core.utils.ActivityUtils;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.ui.activity.lifesense.ElecWeightActivity;

public class DeviceItemView extends LinearLayout {

    private TextView nameView;
    private SimpleDraweeView imageView;
    private View outLayout;
    private Context context;

    public DeviceItemView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.item_device, this,
                true);
    }

    public void setData(final LsDevice device, View.OnClickListener onClickListener) {
        if (nameView == null) {
            nameView = (TextView) findViewById(R.id.tv_good_name);
            imageView = (SimpleDraweeView) findViewById(R.id.img_good);
            outLayout = findViewById(R.id.layout_out);
        }
        nameView.setText(device.getDevice_name());
        // Without a caller's listener, the click builds its own intent. The device is final so the
        // anonymous listener can hold the device bound here, and each rebind replaces the
        // listener.
        if(onClickListener == null){
            outLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ElecWeightActivity.class);
                    intent.putExtra("BINDLE_DEVICES", device);
                    ActivityUtils.startActivity(getContext(),intent);
                }
            });
        }else{
            outLayout.setOnClickListener(onClickListener);
        }

        if (device.getDevice_type() == 1) {
            imageView.setImageURI(Uri
                    .parse("res://com.ralrolin.gzsh/" + R.drawable.device_type_1));
        } else if (device.getDevice_type() == 2) {
            imageView.setImageURI(Uri
                            .parse("res://com.ralrolin.gzsh/" + R.drawable.device_type_2));
        } else if (device.getDevice_type() == 3) {
            imageView.setImageURI(Uri
                            .parse("res://com.ralrolin.gzsh/" + R.drawable.device_type_3));
        } else if (device.getDevice_type() == 4) {
            imageView.setImageURI(Uri.parse("res://com.ralrolin.gzsh/" + R.drawable.device_type_4));
        } else if (device.getDevice_type() == 5) {
            imageView.setImageURI(Uri
                            .parse("res://com.ralrolin.gzsh/" + R.drawable.device_type_5));
        } else if (device.getDevice_type() == 6) {
            imageView.setImageURI(Uri
                            .parse("res://com.ralrolin.gzsh/" + R.drawable.device_type_6));
        }

    }

}
