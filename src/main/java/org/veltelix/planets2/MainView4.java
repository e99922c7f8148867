/*
 * Plays a looping animation on an Android View: a frame of lines that draws outward, a sun and six
 * planets that grow, orbit and shrink, bursts of circles, sweeping gradient lines, and circles
 * that appear where the screen is tapped. Runnables on a four-thread pool step through stage
 * counters, sleep between steps and post Messages to a Handler. The Handler changes the item
 * objects and calls invalidate, and onDraw paints whatever the draw flags allow. Workers and
 * Handler share mostly static fields, so they coordinate only by reading and writing these flags
 * and counters. onScreenDrawFrame has to run before any circle stage because it builds
 * mCircleItem.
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

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class MainView4 extends View {


	/**
	 * Paints for rows 0 to 11 are the planet palettes, and onDraw picks a row as ((mScreenLoop -
	 * 1) % 4) * 3 + circleId, so each loop of the circle phase uses a new group of three rows.
	 * Columns 0 to 2 stroke the three nested planet rings and column 3 strokes the thin outer
	 * rings. onDraw reads row 12 only at column 3, for the sun's outline and rings.
	 */
	private Paint[][] myPaint = new Paint[13][4];
	private Paint myPaintLine1;
	/**
	 * Circle types: 1 marks the six planets, 3 marks the sun, 5 marks the burst circles and 6
	 * marks the tap circles; the Handler and onDraw filter mCircleItem on types 1 and 3.
	 */
	private static final int CIRCLE_TYPE_1 = 1;
	private static final int CIRCLE_TYPE_3 = 3;
	private static final int CIRCLE_TYPE_5 = 5;
	private static final int CIRCLE_TYPE_6 = 6;
	/**
	 * Sets the inner frame's margin at this many outer margins, e.g. an outer margin of 30 gives
	 * an inner margin of 240.
	 */
	private static final int DEPTH_RATIO = 8;
	/**
	 * Multiplied by MyImageMap.getDensity() in onScreenDrawFrame, so a density factor of 3 puts
	 * the outer frame 30 pixels in from each edge.
	 */
	private final float MARGIN = 10;
	private Path mPath;
	/**
	 * Twenty slots that onScreenDrawFrame fills as indices 0 to 19: eight outer-frame halves,
	 * eight inner-frame halves and four diagonals.
	 */
	private PathItem[] mPathItem;
	private Paint myPaintPath1;
	private LinearGradient mLineShader;
	private PathMeasure mPathMeasure;
	/**
	 * Five sweeping lines per column: column 0 runs from the left edge to the right and column 1
	 * from the right edge to the left. The array is static and each constructor replaces it.
	 */
	private static LineItem[][] mLineItem;
	/**
	 * Static, and reassigned by every constructor, so workers post to the Handler of the most
	 * recently built view.
	 */
	static Handler mHandlerThread1;
	/**
	 * Static pool of four threads that each constructor replaces; frame, circle, sun and tap
	 * workers all run on it.
	 */
	private static ExecutorService service;
	/**
	 * Every worker loop tests this on each pass and sleeps a second at a time while it is true, so
	 * resuming can lag by up to a second.
	 */
	private static boolean mPauseMain;
	/**
	 * Keeps the frame, burst and line worker looping; only stopBigBang and setAnimateOff clear it.
	 */
	private static boolean mAnimate1;
	/**
	 * True during the planet phase of the circle worker. Its starting value of true also keeps the
	 * Handler's gate open before any worker has run.
	 */
	private static boolean mAnimate2 = true;
	/**
	 * True while the circle worker is in its sun-shrink phase after the planet loops end.
	 */
	private static boolean mAnimate3;
	/**
	 * Keeps the sun worker started by startAnimation4 looping until its stage 4 clears it.
	 */
	private static boolean mAnimate4;
	/**
	 * A tap starts the tap worker only while this is false; the worker sets it true when it starts
	 * and false once a pass finds no circle in progress.
	 */
	private static boolean mAnimate5 = true;
	private static boolean mCancelAnimation;
	/**
	 * Chooses the job of the frame worker's loop: 0 idles, 1 draws the frame, 2 runs the bursts
	 * and 3 runs the sweeping lines.
	 */
	private static int mTask1Stage;
	/**
	 * Frame drawing: 1 while the paths grow, 2 once onDraw sees every path complete.
	 */
	private static int mCycleStage1;
	/**
	 * Planet stages 1 to 8 of the circle worker. The Handler moves it on at stages 1, 4 and 7 once
	 * the items finish, and the worker moves it on itself at the timed stages.
	 */
	private static int mCycleStage2;
	/**
	 * Sun-shrink stages: 1 shrinks the sun's rings, 2 shrinks the sun body and 3 ends the phase.
	 * The Handler advances it.
	 */
	private static int mCycleStage3;
	/**
	 * Sun-growth stages 1 to 4 of the worker started by startAnimation4.
	 */
	private static int mCycleStage4;
	/**
	 * Line gradient choice: 0 selects mShaderColors1, and any other value selects mShaderColors2.
	 */
	private static int mColourNo;
	/**
	 * Lets REFRESH_PATH start the circle worker only once per frame run. The frame worker sets it
	 * false when it starts.
	 */
	private static boolean mStartCircleAnimation;
	/**
	 * 1 while the lines sweep. The Handler adds one once all ten lines are complete, which sends
	 * the frame worker to its reset branch.
	 */
	private static int mLinePathStage;
	/**
	 * Counts passes of the burst loop, and every 24th pass adds one burst. mBangCycle is the next
	 * slot to fill, from 0 up to NO_BANGS.
	 */
	private static int mBangCount;
	private static int mBangCycle;
	private static boolean mDrawLine;
	/**
	 * Index 0 is the sun and 1 to 6 are the planets. It stays null until onScreenDrawFrame, and
	 * every circle message reads it.
	 */
	private CircleItemT2[] mCircleItem;
	private boolean mDrawCircle = false;
	private boolean mDrawFrame = false;
	/**
	 * Incremented by the circle worker before each MOVE_ROUND_CIRCLE is sent. Stage 4 ends once it
	 * reaches 1079, about three full turns at one degree per step.
	 */
	private static int mMoveCount;
	/**
	 * Counts completed planet loops starting from 1. It picks the palette group in onDraw and ends
	 * the planet phase once it passes 4.
	 */
	private static int mScreenLoop = 1;
	private static final int RADIUS_END = 28 * MyImageMap.getDensity();
	/**
	 * Cap for outer ring 0. That ring starts growing only after ring 1 passes
	 * OUTER_RADIUS_INNER_START, and ring 1 is capped at OUTER_RADIUS_OUTER. With a density factor
	 * of 2 the three values are 128, 72 and 256.
	 */
	private static final int OUTER_RADIUS_INNER = 64 * MyImageMap.getDensity();
	private static final int OUTER_RADIUS_INNER_START = 36 * MyImageMap.getDensity();
	private static final int OUTER_RADIUS_OUTER = 128 * MyImageMap.getDensity();
	/**
	 * Four gradient stops for the sweeping lines. The two sets share their first two stops.
	 */
	private int[] mShaderColors1;
	private int[] mShaderColors2;
	// BigBang circles
	private static final int BIG_BANG_RADIUS_END = 52 * MyImageMap.getDensity();
	/**
	 * Twenty reusable burst slots. updateBigBangArray places slot i in one of ten grid cells
	 * chosen by i % 10.
	 */
	private static BigBangCircleItem[] mBigBang;
	private static final int NO_BANGS = 20;
	// TouchScreen circles
	private static final int TOUCH_SCREEN_RADIUS_END = 40 * MyImageMap.getDensity();
	/**
	 * Forty reusable tap slots. A tap takes the first slot that is not displayed, and a tap made
	 * while all forty are displayed adds nothing.
	 */
	private static TouchScreenCircleItem[] mTouchScreenCircle;
	private static final int NO_LINES = 5;
	private float gStartRawX, gStartRawY; 
	private static final int NO_TOUCH_SCREENS = 40;
	/**
	 * Four stops of the radial gradient that fills the sun in onDraw.
	 */
	private int[] mCenterColors;
	private boolean mDrawTouchScreen = false;
	/**
	 * Static copies of the drawable size, set in the constructor and read by the frame, line and
	 * planet layout.
	 */
	private static int mScreenWidth;
	private static int mScreenHeight;
	private Paint myPaintTouchCircle;
	
	// handleMessage cases
	private static final int REFRESH_CIRCLE = 300;
	/**
	 * The Handler dispatches on arg1, and codes of 701 and above pass its gate even while every
	 * animate flag is false.
	 */
	private static final int MOVE_ROUND_CIRCLE = 303;
	private static final int RESET_CIRCLE = 301;
	private static final int SHRINK_OUTER_CIRCLE = 305;
	private static final int SHRINK_CIRCLE = 306;
	private static final int RESET_CIRCLE_START = 307;
	private static final int REFRESH_PATH = 200;
	private static final int START_ANIMATION_4 = 308;
	private static final int REFRESH_LARGE_CIRCLE = 400;
	private static final int REFRESH_OUTER_CIRCLE = 401;
	private static final int RESET_OUTER_CIRCLE = 402;
	private static final int RESET_LARGE_CIRCLE = 403;
	private static final int SHRINK_LARGE_CIRCLE = 404;
	private static final int REFRESH_BIG_BANG_CIRCLE = 601;
	private static final int PAUSE_BIG_BANG_CIRCLE = 602;
	private static final int FADE_BIG_BANG_CIRCLE = 603;
	private static final int ADD_BIG_BANG_CIRCLE = 604;
	private static final int CHECK_BIG_BANG_CIRCLE = 605;
	private static final int RADIUS_START = 0;
	private static final int REFRESH_TOUCH_SCREEN_CIRCLE = 701;
	private static final int PAUSE_TOUCH_SCREEN_CIRCLE = 702;
	private static final int FADE_TOUCH_SCREEN_CIRCLE = 703;
	private static final int REFRESH_LINE = 500;
	private static final int RESET_LINE = 501;

	private static final String TAG = "MainView4";


	/**
	 * Builds the paints and item arrays, the Handler and a new pool. It must run on a thread with
	 * a Looper, because the Handler binds to the constructing thread.
	 */
	public MainView4(Context context, AttributeSet attrs) {
		super(context, attrs);	
		setupColor();
		mPath = new Path();
		mPathMeasure = new PathMeasure();
		mPathItem = new PathItem[20];
		mLineItem = new LineItem[5][2];
		// BigBang
		mBigBang = new BigBangCircleItem[NO_BANGS];
		// Each burst slot keeps its index as idNo, and updateCircle uses idNo % 3 to pick its
		// colour group.
		for (int i = 0; i < NO_BANGS; i++) {
			mBigBang[i] = new BigBangCircleItem (i, 0, 0, 0, BIG_BANG_RADIUS_END, CIRCLE_TYPE_5);
		}
		// Touch Screen Circle
		mTouchScreenCircle = new TouchScreenCircleItem[NO_TOUCH_SCREENS];
		for (int i = 0; i < NO_TOUCH_SCREENS; i++) {
			mTouchScreenCircle[i] = new TouchScreenCircleItem (0, 0, 0, TOUCH_SCREEN_RADIUS_END, CIRCLE_TYPE_6);
		}
		mCancelAnimation = false;
    mScreenWidth = MyImageMap.getScreenHeight();
    // The drawable height loses the action bar and the status bar, e.g. a reading of 1080 with
    // bars of 168 and 72 leaves 840.
    mScreenHeight = MyImageMap.getScreenWidth() - (MyImageMap.getActionBarHeight() + MyImageMap.getStatusBarHeight());
        if (Build.VERSION.SDK_INT <= 18) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// Created without a Looper argument, so it runs on the constructing thread's Looper. All
		// item changes and invalidate calls happen there, and the workers only send Messages.
		mHandlerThread1 = new Handler() {

			@Override
			public void handleMessage(Message inputMessage) {
				super.handleMessage(inputMessage);
				// Every other message is dropped while mAnimate1, mAnimate2 and mAnimate3 are all
				// false. Touch-circle messages come from the touch worker alone, which ends only once
				// they have stepped its circles through.
				if (mAnimate1 || mAnimate2 || mAnimate3 || inputMessage.arg1 >= REFRESH_TOUCH_SCREEN_CIRCLE) {
					int message = inputMessage.arg1;
					switch (message) {
					case REFRESH_PATH:
						boolean check = true;
						// Update path with new value.
						for (int i = 0; i < mPathItem.length; i++) {
							// Grows every unfinished frame path by 10 pixels; empty slots are
							// skipped.
							if (mPathItem[i] != null) {
								if (!mPathItem[i].getCompleted()) {
									mPathItem[i].setNewPath();
								}
							}
						}

						// Starts the circle worker once, as soon as every path has passed its
						// checkpoint, a quarter of its length because calcLinePath passes
						// condition 1. The frame goes on drawing while the planets grow.
						if (!mStartCircleAnimation) {
							check = true;
							for (int i = 0; i < mPathItem.length; i++) {
								if (mPathItem[i] != null) {
									if (!mPathItem[i].checkBreakPoint()) {
										check = false;
									}
								}
							}
							if (check) {
								mStartCircleAnimation = true;
								onScreenDrawCircle();
							}
						}
						refreshCanvas();
						break;
					// Only acts in stage 4, so MOVE messages still queued after the stage changes
					// are dropped.
					case MOVE_ROUND_CIRCLE:
						if (mCycleStage2 == 4) {
							// Update circle with new value.
							for (int i = 0; i < mCircleItem.length; i++) {
								if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_1) {
									// Each planet moves one degree clockwise, and
									// calcPointInCircle places it on a circle of radius
									// getEndRadius around the start point of the item getParentNo
									// names. With that radius at 252, a planet at 30 degrees moves
									// to 31 degrees.
									mCircleItem[i].setDegrees(mCircleItem[i].getDegrees() + 1);
									int no = mCircleItem[i].getParentNo();
									Point point = calcPointInCircle(i, mCircleItem[no].getXPointStart(), 
											mCircleItem[no].getYPointStart(),
											mCircleItem[i].getEndRadius(),
											mCircleItem[i].getDegrees());
									mCircleItem[i].setXPoint(point.x);
									mCircleItem[i].setYPoint(point.y);
								}
							}
							// The worker counts the steps, so the stage can move to 5 while a few
							// MOVE messages are still queued; the stage guard above drops those.
							if (mMoveCount >= 1079 ) {
								mCycleStage2++;
							}
							refreshCanvas();
						}
						break;
					case REFRESH_CIRCLE:
						// Grows each unfinished planet by one pixel per message. The stage moves
						// on only after a message finds every planet completed, and that message
						// changes nothing.
						if (mCycleStage2 == 1) {
							check = true;
							// Update circle with new value.
							for (int i = 0; i < mCircleItem.length; i++) {
								if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_1) {
									if (!mCircleItem[i].getCompleted()) {
										mCircleItem[i].setRadius(mCircleItem[i].getRadius() + 1);
										check = false;
									}
								}
							}
							if (check) {
								mCycleStage2++;
							}
							refreshCanvas();
						}
						break;
					case RESET_CIRCLE:
						// Clears the planets' completed flags after the growth in stage 2 and
						// before the shrink in stage 6. SHRINK_CIRCLE reuses the same flag to
						// detect when a planet has shrunk away.
						if (mCycleStage2 == 2 || mCycleStage2 == 6) {
							// Reset Sun's planets.
							for (int i = 0; i < mCircleItem.length; i++) {
								if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_1) {
									mCircleItem[i].setCompleted(false);
								}
							}
						}
						break;
					case SHRINK_OUTER_CIRCLE:
						// Shrinks both sun rings by one pixel. The two-argument setter clamps at
						// zero and marks a ring done. The stage moves on once the sun has both
						// rings done.
						if (mCycleStage3 == 1) {
							boolean check2 = false;
							for (int i = 0; i < mCircleItem.length; i++) {
								if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_3) {
									if (!mCircleItem[i].getOuterCompleted(1)) {
										mCircleItem[i].setOuterRadius(mCircleItem[i].getOuterRadius(1) - 1, 1);
									}
									if (!mCircleItem[i].getOuterCompleted(0)) {
										mCircleItem[i].setOuterRadius(mCircleItem[i].getOuterRadius(0) - 1, 0);
									}
									if (mCircleItem[i].getOuterCompleted(0) && mCircleItem[i].getOuterCompleted(1)) {
										check2 = true;
									}
								}
								
							}
							if (check2) {
								mCycleStage3++;
							}
							refreshCanvas();
						}
						break;
					case SHRINK_CIRCLE:
						// Reacts only in stage 7; shrinkCircle advances the stage itself once
						// every planet has shrunk away.
						if (mCycleStage2 == 7) {
							// Circle
							shrinkCircle();
							refreshCanvas();
						}
						break;
					// Has no stage guard; the circle worker sends it once at stage 8 and then
					// moves on.
					case RESET_CIRCLE_START:
						// Reset Sun's planets.
						resetCircleStart();
						break;
					case START_ANIMATION_4:
						startAnimation4();
						break;
					case REFRESH_LARGE_CIRCLE:
						// Grows the sun by one pixel per message until it reports completed. The
						// sun was built with an end radius of 0.4 of the drawable height.
						if (mCycleStage4 == 1) {
							check = true;
							// Update large circle with new value.
							for (int i = 0; i < mCircleItem.length; i++) {
								if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_3) {
									if (!mCircleItem[i].getCompleted()) {
										mCircleItem[i].setRadius(mCircleItem[i].getRadius() + 1);
										check = false;
									}
								}
							}
							if (check) {
								mCycleStage4++;
							}
							refreshCanvas();
						}
						break;
					case REFRESH_OUTER_CIRCLE:
						// Grows ring 1 of every planet and of the sun up to OUTER_RADIUS_OUTER.
						// Ring 0 starts only after ring 1 passes OUTER_RADIUS_INNER_START. With a
						// density factor of 1, ring 0 starts on step 37 and is capped on step 101,
						// and ring 1 is capped on step 129, the step that advances the stage.
						if (mCycleStage4 == 3) {
							boolean check4 = true;
							// Expand the outer circles.
							for (int i = 0; i < mCircleItem.length; i++) {
								if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_1) {
									if (!mCircleItem[i].getOuterCompleted(1)) {
										mCircleItem[i].setOuterRadius(mCircleItem[i].getOuterRadius(1) + 1, 1, OUTER_RADIUS_OUTER);
									}
									if (mCircleItem[i].getOuterRadius(1) > OUTER_RADIUS_INNER_START
											&& !mCircleItem[i].getOuterCompleted(0)) {
										mCircleItem[i].setOuterRadius(mCircleItem[i].getOuterRadius(0) + 1, 0, OUTER_RADIUS_INNER);
									}
									// A planet holds the stage back while either of its rings is
									// unfinished.
									if (!mCircleItem[i].getOuterCompleted(0) || !mCircleItem[i].getOuterCompleted(1)) {
										check4 = false;
									}
								}
								if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_3) {
									if (!mCircleItem[i].getOuterCompleted(1)) {
										mCircleItem[i].setOuterRadius(mCircleItem[i].getOuterRadius(1) + 1, 1, OUTER_RADIUS_OUTER);
									}
									if (mCircleItem[i].getOuterRadius(1) > OUTER_RADIUS_INNER_START
											&& !mCircleItem[i].getOuterCompleted(0)) {
										mCircleItem[i].setOuterRadius(mCircleItem[i].getOuterRadius(0) + 1, 0, OUTER_RADIUS_INNER);
									}
									// The sun holds the stage back only while both of its rings
									// are unfinished.
									if (!mCircleItem[i].getOuterCompleted(0) && !mCircleItem[i].getOuterCompleted(1)) {
										check4 = false;
									}									
								}
							}
							if (check4) {
								mCycleStage4++;
							}
							refreshCanvas();
						}
						break;
					case RESET_OUTER_CIRCLE:
						// Clears the ring flags so that SHRINK_OUTER_CIRCLE and shrinkCircle can
						// reuse them as reached-zero markers when the rings shrink.
						if (mCycleStage4 == 4) {
							// Reset the outer circle flags.
							for (int i = 0; i < mCircleItem.length; i++) {
								if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_1) {
									mCircleItem[i].setOuterCompleted(0, false);
									mCircleItem[i].setOuterCompleted(1, false);
								}
								if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_3) {
									mCircleItem[i].setOuterCompleted(0, false);
									mCircleItem[i].setOuterCompleted(1, false);
								}
							}
						}
						break;
					case RESET_LARGE_CIRCLE:
						// Clears the sun's completed flag after growth so that SHRINK_LARGE_CIRCLE
						// can use it to detect that the sun has shrunk.
						if (mCycleStage4 == 2) {
							// Reset the large circle flag.
							for (int i = 0; i < mCircleItem.length; i++) {
								if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_3) {
									mCircleItem[i].setCompleted(false);
								}
							}
						}
						break;
					case SHRINK_LARGE_CIRCLE:
						// Shrinks the sun one pixel per message until it reports completed; the
						// worker then sees stage 3 and ends its shrink phase.
						if (mCycleStage3 == 2) {
							check = true;
							// Update large circle with new value.
							for (int i = 0; i < mCircleItem.length; i++) {
								if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_3) {
									if (!mCircleItem[i].getCompleted()) {
										mCircleItem[i].setRadius(mCircleItem[i].getRadius() - 1);
										check = false;
									}
								}
							}
							if (check) {
								mCycleStage3++;
							}
							refreshCanvas();
						}

						break;
					case REFRESH_BIG_BANG_CIRCLE:
						// For burst and tap messages, arg2 carries the slot index that the worker
						// read.
						refreshBigBang(inputMessage.arg2);
						break;
					case PAUSE_BIG_BANG_CIRCLE:
						pauseBigBang(inputMessage.arg2);
						break;
					case FADE_BIG_BANG_CIRCLE:
						fadeBigBang(inputMessage.arg2);
						break;
					case ADD_BIG_BANG_CIRCLE:
						updateBigBangArray(inputMessage.arg2);
						break;
					case CHECK_BIG_BANG_CIRCLE:
						checkBigBang();
						break;
					case REFRESH_TOUCH_SCREEN_CIRCLE:
						refreshTouchScreen(inputMessage.arg2);
						break;
					case PAUSE_TOUCH_SCREEN_CIRCLE:
						pauseTouchScreen(inputMessage.arg2);
						break;
					case FADE_TOUCH_SCREEN_CIRCLE:
						fadeTouchScreen(inputMessage.arg2);
						break;
					case REFRESH_LINE:
						// Steps all ten lines on each message and counts the pass as complete only
						// when every line reports completed.
						check = true;
						for (int i = 0; i < 2; i++) {
							for (int j = 0; j < NO_LINES; j++) {
								if (mLineItem[j][i] != null) {
									mLineItem[j][i].setNewPath();
								}
								if (!mLineItem[j][i].isCompleted()) {
									check = false;
								}
							}
						}
						if (check) {
							// Moving past 1 makes the frame worker send RESET_LINE and go idle.
							mLinePathStage++;
						}
						refreshCanvas();
						break;
					case RESET_LINE:
						resetLine();
						break;
					default:
						break;
					}
				}
			}
		};
		service = Executors.newFixedThreadPool(4);
	}

	/**
	 * Hides the frame, circles and lines and clears the pause and cancel flags, so nothing draws
	 * until a start method runs again.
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
	 * getAction is used without masking, so multi-touch pointer actions fall to default. Returning
	 * true keeps the rest of each gesture coming to this view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final int actionCode = action;
		switch (actionCode) {
		case MotionEvent.ACTION_DOWN:
			gStartRawX = event.getRawX();
			gStartRawY = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			// toSeconds truncates, so a press of up to 999 ms counts as a tap and one of 1500 ms
			// does not. A long press falls through to the empty default.
			if (TimeUnit.MILLISECONDS.toSeconds(event.getEventTime() - event.getDownTime()) < 1) {
				float x = event.getX();
				float y = event.getY();
				gStartRawX = event.getRawX();
				gStartRawY = event.getRawY();
				for (int i = 0; i < NO_TOUCH_SCREENS; i++) {
					if (!mTouchScreenCircle[i].getDisplayCircle()) {
						// onTouchEvent passes the end radius as the starting radius, and
						// updateCircle sets the slot's level to 1 and marks it displayed.
						mTouchScreenCircle[i].updateCircle(x, y, TOUCH_SCREEN_RADIUS_END);
						break;
					}
				}
				if (!mAnimate5) {
					startTouchScreen();
				}
				break;
			}

		case MotionEvent.ACTION_CANCEL:
		default: 
			break;
		}
		return true;
	}

	/**
	 * Puts the planets back to radius 0; their resetCircle also clears both ring flags. It clears
	 * only the sun's completed flag, so the next loop can grow the sun again.
	 */
	private void resetCircleStart() {

		final int radius = RADIUS_START;

		for (int i = 0; i < mCircleItem.length; i++) {
			if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_1) {
				mCircleItem[i].resetCircle(radius);
			}
			if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_3) {
				mCircleItem[i].setCompleted(false);
			}
		}
	}

	/**
	 * Lays out the frame, sweeping lines, sun and planets, then starts the frame worker. Each
	 * frame path runs from a corner to the middle of an edge, so the two halves of every edge meet
	 * in the middle.
	 */
	public void onScreenDrawFrame() {
		mAnimate2 = true;
		mCircleItem = new CircleItemT2[7];
		int x1,centreX = mScreenWidth / 2;
		int y1,centreY = mScreenHeight / 2;
		// The margin in pixels; topRight is the x of the right side and bottomLeft is the y of the
		// bottom side, e.g. a density factor of 3 with a width of 1920 gives 30 and 1890.
		float topLeft = MyImageMap.getDensity() * MARGIN;
		float topRight = mScreenWidth - topLeft;
		float bottomLeft = mScreenHeight - topLeft;
		float defaultMargin = topLeft;
		// Top L R
		calcLinePath(0, defaultMargin, topLeft, centreX, topLeft);
		calcLinePath(1, topRight, topLeft, centreX, topLeft);
		// Left TB
		calcLinePath(2, defaultMargin, topLeft, defaultMargin, centreY);
		calcLinePath(3, defaultMargin, bottomLeft, defaultMargin, centreY);
		// Bottom RL
		calcLinePath(4, topRight, bottomLeft, centreX, bottomLeft);
		calcLinePath(5, defaultMargin, bottomLeft, centreX, bottomLeft);
		// Right BT
		calcLinePath(6, topRight, bottomLeft, topRight, centreY);
		calcLinePath(7, topRight, topLeft, topRight, centreY);
    	// Inner frame
		float innerDefMargin = defaultMargin * DEPTH_RATIO;
		float innerTopRight = mScreenWidth - innerDefMargin;
		float innerBottomLeft = mScreenHeight - innerDefMargin;
		// Top L R
		calcLinePath(8, innerDefMargin, innerDefMargin, centreX, innerDefMargin);
		calcLinePath(9, innerTopRight, innerDefMargin, centreX, innerDefMargin);
		// Left TB
		calcLinePath(10, innerDefMargin, innerDefMargin, innerDefMargin, centreY);
		calcLinePath(11, innerDefMargin, innerBottomLeft, innerDefMargin, centreY);
		// Bottom RL
		calcLinePath(12, innerTopRight, innerBottomLeft, centreX, innerBottomLeft);
		calcLinePath(13, innerDefMargin, innerBottomLeft, centreX, innerBottomLeft);
		// Right BT
		calcLinePath(14, innerTopRight, innerBottomLeft, innerTopRight, centreY);
		calcLinePath(15, innerTopRight, innerDefMargin, innerTopRight, centreY);
		// Diagonal
		calcLinePath(16, innerDefMargin, innerDefMargin, defaultMargin, defaultMargin);
		calcLinePath(17, innerTopRight, innerDefMargin, topRight, defaultMargin);
		calcLinePath(18, innerDefMargin, innerBottomLeft, defaultMargin, bottomLeft);
		calcLinePath(19, innerTopRight, innerBottomLeft, topRight, bottomLeft);
        // first line
		int increment = mScreenHeight / 7;
		int linePad = mScreenHeight / 14;
		x1 = 0;
		int y = 2 * increment;
        Random rand = new Random();
		y1 = y + rand.nextInt(3 * increment);
		for (int i = 0; i < 5; i++) {
			// LineItem pushes each start point off the left edge, line i by a further i spacing
			// units, so the lines enter one after another.
			mLineItem[i][0] = new LineItem(i, x1, mScreenWidth, y1, (i + 1) * increment + linePad); 
		}
		x1 = mScreenWidth;
        y = 2 * increment;
		y1 = y + new Random().nextInt(3 * increment);
		for (int i = 0; i < 5; i++) {
			mLineItem[i][1] = new LineItem(i, x1, 0, y1, (i + 1) * increment + linePad); 
		}
		// Sun
		x1 = centreX;
		y1 = centreY;
		// The orbit radius is 0.3 of the height. With height 840, r is 252, the vertical offset is
		// round(252 × sin 60°) = 218 and the horizontal offset is 126.
		float r = mScreenHeight * 0.3F;
		int shiftToAngle = (int) Math.round(r * (float) Math.sin(Math.toRadians(60)));
		int leftShiftToAngle = (int) Math.round(r * (float) Math.cos(Math.toRadians(60)));
		// The sun starts at radius 0 with an end radius of 0.4 of the height and circleId 0.
		mCircleItem[0] = new CircleItemT2(centreX,centreY, RADIUS_START, mScreenHeight * 0.4F, CIRCLE_TYPE_3, 0);
		// Planets
		mCircleItem[1] = new CircleItemT2(x1 + leftShiftToAngle, y1 - shiftToAngle, RADIUS_START, r, CIRCLE_TYPE_1,
				0, 0, 30);
		mCircleItem[2] = new CircleItemT2(x1 + r, y1, RADIUS_START, r, CIRCLE_TYPE_1,
				1, 0, 90);
		mCircleItem[3] = new CircleItemT2(x1 + leftShiftToAngle, y1 + shiftToAngle, RADIUS_START, r, CIRCLE_TYPE_1,
				2, 0, 150);
		mCircleItem[4] = new CircleItemT2(x1 - leftShiftToAngle, y1 + shiftToAngle, RADIUS_START, r, CIRCLE_TYPE_1,
				0, 0, 210);
		mCircleItem[5] = new CircleItemT2(x1 - r, y1, RADIUS_START, r, CIRCLE_TYPE_1,
				1, 0, 270);
		mCircleItem[6] = new CircleItemT2(x1 - leftShiftToAngle, y1 - shiftToAngle, RADIUS_START, r, CIRCLE_TYPE_1,
				2, 0, 330);

		// The frame shows at once, and mTask1Stage 1 sends the worker into frame drawing after its
		// four-second wait.
		mDrawFrame = true;
		mTask1Stage = 1;
		// The frame worker stays alive while mAnimate1 is true and serves stages 1 to 3 as the
		// public start methods set mTask1Stage.
		service.execute(new Runnable() {

			@Override
			public void run() {
				mStartCircleAnimation = false;
				mAnimate1 = true;
				mCycleStage1 = 1;
				try {
					Thread.sleep(4000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}

				while(mAnimate1) {
					if (mPauseMain) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
						}
					} else {
						// When idle the loop sleeps a second per pass. It then falls through to
						// the stage checks below, so a stage set during the sleep is served on the
						// same pass.
						if (mTask1Stage == 0) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}
						}
						if (mTask1Stage == 1) {
							switch(mCycleStage1) {
							// Asks for a path step every 50 ms. onDraw moves mCycleStage1 to 2
							// once every path is complete, and stage 2 then sends the worker idle.
							case 1:	// Draw the frame paths

								try {
									Thread.sleep(50);
									Message messageOut = new Message();
									messageOut.arg1 = REFRESH_PATH;
									mHandlerThread1.sendMessage(messageOut);

								} catch (InterruptedException e) {
									Thread.currentThread().interrupt();
								}

								break;
							case 2:	// Frame complete
								mTask1Stage = 0;
								break;
							default:

								break;
							}
						}
						// *************** BigBang Graphics ****************************
						if (mTask1Stage == 2) {

							// Each burst slot in level 1, 2 or 3 gets one message per pass with
							// its own sleep, so a pass takes longer the more bursts are active.
							// Levels 0 and 4 are skipped.
							for (int i = 0; i < NO_BANGS; i++) {
								switch (mBigBang[i].getProcessLevel()) {
								case 1:	// Stage 1 Big bang lines	
									Message messageOut = new Message();
									messageOut.arg1 = REFRESH_BIG_BANG_CIRCLE;
									messageOut.arg2 = i;
									mHandlerThread1.sendMessage(messageOut);
									try {
										Thread.sleep(6);
									} catch (InterruptedException e) {
										Thread.currentThread().interrupt();
									}
									break;
								case 2: // Stage 2 Big bang lines pause
									messageOut = new Message();
									messageOut.arg1 = PAUSE_BIG_BANG_CIRCLE;
									messageOut.arg2 = i;
									mHandlerThread1.sendMessage(messageOut);
									try {
										Thread.sleep(20);
									} catch (InterruptedException e) {
										Thread.currentThread().interrupt();
									}
									break;
								case 3: // Stage 3 Big bang lines fade
									messageOut = new Message();
									messageOut.arg1 = FADE_BIG_BANG_CIRCLE;
									messageOut.arg2 = i;
									mHandlerThread1.sendMessage(messageOut);
									try {
										Thread.sleep(20);
									} catch (InterruptedException e) {
										Thread.currentThread().interrupt();
									}
									break;
								default:
									break;
								}
							}
							// Adds one burst every 24 passes until all twenty slots are filled.
							// After that each pass asks the Handler to check whether every burst
							// has finished.
							if (mBangCycle < NO_BANGS) {
								mBangCount++;
								if (mBangCount % 24 == 0) {
									// Create a new BigBang circle in one of the predetermined slots.
									Message messageOut = new Message();
									messageOut.arg1 = ADD_BIG_BANG_CIRCLE;
									messageOut.arg2 = mBangCycle;
									mHandlerThread1.sendMessage(messageOut);
									mBangCycle++;
								}
							} else {
								// Check if all Big Bang circles have completed.
								Message messageOut = new Message();
								messageOut.arg1 = CHECK_BIG_BANG_CIRCLE;
								mHandlerThread1.sendMessage(messageOut);
							}
							try {
								Thread.sleep(8);
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}

						}
						// *************** Line Path Graphics *********************
						if (mTask1Stage == 3) {
							// Level 1 steps the lines. Any later value resets them for the next
							// run, hides them and sends the worker idle.
							switch (mLinePathStage) {
							case 1:	// Create laser line path
								try {
									Thread.sleep(MyImageMap.getSpeed(10));
									Message messageOut = new Message();
									messageOut.arg1 = REFRESH_LINE;
									mHandlerThread1.sendMessage(messageOut);

								} catch (InterruptedException e) {
									Thread.currentThread().interrupt();
								}
								break;
							default:
								Message messageOut = new Message();
								messageOut.arg1 = RESET_LINE;
								mHandlerThread1.sendMessage(messageOut);
								mDrawLine = false;
								mTask1Stage = 0;
								break;
							}
						}
					} // end else
				}
			}
		});
	}

	// round circle with outer circles (Start)
	public void onScreenDrawCircle() {
		// Runs the planet loop four times through stages 1 to 8. Then, unless setAnimateOff has
		// cancelled it, it runs the sun-shrink stages. The draw flag is set before the worker
		// starts, so drawing begins at once.
		mDrawCircle = true;
		service.execute(new Runnable() {

			@Override
			public void run() {
				mAnimate2 = true;
				mAnimate3 = true;
				mCycleStage2 = 1;
				mCycleStage3 = 1;
				mMoveCount = 0;
				mScreenLoop = 1;
				while(mAnimate2) {
					if (mPauseMain) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
						}
					} else {
						Message messageOut;
						switch(mCycleStage2) {
						case 1:	// Increase Round Circle size
							try {
								Thread.sleep(MyImageMap.getSpeed(6));
								messageOut = new Message();
								messageOut.arg1 = REFRESH_CIRCLE;
								mHandlerThread1.sendMessage(messageOut);	
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}
							break;
						// The one-second sleep gives the Handler time to apply the reset before
						// stage 3 starts the sun worker.
						case 2: // Reset Sun's planets.
							messageOut = new Message();
							messageOut.arg1 = RESET_CIRCLE;
							mHandlerThread1.sendMessage(messageOut);
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}
							mCycleStage2++;
							break;
						// Each planet loop starts a new sun worker here, and that worker resets
						// mCycleStage4 to 1.
						case 3: // Start large circle animation
							// This case calls another function which sets up 
							// the animation.
							messageOut = new Message();
							messageOut.arg1 = START_ANIMATION_4;
							mHandlerThread1.sendMessage(messageOut);
							mCycleStage2++;
							break;
						case 4: // Move Round Circles & concentric circles
							mMoveCount++;
							messageOut = new Message();
							messageOut.arg1 = MOVE_ROUND_CIRCLE;
							mHandlerThread1.sendMessage(messageOut);
							try {
								Thread.sleep(MyImageMap.getSpeed(1));
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}
							break;															
						case 5: // Delay 3 seconds for graphic
							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}
							mCycleStage2++;
							break;
						case 6: // Reset Sun's planets.
							messageOut = new Message();
							messageOut.arg1 = RESET_CIRCLE;
							mHandlerThread1.sendMessage(messageOut);
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}
							mCycleStage2++;
							break;
						case 7:	// Shrink Round Circle size
							try {
								Thread.sleep(MyImageMap.getSpeed(4));
								messageOut = new Message();
								messageOut.arg1 = SHRINK_CIRCLE;
								mHandlerThread1.sendMessage(messageOut);	
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}
							break;
						case 8: // Reset Sun's planets.
							try {
								Thread.sleep(MyImageMap.getSpeed(7));
								messageOut = new Message();
								messageOut.arg1 = RESET_CIRCLE_START;
								mHandlerThread1.sendMessage(messageOut);
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}
							mCycleStage2++;
							break;
						default:
							// After the fourth loop mScreenLoop reaches 5 and the phase ends.
							// Otherwise the stage goes back to 1 and the next loop uses the next
							// palette group.
							mScreenLoop++;
							if (mScreenLoop > 4) {
								mAnimate2 = false;
							}
							mCycleStage2 = 1;
							mMoveCount = 0;
							break;
						}
					}
				}
				// setAnimateOff sets mCancelAnimation and clears mAnimate3, so a cancelled run
				// skips the sun-shrink phase.
				if (!mCancelAnimation) {
					while (mAnimate3) {
						if (mPauseMain) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}
						} else {
							Message messageOut;
							switch(mCycleStage3) {
							case 1:	// Shrink Large Outer circle size
								try {
									Thread.sleep(MyImageMap.getSpeed(2));
								} catch (InterruptedException e) {
									Thread.currentThread().interrupt();
								}
								messageOut = new Message();
								messageOut.arg1 = SHRINK_OUTER_CIRCLE;
								mHandlerThread1.sendMessage(messageOut);	
								break;
							case 2:	// Shrink Large Round Circle size
								try {
									Thread.sleep(MyImageMap.getSpeed(2));
								} catch (InterruptedException e) {
									Thread.currentThread().interrupt();
								}
								messageOut = new Message();
								messageOut.arg1 = SHRINK_LARGE_CIRCLE;
								mHandlerThread1.sendMessage(messageOut);	
								break;
							case 3: // Stop Large Circle shrink
								mAnimate3 = false;
								break;
							default:
								break;
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Draws new random start heights for both columns and rebuilds every line with the same
	 * spacing as onScreenDrawFrame. The float steps are cast back to int.
	 */
	private void resetLine() {	
		float increment = mScreenHeight / 7;
		float linePad = mScreenHeight / 14;
		int x1 = 0;
		int y = 2 * (int) increment;
        Random rand = new Random();
		int y1 = y + rand.nextInt(3 * (int) increment);

		for (int i = 0; i < 5; i++) {
			if (mLineItem[i][0] != null) {
				mLineItem[i][0].resetLine(i, x1, mScreenWidth, y1, (i + 1) * (int) increment + (int) linePad); 
			}
		}
		x1 = mScreenWidth;
        y = 2 * (int) increment;
		y1 = y + new Random().nextInt(3 * (int) increment);

		for (int i = 0; i < 5; i++) {
			if (mLineItem[i][1] != null) {
				mLineItem[i][1].resetLine(i, x1, 0, y1, (i + 1) * (int) increment + (int) linePad); 
			}
		}
	}

	/**
	 * For each planet, the two rings first shrink to zero, each marked done by the two-argument
	 * setter; only then does the body shrink until it reports completed. The stage moves to 8 only
	 * when a call finds every planet fully shrunk.
	 */
	private void shrinkCircle() {
		boolean check = true;
		for (int i = 0; i < mCircleItem.length; i++) {
			if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_1) {
				if (mCircleItem[i].getOuterCompleted(0) && mCircleItem[i].getOuterCompleted(1)) {
					if (!mCircleItem[i].getCompleted()) {
						mCircleItem[i].setRadius(mCircleItem[i].getRadius() - 1);
						check = false;
					}
				} else {
					if (!mCircleItem[i].getOuterCompleted(1)) {
						mCircleItem[i].setOuterRadius(mCircleItem[i].getOuterRadius(1) - 1, 1);
					}
					if (!mCircleItem[i].getOuterCompleted(0)) {
						mCircleItem[i].setOuterRadius(mCircleItem[i].getOuterRadius(0) - 1, 0);
					}
					check = false;
				}
			}
		}
		if (check) {
			mCycleStage2++;
		}
	}

	/**
	 * Runs the sun's growth once: a one-second wait, then body growth, a flag reset, ring growth,
	 * and a final ring-flag reset that ends the worker.
	 */
	private void startAnimation4() {
		service.execute(new Runnable() {

			@Override
			public void run() {
				mAnimate4 = true;
				mCycleStage4 = 1;
				try {
					Thread.sleep(1000);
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
					} else {
						switch(mCycleStage4) {
						case 1:	// Expand Large Circle size
							try {
								Thread.sleep(MyImageMap.getSpeed(7));
								Message messageOut = new Message();
								messageOut.arg1 = REFRESH_LARGE_CIRCLE;
								mHandlerThread1.sendMessage(messageOut);	
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}
							break;
						// The one-second pause gives the Handler time to clear the sun's flag
						// before ring growth starts.
						case 2: // Reset large circle radius
							Message messageOut = new Message();
							messageOut.arg1 = RESET_LARGE_CIRCLE;
							mHandlerThread1.sendMessage(messageOut);	
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}
							mCycleStage4++;
							break;
						case 3:	// Expand Outer Circle size
							try {
								Thread.sleep(MyImageMap.getSpeed(1));
								messageOut = new Message();
								messageOut.arg1 = REFRESH_OUTER_CIRCLE;
								mHandlerThread1.sendMessage(messageOut);	
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}
							break;
						case 4: // Reset outer circles
							messageOut = new Message();
							messageOut.arg1 = RESET_OUTER_CIRCLE;
							mHandlerThread1.sendMessage(messageOut);
							// Stop animation
							mAnimate4 = false;
							break;
						default:
							break;
						}
					}
				}
			}
		});
	}

	// ********************** Big Bang Graphics ************************************

	public void startBigBang() {
		// Takes effect only while the frame worker is looping; the bursts are drawn only while
		// mDrawCircle is true.
		mBangCycle = 0;
		mBangCount = 0;
		mTask1Stage = 2; 
	}

	public void stopBigBang() {
		// Ends the whole frame worker loop, including the frame and line stages, not only the
		// bursts.
		mAnimate1 = false;
	}

	/**
	 * Places slot i in one of ten cells: x starts 1, 2, 6 or 7 steps of a ninth of
	 * getScreenHeight() across, and y starts 1 to 3 steps of a fifth of the width reading less the
	 * bars. Slots i and i + 10 share a cell. nextInt needs a positive bound, so both steps must be
	 * at least 1.
	 */
	private static void updateBigBangArray(int i) {
		float x, y;
		int value = MyImageMap.getStatusBarHeight() + MyImageMap.getActionBarHeight();
		int incrementY = MyImageMap.getScreenHeight() / 9;
		int incrementX = (MyImageMap.getScreenWidth() - (value)) / 5;

		switch (i % 10) {
		case 0:
			x = incrementY + new Random().nextInt(incrementY);
			y = incrementX * 1 + new Random().nextInt(incrementX);
			break;
		case 1:
			x = incrementY + new Random().nextInt(incrementY);
			y = incrementX * 2 + new Random().nextInt(incrementX);
			break;
		case 2:
			x = incrementY + new Random().nextInt(incrementY);
			y = incrementX * 3 + new Random().nextInt(incrementX);
			break;
		case 3:
			x = incrementY * 2 + new Random().nextInt(incrementY);
			y = incrementX * 1 + new Random().nextInt(incrementX);	
			break;
		case 4:
			x = incrementY * 2 + new Random().nextInt(incrementY);
			y = incrementX * 3 + new Random().nextInt(incrementX);
			break;
		case 5:
			// With a getScreenHeight() of 1920 the step is 213, so case 5 gives an x in [1278,
			// 1491).
			x = incrementY * 6 + new Random().nextInt(incrementY);
			y = incrementX * 1 + new Random().nextInt(incrementX);		
			break;
		case 6:
			x = incrementY * 6 + new Random().nextInt(incrementY);
			y = incrementX * 3 + new Random().nextInt(incrementX);
			break;
		case 7:
			x = incrementY * 7 + new Random().nextInt(incrementY);
			y = incrementX * 1 + new Random().nextInt(incrementX);
			break;
		case 8:
			x = incrementY * 7 + new Random().nextInt(incrementY);
			y = incrementX * 2 + new Random().nextInt(incrementX);
			break;
		case 9:
			x = incrementY * 7 + new Random().nextInt(incrementY);
			y = incrementX * 3 + new Random().nextInt(incrementX);
			break;
		default:
			x = 0;
			y = 0;
			break;	
		}
		// The radius starts at 0, and updateCircle puts the slot in level 1 and marks it
		// displayed.
		mBigBang[i].updateCircle(x, y, 0);
	}

	private void refreshBigBang(int index) {

		// The overridden setLargeRadius marks completion once the radius reaches the end radius,
		// e.g. 52 with a density factor of 1, and the slot then moves to the pause level.
		mBigBang[index].setLargeRadius(mBigBang[index].getRadius() + 1);
		if (mBigBang[index].getCompleted()) {
			mBigBang[index].setProcessLevel(2);
		}
		refreshCanvas();
	}

	private void pauseBigBang(int index) {		
		// The count starts at 0 from updateCircle, so the 15th pause message moves the slot to the
		// fade level; at a 20 ms sleep per message that takes at least 300 ms.
		mBigBang[index].setProcessCount(mBigBang[index].getProcessCount() + 1);
		if (mBigBang[index].getProcessCount() > 14) {
			mBigBang[index].setProcessLevel(3);
		}
	}

	/**
	 * Each call fades all five tones one step. The slot moves to level 4 once tone 1 can no longer
	 * drop because its alpha is 0, even if other tones still have some alpha left.
	 */
	private void fadeBigBang(int index) {
		boolean ans1;
		ans1 = true;
		if (mBigBang[index].getColor1().incrementAlpha(-1)) {
			mBigBang[index].refreshColor1();
			ans1 = false;
		}				
		if (mBigBang[index].getColor2().incrementAlpha(-1)) {
			mBigBang[index].refreshColor2();
		}
		if (mBigBang[index].getColor3().incrementAlpha(-1)) {
			mBigBang[index].refreshColor3();
		}
		if (mBigBang[index].getColor4().incrementAlpha(-1)) {
			mBigBang[index].refreshColor4();
		}
		if (mBigBang[index].getColor5().incrementAlpha(-1)) {
			mBigBang[index].refreshColor5();
		}
		if (ans1) {
			mBigBang[index].setProcessLevel(4);
		}
	}	

	/**
	 * Counts finished slots and returns the frame worker to idle once all twenty have reached
	 * level 4.
	 */
	private void checkBigBang() {
		int value = 0;
		for (int i = 0; i < NO_BANGS; i++) {
			if (mBigBang[i].getProcessLevel() > 3) {
				value++;
			}
		}
		if (value == NO_BANGS) {
			mTask1Stage = 0;
		}
	}

	// ***************** Touch Screen Graphics *******************************************

	private void refreshTouchScreen(int index) {

		// setLargeRadius is inherited here. A completed circle moves to the pause level.
		mTouchScreenCircle[index].setLargeRadius(mTouchScreenCircle[index].getRadius() + 1);
		if (mTouchScreenCircle[index].getCompleted()) {
			mTouchScreenCircle[index].setProcessLevel(2);
		}
		refreshCanvas();
	}

	private void pauseTouchScreen(int index) {		
		// The 61st pause message starts the fade; at a 12 ms sleep per message that holds a tap
		// circle for at least about 0.7 s.
		mTouchScreenCircle[index].setProcessCount(mTouchScreenCircle[index].getProcessCount() + 1);
		if (mTouchScreenCircle[index].getProcessCount() > 60) {
			mTouchScreenCircle[index].setProcessLevel(3);
		}
	}

	private void fadeTouchScreen(int index) {
		boolean ans1;
		ans1 = true;
		// Tones 1 to 3 also update the gradient colours, but only tone 4, the outline, decides
		// when the fade ends.
		if (mTouchScreenCircle[index].getColor1().incrementAlpha(-1)) {
			mTouchScreenCircle[index].refreshColor1();
		}				
		if (mTouchScreenCircle[index].getColor2().incrementAlpha(-1)) {
			mTouchScreenCircle[index].refreshColor2();
		}
		if (mTouchScreenCircle[index].getColor3().incrementAlpha(-1)) {
			mTouchScreenCircle[index].refreshColor3();
		}
		if (mTouchScreenCircle[index].getColor4().incrementAlpha(-1)) {
			mTouchScreenCircle[index].refreshColor4();
			ans1 = false;
		}
		// Sets level 0 and hides the circle, which frees the slot for the next tap in
		// onTouchEvent.
		if (ans1) {
			mTouchScreenCircle[index].setProcessLevel(0);
			mTouchScreenCircle[index].setDisplayCircle(false);
		}
		refreshCanvas();
	}

	/**
	 * Takes effect when the frame worker next passes its stage checks; stage 1 of the line sweep
	 * starts at once.
	 */
	public void startLinePathProcess(int colourNo) {
		mColourNo = colourNo;
		mDrawLine = true;
		mTask1Stage = 3;
		mLinePathStage = 1;
	}	

	/**
	 * True while the planet phase or the sun-shrink phase is running.
	 */
	public boolean checkAnimation() {
		return mAnimate2 || mAnimate3;
	}

	/**
	 * Painting order decides what lies on top: frame paths, then lines, bursts, planets, the sun
	 * and last the tap circles.
	 */
	@Override
	public void onDraw(Canvas canvas) {   

		if (mDrawFrame) {                              
			for (int i = 0; i < mPathItem.length; i++) {
				if (mPathItem[i] != null) {									
					Path path = mPathItem[i].getNewPath();
					canvas.drawPath(path, myPaintLine1);
				}
			}
		}

		if (mDrawLine) {
			// Each line's gradient is rebuilt every frame from the ends of its visible piece, so
			// the colours travel with the piece. getPosTan returns false for an empty segment, and
			// such a line is not drawn.
			mPath = null;
			float[] startPoint = {0, 0};
			float[] endPoint = {0, 0};
			for (int i = 0; i < 2; i++) {
				for (int j = 0; j < NO_LINES; j++) {
					mPath = mLineItem[j][i].getNewPath();

					boolean ans1, ans2;
					mPathMeasure = new PathMeasure(mPath, false);
					ans1 = mPathMeasure.getPosTan(0, startPoint, null);		
					ans2 = mPathMeasure.getPosTan(mPathMeasure.getLength(), endPoint, null);
					if (ans1 && ans2) {
						if (mColourNo == 0) {
							mLineShader = new LinearGradient(startPoint[0], startPoint[1], endPoint[0], endPoint[1],
									mShaderColors1, null, Shader.TileMode.CLAMP);
						} else {
							mLineShader = new LinearGradient(startPoint[0], startPoint[1], endPoint[0], endPoint[1],
									mShaderColors2, null, Shader.TileMode.CLAMP);
						}
						myPaintPath1.setShader(mLineShader);
						canvas.drawPath(mPath, myPaintPath1);
					}
				}
			}
		}		

		// Bursts are drawn under the circle flag, so startBigBang shows nothing until
		// onScreenDrawCircle has set it.
		if (mDrawCircle) {			

			for (int i = 0; i < NO_BANGS; i++) {
				if (mBigBang[i].getDisplayCircle()) {					
					if (mBigBang[i].getRadius() > 0) {
						// A filled disc and a thick stroke at the radius, a thin ring four density
						// units further out, and once the radius passes 16 units an inner pair at
						// radius − 15. With a density factor of 1 and a radius of 30, the inner
						// pair sits at 15.
						float mStopPointInnerNudge = mBigBang[i].getRadius() + (4 * MyImageMap.getDensity());
						float radius = mBigBang[i].getRadius();
						canvas.drawCircle(mBigBang[i].getXPoint(), mBigBang[i].getYPoint(),
								radius, mBigBang[i].getPaint3());
						canvas.drawCircle(mBigBang[i].getXPoint(), mBigBang[i].getYPoint(),
								radius, mBigBang[i].getPaint2());
						canvas.drawCircle(mBigBang[i].getXPoint(), mBigBang[i].getYPoint(),
								mStopPointInnerNudge, mBigBang[i].getPaint1());
						if (radius > 16 * MyImageMap.getDensity()) {
							float radius2 = mBigBang[i].getRadius() - (15 * MyImageMap.getDensity());
							canvas.drawCircle(mBigBang[i].getXPoint(), mBigBang[i].getYPoint(),
									radius2, mBigBang[i].getPaint5()); 
							canvas.drawCircle(mBigBang[i].getXPoint(), mBigBang[i].getYPoint(),
									radius2, mBigBang[i].getPaint4());
						}
					}
				}
			}


			for (int i = 0; i < mCircleItem.length; i++) {
				if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_1) {
					float radius = mCircleItem[i].getRadius();
					if (radius > 0) {
						float radiusSmall = radius - (6 * MyImageMap.getDensity());
					}
					// Example: with mScreenLoop 3 and circleId 1 the row is (2 % 4) × 3 + 1 = 7.
					int setColorPalette = (((mScreenLoop - 1) % 4) * 3) + mCircleItem[i].getCircleId();
					canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(),
							radius, myPaint[setColorPalette][0]);
					// The inner rings appear only while their radius stays positive: a radius of
					// 25 with a density factor of 1 draws rings at 25, 15 and 5.
					if (radius > 11 * MyImageMap.getDensity()) {
						float radius2 = radius - (10 * MyImageMap.getDensity());
						canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(),
								radius2, myPaint[setColorPalette][1]);
						if (radius > 21 * MyImageMap.getDensity()) {
							float radius3 = radius - (20 * MyImageMap.getDensity());
							canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(),
									radius3, myPaint[setColorPalette][2]);
						}
					}
					radius = mCircleItem[i].getOuterRadius(0);
					if (radius > 0) {
						canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(),
								radius, myPaint[setColorPalette][3]);
					}
					radius = mCircleItem[i].getOuterRadius(1);
					if (radius > 0) {
						canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(),
								radius, myPaint[setColorPalette][3]);
					}
				}
			}

			for (int i = 0; i < mCircleItem.length; i++) {
				if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_3) {
					float radius = mCircleItem[i].getRadius();
					if (radius > 0) {									
						// A new gradient and paint are built each frame because the centre and
						// radius change as the sun grows and shrinks.
						RadialGradient radialGradient = new RadialGradient(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(),
								radius, mCenterColors, null, Shader.TileMode.CLAMP);
						myPaintTouchCircle = new Paint();
						myPaintTouchCircle.setStyle(Paint.Style.FILL_AND_STROKE);
						myPaintTouchCircle.setShader(radialGradient);
						canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(),
								radius, myPaintTouchCircle);
						canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(),
								radius, myPaint[12][3]);
					}
					radius = mCircleItem[i].getOuterRadius(0);
					if (radius > 0) {
						canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(),
								radius, myPaint[12][3]);
					}
					radius = mCircleItem[i].getOuterRadius(1);
					if (radius > 0) {
						canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(),
								radius, myPaint[12][3]);
					}
				}
			}
		}
		// The frame's completion is checked here rather than in the Handler, so mCycleStage1
		// advances only after a redraw.
		if (mDrawFrame) {
			if (mCycleStage1 == 1) {
				boolean check = true;
				for (int i = 0; i < mPathItem.length; i++) {
					if (mPathItem[i] != null) {
						if (!mPathItem[i].getCompleted()) {
							check = false;
						}
					}
				}
				if (check) {
					mCycleStage1++;
				}
			}
		}
		// Tap circles need both MyImageMap.getTouchScreen() and mDrawTouchScreen; the fill
		// gradient uses the slot's fading shader colours.
		if (MyImageMap.getTouchScreen()) {
			if (mDrawTouchScreen) {
	    	for (int i = 0; i < NO_TOUCH_SCREENS; i++) {
					if (mTouchScreenCircle[i].getDisplayCircle()) {
						if (mTouchScreenCircle[i].getRadius() > 0) {
							RadialGradient radialGradient = new RadialGradient(mTouchScreenCircle[i].getXPoint(), mTouchScreenCircle[i].getYPoint(),
									mTouchScreenCircle[i].getRadius(), mTouchScreenCircle[i].getCircleShaderColors(), null, Shader.TileMode.CLAMP);
							myPaintTouchCircle = new Paint();
							myPaintTouchCircle.setStyle(Paint.Style.FILL_AND_STROKE);
							myPaintTouchCircle.setShader(radialGradient);
							float radius = mTouchScreenCircle[i].getRadius();
							// The outline sits four density units outside the filled gradient.
							float mStopPointInnerNudge = mTouchScreenCircle[i].getRadius() + (4 * MyImageMap.getDensity());
							canvas.drawCircle(mTouchScreenCircle[i].getXPoint(), mTouchScreenCircle[i].getYPoint(),
									radius, myPaintTouchCircle);
							canvas.drawCircle(mTouchScreenCircle[i].getXPoint(), mTouchScreenCircle[i].getYPoint(),
								mStopPointInnerNudge, mTouchScreenCircle[i].getPaint4());
						}
					}
				}
	    }
		}
	}

	/**
	 * Builds every paint once from colour resources. Row 0 column 0 is a template with a
	 * round-capped stroke six density units wide; every other paint copies it and changes the
	 * colour, and column 3 gets a one-unit stroke.
	 */
	private void setupColor() {   

		float mOneDpWidth, mTwoDpWidth, mThreeDpWidth, mPathWidthLines;
		MyImageMap.getDensity();

		mOneDpWidth = 6 * MyImageMap.getDensity();
		mTwoDpWidth = 2 * MyImageMap.getDensity();
		mThreeDpWidth = MyImageMap.getDensity() * 1;
		mPathWidthLines = MyImageMap.getDensity() * 24;

		// Setup the Shooting Planets Circles		
		Paint newPaint = new Paint();		        
		newPaint.setAntiAlias(true);
		newPaint.setColor(getResources().getColor(R.color.frag4a1));
		newPaint.setStrokeWidth(mOneDpWidth);
		newPaint.setStrokeCap(Paint.Cap.ROUND);
		newPaint.setStyle(Paint.Style.STROKE);
		newPaint.setStrokeJoin(Paint.Join.MITER);
		this.myPaint[0][0] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);		        
		newPaint.setColor(getResources().getColor(R.color.frag4b1));
		this.myPaint[0][1] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);		        
		newPaint.setColor(getResources().getColor(R.color.frag4c1));
		this.myPaint[0][2] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);	        
		newPaint.setColor(getResources().getColor(R.color.frag4d1));
		newPaint.setStrokeWidth(mThreeDpWidth);
		this.myPaint[0][3] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);		        
		newPaint.setColor(getResources().getColor(R.color.frag4a2));
		this.myPaint[1][0] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);		        
		newPaint.setColor(getResources().getColor(R.color.frag4b2));
		this.myPaint[1][1] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);		        
		newPaint.setColor(getResources().getColor(R.color.frag4c2));
		this.myPaint[1][2] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);	        
		newPaint.setColor(getResources().getColor(R.color.frag4d2));
		newPaint.setStrokeWidth(mThreeDpWidth);
		this.myPaint[1][3] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);		        
		newPaint.setColor(getResources().getColor(R.color.frag4a3));
		this.myPaint[2][0] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);		        
		newPaint.setColor(getResources().getColor(R.color.frag4b3));
		this.myPaint[2][1] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);		        
		newPaint.setColor(getResources().getColor(R.color.frag4c3));
		this.myPaint[2][2] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);	        
		newPaint.setColor(getResources().getColor(R.color.frag4d3));
		newPaint.setStrokeWidth(mThreeDpWidth);
		this.myPaint[2][3] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);		        
		newPaint.setColor(getResources().getColor(R.color.frag4a4));
		this.myPaint[3][0] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);		        
		newPaint.setColor(getResources().getColor(R.color.frag4b4));
		this.myPaint[3][1] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);		        
		newPaint.setColor(getResources().getColor(R.color.frag4c4));
		this.myPaint[3][2] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);	        
		newPaint.setColor(getResources().getColor(R.color.frag4d4));
		newPaint.setStrokeWidth(mThreeDpWidth);
		this.myPaint[3][3] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);		        
		newPaint.setColor(getResources().getColor(R.color.frag4a5));
		this.myPaint[4][0] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);		        
		newPaint.setColor(getResources().getColor(R.color.frag4b5));
		this.myPaint[4][1] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);		        
		newPaint.setColor(getResources().getColor(R.color.frag4c5));
		this.myPaint[4][2] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);	        
		newPaint.setColor(getResources().getColor(R.color.frag4d5));
		newPaint.setStrokeWidth(mThreeDpWidth);
		this.myPaint[4][3] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);		        
		newPaint.setColor(getResources().getColor(R.color.frag4a6));
		this.myPaint[5][0] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);		        
		newPaint.setColor(getResources().getColor(R.color.frag4b6));
		this.myPaint[5][1] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);		        
		newPaint.setColor(getResources().getColor(R.color.frag4c6));
		this.myPaint[5][2] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);	        
		newPaint.setColor(getResources().getColor(R.color.frag4d6));
		newPaint.setStrokeWidth(mThreeDpWidth);
		this.myPaint[5][3] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);		        
		newPaint.setColor(getResources().getColor(R.color.frag4a8));
		this.myPaint[6][0] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);		        
		newPaint.setColor(getResources().getColor(R.color.frag4b8));
		this.myPaint[6][1] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);		        
		newPaint.setColor(getResources().getColor(R.color.frag4c8));
		this.myPaint[6][2] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);	        
		newPaint.setColor(getResources().getColor(R.color.frag4d8));
		newPaint.setStrokeWidth(mThreeDpWidth);
		this.myPaint[6][3] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);		        
		newPaint.setColor(getResources().getColor(R.color.frag4a9));
		this.myPaint[7][0] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);		        
		newPaint.setColor(getResources().getColor(R.color.frag4b9));
		this.myPaint[7][1] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);		        
		newPaint.setColor(getResources().getColor(R.color.frag4c9));
		this.myPaint[7][2] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);	        
		newPaint.setColor(getResources().getColor(R.color.frag4d9));
		newPaint.setStrokeWidth(mThreeDpWidth);
		this.myPaint[7][3] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);		        
		newPaint.setColor(getResources().getColor(R.color.frag4a10));
		this.myPaint[8][0] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);		        
		newPaint.setColor(getResources().getColor(R.color.frag4b10));
		this.myPaint[8][1] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);		        
		newPaint.setColor(getResources().getColor(R.color.frag4c10));
		this.myPaint[8][2] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);	        
		newPaint.setColor(getResources().getColor(R.color.frag4d10));
		newPaint.setStrokeWidth(mThreeDpWidth);
		this.myPaint[8][3] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);		        
		newPaint.setColor(getResources().getColor(R.color.frag4a11));
		this.myPaint[9][0] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);		        
		newPaint.setColor(getResources().getColor(R.color.frag4b11));
		this.myPaint[9][1] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);		        
		newPaint.setColor(getResources().getColor(R.color.frag4c11));
		this.myPaint[9][2] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);	        
		newPaint.setColor(getResources().getColor(R.color.frag4d11));
		newPaint.setStrokeWidth(mThreeDpWidth);
		this.myPaint[9][3] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);		        
		newPaint.setColor(getResources().getColor(R.color.frag4a12));
		this.myPaint[10][0] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);		        
		newPaint.setColor(getResources().getColor(R.color.frag4b12));
		this.myPaint[10][1] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);		        
		newPaint.setColor(getResources().getColor(R.color.frag4c12));
		this.myPaint[10][2] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);	        
		newPaint.setColor(getResources().getColor(R.color.frag4d12));
		newPaint.setStrokeWidth(mThreeDpWidth);
		this.myPaint[10][3] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);		        
		newPaint.setColor(getResources().getColor(R.color.frag4a13));
		this.myPaint[11][0] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);		        
		newPaint.setColor(getResources().getColor(R.color.frag4b13));
		this.myPaint[11][1] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);		        
		newPaint.setColor(getResources().getColor(R.color.frag4c13));
		this.myPaint[11][2] = newPaint;

		newPaint = new Paint(this.myPaint[0][0]);	        
		newPaint.setColor(getResources().getColor(R.color.frag4d13));
		newPaint.setStrokeWidth(mThreeDpWidth);
		this.myPaint[11][3] = newPaint;

		// Row 12 copies the template with the same stroke style.
		newPaint = new Paint(this.myPaint[0][0]);		        
		newPaint.setColor(getResources().getColor(R.color.frag4a7));
		newPaint.setStyle(Paint.Style.STROKE);
		this.myPaint[12][0] = newPaint;

		newPaint = new Paint(this.myPaint[12][0]);		        
		newPaint.setColor(getResources().getColor(R.color.frag4b7));
		this.myPaint[12][1] = newPaint;

		newPaint = new Paint(this.myPaint[12][0]);		        
		newPaint.setColor(getResources().getColor(R.color.frag4c7));
		this.myPaint[12][2] = newPaint;

		newPaint = new Paint(this.myPaint[12][0]);	        
		newPaint.setColor(getResources().getColor(R.color.frag4d7));
		newPaint.setStrokeWidth(mThreeDpWidth);
		this.myPaint[12][3] = newPaint;

		myPaintLine1 = new Paint();		        
		myPaintLine1.setAntiAlias(true);
		myPaintLine1.setColor(getResources().getColor(R.color.frag4a));
		myPaintLine1.setStrokeWidth(mTwoDpWidth);
		myPaintLine1.setStrokeCap(Paint.Cap.ROUND);
		myPaintLine1.setStyle(Paint.Style.STROKE);
		myPaintLine1.setStrokeJoin(Paint.Join.MITER);

		mShaderColors1 = new int[4];
		mShaderColors1[0] = getResources().getColor(R.color.frag4x7);
		mShaderColors1[1] = getResources().getColor(R.color.frag4x8);
		mShaderColors1[2] = getResources().getColor(R.color.frag4x9);
		mShaderColors1[3] = getResources().getColor(R.color.frag4x10);
		mShaderColors2 = new int[4];
		mShaderColors2[0] = getResources().getColor(R.color.frag4x7);
		mShaderColors2[1] = getResources().getColor(R.color.frag4x8);
		mShaderColors2[2] = getResources().getColor(R.color.frag4y9);
		mShaderColors2[3] = getResources().getColor(R.color.frag4y10);
		
		mCenterColors = new int[4];
		mCenterColors[0] = getResources().getColor(R.color.frag4a7);
		mCenterColors[1] = getResources().getColor(R.color.frag4a7);
		mCenterColors[2] = getResources().getColor(R.color.frag4b7);
		mCenterColors[3] = getResources().getColor(R.color.frag4c7);

		// mLineShader is still unset at this point, so onDraw gives this paint a new shader for
		// every line it draws.
		myPaintPath1 = new Paint(myPaintLine1);
		myPaintPath1.setShader(this.mLineShader);
		myPaintPath1.setStrokeWidth(mPathWidthLines);

	}    

	public void refreshCanvas() {
		// Must run on the view's own thread, which is why the workers reach it only through
		// Handler messages.
		invalidate();
	}

	/**
	 * Hides the frame and the circles; lines and tap circles keep drawing while their own flags
	 * are set.
	 */
	public void restoreBlankCanvas() {                
		mDrawCircle = false;
		mDrawFrame = false;
		invalidate();
	}

	protected void startPause() {
		mPauseMain = true;
	}

	protected void stopPause() {
		mPauseMain = false;
	}
	
	/**
	 * The worker sweeps all forty slots each pass and sleeps 12 ms for each growing or pausing
	 * circle and 30 ms for each fading one. It stops after a pass that finds no slot in levels 1
	 * to 3.
	 */
	protected void startTouchScreen() {
		mDrawTouchScreen = true;
		service.execute(new Runnable() {

			@Override
			public void run() {
				int containsProcessing;
				mAnimate5 = true;
				while(mAnimate5) {
					if (mPauseMain) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
						}
					} else {
						containsProcessing = 0;
						// ********************************************************
							for (int i = 0; i < NO_TOUCH_SCREENS; i++) {
									switch (mTouchScreenCircle[i].getProcessLevel()) {
									case 1:	// Stage 1 touch circle expand	
										containsProcessing++;
										Message messageOut = new Message();
										messageOut.arg1 = REFRESH_TOUCH_SCREEN_CIRCLE;
										messageOut.arg2 = i;
										mHandlerThread1.sendMessage(messageOut);
										try {
											Thread.sleep(12);
										} catch (InterruptedException e) {
											Thread.currentThread().interrupt();
										}
										break;
									case 2: // Stage 2 touch circle pause
										containsProcessing++;
										messageOut = new Message();
										messageOut.arg1 = PAUSE_TOUCH_SCREEN_CIRCLE;
										messageOut.arg2 = i;
										mHandlerThread1.sendMessage(messageOut);	
										try {
											Thread.sleep(12);
										} catch (InterruptedException e) {
											Thread.currentThread().interrupt();
										}
										break;
									case 3: // Stage 3 touch circle fade
										containsProcessing++;
										messageOut = new Message();
										messageOut.arg1 = FADE_TOUCH_SCREEN_CIRCLE;
										messageOut.arg2 = i;
										mHandlerThread1.sendMessage(messageOut);	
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
							if (containsProcessing == 0) {
								mAnimate5 = false;
							}
						// ************************************************************
					}
				}
			}
		});
	}

	/**
	 * Only hides tap circles; a running tap worker goes on until its circles finish fading.
	 */
	protected void stopTouchScreen() {
		mDrawTouchScreen = false;
	}	

	/**
	 * Stops every animation loop except the touch worker, which ends by itself once a pause is
	 * lifted, and shuts down the shared pool. Loops already running exit after their current pass.
	 */
	public static void setAnimateOff() {
		mAnimate1 = false;
		mAnimate2 = false;
		mAnimate3 = false;
		mAnimate4 = false;
		// Clearing the pause lets paused loops wake within a second and see their flags are false.
		mPauseMain = false;
		mCancelAnimation = true;
		// shutdown lets running tasks finish but turns away new ones, and the pool is static, so
		// it affects every instance until a constructor builds a new pool.
		service.shutdown();
	}

	/**
	 * Stores slot i as a straight path from (x, y) toward (x2, y2). Condition 1 sets its
	 * checkpoint at a quarter of its length, e.g. 100 for a 400-pixel edge half, which the path
	 * passes on its 11th step of 10.
	 */
	public void calcLinePath (int i, float x, float y, float x2, float y2) {
		mPathItem[i] = new PathItem (x, y);
		Path path = new Path();
		path.moveTo(x, y);
		path.lineTo(x2, y2);
		mPathItem[i].setPath(path, 1);
	}

	/**
	 * Angles run clockwise from straight up, with screen y growing downward. The quadrant gives
	 * the angle from the horizontal axis. For 120 degrees the quadrant is 1 and the new angle 30,
	 * so the point is (cx + 0.866r, cy + 0.5r), right of the centre and below it. Angles outside
	 * [0, 360) take the default branches and return (0, 0).
	 */
	public Point calcPointInCircle(int i, float centreX, float centreY, float radius, double angle) {
		// Work out the angle per quadrant
		int multiple = (int) Math.floor(angle / 90);
		double newAngle = 0;
		switch (multiple) {
		case 0:
			newAngle = 90 - angle;
			break;
		case 1:
			newAngle = angle - 90;
			break;
		case 2:
			newAngle = 270 - angle;
			break;
		case 3:
			newAngle = angle - 270;
			break;
		default:
			break;
		}
		// Both components are rounded to whole pixels before the sign is applied.
		float intersectionX = Math.round(radius * (float) Math.cos(Math.toRadians(newAngle)));
		float intersectionY = Math.round(radius * (float) Math.sin(Math.toRadians(newAngle)));
		float circleX = 0;
		float circleY = 0;
		switch (multiple) {
		case 0:
			circleX = centreX + intersectionX;
			circleY = centreY - intersectionY;
			break;
		case 1:
			circleX = centreX + intersectionX;
			circleY = centreY + intersectionY;
			break;
		case 2:
			circleX = centreX - intersectionX;
			circleY = centreY + intersectionY;
			break;
		case 3:
			circleX = centreX - intersectionX;
			circleY = centreY - intersectionY;
			break;
		default:
			break;
		}
		Point p = new  Point((int) circleX, (int) circleY); 
		return p;
	}

	/**
	 * Reveals a path from its start 10 pixels per step. checkBreakPoint reports when the revealed
	 * part has passed the checkpoint, and completed is set once the whole length shows.
	 */
	class PathItem {		

		Path path;
		Path newPath;
		PathMeasure pathMeasure;
		float checkPoint;
		float stopPoint;
		float xPoint;
		float yPoint;
		boolean completed;

		protected PathItem (float x, float y) {
			xPoint = x;
			yPoint = y;
			stopPoint = 0.0f;	
			completed = false;
			this.path = new Path();
			this.newPath = new Path();
		}	

		/**
		 * Replaces the path and resets progress. Condition 2 puts the checkpoint at half the
		 * length, and any other value at a quarter.
		 */
		protected void setPath(Path path, int condition) {
			this.path = path;
			pathMeasure = new PathMeasure(this.path, false);
			if (condition == 2) {
				this.checkPoint = pathMeasure.getLength() / 2;
			} else {
				this.checkPoint = pathMeasure.getLength() / 4;
			}
			newPath.reset();
			this.stopPoint = 0.00f;
		}

		protected void setNewPath() {			
			this.stopPoint += 10;
			// Clamps at the full length; a 95-pixel path reveals 10 to 90 and then clamps on the
			// tenth call, when it is marked completed.
			if (this.stopPoint > pathMeasure.getLength()) {
				this.stopPoint = pathMeasure.getLength();
				completed = true;
			}
			newPath.reset();
			pathMeasure.getSegment(0.00f, this.stopPoint, this.newPath, true);                
		}

		protected Path getNewPath() {
			return this.newPath;
		}

		protected boolean checkBreakPoint() {
			// The check is strictly greater, so a stop point equal to the checkpoint does not yet
			// count.
			if (this.stopPoint > this.checkPoint) { 									
				return true;
			} else {
				return false;
			}
		}
		
		protected boolean getCompleted() {
			return this.completed;
		}
	}

	/**
	 * Adds two outer rings, each with its own completed flag, and a circleId that chooses the
	 * palette row. The sun and the bursts use the six-argument constructor and the planets the
	 * eight-argument one.
	 */
	public class CircleItemT2 extends CircleItem {  

		float[] outerRadius;	
		boolean[] outerCompleted;
		int circleId;
		private static final int RADIUS_START = 0;

		// Sun or Big Bang circle
		protected CircleItemT2(float x, float y, float radius, float radiusEnd, int circleType, int circleId) {
			super(x, y, radius, radiusEnd, circleType);
			outerRadius = new float[2];
			outerRadius[0] = RADIUS_START;
			outerRadius[1] = RADIUS_START;
			outerCompleted = new boolean[2];
			outerCompleted[0] = false;		
			outerCompleted[1] = false;	
			this.circleId = circleId;
		}

		protected CircleItemT2(float xPoint, float yPoint, float radius, int circleType, int circleId, 
				int planetNo, double degrees) {
			super(xPoint, yPoint, radius, circleType, planetNo, degrees);
			outerRadius = new float[2];
			outerRadius[0] = RADIUS_START;
			outerRadius[1] = RADIUS_START;
			outerCompleted = new boolean[2];
			outerCompleted[0] = false;		
			outerCompleted[1] = false;	
			this.circleId = circleId;
		}

		// Planet Circles 
		protected CircleItemT2(float xPoint, float yPoint, float radius, float radiusEnd,
				int circleType, int circleId, int planetNo, double degrees) {
			super(xPoint, yPoint, radius, radiusEnd, circleType, planetNo, degrees);
			outerRadius = new float[2];
			outerRadius[0] = RADIUS_START;
			outerRadius[1] = RADIUS_START;
			outerCompleted = new boolean[2];
			outerCompleted[0] = false;		
			outerCompleted[1] = false;	
			this.circleId = circleId;
		}

		protected float getOuterRadius(int circleNo) {
			return this.outerRadius[circleNo];
		}

		/**
		 * The growth setter clamps only when the new value passes the cap: with a cap of 128, a
		 * value of 128 is not complete yet and the next step, 129, clamps to 128 and completes the
		 * ring.
		 */
		protected void setOuterRadius(float outerRadius, int circleNo, int outerRadiusValue) {
			this.outerRadius[circleNo] = outerRadius;
			if (this.outerRadius[circleNo] > outerRadiusValue) {
				this.outerRadius[circleNo] = outerRadiusValue;
				this.outerCompleted[circleNo] = true;
			}
		}

		/**
		 * The shrink setter clamps only below zero, so a ring at exactly 0 completes on the
		 * following step, when −1 is clamped back to 0.
		 */
		protected void setOuterRadius(float outerRadius, int circleNo) {
			this.outerRadius[circleNo] = outerRadius;
			if (this.outerRadius[circleNo] < RADIUS_START) {
				this.outerRadius[circleNo] = RADIUS_START;
				this.outerCompleted[circleNo] = true;
			}
		}

		protected boolean getOuterCompleted(int circleNo) {
			return this.outerCompleted[circleNo];
		}

		protected void setOuterCompleted(int circleNo, boolean outerCompleted) {
			this.outerCompleted[circleNo] = outerCompleted;
		}

		/**
		 * Also clears both ring flags, so a planet that shrank fully can grow its rings again; the
		 * ring radii themselves are left as they are.
		 */
		@Override
		protected void resetCircle(int radius) {
			super.resetCircle(radius);
			outerCompleted[0] = false;
			outerCompleted[1] = false;
		}

		protected int getCircleId() {
			return this.circleId;
		}

	}

	/**
	 * Burst levels: 0 unused, 1 growing, 2 pausing, 3 fading and 4 finished. Each burst carries
	 * five paints and five fading tones that the fade step pushes into those paints.
	 */
	class BigBangCircleItem extends CircleItemT2 {  

		private int idNo;
		private int processLevel;
		private int processCount;
		private boolean displayCircle;
		private Paint myPaint1, myPaint2, myPaint3, myPaint4, myPaint5;
		private newColor colorTone1, colorTone2, colorTone3, colorTone4, colorTone5;

		protected BigBangCircleItem(int idNo, float xPoint, float yPoint, float radius, 
				float radiusEnd, int circleType) {
			super(xPoint, yPoint, radius, radiusEnd, circleType, 0);
			this.idNo = idNo;
			this.processLevel = 0;
			this.processCount = 0;
			this.displayCircle = false;
		}

		/**
		 * Builds new paints and tones on every use so a slot does not inherit alpha faded by its
		 * previous burst. idNo % 3 picks one of three colour groups for the first three paints.
		 */
		protected void updateCircle(float xPoint, float yPoint, float radius) {
			super.setXPoint(xPoint);
			super.setYPoint(yPoint);
			super.setRadius(radius);
			super.setCompleted(false);	        

			myPaint1 = new Paint();		        
			myPaint1.setAntiAlias(true);
			myPaint1.setStrokeCap(Paint.Cap.ROUND);
			myPaint1.setStyle(Paint.Style.STROKE);
			myPaint1.setStrokeJoin(Paint.Join.MITER);
			// Copy to paint 2 and 3
			myPaint2 = new Paint(myPaint1);
			myPaint3 = new Paint(myPaint1);
			// Paint 1 gets the two-unit stroke and paints 2 and 3 the six-unit one, despite the
			// variable names.
			float mOneDpWidth = 2 * MyImageMap.getDensity();
			float mTwoDpWidth = 6 * MyImageMap.getDensity();
			myPaint1.setStrokeWidth(mOneDpWidth);
			myPaint2.setStrokeWidth(mTwoDpWidth);	
			myPaint2.setStyle(Paint.Style.STROKE);
			myPaint3.setStrokeWidth(mTwoDpWidth);
			myPaint3.setStyle(Paint.Style.FILL);	
			switch (this.idNo % 3) {
			case 0:
				myPaint1.setColor(getResources().getColor(R.color.frag4a14));
				colorTone1 = new newColor (getResources().getColor(R.color.frag4a14));
				myPaint2.setColor(getResources().getColor(R.color.frag4b14));
				colorTone2 = new newColor (getResources().getColor(R.color.frag4b14));
				myPaint3.setColor(getResources().getColor(R.color.frag4c14));
				colorTone3 = new newColor (getResources().getColor(R.color.frag4c14));
				break;
			case 1:
				myPaint1.setColor(getResources().getColor(R.color.frag4a15));
				colorTone1 = new newColor (getResources().getColor(R.color.frag4a15));
				myPaint2.setColor(getResources().getColor(R.color.frag4b15));
				colorTone2 = new newColor (getResources().getColor(R.color.frag4b15));
				myPaint3.setColor(getResources().getColor(R.color.frag4c15));
				colorTone3 = new newColor (getResources().getColor(R.color.frag4c15));
				break;
			case 2:
				myPaint1.setColor(getResources().getColor(R.color.frag4a16));
				colorTone1 = new newColor (getResources().getColor(R.color.frag4a16));
				myPaint2.setColor(getResources().getColor(R.color.frag4b16));
				colorTone2 = new newColor (getResources().getColor(R.color.frag4b16));
				myPaint3.setColor(getResources().getColor(R.color.frag4c16));
				colorTone3 = new newColor (getResources().getColor(R.color.frag4c16));
				break;
			default:
				break;
			}

			// Paints 4 and 5 copy paint 1 after its colour and width are set, then take their own
			// colour and style: 4 strokes the inner ring and 5 fills it.
			myPaint4 = new Paint(myPaint1);
			myPaint4.setColor(getResources().getColor(R.color.frag4x1));
			myPaint4.setStrokeWidth(mOneDpWidth);	
			myPaint4.setStyle(Paint.Style.STROKE);
			colorTone4 = new newColor (getResources().getColor(R.color.frag4x1));
			myPaint5 = new Paint(myPaint1);
			myPaint5.setColor(getResources().getColor(R.color.frag4x2));
			myPaint5.setStyle(Paint.Style.FILL);
			colorTone5 = new newColor (getResources().getColor(R.color.frag4x2));

			this.processLevel = 1;
			this.processCount = 0;
			this.displayCircle = true;
		}

		protected int getId() {
			return this.idNo;
		}

		protected Paint getPaint1() {
			return this.myPaint1;
		}
		protected Paint getPaint2() {
			return this.myPaint2;
		}
		protected Paint getPaint3() {
			return this.myPaint3;
		}
		protected Paint getPaint4() {
			return this.myPaint4;
		}
		protected Paint getPaint5() {
			return this.myPaint5;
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
		protected newColor getColor5() {
			return colorTone5;
		}
		protected void refreshColor1() {
			myPaint1.setColor(colorTone1.getColor());
		}
		protected void refreshColor2() {
			myPaint2.setColor(colorTone2.getColor());
		}
		protected void refreshColor3() {
			myPaint3.setColor(colorTone3.getColor());
		}
		protected void refreshColor4() {
			myPaint4.setColor(colorTone4.getColor());
		}
		protected void refreshColor5() {
			myPaint5.setColor(colorTone5.getColor());
		}
		protected int getProcessLevel() {
			return this.processLevel;
		}
		protected void setProcessLevel(int processLevel) {
			this.processLevel = processLevel;
		}
		protected int getProcessCount() {
			return this.processCount;
		}
		protected void setProcessCount(int processCount) {
			this.processCount = processCount;
		}
		protected boolean getDisplayCircle() {
			return this.displayCircle;
		}

		protected void setDisplayCircle(boolean displayCircle) {
			this.displayCircle = displayCircle;
		}

		/**
		 * The radius is not clamped: with an end radius of 52, one-pixel growth lands exactly on
		 * 52 and completes there. A negative radius also counts as complete.
		 */
		@Override
		protected void setLargeRadius(float radius) {
			this.radius = radius;
			if (this.radius >= this.endRadius) {
				this.completed = true;
			}
			if (this.radius < 0 ) {
				this.completed = true;
			}
		}

	}

	/**
	 * Holds a colour's channels and a percent that starts at 100. Each call moves the percent and
	 * scales the current alpha by it, so a fade speeds up as it runs.
	 */
	class newColor {

		int baseColor;
		int alpha;
		int red;
		int green;
		int blue;
		int newColor;
		int percent;

		protected newColor (int baseColor) {

			this.baseColor = baseColor;
			alpha = Color.alpha(baseColor);
			red = Color.red(baseColor);
			green = Color.green(baseColor);
			blue = Color.blue(baseColor);	
			percent = 100;		                

			newColor = Color.argb(alpha, red, green, blue);
		}	

		protected boolean incrementAlpha(int incrementR) {
			if (alpha == 255 && incrementR > 0) {
				return false;
			}
			if (alpha == 0 && incrementR < 0) {
				return false;
			}
			// From an alpha of 255 the first three calls give 252 (× 0.99), 246 (× 0.98) and 238
			// (× 0.97). Any result under 4 snaps to 0, after which further fading calls return
			// false.
			percent += incrementR;
			if (alpha > 0) {
				alpha = (int) (alpha * (percent / 100.0f));
			}
			if (alpha > 255) {
				alpha = 255;
			}
			if (alpha < 4) {
				alpha = 0;
			}
			newColor = android.graphics.Color.argb(alpha, red, green, blue);
			return true;
		}

		protected int getColor() {
			return this.newColor;
		}

		protected int getAlpha() {
			return this.alpha;
		}
	}

	/**
	 * Tap levels: 0 free, 1 growing, 2 pausing and 3 fading; hiding the circle frees its slot. The
	 * three shader colours feed the fill gradient in onDraw.
	 */
	class TouchScreenCircleItem extends CircleItem {  

		private int processLevel;
		private int processCount;
		private boolean displayCircle;
		private Paint myPaint1, myPaint2, myPaint3, myPaint4;
		private newColor colorTone1, colorTone2, colorTone3, colorTone4;   
		private int[] circleShaderColors;

		protected TouchScreenCircleItem(float xPoint, float yPoint, float radius, 
				float radiusEnd, int circleType) {
			super(xPoint, yPoint, radius, radiusEnd, circleType);
			this.processLevel = 0;
			this.processCount = 0;
			this.displayCircle = false;
			this.circleShaderColors = new int[3];
		}

		/**
		 * The tap handler passes the end radius as the radius, so a tap circle appears at full
		 * size. The first three tones also seed the gradient colours.
		 */
		protected void updateCircle(float xPoint, float yPoint, float radius) {
			super.setXPoint(xPoint);
			super.setYPoint(yPoint);
			super.setRadius(radius);
			super.setCompleted(false);

			float strokeWidth1 = 18 * MyImageMap.getDensity();
			float strokeWidth2 = 2 * MyImageMap.getDensity();				

			myPaint1 = new Paint();		        
			myPaint1.setAntiAlias(true);
			myPaint1.setColor(getResources().getColor(R.color.frag1x11));
			myPaint1.setStrokeCap(Paint.Cap.ROUND);
			myPaint1.setStyle(Paint.Style.FILL);
			myPaint1.setStrokeJoin(Paint.Join.MITER);
			colorTone1 = new newColor (getResources().getColor(R.color.frag4x11));
			circleShaderColors[0] = getResources().getColor(R.color.frag4x11);
			myPaint2 = new Paint(myPaint1);
			myPaint2.setColor(getResources().getColor(R.color.frag1x12));
			myPaint2.setStrokeWidth(strokeWidth1);
			myPaint2.setStyle(Paint.Style.STROKE);
			colorTone2 = new newColor (getResources().getColor(R.color.frag4x12));

			circleShaderColors[1] = getResources().getColor(R.color.frag4x12);
			myPaint3 = new Paint(myPaint1);
			myPaint3.setColor(getResources().getColor(R.color.frag4x13));
			myPaint3.setStyle(Paint.Style.STROKE);
			myPaint3.setStrokeWidth(strokeWidth2);
			colorTone3 = new newColor (getResources().getColor(R.color.frag4x13));

			circleShaderColors[2] = getResources().getColor(R.color.frag4x13);
			
			myPaint4 = new Paint(myPaint1);
			myPaint4.setColor(getResources().getColor(R.color.frag4x14));
			myPaint4.setStyle(Paint.Style.STROKE);
			myPaint4.setStrokeWidth(strokeWidth2);
			colorTone4 = new newColor (getResources().getColor(R.color.frag4x14));


			this.processLevel = 1;
			this.processCount = 0;
			this.displayCircle = true;
		}

		protected Paint getPaint1() {
			return this.myPaint1;
		}
		protected Paint getPaint2() {
			return this.myPaint2;
		}
		protected Paint getPaint3() {
			return this.myPaint3;
		}
		protected Paint getPaint4() {
			return this.myPaint4;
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
		/**
		 * refreshColor1 to 3 copy the faded colour into the gradient array as well, so the fill
		 * fades along with the paints.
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
		protected void refreshColor4() {
			myPaint4.setColor(colorTone4.getColor());
		}
		protected int getProcessLevel() {
			return this.processLevel;
		}
		protected void setProcessLevel(int processLevel) {
			this.processLevel = processLevel;
		}
		protected int getProcessCount() {
			return this.processCount;
		}
		protected void setProcessCount(int processCount) {
			this.processCount = processCount;
		}
		protected boolean getDisplayCircle() {
			return this.displayCircle;
		}

		protected void setDisplayCircle(boolean displayCircle) {
			this.displayCircle = displayCircle;
		}
		
		protected int[] getCircleShaderColors() {
			return this.circleShaderColors;
		}


	}

	/**
	 * A window of LINE_LENGTH_VALUE slides along a straight path by STEP_VALUE per step. Its start
	 * point is pushed off-screen by colCount spacings plus one window length, so line i enters
	 * later than line i − 1.
	 */
	class LineItem {
		
		/**
		 * Per-instance pixel sizes: with a density factor of 1 the step is 4, the window 240 and
		 * the spacing 40.
		 */
		private final int STEP_VALUE = 4 * MyImageMap.getDensity();
		private final int LINE_LENGTH_VALUE = 240 * MyImageMap.getDensity();
		private final int LINE_X1_START_POINT = 40 * MyImageMap.getDensity();

		Point pointA;
		Point pointB;		
		boolean completed;		
		Path path;
		Path newPath;
		PathMeasure pathMeasure;
		float startPoint;
		float stopPoint;

		protected LineItem (int colCount, int x1, int x2, int y1, int y2) {
			if (x1 < x2) {
				x1 = x1 - ((colCount * LINE_X1_START_POINT) + LINE_LENGTH_VALUE);
			} else {
				x1 = x1 + ((colCount * LINE_X1_START_POINT) + LINE_LENGTH_VALUE);
			}
			pointA = new Point(x1, y1);
			pointB = new Point(x2, y2);
			path = new Path();
			newPath = new Path();
			path.moveTo(pointA.x, pointA.y);
			path.lineTo(pointB.x, pointB.y);
			pathMeasure = new PathMeasure(path, false);
			startPoint = 0.0f;
			stopPoint = LINE_LENGTH_VALUE;
			pathMeasure.getSegment(0.0f, LINE_LENGTH_VALUE, newPath, true); 
			completed = false;
		}	

		/**
		 * Both ends move forward, and the stop clamps at the length first, so the window shortens
		 * at the far end. On a 1000-pixel path the stop clamps on step 191 (1004 becomes 1000),
		 * and the start passes the end on step 251, which completes the line with an empty
		 * segment.
		 */
		protected void setNewPath() {
			this.stopPoint += STEP_VALUE;
			this.startPoint += STEP_VALUE;
			if (this.stopPoint > pathMeasure.getLength()) {
				this.stopPoint = pathMeasure.getLength();
			}
			if (startPoint > pathMeasure.getLength()) {
				startPoint = pathMeasure.getLength();
				completed = true;
			} 

			newPath.reset();							
			pathMeasure.getSegment(this.startPoint, this.stopPoint, newPath, true);
		}

		protected Path getNewPath() {
			return this.newPath;
		}	

		protected boolean isCompleted() {
			return this.completed;
		}
		
		/**
		 * Applies the same offset rule as the constructor, but reuses the Point objects and
		 * newPath, which getSegment writes into afresh.
		 */
		protected void resetLine (int colCount, int x1, int x2, int y1, int y2) {
			if (x1 < x2) {
				x1 = x1 - ((colCount * LINE_X1_START_POINT) + LINE_LENGTH_VALUE);
			} else {
				x1 = x1 + ((colCount * LINE_X1_START_POINT) + LINE_LENGTH_VALUE);
			}
			this.pointA.set(x1, y1);
			this.pointB.set(x2, y2);		
			path = new Path();
			path.moveTo(this.pointA.x, this.pointA.y);
			path.lineTo(this.pointB.x, this.pointB.y);
			pathMeasure = new PathMeasure(path, false);
			this.startPoint = 0.0f;
			this.stopPoint = LINE_LENGTH_VALUE;
			pathMeasure.getSegment(0.0f, LINE_LENGTH_VALUE, newPath, true); 
			completed = false;                
		}
	}
}
