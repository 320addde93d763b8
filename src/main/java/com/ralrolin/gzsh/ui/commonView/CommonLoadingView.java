/*
 * Draws a train of colored balls that travel around a circular path, and can show a progress
 * number clamped to 0–100 in the middle of that circle. Construction loads defaults and then XML
 * attributes. The first layout with changed bounds computes the path center, the starting ball
 * positions and their colors, marks the view initialized and, while autoStart is set, starts
 * animating. With no docking points, one endlessly repeating animator spins the train a full turn
 * per cycle. Otherwise one animator per leg moves the train from one docking angle to the next,
 * and its end listener starts the following leg. The static listener classes hold the view weakly,
 * write positions into ballCenters and invalidate, and dispatchDraw paints those positions.
 */
package com.ralrolin.gzsh.ui.commonView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.ralrolin.core.utils.LogUtils;
import com.ralrolin.gzsh.R;

import java.lang.ref.WeakReference;

/**
 * 小球沿圆形路径运动的加载视图，可显示进度
 */
public class CommonLoadingView extends View {
    private boolean                           autoStart;
    /**
     * Comma-separated color strings, parsed into ballColorValues in layoutBalls and reused in
     * order when there are fewer colors than balls.
     */
    private String                            ballColors;
    private int[]                             ballColorValues;
    private PointF[]                          ballCenters;
    private float                             ballRadius;
    private int                               ballTotal;
    /**
     * "BERTH" starts all balls stacked on the start angle and lets them spread out; "DISPERSE"
     * starts them already spaced along the arc. The loop listener switches BERTH to DISPERSE once
     * the train is fully spread.
     */
    private String                            startStatus;
    /**
     * Angle in degrees where loop mode begins; docking mode uses dockingPoints[0] instead.
     */
    private float                             startAngle;
    private Paint                             paint;
    private PointF                            center;
    /**
     * Radius of the circle the balls travel on; it is also the default text size.
     */
    private float                             pathRadius;
    /**
     * Path center as fractions of the view's width and height; (0.5, 0.5) puts it in the middle.
     */
    private PointF                            pathCenterFactor;
    private Interpolator                      interpolator;
    private ValueAnimator                          animator;
    private IntervalUpdateListener            intervalUpdateListener;
    private DockingUpdateListener             dockingUpdateListener;
    private DockingEndListener                dockingEndListener;
    private Context                           context;
    /**
     * Set by layoutBalls. startAnimation does nothing until it is true, because ball positions and
     * the center do not exist before then.
     */
    private boolean                           initialized;
    /**
     * Progress text, already clamped and stored as a string; null hides it.
     */
    private String                            progressRate;
    private int                               textColor;
    private float                             textSize;
    private float                             textStrokeWidth;
    private int                               dockingPointTotal;
    /**
     * Docking angles in degrees, paired with the duration in ms of the leg that leaves each point;
     * both arrays have dockingPointTotal entries.
     */
    private float[]                           dockingPoints;
    private int[]                             dockingDurations;
    private int                               duration;
    /**
     * Arc in degrees from the first ball to the last when the train is fully spread.
     */
    private float                             radian;
    /**
     * 1 moves towards larger angles, which is clockwise on screen because y grows downward; -1
     * moves the other way.
     */
    private int                               direction;
    private static final Interpolator         accelerateInterpolator = new AccelerateDecelerateInterpolator();
    private static final Interpolator         linearInterpolator     = new LinearInterpolator();

    public CommonLoadingView( Context context ) {
        super( context );
        init( context , null , 0 );
    }

    public CommonLoadingView( Context context , AttributeSet attrs ) {
        super( context , attrs );
        init( context , attrs , 0 );
    }

    public CommonLoadingView( Context context , AttributeSet attrs , int defStyle ) {
        super( context , attrs , defStyle );
        init( context , attrs , defStyle );
    }

