/*
 * Fills an inherited title bar with a centred title and left and right slots, each holding an
 * image button and a text button. A click on either child of a slot reaches one TitleClickListener
 * together with a flag naming the side. The style setters hide both children of a slot, show
 * whichever one the chosen style needs, and record the style for the getters. setCenterText caps
 * the title width after layout so the title stays centred between the wider of the two slots.
 */
package com.ralrolin.gzsh.ui.commonView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrolin.gzsh.R;

public class CustomTitleBar extends BaseTitleBar implements View.OnClickListener {
	private ImageView leftButton, rightButton;
	private TextView centerText,leftButtonText,rightButtonText;
	private View newMessageView;

	private TitleClickListener titleClickListener;
	private STYLES_RIGHT_BUTTON rightButtonStyle;
	private STYLES_LEFT_BUTTON leftButtonStyle;
	
	public CustomTitleBar(Context context) {
		super(context);
	}

	public CustomTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initViews(Context context) {
		super.initViews(context);
		setDefaultView(context);
	}

	protected void setDefaultView(Context context) {
		// Inflating with a null parent leaves each root's layout_ attributes unapplied. The views
		// are handed to the inherited slot setters instead.
		centerText = (TextView) inflater.inflate(R.layout.view_titlebar_center, null);
		setCenterView(centerText);

		View leftRoot = inflater.inflate(R.layout.view_title_left, null);
		leftButton = (ImageView) leftRoot.findViewById(R.id.btn_header_left);
		leftButtonText = (TextView) leftRoot.findViewById(R.id.btn_header_left_text);
		newMessageView = leftRoot.findViewById(R.id.custom_header_msg);
		setLeftView(leftRoot);
		// The image child and the text child both use this listener, and onClick maps either id to
		// the same side.
		leftButton.setOnClickListener(this);
		leftButtonText.setOnClickListener(this);

		View rightRoot = inflater.inflate(R.layout.view_title_right, null);
		rightButton = (ImageView) rightRoot.findViewById(R.id.btn_header_right);
		rightButtonText = (TextView) rightRoot.findViewById(R.id.btn_header_right_text);
		setRightView(rightRoot);
		rightButton.setOnClickListener(this);
		rightButtonText.setOnClickListener(this);
	}

	public void setCenterText(CharSequence text) {
		setCenterText(text, true);
	}

	public void setCenterText(CharSequence text, boolean isUpdateWidth) {
		centerText.setText(text);
		// The width update is posted so that the measured widths it reads come from a layout pass.
		// Space equal to the wider side is reserved on both sides: a 720 px bar with 120 px and
		// 200 px slots gives the title at most 720 − 400 = 320 px.
		if (isUpdateWidth) {
			centerText.post(new Runnable() {

				@Override
				public void run() {
					int leftWidth = getLeftRoot().getMeasuredWidth();
					int rightWidth = getRightRoot().getMeasuredWidth();
					int sideRest = Math.max(leftWidth, rightWidth);
					if (centerText != null) {
						int width =  getMeasuredWidth() - sideRest * 2;
						centerText.setMaxWidth(width);
					}
				}
			});
		}
	}

	public void setPageTitle(CharSequence title) {
		setCenterText(title, true);
	}

	public void setPageTitle(CharSequence title, boolean isUpdateWidth) {
		setCenterText(title, isUpdateWidth);
	}

	/**
	 * Receives the clicked child, either image or text, and the slot it belongs to.
	 */
	public interface TitleClickListener {
		public void onClick(View view, TITLE_CHILDVIEW_FLAG flag);
	}

	public enum TITLE_CHILDVIEW_FLAG {
		CHILD_LEFT_BUTTON, CHILD_RIGHT_BUTTON
	}
	
	public enum STYLES_RIGHT_BUTTON {
		/** 无图文  */
		TYPE_TEXT,
		/** 完成  */
		TYPE_FINISH,
		/** 搜索	 */
		TYPE_SEARCH,
		/** 刷新	 */
		TYPE_REFRESH,
		/** 删除	 */
		TYPE_DELETE,
		/** 垃圾桶	 */
		TYPE_TRASH,
		/** 分享	 */
		TYPE_SHARE,
		/** 扫一扫	 */
		TYPE_CAPTURE,
		/**不显示**/
		TYPE_INVISIBLE
	}

