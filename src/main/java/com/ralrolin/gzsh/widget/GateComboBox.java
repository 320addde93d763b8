/*
 * Shows an adapter's items in a three-column GridView as a drop-down popup anchored under another
 * view. setAdapter fills the grid and setBindView chooses the anchor and alignment.
 * showDropDownView then opens the popup at an offset computed from the anchor's visible width and
 * the popup width. onOpen is fired from showPopup after the popup is shown. onClose comes from the
 * popup's dismiss listener, so it covers both closeDropDownView and touches outside the popup.
 */
package com.ralrolin.gzsh.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ralrolin.gzsh.R;

public class GateComboBox extends RelativeLayout {

	private static final String TAG = GateComboBox.class.getName();

	/**
	 * Built once in init; its set width drives the centring arithmetic in showPopup.
	 */
	protected DropDownPopupWindow popupWindow;
	protected GridView gridView;

	/**
	 * 控件的bindView用于下拉控件的定位
	 */
	private View bindView;
	
	protected LayoutInflater inflater;
	protected BaseAdapter adapter;
	
	/**
	 * view的对齐方式 默认居中 GRAVITY_CENTER = 17; GRAVITY_LEFT = 3; GRAVITY_RIGHT = 5;
	 */
	private int gravity = Gravity.CENTER;
	
	/**
	 * Optional; both notifications are skipped while it is null.
	 */
	private PopupWindowListener popupListener;
	
	public GateComboBox(Context context) {
		super(context);
		init(context);
	}

	public GateComboBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GateComboBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Run by all three constructors, so gridView and popupWindow exist before any public method is
	 * called.
	 */
	protected void init(Context context) {
		inflater = LayoutInflater.from(context);

		setBackgroundColor(Color.TRANSPARENT);

		gridView = new GridView(getContext());
		gridView.setBackgroundColor(Color.TRANSPARENT);
		gridView.setCacheColorHint(Color.TRANSPARENT);
		gridView.setFocusable(true);
		gridView.setPadding(0, 0, 0, 0);
		gridView.setVerticalScrollBarEnabled(false);
		// Items flow three per row, so ten adapter items make four rows with a single item in the
		// last.
		gridView.setNumColumns(3);
		// Starts at wrap-content; setHeight replaces these params with a fixed pixel height.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		gridView.setLayoutParams(rlp);
		addView(gridView);

		popupWindow = new DropDownPopupWindow(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// The empty background drawable plus outside-touchable lets a touch outside the popup
		// close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		// Any dismissal, however triggered, goes through notifyPopupClosed to the listener.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				notifyPopupClosed();
			}
		});
	}

	/**
	 * Width stays wrap-content; the grid is re-added only if it is no longer attached to this
	 * layout.
	 */
	public void setHeight(int height){
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height);
		gridView.setLayoutParams(rlp);
		// the grid is normally attached already in init()
		if (gridView.getParent() == null) {
			addView(gridView);
		}
	}
	
	/**
	 * 设置控件的bindView用于下拉控件的定位
	 * 
	 * @param view
	 */
	public void setBindView(View view) {
		// Null is ignored, so the previous anchor and gravity survive.
		if (view != null) {
			bindView = view;
			gravity = Gravity.CENTER;
		}
	}
	
	/**
	 * 设置控件的bindView用于下拉控件的定位，并设置控件对齐
	 * 
	 * @param view 锚点
	 * @param _gravity 控件对齐
	 */
	public void setBindView(View view, int _gravity) {
		// The gravity assignment runs even for a null view. Only RIGHT and CENTER change the grid
		// background; LEFT keeps the current one.
		setBindView(view);
		gravity = _gravity;
		if (gravity == Gravity.RIGHT) {
			gridView.setBackgroundResource(R.drawable.combobox_bg_right);
		}else if(gravity == Gravity.CENTER){
			gridView.setBackgroundResource(R.drawable.combobox_bg_center);
		}
	}
	
	/**
	 * Uses the caller's background resource instead of choosing one from the gravity.
	 */
	public void setBindView(View view, int _gravity, int resid) {
		setBindView(view);
		gravity = _gravity;
		gridView.setBackgroundResource(resid);
	}

	public View getBindView() {
		return bindView;
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		gridView.setAdapter(adapter);
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Assumes bindView is non-null, which showDropDownView guarantees. With no items it neither
	 * shows the popup nor fires onOpen.
	 */
	protected void showPopup() {
		if (gridView != null) {
			ListAdapter adapter = gridView.getAdapter();
			if (adapter != null && adapter.getCount() > 0) {
				Rect anchorRect = new Rect();
				bindView.getLocalVisibleRect(anchorRect);

				int displayWidth = popupWindow.getWidth();

				// With a 120 px visible anchor and a 240 px popup: 60 - 120 = -60, which centres
				// the popup.
				int xOff = anchorRect.width() / 2 - displayWidth / 2;
				
				if(gravity == Gravity.LEFT){
					xOff = 0;
				}else if(gravity == Gravity.RIGHT){
					// For RIGHT the offset is the negated anchor width, e.g. -120 for a 120 px
					// anchor. LEFT pins the popup's left edge to the anchor's left edge.
					xOff = anchorRect.width() * -1;
				}
				
				popupWindow.showAsDropDown(bindView, xOff, 0);
				if (popupListener != null) {
					popupListener.onOpen(this);
				}
			}
		}
	}

	/**
	 * 设置DropDown的宽度
	 * 
	 * @param width
	 */
	public void setDropDownViewWidth(int width) {
		// Set this before opening so showPopup centres against the real width.
		if (popupWindow != null) {
			popupWindow.setWidth(width);
		}
	}

	/**
	 * 判断Dropdown是否展开
	 * 
	 * @return
	 */
	public boolean isShowingDropDownView() {
		if (popupWindow != null) {
			return popupWindow.isShowing();
		}
		return false;
	}

	/**
	 * 展开Dropdown
	 */
	public void showDropDownView() {
		if (bindView != null) {
			showPopup();
		}
	}

	/**
	 * 关闭Dropdown
	 */
	public void closeDropDownView() {
		// A no-op when the popup is hidden; otherwise the dismiss listener reports onClose.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	
	protected void notifyPopupClosed() {
		if (popupListener != null) {
			popupListener.onClose(this);
		}
	}
	
	/**
	 * 设置PopupWindow的事件监听器
	 * 
	 * @param listener
	 */
	public void setOnPopupWindowListener(PopupWindowListener listener) {
		popupListener = listener;
	}
	
	public interface PopupWindowListener {
		/**
		 * PopupWindow显示时被调用的回调方法
		 * 
		 * @param sender
		 */
		void onOpen(GateComboBox sender);

		/**
		 * PopupWindow关闭时被调用的回调方法
		 * 
		 * @param sender
		 */
		void onClose(GateComboBox sender);
	}
}
