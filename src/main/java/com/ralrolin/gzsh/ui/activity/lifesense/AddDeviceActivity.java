/*
 * Lists the device types a user can add and handles what the barcode/QR scanner returns. Two entry
 * rows and six device items are built in code: the scan options open the capture screen for result
 * code 1000, and the rest open the Bluetooth search screen. When the capture screen returns,
 * onActivityResult passes a non-empty "result" extra to handleScanResult. handleScanResult checks
 * the text's prefix: a device-binding link calls the device bind API, and a resident short link
 * calls the user bind API. Any other URL opens in the in-app web view or behind a confirm dialog,
 * depending on its host, and plain text can be copied to the clipboard.
 */
package com.ralrolin.gzsh.ui.activity.lifesense;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrolin.biz.api.DeviceApi;
import com.ralrolin.biz.api.ResidentApi;
import com.ralrolin.biz.model.lifesense.LsDevice;
import com.ralrolin.biz.model.lifesense.LsDeviceBindResult;
import com.ralrolin.biz.model.lifesense.ScanBindUserData;
import com.ralrolin.biz.model.lifesense.ScanUserBindResult;
import com.ralrolin.core.utils.ActivityUtils;
import com.ralrolin.core.utils.NetworkUtils;
import com.ralrolin.core.utils.StringUtils;
import com.ralrolin.gzsh.MyApplication;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.eventbus.BaseEvent;
import com.ralrolin.gzsh.ui.activity.CaptureActivity;
import com.ralrolin.gzsh.ui.activity.CommonWebViewActivity;
import com.ralrolin.gzsh.ui.activity.QRCode.QRCode2OtherUserActivity;
import com.ralrolin.gzsh.ui.activity.QRCode.QRCode2OtherUserResultActivity;
import com.ralrolin.gzsh.ui.base.BaseFragmentActivity;
import com.ralrolin.gzsh.ui.base.BaseResultCallback;
import com.ralrolin.gzsh.ui.viewholder.DeviceItemView;
import com.ralrolin.gzsh.util.Base64Coder;

import java.util.Locale;

import de.greenrobot.event.EventBus;

public class AddDeviceActivity extends BaseFragmentActivity {

    private LinearLayout bleLayout;
    private LinearLayout scanLayout;
    /**
     * Container that addDeviceItems fills with one DeviceItemView per device type, in the order
     * they are added.
     */
    private LinearLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bleLayout = findView(R.id.ll_add_by_ble);
        scanLayout = findView(R.id.ll_add_by_scan);
        contentLayout = findView(R.id.ll_content);

        scanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开扫描界面扫描条形码或二维码
                Intent openCameraIntent = new Intent();
                openCameraIntent.setClass(activity,CaptureActivity.class);
                // CLEAR_TOP makes Android reuse an existing capture screen in the task, clearing
                // anything above it, instead of stacking a second copy.
                openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 1000 must match the check in handleScanResult; a result under any
                // other code skips both binding branches and falls into the generic URL/text
                // handling.
                ActivityUtils.startActivityForResultSafely(activity, openCameraIntent, 1000);
            }
        });

        bleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,BleActivity.class);
                ActivityUtils.startActivity(activity, intent);
            }
        });
        // Runs after the layouts are found, because the items are appended to contentLayout.
        addDeviceItems();
    }

    /**
     * Each item pairs a locally built LsDevice (only a type code and a display name) with its
     * click action. Only type 1 opens the scanner; types 3, 2, 4, 5 and 6 all open the search
     * screen. Items appear in the order of the addView calls: 1, 3, 2, 4, 5, 6.
     */
    private void addDeviceItems() {

        LsDevice device = new LsDevice();
        device.setDevice_type(1);
        device.setDevice_name("乐心体重秤 WIFI连接");
        DeviceItemView itemView = new DeviceItemView(activity);
        itemView.setData(device, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开扫描界面扫描条形码或二维码
                Intent openCameraIntent = new Intent();
                openCameraIntent.setClass(activity,CaptureActivity.class);
                openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityUtils.startActivityForResultSafely(activity, openCameraIntent, 1000);
            }
        });
        contentLayout.addView(itemView);

        LsDevice deviceBle = new LsDevice();
        deviceBle.setDevice_type(3);
        deviceBle.setDevice_name("示例品牌入户终端");
        DeviceItemView itemViewBle = new DeviceItemView(activity);
        itemViewBle.setData(deviceBle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转搜索页面
                Intent intent = new Intent(activity,BleActivity.class);
                ActivityUtils.startActivity(activity, intent);
            }
        });
        contentLayout.addView(itemViewBle);

        LsDevice deviceBong = new LsDevice();
        deviceBong.setDevice_type(2);
        deviceBong.setDevice_name("bong XX 手环");
        DeviceItemView itemViewBong = new DeviceItemView(activity);
        itemViewBong.setData(deviceBong, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转搜索页面
                Intent intent = new Intent(activity,BleActivity.class);
                ActivityUtils.startActivity(activity, intent);
            }
        });
        contentLayout.addView(itemViewBong);

        LsDevice deviceDoorSensor = new LsDevice();
        deviceDoorSensor.setDevice_type(4);
        deviceDoorSensor.setDevice_name("安明斯智能门磁");
        DeviceItemView itemViewDoorSensor = new DeviceItemView(activity);
        itemViewDoorSensor.setData(deviceDoorSensor, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转搜索页面
                Intent intent = new Intent(activity,BleActivity.class);
                ActivityUtils.startActivity(activity, intent);
            }
        });
        contentLayout.addView(itemViewDoorSensor);

        LsDevice deviceLighting = new LsDevice();
        deviceLighting.setDevice_type(5);
        deviceLighting.setDevice_name("安明斯智能照明系统");
        DeviceItemView itemViewLighting = new DeviceItemView(activity);
        itemViewLighting.setData(deviceLighting, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转搜索页面
                Intent intent = new Intent(activity,BleActivity.class);
                ActivityUtils.startActivity(activity, intent);
            }
        });
        contentLayout.addView(itemViewLighting);

        LsDevice deviceSmokeSensor = new LsDevice();
        deviceSmokeSensor.setDevice_type(6);
        deviceSmokeSensor.setDevice_name("安明斯烟雾感应器");
        DeviceItemView itemViewSmokeSensor = new DeviceItemView(activity);
        itemViewSmokeSensor.setData(deviceSmokeSensor, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转搜索页面
                Intent intent = new Intent(activity,BleActivity.class);
                ActivityUtils.startActivity(activity, intent);
            }
        });
        contentLayout.addView(itemViewSmokeSensor);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_device;
    }

    @Override
    protected void onDestroy() {
        // Only calls super; this screen has no listeners or timers of its own to release.
        super.onDestroy();
    }

    /**
     * 处理扫描结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the capture screen finishes without an Intent, for example on back; an
        // empty or missing "result" is also dropped here, so handleScanResult always gets
        // non-empty text.
        if (data != null) {
            String result = data.getStringExtra("result");
            if (!StringUtils.isEmpty(result)) {
                handleScanResult(requestCode, resultCode, result);
            }
        }
    }

    private void handleScanResult(int requestCode, int resultCode, final String result) {
        // Anything other than RESULT_OK is ignored. Request code 1000 is needed only for the two
        // binding branches; the generic branch accepts any request code.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000 && result.startsWith("https://qrcode.vendor.example/")) {
                // The text after the last '/' is Base64-decoded into the device identifier: for a
                // link ending in "/XYZ", only "XYZ" is decoded. It is sent with the current
                // session token and two empty strings.
                executeCmd(DeviceApi.bindingDevice(
                        new String(Base64Coder.decode(result.substring(result.lastIndexOf("/") + 1))),
                        SessionManager.getInstance().getCurrentUser().getToken(), "", ""),
                        new BaseResultCallback<LsDeviceBindResult>() {
                            @Override
                            public void onResponse(LsDeviceBindResult response) {
                                // The refresh event is posted before the result code is checked,
                                // so listeners refresh even when binding fails; the server's
                                // message is shown in both cases.
                                EventBus.getDefault().post(new BaseEvent("event_bus_tag_weilian_fresh"));
                                AddDeviceActivity.this.showMessage(response.getMsg());
                                // Code 1 means success. The returned device id is passed on under
                                // "BINDLE_DEVICES", the same key that ConnErrorActivity reads.
                                if (response.getCode() == 1) {
                                    String deviceId = response.getData().getDevice_id();
                                    Intent intent = new Intent(activity, WIFIDeviceActivity.class);
                                    intent.putExtra("BINDLE_DEVICES", deviceId);
                                    ActivityUtils.startActivity(activity, intent);
                                }
                            }
                        });
            } else if (requestCode == 1000 && result.startsWith("https://qrcode.resident.vendor.example/short_link=")) {
                // 检查网络
                if (NetworkUtils.isNetworkConnected(MyApplication.getInstance())) {
                    // lastIndexOf plus the prefix length takes everything after the prefix.
                    // Because startsWith already matched, this equals dropping the prefix, unless
                    // the prefix occurs again later, in which case only the text after its last
                    // occurrence is kept.
                    executeCmd(ResidentApi.bindUserByScan(
                            result.substring(result.lastIndexOf("https://qrcode.resident.vendor.example/short_link=") + "https://qrcode.resident.vendor.example/short_link=".length()),
                            SessionManager.getInstance().getCurrentUser().getToken(),""),
                            new BaseResultCallback<ScanUserBindResult>() {
                                @Override
                                public void onResponse(ScanUserBindResult response) {

                                    // On success the home-house refresh event goes out and the
                                    // bound user's data is handed on whole. Any other code is
                                    // passed as-is to the result screen, which receives both
                                    // server codes and the offline code 13005 through the same
                                    // extra.
                                    if (response.getCode() == 1){
                                        EventBus.getDefault().post(new BaseEvent("event_bus_tag_refresh_home_house"));
                                        ScanBindUserData data = response.getData();
                                        Intent intent = new Intent(activity, QRCode2OtherUserActivity.class);
                                        intent.putExtra("KEY_ACTIVITY_QRCODE2OTHERUSERACTIVITY_SCANBINDUSERDATA", data);
                                        ActivityUtils.startActivity(activity, intent);
                                    }else {
                                        Intent intent = new Intent(activity, QRCode2OtherUserResultActivity.class);
                                        intent.putExtra("KEY_QRCODE2OTHERUSERRESULTACTIVITY_PARM", response.getCode());
                                        ActivityUtils.startActivity(activity, intent);
                                    }
                                }
                            });
                }else{
                    Intent intent = new Intent(activity, QRCode2OtherUserResultActivity.class);
                    intent.putExtra("KEY_QRCODE2OTHERUSERRESULTACTIVITY_PARM", 13005);
                    ActivityUtils.startActivity(activity, intent);
                }
            } else {
                // Fallback for everything else, including binding-style links that arrived under a
                // different request code.
                if (NetworkUtils.isUrl(result)) {
                    // Only hosts that pass isOwnHost open inside the app's web view. Other URLs
                    // need the user to confirm before an external app opens them.
                    if (isOwnHost(result)) {
                        Intent intent = new Intent(activity, CommonWebViewActivity.class);
                        intent.putExtra("key_weburl_code", result);
                        ActivityUtils.startActivity(this, intent);
                    }else {
                        // Shows the raw scanned text. The positive button hands the URI to the
                        // system with ACTION_VIEW; the negative button has no listener, so it only
                        // dismisses the dialog.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        dialog.setTitle(R.string.txt_scan_result_bind_error_otherlink_title);
                        dialog.setMessage(result);
                        dialog.setPositiveButton(getString(R.string.txt_scan_result_bind_error_otherlink_open_btn), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent= new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                intent.setData(Uri.parse(result));
                                ActivityUtils.startActivity(AddDeviceActivity.this,intent);
                            }
                        });

                        dialog.setNegativeButton(getString(R.string.txt_server_cancel), null);
                        dialog.show();
                    }
                } else {
                    // Non-URL text cannot be opened, so the only action offered is copying it to
                    // the clipboard as plain text labelled "result".
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle(R.string.txt_scan_result_bind_error_otherlink_title);
                    dialog.setMessage(result);
                    dialog.setPositiveButton(getString(R.string.txt_scan_result_bind_error_otherlink_copy_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ClipboardManager myClipboard = (ClipboardManager) AddDeviceActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData myClip = ClipData.newPlainText("result", result);
                            myClipboard.setPrimaryClip(myClip);
                        }
                    });
                    dialog.setNegativeButton(getString(R.string.txt_server_cancel), null);
                    dialog.show();
                }
            }
        }
    }

    /**
     * Matches the URL's host against the listed domains case-insensitively, either exactly or as a
     * subdomain. A host that only ends with the same letters without a dot boundary does not
     * match, because the suffix test includes the leading dot. A URI with no parsable host returns
     * false.
     */
    private static boolean isOwnHost(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        String[] domains = {"vendor.example", "vendornet.example", "brandsite.example", "brandsite-cn.example"};
        for (String domain : domains) {
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

}
