/*
 * Shows one weight reading with its BMI and slides a marker along a five-band BMI panel to the
 * band the value falls in. The weight record and the BMI text come from the launching Intent.
 * Placement waits for the first layout pass so the marker's width is known. That pass computes the
 * marker's resting X, which assumes the panel is centred on screen, and then calls updateBmi once
 * to set the band text and animate the marker.
 */
package com.ralrolin.gzsh.ui.activity.lifesense;

import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrolin.biz.model.lifesense.LsWeightData;
import com.ralrolin.core.utils.ScreenUtils;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.ui.base.BaseFragmentActivity;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 全屏显示bmi结果界面
 */

public class BMIActivity extends BaseFragmentActivity{

    private LsWeightData weightData;
    private String bmiData;
    /**
     * Screen and panel widths are both in pixels; panelWidth comes from a dimension resource, not
     * from measuring the panel view.
     */
    private float screenWidth;
    private float panelWidth;
    private float markerWidth;

    private TextView dateView;
    private RelativeLayout tagLayout;
    private TextView tagText;
    private ImageView tagImage;
    private TextView charView;

    private TextView weightText;
    /**
     * X at which the marker's centre sits on the panel's left edge; every band offset in updateBmi
     * is added to it.
     */
    private float markerStartX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        weightData = (LsWeightData) getIntent().getSerializableExtra("BINDLE_DATA");
        // Kept as a string and parsed with Float.valueOf only once layout has run.
        bmiData = getIntent().getStringExtra("BINDLE_BMI_DATA");

        dateView = findView(R.id.tv_lifesense_date);
        tagLayout = findView(R.id.rl_tag);
        tagText = findView(R.id.tv_tag);
        weightText = findView(R.id.tv_weight);
        tagImage = findView(R.id.iv_tag);
        charView = findView(R.id.tv_char);

        dateView.setText(getString(R.string.txt_lifesense_date,weightData.getMeasurement_date()));
        weightText.setText(weightData.getWeight()+"");

        screenWidth = ScreenUtils.getCurrentScreenWidth(activity);
        panelWidth = getResources().getDimension(R.dimen.dimen_dip_280);

        // 添加监听，动态获取标识宽度
        tagImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Removed before doing any work so later layout passes do not measure again or
                // restart the animation.
                tagImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // bmi标记的宽度
                markerWidth = tagImage.getMeasuredWidth();
                // bmi标记的初始坐标的X坐标，添加了标记宽度一半的修正
                markerStartX = (screenWidth - panelWidth) / 2 - (markerWidth / 2);

                // 刷新视图
                updateBmi(Float.valueOf(bmiData));
            }
        });


    }

    /**
     * 刷新bmi数值，和bmi的标识位置
     */
    private void updateBmi(float bmi) {
        // bmi标记的X坐标
        float tanslationX = markerStartX;
        // bmi标记的颜色类型
        int type = 1;

        // The label shows the value as received, before clamping. A BMI of 45 reads "45.0" while
        // the marker stops at the 40 end of the panel.
        tagText.setText(""+bmi);
        // 修正bmi数值的范围，最小0，最大40
        if (bmi < 0){
            bmi = 0;
        }else if (bmi > 40){
            bmi = 40;
        }

        // bmi类型分类
        if (bmi <= 18.5f){
            type = 1;
            charView.setText(R.string.txt_lifesense_thin_content);
        }else if (18.5f < bmi && bmi <= 23.0f){
            type = 2;
            charView.setText(R.string.txt_lifesense_health_content);
        }else if (23.0f < bmi && bmi <= 25.0f){
            type = 3;
            charView.setText(R.string.txt_lifesense_fat_content);
        }else if (25.0f < bmi && bmi <= 30.0f){
            type = 4;
            charView.setText(R.string.txt_lifesense_fat_too_content);
        }else if (bmi > 30.0f){
            type = 5;
            charView.setText(R.string.txt_lifesense_fat_too_much_content);
        }

        // 根据bmi数值显示起始坐标
        switch (type){
            // The panel is split into five equal segments, one per type, and each type's BMI range
            // is mapped linearly onto its segment, counted from the start at the panel's left end.
            // Example: panel 280, bmi 21 gives type 2, and (2.5/4.5)*56 + 56 = 87.1 + markerStartX.
            case 1:
                // bmi (0 , 18.5]的显示范围
                tanslationX = (bmi / 18.5f ) * (panelWidth / 5) + markerStartX;
                break;
            case 2:
                // bmi (18.5 , 23.0]的显示范围
                tanslationX = ((bmi - 18.5f)/4.5f) * (panelWidth / 5) + markerStartX + (panelWidth / 5);
                break;
            case 3:
                // bmi (23.0 , 25.0]的显示范围
                tanslationX = ((bmi - 23.0f)/2.0f) * (panelWidth / 5) + markerStartX + 2 * (panelWidth / 5);
                break;
            case 4:
                // bmi (25.0 , 30.0]的显示范围
                tanslationX = ((bmi - 25.0f)/5.0f) * (panelWidth / 5) + markerStartX + 3 * (panelWidth / 5);
                break;
            case 5:
                // bmi (30.0 , 40.0]的显示范围
                tanslationX = ((bmi - 30.0f)/10.0f) * (panelWidth / 5) + markerStartX + 4 * (panelWidth / 5);
                break;
        }

        // 刷新标记的坐标，以动画形式显示
        ObjectAnimator animPosition = ObjectAnimator.ofFloat(tagLayout, "translationX", markerStartX, tanslationX);
        animPosition.setDuration(1000);
        animPosition.start();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bmi;
    }

}
