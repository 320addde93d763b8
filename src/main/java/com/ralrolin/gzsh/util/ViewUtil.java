/*
 * Builds one shared status layout (loading, empty, error, not bound and similar) for a type code,
 * fills its image and texts per case, and can attach it to a parent. For the loading case and the
 * two error cases, the view's tag holds the image or button a caller needs afterwards. The view is
 * returned whether or not it was attached.
 */
package com.ralrolin.gzsh.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrolin.gzsh.R;

/**
 * 各错误提示界面视图
 *
 */
public class ViewUtil {
	
	//int type数值类型
	public static final int LOADING_VIEW = 0X0001;
	public static final int NODATA_VIEW = 0X0002;
	public static final int NETWORK_ERROR_VIEW = 0X0003;
	public static final int NOT_BIND = 0X0004;
	public static final int NO_NOTICE_VIEW = 0X0005;
	public static final int NO_VISITOR_RECORD = 0X0006;
	public static final int REFRESH_DATA_ERROR = 0X0009;
	public static final int WEBVIEW_LODING_ERROR = 0X000c;

	/**
	 * 
	 * Method name   : getNomalErrorInfoView
	 * Description   : 返回各种状态下的界面
	 * @param context
	 * @param parentView 为RelativeLayout, LinearLayout或FrameLayout时，界面会被添加到其中
	 * @param type  LOADING_VIEW加载数据
					NODATA_VIEW无数据时状态
					NETWORK_ERROR_VIEW系统错误时状态
	 */
	public static View getNomalErrorInfoView(Context context,View parentView,int type) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a root, so the view has no layout params until a parent adds it; each
		// attach branch below sets them afterwards.
		View view = inflater.inflate(R.layout.viewfactory_err_info_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.img_state);
		TextView tvTitle = (TextView) view.findViewById(R.id.txt_hint_title);
		TextView tvContent = (TextView) view.findViewById(R.id.txt_hint_content);
		TextView tvContent2 = (TextView) view.findViewById(R.id.txt_hint_content_2);
		TextView tvContent21 = (TextView) view.findViewById(R.id.txt_hint_content_21);
		TextView tvContent3 = (TextView) view.findViewById(R.id.txt_hint_content_3);
		TextView tvContent4 = (TextView) view.findViewById(R.id.txt_hint_content_4);
		TextView tvContent5 = (TextView) view.findViewById(R.id.txt_hint_content_5);
		// A type matched by no case leaves the layout as its XML defines it, and the view is still
		// attached and returned.
		switch (type) {
			case LOADING_VIEW:// 加载界面
				imageView.setBackgroundResource(R.drawable.load_anim);
				tvContent.setText(R.string.txt_load_data);
				tvContent.setVisibility(View.VISIBLE);
				// The tag carries the image view so the caller can reach the load_anim background
				// it was given.
				view.setTag(imageView);
				break;
			case NODATA_VIEW:// 无数据界面
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setText(R.string.txt_no_data);
				tvContent.setVisibility(View.GONE);
				imageView.setVisibility(View.INVISIBLE);
				break;
			case NETWORK_ERROR_VIEW:// 网络错误
				imageView.setBackgroundResource(R.drawable.icon_fail);
				tvTitle.setText(R.string.txt_network_error_title);
				tvContent.setText(R.string.txt_network_error_content);
				Button btn = (Button) view.findViewById(R.id.btn_state);
				btn.setVisibility(View.VISIBLE);
				// The tag carries the now visible button so the caller can attach an action to it.
				view.setTag(btn);

				break;
			case NOT_BIND:
				tvTitle.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// topMargin is in pixels, while the text sizes set below are in sp.
				lp.topMargin = 60;
				tvTitle.setLayoutParams(lp);
				tvTitle.setText(R.string.txt_not_binded);
				tvTitle.setTextSize(18.0f);
				tvContent.setVisibility(View.VISIBLE);
				tvContent.setText(R.string.txt_not_binded_info);
				tvContent.setTextSize(16f);
				imageView.setVisibility(View.GONE);
				break;
			case NO_NOTICE_VIEW:
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setText("暂无公告");
				tvContent.setVisibility(View.GONE);
				imageView.setVisibility(View.INVISIBLE);
				break;
			case NO_VISITOR_RECORD:// 无数据界面
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setText(R.string.txt_no_visitor_data);
				tvContent.setVisibility(View.GONE);
				imageView.setVisibility(View.INVISIBLE);
				break;
			case REFRESH_DATA_ERROR:// 网络未开启错误
				imageView.setBackgroundResource(R.drawable.icon_network_broken);
				tvContent.setText(R.string.txt_scan_result_network_error);
				break;
			case WEBVIEW_LODING_ERROR: //webview加载错误
				imageView.setBackgroundResource(R.drawable.icon_fail);
				tvTitle.setText(R.string.txt_webview_loding_error_title);
				tvContent.setText(R.string.txt_network_error_content);
				Button btn2 = (Button) view.findViewById(R.id.btn_state);
				btn2.setVisibility(View.VISIBLE);
				view.setTag(btn2);
				break;
		}

		// Parents of any other type are ignored, and the view is returned unattached.
		if (parentView != null) {
			if (parentView instanceof RelativeLayout) {
				RelativeLayout parent = (RelativeLayout) parentView;
				parent.addView(view);
				RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT
						,RelativeLayout.LayoutParams.MATCH_PARENT);
				// -1 is the value RelativeLayout uses for a rule that takes no anchor, pinning the
				// view to the parent's top.
				l.addRule(RelativeLayout.ALIGN_PARENT_TOP,-1);
				view.setLayoutParams(l);
			} else if(parentView instanceof LinearLayout) {
				LinearLayout parent = (LinearLayout) parentView;
				parent.addView(view);
				// addView must run first: it gives the view the parent's default params, which are
				// then copied, whereas the null-root inflate leaves none before that.
				LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(view.getLayoutParams());
				view.setLayoutParams(l);
			} else if(parentView instanceof FrameLayout) {
				FrameLayout parent = (FrameLayout) parentView;
				parent.addView(view);
				FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT
						,FrameLayout.LayoutParams.MATCH_PARENT);
				view.setLayoutParams(l);
			}
		}
		
		return view;
	}
	
	/**
	 * Method name   : addTextViewDrawableLeft
	 * Description   : 给TextView添加前缀图片
	 * @param textStr
	 * @param textView
	 * @param context
	 */
	public static void addTextViewDrawableLeft(String textStr,TextView textView,Context context){
		textView.setText(textStr);
		textView.setTextSize(17f);
		Drawable drawable = context.getResources().getDrawable(R.drawable.icon_greenpoint);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
		textView.setCompoundDrawables(drawable, null, null, null);
		textView.setCompoundDrawablePadding(5);
		// Padding and margins here are in pixels; the new LinearLayout params replace whatever
		// params the text view had.
		textView.setPadding(30, 0, 0, 0);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(40, 60, 40, 40);
		textView.setLayoutParams(layoutParams);
	}
	
}
