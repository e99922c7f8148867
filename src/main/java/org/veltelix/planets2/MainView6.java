/*
 * Custom Android view that plays a timed, multi-stage animation. Twenty line segments grow from
 * the screen corners to form two nested frames and four diagonals; then a grid of growing,
 * orbiting and shrinking circles cycles through ten color sets, and taps spawn rings that expand,
 * hold and fade. Background workers on a shared thread pool only sleep, bump stage counters and
 * post messages whose arg1 is an action code; the Handler built in the constructor applies each
 * step to the path and circle objects and requests a redraw, and onDraw paints whatever state they
 * hold. Progress lives in static stage counters that the handler (or onDraw, for the frame)
 * advances when a step's items finish, and a worker moves on only after seeing its counter change.
 * onScreenDrawFrame must run first, since it builds the paths and all 83 circles that every later
 * step and onDraw index, and the circle phase starts from the handler once every path has drawn
 * past a quarter of its length.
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
 * Most state is static: run flags, stage counters, the handler, the pool and the tap circles are
 * shared by every instance, and each new instance replaces the handler, the pool, the tap circles
 * and the stored screen size.
 */
public class MainView6 extends View {

    private static final String TAG = "MainView6";
    /**
     * Twenty line segments: slots 0–7 form the outer frame, 8–15 the inner frame and 16–19 the
     * diagonals. Slots stay null until onScreenDrawFrame fills them, which is why every loop over
     * this array checks for null.
     */
    private PathItem[] mPathItem = new PathItem[20];
    /**
     * Holds 83 circles: 15 grid slots, each with one type 3 center and four orbiting circles (two
     * type 1, two type 2), plus 8 type 4 circles between slots. Unlike the paths, entries are
     * never null-checked, so no circle message and no circle drawing may happen before
     * onScreenDrawFrame has filled the array.
     */
    private CircleItemT3[] mCircleItem = new CircleItemT3[83];
    /**
     * Forty reusable tap circles, reallocated by each constructor; a slot is free for a new tap
     * only while getDisplayCircle() is false.
     */
    private static TouchScreenCircleItem[] mTouchScreenCircle;

    /**
     * One-based pass number of the circle loop: 1 to 10 while passes run and 11 once they end.
     * Every color lookup uses mScreenLoop − 1 clamped to 9, so the tenth pass's colors stay in use
     * after the loop.
     */
    private static int mScreenLoop = 1;
    /**
     * Run flags, one per worker loop: 1 for the frame, 2 and 2b for the two phases of the circle
     * worker, 3 for large-circle growth, 4 for the inner discs and 5 for tap circles. Each worker
     * sets its flag when it starts and clears it at its last stage; setAnimateOff clears all but
     * mAnimate5.
     */
    private static boolean mAnimate1;
    private static boolean mAnimate2;
    private static boolean mAnimate2b;
    private static boolean mAnimate3;
    private static boolean mAnimate4;
    private static boolean mAnimate5;
    /**
     * Latch that lets the path break-point check start the circle phase once; the frame worker
     * clears it when it starts.
     */
    private static boolean mStartCircleAnimation;
    private static ExecutorService service;
    private boolean mDrawFrame = false;
    /**
     * Gates circle drawing in onDraw; set by onScreenDrawCircle and cleared by onAttachedToWindow
     * and restoreBlankCanvas.
     */
    private static boolean mDrawCircle;
    private static boolean mCancelAnimation;
    /**
     * Checked at the top of every worker loop: while true, each loop sleeps one second per turn
     * and posts nothing, so resuming can lag by up to a second.
     */
    private static boolean mPauseMain;

    /**
     * Stage counters for the workers. mCycleStage1 is advanced by onDraw and mCycleStage3 by the
     * handler; mCycleStage2 and mCycleStage4 are advanced partly by the handler, when a step's
     * circles finish, and partly by the worker itself after a timed hold. Handler cases compare
     * against these so messages arriving after their stage has passed do nothing.
     */
    private static int mCycleStage1;
    private static int mCycleStage2;
    private static int mCycleStage3;
    private static int mCycleStage4;
    private static int mScreenWidth;
    private static int mScreenHeight;
    /**
     * Counts MOVE_CIRCLE messages posted in the current pass; the worker bumps it before each post
     * and resets it to 0 when a pass ends.
     */
    private static int mMoveCount;

    /**
     * End radii in pixels, scaled by the density, which is integral since two of the products are
     * stored in ints. With a density of 3 they are 84, 66, 156 and 120.
     */
    private static final float RADIUS_END = MyImageMap.getDensity() * 28;
    private static final float MINOR_RADIUS_END = MyImageMap.getDensity() * 22;
    private static final int LARGE_RADIUS_END = MyImageMap.getDensity() * 52;
    private static final int TOUCH_SCREEN_RADIUS_END = MyImageMap.getDensity() * 40;
    /**
     * Message codes carried in arg1. Path and circle codes stay below 701 and the tap codes start
     * at 701; the handler's first check relies on that split.
     */
    private static final int REFRESH_PATH = 200;
    private static final int REFRESH_CIRCLE = 300;
    private static final int RESET_CIRCLE_END = 301;
    private static final int MOVE_CIRCLE = 302;
    private static final int SHRINK_CIRCLE = 303;
    private static final int SHRINK_MAJOR_CIRCLE = 304;
    private static final int SHRINK_MINOR_CIRCLE = 305;
    private static final int SHRINK_INNER_CIRCLE = 306;
    private static final int REFRESH_MINOR_CIRCLE = 307;
    private static final int RESET_CIRCLE_START = 308;
    private static final int REFRESH_LARGE_CIRCLE = 309;
    private static final int REFRESH_INNER_CIRCLE = 310;
    private static final int FADE_OUT_INNER_CIRCLE = 311;
    private static final int FADE_IN_INNER_CIRCLE = 312;
    private static final int START_ANIMATION3 = 313;
    private static final int START_ANIMATION4 = 314;
    private static final int RESET_INNER_CIRCLE = 315;
    private static final int REFRESH_TYPE4_CIRCLE = 316;
    private static final int REFRESH_TOUCH_SCREEN_CIRCLE = 701;
    private static final int PAUSE_TOUCH_SCREEN_CIRCLE = 702;
    private static final int FADE_TOUCH_SCREEN_CIRCLE = 703;
    private static final int RADIUS_START = 0;
    /**
     * The grid loop builds one type 4 circle for each k from 1 to 4 and j from 1 to 2, eight in
     * all, and each one's circleNo indexes radialGradientShader.
     */
    private static final int MAX_LARGE_CIRCLES = 8;
    /**
     * Alpha removed per FADE_OUT_INNER_CIRCLE message; from 255, 25 steps leave 5 and the 26th
     * reaches 0.
     */
    private static final int DEPTH_RATIO = 10;
    /**
     * Number of circle passes and of color sets in myPaint and myNewPaint.
     */
    private static final int MAX_SCREENS = 10;
    private static final int CIRCLE_TYPE_1 = 1;
    private static final int CIRCLE_TYPE_2 = 2;
    private static final int CIRCLE_TYPE_3 = 3;
    private static final int CIRCLE_TYPE_4 = 4;
    private static final int CIRCLE_TYPE_6 = 6;
    private static final int NO_TOUCH_SCREENS = 40;

    private float gStartRawX;
    private float gStartRawY;

    private Paint myPaintCircle;
    private Paint myPaintCircleYellow1;
    private Paint myPaintCircleYellow2;
    private Paint myPaintCircleYellow3;
    private Paint myPaintCircleOrangeTop;
    private Paint myPaintCircleTop2;
    private Paint myPaintLargeCircle1;
    private newPaint myPaintLargeCircle2;
    /**
     * Ring paints for type 2 circles: the row picks the ring (0 outer at full brightness, 1 middle
     * at 80%, 2 inner at 60%) and the column is the pass color index 0–9.
     */
    private Paint[][] myPaint = new Paint[3][10];
    /**
     * Fill paints for the inner discs of type 4 circles, one per pass, each carrying a fading
     * alpha through newColor.
     */
    private newPaint[] myNewPaint = new newPaint[10];
    private Paint myPaintLine;
    /**
     * One gradient per type 4 circle, indexed by circleNo and rebuilt by setShader whenever that
     * disc's radius or colors change.
     */
    private RadialGradient[] radialGradientShader = new RadialGradient[MAX_LARGE_CIRCLES];
    private LinearGradient lineShader;

    /**
     * Static, so the most recently constructed view's handler receives every worker's messages.
     */
    static Handler mHandlerThread1;

    /**
     * These are scaled by getDensity() at use: MARGIN is the outer frame inset, WIDTH_MARGIN_L
     * feeds the grid offset and HEIGHT_ADJUSTMENT trims the landscape height.
     */
    private final float MARGIN = 10;
    private final float WIDTH_MARGIN_P = 20;
    private final float HEIGHT_MARGIN_P = 72;
    private final float WIDTH_MARGIN_L = 140;
    private final float HEIGHT_MARGIN_L = 20;
    private final int HEIGHT_ADJUSTMENT = 8;

    /**
     * Gates tap-circle drawing; set by startTouchScreen and cleared by stopTouchScreen. onDraw
     * also needs MyImageMap.getTouchScreen() to be true.
     */
    private boolean mDrawTouchScreen = false;

