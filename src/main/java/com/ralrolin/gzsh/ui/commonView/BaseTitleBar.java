/*
 * Inflates a shared title-bar layout into this RelativeLayout and exposes its left, center and
 * right areas as slots that callers fill with a view or a layout resource. Every constructor runs
 * initViews, so the four view fields are set before any setter can run. Each set method empties
 * its area first, so an area holds only the view or layout most recently put in it, and the get
 * methods read that content back.
 */
package com.ralrolin.gzsh.ui.commonView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralrolin.gzsh.R;

/**
 * 自定义标题栏
 */
public abstract class BaseTitleBar extends RelativeLayout {

    protected LayoutInflater inflater;
    private RelativeLayout titleLayout;
    private ViewGroup leftArea;
    private ViewGroup centerArea;
    private ViewGroup rightArea;

    public BaseTitleBar(Context context) {
        super(context);
        initViews(context);
    }

    public BaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BaseTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }


    /**
     * The findViewById results are cast without checks. The titlebar layout must therefore supply
     * these ids, with a RelativeLayout for the bar and ViewGroups for the three areas.
     */
    protected void initViews(Context c) {
        inflater = LayoutInflater.from(c);
        inflater.inflate(R.layout.titlebar, this);
        titleLayout = (RelativeLayout) findViewById(R.id.layout_titlebar);
        leftArea = (ViewGroup) findViewById(R.id.area_header_left);
        centerArea = (ViewGroup) findViewById(R.id.area_header_center);
        rightArea = (ViewGroup) findViewById(R.id.area_header_right);
    }

    /**
     * 设置标题背景
     */
    public void setTitleBackground(Drawable bg) {
        // A null drawable falls back to the colorPrimaryDark color resource.
        if (bg == null) {
            titleLayout.setBackgroundResource(R.color.colorPrimaryDark);
        } else {
            titleLayout.setBackgroundDrawable(bg);
        }
    }

    protected ViewGroup getLeftRoot() {
        return leftArea;
    }

    protected ViewGroup getCenterRoot() {
        return centerArea;
    }

    protected ViewGroup getRightRoot() {
        return rightArea;
    }

    /**
     * 填充自定义左按钮
     */
    public void setLeftView(View v) {
        // Clearing first keeps at most one view in the area; passing null just empties it.
        getLeftRoot().removeAllViews();
        if (v != null) {
            getLeftRoot().addView(v);
        }
    }

    /**
     * 填充自定义左按钮
     */
    public View setLeftView(int layoutId) {
        getLeftRoot().removeAllViews();
        // LayoutInflater.inflate with a non-null root attaches the layout and returns that root.
        // The returned view is therefore the left area itself; getLeftView gives the inflated
        // content.
        return inflater.inflate(layoutId, getLeftRoot());
    }

    /**
     * 获取左区域按钮，用于重新设置按钮属性
     */
    public View getLeftView() {
        // Returns the first child, or null when the area is empty.
        return getLeftRoot().getChildAt(0);
    }

    /**
     * 填充自定义右按钮
     */
    public void setRightView(View v) {
        getRightRoot().removeAllViews();
        if (v != null) {
            getRightRoot().addView(v);
        }
    }

    /**
     * 填充自定义右按钮
     */
    public View setRightView(int layoutId) {
        getRightRoot().removeAllViews();
        return inflater.inflate(layoutId, getRightRoot());
    }

    /**
     * 获取右区域容器
     */
    public View getRightView() {
        // Unlike getLeftView and getCenterView, this returns the right area container, not its
        // first child.
        return getRightRoot();
    }

    /**
     * 填充自定义中间自定义视图
     */
    public void setCenterView(View v) {
        getCenterRoot().removeAllViews();
        if (v != null) {
            getCenterRoot().addView(v);
            // After addView the view's params are read back and cast to
            // RelativeLayout.LayoutParams. Wrap-content params are used only when none are set.
            // The -1 passed to addRule is the value RelativeLayout treats as true.
            LayoutParams params = (LayoutParams) v
                    .getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
            }
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            v.setLayoutParams(params);
        }
    }

    /** 重置中间View的位置*/
    public void setCenterLocation(){
        // Moves the center area from its layout placement to the right of the left area,
        // vertically centered, with a 16-pixel left margin (setMargins takes pixels).
        LayoutParams params = (LayoutParams) centerArea.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
        }
        params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        params.setMargins(16, 0, 0, 0);
        params.addRule(RelativeLayout.RIGHT_OF,R.id.area_header_left);
        centerArea.setLayoutParams(params);
    }
    /**
     * 填充自定义中间自定义视图
     */
    public View setCenterView(int layoutId) {
        getCenterRoot().removeAllViews();
        // As with setLeftView(int), the returned view is the center area itself. The rule applied
        // below therefore centers the whole area within its parent rather than the inflated
        // content, and the fallback params here match the parent width.
        View rootView = inflater.inflate(layoutId, getCenterRoot());
        if (rootView != null) {
            LayoutParams params = (LayoutParams) rootView
                    .getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
            }
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            rootView.setLayoutParams(params);
        }
        return rootView;
    }

    /**
     * 获取中间区域按钮，用于重新设置按钮属性
     */
    public View getCenterView() {
        // Returns the first child, or null when the center area is empty.
        return getCenterRoot().getChildAt(0);
    }

}
