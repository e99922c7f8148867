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

public class MainView2 extends View {

    //the view draws from the top-left (0,0) downwards and to the right.
    //canvas co-ordinates are in pixels.

    private static final String TAG = "MainView2";
    /**
     * Multiplied by the integer density wherever it is used, so every starting and reset radius
     * comes out as 0 on any screen.
     */
    private static final int RADIUS_START = 0;

    /**
     * Filled by onScreenDrawFrame with 46 items: indices 0 to 5 are three type 4 and type 5 pairs
     * sharing a centre, then eight groups of five, each a type 3 hub followed by two type 1 and
     * two type 2 circles whose parentNo is the hub's index. The circle messages and the circle
     * passes of onDraw need it filled first.
     */
    private CircleItem [] mCircleItem;
    /**
     * Twenty paths: 0 to 7 trace the outer frame, 8 to 15 the inner border and 16 to 19 the
     * diagonals joining their corners; the loops that read it skip null entries.
     */
    private PathItem [] mPathItem;

    private Paint myPaintCircle;
    private Paint myPaintLine;
    private Paint myPaintCircleWhite0;
    private Paint myPaintCircleWhite1;
    private Paint myPaintCircleWhite2;
    private Paint myPaintCircleWhite3;
    private Paint myPaintCircleWhite4;
    private Paint myPaintCircleWhite5;
    private Paint myPaintCircleOrangeTop;

    /**
     * Gate the three drawing passes of onDraw. Each is set only after the items it reads exist,
     * and onAttachedToWindow and restoreBlankCanvas clear all three, so a layer stays hidden until
     * its start method runs again.
     */
    private boolean mDrawCircle = false;
    private boolean mDrawLargeCircle = false;
    private boolean mDrawFrame = false;

    //Margin and WidthMargin and HeightMargin are in DIP values
    private static int mScreenWidth;
    /**
     * Static, so every instance shares one drawing area size; each constructor overwrites it from
     * MyImageMap with the bars taken off the height.
     */
    private static int mScreenHeight;
    /**
     * Outer frame inset in dp; calcScreenBorder puts the inner border at six times this. With
     * density 3 the frame lies 30 px and the border 180 px in from each edge.
     */
    private final float MARGIN = 10;
    private final float WIDTH_MARGIN_P = 20;
    private final float HEIGHT_MARGIN_P = 72;
    private final float WIDTH_MARGIN_L = 140;
    private final float HEIGHT_MARGIN_L = 20;
    private final int START_ALPHA = 10;
    /**
     * Extra dp taken off the landscape height besides the action and status bars; at density 3
     * that is 24 px.
     */
    private final int HEIGHT_ADJUSTMENT = 8;

    private static int mAlpha;
    /**
     * Counts the circle task's cycles from 1. onDraw picks colour column (mScreenLoop - 1) % 4 for
     * the small and very large circles and (mScreenLoop - 1) % 2 for the large ones; the task
     * stops once a fifth cycle would begin.
     */
    private static int mScreenLoop = 1;

    //thread variables setup.
    static Handler mHandlerThread1;
    private static final int NO_PATHS = 20;
    /**
     * Codes travel in Message.arg1. All frame and circle codes lie below 701 and the touch codes
     * start at 701, which is what the handler's arg1 >= REFRESH_TOUCH_SCREEN_CIRCLE test relies
     * on, so any new frame or circle code must stay below 701.
     */
    private static final int REFRESH_PATH = 200;
    private static final int REFRESH_CIRCLE = 300;
    private static final int RESET_CIRCLE_END = 301;
    private static final int MOVE_CIRCLE = 302;
    private static final int SHRINK_MAJOR_CIRCLE = 303;
    private static final int SHRINK_MINOR_CIRCLE = 304;
    private static final int REFRESH_MINOR_CIRCLE = 305;
    private static final int RESET_CIRCLE_START = 306;
    private static final int REFRESH_LARGE_CIRCLE = 307;
    private static final int REFRESH_VERY_LARGE_CIRCLE = 308;
    private static final int SHRINK_LARGE_CIRCLE = 309;
    private static final int RESET_LARGE_CIRCLE = 310;
    private static final int SHRINK_VERY_LARGE_CIRCLE = 311;
    private static final int START_ANIMATION_LARGE_CIRCLE = 312;
    private static final int START_ANIMATION4 = 313;

    /**
     * Loop flags of the frame, circle, large circle, very large shrink and touch tasks. Each task
     * sets its own flag when it starts and clears it when done; mAnimate2 starts true, so
     * checkAnimation2 and the handler's gate treat the circle task as live before it has run.
     */
    private static boolean mAnimate1;
    private static boolean mAnimate2 = true;
    private static boolean mAnimate3;
    private static boolean mAnimate4;
    private static boolean mAnimate5;
    /**
     * Set by the circle task's stages 5 and 11 while it waits on another task, and cleared only
     * inside that wait loop.
     */
    private static boolean mPause;
    private static ExecutorService service;
    /**
     * Stage counters of the circle, frame, large and very large tasks. Each task reads its counter
     * to pick the message to post; for most steps the handler, or onDraw for mCycleStage1, moves
     * the counter on once the step is finished, so a task advances only after its messages have
     * been handled.
     */
    private static int mCycleStage1;
    private static int mCycleStage2;
    private static int mCycleStage3;
    private static int mCycleStage4;
    private static boolean mCancelAnimation;
    /**
     * Set by startPause; while true each task sleeps a second per turn without posting, so stages
     * hold still. Cleared by stopPause, onAttachedToWindow and setAnimateOff.
     */
    private static boolean mPauseMain;
    /**
     * Passed as the circle type of every touch slot, so those items are type 6 and match none of
     * the type checks in the handler or onDraw; DEPTH_RATIO - 4 also gives the two hubs per row in
     * onScreenDrawFrame.
     */
    private static final int DEPTH_RATIO = 6;
    /**
     * Pixel sizes fixed when the class first loads, from the integer density MyImageMap returns at
     * that moment; at density 3 they are 84, 66, 120, 126 and 186 px. MyImageMap must know the
     * density before this class is first used.
     */
    private static final float RADIUS_END = (28 * MyImageMap.getDensity());
    private static final float MINOR_RADIUS_END = (22 * MyImageMap.getDensity());
    private static final int TOUCH_SCREEN_RADIUS_END = (40 * MyImageMap.getDensity());
    private static final int LARGE_RADIUS_END = (42 * MyImageMap.getDensity());
    private static final int VERY_LARGE_RADIUS_END = (62 * MyImageMap.getDensity());
    /**
     * Touch codes carry the slot index in arg2; the touch task sends one per active slot on each
     * pass.
     */
    private static final int REFRESH_TOUCH_SCREEN_CIRCLE = 701;
    private static final int PAUSE_TOUCH_SCREEN_CIRCLE = 702;
    private static final int FADE_TOUCH_SCREEN_CIRCLE = 703;
    /**
     * Number of touch slots; a tap that finds all of them showing a circle adds none.
     */
    private static final int NO_TOUCH_SCREENS = 40;
    private static boolean mDrawTouchScreen;

    /**
     * 1 and 2 are the circles that grow, turn and shrink, 3 the hubs they turn about, which onDraw
     * never draws, 4 and 5 the large and very large circles on the middle row, and 6 the touch
     * slots.
     */
    private static final int CIRCLE_TYPE_1 = 1;
    private static final int CIRCLE_TYPE_2 = 2;
    private static final int CIRCLE_TYPE_3 = 3;
    private static final int CIRCLE_TYPE_4 = 4;
    private static final int CIRCLE_TYPE_5 = 5;
    private static final int CIRCLE_TYPE_6 = 6;

    /**
     * myPaint[row][column]: rows 0 to 4 are the type 2 body, its ring 10 dp in, its ring 20 dp in,
     * the type 5 outline and the thin ring 2 dp out, and the column is the colour set for the
     * current cycle. largePaint[set][0] and [set][1] stroke the type 4 rings 4 dp outside and
     * inside.
     */
    private Paint[][] myPaint;
    private Paint[][] largePaint;
    /**
     * Palette for new touch circles: 0 picks one set of colours and any other value the other.
     */
    private static int mColorId;
    private float gStartRawX;
    private float gStartRawY;
    /**
     * Static, so the newest view's constructor replaces the slots that every instance and the
     * touch task read.
     */
    private static TouchScreenCircleItem[] mTouchScreenCircle;
    /**
     * Raised by the circle task for each MOVE_CIRCLE it posts and read by the handler to end the
     * turn; reset to 0 at each cycle start.
     */
    private static int mMoveCount;
    /**
     * Keeps REFRESH_PATH from starting the circle task more than once per frame run; the frame
     * task clears it when it starts.
     */
    private static boolean mStartCircleAnimation;

