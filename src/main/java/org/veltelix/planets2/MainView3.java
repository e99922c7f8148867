/*
 * Custom Android view that animates a screen-art sequence: a double border of lines grows in from
 * the screen edges, then a grid of small circles grows, orbits its centre points and shrinks while
 * larger rings pulse between them, and short taps add circles that grow and fade. Worker tasks on
 * a four-thread pool sleep for a delay and post Messages whose arg1 names a step. The Handler,
 * built on the constructing thread, applies each step to the shared static PathItem, CircleItem
 * and TouchScreenCircleItem arrays and invalidates the view, and onDraw paints whatever state
 * those arrays hold. Each worker loops on a static stage counter that the Handler or onDraw
 * advances when a step finishes, so workers and Handler must agree on stage numbers.
 * onScreenDrawFrame must run first because it builds the lines and all 83 circles, and the circle
 * sequence is started by the Handler once every line has grown past a quarter of its length.
 */
package org.veltelix.planets2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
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
 * Most animation state is static, so it is shared by every instance. Each constructor replaces the
 * arrays, the Handler and the pool, so the workers and setAnimateOff act on whichever view was
 * built last.
 */
public class MainView3 extends View {

    // circle Type
    private static final int CIRCLE_TYPE_1 = 1; // outer circle
    private static final int CIRCLE_TYPE_2 = 2; // smaller inner circle
    /**
     * onDraw draws no type-3 point; each one anchors four orbiters of types 1 and 2 and supplies
     * their orbit centre and distance.
     */
    private static final int CIRCLE_TYPE_3 = 3; // centre points
    private static final int CIRCLE_TYPE_4 = 4; // large moon circles
    private static final int CIRCLE_TYPE_6 = 6; // touch screen circle

    // Handler Messages
    private static final int REFRESH_PATH = 200;
    /**
     * The Handler's guard compares arg1 with REFRESH_TOUCH_SCREEN_CIRCLE, so any new stage message
     * needs a value under 701 to stay gated, and any new touch message must be 701 or above.
     */
    private static final int REFRESH_CIRCLE = 300;
    private static final int RESET_CIRCLE_END = 301;
    private static final int MOVE_CIRCLE = 302;
    private static final int SHRINK_MAJOR_CIRCLE = 303;
    private static final int SHRINK_MINOR_CIRCLE = 304;
    private static final int REFRESH_MINOR_CIRCLE = 305;
    private static final int RESET_CIRCLE_START = 306;
    private static final int REFRESH_LARGE_CIRCLE = 307;
    private static final int REFRESH_INNER_CIRCLE = 308;
    private static final int START_ANIMATION3 = 309;
    private static final int START_ANIMATION4 = 310;
    private static final int RESET_INNER_CIRCLE = 311;

    /**
     * Touch messages carry the slot index, 0 to 39, in arg2.
     */
    private static final int REFRESH_TOUCH_SCREEN_CIRCLE = 701;
    private static final int PAUSE_TOUCH_SCREEN_CIRCLE = 702;
    private static final int FADE_TOUCH_SCREEN_CIRCLE = 703;

    /**
     * Static finals are computed once, when the class initialises, from the density at that
     * moment. The int fields compile only because getDensity() yields an integer type, so the
     * radii are whole pixels; e.g. density 3 gives RADIUS_END 84 and LARGE_RADIUS_END 126.
     */
    private static final float RADIUS_END = 28 * MyImageMap.getDensity();
    private static final int RADIUS_START = 0;
    private static final float MINOR_RADIUS_END = 22 * MyImageMap.getDensity();
    private static final int LARGE_RADIUS_END = 42 * MyImageMap.getDensity();
    private static final int TOUCH_SCREEN_RADIUS_END = 40 * MyImageMap.getDensity();

    /**
     * Size of the touch-circle pool; a tap while all 40 slots are displayed adds no circle.
     */
    private static final int NO_TOUCH_SCREENS = 40;

    // Depth ratio of the Lines
    private static final int DEPTH_RATIO = 7;

    private static final String TAG = "MainView3";

    // This collection defines the lines that make up the screen frame
    private static PathItem[] mPathItem;

    // This collection defines the circles that make up the orbiting planets
    private static CircleItem[] mCircleItem;

    // This collection defines the circles that make up the user's touch events
    private static TouchScreenCircleItem[] mTouchScreenCircle;

    /**
     * myPaintCircle is rebuilt for each touch circle on each onDraw pass; the other paints here
     * are built once by setupColor.
     */
    private Paint myPaintLine, myPaintCircle, myPaintCircleLarge;
    /**
     * Row 0 paints fill and stroke, rows 1 and 2 only stroke. setupColor assigns columns 0 to 5;
     * onDraw uses columns 0 to 3 of row 0 for type-2 circles, chosen by screen loop, and column 4
     * of every row for type-1 circles and their rings.
     */
    private Paint[][] myPaint = new Paint[3][DEPTH_RATIO];
    private Paint myPaintLargeCircle;
    private Paint myPaintCircleOrangeTop, myPaintCircleWhite2;
    private Paint myPaintCircleYellow1, myPaintCircleYellow2, myPaintCircleYellow3;

    // draw frame
    private boolean mDrawCircle = false;
    /**
     * mDrawFrame and mDrawCircle gate the two animation layers in onDraw and are cleared by
     * onAttachedToWindow and restoreBlankCanvas; mDrawTouchScreen is set by startTouchScreen and
     * cleared only by stopTouchScreen.
     */
    private boolean mDrawFrame = false;
    private boolean mDrawTouchScreen = false;

    // Animation threads
    private static boolean mAnimate1 = false; // line
    /**
     * Each flag keeps one worker loop alive. A worker sets its flag when it starts and clears it
     * after its last stage; setAnimateOff clears flags 1 to 4 but leaves mAnimate5 to the touch
     * worker.
     */
    private static boolean mAnimate2 = false; // dots
    private static boolean mAnimate3 = false; // large satellites +
    private static boolean mAnimate4 = false; // large satellites -
    private static boolean mAnimate5 = false; // touch screen

    /**
     * Latches once per frame run so REFRESH_PATH starts the circle sequence a single time; the
     * frame worker clears it when it begins.
     */
    private static boolean mStartCircleAnimation = false;

    // Pause main screen flag
    private static boolean mPauseMain = false;

    // Cycle counters
    private static int mCycleStage1;
    /**
     * mCycleStage1 to mCycleStage4 are the stage counters of the frame, circle, large-circle and
     * inner-ring workers. mScreenLoop counts passes through circle stages 2 to 9 and picks the
     * inner colour; mMoveCount counts MOVE_CIRCLE messages posted in the current pass.
     */
    private static int mCycleStage2;
    private static int mCycleStage3;
    private static int mCycleStage4;
    private static int mScreenLoop = 1;
    private static int mMoveCount;

    // Constants used when generating the margins around the screen
    private final float MARGIN = 10;
    private final float WIDTH_MARGIN_P = 20;
    private final float HEIGHT_MARGIN_P = 72;
    private final float WIDTH_MARGIN_L = 140;
    private final float HEIGHT_MARGIN_L = 20;
    private final int START_ALPHA = 10;
    /**
     * Extra height removed in landscape, in dp, scaled by density in the constructor.
     */
    private final int HEIGHT_ADJUSTMENT = 8;

    // the width and height of the current screen
    private static int mScreenWidth;
    /**
     * Drawable area in pixels after removing the bars, with width and height already swapped for
     * landscape; onScreenDrawFrame lays out every line and circle from these two values.
     */
    private static int mScreenHeight;

    // Fixed thread pool
    private static ExecutorService service;

    // canvas cancel flag
    private static boolean mCancelAnimation = false;

    // Raw position of the last touch event
    private float gStartRawX;
    private float gStartRawY;

    // Creates a handler to respond and receive messages passed between the main UI and
    // other worker threads.
    static Handler mHandlerThread1;

/*****************************************************************************************
 * When class is instantiated, create the collections and Paint objects used to draw the
 * custom elements.  Then create a handler to respond to messages passed from external
 * threads, which adjust the display parameters.
 *****************************************************************************************/
    public MainView3(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Array sizes match the layout exactly: onScreenDrawFrame writes path slots 0 to 19 and 83
        // circles, 15 centre points with four orbiters each (75) plus 8 large circles, so changing
        // the grid means changing these sizes. Being static, the arrays replace those of any
        // earlier view.
        mPathItem = new PathItem[20];
        mCircleItem = new CircleItem[83];
        mTouchScreenCircle = new TouchScreenCircleItem[NO_TOUCH_SCREENS];

        // Define color scheme
        setupColor();

        mCancelAnimation = false;

        // Both orientations read the same MyImageMap sizes; landscape uses the stored height as
        // width and the stored width as height. E.g. stored width 1080, height 1920, action bar
        // 112, status bar 48 and density 2 give 1920 by 1080 - (112 + 48 + 16) = 904.
        if (MyImageMap.getLandscape()) {
            // Landscape
            mScreenWidth = MyImageMap.getScreenHeight();
            mScreenHeight = MyImageMap.getScreenWidth() -
                    (MyImageMap.getActionBarHeight() + MyImageMap.getStatusBarHeight() +
                            (HEIGHT_ADJUSTMENT * MyImageMap.getDensity()));
        } else {
            // Portrait
            mScreenWidth = MyImageMap.getScreenWidth();
            // With the same figures in portrait: 1080 by 1920 - 160 = 1760.
            mScreenHeight = MyImageMap.getScreenHeight() -
                    (MyImageMap.getActionBarHeight() + MyImageMap.getStatusBarHeight());
        }

        // On API level 18 and below the view is rendered in a software layer rather than through
        // hardware acceleration.
        if (Build.VERSION.SDK_INT <= 18) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Pre-define the user touch screen circles
        for (int i = 0; i < NO_TOUCH_SCREENS; i++) {
            // Every slot is created up front, idle, with the touch end radius, so the touch code
            // can index all 40 without null checks; a slot becomes live only through updateCircle.
            mTouchScreenCircle[i] = new TouchScreenCircleItem(0f, 0f, 0f, TOUCH_SCREEN_RADIUS_END, CIRCLE_TYPE_6);
        }

        // The no-argument Handler binds to the Looper of the thread running the constructor, so
        // when the view is built on the UI thread all array updates and invalidate calls run
        // there, one message at a time in posting order.
        mHandlerThread1 = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);