    private void init( Context context , AttributeSet attrs , int defStyle ) {
        this.context = context;
        autoStart = true;
        initialized = false;
        initDefaults();
        parseAttributes( attrs );
        // -1 marks the value as unset. Text size then follows the path radius, and stroke width is
        // 5 percent of the text size; e.g. a radius of 100 px gives 100 px text with a 5 px
        // stroke. This runs after parseAttributes, so explicit attribute values win.
        if( textSize == - 1 ) {
            textSize = pathRadius;
        }
        if( textStrokeWidth == - 1 ) {
            textStrokeWidth = textSize * 0.05f;
        }
    }

    private void parseAttributes( AttributeSet attrs ) {
        if( attrs == null ) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes( attrs , R.styleable.CommonLoadingView );
        int len = a.getIndexCount();
        // Only attributes present in the XML are visited, so any field they do not set keeps its
        // initDefaults value.
        for( int i = 0 ; i < len ; i ++ ) {
            int attr = a.getIndex( i );
            if( attr == R.styleable.CommonLoadingView_ballColors ) {
                ballColors = a.getString( R.styleable.CommonLoadingView_ballColors );
                logMessage( "init CommonLoadingView set ballColor = " + ballColors );
            } else if( attr == R.styleable.CommonLoadingView_ballTotal ) {
                ballTotal = a.getInt( R.styleable.CommonLoadingView_ballTotal , 12 );
                // Zero or negative counts fall back to 12.
                ballTotal = ( ballTotal <= 0 ) ? 12 : ballTotal;
                logMessage( "init CommonLoadingView set ballTotal = " + ballTotal );
            } else if( attr == R.styleable.CommonLoadingView_ballRadius ) {
                ballRadius = a.getDimension( R.styleable.CommonLoadingView_ballRadius , 5f );
                ballRadius = Math.abs( ballRadius );
                logMessage( "init CommonLoadingView set ballRadius = " + ballRadius );
            } else if( attr == R.styleable.CommonLoadingView_dockingPointTotal ) {
                // The docking points, durations, start status and interpolator are read only
                // inside this branch, so they take effect only when dockingPointTotal itself is
                // given.
                dockingPointTotal = a.getInt( R.styleable.CommonLoadingView_dockingPointTotal , 0 );
                dockingPointTotal = ( dockingPointTotal <= 0 ) ? 0 : dockingPointTotal;
                logMessage( "init CommonLoadingView set dockingPointTotal = " + dockingPointTotal );
                dockingPoints = new float[ dockingPointTotal ];
                dockingDurations = new int[ dockingPointTotal ];
                String dockingPointsStr = a.getString( R.styleable.CommonLoadingView_dockingPoints );
                String dockingDurationsStr = a
                                .getString( R.styleable.CommonLoadingView_dockingDurations );
                logMessage( "init CommonLoadingView set dockingPoints = " + dockingPointsStr );
                logMessage( "init CommonLoadingView set dockDurations = " + dockingDurationsStr );
                String[ ] pointsVal = null;
                String[ ] durtionVals = null;
                if( dockingPointsStr != null ) {
                    pointsVal = dockingPointsStr.split( "," );
                } else {
                    logMessage( "在配置dockingPointTotal之后未找到dockPoints的相关配置，可能导致未知错误" );
                }
                if( dockingDurationsStr != null ) {
                    durtionVals = dockingDurationsStr.split( "," );
                } else {
                    logMessage( "在配置dockingPointTotal之后未找到dockDurations的相关配置，可能导致未知错误" );
                }
                // With no docking points, the first entries of the two lists become the loop start
                // angle and the cycle duration. A missing list leaves its array null and the
                // indexing throws, which the catch turns into 90 degrees or 800 ms.
                if( dockingPointTotal == 0 ) {
                    startStatus = a.getString( R.styleable.CommonLoadingView_startStatus );
                    // Any value other than BERTH or DISPERSE, ignoring case, becomes BERTH.
                    if( startStatus == null || ( ! startStatus.equalsIgnoreCase( "BERTH" ) && ! startStatus
                                    .equalsIgnoreCase( "DISPERSE" ) ) ) {
                        startStatus = "BERTH";
                    }
                    logMessage( "init CommonLoadingView set startStatus = " + startStatus );
                    try {
                        startAngle = Float.parseFloat( pointsVal[ 0 ].trim() );
                    } catch( Exception e ) {
                        logMessage(
                                        "当dockingPointTotal配置为0的时候，仍然需要对dockingPoints进行配置，其值表示第一次停靠点的角度" );
                        startAngle = 90f;
                        e.printStackTrace();
                    }
                    try {
                        duration = Integer.parseInt( durtionVals[ 0 ].trim() );
                    } catch( Exception e ) {
                        logMessage(
                                        "当dockingPointTotal配置为0的时候，仍然需要对dockingDurations进行配置，其值表示循环一周期的时长" );
                        duration = 800;
                        e.printStackTrace();
                    }
                }
                // Each point and duration is parsed separately. A missing or malformed entry
                // becomes 0 degrees or 800 ms; e.g. points "0,90" with a total of 3 gives [0, 90,
                // 0].
                for( int k = 0 ; k < dockingPointTotal ; k ++ ) {
                    try {
                        dockingPoints[ k ] = Float.parseFloat( pointsVal[ k ].trim() );
                    } catch( Exception e ) {
                        logMessage(
                                        "Error parameters for set dockingPoints, It may cause some unexpected problems!" );
                        dockingPoints[ k ] = 0f;
                        e.printStackTrace();
                    }
                    try {
                        dockingDurations[ k ] = Integer.parseInt( durtionVals[ k ].trim() );
                    } catch( Exception e ) {
                        logMessage(
                                        "Error parameters for set dockingDurations, It may cause some unexpected problems!" );
                        dockingDurations[ k ] = 800;
                    }
                }
                String interpolatorName = a.getString( R.styleable.CommonLoadingView_interpolator );
                // This is the only place the interpolator is chosen from XML, so without the
                // docking attribute the default from initDefaults stays.
                interpolator = createInterpolator( interpolatorName );
                logMessage( "init CommonLoadingView set interpolator = " + interpolatorName );
            } else if( attr == R.styleable.CommonLoadingView_direction ) {
                String directionStr = a.getString( R.styleable.CommonLoadingView_direction );
                // Any value other than anticlockwise, ignoring case, means clockwise.
                direction = 1;
                if( directionStr.equalsIgnoreCase( "anticlockwise" ) ) {
                    direction = - 1;
                }
                logMessage( "init CommonLoadingView set direction = "
                                + ( direction == 1 ? "clockwise" : "anticlockwise" ) );
            } else if( attr == R.styleable.CommonLoadingView_pathCircleRadius ) {
                pathRadius = a.getDimension( R.styleable.CommonLoadingView_pathCircleRadius , 100f );
                pathRadius = Math.abs( pathRadius );
                logMessage( "init CommonLoadingView set pathCircleRadius = " + pathRadius );
            } else if( attr == R.styleable.CommonLoadingView_pathCicleCenterFactor ) {
                String pathCicleCenterFactorStr = a
                                .getString( R.styleable.CommonLoadingView_pathCicleCenterFactor );
                try {
                    // Expects "x,y" fractions. set runs only after both numbers parse, so a bad
                    // value leaves the previous factor untouched.
                    String[ ] vals = pathCicleCenterFactorStr.split( "," );
                    pathCenterFactor.set( Float.parseFloat( vals[ 0 ].trim() ) , Float
                                    .parseFloat( vals[ 1 ].trim() ) );
                } catch( Exception e ) {
                    logMessage(
                                    "Error parameters for set pathCicleCenterFactor, It may cause some unexpected problems!" );
                    e.printStackTrace();
                }
                logMessage( "init CommonLoadingView set pathCicleCenterFactor = "
                                + pathCicleCenterFactorStr );
            } else if( attr == R.styleable.CommonLoadingView_radian ) {
                radian = a.getFloat( R.styleable.CommonLoadingView_radian , 270f );
                logMessage( "init CommonLoadingView set radian = " + radian );
            } else if( attr == R.styleable.CommonLoadingView_progressRate ) {
                int progress = a.getInt( R.styleable.CommonLoadingView_progressRate , 0 );
                // Clamps into 0–100, e.g. 150 becomes "100" and -3 becomes "0".
                if( progress > 100 ) {
                    progress = 100;
                } else if( progress < 0 ) {
                    progress = 0;
                }
                progressRate = Integer.toString( progress );
                logMessage( "init CommonLoadingView set progressRate = " + progressRate );
            } else if( attr == R.styleable.CommonLoadingView_progressRateTextSize ) {
                textSize = a.getDimension( R.styleable.CommonLoadingView_progressRateTextSize , - 1 );
                logMessage( "init CommonLoadingView set textSize = " + textSize );
            } else if( attr == R.styleable.CommonLoadingView_progressRateTextColor ) {
                textColor = a.getColor( R.styleable.CommonLoadingView_progressRateTextColor , Color.LTGRAY );
                logMessage( "init CommonLoadingView set textColor = " + textColor );
            } else if( attr == R.styleable.CommonLoadingView_progressRateTextStrokeWidth ) {
                textStrokeWidth = a
                                .getDimension( R.styleable.CommonLoadingView_progressRateTextStrokeWidth , - 1 );
                logMessage( "init CommonLoadingView set textStrokeWidth = " + textStrokeWidth );
            }
        }
        // Releases the TypedArray; it is not read after this.
        a.recycle();
    }