    /**
     * Builds the paints and touch slots, sizes the drawing area and creates the handler and pool,
     * but builds no frame or circle items and starts no animation. The Handler takes no Looper, so
     * this must run on a thread that has one, normally the UI thread, and every message is then
     * handled there.
     */
    public MainView2(Context context, AttributeSet attrs) {
        super(context, attrs);

        myPaint = new Paint[5][4];
        largePaint = new Paint[2][2];
        setupColor();

        // Every slot starts idle, at level 0 and hidden, with the tap size as its end radius;
        // onTouchEvent reuses these slots rather than creating items.
        mTouchScreenCircle = new MainView2.TouchScreenCircleItem[NO_TOUCH_SCREENS];
        for (int i = 0; i < NO_TOUCH_SCREENS; ++i) {
            mTouchScreenCircle[i] = new MainView2.TouchScreenCircleItem(0,0,0,TOUCH_SCREEN_RADIUS_END, DEPTH_RATIO);
        }

        mCancelAnimation = false;
        // Landscape swaps the two sizes read from MyImageMap before taking off the bars. With
        // density 3, sizes read as 1080 wide and 1920 high give an area 1920 wide and 1080 minus
        // both bars and 24 px high.
        if (MyImageMap.getLandscape()) {
            mScreenWidth = MyImageMap.getScreenHeight();
            int statusBarOffset = MyImageMap.getDensity() * HEIGHT_ADJUSTMENT;
            mScreenHeight = MyImageMap.getScreenWidth() - (MyImageMap.getActionBarHeight() + MyImageMap.getStatusBarHeight() + statusBarOffset);
        } else {
            mScreenWidth = MyImageMap.getScreenWidth();
            mScreenHeight = MyImageMap.getScreenHeight() - (MyImageMap.getActionBarHeight() + MyImageMap.getStatusBarHeight());
        }
        // On API 18 and below the view draws into a software layer instead of using hardware
        // acceleration.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Steps run one at a time on the handler's thread, which is also the drawing thread when
        // the view is built on the UI thread, so a draw never lands in the middle of a step.
        // Circle steps test their task's stage, so messages still queued when the stage moved on
        // do nothing.
        mHandlerThread1 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Frame and circle messages are dropped once both flags are false, for example
                // after setAnimateOff. Touch codes come from the touch worker alone, which ends only
                // once they have stepped its circles through.
                if (mAnimate1 || mAnimate2 || msg.arg1 >= REFRESH_TOUCH_SCREEN_CIRCLE) {
                    switch (msg.arg1) {
                        // Puts every circle back to its starting state for the next cycle: type 1
                        // and 2 radii to 0, type 3 and 4 completed flags off, type 5 reset at
                        // radius 0. Not stage-gated; the circle task posts it once, at stage 12.
                        case RESET_CIRCLE_START: {
                            // reset circles
                            int radius = RADIUS_START * MyImageMap.getDensity();
                            for (int i = 0; i < mCircleItem.length; ++i) {
                                if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_1 || mCircleItem[i].getCircleType() == CIRCLE_TYPE_2) {
                                    mCircleItem[i].resetCircle(radius);
                                }
                                if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_3 || mCircleItem[i].getCircleType() == CIRCLE_TYPE_4) {
                                    mCircleItem[i].setCompleted(false);
                                }
                                if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_5) {
                                    mCircleItem[i].resetCompleted(radius);
                                }
                            }
                            break;
                        }
                        // Extends each unfinished path by one step, then checks whether all paths
                        // have passed their break point; the first time they have, the circle task
                        // starts while the lines keep tracing.
                        case REFRESH_PATH: {
                            for (int j = 0; j < mPathItem.length; ++j) {
                                if (mPathItem[j] != null && !mPathItem[j].getCompleted()) {
                                    mPathItem[j].setNewPath();
                                }
                            }
                            // Completed paths still count as passed, since their stopPoint equals
                            // their full length.
                            if (!mStartCircleAnimation) {
                                boolean complete = true;
                                for (int j = 0; j < mPathItem.length; ++j) {
                                    if (mPathItem[j] != null && !mPathItem[j].checkBreakPoint()) {
                                        complete = false;
                                    }
                                }
                                if (complete) {
                                    mStartCircleAnimation = true;
                                    onScreenDrawCircle();
                                }
                            }
                            refreshCanvas();
                            break;
                        }
                        // Stage 1 grows each unfinished type 1 circle by 1 px per message; the
                        // first message that finds none unfinished moves the circle task to stage
                        // 2.
                        case REFRESH_CIRCLE: {
                            if (mCycleStage2 == 1) {
                                boolean complete = true;
                                for (int i = 0; i < mCircleItem.length; ++i) {
                                    if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_1 && !mCircleItem[i].getCompleted()) {
                                        mCircleItem[i].setRadius(mCircleItem[i].getRadius() + 1);
                                        complete = false;
                                    }
                                }
                                if (complete) {
                                    ++mCycleStage2;
                                }
                                refreshCanvas();
                            }
                            break;
                        }
                        // Stage 2 does the same for type 2 circles through setMinorRadius;
                        // reaching stage 3 starts the 4 s hold in the circle task.
                        case REFRESH_MINOR_CIRCLE: {
                            if (mCycleStage2 == 2) {
                                boolean complete = true;
                                for (int i = 0; i < mCircleItem.length; ++i) {
                                    if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_2 && !mCircleItem[i].getCompleted()) {
                                        mCircleItem[i].setMinorRadius(mCircleItem[i].getRadius() + 1);
                                        complete = false;
                                    }
                                }
                                if (complete) {
                                    ++mCycleStage2;
                                }
                                refreshCanvas();
                            }
                            break;
                        }
                        case MOVE_CIRCLE: {
                            // Each message turns every type 1 and 2 circle one degree around its
                            // hub's start point, at the hub's end radius.
                            if (mCycleStage2 == 4) {
                                for (int i = 0; i < mCircleItem.length; ++i) {
                                    if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_1 || mCircleItem[i].getCircleType() == CIRCLE_TYPE_2) {
                                        mCircleItem[i].setDegrees(mCircleItem[i].getDegrees() + 1);
                                        // The turning circle comes from the hub's start point and
                                        // end radius, which is radiusSmall for every hub built in
                                        // onScreenDrawFrame, so the satellite stays radiusSmall
                                        // from its hub.
                                        int parent = mCircleItem[i].getParentNo();
                                        Point p = calcPointInCircle(
                                                i
                                                , mCircleItem[parent].getXPointStart()
                                                , mCircleItem[parent].getYPointStart()
                                                , mCircleItem[parent].getEndRadius()
                                                , mCircleItem[i].getDegrees());
                                        mCircleItem[i].setXPoint(p.x);
                                        mCircleItem[i].setYPoint(p.y);
                                    }
                                }
                                // The circle task raises mMoveCount before each post, so the turn
                                // ends on the first message handled once the count has reached 89,
                                // roughly 89 one-degree steps per cycle; later MOVE messages fail
                                // the stage test.
                                if (mMoveCount >= 89) ++mCycleStage2;
                                refreshCanvas();
                            }
                            break;
                        }
                        // Stage 6 clears the completed flags of type 1 and 2 circles, passing
                        // RADIUS_END and MINOR_RADIUS_END, so the shrink loops, which skip
                        // completed items, act on them. The task re-posts this every second; the
                        // first one handled moves the stage to 7 and the rest are dropped.
                        case RESET_CIRCLE_END: {
                            if (mCycleStage2 == 6) {
                                for (int i = 0; i < mCircleItem.length; ++i) {
                                    if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_1) {
                                        mCircleItem[i].resetCompleted(RADIUS_END);
                                    }
                                    if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_2) {
                                        mCircleItem[i].resetCompleted(MINOR_RADIUS_END);
                                    }
                                }
                                ++mCycleStage2;
                            }
                            break;
                        }
                        // Stage 7 takes 1 px per message off each unfinished type 1 circle until
                        // none reports unfinished; stage 8 then does the same for type 2.
                        case SHRINK_MAJOR_CIRCLE: {
                            if (mCycleStage2 == 7) {
                                boolean complete = true;
                                for (int i = 0; i < mCircleItem.length; ++i) {
                                    if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_1 && !mCircleItem[i].getCompleted()) {
                                        mCircleItem[i].setRadius(mCircleItem[i].getRadius() - 1);
                                        complete = false;
                                    }
                                }
                                if (complete) {
                                    ++mCycleStage2;
                                }
                                refreshCanvas();
                            }
                            break;
                        }
                        case SHRINK_MINOR_CIRCLE: {
                            if (mCycleStage2 == 8) {
                                boolean complete = true;
                                for (int i = 0; i < mCircleItem.length; ++i) {
                                    if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_2 && !mCircleItem[i].getCompleted()) {
                                        mCircleItem[i].setRadius(mCircleItem[i].getRadius() - 1);
                                        complete = false;
                                    }
                                }
                                if (complete) {
                                    ++mCycleStage2;
                                }
                                refreshCanvas();
                            }
                            break;
                        }
                        // Stage 10 shrinks the type 4 circles while the very large shrink task
                        // works on type 5; reaching stage 11 makes the circle task wait for that
                        // task to end.
                        case SHRINK_LARGE_CIRCLE: {
                            if (mCycleStage2 == 10) {
                                boolean complete = true;
                                for (int i = 0; i < mCircleItem.length; ++i) {
                                    if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_4 && !mCircleItem[i].getCompleted()) {
                                        mCircleItem[i].setLargeRadius(mCircleItem[i].getRadius() - 1, LARGE_RADIUS_END);
                                        complete = false;
                                    }
                                }
                                if (complete) {
                                    ++mCycleStage2;
                                }
                                refreshCanvas();
                            }
                            break;
                        }
                        // Large task stage 1 grows type 4 circles 1 px per message, passing
                        // LARGE_RADIUS_END (126 px at density 3), until none reports unfinished.
                        case REFRESH_LARGE_CIRCLE: {
                            if (mCycleStage3 == 1) {
                                boolean complete = true;
                                for (int i = 0; i < mCircleItem.length; ++i) {
                                    if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_4 && !mCircleItem[i].getCompleted()) {
                                        mCircleItem[i].setLargeRadius(mCircleItem[i].getRadius() + 1, LARGE_RADIUS_END);
                                        complete = false;
                                    }
                                }
                                if (complete) {
                                    ++mCycleStage3;
                                }
                                refreshCanvas();
                            }
                            break;
                        }
                        // Starts the large-circle task from the handler's thread when the circle
                        // task reaches stage 3, so mDrawLargeCircle is set on that thread too.
                        case START_ANIMATION_LARGE_CIRCLE: {
                            onScreenDrawLargeCircle();
                            break;
                        }
                        // Starts the very large shrink task; posted once per cycle by the circle
                        // task at stage 9.
                        case START_ANIMATION4: {
                            start_animation4();
                            break;
                        }
                        // Large task stage 2 grows type 5 circles, passing VERY_LARGE_RADIUS_END
                        // (186 px at density 3); when none is unfinished the task moves to its
                        // reset stage.
                        case REFRESH_VERY_LARGE_CIRCLE: {
                            if (mCycleStage3 == 2) {
                                boolean complete = true;
                                for (int i = 0; i < mCircleItem.length; ++i) {
                                    if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_5 && !mCircleItem[i].getCompleted()) {
                                        mCircleItem[i].setLargeRadius(mCircleItem[i].getRadius() + 1, VERY_LARGE_RADIUS_END);
                                        complete = false;
                                    }
                                }
                                if (complete) {
                                    ++mCycleStage3;
                                }
                                refreshCanvas();
                            }
                            break;
                        }
                        // Very large shrink stage 1 takes 1 px per message off each unfinished
                        // type 5 circle; at stage 2 that task clears mAnimate4 and ends, which
                        // releases the circle task's stage 11 wait.
                        case SHRINK_VERY_LARGE_CIRCLE: {
                            if (mCycleStage4 == 1) {
                                boolean complete = true;
                                for (int i = 0; i < mCircleItem.length; ++i) {
                                    if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_5 && !mCircleItem[i].getCompleted()) {
                                        mCircleItem[i].setLargeRadius(mCircleItem[i].getRadius() - 1, VERY_LARGE_RADIUS_END);
                                        complete = false;
                                    }
                                }
                                if (complete) {
                                    ++mCycleStage4;
                                }
                                refreshCanvas();
                            }
                            break;
                        }
                        // Only completed type 4 and 5 items are touched: arg2 0 resets them at
                        // radius 0 and any other value at their end radius. The large task always
                        // sends 1. Every message handled raises mCycleStage3 by one, whatever its
                        // stage.
                        case RESET_LARGE_CIRCLE: {
                            for (int i = 0; i < mCircleItem.length; ++i) {
                                if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_4 || mCircleItem[i].getCircleType() == CIRCLE_TYPE_5) {
                                    if (mCircleItem[i].getCompleted()) {
                                        if (msg.arg2 == 0) mCircleItem[i].resetCompleted(0);
                                        else
                                            mCircleItem[i].resetCompleted(mCircleItem[i].getEndRadius());
                                    }
                                }
                            }
                            ++mCycleStage3;
                            break;
                        }
                        // Touch codes pick a slot through arg2 and are sent only while the touch
                        // task runs.
                        case REFRESH_TOUCH_SCREEN_CIRCLE: {
                            refreshTouchScreen(msg.arg2);
                            break;
                        }
                        case PAUSE_TOUCH_SCREEN_CIRCLE: {
                            pauseTouchScreen(msg.arg2);
                            break;
                        }
                        case FADE_TOUCH_SCREEN_CIRCLE: {
                            fadeTouchScreen(msg.arg2);
                            break;
                        }
                    }
                }
            }
        };
        // Four threads for five kinds of task; a task submitted while all four are busy waits in
        // the pool's queue, so a ripple or a later stage can start late.
        service = Executors.newFixedThreadPool(4);

    }

    /**
     * Clears the draw flags, the pause and mCancelAnimation each time the view is attached, so
     * only touch circles are drawn until onScreenDrawFrame runs again. Tasks still running from
     * before keep posting.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mDrawCircle = false;
        mDrawLargeCircle = false;
        mDrawFrame = false;
        mPauseMain = false;
        mCancelAnimation = false;
    }

    /**
     * One fade step for slot i: each of the four tones loses one more percent of alpha, and each
     * tone that changed is copied into the gradient colours or the ring paint.
     */
    private void fadeTouchScreen(int i) {
        boolean finished=false;
        if (mTouchScreenCircle[i].getColor1().incrementAlpha(-1)) {
            mTouchScreenCircle[i].refreshColor1();
        }
        if (mTouchScreenCircle[i].getColor2().incrementAlpha(-1)) {
            mTouchScreenCircle[i].refreshColor2();
        }
        if (mTouchScreenCircle[i].getColor3().incrementAlpha(-1)) {
            mTouchScreenCircle[i].refreshColor3();
        }
        // Only tone 4 decides the end: once its incrementAlpha returns false, because alpha is
        // already 0 or was 255 from the start, the slot drops to level 0 and is hidden, ready for
        // the next tap. Tones 1 to 3 may reach 0 earlier or later.
        if (mTouchScreenCircle[i].getColor4().incrementAlpha(-1)) {
            mTouchScreenCircle[i].refreshColor4();
        } else {
            finished=true;
        }
        if (finished) {
            mTouchScreenCircle[i].setProcessLevel(0);
            mTouchScreenCircle[i].setDisplayCircle(false);
        }
        refreshCanvas();
    }

    /**
     * Hold step: counts messages for slot i, and the 61st moves it to fading. At the touch task's
     * 30 ms per message that is at least about 1.8 s, longer when other slots are active.
     */
    private void pauseTouchScreen(int i) {
        mTouchScreenCircle[i].setProcessCount(mTouchScreenCircle[i].getProcessCount()+1);
        if (mTouchScreenCircle[i].getProcessCount()>60)
            mTouchScreenCircle[i].setProcessLevel(3);
    }

    /**
     * Growth step: asks the slot for a radius 1 px larger and, once the slot reports completed,
     * moves it to level 2, the hold.
     */
    private void refreshTouchScreen(int i) {
        mTouchScreenCircle[i].setLargeRadius(mTouchScreenCircle[i].getRadius()+1);
        if (mTouchScreenCircle[i].getCompleted()) {
            mTouchScreenCircle[i].setProcessLevel(2);
        }
        refreshCanvas();
    }

    /**
     * A tap, an up within a second of its down, claims the first idle slot at the touch point and
     * starts the touch task if it isn't running; longer presses add nothing. Returns true for
     * every event, which Android needs for the view to be sent the up that follows a down.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        final int action = motionEvent.getAction();
        switch (action & motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                gStartRawX = motionEvent.getRawX();
                gStartRawY = motionEvent.getRawY();
                break;
            }
            case MotionEvent.ACTION_UP: {
                // toSeconds truncates, so only presses under 1000 ms pass: 999 ms gives 0 and
                // counts, 1000 ms gives 1 and does not.
                long timespan = motionEvent.getEventTime() - motionEvent.getDownTime();
                if (TimeUnit.MILLISECONDS.toSeconds(timespan) < 1) {
                    // getX and getY are relative to this view, matching the canvas the ripple is
                    // drawn on.
                    float x = motionEvent.getX();
                    float y = motionEvent.getY();
                    gStartRawX = motionEvent.getRawX();
                    gStartRawY = motionEvent.getRawY();
                    // Slots are scanned from 0, so the lowest freed slot is reused first; with all
                    // 40 showing, the tap adds nothing.
                    for (int i=0; i<NO_TOUCH_SCREENS; ++i) {
                        if (!mTouchScreenCircle[i].getDisplayCircle()) {
                            mTouchScreenCircle[i].updateCircle(x,y,TOUCH_SCREEN_RADIUS_END,mColorId);
                            break;
                        }
                    }
                    if (!mAnimate5) {
                        startTouchScreen();
                    }

                }

                break;
            }
        }
        return true;
    }

    /**
     * Builds the 20 path items and 46 circle items from the drawing area size, then starts the
     * frame task. Every other animation reads the arrays made here; calling it again replaces the
     * arrays under any running tasks and the handler.
     */
    public void onScreenDrawFrame() {
        mPathItem = new PathItem[NO_PATHS];
        mCircleItem = new CircleItem[46];
        int w = mScreenWidth;
        int h = mScreenHeight;
        float point1=0;
        float point2=0;
        float point3=0;
        float point4=0;
        // Outer inset in px; with density 3 and an area of 1080 by 1800, lastPoint is 30, midW
        // 540, midH 900, finalX 1050 and finalY 1770.
        float lastPoint = MARGIN * MyImageMap.getDensity();
        // w / 2 is integer division before the widening to float, so an odd width loses the half
        // pixel.
        float midW = (w/2);
        float midH = (h/2);
        float finalX = mScreenWidth - lastPoint;
        float finalY = mScreenHeight - lastPoint;

        //top screen
        point1 = lastPoint;
        point2 = lastPoint;
        point3 = midW;
        point4 = lastPoint;
        // Each frame line runs from a corner to the middle of a side, so the two lines of a side
        // trace towards each other and meet there. This one goes from (30, 30) to (540, 30), 510
        // px, and completes on the 52nd step, since exactly 510 on the 51st does not pass the
        // strict length test.
        calcLinePath(0,point1,point2,point3,point4);

        //top-right screen
        point1 = finalX;
        point2 = lastPoint;
        point3 = midW;
        point4 = lastPoint;
        calcLinePath(1,point1,point2,point3,point4);

        //left centre screen
        point1 = lastPoint;
        point2 = lastPoint;
        point3 = lastPoint;
        point4 = midH;
        calcLinePath(2,point1,point2,point3,point4);

        //left bottom screen
        point1 = lastPoint;
        point2 = finalY;
        point3 = lastPoint;
        point4 = midH;
        calcLinePath(3,point1,point2,point3,point4);

        //right bottom screen
        point1 = finalX;
        point2 = finalY;
        point3 = midW;
        point4 = finalY;
        calcLinePath(4,point1,point2,point3,point4);

        //bottom screen
        point1 = lastPoint;
        point2 = finalY;
        point3 = midW;
        point4 = finalY;
        calcLinePath(5,point1,point2,point3,point4);

        //right centre screen
        point1 = finalX;
        point2 = finalY;
        point3 = finalX;
        point4 = midH;
        calcLinePath(6,point1,point2,point3,point4);

        //right top screen
        point1 = finalX;
        point2 = lastPoint;
        point3 = finalX;
        point4 = midH;
        calcLinePath(7,point1,point2,point3,point4);

        // Builds paths 8 to 19; with 0 they trace like the frame instead of appearing complete.
        calcScreenBorder(0);

        //initialize planets or circles
        float planetDiameter = 140 * MyImageMap.getDensity();
        // Integer division: a 1080-wide area gives a gap of 54 px.
        int gap1 = mScreenWidth/20;
        // Distance from the edge to the first centre: with density 3, planetDiameter 420 and gap
        // 54, edgeOffset is 30 + 474 / 2 = 267 px.
        float edgeOffset = lastPoint + ((planetDiameter + gap1) / 2);
        // topH and topW split the span between the two edgeOffsets into thirds; a 1080-wide area
        // gives topW = (1080 - 534) / 3 = 182.
        float topH = (mScreenHeight - (edgeOffset * 2)) / 3;
        float topW = (mScreenWidth - (edgeOffset * 2)) / 3;
        float rStart = RADIUS_START * MyImageMap.getDensity();
        // Satellite distance from its hub: a tenth of the height in landscape and of the width in
        // portrait, by integer division, so 108 px for a 1080-wide portrait area.
        float radiusSmall = (MyImageMap.getLandscape()) ? (mScreenHeight / 10) : (mScreenWidth / 10);
        int i=0;
        // Three centres on the middle row, one per third of the span; each gets a type 4 and a
        // type 5 item at the same point, both starting at radius 0.
        for (int j=1; j<4; ++j) {
            point1 = (((j-1)*topW)+lastPoint+((planetDiameter+gap1)/2));
            point2 = (mScreenHeight/2);
            float point1b =(j*topW)+lastPoint+((planetDiameter+gap1)/2);
            // Midway across the third, (j - 0.5) * topW + edgeOffset: 358, 540 and 722 px for the
            // numbers above.
            float centerX = point1+((point1b-point1)/2);
            mCircleItem[i] = new CircleItem(centerX,point2,rStart,LARGE_RADIUS_END,CIRCLE_TYPE_4);
            ++i;
            mCircleItem[i] = new CircleItem(centerX,point2,rStart,VERY_LARGE_RADIUS_END,CIRCLE_TYPE_5);
            ++i;
        }

        // Four rows, or columns in landscape, of two hubs each. Across the screen the hubs sit at
        // 3 and 7 tenths of the side, from ((k + 1) * 3 + k) with k 0 and 1; in the other
        // direction they step by topH or topW from edgeOffset.
        for (int j=0; j<4; ++j) {
            for (int k=0; k<(DEPTH_RATIO-4); k++) {
                if (MyImageMap.getLandscape()) {
                    point1 = ((j * topW) + lastPoint + ((planetDiameter + gap1) / 2));
                    point2 = (((k + 1) * 3) + k) * (mScreenHeight / 10);
                } else {
                    point1 = (((k + 1) * 3) + k) * (mScreenWidth / 10);
                    point2 = ((j * topH) + lastPoint + ((planetDiameter + gap1) / 2));
                }
                mCircleItem[i] = new CircleItem(point1, point2, rStart, radiusSmall, CIRCLE_TYPE_3);
                // Index of the hub just built, stored in each of its four satellites so
                // MOVE_CIRCLE can find the centre.
                int parentNo = i;
                ++i;
                // top or left small circle
                if (MyImageMap.getLandscape()) {
                    // Each satellite starts radiusSmall from the hub on one of four sides with a
                    // starting angle; type 1 pairs sit on one axis and type 2 pairs on the other.
                    mCircleItem[i] = new CircleItem(point1,point2-radiusSmall,rStart,CIRCLE_TYPE_1,parentNo,0);
                } else {
                    mCircleItem[i] = new CircleItem(point1-radiusSmall,point2,rStart,CIRCLE_TYPE_1,parentNo,90);
                }
                ++i;
                // bottom or right small circle
                if (MyImageMap.getLandscape()) {
                    mCircleItem[i] = new CircleItem(point1,point2+radiusSmall,rStart,CIRCLE_TYPE_1,parentNo,180);
                } else {
                    mCircleItem[i] = new CircleItem(point1+radiusSmall,point2,rStart,CIRCLE_TYPE_1,parentNo,270);
                }
                ++i;
                // left or top minor circle
                if (MyImageMap.getLandscape()) {
                    mCircleItem[i] = new CircleItem(point1-radiusSmall,point2,rStart,CIRCLE_TYPE_2,parentNo,270);
                } else {
                    mCircleItem[i] = new CircleItem(point1,point2-radiusSmall,rStart,CIRCLE_TYPE_2,parentNo,180);
                }
                ++i;
                // right or bottom minor circle
                if (MyImageMap.getLandscape()) {
                    mCircleItem[i] = new CircleItem(point1+radiusSmall,point2,rStart,CIRCLE_TYPE_2,parentNo,90);
                } else {
                    mCircleItem[i] = new CircleItem(point1,point2+radiusSmall,rStart,CIRCLE_TYPE_2,parentNo,0);
                }
                ++i;
            }
        }

        // Set only after both arrays are full, since onDraw reads mPathItem as soon as this is
        // true.
        mDrawFrame = true;
        // Frame task: after a 4 s lead-in it posts REFRESH_PATH every getSpeed(3) ms until its
        // stage reaches 2. onDraw, not the handler, sets that stage when a draw finds every path
        // complete.
        service.execute(new Runnable() {
            @Override
            public void run() {
                mStartCircleAnimation = false;
                mAnimate1 = true;
                mCycleStage1 = 1;
                //  do first stage
                try {
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }

                // While paused the task sleeps a second per turn and posts nothing, so the lines
                // freeze where they are.
                while (mAnimate1) {
                    if (mPauseMain) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                        continue;
                    }
                    switch (mCycleStage1) {
                        case 1: {
                            try {
                                Thread.sleep(MyImageMap.getSpeed(3));
                                Message msg = new Message();
                                msg.arg1 = REFRESH_PATH;
                                mHandlerThread1.sendMessage(msg);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                            break;
                        }
                        // Clearing mAnimate1 also closes the handler's gate to frame and circle
                        // codes if mAnimate2 is already false.
                        case 2: {
                            mAnimate1 = false;
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Starts the circle task, which runs up to four cycles of grow, turn, shrink and reset. Called
     * by the handler once the frame lines pass their break points; the task resets its stage, loop
     * and move counters as it starts.
     */
    public void onScreenDrawCircle() {
        mDrawCircle = true;
        service.execute(new Runnable() {
            @Override
            public void run() {
                mAnimate2 = true;
                mScreenLoop = 1;
                mCycleStage2 = 1;
                mMoveCount = 0;
                while(mAnimate2) {
                    if (mPauseMain) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                        continue;
                    }
                    // Each case posts one step and sleeps. The handler advances the stage after
                    // the step cases, while cases 3, 5, 9, 11 and 12 and the default advance it
                    // here.
                    switch (mCycleStage2) {
                        case 1: {
                            try {
                                Thread.sleep(MyImageMap.getSpeed(8));
                                Message msg = new Message();
                                msg.arg1 = REFRESH_CIRCLE;
                                mHandlerThread1.sendMessage(msg);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                            break;
                        }
                        case 2: {
                            try {
                                Thread.sleep(MyImageMap.getSpeed(8));
                                Message msg = new Message();
                                msg.arg1 = REFRESH_MINOR_CIRCLE;
                                mHandlerThread1.sendMessage(msg);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                            break;
                        }
                        // Stage 3 holds the grown circles for 4 s, then starts the large-circle
                        // task through the handler.
                        case 3: {
                            try {
                                Thread.sleep(4000);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                            Message msg = new Message();
                            msg.arg1 = START_ANIMATION_LARGE_CIRCLE;
                            mHandlerThread1.sendMessage(msg);
                            ++mCycleStage2;
                            break;
                        }
                        // The count is raised before the post, so by the time the handler runs
                        // this message the count is at least its number; getSpeed(0) sets the turn
                        // rate.
                        case 4: {
                            ++mMoveCount;
                            Message msg = new Message();
                            msg.arg1 = MOVE_CIRCLE;
                            mHandlerThread1.sendMessage(msg);
                            try {
                                Thread.sleep(MyImageMap.getSpeed(0));
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                            break;
                        }
                        case 5: {
                            // wait for the large circle animation to finish
                            mPause = true;
                            // Polls once a second for mAnimate3 to drop and gives up after about
                            // 120 s; this loop does not check mPauseMain, so the count keeps
                            // running during a pause.
                            int pauseCount = 0;
                            while (mPause) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }
                                if (!mAnimate3) {
                                    mPause = false;
                                }
                                ++pauseCount;
                                if (pauseCount > 120)
                                    mPause = false;
                            }
                            ++mCycleStage2;
                            break;
                        }
                        // Stage 6 posts RESET_CIRCLE_END once a second until the handler moves the
                        // stage to 7.
                        case 6: {
                            Message msg = new Message();
                            msg.arg1 = RESET_CIRCLE_END;
                            mHandlerThread1.sendMessage(msg);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                            break;
                        }
                        // Stages 7 and 8 shrink type 1 and then type 2 circles, one 1 px step
                        // every getSpeed(8) ms.
                        case 7: {
                            try {
                                Thread.sleep(MyImageMap.getSpeed(8));
                                Message msg = new Message();
                                msg.arg1 = SHRINK_MAJOR_CIRCLE;
                                mHandlerThread1.sendMessage(msg);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                            break;
                        }
                        case 8: {
                            try {
                                Thread.sleep(MyImageMap.getSpeed(8));
                                Message msg = new Message();
                                msg.arg1 = SHRINK_MINOR_CIRCLE;
                                mHandlerThread1.sendMessage(msg);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                            break;
                        }
                        case 9: {
                            // start animation 4
                            Message msg = new Message();
                            msg.arg1 = START_ANIMATION4;
                            mHandlerThread1.sendMessage(msg);
                            // Moves on at once without waiting for that task to begin; stage 10
                            // then shrinks the type 4 circles alongside it.
                            ++mCycleStage2;
                            break;
                        }
                        case 10: {
                            try {
                                Thread.sleep(MyImageMap.getSpeed(3));
                                Message msg = new Message();
                                msg.arg1 = SHRINK_LARGE_CIRCLE;
                                mHandlerThread1.sendMessage(msg);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                            break;
                        }
                        // Stage 11 waits for the very large shrink task to clear mAnimate4, giving
                        // up after about 60 s.
                        case 11: {
                            mPause = true;
                            int pauseCount2 = 0;
                            while (mPause) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }
                                if (!mAnimate4) {
                                    mPause = false;
                                }
                                ++pauseCount2;
                                if (pauseCount2 > 60)
                                    mPause = false;
                            }
                            ++mCycleStage2;
                            break;
                        }
                        // Stage 12 posts the reset to starting radii once, after getSpeed(7) ms.
                        case 12: {
                            try {
                                Thread.sleep(MyImageMap.getSpeed(7));
                                Message msg = new Message();
                                msg.arg1 = RESET_CIRCLE_START;
                                mHandlerThread1.sendMessage(msg);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                            ++mCycleStage2;
                            break;
                        }
                        // After a 4 s gap the next cycle starts at stage 1 with the next colour
                        // column; once mScreenLoop passes 4 the loop ends with mAnimate2 false,
                        // after four cycles in all.
                        default: {
                            try {
                                Thread.sleep(4000);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                            ++mScreenLoop;
                            if (mScreenLoop > 4) mAnimate2 = false;
                            mCycleStage2 = 1;
                            mMoveCount = 0;
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Started through the handler at the circle task's stage 3; the circle task's stage 5 waits
     * for this task's mAnimate3 to drop.
     */
    public void onScreenDrawLargeCircle() {
        //grows the large and very large circles, then resets them
        mDrawLargeCircle = true;
        service.execute(new Runnable() {
            @Override
            public void run() {
                mAnimate3 = true;
                mCycleStage3 = 1;
                while(mAnimate3) {
                    if (mPauseMain) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                        continue;
                    }
                    switch (mCycleStage3) {
                        case 1: {
                            try {
                                Thread.sleep(MyImageMap.getSpeed(5));
                                Message msg = new Message();
                                msg.arg1 = REFRESH_LARGE_CIRCLE;
                                mHandlerThread1.sendMessage(msg);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                            break;
                        }
                        case 2: {
                            try {
                                Thread.sleep(MyImageMap.getSpeed(5));
                                Message msg = new Message();
                                msg.arg1 = REFRESH_VERY_LARGE_CIRCLE;
                                mHandlerThread1.sendMessage(msg);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                            break;
                        }
                        // Stage 3 loops without sleeping, so several resets may queue before the
                        // first one moves mCycleStage3 past 3.
                        case 3: {
                            Message msg = new Message();
                            msg.arg1 = RESET_LARGE_CIRCLE;
                            msg.arg2 = 1;
                            mHandlerThread1.sendMessage(msg);
                            break;
                        }
                        // Any stage above 3 ends the task; clearing mAnimate3 releases the circle
                        // task's stage 5 wait.
                        default: {
                            mAnimate3 = false;
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs once per cycle, started by the handler when the circle task reaches stage 9; its end,
     * mAnimate4 going false, is what stage 11 waits for.
     */
    private void start_animation4() {
        //shrinks the very large circles
        service.execute(new Runnable() {
            @Override
            public void run() {
                mAnimate4 = true;
                mCycleStage4 = 1;
                // During this 4 s delay stage 10 of the circle task is already shrinking the type
                // 4 circles.
                try {
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                while(mAnimate4) {
                    if (mPauseMain) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                        continue;
                    }
                    switch (mCycleStage4) {
                        case 1: {
                            try {
                                Thread.sleep(MyImageMap.getSpeed(3));
                                Message msg = new Message();
                                msg.arg1 = SHRINK_VERY_LARGE_CIRCLE;
                                mHandlerThread1.sendMessage(msg);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                            break;
                        }
                        default: {
                            mAnimate4 = false;
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Touch task: each pass visits all 40 slots, posts one step per active slot and sleeps after
     * each, so with n active slots a pass takes at least 30 n ms and every ripple slows as more
     * are showing. It ends on the first pass that finds no active slot.
     */
    protected void startTouchScreen() {
        mDrawTouchScreen=true;
        service.execute(new Runnable() {
            @Override
            public void run() {
                mAnimate5=true;
                while(mAnimate5) {
                    if (mPauseMain) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                        continue;
                    }
                    // Counts slots at levels 1 to 3; level 0 slots get no message and no sleep.
                    int numberOn = 0;
                    for (int i = 0; i < NO_TOUCH_SCREENS; i++) {
                        switch (mTouchScreenCircle[i].getProcessLevel()) {
                            case 1: {
                                // refresh screen
                                ++numberOn;
                                Message msg = new Message();
                                msg.arg1 = REFRESH_TOUCH_SCREEN_CIRCLE;
                                msg.arg2 = i;
                                mHandlerThread1.sendMessage(msg);
                                // delay
                                try {
                                    Thread.sleep(30);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }
                                break;
                            }
                            case 2: {
                                // pause screen
                                ++numberOn;
                                Message msg = new Message();
                                msg.arg1 = PAUSE_TOUCH_SCREEN_CIRCLE;
                                msg.arg2 = i;
                                mHandlerThread1.sendMessage(msg);
                                // delay
                                try {
                                    Thread.sleep(30);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }
                                break;
                            }
                            case 3: {
                                // fade screen
                                ++numberOn;
                                Message msg = new Message();
                                msg.arg1 = FADE_TOUCH_SCREEN_CIRCLE;
                                msg.arg2 = i;
                                mHandlerThread1.sendMessage(msg);
                                // delay
                                try {
                                    // Fading slots wait 80 ms per step instead of 30.
                                    Thread.sleep(80);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }
                                break;
                            }
                            default: {

                                break;
                            }
                        }
                    }
                    if (numberOn==0) {
                        mAnimate5=false;
                    }
                }
            }
        });
    }

    /**
     * Hides the ripples in onDraw; the touch task and slot state carry on.
     */
    protected void stopTouchScreen() {
        mDrawTouchScreen=false;
    }

    /**
     * Every task checks mPauseMain at the top of each turn and sleeps a second at a time while it
     * is set, so stages and item state hold until stopPause.
     */
    protected void startPause() {
        mPauseMain=true;
    }

    protected void stopPause() {
        mPauseMain=false;
    }

    /**
     * mAnimate2 stays true until the circle task finishes its fourth cycle or setAnimateOff runs,
     * so this also reports true before any circle task has run.
     */
    public boolean checkAnimation2() {
       return mAnimate2;
    }

    /**
     * Static, so it sets the palette for taps in every instance; only ripples started after the
     * call use it.
     */
    public static void setColorId(int id) {
        mColorId=id;
    }

    /**
     * Draws in layers: frame paths, then large and very large circles, then type 1 and 2 circles,
     * then ripples on top. Each layer is gated by its flag, and the circle layers assume
     * mCircleItem was filled before their flag was set.
     */
    @Override
    public void onDraw(Canvas canvas) {
        Path getNewPath;
        // Drawing for Path Objects
        if (mDrawFrame) {
            for (int j=0; j<mPathItem.length; ++j) {
                if (mPathItem[j]!=null) {
                    getNewPath = mPathItem[j].getNewPath();
                    canvas.drawPath(getNewPath, myPaintLine);
                }
            }
        }
        if (mDrawLargeCircle) {
            for (int j=0; j<mCircleItem.length; ++j) {
                // large sky grid circle planets
                if (mCircleItem[j].getCircleType()==CIRCLE_TYPE_4) {
                    float radius = mCircleItem[j].getRadius();
                    // Rings 4 dp outside and inside the main stroke, both 0 at radius 0. With
                    // density 3 and radius 126 they sit at 138 and 114 px.
                    float fixR1 = (radius > 0) ? (radius + (4 * MyImageMap.getDensity())) : 0;
                    float fixR2 = (radius > 0) ? (radius - (4 * MyImageMap.getDensity())) : 0;
                    // Two large palettes only, so the colour alternates per cycle: loops 1 and 3
                    // use set 0, loops 2 and 4 set 1.
                    int colorId=(mScreenLoop-1)%2;
                    canvas.drawCircle(mCircleItem[j].getXPoint(), mCircleItem[j].getYPoint(),radius, myPaintCircleWhite4);
                    canvas.drawCircle(mCircleItem[j].getXPoint(), mCircleItem[j].getYPoint(),fixR1,largePaint[colorId][0]);
                    canvas.drawCircle(mCircleItem[j].getXPoint(), mCircleItem[j].getYPoint(),fixR2,largePaint[colorId][1]);
                }
                // very large circles
                if (mCircleItem[j].getCircleType()==CIRCLE_TYPE_5) {
                    float radius = mCircleItem[j].getRadius();
                    if (radius > 0) {
                        int colorId=(mScreenLoop-1)%4;
                        canvas.drawCircle(mCircleItem[j].getXPoint(), mCircleItem[j].getYPoint(),radius, myPaint[3][colorId]);
                    }
                }
            }
        }
        if (mDrawCircle) {
            for (int j=0; j<mCircleItem.length; ++j) {
                if (mCircleItem[j].getCircleType()==CIRCLE_TYPE_1 || mCircleItem[j].getCircleType()==CIRCLE_TYPE_2) {
                    float radius = mCircleItem[j].getRadius();
                    float fixR1 = (radius > 0) ? (radius + (2 * MyImageMap.getDensity())) : 0;
                    // Loop 1 uses column 0 through to loop 4 with column 3.
                    int colorId=(mScreenLoop-1)%4;
                    if (mCircleItem[j].getCircleType()==CIRCLE_TYPE_1) {
                        canvas.drawCircle(mCircleItem[j].getXPoint(), mCircleItem[j].getYPoint(), radius, myPaintCircleWhite1);
                        canvas.drawCircle(mCircleItem[j].getXPoint(), mCircleItem[j].getYPoint(), fixR1, myPaintCircleWhite0);
                    }
                    if (mCircleItem[j].getCircleType()==CIRCLE_TYPE_2) {
                        canvas.drawCircle(mCircleItem[j].getXPoint(), mCircleItem[j].getYPoint(),radius, myPaint[0][colorId]);
                        canvas.drawCircle(mCircleItem[j].getXPoint(), mCircleItem[j].getYPoint(), fixR1,myPaint[4][colorId]);
                    }
                    // Inner rings appear only once the radius leaves room: at density 3 a radius
                    // of 84 px passes both tests, above 33 and 63, and draws rings at 54 and 24
                    // px, while 66 px draws them at 36 and 6 px.
                    if (radius > (11 * MyImageMap.getDensity())) {
                        float fixR3 = radius - (10 * MyImageMap.getDensity());
                        if (mCircleItem[j].getCircleType()==CIRCLE_TYPE_1) {
                            canvas.drawCircle(mCircleItem[j].getXPoint(), mCircleItem[j].getYPoint(),fixR3, myPaintCircleWhite2);
                        }
                        if (mCircleItem[j].getCircleType()==CIRCLE_TYPE_2) {
                            canvas.drawCircle(mCircleItem[j].getXPoint(), mCircleItem[j].getYPoint(),fixR3,myPaint[1][colorId]);
                        }
                        if (radius > (21 * MyImageMap.getDensity())) {
                            float fixR4 = radius - (20 * MyImageMap.getDensity());
                            if (mCircleItem[j].getCircleType()==CIRCLE_TYPE_1) {
                                canvas.drawCircle(mCircleItem[j].getXPoint(), mCircleItem[j].getYPoint(),fixR4, myPaintCircleWhite3);
                            }
                            if (mCircleItem[j].getCircleType()==CIRCLE_TYPE_2) {
                                canvas.drawCircle(mCircleItem[j].getXPoint(), mCircleItem[j].getYPoint(), fixR4,myPaint[2][colorId]);
                            }
                        }
                    }
                }
            }
        }

        // advance the frame animation once all paths are completed
        if (mDrawFrame) {
            // This is the only place mCycleStage1 leaves 1, so the frame task keeps posting
            // REFRESH_PATH, which then changes nothing, until a draw after the last path
            // completes.
            if (mCycleStage1 == 1) {
                boolean complete = true;
                for (int j = 0; j < mPathItem.length; ++j) {
                    if (mPathItem[j] != null && !mPathItem[j].getCompleted()) {
                        complete = false;
                    }
                }
                if (complete) {
                    ++mCycleStage1;
                }
            }
        }
        // Drawn only when MyImageMap enables touch and startTouchScreen has run since the last
        // stopTouchScreen; each slot must be displayed with a positive radius.
        if (MyImageMap.getTouchScreen() && mDrawTouchScreen) {
            for (int l=0; l< mTouchScreenCircle.length; ++l) {
                if (mTouchScreenCircle[l].getDisplayCircle() && (mTouchScreenCircle[l].getRadius() > 0)) {
                    // A new gradient each draw picks up the latest faded colours:
                    // circleShaderColors runs from centre to edge, spread evenly since positions
                    // are null, and CLAMP holds the edge colour beyond the radius.
                    RadialGradient shader = new RadialGradient(
                            mTouchScreenCircle[l].getXPoint(),
                            mTouchScreenCircle[l].getYPoint(),
                            mTouchScreenCircle[l].getRadius(),
                            mTouchScreenCircle[l].getCircleShaderColors(),
                            null,
                            Shader.TileMode.CLAMP);
                    // A fresh fill paint per ripple per draw carries that shader; the ring 4 dp
                    // further out uses the slot's own stroke paint, faded through tone 4.
                    myPaintCircle = new Paint();
                    myPaintCircle.setStyle(Paint.Style.FILL_AND_STROKE);
                    myPaintCircle.setShader(shader);
                    float radius1 = mTouchScreenCircle[l].getRadius();
                    float radius2 = mTouchScreenCircle[l].getRadius() + (4 * MyImageMap.getDensity());
                    canvas.drawCircle(mTouchScreenCircle[l].getXPoint(), mTouchScreenCircle[l].getYPoint(),radius1, myPaintCircle);
                    canvas.drawCircle(mTouchScreenCircle[l].getXPoint(), mTouchScreenCircle[l].getYPoint(),radius2,mTouchScreenCircle[l].getPaint4());
                }
            }
        }
    }

    /**
     * Builds every fixed paint once from colour resources and the density, with stroke widths of
     * 10, 6, 2 and 1 dp. Most paints are copies of myPaintCircleWhite1 (anti-aliased, stroked,
     * round cap, 6 dp) given a new colour and some thinned to 1 dp; copying keeps a change to one
     * paint off the others.
     */
    private void setupColor() {
        mAlpha = START_ALPHA;
        float strokeWidth1 = 10;
        float strokeWidth2 = 6;
        float strokeWidth3 = 2;
        float strokeWidth4 = 1;
        // With density 3 these become 30, 18, 6 and 3 px.
        strokeWidth1 = strokeWidth1 * MyImageMap.getDensity();
        strokeWidth2 = strokeWidth2 * MyImageMap.getDensity();
        strokeWidth3 = strokeWidth3 * MyImageMap.getDensity();
        strokeWidth4 = strokeWidth4 * MyImageMap.getDensity();

        //Used for circle drawing
        myPaintCircleWhite1 = new Paint();
        myPaintCircleWhite1.setAntiAlias(true);
        myPaintCircleWhite1.setColor(getResources().getColor(R.color.frag2b));
        myPaintCircleWhite1.setStrokeWidth(strokeWidth2);
        myPaintCircleWhite1.setStrokeCap(Paint.Cap.ROUND);
        myPaintCircleWhite1.setStyle(Paint.Style.STROKE);
        myPaintCircleWhite1.setStrokeJoin(Paint.Join.MITER);
        myPaintCircleWhite2 = new Paint(myPaintCircleWhite1);
        myPaintCircleWhite2.setColor(getResources().getColor(R.color.frag2c));
        myPaintCircleWhite3 = new Paint(myPaintCircleWhite1);
        myPaintCircleWhite3.setColor(getResources().getColor(R.color.frag2d));

        myPaintCircleWhite4 = new Paint(myPaintCircleWhite1);
        myPaintCircleWhite4.setColor(getResources().getColor(R.color.frag2e));
        myPaintCircleWhite4.setStrokeWidth(strokeWidth1);
        myPaintCircleWhite5 = new Paint(myPaintCircleWhite1);
        myPaintCircleWhite5.setStrokeWidth(strokeWidth4);

        myPaintCircleWhite0 = new Paint(myPaintCircleWhite1);
        myPaintCircleWhite0.setColor(getResources().getColor(R.color.frag2f));
        myPaintCircleWhite0.setStrokeWidth(strokeWidth4);
        myPaintCircleOrangeTop = new Paint(myPaintCircleWhite1);
        myPaintCircleOrangeTop.setColor(getResources().getColor(R.color.frag2x1));
        myPaintCircleOrangeTop.setStrokeWidth(strokeWidth4);

        // grid circles
        Paint minorPaint0 = new Paint(myPaintCircleWhite1);
        // Column 0 of myPaint, row by row as listed at the field; the next three blocks fill
        // columns 1 to 3 the same way with their own colours.
        minorPaint0.setColor(getResources().getColor(R.color.frag2b3));
        myPaint[0][0] = new Paint(minorPaint0);
        Paint innerRingPaint0 = new Paint(myPaintCircleWhite1);
        innerRingPaint0.setColor(getResources().getColor(R.color.frag2c3));
        myPaint[1][0] = new Paint(innerRingPaint0);
        Paint innermostRingPaint0 = new Paint(myPaintCircleWhite1);
        innermostRingPaint0.setColor(getResources().getColor(R.color.frag2d3));
        myPaint[2][0] = new Paint(innermostRingPaint0);
        // The type 5 outline copies the innermost ring colour of the same set, thinned to 1 dp.
        Paint veryLargePaint0 = new Paint(innermostRingPaint0);
        veryLargePaint0.setStrokeWidth(strokeWidth4);
        myPaint[3][0] = new Paint(veryLargePaint0);
        Paint outerRingPaint0 = new Paint(myPaintCircleWhite1);
        outerRingPaint0.setColor(getResources().getColor(R.color.frag2a3));
        outerRingPaint0.setStrokeWidth(strokeWidth4);
        myPaint[4][0] = new Paint(outerRingPaint0);

        Paint minorPaint1 = new Paint(myPaintCircleWhite1);
        minorPaint1.setColor(getResources().getColor(R.color.frag2b2));
        myPaint[0][1] = new Paint(minorPaint1);
        Paint innerRingPaint1 = new Paint(myPaintCircleWhite1);
        innerRingPaint1.setColor(getResources().getColor(R.color.frag2c2));
        myPaint[1][1] = new Paint(innerRingPaint1);
        Paint innermostRingPaint1 = new Paint(myPaintCircleWhite1);
        innermostRingPaint1.setColor(getResources().getColor(R.color.frag2d2));
        myPaint[2][1] = new Paint(innermostRingPaint1);
        Paint veryLargePaint1 = new Paint(innermostRingPaint1);
        veryLargePaint1.setStrokeWidth(strokeWidth4);
        myPaint[3][1] = new Paint(veryLargePaint1);
        Paint outerRingPaint1 = new Paint(myPaintCircleWhite1);
        outerRingPaint1.setColor(getResources().getColor(R.color.frag2a2));
        outerRingPaint1.setStrokeWidth(strokeWidth4);
        myPaint[4][1] = new Paint(outerRingPaint1);

        Paint minorPaint2 = new Paint(myPaintCircleWhite1);
        minorPaint2.setColor(getResources().getColor(R.color.frag2b4));
        myPaint[0][2] = new Paint(minorPaint2);
        Paint innerRingPaint2 = new Paint(myPaintCircleWhite1);
        innerRingPaint2.setColor(getResources().getColor(R.color.frag2c4));
        myPaint[1][2] = new Paint(innerRingPaint2);
        Paint innermostRingPaint2 = new Paint(myPaintCircleWhite1);
        innermostRingPaint2.setColor(getResources().getColor(R.color.frag2d4));
        myPaint[2][2] = new Paint(innermostRingPaint2);
        Paint veryLargePaint2 = new Paint(innermostRingPaint2);
        veryLargePaint2.setStrokeWidth(strokeWidth4);
        myPaint[3][2] = new Paint(veryLargePaint2);
        Paint outerRingPaint2 = new Paint(myPaintCircleWhite1);
        outerRingPaint2.setColor(getResources().getColor(R.color.frag2a4));
        outerRingPaint2.setStrokeWidth(strokeWidth4);
        myPaint[4][2] = new Paint(outerRingPaint2);

        Paint minorPaint3 = new Paint(myPaintCircleWhite1);
        minorPaint3.setColor(getResources().getColor(R.color.frag2b5));
        myPaint[0][3] = new Paint(minorPaint3);
        Paint innerRingPaint3 = new Paint(myPaintCircleWhite1);
        innerRingPaint3.setColor(getResources().getColor(R.color.frag2c5));
        myPaint[1][3] = new Paint(innerRingPaint3);
        Paint innermostRingPaint3 = new Paint(myPaintCircleWhite1);
        innermostRingPaint3.setColor(getResources().getColor(R.color.frag2d5));
        myPaint[2][3] = new Paint(innermostRingPaint3);
        Paint veryLargePaint3 = new Paint(innermostRingPaint3);
        veryLargePaint3.setStrokeWidth(strokeWidth4);
        myPaint[3][3] = new Paint(veryLargePaint3);
        Paint outerRingPaint3 = new Paint(myPaintCircleWhite1);
        outerRingPaint3.setColor(getResources().getColor(R.color.frag2a5));
        outerRingPaint3.setStrokeWidth(strokeWidth4);
        myPaint[4][3] = new Paint(outerRingPaint3);

        // sky plane grid lines and screen border lines
        myPaintLine = new Paint();
        myPaintLine.setAntiAlias(true);
        myPaintLine.setColor(getResources().getColor(R.color.frag2a));
        myPaintLine.setStrokeWidth(strokeWidth3);
        myPaintLine.setStrokeCap(Paint.Cap.ROUND);
        myPaintLine.setStyle(Paint.Style.STROKE);
        myPaintLine.setStrokeJoin(Paint.Join.MITER);

        // largePaint[set][0] strokes the type 4 ring 4 dp outside and [set][1] the one inside,
        // both at 6 dp width.
        largePaint[0][0] = new Paint(myPaintCircleWhite1);
        largePaint[0][0].setColor(getResources().getColor(R.color.frag2g1));
        largePaint[1][0] = new Paint(myPaintCircleWhite1);
        largePaint[1][0].setColor(getResources().getColor(R.color.frag2h1));
        largePaint[0][1] = new Paint(myPaintCircleWhite1);
        largePaint[0][1].setColor(getResources().getColor(R.color.frag2g2));
        largePaint[1][1] = new Paint(myPaintCircleWhite1);
        largePaint[1][1].setColor(getResources().getColor(R.color.frag2h2));
    }

    /**
     * invalidate only schedules a redraw and belongs on the UI thread; every caller here runs on
     * the handler's thread.
     */
    public void refreshCanvas() {
        invalidate();
    }

    /**
     * Hides the frame and circle layers and redraws; running tasks keep changing item state, and
     * ripples still show.
     */
    public void restoreBlankCanvas() {
        mDrawCircle = false;
        mDrawLargeCircle = false;
        mDrawFrame = false;
        invalidate();
    }

    /**
     * Clears the four loop flags. Each worker exits at its next check, after any sleep in
     * progress. mAnimate5 is left as it is and a pause is lifted, so the touch worker runs on until
     * every slot is idle.
     * shutdown lets running tasks finish and makes later submissions throw
     * RejectedExecutionException. No animation can then start until a new view builds a new pool.
     * Needs a view to have been constructed first, since service is created there.
     */
    public static void setAnimateOff() {
        mAnimate1=false;
        mAnimate2=false;
        mAnimate3=false;
        mAnimate4=false;
        mPauseMain=false;
        mCancelAnimation = true;
        service.shutdown();
    }

    /**
     * Builds paths 8 to 19, the inner border and its diagonals, six margins plus m dp in from each
     * edge. With m above 0 they appear complete at once instead of tracing; mPathItem must already
     * exist.
     */
    protected void calcScreenBorder(int m) {
        float point1, point2, point3, point4;
        float finalX, finalY;
        float margin2 = MARGIN * MyImageMap.getDensity();
        // inner border lies six margins in from the screen edge
        float lastPoint = (6 * margin2) + (m*MyImageMap.getDensity());
        float midW = (mScreenWidth/2);
        float midH = (mScreenHeight/2);
        finalX = mScreenWidth - lastPoint;
        finalY = mScreenHeight - lastPoint;
        //top screen
        point1 = lastPoint;
        point2 = lastPoint;
        point3 = midW;
        point4 = lastPoint;
        calcLinePath(8, point1, point2, point3, point4);
        //top-right screen
        point1 = finalX;
        point2 = lastPoint;
        point3 = midW;
        point4 = lastPoint;
        calcLinePath(9, point1, point2, point3, point4);
        //left-centre screen
        point1 = lastPoint;
        point2 = lastPoint;
        point3 = lastPoint;
        point4 = midH;
        calcLinePath(10, point1, point2, point3, point4);
        //bottom-left screen
        point1 = lastPoint;
        point2 = finalY;
        point3 = lastPoint;
        point4 = midH;
        calcLinePath(11, point1, point2, point3, point4);
        //bottom-right screen
        point1 = finalX;
        point2 = finalY;
        point3 = midW;
        point4 = finalY;
        calcLinePath(12, point1, point2, point3, point4);
        //bottom-left screen
        point1 = lastPoint;
        point2 = finalY;
        point3 = midW;
        point4 = finalY;
        calcLinePath(13, point1, point2, point3, point4);
        //right-centre screen
        point1 = finalX;
        point2 = finalY;
        point3 = finalX;
        point4 = midH;
        calcLinePath(14, point1, point2, point3, point4);
        //top-right screen
        point1 = finalX;
        point2 = lastPoint;
        point3 = finalX;
        point4 = midH;
        calcLinePath(15, point1, point2, point3, point4);
        //diagonal lines
        //diagonal screen border 1
        point1 = lastPoint;
        point2 = lastPoint;
        point3 = margin2;
        point4 = margin2;
        // Each diagonal runs from an inner-border corner out to the matching frame corner, 10 dp
        // from the edges.
        calcLinePath(16, point1, point2, point3, point4);
        //diagonal screen border 2
        point1 = finalX;
        point2 = lastPoint;
        point3 = mScreenWidth - margin2;
        point4 = margin2;
        calcLinePath(17, point1, point2, point3, point4);
        //diagonal screen border 3
        point1 = lastPoint;
        point2 = finalY;
        point3 = margin2;
        point4 = mScreenHeight - margin2;
        calcLinePath(18, point1, point2, point3, point4);
        //diagonal screen border 4
        point1 = finalX;
        point2 = finalY;
        point3 = mScreenWidth - margin2;
        point4 = mScreenHeight - margin2;
        calcLinePath(19, point1, point2, point3, point4);

        // Draws each of paths 8 to 19 in full; frame paths 0 to 7 are left to trace.
        if (m>0) {
            for (int j = 8; j < NO_PATHS; ++j) {
                mPathItem[j].setNewPathCompleted();
            }
        }
    }

    /**
     * Builds path j as a line from (point1, point2) to its mirror across the middle of the area:
     * land true mirrors left to right, false top to bottom. With a 1080-wide area, (30, 30) runs
     * to (1050, 30). The break point is the quarter mark.
     */
    public void calcLinePath(int j, float point1, float point2, boolean land, boolean notMoon) {
        float finalX = 0;
        float finalY = 0;
        mPathItem[j] = new PathItem(point1, point2);
        if (land) {
            //top screen and bottom screen
            finalX = mScreenWidth - point1;
            finalY = point2;
        } else {
            //left screen and right screen
            finalX = point1;
            finalY = mScreenHeight - point2;
        }
        Path path = new Path();
        path.moveTo(point1,point2);
        path.lineTo(finalX,finalY);
        mPathItem[j].setPath(path,1);
    }

    /**
     * Replaces any item at j with a straight line between the two points; its drawn part starts
     * empty and its break point is a quarter of its length.
     */
    public void calcLinePath(int j, float point1, float point2, float finalX, float finalY) {
        mPathItem[j] = new PathItem(point1, point2);
        Path path = new Path();
        path.moveTo(point1,point2);
        path.lineTo(finalX,finalY);
        mPathItem[j].setPath(path,1);
    }

    // method for animating a circle
    public Point calcPointInCircle(int i, float centerX, float centerY, float radius, double degrees) {
        // Turns a clockwise angle from straight up into a screen point at distance radius from the
        // centre: 0 is up, 90 right, 180 down and 270 left, since screen y grows downwards.
        Point coord = new Point();
        // Valid from 0 up to but not including 360; outside that the quadrant matches no case and
        // (0, 0) is returned.
        int quadrant = (int) Math.floor(degrees/90);
        double calcDegrees = 0;
        switch (quadrant) {
            case 0: {
                // calcDegrees is the angle measured from the horizontal within the quadrant, so
                // cos gives the x offset and sin the y offset; the second switch adds the signs.
                calcDegrees = 90 - degrees;
                break;
            }
            case 1: {
                calcDegrees = degrees - 90;
                break;
            }
            case 2: {
                calcDegrees = 270 - degrees;
                break;
            }
            case 3: {
                calcDegrees = degrees - 270;
                break;
            }
        }
        // Offsets are rounded to whole pixels. Example: radius 100 at 30 degrees is quadrant 0,
        // calcDegrees 60, x 50 and y 87, giving (centerX + 50, centerY - 87).
        float x = Math.round(radius * (float) Math.cos(Math.toRadians(calcDegrees)));
        float y = Math.round(radius * (float) Math.sin(Math.toRadians(calcDegrees)));
        float x2 = 0;
        float y2 = 0;
        switch (quadrant) {
            case 0: {
                x2 = centerX + x;
                y2 = centerY - y;
                break;
            }
            case 1: {
                x2 = centerX + x;
                y2 = centerY + y;
                break;
            }
            case 2: {
                x2 = centerX - x;
                y2 = centerY + y;
                break;
            }
            case 3: {
                x2 = centerX - x;
                y2 = centerY - y;
                break;
            }
        }
        // The cast truncates any fraction the centre carries, so 540.5 plus 50 becomes 590.
        coord.x = (int) x2;
        coord.y = (int) y2;
        return coord;
    }

    /**
     * A line path revealed from its start in 10 px steps: path holds the whole line and newPath
     * the part drawn so far, cut from it through PathMeasure. setPath must run before setNewPath
     * or setNewPathCompleted, which need pathMeasure.
     */
    class PathItem {
        Path path;
        Path newPath;
        float xPoint;
        float yPoint;
        /**
         * checkPoint is the length past which checkBreakPoint reports true; stopPoint is how much
         * of the path is drawn, from 0 up to its length.
         */
        float checkPoint;
        float stopPoint;
        boolean completed;
        PathMeasure pathMeasure;


        protected PathItem (float x, float y) {
            xPoint = x;
            yPoint = y;
            stopPoint = 0;
            completed = false;
            path = new Path();
            newPath = new Path();
        }

        /**
         * Takes the path as given and restarts the reveal from 0; the break point is worked out
         * from the whole length.
         */
        protected void setPath(Path path, int breakPoint) {
            this.path = path;
            pathMeasure  = new PathMeasure(path, false);
            // break point at half the path length for type 2, otherwise a quarter
            if (breakPoint==2) {
                checkPoint = pathMeasure.getLength()/2;
            } else {
                checkPoint = pathMeasure.getLength()/4;
            }
            newPath.reset();
            stopPoint=0;
        }

        /**
         * Adds 10 px and clamps at the length, marking completion there. A 95 px path takes 10
         * calls (10, 20, up to 90, then 95) and passes its quarter break point of 23.75 on the
         * third.
         */
        protected void setNewPath() {
            stopPoint = stopPoint+10;
            float length = pathMeasure.getLength();
            if (stopPoint > length) {
                stopPoint = length;
                completed = true;
            }
            newPath.reset();
            // startWithMoveTo true starts the segment with a moveTo, so newPath is a fresh line
            // from the path's first point.
            pathMeasure.getSegment(0, stopPoint, newPath, true);
        }

        /**
         * Shows the whole path at once and marks it complete.
         */
        protected void setNewPathCompleted() {
            stopPoint = pathMeasure.getLength();
            completed = true;
            newPath.reset();
            pathMeasure.getSegment(0, stopPoint, newPath, true);
        }

        protected Path getNewPath() {
            return newPath;
        }

        /**
         * Strictly greater, so a path of length 0 never passes and, through REFRESH_PATH, would
         * keep the circle task from starting.
         */
        protected boolean checkBreakPoint() {
            return (stopPoint > checkPoint);
        }

        protected boolean getCompleted() {
            return completed;
        }

    }

    /**
     * A colour split into channels so it can be dimmed or faded in percent steps; percent is the
     * running total of the steps and newColor the current result.
     */
    class newColor {
        int baseColor;
        int newColor;
        int alpha;
        int red;
        int green;
        int blue;
        int percent;

        /**
         * Starts at 100 percent with newColor built from the base colour's own channels.
         */
        protected newColor(int baseColor) {
            this.baseColor=baseColor;
            this.alpha=Color.alpha(baseColor);
            this.red=Color.red(baseColor);
            this.green=Color.green(baseColor);
            this.blue=Color.blue(baseColor);
            this.percent=100;
            this.newColor = Color.argb(alpha, red, green, blue);
        }

        /**
         * Scales each nonzero channel of the starting colour by the running percent and clamps at
         * 255, keeping alpha. Example: red 200 after steps of +10, +10, +10 gives 220, 240, then
         * 260 clamped to 255.
         */
        protected void incrementColor(int i) {
            percent += i;
            int r = red, g = green, b = blue;
            if (r > 0) {
                r = (int) (r * (percent/100f));
            }
            if (g > 0) {
                g = (int) (g * (percent/100f));
            }
            if (b > 0) {
                b = (int) (b * (percent/100f));
            }
            if (r>255) {
                r=255;
            }
            if (g>255) {
                g=255;
            }
            if (b>255) {
                b=255;
            }
            newColor = Color.argb(alpha, r, g, b);
        }

        /**
         * Fades alpha by the running percent, compounding on the value already faded, and returns
         * whether it changed anything; an alpha of exactly 0 or 255 is left as it is and returns
         * false.
         */
        protected boolean incrementAlpha(int i) {
            if (alpha==255 || alpha==0) {
                return false;
            } else {
                percent += i;
                if (alpha > 0) {
                    // Example from alpha 200: percent 99 gives 198, 98 gives 194, 97 gives 188, so
                    // each step cuts deeper; below 4 alpha snaps to 0, and the next call returns
                    // false.
                    alpha = (int) (alpha * (percent / 100f));
                }
                if (alpha>255) {
                    alpha=255;
                }
                if (alpha<4) {
                    alpha=0;
                }
                newColor = Color.argb(alpha, red, green, blue);
                return true;
            }
        }

        protected int getColor() {
           return newColor;
        }

        protected int getAlpha() { return alpha; }

    }

    /**
     * One ripple slot: the circle item supplies position and radius, and this adds the level the
     * touch task steps through (0 idle, 1 growing, 2 holding, 3 fading), a hold counter, four
     * fading tones and the gradient colours onDraw reads.
     */
    class TouchScreenCircleItem extends CircleItem {
        private Paint myPaint4;
        private int processLevel;
        private int processCount;
        private newColor colorTone1;
        private newColor colorTone2;
        private newColor colorTone3;
        private newColor colorTone4;
        private boolean displayCircle;
        /**
         * Three gradient colours, centre to edge, rewritten in place by refreshColor1 to 3 as the
         * tones fade; onDraw builds each draw's gradient from this array.
         */
        private int [] circleShaderColors;

        protected TouchScreenCircleItem(float x, float y, float radius, float endRadius, int circleType) {
            super(x,y,radius,endRadius,circleType);
            processLevel=0;
            processCount=0;
            displayCircle=false;
            circleShaderColors = new int[3];
        }

        /**
         * Rearms the slot for a new tap: moves it, sets its radius, clears completed, loads fresh
         * tones from one of two palettes and enters level 1 with the hold count at 0. It replaces
         * the paint and colours onDraw reads, so it belongs on the drawing thread, as in
         * onTouchEvent.
         */
        protected void updateCircle(float x, float y, float r, int colorId) {
            super.setXPoint(x);
            super.setYPoint(y);
            super.setRadius(r);
            super.setCompleted(false);
            float fixR1 = 2 * MyImageMap.getDensity();
            myPaint4 = new Paint();
            myPaint4.setAntiAlias(true);
            myPaint4.setStrokeCap(Paint.Cap.ROUND);
            myPaint4.setStrokeJoin(Paint.Join.MITER);
            myPaint4.setStyle(Paint.Style.STROKE);
            myPaint4.setStrokeWidth(fixR1);
            // colorId 0 loads one palette and any other value the other; tones 1 to 3 feed the
            // gradient and tone 4 the ring paint.
            if (colorId==0) {
                colorTone1 = new newColor(getResources().getColor(R.color.frag2x11));
                circleShaderColors[0] = getResources().getColor(R.color.frag2x11);
                colorTone2 = new newColor(getResources().getColor(R.color.frag2x12));
                circleShaderColors[1] = getResources().getColor(R.color.frag2x12);
                colorTone3 = new newColor(getResources().getColor(R.color.frag2x13));
                circleShaderColors[2] = getResources().getColor(R.color.frag2x13);
                myPaint4.setColor(getResources().getColor(R.color.frag2x14));
                colorTone4 = new newColor(getResources().getColor(R.color.frag2x14));
            } else {
                colorTone1 = new newColor(getResources().getColor(R.color.frag2x15));
                circleShaderColors[0] = getResources().getColor(R.color.frag2x15);
                colorTone2 = new newColor(getResources().getColor(R.color.frag2x16));
                circleShaderColors[1] = getResources().getColor(R.color.frag2x16);
                colorTone3 = new newColor(getResources().getColor(R.color.frag2x17));
                circleShaderColors[2] = getResources().getColor(R.color.frag2x17);
                myPaint4.setColor(getResources().getColor(R.color.frag2x18));
                colorTone4 = new newColor(getResources().getColor(R.color.frag2x18));
            }
            processLevel = 1;
            processCount=0;
            displayCircle=true;
        }

        protected Paint getPaint4() {
            return myPaint4;
        }

        protected newColor getColor1() { return colorTone1; }

        protected newColor getColor2() { return colorTone2; }

        protected newColor getColor3() { return colorTone3; }

        protected newColor getColor4() { return colorTone4; }

        /**
         * These return the current, possibly faded, colours rather than the starting ones.
         */
        protected int getBaseColor1() { return colorTone1.getColor(); }

        protected int getBaseColor2() { return colorTone2.getColor(); }

        protected int getBaseColor3() { return colorTone3.getColor(); }

        /**
         * Copy a tone's current colour into the gradient array or the ring paint so the next draw
         * shows the latest fade step.
         */
        protected void refreshColor1() { circleShaderColors[0] = colorTone1.getColor(); }

        protected void refreshColor2() { circleShaderColors[1] = colorTone2.getColor(); }

        protected void refreshColor3() { circleShaderColors[2] = colorTone3.getColor(); }

        protected void refreshColor4() { myPaint4.setColor(colorTone4.getColor()); }

        protected int getProcessLevel() {
            return processLevel;
        }

        protected void setProcessLevel(int level) {
            processLevel=level;
        }

        protected int getProcessCount() {
            return processCount;
        }

        protected void setProcessCount(int count) {
            processCount=count;
        }

        protected boolean getDisplayCircle() {
            return displayCircle;
        }

        protected void setDisplayCircle(boolean b) {
            displayCircle = b;
        }

        protected int[] getCircleShaderColors() {
            return circleShaderColors;
        }

    }

}