                // Frame and circle messages are only processed while the frame or circle animation
                // is running. Touch-screen messages come from the touch worker alone, which ends
                // only once they have stepped its circles through.
                if (!(mAnimate1 || mAnimate2) && msg.arg1 < REFRESH_TOUCH_SCREEN_CIRCLE) {
                    return;
                }

                // Most stage cases check the current stage first. Workers keep posting until the
                // handler advances the stage, and copies still queued after that do nothing.
                switch (msg.arg1) {
                    // Extends every unfinished line by one 10 px step; finished lines keep their
                    // full segment.
                    case REFRESH_PATH:
                        for (int j = 0; j < mPathItem.length; j++) {
                            if (mPathItem[j] != null) {
                                if (!mPathItem[j].getCompleted())
                                    mPathItem[j].setNewPath();
                            }
                        }

                        // The circle sequence starts when every line has grown past its check
                        // point, a quarter of its length because calcLinePath passes type 1; e.g.
                        // a 400 px line passes at its 11th step, 110 > 100. The lines keep growing
                        // afterwards, since REFRESH_PATH is still admitted while mAnimate1 or
                        // mAnimate2 is set.
                        if (!mStartCircleAnimation) {
                            boolean lineCompleted = true;
                            for (int j = 0; j < mPathItem.length; j++) {
                                if (mPathItem[j] != null) {
                                    if (!mPathItem[j].checkBreakPoint())
                                        lineCompleted = false;
                                }
                            }

                            if (lineCompleted) {
                                // Set before onScreenDrawCircle so that later REFRESH_PATH
                                // messages skip this check and cannot start a second circle
                                // worker.
                                mStartCircleAnimation = true;
                                onScreenDrawCircle();
                            }
                        }

                        // cycle animation for main screen part 1
                        // - line drawn around the screen
                        refreshCanvas();
                        break;
                    // Stage 1 of the circle worker: each message grows every unfinished type-1
                    // circle by 1 px. When none is unfinished the stage becomes 2, which releases
                    // the worker's first loop and makes it post START_ANIMATION3.
                    case REFRESH_CIRCLE:
                        if (mCycleStage2 == 1) {
                            boolean drawCircleComplete = true;
                            for (int j = 0; j < mCircleItem.length; j++) {
                                if (mCircleItem[j].getCircleType() == CIRCLE_TYPE_1) {
                                    if (!mCircleItem[j].getCompleted()) {
                                        mCircleItem[j].setRadius(mCircleItem[j].getRadius() + 1);
                                        drawCircleComplete = false;
                                    }
                                }
                            }
                            if (drawCircleComplete) {
                                mCycleStage2++;
                            }

                            // cycle animation of second part of main screen which draws the
                            // large orbiting planet
                            refreshCanvas();
                        }
                        break;
                    // Posted at stage 8 and applied without a stage check: type-2 circles are
                    // reset with radius 0 and the large type-4 circles with LARGE_RADIUS_END,
                    // before the next pass regrows the orbiters at stage 2 or the final shrink
                    // runs at stage 9.
                    case RESET_CIRCLE_START:
                        int radius = RADIUS_START;
                        for (int j = 0; j < mCircleItem.length; j++) {
                            if (mCircleItem[j].getCircleType() == CIRCLE_TYPE_2) {
                                mCircleItem[j].resetCompleted(radius);
                            }
                            if (mCircleItem[j].getCircleType() == CIRCLE_TYPE_4) {
                                mCircleItem[j].resetCompleted(LARGE_RADIUS_END);
                            }
                        }
                        break;
                    // Driven by the startAnimation3 worker: grows each unfinished type-4 circle by
                    // 1 px through setLargeRadius, with LARGE_RADIUS_END as the limit, and ends
                    // that worker by moving mCycleStage3 to 2.
                    case REFRESH_LARGE_CIRCLE:
                        if (mCycleStage3 == 1) {
                            boolean drawCircleComplete = true;
                            for (int j = 0; j < mCircleItem.length; j++) {
                                if (mCircleItem[j].getCircleType() == CIRCLE_TYPE_4) {
                                    if (!mCircleItem[j].getCompleted()) {
                                        mCircleItem[j].setLargeRadius(mCircleItem[j].getRadius() + 1, LARGE_RADIUS_END);
                                        drawCircleComplete = false;
                                    }
                                }
                            }
                            if (drawCircleComplete) {
                                mCycleStage3++;
                            }
                            refreshCanvas();
                        }
                        break;
                    // Posted once per circle run, right after stage 1 ends; starts the
                    // large-circle worker, which waits 2 s before growing the rings.
                    case START_ANIMATION3:
                        startAnimation3();
                        break;
                    // Grows the inner ring of each type-4 circle by 1 px until it reaches
                    // LARGE_RADIUS_END, testing the inner radius itself rather than a completed
                    // flag; at density 2 the limit is 84 px, so growing from 0 takes 84 steps
                    // before mCycleStage4 becomes 2.
                    case REFRESH_INNER_CIRCLE:
                        if (mCycleStage4 == 1) {
                            boolean drawCircleComplete = true;
                            for (int j = 0; j < mCircleItem.length; j++) {
                                if (mCircleItem[j].getCircleType() == CIRCLE_TYPE_4) {
                                    if (mCircleItem[j].getInnerRadius() < LARGE_RADIUS_END) {
                                        mCircleItem[j].setInnerRadius(mCircleItem[j].getInnerRadius() + 1, LARGE_RADIUS_END);
                                        drawCircleComplete = false;
                                    }
                                }
                            }
                            if (drawCircleComplete) {
                                mCycleStage4++;
                            }
                            refreshCanvas();
                        }
                        break;
                    // Posted at stage 3 of every pass, so the inner-ring pulse repeats once per
                    // screen loop.
                    case START_ANIMATION4:
                        // trigger animation to grow the inner circle of the large satellite
                        startAnimation4();
                        break;
                    // Posted by the inner-ring worker as it ends; collapsing every inner ring to 0
                    // hides it, because onDraw draws the ring only above 0, and lets the next pass
                    // grow it again.
                    case RESET_INNER_CIRCLE:
                        for (int j = 0; j < mCircleItem.length; j++) {
                            if (mCircleItem[j].getCircleType() == CIRCLE_TYPE_4) {
                                mCircleItem[j].setInnerRadius(0f, LARGE_RADIUS_END);
                            }
                        }
                        break;
                    // Stage 4: each message turns every type-1 and type-2 circle one degree
                    // further, clockwise, around its parent centre point. The worker raises
                    // mMoveCount before posting, so the Handler advances the stage after at most
                    // 90 processed moves, a quarter turn when it keeps pace with the worker.
                    case MOVE_CIRCLE:
                        if (mCycleStage2 == 4) {
                            for (int j = 0; j < mCircleItem.length; j++) {
                                if (mCircleItem[j].getCircleType() == CIRCLE_TYPE_1 || mCircleItem[j].getCircleType() == CIRCLE_TYPE_2) {
                                    mCircleItem[j].setDegrees(mCircleItem[j].getDegrees() + 1.0);

                                    // Orbit centre and distance come from the parent centre point;
                                    // those points are built with time, the offset at which the
                                    // orbiters were first placed, as their fourth constructor
                                    // argument.
                                    Point newXY = calcPointInCircle(j,
                                            mCircleItem[mCircleItem[j].getParentNo()].getXPointStart(),
                                            mCircleItem[mCircleItem[j].getParentNo()].getYPointStart(),
                                            mCircleItem[mCircleItem[j].getParentNo()].getEndRadius(),
                                            mCircleItem[j].getDegrees());

                                    // calcPointInCircle returns whole pixels, so each step lands
                                    // on a rounded position.
                                    mCircleItem[j].setXPoint(newXY.x);
                                    mCircleItem[j].setYPoint(newXY.y);
                                }
                            }

                            if (mMoveCount >= 90) {
                                mCycleStage2++;
                            }
                            refreshCanvas();
                        }
                        break;
                    // Stage 9 of the final pass only: shrinks type-1 and type-4 circles 1 px per
                    // message until all of them report completed, which relies on the
                    // resetCompleted calls made by RESET_CIRCLE_END and RESET_CIRCLE_START; the
                    // stage then becomes 10 and the worker's shrink loop exits.
                    case SHRINK_MAJOR_CIRCLE:
                        if (mCycleStage2 == 9) {
                            boolean drawCircleComplete = true;
                            for (int j = 0; j < mCircleItem.length; j++) {
                                if (mCircleItem[j].getCircleType() == CIRCLE_TYPE_1) {
                                    if (!mCircleItem[j].getCompleted()) {
                                        mCircleItem[j].setRadius(mCircleItem[j].getRadius() - 1);
                                        drawCircleComplete = false;
                                    }
                                }
                                if (mCircleItem[j].getCircleType() == CIRCLE_TYPE_4) {
                                    if (!mCircleItem[j].getCompleted()) {
                                        mCircleItem[j].setLargeRadius(mCircleItem[j].getRadius() - 1, LARGE_RADIUS_END);
                                        drawCircleComplete = false;
                                    }
                                }
                            }
                            if (drawCircleComplete) {
                                mCycleStage2++;
                            }

                            refreshCanvas();
                        }
                        break;
                    // Stage 7: shrinks each unfinished type-2 circle 1 px per message after
                    // RESET_CIRCLE_END reset them with MINOR_RADIUS_END, then moves to stage 8.
                    case SHRINK_MINOR_CIRCLE:
                        if (mCycleStage2 == 7) {
                            boolean drawCircleComplete = true;
                            for (int j = 0; j < mCircleItem.length; j++) {
                                if (mCircleItem[j].getCircleType() == CIRCLE_TYPE_2) {
                                    if (!mCircleItem[j].getCompleted()) {
                                        mCircleItem[j].setRadius(mCircleItem[j].getRadius() - 1);
                                        drawCircleComplete = false;
                                    }
                                }
                            }
                            if (drawCircleComplete) {
                                mCycleStage2++;
                            }

                            refreshCanvas();
                        }
                        break;
                    // Stage 2 of each pass: grows the type-2 circles through setMinorRadius, 1 px
                    // per message, and moves to stage 3 once all are complete.
                    case REFRESH_MINOR_CIRCLE:
                        if (mCycleStage2 == 2) {
                            boolean drawCircleComplete = true;
                            for (int j = 0; j < mCircleItem.length; j++) {
                                if (mCircleItem[j].getCircleType() == CIRCLE_TYPE_2) {
                                    if (!mCircleItem[j].getCompleted()) {
                                        mCircleItem[j].setMinorRadius(mCircleItem[j].getRadius() + 1);
                                        drawCircleComplete = false;
                                    }
                                }
                            }
                            if (drawCircleComplete) {
                                mCycleStage2++;
                            }
                            refreshCanvas();
                        }
                        break;
                    // Stage 6: resets the completed state of the orbiters with each type's full
                    // radius so the shrink stages can run. Unlike the grow stages this case
                    // advances the stage in a single message; the worker repeats it once a second
                    // until that happens.
                    case RESET_CIRCLE_END:
                        if (mCycleStage2 == 6) {
                            for (int j = 0; j < mCircleItem.length; j++) {
                                if (mCircleItem[j].getCircleType() == CIRCLE_TYPE_1) {
                                    mCircleItem[j].resetCompleted(RADIUS_END);
                                }
                                if (mCircleItem[j].getCircleType() == CIRCLE_TYPE_2) {
                                    mCircleItem[j].resetCompleted(MINOR_RADIUS_END);
                                }
                            }

                            mCycleStage2++;
                        }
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
                }
            }
        };

        // Use multi threaded Fixed Thread pool to handle the trigger events from the main UI
        service = Executors.newFixedThreadPool(4);
    }

    // Resets the drawing and animation flags when attached to the window
    @Override
    public void onAttachedToWindow() {
        // Re-attaching hides both animation layers until onScreenDrawFrame or onScreenDrawCircle
        // set their flags again, and lifts any pause; workers that are already running keep going.
        super.onAttachedToWindow();
        mDrawCircle = false;
        mDrawFrame = false;
        mPauseMain = false;
        mCancelAnimation = false;
    }

    // Triggered when entire screen is touched
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // get the action
        int maskedAction = event.getAction() & event.getAction();

        switch (maskedAction) {
            // Down is consumed with true, otherwise the view would not receive the matching
            // ACTION_UP.
            case MotionEvent.ACTION_DOWN:
                gStartRawX = event.getRawX();
                gStartRawY = event.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
                // The duration is truncated to whole seconds, so sec < 1 accepts any press under
                // 1000 ms; e.g. 999 ms gives 0 and 1000 ms gives 1.
                long timeDiff = event.getEventTime() - event.getDownTime();
                long sec = TimeUnit.MILLISECONDS.toSeconds(timeDiff);

                if (sec < 1) {
                    // Screen touched for less than one second
                    float xPos = event.getX();
                    float yPos = event.getY();
                    gStartRawX = event.getRawX();
                    gStartRawY = event.getRawY();

                    // find empty touchscreen circle object
                    for (int i = 0; i < NO_TOUCH_SCREENS; i++) {
                        // Takes the first slot not on display; if all 40 are showing, the tap adds
                        // no circle but still reaches the worker check below.
                        if (!mTouchScreenCircle[i].getDisplayCircle()) {
                            // updateCircle rebuilds the slot's colours and puts it at process
                            // level 1, the level the touch worker grows.
                            mTouchScreenCircle[i].updateCircle(xPos, yPos, TOUCH_SCREEN_RADIUS_END);
                            break;
                        }
                    }

                    // mAnimate5 is set by the worker only once it runs, and the worker ends itself
                    // when a turn finds no slot at levels 1 to 3, so a later tap starts a new one.
                    if (!mAnimate5) {
                        // start touch screen animation
                        startTouchScreen();
                    }
                }
                return true;
        }

        return true;
    }


    /***************************************************************************************
     * This function will draw the lines around the perimeter of the screen.
     * Internally the lines are generated by call calcLinePath.
     ***************************************************************************************/
    public void onScreenDrawFrame() {
        // Screen boundary
        int screenWidth = mScreenWidth;
        // Example for a 720 by 1200 area at density 2: the outer border sits MARGIN, 20 px, inside
        // the edges, with corners (20, 20) and (700, 1180); the inner border sits DEPTH_RATIO
        // times that, 140 px, with corners (140, 140) and (580, 1060).
        int screenHeight = mScreenHeight;

        // Draw margin around screen
        float topMostLeft = 1 * (MARGIN * MyImageMap.getDensity());
        float topMostRight = screenWidth - (1 * (MARGIN * MyImageMap.getDensity()));
        // Integer division: an odd width such as 721 puts the meeting point at 360.
        float topMostCentre = screenWidth / 2;
        float bottomMostLeft = (1 * (MARGIN * MyImageMap.getDensity()));
        float bottomMostRight = screenWidth - (1 * (MARGIN * MyImageMap.getDensity()));
        float bottomMostCentre = screenWidth / 2;
        float topMostTop = 1 * (MARGIN * MyImageMap.getDensity());
        float leftMostLeft = (MARGIN * MyImageMap.getDensity());
        float leftMostCentre = screenHeight / 2;
        float rightMostRight = screenWidth - (MARGIN * MyImageMap.getDensity());
        float rightMostCentre = screenHeight / 2;
        float bottomMostBottom = screenHeight - (MARGIN * MyImageMap.getDensity());

        // top most line
        calcLinePath(0, topMostLeft, topMostTop, topMostCentre, topMostTop);
        // Each side is two lines that start at its corners and grow toward its midpoint, so both
        // halves grow at once and meet in the middle; the first argument is the mPathItem slot.
        // Slots 16 to 19 are diagonals from the inner corners out to the outer corners.
        calcLinePath(1, topMostRight, topMostTop, topMostCentre, topMostTop);

        // leftmost line
        calcLinePath(2, leftMostLeft, topMostTop, leftMostLeft, leftMostCentre);
        calcLinePath(3, leftMostLeft, bottomMostBottom, leftMostLeft, leftMostCentre);

        // bottom most line
        calcLinePath(4, bottomMostRight, bottomMostBottom, bottomMostCentre, bottomMostBottom);
        calcLinePath(5, bottomMostLeft, bottomMostBottom, bottomMostCentre, bottomMostBottom);

        // rightmost line
        calcLinePath(6, rightMostRight, bottomMostBottom, rightMostRight, rightMostCentre);
        calcLinePath(7, rightMostRight, topMostTop, rightMostRight, rightMostCentre);

        // Draw inner border
        // top most line
        float topMostLeftLine = (DEPTH_RATIO * (MARGIN * MyImageMap.getDensity()));
        float topMostRightLine = screenWidth - (DEPTH_RATIO * (MARGIN * MyImageMap.getDensity()));
        float topMostCentreLine = screenWidth / 2;
        calcLinePath(8, topMostLeftLine, topMostLeftLine, topMostCentreLine, topMostLeftLine);
        calcLinePath(9, topMostRightLine, topMostLeftLine, topMostCentreLine, topMostLeftLine);

        // leftmost line
        float leftMostLeftLine = (DEPTH_RATIO * (MARGIN * MyImageMap.getDensity()));
        float leftMostCentreLine = screenHeight / 2;
        calcLinePath(10, leftMostLeftLine, topMostLeftLine, leftMostLeftLine, leftMostCentreLine);

        float leftMostLeftLine2 = (DEPTH_RATIO * (MARGIN * MyImageMap.getDensity()));
        float bottomMostBottomLine2 = screenHeight - (DEPTH_RATIO * (MARGIN * MyImageMap.getDensity()));
        calcLinePath(11, leftMostLeftLine2, bottomMostBottomLine2, leftMostLeftLine2, leftMostCentreLine);

        // bottom most line
        float rightMostBottomLine = screenWidth - (DEPTH_RATIO * (MARGIN * MyImageMap.getDensity()));
        float bottomMostBottomLine = screenHeight - (DEPTH_RATIO * (MARGIN * MyImageMap.getDensity()));
        calcLinePath(12, rightMostBottomLine, bottomMostBottomLine, topMostCentreLine, bottomMostBottomLine);
        calcLinePath(13, topMostLeftLine, bottomMostBottomLine, topMostCentreLine, bottomMostBottomLine);

        // rightmost line
        float bottomMostBottomLine2B = screenHeight - (DEPTH_RATIO * (MARGIN * MyImageMap.getDensity()));
        float rightMostRightLine = screenWidth - (DEPTH_RATIO * (MARGIN * MyImageMap.getDensity()));
        float rightMostCentreLine2 = screenHeight / 2;
        calcLinePath(14, rightMostRightLine, bottomMostBottomLine2B, rightMostRightLine, rightMostCentreLine2);
        calcLinePath(15, rightMostRightLine, topMostLeftLine, rightMostRightLine, rightMostCentreLine2);

        // diagonals
        // top left
        calcLinePath(16, topMostLeftLine, topMostLeftLine, topMostLeft, topMostTop);

        // top right
        calcLinePath(17, rightMostRightLine, topMostLeftLine, topMostRight, topMostTop);

        // bottom left
        calcLinePath(18, topMostLeftLine, bottomMostBottomLine, leftMostLeft, bottomMostBottom);

        // bottom right
        calcLinePath(19, rightMostRightLine, bottomMostBottomLine, rightMostRight, bottomMostBottom);


        // now to draw circles along the lines.  First calculate the points
        float widthScreen = mScreenWidth;
        float heightScreen = mScreenHeight;
        float width, time, widthBetween, heightBetween, startPoint;
        float centreX, centreY, prevCentreX, prevCentreY;
        float startRadius = RADIUS_START;

        // width is 140 dp in both orientations; together with timeAdj it sets startPoint, the
        // inset of the first and last rows of centre points in portrait, or columns in landscape.
        width = WIDTH_MARGIN_L * MyImageMap.getDensity();
        // Integer division by 20; e.g. a width of 720 gives 36.
        int timeAdj = mScreenWidth / 20;

        // distance of the orbiting circles from their centre point
        if (MyImageMap.getLandscape()) {
            // time is both the orbit distance and the offset at which the four orbiters are first
            // placed: one fourteenth of the dimension spanned by the three centre points, by
            // integer division; e.g. 720 / 14 = 51.
            time = mScreenHeight / 14;
        } else {
            time = mScreenWidth / 14;
        }

        // Example, portrait 720 by 1200 at density 2: startPoint = 20 + (280 + 36) / 2 = 178 and
        // heightBetween = (1200 - 356) / 4 = 211, so the five rows sit at y 178, 389, 600, 811 and
        // 1022, the last one 178 px from the bottom.
        startPoint = topMostLeft + ((width + timeAdj) / 2);
        widthBetween = (widthScreen - (startPoint * 2)) / 4;
        heightBetween = (heightScreen - (startPoint * 2)) / 4;

        int count = 0;

        // Place a 5 x 3 grid of centre points.  Each centre point gets four orbiting circles
        // and, between neighbouring centre points, a large circle.
        for (int j = 0; j < 5; j++) {
            for (int k = 0; k < 3; k++) {
                // The three centre points across sit at 3, 7 and 11 fourteenths, since (3 * (k +
                // 1)) + k = 4k + 3; with a width of 720 that is x 153, 357 and 561.
                if (MyImageMap.getLandscape()) {
                    centreY = (mScreenHeight / 14) * ((3 * (k + 1)) + k);
                    centreX = (j * widthBetween) + startPoint;
                } else {
                    centreX = ((3 * (k + 1)) + k) * (mScreenWidth / 14);
                    centreY = (j * heightBetween) + startPoint;
                }

                // This centre point's index is stored as the parent of the four orbiters created
                // just below, and MOVE_CIRCLE reads it back.
                int parentNo = count;
                mCircleItem[count] = new CircleItem(centreX, centreY, startRadius, time, CIRCLE_TYPE_3);
                count++;
                // Large circles are added only where j and k are both above 0, at the midpoint
                // between this centre point and the one a row and a column back, 4 times 2 = 8 in
                // all; e.g. portrait centres (357, 389) and (153, 178) give (255, 283.5).
                if (j > 0) {
                    if (k > 0) {
                        if (MyImageMap.getLandscape()) {
                            prevCentreX = (j - 1) * widthBetween + startPoint;
                            prevCentreY = ((3 * k) + (k - 1)) * (mScreenHeight / 14);
                        } else {
                            prevCentreX = ((3 * k) + (k - 1)) * (mScreenWidth / 14);
                            prevCentreY = (j - 1) * heightBetween + startPoint;
                        }
                        mCircleItem[count] = new CircleItem((prevCentreX + ((centreX - prevCentreX) / 2)),
                                (prevCentreY + ((centreY - prevCentreY) / 2)), startRadius, LARGE_RADIUS_END, CIRCLE_TYPE_4);
                        count++;
                    }
                }

                // Each centre point gets two type-1 and two type-2 orbiters on opposite sides,
                // followed by the parent index and an angle of 0, 90, 180 or 270: in landscape
                // type 1 sits above and below and type 2 left and right, in portrait the other way
                // round.
                if (MyImageMap.getLandscape()) {
                    mCircleItem[count] = new CircleItem(centreX, centreY - time, startRadius, CIRCLE_TYPE_1, parentNo, 0);
                    count++;
                    mCircleItem[count] = new CircleItem(centreX, centreY + time, startRadius, CIRCLE_TYPE_1, parentNo, 180);
                    count++;
                    mCircleItem[count] = new CircleItem(centreX - time, centreY, startRadius, CIRCLE_TYPE_2, parentNo, 270);
                    count++;
                    mCircleItem[count] = new CircleItem(centreX + time, centreY, startRadius, CIRCLE_TYPE_2, parentNo, 90);
                    count++;
                } else {
                    mCircleItem[count] = new CircleItem(centreX - time, centreY, startRadius, CIRCLE_TYPE_1, parentNo, 90);
                    count++;
                    mCircleItem[count] = new CircleItem(centreX + time, centreY, startRadius, CIRCLE_TYPE_1, parentNo, 270);
                    count++;
                    mCircleItem[count] = new CircleItem(centreX, centreY - time, startRadius, CIRCLE_TYPE_2, parentNo, 180);
                    count++;
                    mCircleItem[count] = new CircleItem(centreX, centreY + time, startRadius, CIRCLE_TYPE_2, parentNo, 0);
                    count++;
                }
            }
        }

        // yes the complete frame is ready to be drawn
        mDrawFrame = true;

        // start animation thread to draw out the frame - animate 1
        service.execute(new Runnable() {
            // Frame worker: after a 4 s wait it posts REFRESH_PATH every getSpeed(1) ms while at
            // stage 1, and stops when onDraw has moved mCycleStage1 to 2. While paused it only
            // sleeps 1 s per turn.
            public void run() {
                // flag to confirm if screen art displays
                mStartCircleAnimation = false;

                // instantiate animation stage counter
                mAnimate1 = true;
                mCycleStage1 = 1;

                try {
                    // mDrawFrame is already set during this wait, but the drawn segments are still
                    // empty, so no line shows yet.
                    Thread.sleep(4000);  // wait four seconds before drawing the screen
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                }

                while (mAnimate1) {
                    if (!mPauseMain) {
                        switch (mCycleStage1) {
                            case 1:
                                try {
                                    Thread.sleep(MyImageMap.getSpeed(1));
                                    Message msg = new Message();
                                    msg.arg1 = REFRESH_PATH;
                                    mHandlerThread1.sendMessage(msg);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }
                                break;
                            case 2:
                                // Stage 2 is set by onDraw, not by the Handler, once a draw pass
                                // finds every line complete.
                                mAnimate1 = false;
                                break;
                        }
                    } else {
                        try { // pause 1 second duration and repeat loop
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            }
        });
    }

    /**
     * Called from the Handler once all lines pass their check point. It needs onScreenDrawFrame to
     * have filled all 83 circle slots, because onDraw and the Handler read every slot without null
     * checks once mDrawCircle is set. The worker walks mCycleStage2 from 1 upward, runs stages 2
     * to 8 eight times, then shrinks everything and clears mAnimate2.
     */
    public void onScreenDrawCircle() {
        mDrawCircle = true;

        service.execute(new Runnable() {
            public void run() {
                mAnimate2 = true;
                // Reset at each start so a new run begins at loop 1, colour column 0 and a zero
                // move count.
                mScreenLoop = 1;
                mCycleStage2 = 1;
                mMoveCount = 0;

                // Draw white circle on top of the yellow dots to form the next part of the animation
                while (mCycleStage2 == 1) {
                    // Stage 1 has its own loop because it ends with the one-off START_ANIMATION3
                    // post; the Handler moves the stage to 2 when every type-1 circle is full.
                    if (!mPauseMain) {
                        try {
                            Thread.sleep(MyImageMap.getSpeed(8));
                            Message msg = new Message();
                            msg.arg1 = REFRESH_CIRCLE;
                            mHandlerThread1.sendMessage(msg);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    } else {
                        try { // pause and repeat loop
                            Thread.sleep(MyImageMap.getSpeed(11));
                        } catch (InterruptedException e1) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }

                // trigger animation to represent large satellite circles
                Message msg = new Message();
                msg.arg1 = START_ANIMATION3;
                mHandlerThread1.sendMessage(msg);

                // Stages 2, 4, 6 and 7 repeat their message until the Handler advances the stage,
                // while stages 3, 5 and 8 advance it here after a delay.
                while (mAnimate2) {
                    if (!mPauseMain) {
                        switch (mCycleStage2) {
                            case 2:
                                // display yellow circles at stop points
                                try {
                                    Thread.sleep(MyImageMap.getSpeed(8));

                                    msg = new Message();
                                    msg.arg1 = REFRESH_MINOR_CIRCLE;
                                    mHandlerThread1.sendMessage(msg);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }
                                break;
                            case 3:
                                try {
                                    Thread.sleep(MyImageMap.getSpeed(12));
                                } catch (InterruptedException e1) {
                                    Thread.currentThread().interrupt();
                                }

                                // trigger animation to represent inner large satellite circles
                                msg = new Message();
                                msg.arg1 = START_ANIMATION4;
                                mHandlerThread1.sendMessage(msg);

                                // Stage 4 starts right after the post, so the inner-ring worker
                                // runs alongside the orbit moves.
                                mCycleStage2++;

                                break;
                            case 4:
                                // Counted before posting, so the Handler compares the count
                                // including this move with 90; it is reset to 0 at the end of each
                                // pass.
                                mMoveCount++;
                                // animating circles in a arc motion from point to point
                                msg = new Message();
                                msg.arg1 = MOVE_CIRCLE;
                                mHandlerThread1.sendMessage(msg);

                                try {
                                    Thread.sleep(MyImageMap.getSpeed(17));
                                } catch (InterruptedException e1) {
                                    Thread.currentThread().interrupt();
                                }

                                break;
                            case 5:
                                try {
                                    Thread.sleep(MyImageMap.getSpeed(13));
                                } catch (InterruptedException e1) {
                                    Thread.currentThread().interrupt();
                                }

                                mCycleStage2++;

                                break;
                            case 6:
                                // circles disappear
                                msg = new Message();
                                msg.arg1 = RESET_CIRCLE_END;
                                mHandlerThread1.sendMessage(msg);

                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e1) {
                                    Thread.currentThread().interrupt();
                                }

                                break;
                            case 7:
                                try {
                                    Thread.sleep(MyImageMap.getSpeed(0));
                                    msg = new Message();
                                    msg.arg1 = SHRINK_MINOR_CIRCLE;
                                    mHandlerThread1.sendMessage(msg);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }
                                break;
                            case 8:
                                try {
                                    Thread.sleep(MyImageMap.getSpeed(7));
                                    msg = new Message();
                                    msg.arg1 = RESET_CIRCLE_START;
                                    mHandlerThread1.sendMessage(msg);

                                } catch (InterruptedException e1) {
                                    Thread.currentThread().interrupt();
                                }

                                // Stage 8 moves on right after posting RESET_CIRCLE_START, which
                                // the Handler applies without a stage check.
                                mCycleStage2++;
                                break;
                            // Reached at stage 9. mScreenLoop starts at 1, so the first seven
                            // increments send the worker back to stage 2 and the eighth, making it
                            // 9, starts the final shrink.
                            default:
                                // Change animation sequence
                                mScreenLoop++;
                                mMoveCount = 0;

                                if (mScreenLoop > 8) {
                                    // Posts SHRINK_MAJOR_CIRCLE every getSpeed(7) ms until the
                                    // Handler moves the stage from 9 to 10.
                                    while (mCycleStage2 == 9) {
                                        try {
                                            Thread.sleep(MyImageMap.getSpeed(7));
                                            msg = new Message();
                                            msg.arg1 = SHRINK_MAJOR_CIRCLE;
                                            mHandlerThread1.sendMessage(msg);

                                        } catch (InterruptedException e1) {
                                            Thread.currentThread().interrupt();
                                        }
                                    }
                                    // With mAnimate2 false the Handler also drops later stage
                                    // messages unless the frame worker is still running.
                                    mAnimate2 = false;
                                } else {
                                    mCycleStage2 = 2;
                                }
                        }
                    } else {
                        try { // pause and repeat loop
                            Thread.sleep(MyImageMap.getSpeed(11));
                        } catch (InterruptedException e1) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            }
        });
    }

    /**
     * True from when the circle worker starts until the final shrink ends or setAnimateOff runs;
     * false before the first worker has started.
     */
    public boolean checkAnimation2() {
        return mAnimate2;
    }

    /*********************************************************************************
     * This function is called every time the view onscreen needs to be refreshed.
     *********************************************************************************/
    @Override
    public void onDraw(Canvas canvas) {

        // Draw frame lines
        if (mDrawFrame) {
            // Each line's grown segment is drawn whole on every pass, because PathItem rebuilds it
            // from length 0 on each step.
            for (int j = 0; j < mPathItem.length; j++) {
                if (mPathItem[j] != null)
                    canvas.drawPath(mPathItem[j].getNewPath(), myPaintLine);
            }
        }

        // Draw orbiting circles
        if (mDrawCircle) {
            // Orbiters of types 1 and 2 are drawn first and the large type-4 rings in a second
            // loop, so the rings sit on top.
            float innerRadiusIncrease;
            int colorId;

            for (int j = 0; j < mCircleItem.length; j++) {
                if (mCircleItem[j].getCircleType() == CIRCLE_TYPE_1 || mCircleItem[j].getCircleType() == CIRCLE_TYPE_2) {
                    float radius = mCircleItem[j].getRadius();

                    // outline circle is slightly larger than the circle itself
                    if (radius > 0f) {
                        // The myPaintCircleOrangeTop outline sits 2 dp outside the circle; e.g. a
                        // 56 px circle at density 2 gets an outline at 60 px.
                        innerRadiusIncrease = radius + (2 * MyImageMap.getDensity());
                    } else {
                        innerRadiusIncrease = 0f;
                    }

                    // colour of the inner circles changes with each screen loop
                    colorId = ((mScreenLoop) - 1) % 4;

                    // colorId is 0, 1, 2, 3 over screen loops 1 to 4, repeats for 5 to 8, and is 0
                    // again for the final shrink at loop 9. It never reaches 4, so the shader set
                    // on the type-2 paint does not touch myPaint[0][4], which type-1 circles use.
                    if (mCircleItem[j].getCircleType() == CIRCLE_TYPE_1) {
                        canvas.drawCircle(mCircleItem[j].getXPoint(), mCircleItem[j].getYPoint(), radius, myPaint[0][4]);
                        canvas.drawCircle(mCircleItem[j].getXPoint(), mCircleItem[j].getYPoint(), innerRadiusIncrease, myPaintCircleOrangeTop);
                    }
                    // Type-2 circles are skipped at radius 0 because RadialGradient requires a
                    // positive radius.
                    if (mCircleItem[j].getCircleType() == CIRCLE_TYPE_2 && radius > 0f) {
                        // A new gradient is built per circle per frame, from myPaintLargeCircle's
                        // colour at the centre to the loop colour at the rim, mirrored beyond.
                        // setShader does not change the colour getColor returns, so the next
                        // circle still reads the plain loop colour.
                        RadialGradient radialGradient = new RadialGradient(mCircleItem[j].getXPoint(), mCircleItem[j].getYPoint(), radius,
                                myPaintLargeCircle.getColor(), myPaint[0][colorId].getColor(), Shader.TileMode.MIRROR);
                        myPaint[0][colorId].setShader(radialGradient);

                        canvas.drawCircle(mCircleItem[j].getXPoint(), mCircleItem[j].getYPoint(), radius, myPaint[0][colorId]);
                        canvas.drawCircle(mCircleItem[j].getXPoint(), mCircleItem[j].getYPoint(), innerRadiusIncrease, myPaintCircleOrangeTop);
                    }

                    // draw background rings
                    if (radius > (11 * MyImageMap.getDensity())) {
                        // Rings 10 dp and 20 dp inside the edge appear once there is room, above
                        // 11 dp and 21 dp of radius; e.g. a full type-1 circle of 28 dp gets rings
                        // of 18 dp and 8 dp. Type-2 circles pass these tests too but draw no ring.
                        float innerDynamicRadius = radius - (10 * MyImageMap.getDensity());
                        if (mCircleItem[j].getCircleType() == CIRCLE_TYPE_1) {
                            canvas.drawCircle(mCircleItem[j].getXPoint(), mCircleItem[j].getYPoint(), innerDynamicRadius, myPaint[1][4]);
                        }

                        if (radius > (21 * MyImageMap.getDensity())) {
                            innerDynamicRadius = radius - (20 * MyImageMap.getDensity());
                            if (mCircleItem[j].getCircleType() == CIRCLE_TYPE_1) {
                                canvas.drawCircle(mCircleItem[j].getXPoint(), mCircleItem[j].getYPoint(), innerDynamicRadius, myPaint[2][4]);
                            }
                        }
                    }
                }
            }

            // draw large circles
            for (int j = 0; j < mCircleItem.length; j++) {
                // Outer and inner rings share myPaintCircleLarge, a 1 dp stroke; the inner ring is
                // skipped while its radius is 0.
                if (mCircleItem[j].getCircleType() == CIRCLE_TYPE_4) {
                    canvas.drawCircle(mCircleItem[j].getXPoint(), mCircleItem[j].getYPoint(), mCircleItem[j].getRadius(), myPaintCircleLarge);

                    if (mCircleItem[j].getInnerRadius() > 0) {
                        canvas.drawCircle(mCircleItem[j].getXPoint(), mCircleItem[j].getYPoint(), mCircleItem[j].getInnerRadius(), myPaintCircleLarge);
                    }
                }
            }

        }

        // Advance the frame stage once every line is complete
        if (mDrawFrame && mCycleStage1 == 1) {
            // Advancing here ties the end of the frame worker to a finished draw: REFRESH_PATH
            // invalidates after each extension, so the pass that sees all 20 lines complete has
            // just drawn them in full.
            boolean lineCompleted = true;
            for (int j = 0; j < mPathItem.length; j++) {
                if (mPathItem[j] != null) {
                    if (!mPathItem[j].getCompleted())
                        lineCompleted = false;
                }
            }
            if (lineCompleted) {
                mCycleStage1++;
            }
        }

        // Draw Touch Screen circles
        if (MyImageMap.getTouchScreen()) {
            // Touch circles draw only while the MyImageMap touch setting is on and
            // startTouchScreen has run since the last stopTouchScreen.
            if (mDrawTouchScreen) {
                for (int k = 0; k < mTouchScreenCircle.length; k++) {
                    if (mTouchScreenCircle[k].getDisplayCircle() && mTouchScreenCircle[k].getRadius() > 0f) {
                        // The slot's three shader colours are spread evenly from centre to rim,
                        // since the positions are null, and clamped; they fade as fadeTouchScreen
                        // lowers each alpha.
                        RadialGradient radialGradient = new RadialGradient(mTouchScreenCircle[k].getXPoint(), mTouchScreenCircle[k].getYPoint(),
                                mTouchScreenCircle[k].getRadius(), mTouchScreenCircle[k].getCircleShaderColors(), null, Shader.TileMode.CLAMP);

                        // A fresh Paint per circle because each carries its own shader;
                        // myPaintCircle holds it only until the next circle replaces it.
                        myPaintCircle = new Paint();
                        myPaintCircle.setStyle(Paint.Style.FILL_AND_STROKE);
                        myPaintCircle.setShader(radialGradient);

                        // filled circle plus a slightly larger outline ring
                        float radius = mTouchScreenCircle[k].getRadius();
                        // The outline sits 4 dp outside the filled circle and uses the fourth
                        // colour, the one whose alpha ends the fade.
                        float outlineRadius = radius + (4 * MyImageMap.getDensity());

                        canvas.drawCircle(mTouchScreenCircle[k].getXPoint(), mTouchScreenCircle[k].getYPoint(), radius, myPaintCircle);
                        canvas.drawCircle(mTouchScreenCircle[k].getXPoint(), mTouchScreenCircle[k].getYPoint(), outlineRadius, mTouchScreenCircle[k].getPaint4());
                    }
                }
            }
        }
    }

    // Set up colors for digital Art display
    private void setupColor() {
        // Every circle paint is copied from myPaintCircleYellow1, an anti-aliased, round-capped 6
        // dp stroke, and then changes only its colour, style or width.
        MyImageMap.getDensity();

        // color for circles and dots and cycles
        float inner2Factor = 6 * MyImageMap.getDensity();
        // Stroke widths in pixels: 6 dp for the base paint, 2 dp for the frame lines and 1 dp for
        // the large rings and outlines; e.g. 12, 4 and 2 px at density 2.
        float inner3Factor = 2 * MyImageMap.getDensity();
        float inner4Factor = 1 * MyImageMap.getDensity();

        myPaintCircleYellow1 = new Paint();
        myPaintCircleYellow1.setAntiAlias(true);
        myPaintCircleYellow1.setColor(getResources().getColor(R.color.frag3ay));
        myPaintCircleYellow1.setStrokeWidth(inner2Factor);
        myPaintCircleYellow1.setStrokeCap(Paint.Cap.ROUND);
        myPaintCircleYellow1.setStyle(Paint.Style.STROKE);
        myPaintCircleYellow1.setStrokeJoin(Paint.Join.MITER);

        // The Paint copy constructor carries over anti-aliasing, cap, join, style and width; later
        // changes to the copy leave the source unchanged.
        myPaintCircleYellow2 = new Paint(myPaintCircleYellow1);
        myPaintCircleYellow2.setColor(getResources().getColor(R.color.frag3by));

        myPaintCircleYellow3 = new Paint(myPaintCircleYellow1);
        myPaintCircleYellow3.setColor(getResources().getColor(R.color.frag3cy));

        // myPaintCircleLarge keeps the STROKE style, so the large circles draw as thin rings.
        myPaintCircleLarge = new Paint(myPaintCircleYellow1);
        myPaintCircleLarge.setColor(getResources().getColor(R.color.frag3x6));
        myPaintCircleLarge.setStrokeWidth(inner4Factor);

        // color for internal circles
        Paint tempPaint = new Paint(myPaintCircleYellow1);
        tempPaint.setColor(getResources().getColor(R.color.frag3a1));
        myPaint[0][0] = tempPaint;
        // The same three-row pattern repeats for columns 1 to 5, with only row 0 switched to
        // FILL_AND_STROKE so those paints fill the orbiters while rows 1 and 2 draw rings.
        myPaint[0][0].setStyle(Paint.Style.FILL_AND_STROKE);

        Paint tempPaint2 = new Paint(myPaintCircleYellow1);
        tempPaint2.setColor(getResources().getColor(R.color.frag3b1));
        myPaint[1][0] = tempPaint2;

        Paint tempPaint3 = new Paint(myPaintCircleYellow1);
        tempPaint3.setColor(getResources().getColor(R.color.frag3c1));
        myPaint[2][0] = tempPaint3;

        tempPaint = new Paint(myPaintCircleYellow1);
        tempPaint.setColor(getResources().getColor(R.color.frag3a2));
        myPaint[0][1] = tempPaint;
        myPaint[0][1].setStyle(Paint.Style.FILL_AND_STROKE);


        tempPaint2 = new Paint(myPaintCircleYellow1);
        tempPaint2.setColor(getResources().getColor(R.color.frag3b2));
        myPaint[1][1] = tempPaint2;

        tempPaint3 = new Paint(myPaintCircleYellow1);
        tempPaint3.setColor(getResources().getColor(R.color.frag3c2));
        myPaint[2][1] = tempPaint3;

        tempPaint = new Paint(myPaintCircleYellow1);
        tempPaint.setColor(getResources().getColor(R.color.frag3a3));
        myPaint[0][2] = tempPaint;
        myPaint[0][2].setStyle(Paint.Style.FILL_AND_STROKE);

        tempPaint2 = new Paint(myPaintCircleYellow1);
        tempPaint2.setColor(getResources().getColor(R.color.frag3b3));
        myPaint[1][2] = tempPaint2;

        tempPaint3 = new Paint(myPaintCircleYellow1);
        tempPaint3.setColor(getResources().getColor(R.color.frag3c3));
        myPaint[2][2] = tempPaint3;

        tempPaint = new Paint(myPaintCircleYellow1);
        tempPaint.setColor(getResources().getColor(R.color.frag3a4));
        myPaint[0][3] = tempPaint;
        myPaint[0][3].setStyle(Paint.Style.FILL_AND_STROKE);

        tempPaint2 = new Paint(myPaintCircleYellow1);
        tempPaint2.setColor(getResources().getColor(R.color.frag3b4));
        myPaint[1][3] = tempPaint2;

        tempPaint3 = new Paint(myPaintCircleYellow1);
        tempPaint3.setColor(getResources().getColor(R.color.frag3c4));
        myPaint[2][3] = tempPaint3;

        tempPaint = new Paint(myPaintCircleYellow1);
        tempPaint.setColor(getResources().getColor(R.color.frag3a5));
        myPaint[0][4] = tempPaint;
        myPaint[0][4].setStyle(Paint.Style.FILL_AND_STROKE);

        tempPaint2 = new Paint(myPaintCircleYellow1);
        tempPaint2.setColor(getResources().getColor(R.color.frag3b5));
        myPaint[1][4] = tempPaint2;

        tempPaint3 = new Paint(myPaintCircleYellow1);
        tempPaint3.setColor(getResources().getColor(R.color.frag3c5));
        myPaint[2][4] = tempPaint3;

        tempPaint = new Paint(myPaintCircleYellow1);
        tempPaint.setColor(getResources().getColor(R.color.frag3a6));
        myPaint[0][5] = tempPaint;
        myPaint[0][5].setStyle(Paint.Style.FILL_AND_STROKE);

        tempPaint2 = new Paint(myPaintCircleYellow1);
        tempPaint2.setColor(getResources().getColor(R.color.frag3b6));
        myPaint[1][5] = tempPaint2;

        tempPaint3 = new Paint(myPaintCircleYellow1);
        tempPaint3.setColor(getResources().getColor(R.color.frag3c6));
        myPaint[2][5] = tempPaint3;

        // Kept as a 1 dp stroke, drawn just outside each orbiter.
        myPaintCircleOrangeTop = new Paint(myPaintCircleYellow1);
        myPaintCircleOrangeTop.setColor(getResources().getColor(R.color.frag3x1));
        myPaintCircleOrangeTop.setStrokeWidth(inner4Factor);

        // onDraw reads only this paint's colour, as the centre colour of the type-2 gradients.
        myPaintLargeCircle = new Paint(myPaintCircleYellow1);
        myPaintLargeCircle.setColor(getResources().getColor(R.color.frag3x2));
        myPaintLargeCircle.setStyle(Paint.Style.FILL_AND_STROKE);

        // line color
        myPaintLine = new Paint();
        // Built from scratch rather than copied, with the same cap, join and style but a 2 dp
        // width.
        myPaintLine.setAntiAlias(true);
        myPaintLine.setColor(getResources().getColor(R.color.frag3a));
        myPaintLine.setStrokeWidth(inner3Factor);
        myPaintLine.setStrokeCap(Paint.Cap.ROUND);
        myPaintLine.setStyle(Paint.Style.STROKE);
        myPaintLine.setStrokeJoin(Paint.Join.MITER);

    }

    /**
     * invalidate only schedules a redraw and belongs on the UI thread, so workers post messages
     * and the Handler calls this after each state change; several calls before the next frame lead
     * to one onDraw.
     */
    public void refreshCanvas() {
        invalidate();
    }

    /**
     * Hides the frame and orbiting circles from the next draw without stopping workers or
     * resetting stages; touch circles still draw while their flag and setting allow, and
     * onScreenDrawFrame or onScreenDrawCircle turn the layers back on.
     */
    public void restoreBlankCanvas() {
        mDrawCircle = false;
        mDrawFrame = false;

        invalidate();
    }

    /**
     * Large-circle worker, started by the Handler on START_ANIMATION3: after a 2 s wait it posts
     * REFRESH_LARGE_CIRCLE every getSpeed(3) ms until the Handler moves mCycleStage3 off 1. The
     * stage is set only after the wait, so a value left by an earlier run is overwritten before
     * the loop reads it.
     */
    public void startAnimation3() {
        service.execute(new Runnable() {
            public void run() {

                try {
                    Thread.sleep(2000); // pause to animate display artwork after a delay of 2 seconds
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                }

                mAnimate3 = true;
                mCycleStage3 = 1;

                while (mAnimate3) {
                    if (!mPauseMain) {
                        switch (mCycleStage3) {
                            case 1:
                                try {
                                    Thread.sleep(MyImageMap.getSpeed(3));
                                    Message msg = new Message();
                                    msg.arg1 = REFRESH_LARGE_CIRCLE;
                                    mHandlerThread1.sendMessage(msg);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }
                                break;
                            default:
                                mAnimate3 = false;
                        }
                    } else {
                        try { // pause and repeat loop
                            Thread.sleep(MyImageMap.getSpeed(11));
                        } catch (InterruptedException e1) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            }
        });
    }

    /**
     * Inner-ring worker, started once per pass from stage 3: posts REFRESH_INNER_CIRCLE every
     * getSpeed(3) ms until the Handler moves mCycleStage4 off 1, then posts RESET_INNER_CIRCLE and
     * ends. It has no start delay, and setting the stage to 1 on each start makes every pass grow
     * the rings again.
     */
    public void startAnimation4() {
        service.execute(new Runnable() {
            public void run() {

                mAnimate4 = true;
                mCycleStage4 = 1;

                while (mAnimate4) {
                    if (!mPauseMain) {
                        switch (mCycleStage4) {
                            case 1:
                                try {
                                    Thread.sleep(MyImageMap.getSpeed(3));
                                    Message msg = new Message();
                                    msg.arg1 = REFRESH_INNER_CIRCLE;
                                    mHandlerThread1.sendMessage(msg);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }
                                break;
                            default:
                                // reset all inner circles to their original size
                                Message msg = new Message();
                                msg.arg1 = RESET_INNER_CIRCLE;
                                mHandlerThread1.sendMessage(msg);

                                mAnimate4 = false;
                        }
                    } else {
                        try { // pause and repeat loop
                            Thread.sleep(MyImageMap.getSpeed(11));
                        } catch (InterruptedException e1) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            }
        });
    }

    /**
     * Workers check this flag on each loop turn and, while it is set, only sleep, so stage
     * counters and drawn state hold still; messages already queued are still handled.
     */
    protected void startPause() {
        mPauseMain = true;
    }

    /**
     * Workers resume on their next turn, after at most the pause sleep of 1 s or getSpeed(11) ms.
     */
    protected void stopPause() {
        mPauseMain = false;
    }

    /**
     * Touch worker: each turn walks all 40 slots and posts one message per active slot by its
     * level, 1 growing, 2 holding and 3 fading, sleeping 12, 12 or 30 ms after each, so a turn
     * lasts longer the more circles are active. When a turn finds no slot at levels 1 to 3 the
     * worker ends; mDrawTouchScreen stays set.
     */
    protected void startTouchScreen() {
        mDrawTouchScreen = true;

        service.execute(new Runnable() {
            public void run() {

                mAnimate5 = true;
                while (mAnimate5) {
                    if (!mPauseMain) {
                        // Counted afresh each turn; idle slots at level 0 do not count.
                        int displayCircles = 0;
                        for (int i = 0; i < NO_TOUCH_SCREENS; i++) {
                            switch (mTouchScreenCircle[i].getProcessLevel()) {
                                case 0: {
                                    // no circles displaying
                                    break;
                                }
                                case 1: {
                                    displayCircles++;
                                    Message msg = new Message();
                                    msg.arg1 = REFRESH_TOUCH_SCREEN_CIRCLE;
                                    msg.arg2 = i;
                                    mHandlerThread1.sendMessage(msg);
                                    try {
                                        // The sleep follows the post and spaces this slot's next
                                        // step; e.g. with 3 growing circles one turn takes at
                                        // least 36 ms.
                                        Thread.sleep(12);
                                    } catch (InterruptedException e) {
                                        Thread.currentThread().interrupt();
                                    }
                                    break;
                                }
                                case 2: {
                                    displayCircles++;
                                    Message msg = new Message();
                                    msg.arg1 = PAUSE_TOUCH_SCREEN_CIRCLE;
                                    msg.arg2 = i;
                                    mHandlerThread1.sendMessage(msg);
                                    try {
                                        Thread.sleep(12);
                                    } catch (InterruptedException e) {
                                        Thread.currentThread().interrupt();
                                    }
                                    break;
                                }
                                case 3: {
                                    displayCircles++;
                                    Message msg = new Message();
                                    msg.arg1 = FADE_TOUCH_SCREEN_CIRCLE;
                                    msg.arg2 = i;
                                    mHandlerThread1.sendMessage(msg);
                                    try {
                                        // Fade steps are spaced 30 ms apart, so fading runs slower
                                        // than growing or holding.
                                        Thread.sleep(30);
                                    } catch (InterruptedException e) {
                                        Thread.currentThread().interrupt();
                                    }
                                    break;
                                }
                            }
                        }

                        if (displayCircles == 0) {
                            mAnimate5 = false;
                        }
                    } else {
                        try { // pause 1 second duration and repeat loop
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            }
        });
    }

    /**
     * Hides the touch circles only; the worker keeps stepping them through the fade and clears
     * their slots, and only startTouchScreen sets the flag again.
     */
    protected void stopTouchScreen() {
        mDrawTouchScreen = false;
    }


    /**
     * Level 1 step for one slot: grows its radius by 1 through setLargeRadius and, once the slot
     * reports completed, moves it to level 2 so the worker starts holding it; each step triggers a
     * redraw.
     */
    private void refreshTouchScreen(int id) {
        // Touch Screen Circle
        mTouchScreenCircle[id].setLargeRadius(mTouchScreenCircle[id].getRadius() + 1);

        // Completed largest size yet?
        if (mTouchScreenCircle[id].getCompleted()) {
            // next process
            mTouchScreenCircle[id].setProcessLevel(2);
        }

        // invalidate the whole view
        refreshCanvas();
    }

    /**
     * Level 2 step: counts hold messages and moves the slot to level 3 at the 61st, the first
     * count above 60; with one active circle that is 61 turns of at least 12 ms, about 732 ms.
     * Nothing visible changes, so no redraw is requested.
     */
    private void pauseTouchScreen(int id) {
        // Take break before next process
        mTouchScreenCircle[id].setProcessCount(mTouchScreenCircle[id].getProcessCount() + 1);

        if (mTouchScreenCircle[id].getProcessCount() > 60) {
            mTouchScreenCircle[id].setProcessLevel(3);
        }
    }

    /**
     * Level 3 step: lowers all four tone alphas one step and copies each changed tone into its
     * paint and shader colour. Each step multiplies the current alpha by a shrinking percent, so
     * alpha 200 falls to 198, 194, 188. The slot returns to idle and hidden on the first call
     * where the fourth tone's alpha is already 0 or 255.
     */
    private void fadeTouchScreen(int id) {

        // Fade out all colors; the circle is reset once the outer ring color can no longer fade
        boolean fadeCircle = false;
        if (mTouchScreenCircle[id].getColor1().incrementAlpha(-1)) {
            mTouchScreenCircle[id].refreshColor1();
        }

        if (mTouchScreenCircle[id].getColor2().incrementAlpha(-1)) {
            mTouchScreenCircle[id].refreshColor2();
        }

        if (mTouchScreenCircle[id].getColor3().incrementAlpha(-1)) {
            mTouchScreenCircle[id].refreshColor3();
        }

        if (mTouchScreenCircle[id].getColor4().incrementAlpha(-1)) {
            mTouchScreenCircle[id].refreshColor4();
        } else {
            fadeCircle = true;
        }

        if (fadeCircle) {
            // reset touch screen circle back to start
            mTouchScreenCircle[id].setProcessLevel(0);
            mTouchScreenCircle[id].setDisplayCircle(false);
        }

        // invalidate the whole view
        refreshCanvas();
    }

    /**
     * Stops every animation loop except the touch worker, which ends once its circles fade (a
     * pause is lifted for it).
     * shutdown() lets running tasks finish and rejects new ones, so service.execute throws until a
     * new MainView3 builds a new pool.
     */
    public static void setAnimateOff() {
        // With mAnimate1 and mAnimate2 false the Handler also drops every stage message still
        // queued.
        mAnimate1 = false;
        mAnimate2 = false;
        mAnimate3 = false;
        mAnimate4 = false;
        mPauseMain = false;
        mCancelAnimation = true;
        service.shutdown();
    }


    /**********************************************************************************
     * Class: Defines a line segment used to frame the entire screen
     **********************************************************************************/
    class PathItem {
        float xPoint;
        float yPoint;
        /**
         * stopPoint is the length grown so far along the path, in pixels; checkPoint is the grown
         * length the line must exceed before it counts toward starting the circles.
         */
        float checkPoint;
        float stopPoint;
        boolean completed;
        Path path;
        PathMeasure pathMeasure;
        /**
         * path keeps the whole line; newPath is the drawn part, rebuilt from the start on each
         * step.
         */
        Path newPath;

        protected PathItem(float xPoint, float yPoint) {
            this.xPoint = xPoint;
            this.yPoint = yPoint;
            stopPoint = 0f;
            completed = false;
            path = new Path();
            newPath = new Path();
        }

        /**
         * Must run before setNewPath, which needs the PathMeasure created here. Type 2 puts the
         * check point at half the length and any other type at a quarter; calcLinePath passes 1.
         * Growth also restarts from zero.
         */
        protected void setPath(Path p, int type) {
            path = p;
            pathMeasure = new PathMeasure(path, false);

            if (type == 2)
                // check point after initial half
                checkPoint = pathMeasure.getLength() / 2;
            else
                // check point after 1/4 initial length
                checkPoint = pathMeasure.getLength() / 4;

            // initialise path with path that starts blank
            newPath.reset();

            // initialise stop point
            stopPoint = 0f;
        }

        /**
         * Grows the drawn part by 10 px and rebuilds it from the start of the line, clamping at
         * the full length and marking the line complete; e.g. a 255 px line needs 26 calls, the
         * 26th reaching 260 and being clamped to 255. Calls after that rebuild the same full
         * segment.
         */
        protected void setNewPath() {
            // add a certain length to path each refresh cycle
            stopPoint = stopPoint + 10.0f;

            if (stopPoint > pathMeasure.getLength()) {
                // path now complete
                stopPoint = pathMeasure.getLength();
                completed = true;
            }

            // copy the segment up to the new distance into the drawn path
            newPath.reset();
            pathMeasure.getSegment(0f, stopPoint, newPath, true);
        }

        protected Path getNewPath() {
            return newPath;
        }

        /**
         * Strictly greater, so a line exactly at its check point has not passed it; check point
         * 100 is passed at stopPoint 110, not at 100.
         */
        protected boolean checkBreakPoint() {
            // breakpoint reached?
            return stopPoint > checkPoint;
        }

        protected boolean getCompleted() {
            return completed;
        }
    }


    /**********************************************************************************
     * Class: TouchScreenCircleItem, extends parent circle item properties.  Stores
     * XY location of each centre point, original radius starting point, temporary radius
     * used during animation, completed variable to indicate if target end radius reached,
     * then finally a variable to track the level of animation being displayed and a
     * number that registers the number of times the display has been at an advanced
     * level.
     **********************************************************************************/
    class TouchScreenCircleItem extends CircleItem {
        /**
         * onDraw strokes the outline with paint 4 and fills the circle with a gradient of
         * circleShaderColors; refreshColor1 to refreshColor3 keep paints 1 to 3 and the shader
         * colours in step.
         */
        private Paint myPaint1;
        private Paint myPaint2;
        private Paint myPaint3;
        private Paint myPaint4;
        private newColor colorTone1;
        private newColor colorTone2;
        private newColor colorTone3;
        private newColor colorTone4;
        private int processLevel; // used to track what level the process is at - level 1 is the start level
        private int processCount; // counts the pause cycles spent at level 2
        private boolean displayCircle; // flag to control if a particular circle is being displayed
        /**
         * Three gradient stops, centre to rim, taken from tones 1 to 3; the same array is handed
         * to each new RadialGradient in onDraw.
         */
        private int[] circleShaderColors;

        /**
         * Slots start idle, at level 0 and not displayed, with no paints or tones; those are
         * created by updateCircle, which must run before any getPaint or getColor call. onDraw
         * reads only displayed slots, which have been through updateCircle.
         */
        protected TouchScreenCircleItem(float XP, float YP, float r, float endRadius, int ct) {
            // call parent class to store parameters in a collection
            super(XP, YP, r, endRadius, ct);

            processLevel = 0;
            processCount = 0;
            displayCircle = false;
            circleShaderColors = new int[3];
        }

        /**
         * Turns an idle slot into a new touch circle at x, y: rebuilds all four paints and tones
         * from the resource colours with their original alpha and percent 100, so a slot reused
         * after a fade starts unfaded, and sets level 1 with a zero hold count.
         */
        protected void updateCircle(float x, float y, float r) {
            // call parent class to copy parameters to this instance
            super.setXPoint(x);
            super.setYPoint(y);
            super.setRadius(r);
            super.setCompleted(false);

            // An 18 dp band for the middle circle and 2 dp for the two rings.
            float inner2Factor = 18 * MyImageMap.getDensity();
            float inner3Factor = 2 * MyImageMap.getDensity();

            // smallest and central circle
            myPaint1 = new Paint();
            myPaint1.setAntiAlias(true);
            myPaint1.setColor(getResources().getColor(R.color.frag3x11));
            myPaint1.setStrokeCap(Paint.Cap.ROUND);
            myPaint1.setStyle(Paint.Style.FILL);
            myPaint1.setStrokeJoin(Paint.Join.MITER);
            colorTone1 = new newColor(getResources().getColor(R.color.frag3x11));
            circleShaderColors[0] = getResources().getColor(R.color.frag3x11);

            // middle circle
            myPaint2 = new Paint(myPaint1);
            myPaint2.setColor(getResources().getColor(R.color.frag3x12));
            myPaint2.setStrokeWidth(inner2Factor);
            myPaint2.setStyle(Paint.Style.STROKE);
            colorTone2 = new newColor(getResources().getColor(R.color.frag3x12));
            circleShaderColors[1] = getResources().getColor(R.color.frag3x12);

            // outer ring
            myPaint3 = new Paint(myPaint1);
            myPaint3.setColor(getResources().getColor(R.color.frag3x13));
            myPaint3.setStyle(Paint.Style.STROKE);
            myPaint3.setStrokeWidth(inner3Factor);
            colorTone3 = new newColor(getResources().getColor(R.color.frag3x13));
            circleShaderColors[2] = getResources().getColor(R.color.frag3x13);

            // outermost ring
            myPaint4 = new Paint(myPaint1);
            myPaint4.setColor(getResources().getColor(R.color.frag3x14));
            myPaint4.setStyle(Paint.Style.STROKE);
            myPaint4.setStrokeWidth(inner3Factor);
            colorTone4 = new newColor(getResources().getColor(R.color.frag3x14));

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

        /**
         * Returns the tone's current colour, including any fade, not the colour it started with.
         */
        protected int getBaseColor1() {
            return colorTone1.getColor();
        }

        protected int getBaseColor2() {
            return colorTone2.getColor();
        }

        protected int getBaseColor3() {
            return colorTone3.getColor();
        }

        /**
         * Copies the tone's current colour into the paint and the first gradient stop;
         * fadeTouchScreen calls this only when the alpha actually changed.
         */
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
         * Tone 4 has no gradient stop, so only the outline paint changes.
         */
        protected void refreshColor4() {
            myPaint4.setColor(colorTone4.getColor());
        }

        protected int getProcessLevel() {
            return processLevel;
        }

        /**
         * Levels read by the touch worker: 0 idle, 1 growing, 2 holding, 3 fading.
         */
        protected void setProcessLevel(int t) {
            processLevel = t;
        }

        protected int getProcessCount() {
            return processCount;
        }

        protected void setProcessCount(int c) {
            processCount = c;
        }

        protected boolean getDisplayCircle() {
            return displayCircle;
        }

        protected void setDisplayCircle(boolean t) {
            displayCircle = t;
        }

        protected int[] getCircleShaderColors() {
            return circleShaderColors;
        }
    }

    /**********************************************************************************
     * Class used to manage a single ARGB color. Functions allow the color channels or
     * the alpha to be increased or decreased by a specified percentage.
     **********************************************************************************/
    class newColor {
        int alpha;
        int red;
        int green;
        int blue;
        int baseColor;
        /**
         * Current output colour returned by getColor. red, green and blue keep their starting
         * values, while alpha is overwritten by each fade step.
         */
        int newColor;
        /**
         * One running percentage, starting at 100, shared by incrementColor and incrementAlpha.
         */
        int percent;

        protected newColor(int t) {
            baseColor = t;
            alpha = Color.alpha(t);
            red = Color.red(t);
            green = Color.green(t);
            blue = Color.blue(t);
            percent = 100;
            newColor = Color.argb(alpha, red, green, blue);
        }

        /**
         * Adds adj to the running percent, then scales the starting red, green and blue by it,
         * clamping at 255 and leaving zero channels at 0; alpha is kept. E.g. red 200 at percent
         * 120 gives 240, at 150 gives 300 clamped to 255. Scaling from the starting channels means
         * repeated calls do not compound, unlike incrementAlpha.
         */
        protected void incrementColor(int adj) {
            int newRed, newGreen, newBlue;

            percent = percent + adj;
            newBlue = blue;
            newRed = red;
            newGreen = green;

            if (newBlue > 0) {
                newBlue = (int) (blue * (percent / 100f));
            }
            if (newRed > 0) {
                newRed = (int) (red * (percent / 100f));
            }
            if (newGreen > 0) {
                newGreen = (int) (green * (percent / 100f));
            }
            if (newBlue > 255) {
                newBlue = 255;
            }
            if (newRed > 255) {
                newRed = 255;
            }
            if (newGreen > 255) {
                newGreen = 255;
            }

            newColor = Color.argb(alpha, newRed, newGreen, newBlue);
        }

        // returns false when the alpha is fully opaque or fully transparent and was left unchanged
        protected boolean incrementAlpha(int adj) {
            // Each step first adds adj to percent and then multiplies the current alpha, so fades
            // compound: from alpha 200 with adj -1, percent 99 gives 198, 98 gives 194, 97 gives
            // 188. Once alpha drops below 4 it snaps to 0, and the next call returns false.
            boolean retValue = false;

            if (alpha != 255 && alpha != 0) {
                percent = percent + adj;

                if (alpha > 0) {
                    alpha = (int) (alpha * (percent / 100f));
                }
                if (alpha > 255) {
                    alpha = 255;
                }
                if (alpha < 4) {
                    alpha = 0;
                }

                newColor = Color.argb(alpha, red, green, blue);
                retValue = true;
            }

            return retValue;
        }

        protected int getColor() {
            return newColor;
        }

        protected int getAlpha() {
            return alpha;
        }
    }

    /**********************************************************************************
     * Calculate a path based on starting and ending points
     **********************************************************************************/
    public void calcLinePath(int itemNo, float X0, float Y0, float X1, float Y1) {
        // Replaces the slot with a new PathItem for a straight line from X0, Y0 to X1, Y1, so the
        // drawn part grows from the first point; type 1 gives a quarter-length check point.
        mPathItem[itemNo] = new PathItem(X0, Y0);
        Path path = new Path();
        path.moveTo(X0, Y0);
        path.lineTo(X1, Y1);
        mPathItem[itemNo].setPath(path, 1);
    }

    /**********************************************************************************
     * Calculate a point on a circle around a centre point based on the degree of the arc
     **********************************************************************************/
    public Point calcPointInCircle(int j, float XPoint, float YPoint, float radius, double revolution) {
        // divide the number of degress around the circle into four quadrants
        double angleDifference = 0.0d;
        double angleInDegrees = 0.0d;
        // Angles run clockwise from straight up in screen coordinates, where y grows downward: 0
        // is above the centre, 90 to the right, 180 below and 270 to the left. floor(revolution /
        // 90) picks the quadrant for 0 up to just under 360, and each quadrant is reduced to an
        // angle from the horizontal axis.
        int quadrant = (int) Math.floor(revolution / 90d);
        int newXPoint = 0;
        int newYPoint = 0;

        switch (quadrant) {
            case 0:
                // first quadrant - arc value between zero and 89
                angleDifference = 90d - revolution;
                angleInDegrees = angleDifference;
                break;
            case 1:
                // second quadrant - arc value between 90 and 179
                angleDifference = revolution - 90d;
                angleInDegrees = angleDifference;
                break;
            case 2:
                // third quadrant - arc value between 180 and 269
                angleDifference = 270d - revolution;
                angleInDegrees = angleDifference;
                break;
            case 3:
                // fourth quadrant - arc value between 270 and 359
                angleDifference = revolution - 270d;
                angleInDegrees = angleDifference;
                break;
        }

        // Offsets are rounded to whole pixels before the quadrant's signs are applied; e.g.
        // revolution 30, radius 50: quadrant 0, angle 60, offsets round(25.0) = 25 and round(43.3)
        // = 43, giving (X + 25, Y - 43), 30 degrees clockwise from the top.
        float xDifference = Math.round(radius * (float) Math.cos(Math.toRadians(angleInDegrees)));
        float yDifference = Math.round(radius * (float) Math.sin(Math.toRadians(angleInDegrees)));

        switch (quadrant) {
            case 0:
                // first quadrant
                newXPoint = (int) (XPoint + xDifference);
                newYPoint = (int) (YPoint - yDifference);
                break;
            // E.g. revolution 120 gives angle 30 and offsets 43 and 25, so (X + 43, Y + 25), to
            // the right and below the centre.
            case 1:
                // second quadrant
                newXPoint = (int) (XPoint + xDifference);
                newYPoint = (int) (YPoint + yDifference);
                break;
            case 2:
                // third quadrant
                newXPoint = (int) (XPoint - xDifference);
                newYPoint = (int) (YPoint + yDifference);
                break;
            case 3:
                // fourth quadrant
                newXPoint = (int) (XPoint - xDifference);
                newYPoint = (int) (YPoint - yDifference);
                break;
        }

        // Coordinates are truncated to int after adding the rounded offsets, so a fractional
        // centre loses its fraction; e.g. a centre x of 283.5 with offset 25 gives 308.
        return new Point(newXPoint, newYPoint);
    }

}
