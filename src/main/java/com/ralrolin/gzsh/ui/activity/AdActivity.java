/*
 * Shows a full-screen ad image loaded from a local file named by the AdModelV2_3 in the intent,
 * sizes it against the screen width, and closes itself after the ad's duration or when tapped
 * outside the image. When the model carries a link, tapping the image opens it in
 * CommonWebViewActivity while the close timer keeps running.
 */
package com.ralrolin.gzsh.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralrolin.core.utils.ActivityUtils;
import com.ralrolin.core.utils.StringUtils;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.service.ad.AdModelV2_3;
import com.ralrolin.gzsh.ui.base.BaseActivity;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * @Description 广告页面
 */
public class AdActivity extends BaseActivity {
	private ImageView adImage;
	private AdModelV2_3 adModel;

	/**
	 * Decodes the file at the given path; it returns null if opening or reading throws
	 * IOException, and decodeStream also yields null for undecodable data, so callers get an empty
	 * image rather than an exception.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try (FileInputStream fis = new FileInputStream(url)) {
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_ad);
		adImage = findView(R.id.ad_image);
		adModel = (AdModelV2_3) getIntent().getSerializableExtra("param_ad_model");
		double rate = getIntent().getDoubleExtra("PARAM_RATE", 1.0);

		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		int width = (int) (screenWidth * rate);
		// 左右留边距
		width = screenWidth - 300;
		// 按比例设置图片的宽高
		ViewGroup.LayoutParams lp = adImage.getLayoutParams();
		// Height follows the rate extra (default 1.0): on a 1080-pixel-wide screen with rate 0.5
		// the image becomes 780 wide and 390 high.
		lp.height = (int) (width * rate);
		lp.width = width;
		adImage.setLayoutParams(lp);
		adImage.setImageBitmap(getLoacalBitmap(adModel.getResource_url()));
		// Display time in seconds; a missing, zero or negative duration falls back to 3, so the
		// close below fires after 3000 ms.
		long second = 3L;
		if (adModel.getDuration() != null && adModel.getDuration() > 0) {
			second = adModel.getDuration();
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 1000 * second);
		setFinishOnTouchOutside(true);
		findView(R.id.ad_main).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		final String adLinkUrl = adModel.getLink_url();
		if (!StringUtils.isEmpty(adLinkUrl)) {
			adImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(activity, CommonWebViewActivity.class);
					intent.putExtra("key_weburl_code", adLinkUrl);
					ActivityUtils.startActivity(AdActivity.this, intent);
				}
			});
		}
	}
}