	public enum STYLES_LEFT_BUTTON {
		/** 无图文  */
		TYPE_TEXT,
		/** 返回  */
		TYPE_BACK,
		/** 菜单	 */
		TYPE_MENU,
		/**不显示**/
		TYPE_INVISIBLE
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_header_left:
		case R.id.btn_header_left_text:
			dispatchClick(v, TITLE_CHILDVIEW_FLAG.CHILD_LEFT_BUTTON);
			break;
		case R.id.btn_header_right:
		case R.id.btn_header_right_text:
			dispatchClick(v, TITLE_CHILDVIEW_FLAG.CHILD_RIGHT_BUTTON);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置左边按钮样式
	 * 
	 * @param styles
	 *            详情请参考 {@link STYLES_LEFT_BUTTON}
	 */
	public void setLeftButtonStyle(STYLES_LEFT_BUTTON styles) {
		// If setDefaultView has not yet created the children, the call does nothing and the style
		// is not recorded.
		if (leftButton != null && leftButtonText != null) {
			leftButtonStyle =styles;
			// Both children are hidden first so that switching styles never leaves the previous
			// one showing.
			leftButton.setVisibility(View.GONE);
			leftButtonText.setVisibility(View.GONE);
			switch (styles) {
			case TYPE_BACK:
				leftButton.setImageResource(R.drawable.btn_return_selector);
				leftButton.setVisibility(View.VISIBLE);
				break;
			case TYPE_MENU:
				// TYPE_MENU shows the button with whatever image it already has.
				leftButton.setVisibility(View.VISIBLE);
				break;
			case TYPE_TEXT:
				leftButtonText.setVisibility(View.VISIBLE);
				break;
			case TYPE_INVISIBLE:
				// INVISIBLE, unlike GONE, keeps the button's space, so the left slot keeps its
				// measured width for the title-width calculation.
				leftButton.setImageResource(R.drawable.icon_top_back);
				leftButton.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}

		}
	}

	/**
	 * @param styles
	 *            详情请参考 {@link STYLES_RIGHT_BUTTON}
	 */
	public void setRightButtonStyle(STYLES_RIGHT_BUTTON styles) {
		if (rightButton != null && rightButtonText != null) {
			rightButtonStyle =styles;
			rightButton.setVisibility(View.GONE);
			rightButtonText.setVisibility(View.GONE);
			// TYPE_SEARCH, TYPE_DELETE and TYPE_REFRESH show the button with its current image.
			// TYPE_FINISH matches no case, so both children stay hidden.
			switch (styles) {
			case TYPE_SEARCH:
				rightButton.setVisibility(View.VISIBLE);
				break;
			case TYPE_DELETE:
				rightButton.setVisibility(View.VISIBLE);
				break;
			case TYPE_REFRESH:
				rightButton.setVisibility(View.VISIBLE);
				break;
			case TYPE_TEXT:
				rightButtonText.setVisibility(View.VISIBLE);
				break;
			case TYPE_TRASH:
				rightButton.setImageResource(R.drawable.btn_trash_selector);
				rightButton.setVisibility(View.VISIBLE);
				break;
			case TYPE_CAPTURE:
				rightButton.setImageResource(R.drawable.btn_scan_selector);
				rightButton.setVisibility(View.VISIBLE);
				break;
			case TYPE_SHARE:
				rightButton.setImageResource(R.drawable.btn_share_selector);
				rightButton.setVisibility(View.VISIBLE);
				break;
			case TYPE_INVISIBLE:
				// INVISIBLE keeps the right slot's width in the layout.
				rightButton.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 获取左边按钮样式
	 * @return 详情请参考 {@link STYLES_LEFT_BUTTON}
	 */
	public STYLES_LEFT_BUTTON getLeftButtonStyles() {
		// Null until setLeftButtonStyle has run with the children present.
		return leftButtonStyle;
	}

	/**
	 * @return styles 详情请参考 {@link STYLES_RIGHT_BUTTON}
	 */
	public STYLES_RIGHT_BUTTON getRightButtonStyles() {
		// Null until setRightButtonStyle has run with the children present.
		return rightButtonStyle;
	}

	/**
	 * 设置标题栏左文字
	 */
	public void setLeftButtonText(CharSequence text) {
		if (leftButtonText != null) {
			leftButtonText.setText(text);
			
		}
	}

	/**
	 * 设置标题栏右文字
	 */
	public void setRightButtonText(CharSequence text) {
		if (rightButtonText != null) {
			rightButtonText.setText(text);
		}
	}

	public void setShowNewMessageLeft(boolean flag) {
		// If the inflated left layout has no badge view, the call does nothing.
		if (null != newMessageView) {
			if (flag) {
				newMessageView.setVisibility(View.VISIBLE);
			}else {
				newMessageView.setVisibility(View.GONE);
			}
		}
	}

	private void dispatchClick(View v, TITLE_CHILDVIEW_FLAG flag) {
		// With no listener registered, title clicks are dropped.
		if (titleClickListener != null) {
			titleClickListener.onClick(v, flag);
		}
	}

	public void setOnTitleClickListener(TitleClickListener l) {
		this.titleClickListener = l;
	}
}