    private void initDefaults() {
        ballTotal = 12;
        ballRadius = 5f;
        dockingPointTotal = 0;
        // Zero-length arrays, so loop mode with a dockingPointTotal of 0 never indexes into them.
        dockingPoints = new float[ dockingPointTotal ];
        dockingDurations = new int[ dockingPointTotal ];
        direction = 1;
        // Both radii come from dimension resources, which replace the literal ball radius set
        // above.
        pathRadius = getContext().getResources()
                        .getDimension( R.dimen.common_loading_view_path_circle_radius );
        ballRadius = getContext().getResources()
                        .getDimension( R.dimen.common_loading_view_ball_radius );
        pathCenterFactor = new PointF( 0.5f , 0.5f );
        // Twelve entries, one for each of the default twelve balls.
        ballColors = "#FFFFFFFF,#E652FFFF,#D2FFFFFF,#BE52FFFF,#AAFFFFFF,#9652FFFF,#82FFFFFF,#6E52FFFF,#5AFFFFFF,#4652FFFF,#32FFFFFF,#1E52FFFF";
        paint = new Paint();
        radian = 270f;
        duration = 800;
        startAngle = 90f;
        startStatus = "DISPERSE";
        interpolator = accelerateInterpolator;
        textColor = Color.LTGRAY;
        textSize = - 1;
        textStrokeWidth = - 1;
        // Of the two interpolator assignments, this linear one is in effect unless the docking
        // attributes choose another.
        interpolator = linearInterpolator;
    }

