/*
 * Shows one of several outcome screens for binding to another user after a QR scan, chosen by an
 * integer code from the launching intent. Each branch of the switch fills the title, sub-title, up
 * to three tip lines and a phone button, and sets visibility on the views it uses or hides. Code
 * 13005 instead hides the inner layout and shows an error view that ViewUtil builds into the
 * content frame. The views are only set up in onCreate; nothing changes after that.
 */
package com.ralrolin.gzsh.ui.activity.QRCode;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.ui.base.BaseFragmentActivity;
import com.ralrolin.gzsh.util.ViewUtil;

public class QRCode2OtherUserResultActivity extends BaseFragmentActivity {

    private FrameLayout contentLayout;
    private LinearLayout innerLayout;
    private TextView titleText, subTitleText;
    private Button phoneButton;
    private TextView tipsText, tipsText1, tipsText2;
    private View errorView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_user_building_result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentLayout = findView(R.id.layout_content);
        innerLayout = findView(R.id.layout_inner);
        titleText = findView(R.id.tv_title);
        subTitleText = findView(R.id.tv_sub_title);
        phoneButton = findView(R.id.btn_telphone);
        tipsText = findView(R.id.tv_qrcode_tips);
        tipsText1 = findView(R.id.tv_qrcode_tips1);
        tipsText2 = findView(R.id.tv_qrcode_tips2);

        // A missing extra yields 13006, which no case lists, so it falls to the default branch.
        // For example, an intent with no code shows the error title with all three "bind other"
        // tips.
        int parm = getIntent().getIntExtra("KEY_QRCODE2OTHERUSERRESULTACTIVITY_PARM", 13006);
        switch (parm) {

            // This is the only branch that shows the phone button and gives it a click action. It
            // shows the sub-title and hides all three tips.
            case 13002:
                innerLayout.setVisibility(View.VISIBLE);
                titleText.setText(R.string.txt_scan_result_bind_no_ex_room_title);
                subTitleText.setText(R.string.txt_scan_result_bind_no_ex_room_contant);
                phoneButton.setVisibility(View.VISIBLE);
                subTitleText.setVisibility(View.VISIBLE);

                tipsText.setVisibility(View.GONE);
                tipsText1.setVisibility(View.GONE);
                tipsText2.setVisibility(View.GONE);
                phoneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_VIEW with a tel: URI hands the number to whichever app handles
                        // phone links; this screen does not place the call itself.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:4000000000"));
                        startActivity(i);
                    }
                });
                break;
            // Same title as the default branch, but with a sub-title in place of the tips. The
            // phone button is hidden explicitly because only 13002 uses it.
            case 13003:
                innerLayout.setVisibility(View.VISIBLE);
                titleText.setText(R.string.txt_scan_result_bind_error_title);
                subTitleText.setText(R.string.txt_scan_result_bind_error_contant);
                subTitleText.setVisibility(View.VISIBLE);

                tipsText.setVisibility(View.GONE);
                tipsText1.setVisibility(View.GONE);
                tipsText2.setVisibility(View.GONE);
                phoneButton.setVisibility(View.GONE);
                break;
            // Two HTML-rendered tip lines are shown. The third tip line, the sub-title and the
            // phone button are hidden.
            case 13004:
                innerLayout.setVisibility(View.VISIBLE);
                titleText.setText(R.string.txt_scan_result_bind_error_ex_user_title);
                tipsText.setText(Html.fromHtml(getString(R.string.txt_scan_result_bind_error_ex_user_contant1)));
                tipsText1.setText(Html.fromHtml(getString(R.string.txt_scan_result_bind_error_ex_user_contant2)));

                titleText.setVisibility(View.VISIBLE);
                tipsText.setVisibility(View.VISIBLE);
                tipsText1.setVisibility(View.VISIBLE);
                tipsText2.setVisibility(View.GONE);
                phoneButton.setVisibility(View.GONE);
                subTitleText.setVisibility(View.GONE);
                break;
            case 13005:
                // None of the text views are filled here; the whole inner layout is hidden, and
                // the view returned for contentLayout becomes the visible content.
                innerLayout.setVisibility(View.GONE);
                errorView = ViewUtil.getNomalErrorInfoView(this, contentLayout, 9);
                errorView.setVisibility(View.VISIBLE);
                break;
            default:
                // 绑定其他用户
                innerLayout.setVisibility(View.VISIBLE);
                // Reached for 13006 and any other unlisted code. It is the only branch that shows
                // all three tip lines.
                titleText.setText(R.string.txt_scan_result_bind_error_title);
                tipsText.setText(Html.fromHtml(getString(R.string.txt_scan_result_bind_other_error)));
                tipsText1.setText(Html.fromHtml(getString(R.string.txt_scan_result_bind_other_error1)));
                tipsText2.setText(Html.fromHtml(getString(R.string.txt_scan_result_bind_other_error2)));

                titleText.setVisibility(View.VISIBLE);
                tipsText.setVisibility(View.VISIBLE);
                tipsText1.setVisibility(View.VISIBLE);
                tipsText2.setVisibility(View.VISIBLE);
                phoneButton.setVisibility(View.GONE);
                subTitleText.setVisibility(View.GONE);
                break;
        }

    }
}