    /**
     * Builds every paint, works out the drawing area, preallocates the tap circles and creates the
     * handler and a fresh four-thread pool. The paths and grid circles are not built here;
     * onScreenDrawFrame does that.
     */
    public MainView6(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchScreenCircle = new TouchScreenCircleItem[NO_TOUCH_SCREENS];
        setupColor();

        mCancelAnimation = false;
        // In landscape the two MyImageMap dimensions are swapped, and the height loses the action
        // bar, the status bar and 8 × density more; in portrait it loses only the two bars.
        // Example: 1080 by 1920 portrait with bars of 168 and 72 gives a drawing area of 1080 by
        // 1680.
        if (MyImageMap.getLandscape()) {
            mScreenWidth = MyImageMap.getScreenHeight();
            mScreenHeight = MyImageMap.getScreenWidth()
                    - (MyImageMap.getActionBarHeight()+ MyImageMap.getStatusBarHeight() + (MyImageMap.getDensity() *  HEIGHT_ADJUSTMENT));
        } else {
            mScreenWidth = MyImageMap.getScreenWidth();
            mScreenHeight = MyImageMap.getScreenHeight()
                    - (MyImageMap.getActionBarHeight() + MyImageMap.getStatusBarHeight());
        }

        // Each slot starts hidden with radius 0 and end radius TOUCH_SCREEN_RADIUS_END;
        // updateCircle fills it in on a tap.
        for (int i = 0; i < NO_TOUCH_SCREENS; i++) {
            mTouchScreenCircle[i] = new TouchScreenCircleItem(0,0,0, TOUCH_SCREEN_RADIUS_END,
                    CIRCLE_TYPE_6);
        }

        // Forces software rendering on API level 18 and below.
        if (Build.VERSION.SDK_INT <= 18)
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        // The no-argument Handler binds to the looper of the thread running this constructor, so
        // every case below runs there: all path and circle changes and the redraw requests they
        // make happen on that one thread, while the workers only sleep, bump counters and post.
        mHandlerThread1 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every other message is dropped once the frame loop and both circle loops have
                // ended. Touch-circle ones come from the touch worker alone, which ends only once
                // they have stepped its circles through.
                if (!mAnimate1 && !mAnimate2 && !mAnimate2b && msg.arg1 < REFRESH_TOUCH_SCREEN_CIRCLE)
                    return;
                // Each circle case first checks its stage, because a worker keeps posting until it
                // sees the stage change, and messages already queued when the stage moves on must
                // do nothing.
                switch (msg.arg1) {
                    case REFRESH_PATH:
                        // Extends every unfinished segment by 10 pixels; finished ones stay whole.
                        for (int i = 0; i < mPathItem.length; i++) {
                            if (mPathItem[i] != null) {
                                if (!mPathItem[i].getCompleted())
                                    mPathItem[i].setNewPath();
                            }
                        }
                        // The circle phase waits until every path has drawn past its break point,
                        // a quarter of its length, so circles start while the frame is still
                        // finishing.
                        if (!mStartCircleAnimation) {
                            boolean allPastBreakPoint = true;
                            for (int i = 0; i < mPathItem.length; i++) {
                                if (mPathItem[i] != null) {
                                    if (!mPathItem[i].checkBreakPoint())
                                        allPastBreakPoint = false;
                                }
                            }
                            if (allPastBreakPoint) {
                                mStartCircleAnimation = true;
                                // Called on the handler's thread; it sets mDrawCircle and submits
                                // the circle worker to the pool.
                                onScreenDrawCircle();
                            }
                        }
                        refreshCanvas();
                        break;
                    case REFRESH_CIRCLE:
                        // Grows each unfinished type 1 circle by one pixel per message. Once a
                        // message finds all of them completed, stage 2 ends the worker's first
                        // loop, which then posts START_ANIMATION3.
                        if (mCycleStage2 == 1) {
                            boolean allCompleted = true;
                            for (int i = 0; i < mCircleItem.length; i++) {
                                if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_1) {
                                    if (!mCircleItem[i].getCompleted()) {
                                        mCircleItem[i].setRadius(1 + mCircleItem[i].getRadius());
                                        allCompleted = false;
                                    }
                                }
                            }

                            if (allCompleted)
                                mCycleStage2++;
                            refreshCanvas();
                        }
                        break;
                    case RESET_CIRCLE_END:
                        // Sets the type 1 and type 2 circles back to their full end radii in one
                        // message; the worker reposts every second until this moves the stage to
                        // 7.
                        if (mCycleStage2 == 6) {
                            for (int i = 0; i < mCircleItem.length; i++) {
                                if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_1)
                                    mCircleItem[i].resetCompleted(RADIUS_END);
                                if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_2)
                                    mCircleItem[i].resetCompleted(MINOR_RADIUS_END);
                            }
                            mCycleStage2++;
                        }
                        break;
                    case MOVE_CIRCLE:
                        // Turns every orbiting circle one degree about the start point of its type
                        // 3 parent, using the parent's end radius as the distance; the parent was
                        // built with gridStep in that constructor position.
                        if (mCycleStage2 == 4) {
                            for (int i = 0; i < mCircleItem.length; i++) {
                                if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_1
                                        || mCircleItem[i].getCircleType() == CIRCLE_TYPE_2) {
                                    mCircleItem[i]
                                            .setDegrees(1 + mCircleItem[i].getDegrees());
                                    // parentNo is the array index of the slot's type 3 circle,
                                    // recorded when the grid was built.
                                    int j = mCircleItem[i].getParentNo();
                                    Point point = calcPointInCircle(i,
                                            mCircleItem[j].getXPointStart(),
                                            mCircleItem[j].getYPointStart(),
                                            mCircleItem[j].getEndRadius(),
                                            mCircleItem[i].getDegrees());
                                    mCircleItem[i].setXPoint(point.x);
                                    mCircleItem[i].setYPoint(point.y);
                                }
                            }

                            // The worker counts each post before sending, so the stage ends on the
                            // first MOVE_CIRCLE handled once the count reaches 90; ninety
                            // one-degree steps make a quarter turn per pass.
                            if (mMoveCount >= 90)
                                mCycleStage2++;
                            refreshCanvas();
                        }
                        break;
                    case SHRINK_CIRCLE:
                        // Runs only at stage 9, which the closing loop reaches after the tenth
                        // pass; it shrinks the type 1 circles one pixel per message until all
                        // report completed.
                        if (mCycleStage2 == 9) {
                            boolean allCompleted = true;
                            for (int i = 0; i < mCircleItem.length; i++) {
                                if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_1) {
                                    if (!mCircleItem[i].getCompleted()) {
                                        mCircleItem[i].setRadius(mCircleItem[i].getRadius() - 1);
                                        allCompleted = false;
                                    }
                                }
                            }
                            if (allCompleted)
                                mCycleStage2++;
                            refreshCanvas();
                        }
                        break;
                    case SHRINK_MAJOR_CIRCLE:
                        // Final step, stage 14: shrinks each type 4 outline one pixel per message.
                        // REFRESH_TYPE4_CIRCLE cleared their completed flags at stage 13, so this
                        // loop has work to do.
                        if (mCycleStage2 == 14) {
                            boolean allCompleted = true;
                            for (int i = 0; i < mCircleItem.length; i++) {
                                if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_4) {
                                    if (!mCircleItem[i].getCompleted()) {
                                        mCircleItem[i].setLargeRadius(mCircleItem[i].getRadius() - 1);
                                        allCompleted = false;
                                    }
                                }
                            }

                            if (allCompleted)
                                mCycleStage2++;
                            refreshCanvas();
                        }
                        break;
                    case SHRINK_MINOR_CIRCLE:
                        // Stage 7: shrinks the type 2 circles one pixel per message from
                        // MINOR_RADIUS_END until they report completed; stage 8 then resets them
                        // for the next pass.
                        if (mCycleStage2 == 7) {
                            boolean allCompleted = true;
                            for (int i = 0; i < mCircleItem.length; i++) {
                                if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_2) {
                                    if (!mCircleItem[i].getCompleted()) {
                                        mCircleItem[i].setRadius(mCircleItem[i].getRadius() - 1);
                                        allCompleted = false;
                                    }
                                }
                            }
                            if (allCompleted)
                                mCycleStage2++;
                            refreshCanvas();
                        }
                        break;
                    case SHRINK_INNER_CIRCLE:
                        // Stage 12: steps each type 4 circle's radius down by one per message,
                        // with LARGE_RADIUS_END as the second argument, until all report
                        // completed.
                        if (mCycleStage2 == 12) {
                            boolean allCompleted = true;
                            for (int i = 0; i < mCircleItem.length; i++) {
                                if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_4) {
                                    if (!mCircleItem[i].getCompleted()) {
                                        mCircleItem[i].setRadius(mCircleItem[i].getRadius() - 1,
                                                LARGE_RADIUS_END);
                                        allCompleted = false;
                                    }
                                }
                            }
                            if (allCompleted)
                                mCycleStage2++;
                            refreshCanvas();
                        }
                        break;
                    case REFRESH_MINOR_CIRCLE:
                        // Stage 2, the start of each pass: grows the type 2 circles one pixel per
                        // message until they report completed, after which stage 3 starts the
                        // inner-disc worker.
                        if (mCycleStage2 == 2) {
                            boolean allCompleted = true;
                            for (int i = 0; i < mCircleItem.length; i++) {
                                if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_2) {
                                    if (!mCircleItem[i].getCompleted()) {
                                        mCircleItem[i].setMinorRadius(1 + mCircleItem[i].getRadius());
                                        allCompleted = false;
                                    }
                                }
                            }
                            if (allCompleted)
                                mCycleStage2++;
                            refreshCanvas();
                        }
                        break;
                    // Runs whatever the stage.
                    case RESET_CIRCLE_START:
                        // RADIUS_START is 0, so type 2 circles restart at radius 0 and type 4
                        // circles at LARGE_RADIUS_END, ready for the next pass.
                        int startRadius = MyImageMap.getDensity() * RADIUS_START;
                        for (int i = 0; i < mCircleItem.length; i++) {
                            if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_2)
                                mCircleItem[i].resetCompleted(startRadius);
                            if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_4)
                                mCircleItem[i].resetCompleted(LARGE_RADIUS_END);
                        }
                        refreshCanvas();
                        break;
                    case REFRESH_LARGE_CIRCLE:
                        // Grows each unfinished type 4 outline one pixel per message; once all
                        // report completed, the large-circle worker sees stage 2 and stops.
                        if (mCycleStage3 == 1) {
                            boolean allCompleted = true;
                            for (int i = 0; i < mCircleItem.length; i++) {
                                if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_4) {
                                    if (!mCircleItem[i].getCompleted()) {
                                        mCircleItem[i].setLargeRadius(mCircleItem[i].getRadius() + 1);
                                        allCompleted = false;
                                    }
                                }
                            }

                            if (allCompleted)
                                mCycleStage3++;
                            refreshCanvas();
                        }
                        break;
                    case REFRESH_INNER_CIRCLE:
                        // Grows each type 4 inner disc one pixel per message up to
                        // LARGE_RADIUS_END and rebuilds its gradient for the new radius; at
                        // density 3 that takes 156 messages. The stage moves to 2 on the first
                        // message that finds every disc already full.
                        if (mCycleStage4 == 1) {
                            boolean allCompleted = true;
                            for (int i = 0; i < mCircleItem.length; i++) {
                                if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_4) {
                                    if (mCircleItem[i].getInnerRadius() < LARGE_RADIUS_END) {
                                        mCircleItem[i].setInnerRadius(1 + mCircleItem[i]
                                                .getInnerRadius(), LARGE_RADIUS_END);
                                        setShader(mCircleItem[i]);
                                        allCompleted = false;
                                    }
                                }
                            }

                            if (allCompleted)
                                mCycleStage4++;
                            refreshCanvas();
                        }
                        break;
                    case RESET_INNER_CIRCLE:
                        // Inner radius 0 hides the discs, since onDraw fills only a positive inner
                        // radius; restoring both paints' original alpha lets the next pass's discs
                        // start from that alpha after this pass's fade-out.
                        for (int i = 0; i < mCircleItem.length; i++) {
                            if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_4) {
                                mCircleItem[i].setInnerRadius(0);
                            }
                        }

                        // Pass color index: mScreenLoop − 1, clamped to 9 once the loop has gone
                        // past its tenth pass.
                        int screenIndex = mScreenLoop - 1;
                        if (mScreenLoop > MAX_SCREENS)
                            screenIndex = MAX_SCREENS - 1;
                        myPaintLargeCircle2.resetColor();
                        myNewPaint[screenIndex].resetColor();
                        break;
                    case FADE_OUT_INNER_CIRCLE:
                        if (mCycleStage4 == 3) {
                            // Each message takes 10 alpha off both the center and the edge color
                            // and rebuilds every type 4 gradient, since a RadialGradient keeps the
                            // colors it was built with. The stage advances on the edge paint's
                            // result alone, so from 255 it moves to 4 on the 26th message.
                            int colorIndex = mScreenLoop - 1;
                            if (mScreenLoop > MAX_SCREENS) {
                                colorIndex = MAX_SCREENS - 1;
                            }
                            myPaintLargeCircle2.fadeOutAlpha(DEPTH_RATIO);
                            if (myNewPaint[colorIndex].fadeOutAlpha(DEPTH_RATIO)) {
                                mCycleStage4++;
                            }
                            for (int i = 0; i < mCircleItem.length; i++) {
                                if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_4) {
                                    setShader(mCircleItem[i]);
                                }
                            }
                            refreshCanvas();
                        }
                        break;
                    case FADE_IN_INNER_CIRCLE:
                        // Stage 11: raises the pass paint's alpha by 2 per message; from 0 it
                        // would report done on the 128th message. If the alpha is already at its
                        // original value, the first message reports done.
                        if (mCycleStage2 == 11) {

                            int colorIndex = mScreenLoop - 1;
                            if (mScreenLoop > MAX_SCREENS)
                                colorIndex = MAX_SCREENS - 1;
                            if (myNewPaint[colorIndex].fadeInAlpha(2))
                                mCycleStage2++;
                            refreshCanvas();
                        }
                        break;
                    // Workers post these rather than calling directly, so new workers are
                    // submitted from the handler's thread; like the other codes below 701, they
                    // are dropped once the frame and circle loops have ended.
                    case START_ANIMATION3:
                        startAnimation3();
                        break;
                    case START_ANIMATION4:
                        startAnimation4();
                        break;
                    // Tap messages carry the slot index in arg2 and skip the stage checks.
                    case REFRESH_TOUCH_SCREEN_CIRCLE:
                        refreshTouchScreen(msg.arg2);
                        break;
                    case PAUSE_TOUCH_SCREEN_CIRCLE:
                        pauseTouchScreen(msg.arg2);
                        break;
                    case FADE_TOUCH_SCREEN_CIRCLE:
                        fadeTouchScreen(msg.arg2);
                        break;
                    case REFRESH_TYPE4_CIRCLE:
                        // Stage 13: clears the completed flag on every type 4 circle in one
                        // message and moves to 14, so SHRINK_MAJOR_CIRCLE shrinks them again.
                        if (mCycleStage2 == 13) {
                            for (int i = 0; i < mCircleItem.length; i++) {
                                if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_4) {
                                    mCircleItem[i].setCompleted(false);
                                }
                            }

                            mCycleStage2++;
                        }
                        break;
                }
            }
        };
        // A fixed pool of four threads; a worker submitted while all four are busy waits in the
        // pool's queue until one ends.
        service = Executors.newFixedThreadPool(4);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mDrawCircle = false;
        mDrawFrame = false;
        mPauseMain = false;
        mCancelAnimation = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent) {
        // ANDing the action with itself leaves it unchanged, so the comparisons below see the full
        // action value.
        int maskedAction = motionevent.getAction() & motionevent.getAction();

        if (maskedAction == MotionEvent.ACTION_DOWN) {
            gStartRawX = motionevent.getRawX();
            gStartRawY = motionevent.getRawY();
        } else if (maskedAction == MotionEvent.ACTION_UP) {
            // toSeconds truncates, so any press shorter than 1000 ms gives 0 and counts as a tap:
            // 999 ms passes, 1000 ms does not.
            long sec = TimeUnit.MILLISECONDS.toSeconds(
                    motionevent.getEventTime() - motionevent.getDownTime());
            if (sec < 1) {
                float x = motionevent.getX();
                float y = motionevent.getY();
                gStartRawX = motionevent.getRawX();
                gStartRawY = motionevent.getRawY();
                // Takes the first slot not on screen; if all 40 are showing, the tap adds no
                // circle.
                for (int i = 0; i < NO_TOUCH_SCREENS; i++) {
                    if (!mTouchScreenCircle[i].getDisplayCircle()) {
                        mTouchScreenCircle[i].updateCircle(x,
                                y,
                                TOUCH_SCREEN_RADIUS_END);
                        break;
                    }
                }
                // A running tap worker scans every slot on each sweep, so it picks up the new
                // circle; only an idle one needs starting.
                if (!mAnimate5) {
                    startTouchScreen();
                }
            }
            // Returning true consumes the gesture, which the view needs in order to receive the
            // ACTION_UP that follows its ACTION_DOWN.
            return true;
        }
        return true;
    }

    /**
     * Builds the 20 segments and the 83 circles from the stored screen size, then starts the frame
     * worker. It must run before any circle work, since every circle message and onDraw's circle
     * pass index into the arrays filled here.
     */
    public void onScreenDrawFrame() {
        //Sides Lines
        float inset = MyImageMap.getDensity() * MARGIN;
        // Outer frame, slots 0–7: each side is two segments growing from its corners toward its
        // midpoint, so each pair meets in the middle of a side.
        float xPoint = inset;
        float yPoint = inset;
        int leftSide = 0;
        int rightSide = 1;
        int mLeft = 2;
        int mRight = 3;
        int mBase = 4;
        int mTop = 5;
        int mV2 = 6;
        int mV1 = 7;
        calcLinePath(leftSide, xPoint, yPoint, mScreenWidth / 2, yPoint);
        xPoint = mScreenWidth - inset;
        calcLinePath(rightSide, xPoint, yPoint, mScreenWidth / 2, yPoint);
        xPoint = inset;
        calcLinePath(mLeft, xPoint, yPoint, xPoint, mScreenHeight / 2);
        yPoint = mScreenHeight - inset;
        calcLinePath(mRight, xPoint, yPoint, xPoint, mScreenHeight / 2);

        xPoint = mScreenWidth - inset;
        yPoint = mScreenHeight - inset;
        calcLinePath(mBase, xPoint, yPoint, mScreenWidth / 2, yPoint);
        xPoint = inset;
        calcLinePath(mTop, xPoint, yPoint, mScreenWidth / 2, yPoint);

        xPoint = mScreenWidth - inset;
        calcLinePath(mV2, xPoint, yPoint, xPoint, mScreenHeight / 2);

        xPoint = mScreenWidth - inset;
        yPoint = inset;
        calcLinePath(mV1, xPoint, yPoint, xPoint, mScreenHeight / 2);

        // Outer margin, kept for the diagonals and the circle offsets
        float margin = inset;
        // Inner frame, slots 8–15, drawn the same way with an inset of 10 × 10 × density, which is
        // 300 pixels at density 3.
        inset = 10 * (MyImageMap.getDensity() * 10);
        yPoint = inset;
        xPoint = inset;
        calcLinePath(8, xPoint, yPoint, mScreenWidth / 2, yPoint);
        xPoint = mScreenWidth - inset;
        calcLinePath(9, xPoint, yPoint, mScreenWidth / 2, yPoint);
        xPoint = inset;
        calcLinePath(10, xPoint, yPoint, xPoint, mScreenHeight / 2);
        yPoint = mScreenHeight - inset;
        calcLinePath(11, xPoint, yPoint, xPoint, mScreenHeight / 2);
        xPoint = mScreenWidth - inset;
        yPoint = mScreenHeight - inset;
        calcLinePath(12, xPoint, yPoint, mScreenWidth / 2, yPoint);
        xPoint = inset;
        calcLinePath(13, xPoint, yPoint, mScreenWidth / 2, yPoint);
        xPoint = mScreenWidth - inset;
        calcLinePath(14, xPoint, yPoint, xPoint, mScreenHeight / 2);
        yPoint = inset;
        calcLinePath(15, xPoint, yPoint, xPoint, mScreenHeight / 2);

        //Diag1 Diag2
        int diag1 = 16;
        // Each diagonal runs outward from an inner-frame corner to the matching outer-frame
        // corner.
        int diag2 = 17;
        int diag3 = 18;
        int diag4 = 19;
        xPoint = inset;
        yPoint = inset;
        calcLinePath(diag1, xPoint, yPoint, margin, margin);
        xPoint = mScreenWidth - inset;
        calcLinePath(diag2, xPoint, yPoint, mScreenWidth - margin, margin);
        xPoint = inset;
        yPoint = mScreenHeight - inset;
        calcLinePath(diag3, xPoint, yPoint, margin, mScreenHeight - margin);
        xPoint = mScreenWidth - inset;
        calcLinePath(diag4, xPoint, yPoint, mScreenWidth - margin, mScreenHeight - margin);

        //Slot circles
        float marginLeftRight = MyImageMap.getDensity() * WIDTH_MARGIN_L;
        // These divisions are integer divisions, so d1, gridStep and heightStep drop the fraction
        // before becoming floats. For example, 1080 / 14 gives 77, not 77.14.
        int d1 = mScreenWidth / 20;
        float startRadius = MyImageMap.getDensity() * RADIUS_START;
        float gridStep = mScreenWidth / 14;
        float heightStep = mScreenHeight / 14;

        if (MyImageMap.getLandscape())
            gridStep = mScreenHeight / 14;

        int circleIndex = 0;
        int i = 0;

        // Distance of the first row or column from the edge. Example at density 3 and width 1080:
        // d1 = 54, marginLeftRight = 420, so offety = (420 + 54) / 2 + 30 = 267.
        float offety = ((marginLeftRight + d1) / 2) + margin;
        float doubleOffset = offety * 2;
        // Five rows or columns span the space between the two offsets, so each gap is a quarter of
        // it.
        float hzdiff = (mScreenWidth - doubleOffset) / 4;
        float vtdiff = (mScreenHeight - doubleOffset) / 4;

        // k takes five steps along one axis (rows in portrait, columns in landscape) and j three
        // positions across it.
        for (int k = 0; k < 5; k++) {
            for (int j = 0; j < 3; j++) {
                float x = 0, y = 0;
                if (MyImageMap.getLandscape()) {
                    y = heightStep * ((j + 1) * 3 + j);
                    x = offety + (hzdiff * k);
                } else {
                    // (j + 1) × 3 + j gives 3, 7 and 11 grid steps; with gridStep 77 the slots sit
                    // at x = 231, 539 and 847.
                    x = gridStep * ((j + 1) * 3 + j);
                    y = offety + (vtdiff * k);
                }

                xPoint = x;
                yPoint = y;
                // Index of the type 3 circle, used as parent of the orbiting circles
                int parentNo = circleIndex;
                mCircleItem[circleIndex] = new CircleItemT3(xPoint, yPoint, startRadius, gridStep,
                        CIRCLE_TYPE_3);
                circleIndex++;
                // A type 4 circle is placed only for slots with a previous row and a previous
                // column, which holds for 4 × 2 = 8 slots.
                if (k > 0 && j > 0) {

                    float x2 = 0, y2 = 0;
                    if (MyImageMap.getLandscape()) {
                        x2 = offety + (hzdiff * (k - 1));
                        x2 += (x - x2) / 2;
                        y2 = heightStep * ((j * 3) + j - 1);
                    } else {
                        // j × 3 + j − 1 is the previous column's multiple (3 for j = 1, 7 for j =
                        // 2); halving the gap puts x2 midway, e.g. 231 + (539 − 231) / 2 = 385.
                        x2 =  (gridStep * ((j * 3) + j - 1));
                        x2 += (x - x2) / 2;
                        y2 = offety + (vtdiff * (k - 1));
                    }
                    // y2 becomes the midpoint between the previous row and this one, so the circle
                    // sits at the center of four slots.
                    y2 += (y - y2) / 2;

                    mCircleItem[circleIndex] = new CircleItemT3(x2, y2, startRadius, LARGE_RADIUS_END,
                            CIRCLE_TYPE_4);
                    // Type 4 circles get consecutive numbers 0–7 in build order, matching
                    // radialGradientShader's eight slots.
                    mCircleItem[circleIndex].setCircleNo(i);
                    circleIndex++;
                    i++;
                }
                // Four circles are placed at distance gridStep around the slot: two of type 1 on
                // one axis and two of type 2 on the other. The last argument is passed as degrees,
                // and MOVE_CIRCLE adds one to each circle's degrees per step.
                float x3, y3, x4, y4;
                if (MyImageMap.getLandscape()) {
                    x3 = x;
                    y3 = y - gridStep;
                    // In landscape the type 1 pair sits above and below the center and the type 2
                    // pair left and right; the portrait branch below swaps the two pairs' axes.
                    mCircleItem[circleIndex] = new CircleItemT3(x3, y3, startRadius, CIRCLE_TYPE_1, parentNo, 0);
                    circleIndex = circleIndex + 1;

                    x4 = x;
                    y4 = y + gridStep;
                    mCircleItem[circleIndex] = new CircleItemT3(x4, y4, startRadius, CIRCLE_TYPE_1, parentNo, 180);
                    circleIndex = circleIndex + 1;

                    x3 = x - gridStep;
                    y3 = y;
                    mCircleItem[circleIndex] = new CircleItemT3(x3, y3, startRadius, CIRCLE_TYPE_2, parentNo, 270);
                    circleIndex = circleIndex + 1;

                    x4 = x + gridStep;
                    y4 = y;
                    mCircleItem[circleIndex] = new CircleItemT3(x4, y4, startRadius, CIRCLE_TYPE_2, parentNo, 90);
                    circleIndex = circleIndex + 1;

                } else {
                    x3 = x - gridStep;
                    y3 = y;
                    mCircleItem[circleIndex] = new CircleItemT3(x3, y3, startRadius, CIRCLE_TYPE_1, parentNo, 90);
                    circleIndex = circleIndex + 1;

                    x4 = x + gridStep;
                    y4 = y;
                    mCircleItem[circleIndex] = new CircleItemT3(x4, y4, startRadius, CIRCLE_TYPE_1, parentNo, 270);
                    circleIndex = circleIndex + 1;

                    x3 = x;
                    y3 = y - gridStep;
                    mCircleItem[circleIndex] = new CircleItemT3(x3, y3, startRadius, CIRCLE_TYPE_2, parentNo, 180);
                    circleIndex = circleIndex + 1;

                    x4 = x;
                    y4 = y + gridStep;
                    mCircleItem[circleIndex] = new CircleItemT3(x4, y4, startRadius, CIRCLE_TYPE_2, parentNo, 0);
                    circleIndex = circleIndex + 1;
                }
            }
        }
        // Set before the worker starts, so onDraw draws the segments, which stay empty until the
        // first REFRESH_PATH.
        mDrawFrame = true;
        service.execute(new Runnable()
        {
            public void run()
            {
                // Reopens the break-point latch so REFRESH_PATH can start the circle phase for
                // this run.
                mStartCircleAnimation = false;
                mAnimate1 = true;
                mCycleStage1 = 1;
                try {
                    // Four seconds pass before the lines start to draw.
                    Thread.sleep(4000);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                while (mAnimate1)
                {
                    if (mPauseMain) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ex) {
                            Thread.currentThread().interrupt();
                        }
                        continue;
                    }
                    // Stage 1 posts a step every 80 ms, so a 500-pixel line takes 50 posts, about
                    // 4 s, to finish. onDraw moves the stage to 2 once every path is complete, and
                    // the next turn ends the worker.
                    switch (mCycleStage1) {
                        case 1:
                            try {
                                Thread.sleep(80);
                                Message msg = new Message();
                                msg.arg1 = REFRESH_PATH;
                                mHandlerThread1.sendMessage(msg);
                            } catch (InterruptedException ex) {
                                Thread.currentThread().interrupt();
                            }
                            break;
                        case 2:
                            mAnimate1 = false;
                            break;
                    }
                }
            }
        });
    }


    /**
     * Starts the circle worker, which runs ten passes of stages 2–8 and then the closing stages
     * 9–14, with each step applied by the handler.
     */
    public void onScreenDrawCircle() {
        mDrawCircle = true;

        service.execute(new Runnable()
        {
            public void run() {
                mAnimate2 = true;
                mAnimate2b = true;
                // Each run restarts from pass 1 and stage 1.
                mScreenLoop = 1;
                mCycleStage2 = 1;
                mMoveCount = 0;
                // Stage 1 runs once per run, before the pass loop, growing the type 1 circles; it
                // ends when the handler moves the stage to 2.
                while (mCycleStage2 == 1) {
                    if (mPauseMain) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ex) {
                            Thread.currentThread().interrupt();
                        }
                        continue;
                    }
                    try {
                        Thread.sleep(MyImageMap.getSpeed(8));
                        Message msg1 = new Message();
                        msg1.arg1 = REFRESH_CIRCLE;
                        mHandlerThread1.sendMessage(msg1);
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                }
                // The large-circle worker is started once per run, after the type 1 circles have
                // grown.
                Message msg13 = new Message();
                msg13.arg1 = START_ANIMATION3;
                mHandlerThread1.sendMessage(msg13);
                // Pass loop: stages 2–8 make one pass, repeated for ten passes.
                while (mAnimate2) {
                    if (mPauseMain) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ex) {
                            Thread.currentThread().interrupt();
                        }
                        continue;
                    }
                    switch (mCycleStage2) {
                        case 2:
                            try {
                                Thread.sleep(MyImageMap.getSpeed(8));
                                Message msg2 = new Message();
                                msg2.arg1 = REFRESH_MINOR_CIRCLE;
                                mHandlerThread1.sendMessage(msg2);
                            } catch (InterruptedException ex) {
                                Thread.currentThread().interrupt();
                            }
                            break;
                        // A 2 s hold, then the inner-disc worker is started for this pass; the
                        // worker advances the stage itself.
                        case 3:
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException ex) {
                                Thread.currentThread().interrupt();
                            }
                            Message msg3 = new Message();
                            msg3.arg1 = START_ANIMATION4;
                            mHandlerThread1.sendMessage(msg3);
                            mCycleStage2++;
                            break;
                        // Posts a one-degree turn every 30 ms, so a pass's 90 steps take about 2.7
                        // s.
                        case 4:
                            mMoveCount++;
                            Message msg4 = new Message();
                            msg4.arg1 = MOVE_CIRCLE;
                            mHandlerThread1.sendMessage(msg4);
                            try {
                                Thread.sleep(30);
                            } catch (InterruptedException ex) {
                                Thread.currentThread().interrupt();
                            }
                            break;
                        // A 3 s hold after the turn, advanced by the worker.
                        case 5:
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException ex) {
                                Thread.currentThread().interrupt();
                            }
                            mCycleStage2++;
                            break;
                        // Posts the reset every second until the handler moves the stage to 7.
                        case 6:
                            Message msg6 = new Message();
                            msg6.arg1 = RESET_CIRCLE_END;
                            mHandlerThread1.sendMessage(msg6);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException ex) {
                                Thread.currentThread().interrupt();
                            }
                            break;
                        case 7:
                            try {
                                Thread.sleep(MyImageMap.getSpeed(8));
                                Message msg7 = new Message();
                                msg7.arg1 = SHRINK_MINOR_CIRCLE;
                                mHandlerThread1.sendMessage(msg7);
                            } catch (InterruptedException ex) {
                                Thread.currentThread().interrupt();
                            }
                            break;
                        // The worker moves to stage 9 itself right after posting, without waiting
                        // for the handler.
                        case 8:
                            try {
                                Thread.sleep(MyImageMap.getSpeed(7));
                                Message msg8 = new Message();
                                msg8.arg1 = RESET_CIRCLE_START;
                                mHandlerThread1.sendMessage(msg8);
                            } catch (InterruptedException ex) {
                                Thread.currentThread().interrupt();
                            }
                            mCycleStage2++;
                            break;
                        // Stage 9 ends a pass. Passes 1 to 10 each restart at stage 2; after the
                        // tenth, mScreenLoop becomes 11, this loop ends and stage 9 is left for
                        // the closing loop below.
                        default:
                            mScreenLoop++;
                            if (mScreenLoop > MAX_SCREENS)
                                mAnimate2 = false;
                            else
                                mCycleStage2 = 2;
                            mMoveCount = 0;
                            continue;
                    }
                }

                // Closing sequence, run once per run: shrink type 1, hold, fade in, shrink type 4,
                // clear their flags, shrink the outlines.
                while (mAnimate2b) {
                    if (mPauseMain) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ex) {
                            Thread.currentThread().interrupt();
                        }
                        continue;
                    }
                    switch (mCycleStage2) {
                        case 9:
                            try {
                                Thread.sleep(MyImageMap.getSpeed(9));
                                Message msg9 = new Message();
                                msg9.arg1 = SHRINK_CIRCLE;
                                mHandlerThread1.sendMessage(msg9);
                            } catch (InterruptedException ex) {
                                Thread.currentThread().interrupt();
                            }
                            break;
                        case 10:
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException ex) {
                                Thread.currentThread().interrupt();
                            }
                            mCycleStage2++;
                            break;
                        case 11:
                            try {
                                Thread.sleep(MyImageMap.getSpeed(7));
                                Message msg11 = new Message();
                                msg11.arg1 = FADE_IN_INNER_CIRCLE;
                                mHandlerThread1.sendMessage(msg11);
                            } catch (InterruptedException ex) {
                                Thread.currentThread().interrupt();
                            }
                            break;
                        case 12:
                            try {
                                Thread.sleep(MyImageMap.getSpeed(5));
                                Message msg12 = new Message();
                                msg12.arg1 = SHRINK_INNER_CIRCLE;
                                mHandlerThread1.sendMessage(msg12);
                            } catch (InterruptedException ex) {
                                Thread.currentThread().interrupt();
                            }
                            break;
                        case 13:
                            Message msg16 = new Message();
                            msg16.arg1 = REFRESH_TYPE4_CIRCLE;
                            mHandlerThread1.sendMessage(msg16);
                            break;
                        case 14:
                            try {
                                Thread.sleep(MyImageMap.getSpeed(7));
                                Message msg14 = new Message();
                                msg14.arg1 = SHRINK_MAJOR_CIRCLE;
                                mHandlerThread1.sendMessage(msg14);
                            } catch (InterruptedException ex) {
                                Thread.currentThread().interrupt();
                            }
                            break;
                        // Stage 15, set once the outlines finish shrinking, ends the worker.
                        default:
                            mAnimate2b = false;
                            break;
                    }
                }
            }
        });
    }

    /**
     * True while either circle phase is still running.
     */
    public boolean checkAnimation2() {
        if (mAnimate2 || mAnimate2b)
            return true;
        return false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Pass color index for type 2 rings and the discs, computed as in the handler.
        int colorIndex = mScreenLoop - 1;
        if (mScreenLoop > MAX_SCREENS)
            colorIndex = 9;
        if (mDrawFrame) {
            for (int i = 0; i < mPathItem.length; i++) {
                if (mPathItem[i] != null) {
                    canvas.drawPath(mPathItem[i].getNewPath(), myPaintLine);
                }
            }
        }
        if (mDrawCircle) {
            for (int i = 0; i < mCircleItem.length; i++) {
                // Type 3 circles are never drawn; they serve only as centers for the orbiting
                // circles.
                if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_4) {
                    if (mCircleItem[i].getInnerRadius() > 0) {
                        // The disc's gradient is attached to the pass paint just before drawing,
                        // since all eight discs share that one paint.
                        myNewPaint[colorIndex].setShader(
                                radialGradientShader[mCircleItem[i].getCircleNo()]);
                        canvas.drawCircle(mCircleItem[i].getXPoint(),
                                mCircleItem[i].getYPoint(),
                                mCircleItem[i].getInnerRadius(),
                                myNewPaint[colorIndex].getPaint());
                    }
                    canvas.drawCircle(mCircleItem[i].getXPoint(),
                            mCircleItem[i].getYPoint(),
                            mCircleItem[i].getRadius(),
                            myPaintLargeCircle1);
                }
            }

            for (int i = 0; i < mCircleItem.length; i++) {
                if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_1
                        || mCircleItem[i].getCircleType() == CIRCLE_TYPE_2) {
                    // radius2 is a thin halo at three times the ring's radius; a radius of 0 or
                    // less draws it at 0 instead.
                    float radius1 = mCircleItem[i].getRadius();
                    float radius2 = 3 * radius1;
                    if (radius1 <= 0)
                        radius2 = RADIUS_START;
                    if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_1) {
                        canvas.drawCircle(mCircleItem[i].getXPoint(),
                                mCircleItem[i].getYPoint(),
                                radius1,
                                myPaintCircleYellow1);
                        canvas.drawCircle(mCircleItem[i].getXPoint(),
                                mCircleItem[i].getYPoint(),
                                radius2,
                                myPaintCircleOrangeTop);
                    }
                    if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_2) {
                        canvas.drawCircle(mCircleItem[i].getXPoint(),
                                mCircleItem[i].getYPoint(),
                                radius1,
                                myPaint[0][colorIndex]);
                        // The type 2 halo takes the pass's outer ring color, so this paint is
                        // recolored on every draw.
                        myPaintCircleTop2.setColor(myPaint[0][colorIndex].getColor());
                        canvas.drawCircle(mCircleItem[i].getXPoint(),
                                mCircleItem[i].getYPoint(),
                                radius2,
                                myPaintCircleTop2);
                    }
                    // Larger circles get extra rings 10 and 20 density units inside. Example at
                    // density 3: a type 1 circle at 84 pixels draws rings at 84, 54 and 24; a type
                    // 2 circle at 66 draws 66, 36 and 6.
                    if (radius1 > (11 * MyImageMap.getDensity())) {
                        float rad2 = radius1 - (10 * MyImageMap.getDensity());
                        if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_1) {
                            canvas.drawCircle(mCircleItem[i].getXPoint(),
                                    mCircleItem[i].getYPoint(),
                                    rad2,
                                    myPaintCircleYellow2);
                        }
                        if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_2) {
                            canvas.drawCircle(mCircleItem[i].getXPoint(),
                                    mCircleItem[i].getYPoint(),
                                    rad2,
                                    myPaint[1][colorIndex]);
                        }
                        if (radius1 > (21 * MyImageMap.getDensity())) {
                            float rad3 = radius1 - (20 * MyImageMap.getDensity());
                            if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_1) {
                                canvas.drawCircle(mCircleItem[i].getXPoint(),
                                        mCircleItem[i].getYPoint(),
                                        rad3,
                                        myPaintCircleYellow3);
                            }
                            if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_2) {
                                canvas.drawCircle(mCircleItem[i].getXPoint(),
                                        mCircleItem[i].getYPoint(),
                                        rad3,
                                        myPaint[2][colorIndex]);
                            }
                        }
                    }
                }
            }
        }
        // Moves the frame worker from stage 1 to 2 once every segment is complete; the worker sees
        // this and ends.
        if (mDrawFrame && mCycleStage1 == 1) {
            boolean allCompleted = true;
            for (int i = 0; i < mPathItem.length; i++) {
                if (mPathItem[i] != null) {
                    if (!mPathItem[i].getCompleted())
                        allCompleted = false;
                }
            }
            if (allCompleted)
                mCycleStage1++;
        }
        if (MyImageMap.getTouchScreen()) {
            if (mDrawTouchScreen) {
                for (int i = 0; i < mTouchScreenCircle.length; i++) {
                    if (mTouchScreenCircle[i].getDisplayCircle()) {
                        if (mTouchScreenCircle[i].getRadius() > 0) {
                            // A fresh gradient and Paint are built per circle on every draw
                            // because the center, radius and three colors change as the circle
                            // grows and fades. Null positions spread the three colors evenly from
                            // center to edge.
                            RadialGradient radialgradient = new RadialGradient(
                                    mTouchScreenCircle[i].getXPoint(),
                                    mTouchScreenCircle[i].getYPoint(),
                                    mTouchScreenCircle[i].getRadius(),
                                    mTouchScreenCircle[i].getCircleShaderColors(), null, Shader.TileMode.CLAMP);
                            myPaintCircle = new Paint();
                            myPaintCircle.setStyle(Paint.Style.FILL_AND_STROKE);
                            myPaintCircle.setShader(radialgradient);
                            float radius = mTouchScreenCircle[i].getRadius();
                            // The outline sits 4 × density outside the filled disc.
                            float ringRadius = mTouchScreenCircle[i].getRadius() +
                                    (4 * MyImageMap.getDensity());
                            canvas.drawCircle(mTouchScreenCircle[i].getXPoint(),
                                    mTouchScreenCircle[i].getYPoint(),
                                    radius,
                                    myPaintCircle);
                            canvas.drawCircle(mTouchScreenCircle[i].getXPoint(),
                                    mTouchScreenCircle[i].getYPoint(),
                                    ringRadius,
                                    mTouchScreenCircle[i].getPaint4());
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds every fixed paint once. Most are copies of myPaintCircleYellow1, an anti-aliased
     * stroke 6 × density wide, given a new color or width.
     */
    private void setupColor() {
        MyImageMap.getDensity();
        float mediumLineWidth = MyImageMap.getDensity() * 6;
        float standardLineWidth = MyImageMap.getDensity() * 2;
        float thinLineWidth = MyImageMap.getDensity() * 1;

        myPaintCircleYellow1 = new Paint();
        myPaintCircleYellow1.setAntiAlias(true);
        myPaintCircleYellow1.setColor(getResources().getColor(R.color.frag6e1));
        myPaintCircleYellow1.setStrokeWidth(mediumLineWidth);
        myPaintCircleYellow1.setStrokeCap(Paint.Cap.ROUND);
        myPaintCircleYellow1.setStyle(Paint.Style.STROKE);
        myPaintCircleYellow1.setStrokeJoin(Paint.Join.MITER);

        // The Paint copy constructor copies all attributes, so later changes to one paint do not
        // affect the others.
        myPaintCircleYellow2 = new Paint(myPaintCircleYellow1);
        myPaintCircleYellow2.setColor(getResources().getColor(R.color.frag6e2));

        myPaintCircleYellow3 = new Paint(myPaintCircleYellow1);
        myPaintCircleYellow3.setColor(getResources().getColor(R.color.frag6e3));

        //Type 4 circle
        myPaintLargeCircle1 = new Paint(myPaintCircleYellow1);
        myPaintLargeCircle1.setColor(getResources().getColor(R.color.frag6x3));
        myPaintLargeCircle1.setStrokeWidth(standardLineWidth);

        Paint paint;
        newColor newcolor;
        int colorIndex = 0;
        // Ten blocks follow, one per pass color: row 0 holds the base color, rows 1 and 2 the same
        // color with red, green and blue scaled to 80% and 60% and alpha kept. A channel of 200
        // becomes 160 and 120.
        paint = new Paint(myPaintCircleYellow1);
        paint.setColor(getResources().getColor(R.color.frag6a1));
        myPaint[0][colorIndex] = paint;
        paint = new Paint(myPaintCircleYellow1);
        newcolor = new newColor(
                getResources().getColor(R.color.frag6a1), 80);
        paint.setColor(newcolor.getColor());
        myPaint[1][colorIndex] = paint;
        paint = new Paint(myPaintCircleYellow1);
        newcolor = new newColor(
                getResources().getColor(R.color.frag6a1), 60);
        paint.setColor(newcolor.getColor());
        myPaint[2][colorIndex] = paint;

        colorIndex = 1;
        paint = new Paint(myPaintCircleYellow1);
        paint.setColor(getResources().getColor(R.color.frag6a2));
        myPaint[0][colorIndex] = paint;
        paint = new Paint(myPaintCircleYellow1);
        newcolor = new newColor(
                getResources().getColor(R.color.frag6a2), 80);
        paint.setColor(newcolor.getColor());
        myPaint[1][colorIndex] = paint;
        paint = new Paint(myPaintCircleYellow1);
        newcolor = new newColor(
                getResources().getColor(R.color.frag6a2), 60);
        paint.setColor(newcolor.getColor());
        myPaint[2][colorIndex] = paint;

        colorIndex = 2;
        paint = new Paint(myPaintCircleYellow1);
        paint.setColor(getResources().getColor(R.color.frag6a3));
        myPaint[0][colorIndex] = paint;
        paint = new Paint(myPaintCircleYellow1);
        newcolor = new newColor(
                getResources().getColor(R.color.frag6a3), 80);
        paint.setColor(newcolor.getColor());
        myPaint[1][colorIndex] = paint;
        paint = new Paint(myPaintCircleYellow1);
        newcolor = new newColor(
                getResources().getColor(R.color.frag6a3), 60);
        paint.setColor(newcolor.getColor());
        myPaint[2][colorIndex] = paint;

        colorIndex = 3;
        paint = new Paint(myPaintCircleYellow1);
        paint.setColor(getResources().getColor(R.color.frag6a4));
        myPaint[0][colorIndex] = paint;
        paint = new Paint(myPaintCircleYellow1);
        newcolor = new newColor(
                getResources().getColor(R.color.frag6a4), 80);
        paint.setColor(newcolor.getColor());
        myPaint[1][colorIndex] = paint;
        paint = new Paint(myPaintCircleYellow1);
        newcolor = new newColor(
                getResources().getColor(R.color.frag6a4), 60);
        paint.setColor(newcolor.getColor());
        myPaint[2][colorIndex] = paint;

        colorIndex = 4;
        paint = new Paint(myPaintCircleYellow1);
        paint.setColor(getResources().getColor(R.color.frag6a5));
        myPaint[0][colorIndex] = paint;
        paint = new Paint(myPaintCircleYellow1);
        newcolor = new newColor(
                getResources().getColor(R.color.frag6a5), 80);
        paint.setColor(newcolor.getColor());
        myPaint[1][colorIndex] = paint;
        paint = new Paint(myPaintCircleYellow1);
        newcolor = new newColor(
                getResources().getColor(R.color.frag6a5), 60);
        paint.setColor(newcolor.getColor());
        myPaint[2][colorIndex] = paint;

        colorIndex = 5;
        paint = new Paint(myPaintCircleYellow1);
        paint.setColor(getResources().getColor(R.color.frag6a6));
        myPaint[0][colorIndex] = paint;
        paint = new Paint(myPaintCircleYellow1);
        newcolor = new newColor(
                getResources().getColor(R.color.frag6a6), 80);
        paint.setColor(newcolor.getColor());
        myPaint[1][colorIndex] = paint;
        paint = new Paint(myPaintCircleYellow1);
        newcolor = new newColor(
                getResources().getColor(R.color.frag6a6), 60);
        paint.setColor(newcolor.getColor());
        myPaint[2][colorIndex] = paint;

        colorIndex = 6;
        paint = new Paint(myPaintCircleYellow1);
        paint.setColor(getResources().getColor(R.color.frag6a7));
        myPaint[0][colorIndex] = paint;
        paint = new Paint(myPaintCircleYellow1);
        newcolor = new newColor(
                getResources().getColor(R.color.frag6a7), 80);
        paint.setColor(newcolor.getColor());
        myPaint[1][colorIndex] = paint;
        paint = new Paint(myPaintCircleYellow1);
        newcolor = new newColor(
                getResources().getColor(R.color.frag6a7), 60);
        paint.setColor(newcolor.getColor());
        myPaint[2][colorIndex] = paint;

        colorIndex = 7;
        paint = new Paint(myPaintCircleYellow1);
        paint.setColor(getResources().getColor(R.color.frag6a8));
        myPaint[0][colorIndex] = paint;
        paint = new Paint(myPaintCircleYellow1);
        newcolor = new newColor(
                getResources().getColor(R.color.frag6a8), 80);
        paint.setColor(newcolor.getColor());
        myPaint[1][colorIndex] = paint;
        paint = new Paint(myPaintCircleYellow1);
        newcolor = new newColor(
                getResources().getColor(R.color.frag6a8), 60);
        paint.setColor(newcolor.getColor());
        myPaint[2][colorIndex] = paint;

        colorIndex = 8;
        paint = new Paint(myPaintCircleYellow1);
        paint.setColor(getResources().getColor(R.color.frag6a9));
        myPaint[0][colorIndex] = paint;
        paint = new Paint(myPaintCircleYellow1);
        newcolor = new newColor(
                getResources().getColor(R.color.frag6a9), 80);
        paint.setColor(newcolor.getColor());
        myPaint[1][colorIndex] = paint;
        paint = new Paint(myPaintCircleYellow1);
        newcolor = new newColor(
                getResources().getColor(R.color.frag6a9), 60);
        paint.setColor(newcolor.getColor());
        myPaint[2][colorIndex] = paint;

        colorIndex = 9;
        paint = new Paint(myPaintCircleYellow1);
        paint.setColor(getResources().getColor(R.color.frag6a10));
        myPaint[0][colorIndex] = paint;
        paint = new Paint(myPaintCircleYellow1);
        newcolor = new newColor(
                getResources().getColor(R.color.frag6a10), 80);
        paint.setColor(newcolor.getColor());
        myPaint[1][colorIndex] = paint;
        paint = new Paint(myPaintCircleYellow1);
        newcolor = new newColor(
                getResources().getColor(R.color.frag6a10), 60);
        paint.setColor(newcolor.getColor());
        myPaint[2][colorIndex] = paint;

        newPaint newpaint;

        // Base for the disc paints: the ring paint switched to fill and stroke. Each pass color
        // gets its own copy, wrapped in newPaint so its alpha can fade.
        paint = new Paint(myPaintCircleYellow1);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        Paint paint2 = new Paint(paint);
        paint2.setColor(getResources().getColor(R.color.frag6b1));
        newpaint = new newPaint(paint2);
        myNewPaint[0] = newpaint;

        paint2 = new Paint(paint);
        paint2.setColor(getResources().getColor(R.color.frag6b2));
        newpaint = new newPaint(paint2);
        myNewPaint[1] = newpaint;

        paint2 = new Paint(paint);
        paint2.setColor(getResources().getColor(R.color.frag6b3));
        newpaint = new newPaint(paint2);
        myNewPaint[2] = newpaint;

        paint2 = new Paint(paint);
        paint2.setColor(getResources().getColor(R.color.frag6b4));
        newpaint = new newPaint(paint2);
        myNewPaint[3] = newpaint;

        paint2 = new Paint(paint);
        paint2.setColor(getResources().getColor(R.color.frag6b5));
        newpaint = new newPaint(paint2);
        myNewPaint[4] = newpaint;

        paint2 = new Paint(paint);
        paint2.setColor(getResources().getColor(R.color.frag6b6));
        newpaint = new newPaint(paint2);
        myNewPaint[5] = newpaint;

        paint2 = new Paint(paint);
        paint2.setColor(getResources().getColor(R.color.frag6b7));
        newpaint = new newPaint(paint2);
        myNewPaint[6] = newpaint;

        paint2 = new Paint(paint);
        paint2.setColor(getResources().getColor(R.color.frag6b8));
        newpaint = new newPaint(paint2);
        myNewPaint[7] = newpaint;

        paint2 = new Paint(paint);
        paint2.setColor(getResources().getColor(R.color.frag6b9));
        newpaint = new newPaint(paint2);
        myNewPaint[8] = newpaint;

        paint2 = new Paint(paint);
        paint2.setColor(getResources().getColor(R.color.frag6b10));
        newpaint = new newPaint(paint2);
        myNewPaint[9] = newpaint;

        //Type 1 circle
        myPaintCircleOrangeTop = new Paint(myPaintCircleYellow1);
        myPaintCircleOrangeTop.setColor(getResources().getColor(R.color.frag6x1));
        myPaintCircleOrangeTop.setStrokeWidth(thinLineWidth);

        //Type 2 circle
        myPaintCircleTop2 = new Paint(myPaintCircleOrangeTop);
        // paint was already copied for every disc paint, so recoloring it here changes only the
        // center color wrapped by myPaintLargeCircle2.
        paint.setColor(getResources().getColor(R.color.frag6x3));
        myPaintLargeCircle2 = new newPaint(paint);

        // Frame line paint: rounded stroke 2 × density wide.
        myPaintLine = new Paint();
        myPaintLine.setAntiAlias(true);
        myPaintLine.setColor(getResources().getColor(R.color.frag6x2));
        myPaintLine.setStrokeWidth(standardLineWidth);
        myPaintLine.setStrokeCap(Paint.Cap.ROUND);
        myPaintLine.setStyle(Paint.Style.STROKE);
        myPaintLine.setStrokeJoin(Paint.Join.MITER);
    }

    /**
     * invalidate only schedules a redraw; onDraw runs later on the UI thread. In this class it is
     * reached only from handler cases.
     */
    public void refreshCanvas() {
        invalidate();
    }

    /**
     * Stops drawing the frame and grid on the next redraw without stopping any worker; tap circles
     * still draw while mDrawTouchScreen is set.
     */
    public void restoreBlankCanvas() {
        mDrawCircle = false;
        mDrawFrame = false;
        invalidate();
    }

    /**
     * After a 2 s delay, posts REFRESH_LARGE_CIRCLE every getSpeed(3) milliseconds until the
     * handler moves mCycleStage3 past 1.
     */
    public void startAnimation3() {
        service.execute(new Runnable()
        {
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                // The flag and stage are set only after the delay, so mAnimate3 reads false for
                // those first 2 s.
                mAnimate3 = true;
                mCycleStage3 = 1;

                while (mAnimate3) {
                    if (mPauseMain) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ex) {
                            Thread.currentThread().interrupt();
                        }
                        continue;
                    }
                    switch (mCycleStage3) {
                        case 1:
                            try {
                                Thread.sleep(MyImageMap.getSpeed(3));
                                Message msg = new Message();
                                msg.arg1 = REFRESH_LARGE_CIRCLE;
                                mHandlerThread1.sendMessage(msg);
                            } catch (InterruptedException ex) {
                                Thread.currentThread().interrupt();
                            }
                            break;
                        default:
                            mAnimate3 = false;
                            break;
                    }
                }
            }
        });
    }

    /**
     * Inner-disc worker, started once per pass: grow the discs (stage 1), hold 4 s (2), fade them
     * out (3), then post one reset and stop. The handler advances stages 1 and 3, the worker stage
     * 2.
     */
    public void startAnimation4() {
        service.execute(new Runnable()
        {
            public void run() {
                mAnimate4 = true;
                mCycleStage4 = 1;

                while (mAnimate4) {
                    if (mPauseMain) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ex) {
                            Thread.currentThread().interrupt();
                        }
                        continue;
                    }
                    switch (mCycleStage4) {
                        case 1:
                            try {
                                Thread.sleep(MyImageMap.getSpeed(3));
                                Message msg = new Message();
                                msg.arg1 = REFRESH_INNER_CIRCLE;
                                mHandlerThread1.sendMessage(msg);
                            } catch (InterruptedException ex) {
                                Thread.currentThread().interrupt();
                            }
                            break;
                        case 2:
                            try {
                                Thread.sleep(4000);
                            } catch (InterruptedException ex) {
                                Thread.currentThread().interrupt();
                            }
                            mCycleStage4++;
                            break;
                        case 3:
                            try {
                                Thread.sleep(MyImageMap.getSpeed(3));
                                Message msg = new Message();
                                msg.arg1 = FADE_OUT_INNER_CIRCLE;
                                mHandlerThread1.sendMessage(msg);
                            } catch (InterruptedException ex) {
                                Thread.currentThread().interrupt();
                            }
                            break;
                        // Posts the reset once and ends; the next pass's START_ANIMATION4 starts a
                        // new worker from stage 1.
                        default:
                            Message msg = new Message();
                            msg.arg1 = RESET_INNER_CIRCLE;
                            mHandlerThread1.sendMessage(msg);
                            mAnimate4 = false;
                            break;
                    }
                }
            }
        });
    }

    /**
     * Pauses every worker loop at its next check; messages already queued still run.
     */
    protected void startPause() {
        mPauseMain = true;
    }

    protected void stopPause() {
        mPauseMain = false;
    }

    /**
     * Grid circle with a circleNo, set and read only for type 4 circles to pick their gradient.
     */
    public class CircleItemT3 extends CircleItem {

        private static final int RADIUS_START = 0;
        int circleNo;

        protected CircleItemT3(float xPoint, float yPoint, float radius, float endRadius,
                               int circleType) {

            super(xPoint, yPoint, radius, endRadius,
                    circleType);
        }

        protected CircleItemT3(float xPoint, float yPoint, float radius, int circleType,
                               int parentNo, double degrees) {
            super(xPoint, yPoint, radius, circleType,
                    parentNo, degrees);
        }

        protected CircleItemT3(float xPoint, float yPoint , float radius, float endRadius,
                               int circleType, int circleId, int parentNo, double degrees) {

            super(xPoint, yPoint, radius, endRadius,
                    circleType, parentNo, degrees);
        }

        protected int getCircleNo() {
            return circleNo;
        }

        protected void setCircleNo(int i) {
            circleNo = i;
        }
    }

    /**
     * Clears every circle and frame loop flag, so those workers exit at their next check, lifts a
     * pause, so the touch worker ends once its circles fade, and shuts the pool down. After this,
     * execute on the pool throws RejectedExecutionException until a new MainView6 builds a fresh
     * pool.
     */
    public static void setAnimateOff() {
        mAnimate1 = false;
        mAnimate2 = false;
        mAnimate3 = false;
        mAnimate2b = false;
        mAnimate4 = false;
        mPauseMain = false;
        mCancelAnimation = true;
        service.shutdown();
    }

    /**
     * Builds a straight line from the first point to the second and stores it in the given slot.
     */
    public void calcLinePath(int pathNo, float xPoint1, float yPoint1, float xPoint2, float yPoint2) {
        // Each call replaces the item in slot pathNo and restarts its drawing from distance 0.
        mPathItem[pathNo] = new PathItem(xPoint1, yPoint1);
        Path path = new Path();
        path.moveTo(xPoint1, yPoint1);
        path.lineTo(xPoint2, yPoint2);
        // CIRCLE_TYPE_1 puts the break point at a quarter of the line's length.
        mPathItem[pathNo].setPath(path, CIRCLE_TYPE_1);
    }

    /**
     * Returns the point at the given angle and distance from (xpoint, ypoint), with 0° straight up
     * and angles growing clockwise on screen.
     */
    public Point calcPointInCircle(int i, float xpoint, float ypoint, float radius, double degrees) {
        float yDifference = 0, newXPoint = 0;
        float xDifference = 0, newYPoint = 0;
        double calcDegrees = 0;
        // quadrant is 0–3 for angles in [0, 360); any other angle matches no case in either switch
        // and the method returns (0, 0).
        int quadrant = (int) Math.floor(degrees / 90);
        switch (quadrant) {
            case 0:
                // calcDegrees is the angle measured from the nearest horizontal axis, so its
                // cosine gives the horizontal offset and its sine the vertical one; the second
                // switch applies the quadrant's signs.
                calcDegrees = 90 - degrees;
                break;
            case 1:
                calcDegrees = degrees - 90;
                break;
            case 2:
                calcDegrees = 270 - degrees;
                break;
            case 3:
                calcDegrees = degrees - 270;
                break;
        }

        // The net result is x = xpoint + r·sin(degrees) and y = ypoint − r·cos(degrees): 0° is
        // straight up and angles grow clockwise in screen coordinates. Example: radius 28 and
        // degrees 30 give calcDegrees = 60, xDifference = 14 and yDifference = 24, so the point is
        // (xpoint + 14, ypoint − 24). Values are rounded to whole pixels.
        xDifference = Math.round(radius * (float) Math.cos(Math.toRadians(calcDegrees)));
        yDifference = Math.round(radius * (float) Math.sin(Math.toRadians(calcDegrees)));
        // Example for 200° and radius 28: quadrant 2, calcDegrees 70, xDifference 10 and
        // yDifference 26, so the point is (xpoint − 10, ypoint + 26).
        switch (quadrant) {
            case 0:
                newXPoint = xpoint + xDifference;
                newYPoint = ypoint - yDifference;
                break;
            case 1:
                newXPoint = xpoint + xDifference;
                newYPoint = ypoint + yDifference;
                break;
            case 2:
                newXPoint = xpoint - xDifference;
                newYPoint = ypoint + yDifference;
                break;
            case 3:
                newXPoint = xpoint - xDifference;
                newYPoint = ypoint - yDifference;
                break;
        }
        // The int casts drop any fraction left from the center coordinates, rounding toward zero.
        return new Point((int) newXPoint, (int) newYPoint);
    }

    /**
     * A line that draws itself in steps: path holds the full line and newPath the part drawn so
     * far, rebuilt on each setNewPath.
     */
    class PathItem {
        Path path;
        PathMeasure pathMeasure;
        float xPoint, yPoint, checkPoint, stopPoint;
        boolean completed;
        Path newPath;

        /**
         * Starts empty; setPath must follow before setNewPath, which needs pathMeasure.
         */
        protected PathItem(float xPoint1, float yPoint1) {
            xPoint = xPoint1;
            yPoint = yPoint1;
            stopPoint = 0;
            completed = false;
            path = new Path();
            newPath = new Path();
        }

        protected void setPath(Path linePath, int circleType) {
            path = linePath;
            pathMeasure = new PathMeasure(path, false);

            // Break point: half the length for CIRCLE_TYPE_2, a quarter otherwise; calcLinePath
            // always passes CIRCLE_TYPE_1.
            if (circleType == CIRCLE_TYPE_2)
                checkPoint = pathMeasure.getLength() / 2;
            else
                checkPoint = pathMeasure.getLength() / 4;
            newPath.reset();
            stopPoint = 0;
        }

        protected void setNewPath() {
            // Each call advances 10 pixels; past the end it clamps to the length and marks the
            // line complete, so later calls redraw the whole line.
            stopPoint = stopPoint + 10;  //Line draw speed

            if (stopPoint > pathMeasure.getLength()) {
                stopPoint = pathMeasure.getLength();
                completed = true;
            }
            newPath.reset();
            // Copies the span from 0 to stopPoint into newPath; true starts that span with a
            // moveTo.
            pathMeasure.getSegment(RADIUS_START, stopPoint, newPath, true);
        }

        protected Path getNewPath() {
            return newPath;
        }

        protected boolean checkBreakPoint() {
            // Strictly past: a 500-pixel line has its break point at 125 and passes it on the 13th
            // step, at 130.
            if (stopPoint > checkPoint) {
                return true;
            }
            return false;
        }

        protected boolean getCompleted() {
            return completed;
        }
    }

    /**
     * Color with separate channels, a working alpha and the alpha fades return to; getColor
     * returns the channels recombined after each change.
     */
    class newColor {
        int alpha, newColor, originalAlpha, baseColor, red , green, blue, percent;

        protected newColor() {

        }

        /**
         * Full-strength copy of the color with percent 100, used for the tap tones, which fade
         * through incrementAlpha.
         */
        protected newColor(int color) {
            baseColor = color;
            alpha = Color.alpha(baseColor);
            red = Color.red(baseColor);
            green = Color.green(baseColor);
            blue = Color.blue(baseColor);
            percent = 100;
            newColor = Color.argb(alpha, red, green, blue);
        }

        /**
         * Scales red, green and blue by newPercent, truncating, and keeps alpha: a channel of 255
         * at 80% gives 204, at 60% gives 153.
         */
        protected newColor(int color, int newPercent) {
            baseColor = color;
            percent = newPercent;
            originalAlpha = alpha = Color.alpha(baseColor);
            red = (int) (Color.red(baseColor) * (percent / 100.0));
            green = (int) (Color.green(baseColor) * (percent / 100.0));
            blue = (int) (Color.blue(baseColor) * (percent / 100.0));

            newColor = Color.argb(alpha, red, green, blue);
        }

        /**
         * Resets to the full color and records its alpha as the value fadeInAlpha and resetColor
         * return to.
         */
        protected void updateColor(int color) {
            baseColor = color;
            percent = 100;
            originalAlpha = alpha = Color.alpha(baseColor);
            red = Color.red(baseColor);
            green = Color.green(baseColor);
            blue = Color.blue(baseColor);
            newColor = Color.argb(alpha, red, green, blue);
        }

        protected int getColor() {
            return newColor;
        }

        /**
         * Lowers alpha by alphaVal and reports true once it reaches 0, clamping any overshoot to
         * 0.
         */
        protected boolean fadeOutAlpha(int alphaVal) {
            boolean done = false;
            alpha = alpha - alphaVal;
            if (alpha <= 0) {
                alpha = 0;
                done = true;
            }
            newColor = Color.argb(alpha, red, green, blue);
            return done;
        }

        /**
         * Raises alpha and reports true only once it would pass originalAlpha, so landing exactly
         * on it takes one more call to report done.
         */
        protected boolean fadeInAlpha(int alphaVal) {
            boolean done = false;
            alpha = alpha + alphaVal;
            if (alpha > originalAlpha) {
                alpha = originalAlpha;
                done = true;
            }
            newColor = Color.argb(alpha, red, green, blue);
            return done;
        }

        /**
         * Multiplies alpha by a percentage that moves by increment on each call, so the fade
         * compounds. With −1 from alpha 200: 198 at 99%, 194 at 98%, 188 at 97%. Below 4 the alpha
         * drops to 0. A tone whose alpha is 0 or 255 is left unchanged and returns false.
         */
        protected boolean incrementAlpha(int increment) {
            if (alpha == 255 || alpha == 0)
                return false;
            percent += increment;
            if (alpha > 0)
                alpha = (int) (alpha * (percent / 100F));
            if (alpha > 255)
                alpha = 255;
            if (alpha < 4) {
                alpha = 0;
            }
            newColor = Color.argb(alpha, red, green, blue);
            return true;
        }

        /**
         * Restores the recorded original alpha.
         */
        protected void resetColor() {
            alpha = originalAlpha;
            newColor = Color.argb(alpha, red, green, blue);
        }
    }

    /**
     * newColor bound to a Paint. Alpha changes alter only getColor(), never the wrapped Paint's
     * color, so fades reach the screen only through gradients that setShader builds from
     * getColor().
     */
    class newPaint extends newColor {
        Paint paint;

        protected newPaint(Paint paint1) {
            super.updateColor(paint1.getColor());
            paint = paint1;
        }

        protected Paint getPaint() {
            return paint;
        }

        protected void setShader(Shader shader) {
            paint.setShader(shader);
        }
    }

    /**
     * Rebuilds the circle's gradient from its center out to its inner radius, from the center
     * color of myPaintLargeCircle2 to the pass's disc color; MIRROR reflects the gradient beyond
     * that radius. A zero inner radius keeps the old gradient.
     */
    protected void setShader(CircleItemT3 circleItem) {
        float innerRadius = circleItem.getInnerRadius();
        if (innerRadius > 0) {
            // Same pass index as elsewhere: mScreenLoop − 1, or 9 after the tenth pass.
            int colorIndex = mScreenLoop;
            if (colorIndex > MAX_SCREENS)
                colorIndex = MAX_SCREENS - 1;
            else
                colorIndex--;
            radialGradientShader[circleItem.getCircleNo()] = new RadialGradient(circleItem.getXPoint(),
                    circleItem.getYPoint(),
                    innerRadius,
                    myPaintLargeCircle2.getColor(),
                    myNewPaint[colorIndex].getColor(),
                    Shader.TileMode.MIRROR);
        }
    }

    /**
     * Tap worker: sweeps all 40 slots, posting one step for each circle that is growing (level 1),
     * holding (2) or fading (3), and ends on the first sweep that finds none.
     */
    protected void startTouchScreen() {
        mDrawTouchScreen = true;
        service.execute(new Runnable()
        {
            public void run()
            {
                int active = 0, level = 0;
                mAnimate5 = true;

                while (mAnimate5) {
                    if (mPauseMain) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ex) {
                            Thread.currentThread().interrupt();
                        }
                        continue;
                    }
                    // active counts circles at levels 1–3 in this sweep.
                    active = 0;

                    // Each active circle adds its own sleep to the sweep, 12 ms when growing or
                    // holding and 30 ms when fading, so three growing circles each grow roughly
                    // one pixel every 36 ms.
                    for (int i = 0; i < NO_TOUCH_SCREENS; i++) {
                        level = mTouchScreenCircle[i].getProcessLevel();

                        switch (level) {
                            case 1:
                                active++;
                                Message msg1 = new Message();
                                msg1.arg1 = REFRESH_TOUCH_SCREEN_CIRCLE;
                                msg1.arg2 = i;
                                mHandlerThread1.sendMessage(msg1);
                                try {
                                    Thread.sleep(12);
                                } catch (InterruptedException ex) {
                                    Thread.currentThread().interrupt();
                                }
                                break;
                            case 2:
                                active++;
                                Message msg2 = new Message();
                                msg2.arg1 = PAUSE_TOUCH_SCREEN_CIRCLE;
                                msg2.arg2 = i;
                                mHandlerThread1.sendMessage(msg2);
                                try {
                                    Thread.sleep(12);
                                } catch (InterruptedException ex) {
                                    Thread.currentThread().interrupt();
                                }
                                break;
                            case 3:
                                active++;
                                Message msg3 = new Message();
                                msg3.arg1 = FADE_TOUCH_SCREEN_CIRCLE;
                                msg3.arg2 = i;
                                mHandlerThread1.sendMessage(msg3);
                                try {
                                    Thread.sleep(30);
                                } catch (InterruptedException ex) {
                                    Thread.currentThread().interrupt();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // With no active circle the worker ends; the next tap starts a new one.
                    if (active == 0)
                        mAnimate5 = false;
                }
            }
        });
    }

    /**
     * Hides tap circles on the next redraw; the tap worker keeps running until its circles finish.
     */
    protected void stopTouchScreen() {
        mDrawTouchScreen = false;
    }

    /**
     * Level 1: grows the circle one pixel per message and moves it to level 2 once it reports
     * completed.
     */
    private void refreshTouchScreen(int index) {
        mTouchScreenCircle[index].setLargeRadius(1 + mTouchScreenCircle[index].getRadius());
        if (mTouchScreenCircle[index].getCompleted())
            mTouchScreenCircle[index].setProcessLevel(2);
        refreshCanvas();
    }

    /**
     * Level 2 holds the circle: level 3 begins on the 61st message, since the count must exceed
     * 60; with one circle at 12 ms per sweep that is about 0.7 s.
     */
    private void pauseTouchScreen(int index) {
        mTouchScreenCircle[index].setProcessCount(1 + mTouchScreenCircle[index].getProcessCount());
        if (mTouchScreenCircle[index].getProcessCount() > 60) {
            mTouchScreenCircle[index].setProcessLevel(3);
        }
    }

    /**
     * Level 3 fades all four tones, compounding one percent point more per message. Tones 1–3
     * update their paint and gradient color only while their alpha changes; tone 4 decides when
     * the fade ends.
     */
    private void fadeTouchScreen(int index) {
        boolean complete = false;
        if (mTouchScreenCircle[index].getColor1().incrementAlpha(-1))
            mTouchScreenCircle[index].refreshColor1();
        if (mTouchScreenCircle[index].getColor2().incrementAlpha(-1))
            mTouchScreenCircle[index].refreshColor2();
        if (mTouchScreenCircle[index].getColor3().incrementAlpha(-1))
            mTouchScreenCircle[index].refreshColor3();
        // The first call that finds tone 4 at alpha 0 or 255 ends the fade and frees the slot for
        // a new tap; a tone 4 that starts at 255 therefore ends it on the first call.
        if (!mTouchScreenCircle[index].getColor4().incrementAlpha(-1))
            complete = true;
        else
            mTouchScreenCircle[index].refreshColor4();
        if (complete) {
            mTouchScreenCircle[index].setProcessLevel(0);
            mTouchScreenCircle[index].setDisplayCircle(false);
        }
        refreshCanvas();
    }

    /**
     * Tap circle: owns its colors and paints, a level (0 idle, 1 growing, 2 holding, 3 fading) and
     * a hold counter. The worker reads the level; the handler changes it.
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
        private int processLevel = 0;
        private int processCount = 0;
        private boolean displayCircle = false;
        /**
         * Three colors for the filled disc's gradient, kept in step with tones 1–3 by
         * refreshColor1 to refreshColor3.
         */
        private int[] circleShaderColors = new int[3];

        protected TouchScreenCircleItem(float xPoint, float yPoint, float radius, float endRadius, int circleType) {
            super(xPoint, yPoint, radius, endRadius, circleType);
        }

        /**
         * Reuses the slot for a new tap: moves it, passes the radius argument on, clears
         * completed, builds fresh paints and tones so colors left from an earlier fade are
         * discarded, and sets level 1.
         */
        protected void updateCircle(float xPoint, float yPoint, float radius) {
            setXPoint(xPoint);
            setYPoint(yPoint);
            setRadius(radius);
            setCompleted(false);
            // Widths scale with density: 18 units for myPaint2 and 2 for myPaint3 and myPaint4.
            float largeLineWidth = MyImageMap.getDensity() * 18;
            float standardLineWidth = MyImageMap.getDensity() * 2;

            myPaint1 = new Paint();
            myPaint1.setAntiAlias(true);
            myPaint1.setColor(getResources().getColor(R.color.frag6x11));
            myPaint1.setStrokeCap(Paint.Cap.ROUND);
            myPaint1.setStyle(Paint.Style.FILL);
            myPaint1.setStrokeJoin(Paint.Join.MITER);
            colorTone1 = new newColor(getResources().getColor(R.color.frag6x11));
            circleShaderColors[0] = getResources().getColor(R.color.frag6x11);

            myPaint2 = new Paint(myPaint1); //outer ring
            myPaint2.setColor(getResources().getColor(R.color.frag6x12));
            myPaint2.setStrokeWidth(largeLineWidth);
            myPaint2.setStyle(Paint.Style.STROKE);
            colorTone2 = new newColor(getResources().getColor(R.color.frag6x12));
            circleShaderColors[1] = getResources().getColor(R.color.frag6x12);

            myPaint3 = new Paint(myPaint1); //inner ring
            myPaint3.setColor(getResources().getColor(R.color.frag6x13));
            myPaint3.setStyle(Paint.Style.STROKE);
            myPaint3.setStrokeWidth(standardLineWidth);
            colorTone3 = new newColor(getResources().getColor(R.color.frag6x13));
            circleShaderColors[2] = getResources().getColor(R.color.frag6x13);

            //fade ring
            myPaint4 = new Paint(myPaint1); //fading ring
            myPaint4.setColor(getResources().getColor(R.color.frag6x14));
            myPaint4.setStyle(Paint.Style.STROKE);
            myPaint4.setStrokeWidth(standardLineWidth);
            colorTone4 = new newColor(getResources().getColor(R.color.frag6x14));

            // Level 1 with displayCircle true makes the slot active for both the worker and
            // onDraw.
            processLevel = 1;
            processCount = 0;
            displayCircle = true;
        }

        protected Paint getPaint1() {
            return myPaint1;
        }

        protected Paint getPaint2() {
            return myPaint2;
        }

        protected Paint getPaint3() {
            return myPaint3;
        }

        protected Paint getPaint4() {
            return myPaint4;
        }

        protected newColor getColor1() {
            return colorTone1;
        }

        protected newColor getColor2() {
            return colorTone2;
        }

        protected newColor getColor3() {
            return colorTone3;
        }

        protected newColor getColor4() {
            return colorTone4;
        }

        protected int getBaseColor1() {
            return colorTone1.getColor();
        }

        protected int getBaseColor2() {
            return colorTone2.getColor();
        }

        protected int getBaseColor3() {
            return colorTone3.getColor();
        }

        protected void refreshColor1() {
            myPaint1.setColor(colorTone1.getColor());
            circleShaderColors[0] = colorTone1.getColor();
        }

        protected void refreshColor2() {
            myPaint2.setColor(colorTone2.getColor());
            circleShaderColors[1] = colorTone2.getColor();
        }

        protected void refreshColor3() {
            myPaint3.setColor(colorTone3.getColor());
            circleShaderColors[2] = colorTone3.getColor();
        }

        /**
         * Tone 4 colors only the outline that onDraw draws around the disc.
         */
        protected void refreshColor4() {
            myPaint4.setColor(colorTone4.getColor());
        }

        protected int getProcessLevel() {
            return processLevel;
        }

        protected void setProcessLevel(int level) {
            processLevel = level;
        }

        protected int getProcessCount() {
            return processCount;
        }

        protected void setProcessCount(int count) {
            processCount = count;
        }

        protected boolean getDisplayCircle() {
            return displayCircle;
        }

        protected void setDisplayCircle(boolean display) {
            displayCircle = display;
        }

        /**
         * Returns the array itself, not a copy, so refreshColor changes show in the next gradient
         * onDraw builds.
         */
        protected int[] getCircleShaderColors() {
            return circleShaderColors;
        }
    }
}