    protected void animateToDocking( final int nowDockingIndex ) {
        // Wraps to index 0 after the last point, so the legs cycle without end.
        final int nextDockingIndex = ( nowDockingIndex + 1 ) % dockingPointTotal;
        float nextAngles = dockingPoints[ nextDockingIndex ];
        // Only the loop matching the direction runs. It shifts the target by whole turns until it
        // lies at least radian past the current point (or below it for -1). Example: points [90,
        // 270], radian 270, clockwise, from index 0: 270 < 360, so the target becomes 630, which
        // is the same spot as 270 on the circle.
        while( direction == 1 ) {
            if( nextAngles < ( dockingPoints[ nowDockingIndex ] + radian ) ) {
                nextAngles += 360f;
            } else {
                break;
            }
        }
        while( direction == - 1 ) {
            if( nextAngles > ( dockingPoints[ nowDockingIndex ] - radian ) ) {
                nextAngles -= 360f;
            } else {
                break;
            }
        }
        final float targetAngles = nextAngles;
        animator = ValueAnimator.ofFloat( 0f , 1f );
        // A leg's duration belongs to the point it starts from.
        animator.setDuration( dockingDurations[ nowDockingIndex ] ).setInterpolator( interpolator );
        // Each leg gets a new animator that replaces the field. The update listener receives the
        // target angle and the end listener receives the next index.
        dockingUpdateListener = new DockingUpdateListener( this , targetAngles , nowDockingIndex );
        animator.addUpdateListener( dockingUpdateListener );

        dockingEndListener = new DockingEndListener( this , nextDockingIndex );
        animator.addListener( dockingEndListener );
        animator.start();
    }

