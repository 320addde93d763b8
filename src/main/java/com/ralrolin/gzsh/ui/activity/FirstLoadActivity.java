/*
 * Shows first-run guide images in a ViewPager_Help pager, with a row of dots marking the current
 * page and a start button that opens MainActivity. Each page change rebuilds the dot row. Any
 * finish of this screen, including the start button, records the first-start flag.
 */
package com.ralrolin.gzsh.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolin.core.utils.ActivityUtils;
import com.ralrolin.gzsh.MainActivity;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.prefs.AppConfig;
import com.ralrolin.gzsh.ui.base.BaseActivity;
import com.ralrolin.gzsh.ui.commonView.ViewPager_Help;

import java.util.ArrayList;
import java.util.List;

public class FirstLoadActivity extends BaseActivity {

	// 引导图片显示数组
	private int[] helpImages = { R.drawable.help_01, R.drawable.help_02, R.drawable.help_03, R.drawable.help_04 };

    /**
     * The pager holds one SimpleDraweeView per guide image and reports the selected index and page
     * count to the dot row.
     */
    private ViewPager_Help viewPager;
    private Button startButton;
    private LinearLayout pointLayout;

	/**
	 * The window feature and fullscreen flag are applied before setContentView, as
	 * requestWindowFeature requires.
	 */
	@Override
    protected void initViews(Bundle savedInstanceState) {
        // 去除标题栏
        // 也可在配置清单文件，通过theme的属性达到上面效果
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 去除状态栏
        // 也可在配置清单文件，通过theme的属性达到上面效果
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout must be set before initViews() looks up its views.
        setContentView(R.layout.activity_firstload);
        initViews();
    }
	
	/**
	 * Views are found before listeners are bound and data is set, since both use the fields that
	 * findViews fills.
	 */
	private void initViews() {
        findViews();
		bindListeners();
		loadHelpImages();
	}
	
	private void findViews() {
        viewPager = (ViewPager_Help) findViewById(R.id.viewPager_display);
        startButton = (Button) findViewById(R.id.btn_start);
        pointLayout = (LinearLayout) findViewById(R.id.layout_point);
    }
	
	private void bindListeners() {
        viewPager.setOnPageChangeListener(new ViewPager_Help.OnPageChangeListener() {

            // Each page selection passes the page count and selected index on, to rebuild the
            // dots.
            @Override public void onPageSelected(int selectedIndex, int count) {
                showPageIndicator(count, selectedIndex);
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View view) {
                Intent intent = new Intent(FirstLoadActivity.this, MainActivity.class);
                //给一个不销毁的标致位
                intent.putExtra("key_not_destory",true);
                // The "key_not_destory" extra set above is true, and this screen is closed once
                // MainActivity starts.
                ActivityUtils.startActivity(FirstLoadActivity.this, intent);
                finish();
            }
        });
	}

	private void loadHelpImages() {
        List<SimpleDraweeView> views_fresco = new ArrayList<SimpleDraweeView>();
        for (int i = 0; i < helpImages.length; i++) {
            SimpleDraweeView imageView_fresco = new SimpleDraweeView(this);
            imageView_fresco.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView_fresco.setImageURI(Uri.parse("res://com.ralrolin.gzsh/" + helpImages[i]));
            views_fresco.add(imageView_fresco);
        }
        viewPager.setData(views_fresco);
    }

	/**
     * 显示当前页面的点
     */
    protected void showPageIndicator(int counts, int index) {
        // 初始化引导图标显示
        if (pointLayout.getChildCount() > 0) {
            // All dots are removed first so that each call starts from an empty row.
            pointLayout.removeAllViews();
        }
        for (int i = 0; i < counts; i++) {
            ImageView img = new ImageView(this);
            img.setImageResource(R.drawable.icon_point);
            // Each dot is 15 by 15 pixels with a 15-pixel gap on its right.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
            params.rightMargin = 15;
            img.setLayoutParams(params);
            pointLayout.addView(img);
        }
		// With 4 pages and index 2, the third dot is switched to icon_point_now. An index past the
		// last dot gives null and leaves all dots plain.
		ImageView img = (ImageView) pointLayout.getChildAt(index);
        if (img != null) {
            img.setImageResource(R.drawable.icon_point_now);
        }
    }

	/**
	 * Sets the first-start flag to 1 on every finish, whether from the start button or from the
	 * back key.
	 */
	@Override
	public void finish() {
        AppConfig.getInstance().setFirstStartFlag(1);
		super.finish();
	}
}
