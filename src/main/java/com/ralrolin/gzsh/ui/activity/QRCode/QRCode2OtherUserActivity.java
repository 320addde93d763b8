/*
 * Shows the result of scanning a room's QR code: the room's address and whether the scanned user
 * owns it, both read from a ScanBindUserData passed in the launching intent. That record is the
 * only state, read once in onCreate, and it may be null. One button closes the screen. The other
 * copies the record into a DBMyHouse and opens OpenByPhoneActivity with it under "param_house".
 * With no record, the address is empty, the owner line shows the "no" string, and the house passed
 * on is empty.
 */
package com.ralrolin.gzsh.ui.activity.QRCode;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrolin.biz.dao.db.model.DBMyHouse;
import com.ralrolin.biz.model.lifesense.ScanBindUserData;
import com.ralrolin.core.utils.ActivityUtils;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.ui.activity.open.OpenByPhoneActivity;
import com.ralrolin.gzsh.ui.base.BaseFragmentActivity;

public class QRCode2OtherUserActivity extends BaseFragmentActivity {

    private ScanBindUserData scanUserData;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_user_building;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the launcher passed no such extra; getDataAddress, getIsDataOwern and
        // buildHouse each check for null before reading it.
        scanUserData = (ScanBindUserData) getIntent().getSerializableExtra("KEY_ACTIVITY_QRCODE2OTHERUSERACTIVITY_SCANBINDUSERDATA");

        TextView tv_room = findView(R.id.tv_room);
        tv_room.setText(getDataAddress());
        TextView tv_whoami = findView(R.id.tv_whoami);
        tv_whoami.setText(getIsDataOwern());
        TextView tv_tip = findView(R.id.tv_qrcode_tips);
        // Html.fromHtml renders any tag markup in the string resource as styling instead of
        // showing it as literal text; the same holds for the second tip line.
        tv_tip.setText(Html.fromHtml(getString(R.string.txt_scan_result_bootom_tips)));
        TextView tv_tip1 = findView(R.id.tv_qrcode_tips1);
        tv_tip1.setText(Html.fromHtml(getString(R.string.txt_scan_result_bootom_tips1)));

        Button btn_tv_back_2_home = findView(R.id.tv_back_2_home);
        btn_tv_back_2_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button btn_tv_back_2_other_user = findView(R.id.tv_back_2_other_user);
        btn_tv_back_2_other_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(QRCode2OtherUserActivity.this, OpenByPhoneActivity.class);
                // The house is built at click time from the record read in onCreate, so each tap
                // sends a fresh DBMyHouse object.
                i.putExtra("param_house", buildHouse());
                ActivityUtils.startActivity(QRCode2OtherUserActivity.this, i);
            }
        });

    }

    @NonNull
    private DBMyHouse buildHouse() {
        DBMyHouse dbMyHouse = new DBMyHouse();
        if (scanUserData != null) {
            dbMyHouse.setBuilding_name(scanUserData.getBuilding_name());
            dbMyHouse.setCommunity_name(scanUserData.getCommunity_name());
            dbMyHouse.setRoom_no(scanUserData.getRoom_no());
            dbMyHouse.setRoom_id(scanUserData.getRoom_id());
            dbMyHouse.setCommunity_id(scanUserData.getCommunity_id());
            dbMyHouse.setBuilding_name(scanUserData.getBuilding_name());
            dbMyHouse.setBuilding_id(scanUserData.getBuilding_id());
            dbMyHouse.setBuilding_no(scanUserData.getBuilding_no());
            dbMyHouse.setCity_name(scanUserData.getCity_name());
            dbMyHouse.setResident_id(scanUserData.getResident_id());
            dbMyHouse.setRoom_id(scanUserData.getRoom_id());
            dbMyHouse.setRoom_no(scanUserData.getRoom_no());
            dbMyHouse.setIs_owner(scanUserData.getIs_owner());
            dbMyHouse.setIs_default(scanUserData.getIs_default());
            dbMyHouse.setIs_deleted(scanUserData.getIs_deleted());
            dbMyHouse.setUnit_id(scanUserData.getUnit_id());
            dbMyHouse.setUnit_no(scanUserData.getUnit_no());
            dbMyHouse.setBuilding_id(scanUserData.getBuilding_id());
            dbMyHouse.setBuilding_no(scanUserData.getBuilding_no());
            dbMyHouse.setBuilding_name(scanUserData.getBuilding_name());
            dbMyHouse.setCommunity_id(scanUserData.getCommunity_id());
            dbMyHouse.setCommunity_name(scanUserData.getCommunity_name());
            dbMyHouse.setCity_name(scanUserData.getCity_name());
            dbMyHouse.setProvince_name(scanUserData.getProvince_name());
            dbMyHouse.setGate_count(scanUserData.getGate_count());
        }
        return dbMyHouse;
    }

    public String getIsDataOwern() {
        // Only an is_owner of exactly 1 selects the "yes" string; 0, any other number, or a
        // missing record selects "no".
        int is_owner = scanUserData == null ? 0 : scanUserData.getIs_owner();
        return 1 == is_owner ? getString(R.string.txt_scan_result_isowner_yes) : getString(R.string.txt_scan_result_isowner_no);
    }


    public String getDataAddress() {
        // getAddress is called with the record itself as its argument; a null record gives an
        // empty label instead of a crash.
        return scanUserData == null ? "" : scanUserData.getAddress(scanUserData);
    }
}