    protected void startLoopAnimation() {
        // Spacing that puts the first and last balls radian apart: 270° over 12 balls gives 270/11
        // ≈ 24.5° between neighbours.
        final float intervalAngles = 1f * radian / ( ballTotal - 1 );
        animator = ValueAnimator.ofFloat( 0f , 1f );
        animator.setDuration( duration ).setInterpolator( interpolator );
        // Repeats without end. Each cycle animates from 0 to 1, which IntervalUpdateListener maps
        // to one full turn.
        animator.setRepeatCount( ValueAnimator.INFINITE );
        intervalUpdateListener = new IntervalUpdateListener( this , intervalAngles );
        animator.addUpdateListener( intervalUpdateListener );
        animator.start();
    }

    @Override
    protected void dispatchDraw( Canvas canvas ) {
        // ballCenters stays null until the first layout, so no balls are painted before then.
        if( ballCenters != null ) {
            for( int i = 0 ; i < ballCenters.length ; i ++ ) {
                final PointF center = ballCenters[ i ];
                // ballColorValues and ballCenters both have ballTotal entries, both built in
                // layoutBalls.
                paint.setColor( ballColorValues[ i ] );
                canvas.drawCircle( center.x , center.y , ballRadius , paint );
            }
        }
        if( progressRate != null ) {
            float radius = pathRadius;
            // Half the side of the square inscribed in the path circle: r·sin45° ≈ 0.707 r. For
            // radius 100 that gives a 141.4-wide square around the center computed in layoutBalls.
            float siner = (float) (radius * Math.sin( 0.25f * Math.PI ));
            RectF oval = new RectF( this.center.x - siner , this.center.y - siner , this.center.x
                            + siner , this.center.y + siner );
            Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG );
            paint.setTextSize( textSize );
            paint.setStrokeWidth( textStrokeWidth );
            paint.setColor( textColor );

            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // Sets the baseline so the font's box, from its top metric to its bottom metric, sits
            // vertically centered in the square. fontMetrics.top is negative, so subtracting it
            // moves from the box top down to the baseline.
            float baseline = oval.top
                            + ( oval.bottom - oval.top - fontMetrics.bottom + fontMetrics.top ) / 2
                            - fontMetrics.top;
            paint.setTextAlign( Paint.Align.CENTER );
            canvas.drawText( getProgressRate() , oval.centerX() , baseline , paint );
        }
    }

    /**
     * Converts degrees to a point on the path. 0 lies to the right of the center and 90 straight
     * below it, because y grows downward; e.g. center (200, 200), radius 100 and angle 90 give
     * about (200, 300).
     */
    public PointF getPathCirclePointFByAngle( double angles ) {
        PointF now = new PointF( center.x , center.y );
        now.x += pathRadius * Math.cos( angles / 180 * Math.PI );
        now.y += pathRadius * Math.sin( angles / 180 * Math.PI );
        return now;
    }

    @Override
    protected void onLayout( boolean change , int left , int top , int right , int bottom ) {
        super.onLayout( change , left , top , right , bottom );
        // Runs only when the bounds change; it recomputes the center and resets the balls to their
        // start positions.
        if( change ) {
            layoutBalls();
        }
    }

    private void layoutBalls() {
        final float intervalAngles = 1f * radian / ( ballTotal - 1 );
        center = new PointF( getWidth() * pathCenterFactor.x , getHeight() * pathCenterFactor.y );
        ballCenters = new PointF[ ballTotal ];
        for( int i = 0 ; i < ballTotal ; i ++ ) {
            ballCenters[ i ] = new PointF();
            float angle = 0f;
            // Docking mode starts from the first docking point, loop mode from startAngle.
            if( dockingPointTotal >= 1 ) {
                angle = dockingPoints[ 0 ];
            } else {
                angle = startAngle;
            }
            // DISPERSE places ball i at i spacings behind the start, against the direction of
            // travel; BERTH leaves every ball on the start angle.
            if( startStatus.equalsIgnoreCase( "DISPERSE" ) ) {
                angle -= direction * i * intervalAngles;
            }
            ballCenters[ i ].set( getPathCirclePointFByAngle( angle ) );
        }
        String[ ] result = null;
        if( ballColors != null ) {
            result = ballColors.split( "," );
            // Every entry is checked before any is used, so one bad entry makes all balls white.
            try {
                for( String val : result ) {
                    Color.parseColor( val.trim() );
                }
            } catch( Exception e ) {
                logMessage( "小球颜色设置不合法，将全部设置成默认颜色" );
                result = null;
                e.printStackTrace();
            }
        }
        ballColorValues = new int[ ballTotal ];
        for( int j = 0 ; j < ballColorValues.length ; j ++ ) {
            if( result == null ) {
                ballColorValues[ j ] = Color.WHITE;
            } else {
                // Colors repeat in order; e.g. 3 colors over 12 balls repeat four times.
                ballColorValues[ j ] = Color.parseColor( result[ j % result.length ].trim() );
            }
        }
        initialized = true;

        // autoStart is true from construction, so the first layout starts the animation unless
        // stopAnimation ran earlier.
        if( autoStart ) {
            startAnimation();
        }
    }

    public void startAnimation() {
        // The flag is set before the initialized check, so a call made before the first layout
        // still takes effect once layoutBalls runs.
        autoStart = true;
        if( ! initialized ) {
            return;
        }
        // A running animator is left alone, so repeated calls do not start a second one.
        if( animator == null || ! animator.isRunning() ) {
            if( dockingPointTotal == 0 ) {
                startLoopAnimation();
            } else {
                animateToDocking( 0 );
            }
        }
    }

    public void stopAnimation() {
        // Clearing autoStart keeps a later relayout from restarting the animation, and the
        // docking end listener from starting the next leg.
        autoStart = false;
        if( animator != null && animator.isRunning() ) {
            animator.end();
        }
    }

    private void logMessage( String msg ) {
        LogUtils.i("devtag", msg );
    }

    private static class IntervalUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        /**
         * A weak reference, so pending animator callbacks do not keep the view reachable; a frame
         * is skipped once the view is gone.
         */
        private final WeakReference<CommonLoadingView> view;
        private float                                  intervalAngles;

        public IntervalUpdateListener( CommonLoadingView loadingView , float intervalAngles ) {
            this.view = new WeakReference<>( loadingView );
            this.intervalAngles = intervalAngles;
        }

        @Override
        public void onAnimationUpdate( ValueAnimator anima ) {
            CommonLoadingView view = this.view.get();
            if( view != null ) {
                float factor = (Float) anima.getAnimatedValue();
                // Head angle: one full turn per cycle starting from startAngle, signed by the
                // direction.
                final float nowAngles = view.direction * factor * 360f + view.startAngle;
                float angles = 0f;
                float tempAngles = 0;
                for( int i = 0 ; i < view.ballTotal ; i ++ ) {
                    angles = nowAngles - view.direction * i * intervalAngles;
                    tempAngles = angles;
                    // In BERTH mode, trailing balls that have not yet passed the start angle are
                    // clamped onto it, so the train unfolds from one point.
                    if( view.startStatus.equalsIgnoreCase( "BERTH" ) ) {
                        if( view.direction == 1 ) {
                            if( angles < view.startAngle ) {
                                angles = view.startAngle;
                            }
                        } else if( view.direction == - 1 ) {
                            if( angles > view.startAngle ) {
                                angles = view.startAngle;
                            }
                        }
                    }
                    view.ballCenters[ i ] = view.getPathCirclePointFByAngle( angles );
                }
                // After the loop, angles and tempAngles hold the last ball's values. Once that
                // ball is no longer clamped, the whole train is out and the mode becomes DISPERSE
                // for later cycles, so trailing balls may then wrap behind the start. Example:
                // start 90, radian 270, clockwise: the last ball sits at 90 + 360·factor − 270,
                // which is unclamped from factor 0.75.
                if( angles == tempAngles && view.startStatus.equalsIgnoreCase( "BERTH" ) ) {
                    view.startStatus = "DISPERSE";
                }
                view.invalidate();
            }

        }
    }

    private static class DockingUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final WeakReference<CommonLoadingView> view;
        private float                                  targetAngles;
        private int                                    dockingIndex;

        public DockingUpdateListener( CommonLoadingView loadingView , float targetAngles , int nowDockingIndex ) {
            this.view = new WeakReference<>( loadingView );
            this.dockingIndex = nowDockingIndex;
            this.targetAngles = targetAngles;
        }

        @Override
        public void onAnimationUpdate( ValueAnimator anima ) {
            CommonLoadingView view = this.view.get();
            if( view != null ) {
                float factor = (Float) anima.getAnimatedValue();
                // The head travels the distance to the target plus radian, so that at the end even
                // the last ball, radian behind the head, reaches the target. In the earlier
                // example this is |630 − 90| + 270 = 810.
                float totalAngles = Math.abs( targetAngles - view.dockingPoints[ dockingIndex ] )
                                + view.radian;
                final float nowAngles = view.dockingPoints[ dockingIndex ] + view.direction
                                * totalAngles * factor;
                float intervalAngels = 1f * view.radian / ( view.ballTotal - 1 );
                for( int i = 0 ; i < view.ballTotal ; i ++ ) {
                    float angels = nowAngles - view.direction * i * intervalAngels;
                    // Clamps each ball between the leg's start point and its target, so the train
                    // leaves stacked at the start and arrives stacked at the target. In the
                    // example, at factor 1 the head is at 900 and the last ball at 630, so all are
                    // clamped to 630.
                    if( view.direction == 1 ) {
                        if( angels < view.dockingPoints[ dockingIndex ] ) {
                            angels = view.dockingPoints[ dockingIndex ];
                        } else if( angels > targetAngles ) {
                            angels = targetAngles;
                        }
                    } else if( view.direction == - 1 ) {
                        if( angels > view.dockingPoints[ dockingIndex ] ) {
                            angels = view.dockingPoints[ dockingIndex ];
                        } else if( angels < targetAngles ) {
                            angels = targetAngles;
                        }
                    }
                    view.ballCenters[ i ] = view.getPathCirclePointFByAngle( angels );
                }
                view.invalidate();
            }
        }
    }

    private static class DockingEndListener extends AnimatorListenerAdapter {
        private final WeakReference<CommonLoadingView> view;
        private int                                    nextDockingIndex;

        public DockingEndListener( CommonLoadingView loadingView , int nextDockingIndex ) {
            this.view = new WeakReference<>( loadingView );
            this.nextDockingIndex = nextDockingIndex;
        }

        @Override
        public void onAnimationEnd( Animator animation ) {
            CommonLoadingView view = this.view.get();
            // Chains the next leg only while autoStart is set. That leg starts from the next
            // docking point, which is where this leg stacked the balls, modulo 360.
            if( view != null && view.autoStart ) {
                view.animateToDocking( nextDockingIndex );
            }
        }
    }

    private Interpolator createInterpolator( String name ) {
        Interpolator interpolator;
        try {
            // The name must be a fully qualified class with a public no-argument constructor. A
            // null or unknown name, or a failed construction, lands in the catch, which picks
            // accelerate-decelerate for docking mode and linear for loop mode.
            interpolator = (Interpolator) Class.forName( name ).newInstance();
        } catch( Exception e ) {
            if( dockingPointTotal != 0 ) {
                interpolator = accelerateInterpolator;
            } else {
                interpolator = linearInterpolator;
            }
        }
        return interpolator;
    }

    public String getProgressRate() {
        return progressRate;
    }

    public void setProgressRate( Integer progressRate ) {
        // Clamps into 0–100, e.g. -5 gives "0", 42 gives "42" and 250 gives "100".
        int progress = ( progressRate < 100 ) ? ( ( progressRate <= 0 ) ? 0 : progressRate ) : 100;
        this.progressRate = Integer.toString( progress );
    }

    public void removeProgressRate() {
        // Null makes dispatchDraw skip the text.
        progressRate = null;
    }

    @Override
    public boolean onTouchEvent( MotionEvent event ) {
        // Returning true claims every touch gesture that starts on this view, so those gestures
        // are not passed on to views beneath it.
        return true;
    }
}
