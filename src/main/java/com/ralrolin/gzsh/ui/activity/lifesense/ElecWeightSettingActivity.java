/*
 * Lets the user manage the device passed in as BINDLE_DEVICES. It shows the device name, opens the
 * Wi-Fi setup screen or the person setting screen with the device id, and unbinds the device after
 * a confirmation dialog. After the unbind request succeeds it shows the server message, posts the
 * refresh event, sets RESULT_OK and finishes; ElecWeightActivity reads that result to close itself
 * as well.
 */
package com.ralrolin.gzsh.ui.activity.lifesense;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrolin.biz.api.DeviceApi;
import com.ralrolin.biz.model.BaseResult;
import com.ralrolin.biz.model.lifesense.LsDevice;
import com.ralrolin.core.utils.ActivityUtils;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.eventbus.BaseEvent;
import com.ralrolin.gzsh.thirdapi.lexin.ui.LexinMeSettingActivity;
import com.ralrolin.gzsh.ui.base.BaseFragmentActivity;
import com.ralrolin.gzsh.ui.base.BaseResultCallback;

import de.greenrobot.event.EventBus;

public class ElecWeightSettingActivity extends BaseFragmentActivity {
	private Button deleteButton;
	private LinearLayout wifiSettingLayout;
	private LinearLayout personSettingLayout;

	private TextView deviceNameText;

	private LsDevice device;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_ls_weight_setting;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wifiSettingLayout = findView(R.id.ll_wifi_setting);
		deviceNameText = findView(R.id.tv_device_name);
		deleteButton = findView(R.id.btn_delete);
		personSettingLayout = findView(R.id.ll_wifi_person_setting);
		// The device must be in the intent, because its name and id are read here and in every
		// handler.
		device = (LsDevice) getIntent().getSerializableExtra("BINDLE_DEVICES");
		deviceNameText.setText(device.getDevice_name());
		wifiSettingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(activity,WIFIDeviceActivity.class);
				// Only the id is passed on, as a string, not the whole device.
				intent.putExtra("BINDLE_DEVICES", device.getDevice_id());
				ActivityUtils.startActivity(activity,intent);
			}
		});
		personSettingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(activity, LexinMeSettingActivity.class);
				intent.putExtra("BINDLE_DEVICES", device.getDevice_id());
				ActivityUtils.startActivity(activity, intent);
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unbinding runs only from the positive button; the negative button has no
				// listener and just closes the dialog.
				AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
				dialog.setMessage("确定要解除绑定当前设备?");
				dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						executeCmd(DeviceApi.unbindingDevice(SessionManager.getInstance().getCurrentUser().getToken(), device.getDevice_id()),
								new BaseResultCallback<BaseResult>() {
							@Override
							public void onResponse(BaseResult response) {
								// Only the success path is handled here; the result and the event
								// let the weight screen close and listeners of the event refresh.
								showMessage(response.getMsg());
								EventBus.getDefault().post(new BaseEvent("event_bus_tag_weilian_fresh"));
								setResult(RESULT_OK);
								finish();
							}
						});
					}
				});
				dialog.setNegativeButton(getString(R.string.cancel),null);
				dialog.show();

			}
		});
	}
}
