/*
 * A horizontal ruler picker that inflates a scroll view, fills it with tick views on first layout,
 * scrolls to a saved default and reports the value under the offset through RulerCallback. The
 * rulerMode attribute chooses between year mode (value 0), with 200-px cells from 1900, and a
 * numeric mode with 100-px ticks worth 10 units each. A touch sets FLING and a poller started on
 * release returns the ruler to IDLE once scrolling stops. Scroll changes are reported only while
 * IDLE, so the value follows fling and snap movement but not the drag itself.
 */
package com.ralrolin.gzsh.thirdapi.lexin.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.prefs.AppConfig;

public class RulerView extends RelativeLayout implements View.OnTouchListener, OnScrollViewChanged {
    private Handler handler;
    private RulerCallback callback;
    CustomeHorizontalScrollView scrollView;
    int scrollPosition;
    LinearLayout rulerLayout;
    /**
     * Taken from AppConfig, where -1 means nothing is saved yet.
     */
    private int defaultValue = 0;
    private int startIndex = 0;
    /**
     * After init this holds rulerMax/10, the number of 100-px ticks.
     */
    private int endIndex = 100;
    boolean yearMode = false;
    public int getDefaultValue() {
        return defaultValue;
    }

    /**
     * Guards buildRuler so the ticks are added once, although onLayout runs on every layout pass.
     */
    private boolean firstLayout = true;

    private ScrollType scrollType = ScrollType.IDLE;

    private int lastScrollX;
    private int delay = 100;

    public RulerView(Context context) {
        super(context);
        init(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RulerView);
        // For example rulerMax 250 gives 25 ticks labelled 0 to 240.
        endIndex = ta.getInt(R.styleable.RulerView_rulerMax, endIndex)/10; //实际数值/10
        int rulerMode = ta.getInt(R.styleable.RulerView_rulerMode, 0);
        // A missing rulerMode attribute also yields 0, so year mode is the default.
        yearMode = rulerMode==0;
        if (yearMode) {
            defaultValue = AppConfig.getInstance().getThirdLexinYear();
        }else{
            defaultValue = AppConfig.getInstance().getThirdLexinCM();
        }

        if (defaultValue == -1){
            // Falls back to the rulerDefault attribute, or 17 when that is absent too.
            defaultValue = ta.getInt(R.styleable.RulerView_rulerDefault, 17);
        }
        ta.recycle();

        // With attachToRoot true the inflated layout hangs under this view, so the lookups below
        // search this view.
        View horizontal = LayoutInflater.from(context).inflate(R.layout.ruler_layout_horizontal, this, true);
        scrollView = (CustomeHorizontalScrollView) horizontal.findViewById(R.id.ruler);
        rulerLayout = (LinearLayout) horizontal.findViewById(R.id.ruler_layout);
        scrollView.setOnTouchListener(this);
        scrollView.setScrollViewChanged(this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The ruler is built here because the scroll view's width, needed for the end blanks, is
        // only known after layout.
        if (firstLayout) {
            firstLayout = false;
            buildRuler();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (yearMode) {
                        // For example 1985 gives cell 85 and offset 17000; years up to 1900 go to
                        // cell 0.
                        int i = defaultValue>1900?defaultValue-1900:0;
                        scrollView.scrollTo(i*200,0);
                    }else{
                        // Ten pixels per unit, so 170 scrolls to 1700 px, where the tick labelled
                        // 170 starts.
                        scrollView.smoothScrollTo(defaultValue * 10, 0);
                    }
                }
            }, 200);
        }
    }

    private void buildRuler() {
        int ruleWidth = this.scrollView.getWidth();
        View leftBlank = new View(getContext());
        // Half-width blanks at both ends let the first and last ticks reach the middle of the
        // view.
        leftBlank.setLayoutParams(new LayoutParams((ruleWidth / 2), LayoutParams.MATCH_PARENT));
        rulerLayout.addView(leftBlank);
        int rViewId = R.layout.ruler_unit_horizontal_small;
        if(yearMode){
            rViewId = R.layout.ruler_unit_horizontal_big;
            int addValue = 0;
            // Adds 116 cells labelled 1900 to 2015, since startIndex is 0.
            for(int i=1900; i<2016; i++){
                View unit = LayoutInflater.from(getContext()).inflate(rViewId, null);
                unit.setLayoutParams(new LayoutParams(200, LayoutParams.MATCH_PARENT));
                TextView tv = (TextView) unit.findViewById(R.id.ruler_num);

                tv.setText(String.valueOf(startIndex + i));
                rulerLayout.addView(unit);
                addValue++;
            }
        }else {
            for (int i = startIndex; i < endIndex; i++) {
                View unit = LayoutInflater.from(getContext()).inflate(rViewId, null);
                // Each tick is 100 px wide and labelled i*10, giving 10 px per unit.
                unit.setLayoutParams(new LayoutParams(100, LayoutParams.MATCH_PARENT));
                TextView tv = (TextView) unit.findViewById(R.id.ruler_num);
                tv.setText(String.valueOf(i * 10));
                rulerLayout.addView(unit);
            }
        }
        View rightBlank = new View(getContext());
        rightBlank.setLayoutParams(new LayoutParams((ruleWidth / 2), LayoutParams.MATCH_PARENT));
        rulerLayout.addView(rightBlank);
    }

    private Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            // Polls the scroll view's horizontal offset every delay ms; two equal readings in a row
            // count as stopped and return the ruler to IDLE.
            int newPosition = scrollView.getScrollX();
            if (lastScrollX - newPosition == 0) { //has stopped
                onScrollStopped();
            } else {
                lastScrollX = newPosition;
                postDelayed(scrollerTask, delay);
            }
        }
    };

    public void startScrollerTask() {
        // Baseline for the first comparison in scrollerTask.
        lastScrollX = scrollView.getScrollX();
        postDelayed(scrollerTask, delay);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // FLING keeps onScrollChanged silent while the finger drags.
                scrollType = ScrollType.FLING;
                break;
            case MotionEvent.ACTION_UP:
                startScrollerTask();
                // On release the value is reported at once; year mode snaps to whole cells, e.g.
                // offset 17150 gives cell 85, snaps to 17000 and reports 1985.
                int num = this.scrollView.getScrollX()/10;
                if(yearMode){
                    int x = this.scrollView.getScrollX()/200;
                    this.scrollView.scrollTo(x*200, 0);
                    callback.resultNum(x + 1900);
                }else{
                    callback.resultNum(num);
                }
                break;
        }
        // Returning false lets the scroll view handle the touch itself.
        return false;
    }

    public RulerCallback getCallback() {
        return callback;
    }

    public void setCallback(RulerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        scrollPosition = l;
        if (scrollType == ScrollType.IDLE) {
            if (getCallback() != null) {
                // Offsets left of the start report 0.
                int num = this.scrollView.getScrollX()/10;
                if(num < 0){
                    num = 0;
                } else if(num > endIndex*10){
                    num = endIndex;
                }
                if (!yearMode) {
                    getCallback().resultNum(num);
                }
            }
            // While idle, year mode snaps every scroll change to a cell and reports that year.
            if (yearMode) {
                int x = scrollPosition/200;
                this.scrollView.scrollTo(x*200, 0);
                if (getCallback() != null) {
                    callback.resultNum(x + 1900);
                }
            }
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public enum ScrollType {IDLE, FLING;}

    public interface RulerCallback {
        public void resultNum(int num);
    }

    /**
     * Called by scrollerTask once two readings match.
     */
    public void onScrollStopped() {
        this.scrollType = ScrollType.IDLE;
    }
}
