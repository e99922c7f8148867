/*
 * Plays a staged drawing show. Frame lines trace in from the corners. Once each line passes a
 * quarter of its length, two grey planets with moons and six sets of four ring circles grow, orbit
 * and shrink, and the ring sets repeat for eight passes in alternating, fading palettes. Each
 * sequence keeps its progress in an mCycleStage counter: its worker reads the counter to pick the
 * next message, and the handler methods or onDraw advance it when every item of a stage reports
 * completed. onScreenDrawFrame must run first, since it builds the arrays and zigzag path the
 * later steps read, and setAnimateOff clears the loop flags and shuts the pool.
 */
package org.veltelix.planets2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Draws the frame lines, planets, rotating circle sets, zigzag line and touch ripples. Timing
 * loops run on pool threads and only post Messages. Radii, angles and most stage changes are
 * applied in mHandlerThread1, which is bound to the looper of the thread that constructs the view,
 * and that handler calls invalidate(). Each view has its own flags, stages, pool and handler, so the
 * workers of an ended view never step the next one.
 */
@SuppressWarnings("ConstantConditions")
public class MainView5 extends View {
    /**
     * Outer frame inset in density-independent units. onScreenDrawFrame multiplies it by
     * getDensity(), and calcScreenBorder places the inner frame at six times that inset.
     */
    private final float MARGIN;
    private static final String TAG = "MainView5";

    /**
     * Extra height, scaled by density, taken off the drawing height in landscape only.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final int HEIGHT_ADJUSTMENT;

    /**
     * Message codes carried in arg1. Every value is distinct, so the handler's switch can route
     * each one, while arg2 carries any slot, pass or radius argument.
     */
    private static final int
            REFRESH_PATH = 100,
            REFRESH_LARGE_CIRCLE = 200,
            REFRESH_SMALL_CIRCLE = 201,
            MOVE_TIME_CIRCLES = 202,
            REFRESH_CIRCLE = 300,
            REFRESH_MINOR_CIRCLE = 301,
            MOVE_CIRCLE = 303,
            SHRINK_CIRCLE = 304,
            SHRINK_MINOR_CIRCLE = 305,
            RESET_CIRCLE_START = 306,
            RESET_COLOUR = 307,
            SHRINK_SMALL_CIRCLE = 308,
            SHRINK_LARGE_CIRCLE = 309,
            RESET_CIRCLE = 302,
            RESET_CIRCLE_RADIUS = 310,
            STOP_ANIMATION4 = 311;

    private static final int
            REFRESH_LINE = 500,
            RESET_LINE = 501,
            REFRESH_LINE_PATH = 502;

    private static final int
            REFRESH_TOUCH_SCREEN_CIRCLE = 701,
            PAUSE_TOUCH_SCREEN_CIRCLE = 702,
            FADE_TOUCH_SCREEN_CIRCLE = 703;

    /**
     * Circle kinds. 1 and 2 are ring circles orbiting a type 3 centre (1 starts left or right of
     * it, 2 above or below). 3 is a centre that onDraw never paints. 4 and 5 are the large and
     * medium grey planets, and 6 is a moon circling one of them.
     */
    private static final int
            CIRCLE_TYPE_1 = 1,
            CIRCLE_TYPE_2 = 2,
            CIRCLE_TYPE_3 = 3,
            CIRCLE_TYPE_4 = 4,
            CIRCLE_TYPE_5 = 5,
            CIRCLE_TYPE_6 = 6;

    private static final int DEPTH_RATIO = 4;
    /**
     * The outer frame uses slots 0 to 7 and calcScreenBorder uses slots 8 to 19, so all twenty are
     * filled.
     */
    private static final int NO_PATHS = 20;
    /**
     * Most ripples shown at once. A tap that finds every slot displaying adds nothing.
     */
    private static final int NO_TOUCH_SCREENS = 40;

    /**
     * These static finals are evaluated once, when the class is first initialised, so they use
     * whatever getDensity() returns at that moment and do not follow later changes.
     */
    private static final int RADIUS_START = (0);
    private static final int SMALL_RADIUS_END = (16 * MyImageMap.getDensity());
    private static final int MINOR_RADIUS_END = (22 * MyImageMap.getDensity());
    private static final int MEDIUM_RADIUS_END = (46 * MyImageMap.getDensity());
    private static final int MAJOR_RADIUS_END = (80 * MyImageMap.getDensity());
    private static final int TOUCH_SCREEN_RADIUS_END = (40 * MyImageMap.getDensity());
    /**
     * Counts moon steps around a type 4 planet in moveTimeCircles. The moon of the type 5 planet
     * moves only when this count is a multiple of ten.
     */
    private int mSmallLoopCount=0;

    /**
     * Orbit steps in the current pass. The circle-set worker increments it before each
     * MOVE_CIRCLE, moveCircle ends the orbit at 89, and stage 10 zeroes it.
     */
    private int mMoveCount=0;
    private ExecutorService service;

    private Handler mHandlerThread1;
    private TouchScreenCircleItem mTouchScreenCircle[];

    /**
     * Set by startPause. While it is true every loop sleeps in one-second steps and posts nothing,
     * until stopPause or setAnimateOff clears it.
     */
    private boolean mPauseMain;

    /**
     * Holds the circle-set worker after its eight passes until the planet task finishes or about
     * thirty seconds of unpaused waiting pass.
     */
    private boolean mPause;

    private boolean mDrawLine;
    /**
     * Number of line runs started. resetLine begins fading the gradient from the fourth run on.
     */
    private int mLineCount=0;

    /**
     * Draw flags read by onDraw. The frame and circle flags are set by their workers only after
     * onScreenDrawFrame has built the arrays they guard.
     */
    private boolean mDrawFrame;
    private boolean mDrawCircle;
    private boolean mDrawTouchScreen;
    /**
     * Set by setAnimateOff. It stops refreshPath from starting the circle tasks and makes the
     * circle-set worker skip its wait and final shrink.
     */
    private boolean mCancelAnimation;

    /**
     * Loop flags: 1 is the frame, 2 the planets, 3 the circle-set passes, 4 the final shrink, 5
     * the touch ripples and 6 the zigzag line. Each worker loops while its flag is true.
     */
    private boolean mAnimate1;
    private boolean mAnimate2=true;
    private boolean mAnimate3=true;
    private boolean mAnimate4=true;
    private boolean mAnimate5=true;
    private boolean mAnimate6;

    /**
     * Stage counters: 1 is the frame, 2 the planets, 3 the circle-set pass, 4 the final shrink and
     * 5 the line. Workers read them to choose a message, and the handler methods or onDraw move
     * them on.
     */
    private int mCycleStage1, mCycleStage2, mCycleStage3, mCycleStage4, mCycleStage5;
    private boolean mStartCircleAnimation;

    /**
     * Static, so each new view overwrites the size that every instance draws with.
     */
    private static int mScreenWidth, mScreenHeight;
    /**
     * Current circle-set pass, running from 1 to 8. onDraw uses its parity to choose the palette
     * column.
     */
    private int mScreenLoop=1;

    private Path mPath;
    private PathMeasure mPathMeasure;
    /**
     * Built by onScreenDrawFrame: NO_PATHS frame lines and 34 circles.
     */
    private PathItem mPathItem[];
    private CircleItem mCircleItem[];
    private PathItem mZigZagPathItem;


    /**
     * Two palettes side by side. Rows 0 to 3 paint the type 1 rings and rows 4 to 7 the type 2
     * rings, and the column is chosen by pass parity. mColorTone holds a newColor for each paint
     * so resetColour can fade it and copy the colour back.
     */
    private Paint[][] myPaint;
    private Paint myPaintCircle;
    private Paint myPaintCircleGrey1;
    private Paint myPaintCircleGrey2;
    private Paint myPaintCircleGrey3;
    private Paint myPaintLine1a;
    private Paint myPaintPath;
    private LinearGradient mLineShader;
    /**
     * Four gradient stops for the zigzag stroke. Stops 1 and 2 are both taken from mShadeTone[1].
     */
    private int mShaderColors[];
    private newColor mShadeTone[];
    private newColor mColorTone[][];

    private float gStartRawX;
    private float gStartRawY;

    /**
     * Peak height of each zigzag, lowered by mZigZagIncrement each time a line run ends. Example:
     * with a drawing height of 800 it starts at 200 and drops by 20, so ten runs bring it to 0.
     */
    private int mZigZagHeight;
    private int mZigZagIncrement;

