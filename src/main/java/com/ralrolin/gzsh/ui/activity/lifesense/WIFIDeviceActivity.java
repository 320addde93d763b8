/*
 * First step of Wi-Fi setup. It takes the device id string from the intent and, when the next area
 * is tapped, opens WIFISettingActivity with that id under the same BINDLE_DEVICES key.
 */
package com.ralrolin.gzsh.ui.activity.lifesense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrolin.core.utils.ActivityUtils;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.ui.base.BaseFragmentActivity;

public class WIFIDeviceActivity extends BaseFragmentActivity
{
	private LinearLayout nextLayout;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_wifi_device;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		nextLayout=findView(R.id.ll_next);
		// Declared final so the click listener can capture it; it is null if the intent lacks the
		// key.
		final String deviceId=getIntent().getStringExtra("BINDLE_DEVICES");
		nextLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent();
				intent.putExtra("BINDLE_DEVICES",deviceId);
				intent.setClass(WIFIDeviceActivity.this,WIFISettingActivity.class);
				ActivityUtils.startActivity(WIFIDeviceActivity.this,intent);
			}
		});
	}
}