    public MainView5(Context context, AttributeSet attrs) {
        super(context, attrs);
        HEIGHT_ADJUSTMENT = 8;
        MARGIN = 10f;

        // setupColor reads colour resources for the shared paints. The touch slots get their own
        // paints later, in updateCircle.
        setupColor();
        mPath = new Path();
        mPathMeasure = new PathMeasure();

        mDrawTouchScreen = false;
        mTouchScreenCircle = new TouchScreenCircleItem[NO_TOUCH_SCREENS];

        mCancelAnimation = false;

        // In landscape the stored screen width and height are swapped, and HEIGHT_ADJUSTMENT
        // scaled by density is also subtracted. Both branches remove the action bar and status bar
        // heights from the drawing height.
        if (MyImageMap.getLandscape()){
            mScreenWidth = MyImageMap.getScreenHeight();
            mScreenHeight = (MyImageMap.getScreenWidth() - (MyImageMap.getActionBarHeight() +  MyImageMap.getStatusBarHeight() +
                    (HEIGHT_ADJUSTMENT * MyImageMap.getDensity())));
        } else {
            mScreenWidth = MyImageMap.getScreenWidth();
            mScreenHeight = (MyImageMap.getScreenHeight() - (MyImageMap.getActionBarHeight() +  MyImageMap.getStatusBarHeight()));
        }

        // Every slot is built up front with radius 0 and end radius TOUCH_SCREEN_RADIUS_END.
        // onTouchEvent reuses any slot whose display flag is false.
        for (int j = 0; j< NO_TOUCH_SCREENS; j++) {
            mTouchScreenCircle[j] = new TouchScreenCircleItem(0, 0, 0 , TOUCH_SCREEN_RADIUS_END, 6);
        }

        mZigZagHeight = mScreenHeight/4;
        mZigZagIncrement = mScreenHeight / 40;
        // This item has no path yet. setNewZigZagPath needs the pathMeasure that only setPath
        // assigns, so calcZigzagLinePath (run by onScreenDrawFrame or REFRESH_LINE_PATH) must come
        // before the line task.
        mZigZagPathItem = new PathItem(0, (mScreenHeight/2));

        // On API level 18 and lower this view is rendered in a software layer.
        if (Build.VERSION.SDK_INT<=18) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Codes are read from arg1, not from what, and arg2 carries a slot index, a pass number or
        // a radius.
        mHandlerThread1 = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.arg1) {
                    case REFRESH_PATH:
                        refreshPath();
                        break;
                    case REFRESH_LARGE_CIRCLE:
                        refreshLargeCircle();
                        break;
                    case REFRESH_SMALL_CIRCLE:
                        refreshSmallCircle();
                        break;
                    case MOVE_TIME_CIRCLES:
                        moveTimeCircles();
                        break;
                    // Sent at stage 9 of each circle-set pass. After growing, all planets and
                    // moons are completed, and shrinkSmallCircle and shrinkLargeCircle skip
                    // completed items. Clearing the flag on types 3 to 6 therefore lets the final
                    // shrink stages act instead of ending on their first tick.
                    case RESET_CIRCLE_START:
                        int start_radius = (0 * MyImageMap.getDensity());
                        for (int i = 0; i < mCircleItem.length; i++) {
                            if (mCircleItem[i].getCircleType() == 1 || mCircleItem[i].getCircleType() == 2) {
                                mCircleItem[i].resetCircle(start_radius);
                            }
                            if (mCircleItem[i].getCircleType() == 3 || mCircleItem[i].getCircleType() == 4 || mCircleItem[i].getCircleType() == 5 || mCircleItem[i].getCircleType() == 6) {
                                mCircleItem[i].setCompleted(false);
                            }
                        }
                        break;
                    // Grow and shrink both stop at completed items, so clearing completed on the
                    // ring circles here lets shrinkCircle and shrinkMinorCircle work on them. The
                    // stage 6 guard drops the message if it arrives after the worker has moved on.
                    case RESET_CIRCLE:
                        if (mCycleStage3 == 6) {
                            for (int i = 0; i < mCircleItem.length; i++) {
                                if ((mCircleItem[i].getCircleType() == 1) ||
                                        (mCircleItem[i].getCircleType() == 2)) {
                                    mCircleItem[i].setCompleted(false);
                                }
                            }
                        }
                        break;
                    case REFRESH_CIRCLE:
                        refreshCircle();
                        break;
                    case REFRESH_MINOR_CIRCLE:
                        refreshMinorCircle();
                        break;
                    case MOVE_CIRCLE:
                        moveCircle();
                        break;
                    case SHRINK_CIRCLE:
                        shrinkCircle();
                        break;
                    case SHRINK_MINOR_CIRCLE:
                        shrinkMinorCircle();
                        break;
                    case RESET_COLOUR:
                        resetColour(msg.arg2);
                        break;
                    case RESET_LINE:
                        resetLine(msg.arg2);
                        break;
                    case SHRINK_SMALL_CIRCLE:
                        shrinkSmallCircle();
                        break;
                    case SHRINK_LARGE_CIRCLE:
                        shrinkLargeCircle();
                        break;
                    // Gives every ring circle the new end radius carried in arg2. See stage 10 of
                    // the circle-set worker for the values.
                    case RESET_CIRCLE_RADIUS:
                        for (int i = 0; i < mCircleItem.length; i++) {
                            if (mCircleItem[i].getCircleType() == 1 || mCircleItem[i].getCircleType() == 2) {
                                mCircleItem[i].resetEndRadius(msg.arg2);
                            }
                        }
                        break;
                    // The worker stays at stage 3 until this runs, so it can post this message
                    // more than once.
                    case STOP_ANIMATION4:
                        mAnimate4 = false;
                        break;
                    // Flattens the zigzag by one step and builds a fresh path item at mid-height,
                    // which also discards the old item's progress.
                    case REFRESH_LINE_PATH:
                        mZigZagHeight = mZigZagHeight - mZigZagIncrement;
                        calcZigzagLinePath(mScreenHeight / 2);
                        break;
                    // Queued REFRESH_LINE messages can still be handled after completion, so
                    // mCycleStage5 may climb past 2. The line worker ends on any stage other than
                    // 1.
                    case REFRESH_LINE:
                        mZigZagPathItem.setNewZigZagPath();
                        if (mZigZagPathItem.getCompleted()) {
                            mCycleStage5++;
                        }
                        refreshCanvas();
                        break;
                    case REFRESH_TOUCH_SCREEN_CIRCLE:
                        refreshTouchScreen(msg.arg2);
                        break;
                    case PAUSE_TOUCH_SCREEN_CIRCLE:
                        pauseTouchScreen(msg.arg2);
                        break;
                    case FADE_TOUCH_SCREEN_CIRCLE:
                        fadeTouchScreen(msg.arg2);
                        break;
                    default:
                        break;
                }
            }
        };
        // Each view makes its own pool. With five threads, the frame, planet, circle-set, line and
        // touch loops can all run at once; any further task waits for a free thread.
        service = Executors.newFixedThreadPool(5);
    }
    /**
     * Clears the draw flags on each attach, so nothing is drawn until a task sets them again. It
     * also clears mCancelAnimation, which lets refreshPath start the circle tasks once more. The
     * pool itself is not recreated here.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
            mDrawCircle = false;
            mDrawFrame = false;
            mDrawLine = false;
            mPauseMain = false;
            mCancelAnimation = false;
    }
    /**
     * Returning true claims the gesture, so ACTION_UP is delivered after ACTION_DOWN. Only taps
     * lead to a ripple.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action & event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                gStartRawX = event.getRawX();
                gStartRawY = event.getRawY();
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Now check how much time elapsed.
                long timeElapsed = event.getEventTime() - event.getDownTime();
                // toSeconds truncates, so the test passes for any press shorter than 1000 ms: 999
                // ms gives 0 and 1000 ms gives 1.
                long secondsInMilli = TimeUnit.MILLISECONDS.toSeconds(timeElapsed);
                if (secondsInMilli < 1) {
                    // getX and getY are relative to this view, matching the canvas coordinates
                    // onDraw uses.
                    float x = event.getX();
                    float y = event.getY();
                    gStartRawX = event.getRawX();
                    gStartRawY = event.getRawY();
                    // The first free slot takes the ripple. With all forty showing, the tap adds
                    // nothing.
                    for (int j = 0; j < NO_TOUCH_SCREENS; j++) {
                        if (!mTouchScreenCircle[j].getDisplayCircle()) {
                            mTouchScreenCircle[j].updateCircle(x, y, TOUCH_SCREEN_RADIUS_END);
                            break;
                        }
                    }
                    // The touch worker is started only when none is running. It clears mAnimate5
                    // itself once no ripple is active.
                    if (!mAnimate5) {
                        startTouchScreen();
                    }
                 }
                break; // Action up
            }
        }
        return true;
    }
    /**
     * Handler step for the frame task, run every 80 ms. It extends each unfinished line by one
     * step, then checks whether every line has passed its check point at a quarter of its length.
     * Example: with density 2 the step is 8, so a 400-pixel line passes its check point of 100
     * after 13 steps (104).
     */
    private void refreshPath() {
        for (int i=0; i < mPathItem.length; i++)  {
            if ((mPathItem[i] != null) && (!mPathItem[i].getCompleted())) {
                mPathItem[i].setNewPath();
            }
        }
        // mStartCircleAnimation is cleared by the frame task, so only one start happens per frame
        // run, and none once setAnimateOff has shut the pool.
        if (!mStartCircleAnimation && !mCancelAnimation) {
            boolean lineEnd = true;
            for (int i=0; i < mPathItem.length; i++) {
                if ((mPathItem[i] != null) && (!mPathItem[i].checkBreakPoint())) {
                    lineEnd = false;
                }
            }
            if (lineEnd) {
                mStartCircleAnimation = true;
                onScreenDrawCircle();
            }
        }
        refreshCanvas();
    }
    /**
     * Planet stage 1. Each tick grows every unfinished type 4 or 5 circle by one pixel, handing
     * setRadius the end radius too. The stage moves to 2 only on a tick where none was unfinished.
     * A message that arrives during another stage changes nothing and does not redraw.
     */
    private void refreshLargeCircle() {
        if (mCycleStage2 == 1) {
            boolean largeCircleEnd = true;
            for (int i = 0; i < mCircleItem.length; i++) {
                if (((mCircleItem[i].getCircleType() == 4) ||
                        (mCircleItem[i].getCircleType() == 5)) &&
                        (!mCircleItem[i].getCompleted())) {
                    mCircleItem[i].setRadius((mCircleItem[i].getRadius() + 1), mCircleItem[i].getEndRadius());
                    largeCircleEnd = false;
                }
            }
            if (largeCircleEnd) {
                mCycleStage2++;
            }
            refreshCanvas();
        }
    }
    /**
     * Planet stage 2 applies the same one-pixel growth to the moons (type 6). When none is left
     * unfinished, the planet task moves to its orbit stage.
     */
    private void refreshSmallCircle()  {
        if (mCycleStage2 == 2) {
            boolean smallCircleEnd = true;
            for (int i = 0; i < mCircleItem.length; i++) {
                if (((mCircleItem[i].getCircleType() == 6) &&
                        (!mCircleItem[i].getCompleted()))) {
                    mCircleItem[i].setRadius((mCircleItem[i].getRadius() + 1), mCircleItem[i].getEndRadius());
                    smallCircleEnd = false;
                }
            }
            if (smallCircleEnd) {
                mCycleStage2++;
            }
            refreshCanvas();
        }
    }
    /**
     * Planet stage 3. A moon whose parent is type 4 moves one degree per tick around the parent's
     * current radius and bumps mSmallLoopCount. A moon of a type 5 parent moves only when that
     * count is a multiple of ten, and the stage ends when its angle reaches 359. With the moons
     * built by onScreenDrawFrame the count rises once per tick, so this takes about 3600 ticks.
     */
    private void moveTimeCircles() {
        if (mCycleStage2 == 3) {
            for (int i = 0; i < mCircleItem.length; i++) {
                if (mCircleItem[i].getCircleType() == 6) {
                    int no = mCircleItem[i].getParentNo();
                    if (mCircleItem[no].getCircleType() == 4) {
                        mCircleItem[i].setDegrees(mCircleItem[i].getDegrees() + 1);
                        Point p = calcPointInCircle(i,
                                mCircleItem[no].getXPointStart(),
                                mCircleItem[no].getYPointStart(),
                                mCircleItem[no].getRadius(),
                                mCircleItem[i].getDegrees());
                        mCircleItem[i].setXPoint(p.x);
                        mCircleItem[i].setYPoint(p.y);
                        mSmallLoopCount++;
                    } else {
                        if (mCircleItem[no].getCircleType() == 5) {
                            if ((mSmallLoopCount % 10) == 0) {
                                if (mCircleItem[i].getDegrees() < 359) {
                                    mCircleItem[i].setDegrees(mCircleItem[i].getDegrees() + 1);
                                    Point p = calcPointInCircle(i,
                                            mCircleItem[no].getXPointStart(),
                                            mCircleItem[no].getYPointStart(),
                                            mCircleItem[no].getRadius(),
                                            mCircleItem[i].getDegrees());
                                    mCircleItem[i].setXPoint(p.x);
                                    mCircleItem[i].setYPoint(p.y);
                                } else {
                                    mCycleStage2++;
                                }
                            }
                        }
                    }
                }
            }
            refreshCanvas();
        }
    }
    /**
     * Circle-set stage 1 grows each unfinished type 1 ring circle by one pixel per tick. Once none
     * is unfinished the stage is set straight to 2, so type 2 circles start growing only after
     * every type 1 circle has finished.
     */
    private void refreshCircle() {
        if (mCycleStage3 == 1) {
            boolean circleEnd = true;
            for (int i = 0; i < mCircleItem.length; i++) {
                if (mCircleItem[i].getCircleType() == 1) {
                    if (!mCircleItem[i].getCompleted()) {
                        mCircleItem[i].setRadius((mCircleItem[i].getRadius() + 1), mCircleItem[i].getEndRadius());
                        circleEnd = false;
                    }
                }
            }
            if (circleEnd) {
                mCycleStage3 = 2;
            }
            refreshCanvas();
        }
    }
    /**
     * Stage 2 does the same for type 2 circles. When they are done, stage 3 is the worker's
     * two-second pause.
     */
    private void refreshMinorCircle() {
        if (mCycleStage3 == 2) {
            boolean circleEnd = true;
            for (int i = 0; i < mCircleItem.length; i++) {
                if (mCircleItem[i].getCircleType() == 2) {
                    if (!mCircleItem[i].getCompleted()) {
                        mCircleItem[i].setRadius((mCircleItem[i].getRadius() + 1), mCircleItem[i].getEndRadius());
                        circleEnd = false;
                    }
                }
            }
            if (circleEnd) {
                mCycleStage3 = 3;
            }
            refreshCanvas();
        }
    }
    /**
     * Stage 4. Each tick turns every ring circle one degree about its type 3 centre, at the
     * centre's end radius of 0.1 × height, so the circles stay on that ring. The worker raises
     * mMoveCount before each message, and the stage ends on the tick that sees 89 or more, about a
     * quarter turn. Example: a circle starting at 90 degrees (right of its centre) stops near 179
     * (below it).
     */
    private void moveCircle() {
        if (mCycleStage3 == 4) {
            for (int i = 0; i < mCircleItem.length; i++) {
                if ((mCircleItem[i].getCircleType() == 1) || (mCircleItem[i].getCircleType() == 2)) {
                    mCircleItem[i].setDegrees(mCircleItem[i].getDegrees() + 1);
                    int no = mCircleItem[i].getParentNo();
                    Point p = calcPointInCircle(i,
                            mCircleItem[no].getXPointStart(),
                            mCircleItem[no].getYPointStart(),
                            mCircleItem[no].getEndRadius(),
                            mCircleItem[i].getDegrees());
                    mCircleItem[i].setXPoint(p.x);
                    mCircleItem[i].setYPoint(p.y);
                }
            }
            if (mMoveCount >= 89) {
                mCycleStage3 = 5;
            }
            refreshCanvas();
        }
    }
    /**
     * Stage 7 mirrors refreshCircle, shrinking unfinished type 1 circles by one pixel per tick. It
     * depends on RESET_CIRCLE having cleared their completed flags; otherwise it ends on its first
     * tick.
     */
    private void shrinkCircle() {
        if (mCycleStage3 == 7) {
            boolean circleEnd = true;
            for (int i = 0; i < mCircleItem.length; i++) {
                if (mCircleItem[i].getCircleType() == 1) {
                    if (!mCircleItem[i].getCompleted()) {
                        mCircleItem[i].setRadius((mCircleItem[i].getRadius() - 1), mCircleItem[i].getEndRadius());
                        circleEnd = false;
                    }
                }
            }
            if (circleEnd) {
                mCycleStage3 = 8;
            }
            refreshCanvas();
        }
    }
    /**
     * Stage 8 shrinks the type 2 circles. When they are done, stage 9 posts RESET_CIRCLE_START.
     */
    private void shrinkMinorCircle() {
        if (mCycleStage3 == 8) {
            boolean circleEnd=true;
            for (int i=0; i < mCircleItem.length; i++) {
                if (mCircleItem[i].getCircleType() == 2) {
                    if (!mCircleItem[i].getCompleted()) {
                        mCircleItem[i].setRadius((mCircleItem[i].getRadius() - 1), mCircleItem[i].getEndRadius());
                        circleEnd=false;
                    }
                }
            }
            if (circleEnd) {
                mCycleStage3=9;
            }
            refreshCanvas();
        }
    }
    /**
     * Runs when a line run ends, with the run count as argument. It rewinds the zigzag item, and
     * from the fourth run on it lowers the stops' alpha by 10, 30 and 30 and refreshes
     * mShaderColors for onDraw's next gradient. Example: stops starting at alpha 255 become 245
     * and 225 on run 4, then 235 and 195 on run 5.
     */
    private void resetLine(int colourIndex) {
        mZigZagPathItem.resetPath();
        if (colourIndex > 3) {
            mShadeTone[0].fadeOutAlpha(10);
            mShadeTone[1].fadeOutAlpha(30);
            mShadeTone[2].fadeOutAlpha(30);
            mShaderColors[0] = mShadeTone[0].getColor();
            mShaderColors[1] = mShadeTone[1].getColor();
            mShaderColors[2] = mShadeTone[1].getColor();
            mShaderColors[3] = mShadeTone[2].getColor();
        }
    }
    /**
     * Fades palette column colourIndex % 2 by 60 alpha and copies the result into its paints. Pass
     * n is drawn with column (n − 1) % 2, while this fades column n % 2, the one the next pass
     * uses. Example: pass 2 draws column 1 and fades column 0, which pass 3 then shows 60 alpha
     * lower.
     */
    private void resetColour(int colourIndex) {
        int index = colourIndex % 2;
        for (int i=0; i < 8;  i++) {
            mColorTone[i][index].fadeOutAlpha(60);
            myPaint[i][index].setColor(mColorTone[i][index].getColor());
        }
    }
    /**
     * Final shrink stage 1 takes a pixel off each unfinished moon per tick. It relies on
     * RESET_CIRCLE_START having cleared the moons' completed flags.
     */
    private void shrinkSmallCircle() {
        if (mCycleStage4 == 1) {
            boolean shrinkOK = true;
            for (int i = 0; i < mCircleItem.length; i++) {
                if ((mCircleItem[i].getCircleType() == 6) &&
                        (!mCircleItem[i].getCompleted())) {
                    mCircleItem[i].setRadius((mCircleItem[i].getRadius() - 1), mCircleItem[i].getEndRadius());
                    shrinkOK = false;
                }
            }
            if (shrinkOK) {
                mCycleStage4++;
            }
            refreshCanvas();
        }
    }
    /**
     * Final shrink stage 2 does the same for the planets. Once they are done, the worker waits
     * four seconds and posts STOP_ANIMATION4.
     */
    private void shrinkLargeCircle() {
        if (mCycleStage4 == 2) {
            boolean shrinkOK = true;
            for (int i = 0; i < mCircleItem.length; i++) {
                if (((mCircleItem[i].getCircleType() == 4) ||
                        (mCircleItem[i].getCircleType() == 5)) &&
                        (!mCircleItem[i].getCompleted())) {
                    mCircleItem[i].setRadius((mCircleItem[i].getRadius() - 1), mCircleItem[i].getEndRadius());
                    shrinkOK = false;
                }
            }
            if (shrinkOK) {
                mCycleStage4++;
            }
            refreshCanvas();
        }
    }
    /**
     * Builds the frame lines, circles and zigzag path on the calling thread, replacing any earlier
     * arrays, then queues the frame task.
     */
    public void onScreenDrawFrame() {
        mAnimate2 = true;
        mPathItem = new PathItem [NO_PATHS];
        mCircleItem = new CircleItem [34];

        int width = mScreenWidth;
        int height = mScreenHeight;

        float view_margin = (MARGIN * MyImageMap.getDensity());
        calcLinePath(0, view_margin, view_margin, (width/2), view_margin);
        calcLinePath(1, (width - view_margin), view_margin, (width/2), view_margin);
        calcLinePath(2, view_margin, view_margin, view_margin, (height/2));
        calcLinePath(3, view_margin, (height - view_margin), view_margin, (height/2));
        calcLinePath(4, (width - view_margin), (height - view_margin), (width/2), (height - view_margin));
        calcLinePath(5, view_margin, (height - view_margin), (width/2), (height - view_margin));
        calcLinePath(6, (width - view_margin), (height - view_margin), (width - view_margin), (height/2));
        calcLinePath(7, (width - view_margin), view_margin, (width - view_margin), (height/2));
        calcScreenBorder(0); // arg is line offset where 0 is on the screen margins
        calcZigzagLinePath(height/2);
// calculating circle position and planet size
        mCircleItem[0] = new CircleItem((0.375f * width),(0.4f * height), 0 , MAJOR_RADIUS_END, CIRCLE_TYPE_4);
        mCircleItem[1] = new CircleItem((0.375f * width),(0.4f * height) - MAJOR_RADIUS_END, 0 , SMALL_RADIUS_END, CIRCLE_TYPE_6,0,0);
        mCircleItem[2] = new CircleItem((0.625f * width),(0.7f * height), 0 , MEDIUM_RADIUS_END, CIRCLE_TYPE_5);
        mCircleItem[3] = new CircleItem((0.625f * width),(0.7f * height) - MEDIUM_RADIUS_END, 0 , SMALL_RADIUS_END, CIRCLE_TYPE_6,2,0);

        // Six type 3 centres, at a quarter, a half and three quarters of the width, on rows 0.3 h
        // and 0.7 h, each with end radius 0.1 h. The ring circles orbit them.
        int c=4;
        for (int i=1; i < 4; i++) {
            mCircleItem[c] = new CircleItem((i/4f) * width,(0.3f * height), 0 , (0.1f * height), CIRCLE_TYPE_3);
            c++;
            mCircleItem[c] = new CircleItem((i/4f) * width,(0.7f * height), 0 , (0.1f * height), CIRCLE_TYPE_3);
            c++;
        }
        // For each centre, four ring circles sit 0.1 h away: right (90 degrees), left (270), below
        // (180) and above (0), matching calcPointInCircle's angles. 4 + 6 + 6 × 4 gives 34 items,
        // the array length exactly, and each is created before the loop index reaches it.
        int tmpRadius = MINOR_RADIUS_END;
        for (int i=0; i<mCircleItem.length; i++) {
            if ((mCircleItem[i] != null) && (mCircleItem[i].getCircleType() == 3)) {
                float x = mCircleItem[i].getXPoint();
                float y = mCircleItem[i].getYPoint();
                mCircleItem[c] = new CircleItem(x +(0.1f * height), y, 0 , tmpRadius, CIRCLE_TYPE_1, i, 90);
                c++;
                mCircleItem[c] = new CircleItem(x -(0.1f * height), y, 0 , tmpRadius, CIRCLE_TYPE_1, i, 270);
                c++;
                mCircleItem[c] = new CircleItem(x, y + (0.1f * height), 0 , tmpRadius, CIRCLE_TYPE_2, i, 180);
                c++;
                mCircleItem[c] = new CircleItem(x, y -(0.1f * height), 0 , tmpRadius, CIRCLE_TYPE_2,i,0);
                c++;
            }
        }
        // Frame task. Four seconds after enabling drawing it posts REFRESH_PATH every 80 ms.
        // onDraw moves mCycleStage1 to 2 when every line is complete, which ends the loop. While
        // paused it only sleeps.
        service.execute(new Runnable() {
            @Override
            public void run() {
                mDrawFrame = true;
                mStartCircleAnimation = false;
                mAnimate1 = true;
                mCycleStage1 = 1;
                try {
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                while (mAnimate1) {
                    if (!mPauseMain) {
                        switch (mCycleStage1) {
                            case 1:
                                try {
                                    Thread.sleep(80);
                                    Message msg = new Message();
                                    msg.arg1 = REFRESH_PATH;
                                    mHandlerThread1.sendMessage(msg);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }
                                break;
                            case 2:
                                mAnimate1=false;
                                break;
                            default:
                                break;
                        }
                    } else {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            }
        });
    }
    /**
     * Two tasks. The planet task grows the planets, then the moons, then orbits the moons, and
     * ends at stage 4. The circle-set task is described below.
     */
    public void onScreenDrawCircle() {
        (service).execute(new Runnable() {
            @Override
            public void run() {
                // Growth starts after one second. The tick interval is the value from
                // MyImageMap.getSpeed, used as milliseconds.
                mAnimate2 = true;
                mCycleStage2=1;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                while (mAnimate2) {
                    if (!mPauseMain) {
                        switch (mCycleStage2) {
                            case 1:
                                try {
                                    Thread.sleep(MyImageMap.getSpeed(15));
                                    Message msg2 = new Message();
                                    msg2.arg1 = REFRESH_LARGE_CIRCLE;
                                    mHandlerThread1.sendMessage(msg2);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }
                                break;
                            case  2:
                                try {
                                    Thread.sleep(MyImageMap.getSpeed(15));
                                    Message msg4 = new Message();
                                    msg4.arg1 = REFRESH_SMALL_CIRCLE;
                                    mHandlerThread1.sendMessage(msg4);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }
                                break;
                            case  3:
                                try {
                                    Thread.sleep(MyImageMap.getSpeed(16));
                                    Message msg5 = new Message();
                                    msg5.arg1 = MOVE_TIME_CIRCLES;
                                    mHandlerThread1.sendMessage(msg5);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }
                                break;
                            case 4:
                                // mAnimate2 turning false here is what lets the circle-set worker
                                // leave its wait early.
                                mAnimate2 = false;
                                break;
                            default:
                                break;
                        }
                    } else {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            }
        });
        (service).execute(new Runnable() {
            // Circle-set task. After eight seconds it runs passes of ten stages: grow type 1, grow
            // type 2, pause, orbit, pause, reset, shrink type 1, shrink type 2, reset start, next
            // pass. The worker itself advances stages 3, 5, 6, 9 and 10, and the handler advances
            // the others. After eight passes it waits for the planet task, then runs the final
            // shrink.
            @Override
            public void run() {
                mMoveCount=0;
                mScreenLoop=1;
                // Set before the eight-second wait, so the planets are visible while the planet
                // task grows them.
                mDrawCircle = true;
                mAnimate3=true;
                try {
                    Thread.sleep(8000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                mCycleStage3=1;
                while (mAnimate3) {
                    if (!mPauseMain) {
                        switch (mCycleStage3) {
                            case 1:
                                try {
                                    Thread.sleep(MyImageMap.getSpeed(6));
                                    Message msg6 = new Message();
                                    msg6.arg1 = REFRESH_CIRCLE;
                                    mHandlerThread1.sendMessage(msg6);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }
                                break;
                            case 2:
                                try {
                                    Thread.sleep(MyImageMap.getSpeed(6));
                                    Message msg7 = new Message();
                                    msg7.arg1 = REFRESH_MINOR_CIRCLE;
                                    mHandlerThread1.sendMessage(msg7);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }
                                break;
                            case 3:
                                try {
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }
                                mCycleStage3++;
                                break;
                            case 4:
                                mMoveCount++;
                                Message msg8 = new Message();
                                msg8.arg1 = MOVE_CIRCLE;
                                mHandlerThread1.sendMessage(msg8);
                                try {
                                    Thread.sleep(MyImageMap.getSpeed(2));
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }
                                break;
                            case 5:
                                try {
                                    Thread.sleep(2200);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }
                                mCycleStage3++;
                                break;
                            case 6:
                                Message msg9 = new Message();
                                msg9.arg1 = RESET_CIRCLE;
                                mHandlerThread1.sendMessage(msg9);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                                }
                                mCycleStage3++;
                                break;
                            case 7:
                                try {
                                    Thread.sleep(MyImageMap.getSpeed(6));
                                    Message msg10 = new Message();
                                    msg10.arg1 = SHRINK_CIRCLE;
                                    mHandlerThread1.sendMessage(msg10);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }
                                break;
                            case 8:
                                try {
                                    Thread.sleep(MyImageMap.getSpeed(6));
                                    Message msg11 = new Message();
                                    msg11.arg1 = SHRINK_MINOR_CIRCLE;
                                    mHandlerThread1.sendMessage(msg11);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }
                                break;
                            case 9:
                                try {
                                    Thread.sleep(MyImageMap.getSpeed(7));
                                    Message msg12 = new Message();
                                    msg12.arg1 = RESET_CIRCLE_START;
                                    mHandlerThread1.sendMessage(msg12);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }
                                mCycleStage3++;
                                break;
                            case 10:
                                // Example: after pass 1, mScreenLoop becomes 2, RESET_COLOUR fades
                                // column 0, and since 2 is even no radius is sent. After pass 2 it
                                // becomes 3, and the ring circles' end radius becomes
                                // MINOR_RADIUS_END + 4 × density, then +8 at pass 5 and +12 at
                                // pass 7. When it would become 9, the loop flag is cleared
                                // instead.
                                mScreenLoop++;
                                if (mScreenLoop > 8) {
                                    mAnimate3=false;
                                } else {
                                    Message msg13 = new Message();
                                    msg13.arg1 = RESET_COLOUR;
                                    msg13.arg2 = mScreenLoop;
                                    mHandlerThread1.sendMessage(msg13);
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        Thread.currentThread().interrupt();
                                    }
                                    if ((mScreenLoop%2)==1) {
                                        Message msg14 = new Message();
                                        msg14.arg1 = RESET_CIRCLE_RADIUS;
                                        msg14.arg2 = MINOR_RADIUS_END + (int) Math.floor(mScreenLoop / 2.0) * 4 * MyImageMap.getDensity();
                                        mHandlerThread1.sendMessage(msg14);
                                    }
                                }
                                // The stage and move count are reset even after the last pass.
                                // With mAnimate3 false the loop still exits.
                                mCycleStage3=1;
                                mMoveCount=0;
                                break;
                            default:
                                break;
                        }
                    } else {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
                // Unless cancelled, the worker waits in one-second steps while the planet task
                // still runs, giving up after 31 unpaused seconds. Paused seconds do not count
                // toward the limit.
                if (!mCancelAnimation) {
                    mPause = true;
                    int pauseLimit = 0;
                    while (mPause) {
                        if (!mPauseMain) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                            if (mAnimate2) {
                                pauseLimit++;
                                if (pauseLimit > 30 || mCancelAnimation) {
                                    mPause = false;
                                }
                            } else {
                                mPause = false;
                            }
                        } else {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                }
                // Final shrink, skipped on cancel. Moons and then planets shrink a pixel per tick,
                // and four seconds later STOP_ANIMATION4 ends the loop from the handler.
                if (!mCancelAnimation) {
                    mCycleStage4 = 1;
                    mAnimate4 = true;
                    while (mAnimate4) {
                        if (!mPauseMain) {
                            switch (mCycleStage4) {
                                case 1:
                                    try {
                                        Thread.sleep(MyImageMap.getSpeed(7));
                                    } catch (InterruptedException e) {
                                        Thread.currentThread().interrupt();
                                    }
                                    Message msg15 = new Message();
                                    msg15.arg1 = SHRINK_SMALL_CIRCLE;
                                    mHandlerThread1.sendMessage(msg15);
                                    break;
                                case 2:
                                    try {
                                        Thread.sleep(MyImageMap.getSpeed(5));
                                    } catch (InterruptedException e) {
                                        Thread.currentThread().interrupt();
                                    }
                                    Message msg16 = new Message();
                                    msg16.arg1 = SHRINK_LARGE_CIRCLE;
                                    mHandlerThread1.sendMessage(msg16);
                                    break;
                                case 3:
                                    try {
                                        Thread.sleep(4000);
                                    } catch (InterruptedException e) {
                                        Thread.currentThread().interrupt();
                                    }
                                    Message msg17 = new Message();
                                    msg17.arg1 = STOP_ANIMATION4;
                                    mHandlerThread1.sendMessage(msg17);
                                    break;
                            }
                        } else {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                }
            }
        });
    }
    /**
     * Line task. Every getSpeed(3) ms it slides the visible window along the zigzag until
     * REFRESH_LINE reports it complete. It then posts RESET_LINE with the run count and
     * REFRESH_LINE_PATH for the next, flatter path. mLineCount is raised on the worker before
     * resetLine reads it.
     */
    protected void onScreenDrawLine() {
        service.execute(new Runnable() {
            @Override
            public void run() {
                mDrawLine = true;
                mLineCount++;
                mAnimate6 = true;
                mCycleStage5 = 1;
                while (mAnimate6) {
                    if (!mPauseMain) {
                        switch (mCycleStage5) {
                            case 1:
                                try {
                                    Thread.sleep(MyImageMap.getSpeed(3));
                                    Message msg18 = new Message();
                                    msg18.arg1 = REFRESH_LINE;
                                    mHandlerThread1.sendMessage(msg18);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }
                                break;
                            default:
                                Message msg19 = new Message();
                                msg19.arg1 = RESET_LINE;
                                msg19.arg2 = mLineCount;
                                mHandlerThread1.sendMessage(msg19);
                                mAnimate6 = false;
                                break;
                        }
                    } else {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
                Message msg20 = new Message();
                msg20.arg1 = REFRESH_LINE_PATH;
                mHandlerThread1.sendMessage(msg20);
                mDrawLine = false;
            }
        });
    }
    /**
     * The three flags start true when the view is built, so this reports true before any animation
     * has run.
     */
    public boolean checkAnimation2() {
        return (mAnimate2 || mAnimate3 || mAnimate4) ;
    }
    /**
     * Paint order: frame lines, ring circles, the zigzag stroke, then planets and moons on top,
     * and ripples last.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (mDrawFrame) {
            for (int i = 0; i < mPathItem.length; i++) {
                if (mPathItem[i] != null) {
                    canvas.drawPath(mPathItem[i].getNewPath(), myPaintLine1a);
                }
            }
        }
        if (mDrawCircle) {
            for (int i = 0; i < mCircleItem.length; i++) {
                if (mCircleItem[i] != null) {
                    if ((mCircleItem[i].getCircleType() == 1) || (mCircleItem[i].getCircleType() == 2)) {
                        // Pass parity chooses the palette column: passes 1, 3, 5 and 7 use column
                        // 0, and passes 2, 4, 6 and 8 use column 1.
                        int colorIndex = (mScreenLoop - 1) % 2;
                        float tmpCircleRadius = mCircleItem[i].getRadius();
                        // Stroke rings: one at the radius, a shade 3 × density outside it, and,
                        // once the radius passes 11 and 21 × density, inner rings 10 and 20 ×
                        // density inside. Example at density 1 and radius 26: rings at 26, 29, 16
                        // and 6.
                        float tmpShadeRadius = 0;
                        if (tmpCircleRadius > 0) {
                            tmpShadeRadius = tmpCircleRadius + (3 * MyImageMap.getDensity());
                        }
                        if (mCircleItem[i].getCircleType() == 1) {
                            canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(), tmpCircleRadius, myPaint[1][colorIndex]);
                            canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(), tmpShadeRadius, myPaint[0][colorIndex]);
                        }
                        if (mCircleItem[i].getCircleType() == 2) {
                            canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(), tmpCircleRadius, myPaint[5][colorIndex]);
                            canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(), tmpShadeRadius, myPaint[4][colorIndex]);
                        }
                        if (tmpCircleRadius > (11 * MyImageMap.getDensity())) {
                            tmpCircleRadius = tmpCircleRadius - (10 * MyImageMap.getDensity());
                            if (mCircleItem[i].getCircleType() == 1) {
                                canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(), tmpCircleRadius, myPaint[2][colorIndex]);
                            }
                            if (mCircleItem[i].getCircleType() == 2) {
                                canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(), tmpCircleRadius, myPaint[6][colorIndex]);
                            }
                            if (mCircleItem[i].getRadius() > (21 * MyImageMap.getDensity())) {
                                tmpCircleRadius = tmpCircleRadius - (10 * MyImageMap.getDensity());
                                if (mCircleItem[i].getCircleType() == 1) {
                                    canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(), tmpCircleRadius, myPaint[3][colorIndex]);
                                }
                                if (mCircleItem[i].getCircleType() == 2) {
                                    canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(), tmpCircleRadius, myPaint[7][colorIndex]);
                                }
                            }
                        }
                    }
                }
            }
        }
        if (mDrawLine) {
            // Each draw measures the current visible segment. getPosTan fails on an empty segment,
            // so nothing is drawn before the first step or after the window has left the path.
            mPath = null;
            float[] pos = {0f, 0f};
            float[] pos2 = {0f, 0f};
            mPath = (mZigZagPathItem.getNewPath());
            mPathMeasure = new PathMeasure(mPath, false);
            boolean getPoint1 = mPathMeasure.getPosTan(0, pos, null);
            boolean getPoint2 = mPathMeasure.getPosTan(mPathMeasure.getLength(), pos2, null);
            if (getPoint1 && getPoint2) {
                // The gradient spans from the segment's start to its end, with mShaderColors
                // spread evenly because no positions are given, so the colours travel with the
                // stroke.
                mLineShader = new LinearGradient(pos[0], pos[1], pos2[0], pos2[1], mShaderColors, null, Shader.TileMode.CLAMP);
                myPaintPath.setShader(mLineShader);
                canvas.drawPath(mPath, myPaintPath);
            }
        }
        if (mDrawCircle) {
            for (int i=0; i < mCircleItem.length; i++) {
                if ((mCircleItem[i] != null) &&
                        (mCircleItem[i].getCircleType() == 4 || mCircleItem[i].getCircleType() == 5)) {
                    // Each planet is drawn as a 16 × density stroke at its radius plus thin rings
                    // 8 × density inside and outside. A zero radius is skipped. Moons below use
                    // rings 4 × density apart.
                    if (mCircleItem[i].getRadius() > 0) {
                        float tmpCircleRadius1 = mCircleItem[i].getRadius();
                        float tmpShade1Radius = mCircleItem[i].getRadius() - (8 * MyImageMap.getDensity());
                        float tmpShade2Radius = mCircleItem[i].getRadius() + (8 * MyImageMap.getDensity());

                        canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(), tmpCircleRadius1, myPaintCircleGrey1);
                        canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(), tmpShade1Radius, myPaintCircleGrey2);
                        canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(), tmpShade2Radius, myPaintCircleGrey2);
                    }
                }
            }
            for (int i=0; i < mCircleItem.length; i++) {
                if ((mCircleItem[i] != null) && (mCircleItem[i].getCircleType() == 6)) {
                    if (mCircleItem[i].getRadius() > 0) {
                        float tmpCircleRadius3 = mCircleItem[i].getRadius();
                        float tmpShade3Radius = mCircleItem[i].getRadius() - (4 * MyImageMap.getDensity());
                        float tmpShade4Radius = mCircleItem[i].getRadius() + (4 * MyImageMap.getDensity());

                        canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(), tmpCircleRadius3, myPaintCircleGrey3);
                        canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(), tmpShade3Radius, myPaintCircleGrey2);
                        canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(), tmpShade4Radius, myPaintCircleGrey2);
                    }
                }
            }
        }
        // Frame completion is detected here rather than in refreshPath. mCycleStage1 reaches 2,
        // and the frame task stops, only when a draw happens after the last line completes.
        if ((mDrawFrame) && (mCycleStage1 == 1)) {
            boolean frameEnd=true;
            for (int i=0; i < mPathItem.length; i++) {
                if ((mPathItem[i] != null) && (!mPathItem[i].completed)) {
                    frameEnd=false;
                }
            }
            if (frameEnd) {
                mCycleStage1++;
            }
        }
        // Ripples need both MyImageMap.getTouchScreen() and mDrawTouchScreen. stopTouchScreen
        // hides them without stopping the touch worker.
        if (MyImageMap.getTouchScreen()) {
            if (mDrawTouchScreen) {
                for (int i = 0; i < mTouchScreenCircle.length; i++) {
                    if (mTouchScreenCircle[i].getDisplayCircle()) {
                        if (mTouchScreenCircle[i].getRadius() > 0) {
                            // A radial gradient over the slot's three shader colours fills the
                            // ripple through a new FILL_AND_STROKE paint each frame, so colours
                            // lowered by fadeTouchScreen show at once. Paint 4 outlines the ripple
                            // 4 × density outside it.
                            RadialGradient circleShader = new RadialGradient(
                                    mTouchScreenCircle[i].getXPoint(),
                                    mTouchScreenCircle[i].getYPoint(),
                                    mTouchScreenCircle[i].getRadius(),
                                    mTouchScreenCircle[i].getCircleShaderColors(), null, Shader.TileMode.CLAMP);
                            myPaintCircle = new Paint();
                            myPaintCircle.setStyle(Paint.Style.FILL_AND_STROKE);
                            myPaintCircle.setShader(circleShader);
                            float tmpCircleRadius = mTouchScreenCircle[i].getRadius();
                            float tmpShadeRadius = mTouchScreenCircle[i].getRadius() + (4 * MyImageMap.getDensity());

                            canvas.drawCircle(mTouchScreenCircle[i].getXPoint(), mTouchScreenCircle[i].getYPoint(), tmpCircleRadius, myPaintCircle);
                            canvas.drawCircle(mTouchScreenCircle[i].getXPoint(), mTouchScreenCircle[i].getYPoint(), tmpShadeRadius, mTouchScreenCircle[i].getPaint4());
                        }
                    }
                }
            }
        }
    }
    /**
     * Builds both palettes by copying paints. Row 0 of column 0 sets anti-aliasing, round cap,
     * stroke style and a 2 × density width, and rows 1 to 3 switch to 6 × density. Every other
     * palette paint copies the matching row of column 0 and changes only its colour. Each colour
     * is also wrapped in a newColor at full percent.
     */
    private void setupColor () {
        float largeLineWidth=(16 * MyImageMap.getDensity());
        float mediumLineWidth=(6 * MyImageMap.getDensity());
        float standardLineWidth=(2 * MyImageMap.getDensity());
        float line_width=(1 * MyImageMap.getDensity());

// ---  newColor array setup
        myPaint = new Paint [8][2];
        mColorTone = new newColor[8][2];
        mShadeTone = new newColor[3];
// ---
        Paint tmpPaint;
        tmpPaint = new Paint();
        tmpPaint.setAntiAlias(true);
        tmpPaint.setColor(getResources().getColor (R.color.frag5a1));
        tmpPaint.setStrokeWidth(standardLineWidth);
        tmpPaint.setStrokeCap(Paint.Cap.ROUND);
        tmpPaint.setStyle(Paint.Style.STROKE);
        tmpPaint.setStrokeJoin(Paint.Join.MITER);
        myPaint[0][0] = tmpPaint;
        mColorTone[0][0] = new newColor((getResources().getColor (R.color.frag5a1)));
        tmpPaint = new Paint(tmpPaint);
        tmpPaint.setColor(getResources().getColor (R.color.frag5a2));
        tmpPaint.setStrokeWidth(mediumLineWidth);
        myPaint[1][0] = tmpPaint;
        mColorTone[1][0] = new newColor((getResources().getColor (R.color.frag5a2)));
        tmpPaint = new Paint(tmpPaint);
        tmpPaint.setColor(getResources().getColor (R.color.frag5a3));
        tmpPaint.setStrokeWidth(mediumLineWidth);
        myPaint[2][0] = tmpPaint;
        mColorTone[2][0] = new newColor((getResources().getColor (R.color.frag5a3)));
        tmpPaint = new Paint(tmpPaint);
        tmpPaint.setColor(getResources().getColor (R.color.frag5a4));
        tmpPaint.setStrokeWidth(mediumLineWidth);
        myPaint[3][0] = tmpPaint;
        mColorTone[3][0] = new newColor((getResources().getColor (R.color.frag5a4)));

        tmpPaint = new Paint(myPaint[0][0]);
        tmpPaint.setColor(getResources().getColor (R.color.frag5c1));
        myPaint[0][1] = tmpPaint;
        mColorTone[0][1] = new newColor((getResources().getColor (R.color.frag5c1)));
        tmpPaint = new Paint(myPaint[1][0]);
        tmpPaint.setColor(getResources().getColor (R.color.frag5c2));
        myPaint[1][1] = tmpPaint;
        mColorTone[1][1] = new newColor((getResources().getColor (R.color.frag5c2)));
        tmpPaint = new Paint(myPaint[2][0]);
        tmpPaint.setColor(getResources().getColor (R.color.frag5c3));
        myPaint[2][1] = tmpPaint;
        mColorTone[2][1] = new newColor((getResources().getColor (R.color.frag5c3)));
        tmpPaint = new Paint(myPaint[3][0]);
        tmpPaint.setColor(getResources().getColor (R.color.frag5c4));
        myPaint[3][1] = tmpPaint;
        mColorTone[3][1] = new newColor((getResources().getColor (R.color.frag5c4)));

        tmpPaint = new Paint(myPaint[0][0]);
        tmpPaint.setColor(getResources().getColor (R.color.frag5b1));
        myPaint[4][0] = tmpPaint;
        mColorTone[4][0] = new newColor((getResources().getColor (R.color.frag5b1)));
        tmpPaint = new Paint(myPaint[1][0]);
        tmpPaint.setColor(getResources().getColor (R.color.frag5b2));
        myPaint[5][0] = tmpPaint;
        mColorTone[5][0] = new newColor((getResources().getColor (R.color.frag5b2)));
        tmpPaint = new Paint(myPaint[2][0]);
        tmpPaint.setColor(getResources().getColor (R.color.frag5b3));
        myPaint[6][0] = tmpPaint;
        mColorTone[6][0] = new newColor((getResources().getColor (R.color.frag5b3)));
        tmpPaint = new Paint(myPaint[3][0]);
        tmpPaint.setColor(getResources().getColor (R.color.frag5b4));
        myPaint[7][0] = tmpPaint;
        mColorTone[7][0] = new newColor((getResources().getColor (R.color.frag5b4)));

        tmpPaint = new Paint(myPaint[0][0]);
        tmpPaint.setColor(getResources().getColor (R.color.frag5d1));
        myPaint[4][1] = tmpPaint;
        mColorTone[4][1] = new newColor((getResources().getColor (R.color.frag5d1)));
        tmpPaint = new Paint(myPaint[1][0]);
        tmpPaint.setColor(getResources().getColor (R.color.frag5d2));
        myPaint[5][1] = tmpPaint;
        mColorTone[5][1] = new newColor((getResources().getColor (R.color.frag5d2)));
        tmpPaint = new Paint(myPaint[2][0]);
        tmpPaint.setColor(getResources().getColor (R.color.frag5d3));
        myPaint[6][1] = tmpPaint;
        mColorTone[6][1] = new newColor((getResources().getColor (R.color.frag5d3)));
        tmpPaint = new Paint(myPaint[3][0]);
        tmpPaint.setColor(getResources().getColor (R.color.frag5d4));
        myPaint[7][1] = tmpPaint;
        mColorTone[7][1] = new newColor((getResources().getColor (R.color.frag5d4)));

        // The grey paints for planets and moons copy a stroke paint and differ only in colour and
        // width: 16, 1 and 6 × density.
        myPaintCircleGrey1 = new Paint(myPaint[0][1]);
        myPaintCircleGrey1.setColor(getResources().getColor (R.color.frag5x3));
        myPaintCircleGrey1.setStrokeWidth(largeLineWidth);

        myPaintCircleGrey2 = new Paint(myPaint[0][1]);
        myPaintCircleGrey2.setColor(getResources().getColor (R.color.frag5x4));
        myPaintCircleGrey2.setStrokeWidth(line_width);

        myPaintCircleGrey3 = new Paint(myPaint[0][1]);
        myPaintCircleGrey3.setColor(getResources().getColor (R.color.frag5x6));
        myPaintCircleGrey3.setStrokeWidth(mediumLineWidth);

        myPaintLine1a = new Paint();
        myPaintLine1a.setAntiAlias(true);
        myPaintLine1a.setColor(getResources().getColor (R.color.frag5x5));
        myPaintLine1a.setStrokeWidth(standardLineWidth);
        myPaintLine1a.setStrokeCap(Paint.Cap.ROUND);
        myPaintLine1a.setStyle(Paint.Style.STROKE);
        myPaintLine1a.setStrokeJoin(Paint.Join.MITER);

        // Stops 1 and 2 hold the same colour, so with four evenly spaced stops the middle third of
        // the stroke is one flat colour, with blends at both ends.
        mShaderColors = new int [4];
        mShaderColors[0] = getResources().getColor (R.color.frag5y3);
        mShaderColors[1] = getResources().getColor (R.color.frag5y4);
        mShaderColors[2] = getResources().getColor (R.color.frag5y4);
        mShaderColors[3] = getResources().getColor (R.color.frag5y5);
        mShadeTone[0] = (new newColor(getResources().getColor (R.color.frag5y3)));
        mShadeTone[1] = (new newColor(getResources().getColor (R.color.frag5y4)));
        mShadeTone[2] = (new newColor(getResources().getColor (R.color.frag5y5)));

        // onDraw replaces this shader before each line draw.
        mLineShader = new LinearGradient(0, 50, 200, 50, mShaderColors, null, Shader.TileMode.CLAMP);
        myPaintPath = new Paint(myPaintLine1a);
        myPaintPath.setShader(mLineShader);
        myPaintPath.setStrokeWidth(largeLineWidth);
    }
    /**
     * Only the handler methods call this, so invalidate runs on the thread whose looper the
     * handler uses.
     */
    public void refreshCanvas () {
        invalidate();
    }
    /**
     * Hides the frame and circles without stopping any task. The line and the ripples still draw.
     */
    public void restoreBlankCanvas() {
        mDrawCircle=false;
        mDrawFrame=false;
        invalidate();
    }
    /**
     * Ends this view's show. Loops 1 to 4 stop at their next check. The later planet stages
     * are skipped through mCancelAnimation. mAnimate5 is left alone and a pause is lifted, so the
     * line and touch loops run to their own end. After shutdown() the pool accepts no new tasks, so
     * further starts throw RejectedExecutionException.
     */
    public void setAnimateOff() {
        mAnimate1=false;
        mAnimate2=false;
        mAnimate3=false;
        mAnimate4=false;
        mPauseMain=false;
        mCancelAnimation=true;
        service.shutdown();
    }
    /**
     * Builds the inner frame and its corner links at six times the outer inset, plus offset ×
     * density. Example: an inset of 30 with offset 0 gives 180. Slots 8 to 15 repeat the outer
     * layout there, and slots 16 to 19 join each inner corner diagonally to the matching outer
     * corner. A positive offset marks slots 8 to 19 complete at once, so they appear whole.
     */
    protected void calcScreenBorder (int offset) {

        int width = mScreenWidth;
        int height = mScreenHeight;

        float window_margin  = (MARGIN * MyImageMap.getDensity());
        float view_margin = (6 * window_margin) + (MyImageMap.getDensity() * offset);

        calcLinePath(8, view_margin, view_margin, (width/2), view_margin);
        calcLinePath(9, (width - view_margin), view_margin, (width/2), view_margin);
        calcLinePath(10, view_margin, view_margin, view_margin, (height/2));
        calcLinePath(11, view_margin, (height - view_margin), view_margin, (height/2));
        calcLinePath(12, (width - view_margin), (height - view_margin), (width/2), (height - view_margin));
        calcLinePath(13, view_margin, (height - view_margin), (width/2), (height - view_margin));
        calcLinePath(14, (width - view_margin), (height - view_margin), (width - view_margin), (height/2));
        calcLinePath(15, (width - view_margin), view_margin, (width - view_margin), (height/2));
        calcLinePath(16, view_margin, view_margin, window_margin, window_margin);
        calcLinePath(17, (width - view_margin), view_margin, (width - window_margin), window_margin);
        calcLinePath(18, view_margin, (height - view_margin), window_margin, (height - window_margin));
        calcLinePath(19, (width - view_margin), (height - view_margin), (width - window_margin), (height - window_margin));

        if (offset > 0) {
            for (int i=8; i<20; i++) {
                mPathItem[i].setNewPathCompleted();
            }
        }
    }
    /**
     * Replaces slot i with a new item holding one straight line, with its check point at a quarter
     * of the length. mPathItem must already be allocated.
     */
    public void calcLinePath(int i, float x1, float y1, float x2, float y2) {
        mPathItem[i] = new PathItem(x1,y1);
        Path tmpPath = new Path();
        tmpPath.moveTo(x1, y1);
        tmpPath.lineTo(x2, y2);
        mPathItem[i].setPath(tmpPath,1);
    }
    /**
     * Builds three zigzags. Each rises by mZigZagHeight, falls by one and a half times that, then
     * rises by half, so y ends where it began. Each zigzag spans about four thirds of the height
     * across, joined by gaps of width / 10 and centred by the first offset. A new item replaces
     * mZigZagPathItem.
     */
    public void calcZigzagLinePath(float height) {
        int width = mScreenWidth;
        mZigZagPathItem = new PathItem(0, height);
        Path tmpPath = new Path();
        float point;
        float x=0;
        float y = height;
        tmpPath.moveTo(x, height);
        // Example: width 1000 and height 150 give (1000 − (600 + 200)) / 2 = 100. The zigzags then
        // run 100 to 300, 400 to 600 and 700 to 900, leaving 100 on each side before the final
        // line to the right edge.
        int startPosition = (width - ((mZigZagHeight * 4) + (width/5)))/2;
        for (int i=1; i < 4; i++) {
            x = x + startPosition;
            startPosition = width / 10;
            tmpPath.lineTo(x, y);
            tmpPath.lineTo(point = (x + mZigZagHeight/3), (y = (y - mZigZagHeight)));
            tmpPath.lineTo(point = (point + (mZigZagHeight/3) * 2), (y = (y + mZigZagHeight * 3/2)));
            tmpPath.lineTo(point = (point + (mZigZagHeight/3)), (y = (y - mZigZagHeight / 2)));
            x = point;
        }
        tmpPath.lineTo(width, y);
        mZigZagPathItem.setPath(tmpPath,1);
    }
    /**
     * Angles run clockwise from the top on screen. 0 gives (originX, originY − r), 90 gives
     * (originX + r, originY), 180 gives (originX, originY + r) and 270 gives (originX − r,
     * originY). Angles must lie from 0 up to just under 360; any other angle matches no case and
     * yields the point (0, 0). The result is truncated to int.
     */
    public Point calcPointInCircle(int index, float originX, float originY, float radius, double degrees) {
        float circumX = 0;
        float circumY = 0;
        float tmpX = 0;
        float tmpY = 0;
        // Flooring degrees / 90 picks the quarter. Example: 135 with radius 100 gives quarter 1,
        // so x = originX + round(100 × cos 45°) = originX + 71 and y = originY + 71, the lower
        // right.
        int no = (int) Math.floor(degrees / 90);
        // offsets from the origin are rounded before they are applied
        switch (no) {
            case 0:
                tmpX = (float) (originX + Math.round(radius * (float) Math.cos(Math.toRadians(90 - degrees))));
                tmpY = (float) (originY - Math.round(radius * (float) Math.sin(Math.toRadians(90 - degrees))));
                break;
            case 1:
                tmpX = (float) (originX + Math.round(radius * (float) Math.cos(Math.toRadians(degrees - 90))));
                tmpY = (float) (originY + Math.round(radius * (float) Math.sin(Math.toRadians(degrees - 90))));
                break;
            case 2:
                tmpX = (float) (originX - Math.round(radius * (float) Math.cos(Math.toRadians(270 - degrees))));
                tmpY = (float) (originY + Math.round(radius * (float) Math.sin(Math.toRadians(270 - degrees))));
                break;
            case 3:
                tmpX = (float) (originX - Math.round(radius * (float) Math.cos(Math.toRadians(degrees - 270))));
                tmpY = (float) (originY - Math.round(radius * (float) Math.sin(Math.toRadians(degrees - 270))));
                break;
            default:
                break;
        }
        circumX = tmpX;
        circumY = tmpY;
        return new Point((int) circumX, (int) circumY);
    }
    /**
     * Only the worker loops read this flag. Messages already queued on the handler still run.
     */
    protected void startPause(){
         mPauseMain = true;
    }
    protected void stopPause() {
        mPauseMain = false;
    }
    /**
     * Touch worker. Each pass walks all forty slots and posts one message per active slot
     * according to its process level, sleeping 12 ms for growth or hold and 30 ms for fade, so a
     * pass takes longer with more ripples. It ends after a pass that finds no active slot.
     */
    protected void startTouchScreen() {
        mDrawTouchScreen = true;
        (service).execute(new Runnable() {
            public void run() {
                mAnimate5 = true;
                while (mAnimate5) {
                    if (!mPauseMain) {
                        int processCount = 0;
                        for (int i=0; i < NO_TOUCH_SCREENS; i++) {
                            switch (mTouchScreenCircle[i].getProcessLevel()) {
                                case 1:
                                    processCount++;
                                    Message msg21 = new Message();
                                    msg21.arg1 = REFRESH_TOUCH_SCREEN_CIRCLE;
                                    msg21.arg2 = i;
                                    mHandlerThread1.sendMessage(msg21);
                                    try {
                                        Thread.sleep(12);
                                    } catch (InterruptedException e) {
                                        Thread.currentThread().interrupt();
                                    }
                                    break;
                                case 2:
                                    processCount++;
                                    Message msg22 = new Message();
                                    msg22.arg1 = PAUSE_TOUCH_SCREEN_CIRCLE;
                                    msg22.arg2 = i;
                                    mHandlerThread1.sendMessage(msg22);
                                    try {
                                        Thread.sleep(12);
                                    } catch (InterruptedException e) {
                                        Thread.currentThread().interrupt();
                                    }
                                    break;
                                case 3:
                                    processCount++;
                                    Message msg23 = new Message();
                                    msg23.arg1 = FADE_TOUCH_SCREEN_CIRCLE;
                                    msg23.arg2 = i;
                                    mHandlerThread1.sendMessage(msg23);
                                    try {
                                        Thread.sleep(30);
                                    } catch (InterruptedException e) {
                                        Thread.currentThread().interrupt();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (processCount == 0) {
                            mAnimate5 = false;
                        }
                    } else {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }

                    }
                }
            }
        });
    }
    protected void stopTouchScreen() {
        mDrawTouchScreen = false;
    }
    /**
     * Grows a ripple by one pixel through setLargeRadius, and moves it to the hold level once its
     * item reports completed.
     */
    private void refreshTouchScreen(int indexNo) {
        mTouchScreenCircle[indexNo].setLargeRadius(mTouchScreenCircle[indexNo].getRadius() + 1);
        if (mTouchScreenCircle[indexNo].getCompleted()) {
            mTouchScreenCircle[indexNo].setProcessLevel(2);
        }
        refreshCanvas();
    }
    /**
     * Hold level: counts messages and moves the ripple to fade on the 61st, at least 61 × 12 ms
     * after the hold began.
     */
    private void pauseTouchScreen(int indexNo) {
        mTouchScreenCircle[indexNo].setProcessCount(mTouchScreenCircle[indexNo].getProcessCount() + 1);
        if (mTouchScreenCircle[indexNo].getProcessCount() > 60) {
            mTouchScreenCircle[indexNo].setProcessLevel(3);
        }
    }
    /**
     * Lowers colours 1 to 4 through incrementAlpha(-1) and copies each changed one into its paint
     * and shader stop. Only colour 4 decides the end: once its call returns false, because its
     * alpha is 0 or 255, the slot returns to level 0 and is hidden, free for the next tap.
     */
    private void fadeTouchScreen(int indexNo) {
        if (mTouchScreenCircle[indexNo].getColor1().incrementAlpha(-1)) {
            mTouchScreenCircle[indexNo].refreshColor1();
        }
        if (mTouchScreenCircle[indexNo].getColor2().incrementAlpha(-1)) {
            mTouchScreenCircle[indexNo].refreshColor2();
        }
        if (mTouchScreenCircle[indexNo].getColor3().incrementAlpha(-1)) {
            mTouchScreenCircle[indexNo].refreshColor3();
        }
        boolean complete = true;
        if (mTouchScreenCircle[indexNo].getColor4().incrementAlpha(-1)) {
            mTouchScreenCircle[indexNo].refreshColor4();
            complete = false;
        }
        if (complete) {
            mTouchScreenCircle[indexNo].setProcessLevel(0);
            mTouchScreenCircle[indexNo].setDisplayCircle(false);
        }
        refreshCanvas();
    }
    /**
     * A colour whose alpha can be faded while its red, green and blue stay fixed. The current
     * value is rebuilt with Color.argb after each change.
     */
    class newColor {
        int newColor;
        int alpha;
        int red;
        int originalAlpha;
        int percent;
        int green;
        int blue;
        int baseColor;
        /**
         * Scales red, green and blue by newPercent / 100 with truncation and keeps alpha. Example:
         * a red of 200 at 50 gives 100.
         */
        protected newColor(int oldColor, int newPercent){
            this.baseColor = oldColor;
            this.percent = newPercent;
            this.alpha = Color.alpha(oldColor);
            this.originalAlpha = this.alpha;
            this.red = (int) (Color.red(oldColor) * (this.percent / 100.0));
            this.green = (int) (Color.green(oldColor) * (this.percent / 100.0));
            this.blue = (int) (Color.blue(oldColor) * (this.percent / 100.0));
            this.newColor = Color.argb(this.alpha, this.red, this.green, this.blue);
        }
        protected newColor(int oldColor){
            this.baseColor = oldColor;
            this.percent = 100;
            this.alpha = Color.alpha(oldColor);
            this.originalAlpha = this.alpha;
            this.red = Color.red(oldColor);
            this.green = Color.green(oldColor);
            this.blue = Color.blue(oldColor);
            this.newColor = Color.argb(this.alpha, this.red, this.green, this.blue);
        }
        /**
         * Changes nothing and returns false when alpha is exactly 0 or 255. Otherwise percent
         * moves by the argument and alpha is multiplied by the new percent, so repeated calls
         * compound. Example: alpha 200 with steps of −1 gives 198 (99%), 194 (98%) and 188 (97%).
         * Below 4 it snaps to 0, which ends the fade.
         */
        protected boolean incrementAlpha (int percentAdjustment) {
            boolean result = false;
            if ((this.alpha != 255) && (this.alpha != 0)) {
                this.percent = this.percent + percentAdjustment;
                if (this.alpha > 0) {
                    this.alpha = (int) (this.alpha * (this.percent / (float) 100));
                }
                if (this.alpha > 255){
                    this.alpha = 255;
                }
                if (this.alpha < 4){
                    this.alpha = 0;
                 }
                this.newColor = Color.argb(this.alpha, this.red, this.green, this.blue);
                result = true;
            }
            return result;
        }
        protected int getColor() {
            return this.newColor;
        }
        /**
         * Subtracts a fixed amount and clamps at 0. Unlike incrementAlpha, it also acts at 255.
         */
        protected void fadeOutAlpha (int alphaVal) { // eg  0 to 255
            this.alpha = this.alpha - alphaVal;
            if (this.alpha <= 0) {
                this.alpha = 0;
            }
            this.newColor = Color.argb(this.alpha, this.red, this.green, this.blue);
        }
        /**
         * Restores the alpha read at construction but leaves percent as it is.
         */
        protected void resetColor(int keepColor) { // 1 = keep  0 = alpha = 0
            if (keepColor != 0) {
                this.alpha = this.originalAlpha;
            }else {
                this.alpha = 0;
            }
            this.newColor = Color.argb(this.alpha, this.red, this.green, this.blue);
        }
    }
    /**
     * Tracks how much of a path is shown. path and pathMeasure hold the full line, and newPath
     * holds the visible part, rebuilt by getSegment on each step. STEP_VALUE and LINE_LENGTH_VALUE
     * are pixel amounts derived from density.
     */
    class PathItem {
        private final int STEP_VALUE=(int)(4 * MyImageMap.getDensity());
        private final int LINE_LENGTH_VALUE=(int)(380 * MyImageMap.getDensity());
        float xPoint;
        float yPoint;
        float startPoint;
        float stopPoint;
        float checkPoint;
        boolean completed;
        Path path;
        PathMeasure pathMeasure;
        Path newPath;

        protected PathItem (float x, float y) {
            this.xPoint = x;
            this.yPoint = y;
            this.startPoint = 0;
            this.stopPoint = 0;
            this.completed = false;
            this.path = new Path();
            this.newPath = new Path();
        }
        /**
         * Must run before any step method, since those read pathMeasure. check 2 puts the check
         * point at half the length and any other value at a quarter. It clears the visible path
         * and stopPoint but leaves completed as it was.
         */
        protected void setPath(Path lineToIt, int check) {
            this.path = lineToIt;
            this.pathMeasure = new PathMeasure(this.path, false);
            if (check == 2) {
                this.checkPoint = ((this.pathMeasure.getLength()) * 2 ) / 4;
            } else {
                this.checkPoint = (this.pathMeasure.getLength()) / 4;
            }
            this.newPath.reset();
            this.stopPoint = 0;
        }
        /**
         * Grows the visible part from the start by one step, clamping at the full length and
         * marking the item completed there.
         */
        protected void setNewPath() {
            this.stopPoint=this.stopPoint + this.STEP_VALUE;
            if (this.stopPoint > (this.pathMeasure.getLength())) {
                this.stopPoint = this.pathMeasure.getLength();
                this.completed=true;
            }
            this.newPath.reset();
            this.pathMeasure.getSegment(0, this.stopPoint, this.newPath, true);
        }
        /**
         * Shows a window up to LINE_LENGTH_VALUE long that slides forward one step at a time.
         * completed is set only once the window's start passes the end, so the stroke runs fully
         * off the path first. Example at density 1 with a 1000-pixel path: completion needs
         * stopPoint above 1380, which happens on the 346th step.
         */
        protected void setNewZigZagPath() {
            this.stopPoint=this.stopPoint + this.STEP_VALUE;
            this.startPoint=this.stopPoint - this.LINE_LENGTH_VALUE;
            if (this.startPoint < 0) {
                this.startPoint = 0;
            }
            if (this.startPoint > (this.pathMeasure.getLength())) {
                this.completed=true;
            }
            this.newPath.reset();
            this.pathMeasure.getSegment(this.startPoint, this.stopPoint, this.newPath, true);
        }
        /**
         * Shows the whole path at once and marks the item completed.
         */
        protected void setNewPathCompleted() {
            this.stopPoint = this.pathMeasure.getLength();
            this.completed=true;
            this.newPath.reset();
            this.pathMeasure.getSegment(0, this.stopPoint, this.newPath, true);
        }
        protected Path getNewPath(){
            return this.newPath;
        }
        /**
         * True once progress is beyond the check point set by setPath.
         */
        protected boolean checkBreakPoint() {
            return this.stopPoint > this.checkPoint;
        }
        /**
         * Rewinds progress. The visible path keeps its last segment until the next step rebuilds
         * it.
         */
        protected void resetPath () {
            this.stopPoint = 0;
            this.completed = false;
        }
        protected boolean getCompleted() {
            return completed;
        }
    }
    /**
     * A CircleItem with four fading colours and a process level (0 idle, 1 growing, 2 holding, 3
     * fading) stepped by the touch handler methods. It also keeps a hold counter and a display
     * flag that marks the slot busy.
     */
    class TouchScreenCircleItem extends CircleItem {
        private Paint myPaint1;
        private Paint myPaint2;
        private Paint myPaint3;
        private Paint myPaint4;
        private newColor colorTone1;
        private newColor colorTone2;
        private newColor colorTone3;
        private newColor colorTone4;
        private int processLevel=0;
        private int processCount=0;
        private boolean displayCircle=false;
        private int circleShaderColors[]=new int[3];

        protected TouchScreenCircleItem(float x, float y, float radius, float endRadius, int circleType) {
            super(x, y, radius, endRadius, circleType);
        }
        /**
         * Reuses a slot for a new tap. It moves the slot to the tap, clears completed, rebuilds
         * all four paints and tones from resources so a faded slot starts at full colour, and sets
         * level 1 with a zero hold count. The first three colours also seed the gradient stops,
         * while colour 4 only outlines.
         */
        protected void updateCircle(float touchX, float touchY, float endRadius) {
            super.setXPoint(touchX);
            super.setYPoint(touchY);
            super.setRadius(endRadius);
            super.setCompleted(false);

            float largeLineWidth=(18 * MyImageMap.getDensity());
            float standardLineWidth=(2 * MyImageMap.getDensity());

            myPaint1 = new Paint();
            myPaint1.setAntiAlias(true);
            myPaint1.setColor(getResources().getColor (R.color.frag5x11));
            myPaint1.setStrokeCap(Paint.Cap.ROUND);
            myPaint1.setStyle(Paint.Style.FILL);
            myPaint1.setStrokeJoin(Paint.Join.MITER);
            colorTone1 = new newColor(getResources().getColor (R.color.frag5x11));
            circleShaderColors[0] = getResources().getColor (R.color.frag5x11);

            myPaint2 = new Paint(myPaint1);
            myPaint2.setColor(getResources().getColor (R.color.frag5x12));
            myPaint2.setStrokeWidth(largeLineWidth);
            myPaint2.setStyle(Paint.Style.STROKE);
            colorTone2 = new newColor(getResources().getColor (R.color.frag5x12));
            circleShaderColors[1] = getResources().getColor (R.color.frag5x12);

            myPaint3 = new Paint(myPaint1);
            myPaint3.setColor(getResources().getColor (R.color.frag5x13));
            myPaint3.setStyle(Paint.Style.STROKE);
            myPaint3.setStrokeWidth(standardLineWidth);
            colorTone3 = new newColor(getResources().getColor (R.color.frag5x13));
            circleShaderColors[2] = getResources().getColor (R.color.frag5x13);

            myPaint4 = new Paint(myPaint1);
            myPaint4.setColor(getResources().getColor (R.color.frag5x14));
            myPaint4.setStyle(Paint.Style.STROKE);
            myPaint4.setStrokeWidth(standardLineWidth);
            colorTone4 = new newColor(getResources().getColor (R.color.frag5x14));

            processLevel=1;
            processCount=0;
            displayCircle=true;
        }
        protected Paint getPaint1(){ return myPaint1; }
        protected Paint getPaint2(){ return myPaint2; }
        protected Paint getPaint3(){ return myPaint3; }
        protected Paint getPaint4(){ return myPaint4; }
        protected newColor getColor1() {return colorTone1; }
        protected newColor getColor2() {return colorTone2; }
        protected newColor getColor3() {return colorTone3; }
        protected newColor getColor4() {return colorTone4; }
        protected int getBaseColor1() {return colorTone1.getColor(); }
        protected int getBaseColor2() {return colorTone2.getColor(); }
        protected int getBaseColor3() {return colorTone3.getColor(); }
        protected void refreshColor1() {
            myPaint1.setColor(colorTone1.getColor());
            circleShaderColors[0]=colorTone1.getColor();
        }
        protected void refreshColor2() {
            myPaint2.setColor(colorTone2.getColor());
            circleShaderColors[1]=colorTone2.getColor();
        }
        protected void refreshColor3() {
            myPaint3.setColor(colorTone3.getColor());
            circleShaderColors[2]=colorTone3.getColor();
        }
        protected void refreshColor4() {
            myPaint4.setColor(colorTone4.getColor());
        }
        protected int getProcessLevel() {
            return processLevel;
        }
        protected void setProcessLevel(int newLevel) {
            processLevel = newLevel;
        }
        protected int getProcessCount() {
            return processCount;
        }
        protected void setProcessCount(int newProcessCount) {
            processCount = newProcessCount;
        }
        protected boolean getDisplayCircle() {
            return displayCircle;
        }
        protected void setDisplayCircle(boolean newCircleDisplay) {
            displayCircle = newCircleDisplay;
        }
        /**
         * Returns the field itself, so changes made by refreshColor1 to refreshColor3 show in the
         * next gradient onDraw builds.
         */
        protected int[] getCircleShaderColors () { return circleShaderColors; }
    }
}
