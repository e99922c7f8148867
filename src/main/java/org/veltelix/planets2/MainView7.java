/*
 * Draws an animated scene on a View: a double rectangular frame of lines that grow from the
 * corners, then three groups of circles that grow, orbit their parents and shrink over four loops,
 * plus short-lived rings wherever the user taps. Up to four Runnables on a shared thread pool each
 * run one timed loop (frame, circle, very large circle, touch) that mostly sleeps and posts
 * Messages to mHandlerThread1. The handler runs on the thread that built the view; it changes the
 * path and circle items and calls invalidate, and onDraw paints whatever the draw flags enable.
 * Progress lives in static stage counters and flags shared by the workers, the handler and onDraw,
 * and a worker usually moves on only when the handler or onDraw advances its counter.
 * onScreenDrawFrame must run first, since it builds the arrays the other steps read and starts the
 * chain that leads to the circle workers.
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
 * Static state is shared by every instance and by the worker threads, so constructing a second
 * MainView7 replaces the one touch pool, handler and executor and reuses the same stage counters.
 */
public class MainView7 extends View {
	private static final String TAG = "MainView7";

	/**
	 * Number of frame line slots: indices 0-7 hold the outer box, and 8-19 the inner box and its
	 * corner links, so it must cover index 19.
	 */
	private static final int NO_PATHS = 20;
	/**
	 * Keeps the frame worker looping; while it is true the handler also accepts non-touch
	 * messages.
	 */
	private static boolean mAnimate1 = false;
	/**
	 * Keeps the circle worker looping. It starts true, so the handler accepts messages before any
	 * worker has run, and it is cleared after the fourth screen loop or by setAnimateOff.
	 */
	private static boolean mAnimate2 = true;
	/**
	 * True while the very large circle worker runs; stage 5 of the circle worker waits on it.
	 */
	private static boolean mAnimate3 = false;
	/**
	 * Guards startTouchScreen: a touch worker is started only while this is false, and the worker
	 * clears it once no ring is active. It starts true.
	 */
	private static boolean mAnimate5 = true;
	private static boolean mCancelAnimation;
	private static int mScreenHeight;
	private static int mScreenWidth;
	/**
	 * Current pass of the circle cycle, 1 to 4; it picks the paint column in onDraw and ends the
	 * circle worker once it passes 4.
	 */
	private static int mScreenLoop = 1;
	/**
	 * Set once every frame line passes its checkpoint, so that REFRESH_PATH starts the circle
	 * worker only once per frame.
	 */
	private static boolean mStartCircleAnimation;
	/**
	 * While true, every worker sleeps in one-second steps instead of posting, so the scene freezes
	 * where it is.
	 */
	private static boolean mPauseMain;
	/**
	 * Fixed pool of four threads, enough for the four long-running loops (frame, circle, very
	 * large circle, touch) to run at once; further tasks queue until a thread frees.
	 */
	private static ExecutorService service;

	/**
	 * Raw screen coordinates recorded on press and again on a short tap.
	 */
	private float gStartRawX;
	private float gStartRawY;
	private final float  MARGIN = 10f;
	private final float  WIDTH_MARGIN_P = 20f, HEIGHT_MARGIN_P = 72f ;
	/**
	 * WIDTH_MARGIN_L, scaled by density, widens the side margin that keeps the circle groups clear
	 * of the frame in onScreenDrawFrame.
	 */
	private final float  WIDTH_MARGIN_L = 140f, HEIGHT_MARGIN_L = 20f ;
	private static final int CIRCLE_TYPE_1 = 1;
	private static final int CIRCLE_TYPE_2 = 2;
	private static final int CIRCLE_TYPE_3 = 3;
	private static final int CIRCLE_TYPE_4 = 4;
	private static final int DEPTH_RATIO = 6;
	private static final int CIRCLE_TYPE_6 = 6;
	private final int START_ALPHA = 10;
	private final int HEIGHT_ADJUSTMENT = 8;
	/**
	 * Size of the touch ring pool; a tap is ignored while all 40 are showing.
	 */
	private static final int NO_TOUCH_SCREENS = 40;
	/**
	 * Radius given to each tapped ring, scaled by the density from MyImageMap.
	 */
	private static final int TOUCH_SCREEN_RADIUS_END = 40*MyImageMap.getDensity();
	/**
	 * Stage counters of the frame, circle and very large circle workers. Each worker switches on
	 * its own counter, and the handler or onDraw advances it when a step has finished.
	 */
	private static int mCycleStage1;
	private static int mCycleStage2;
	private static int mCycleStage3;
	private boolean mDrawCircle = false;
	private boolean mDrawMinorCircle = false;
	private boolean mDrawLargeCircle = false;
	private boolean mDrawFrame = false;
	private boolean mDrawTouchScreen = false;
	/**
	 * Count of MOVE_CIRCLE posts in the current loop; the handler leaves the orbit stage once it
	 * reaches 179, so each loop turns the circles by roughly half a turn.
	 */
	private static int mMoveCount;
	/**
	 * Iterations of the very large circle worker; the type 4 circles start growing only after it
	 * passes 40.
	 */
	private static int mLargeCircleCount;
	private static final int RADIUS_START = 0;
	/**
	 * End radii in density-scaled pixels. LARGE_RADIUS goes to each very large circle's
	 * constructor and decides where its four major circles are placed, while the growth steps use
	 * VERY_LARGE_RADIUS_END.
	 */
	private static final int RADIUS_END = 28*MyImageMap.getDensity(); 
	private static final int MINOR_RADIUS_END = 22*MyImageMap.getDensity();
	private static final int LARGE_RADIUS = 42*MyImageMap.getDensity();
	private static final int LARGE_RADIUS_END = 62*MyImageMap.getDensity();
	private static final int VERY_LARGE_RADIUS_END = 82*MyImageMap.getDensity();

	// Message IDs
	private static final int MOVE_CIRCLE = 304;
	/**
	 * The handler's gate lets through any arg1 of 701 or more, so the touch IDs must stay above
	 * every other ID.
	 */
	private static final int REFRESH_CIRCLE = 300;
	private static final int START_DRAW_LARGE_CIRCLE  = 301;
	private static final int REFRESH_VERY_LARGE_CIRCLE = 302;
	private static final int RESET_CIRCLE = 303;
	private static final int SHRINK_MAJOR_CIRCLE = 305;
	private static final int SHRINK_MINOR_CIRCLE = 306;
	private static final int SHRINK_LARGE_CIRCLE = 307;
	private static final int REFRESH_MINOR_CIRCLE = 308;
	private static final int RESET_CIRCLE_START = 309;
	private static final int REFRESH_PATH = 200;
	private static final int REFRESH_TOUCH_SCREEN_CIRCLE = 701;
	private static final int PAUSE_TOUCH_SCREEN_CIRCLE = 702;	
	private static final int FADE_TOUCH_SCREEN_CIRCLE = 703;	
  	/**
  	 * Circles built by onScreenDrawFrame. Type 1 orbits a type 3 circle, type 2 orbits a type 4
  	 * circle, and types 3 and 4 stay in place.
  	 */
  	private CircleItem[] mCircleItem;				
  	/**
  	 * Pool of tap rings. A slot is free while its display flag is false, and its processLevel
  	 * steps through 1 grow, 2 hold, 3 fade and 0 idle.
  	 */
  	private static TouchScreenCircleItem[] mTouchScreenCircle;				
	private PathItem[] mPathItem;
	private Paint myPaintLine1a;
	private Paint myPaintCircle;
    /**
     * Rows pick the ring (0-3 major rings, 4-5 minor, 6 stroke and 7 fill of the large and very
     * large circles) and columns the loop colour. Rows 6 and 7 fill only columns 0 and 1, which is
     * why onDraw indexes them modulo 2.
     */
    private Paint [][] myPaint = new Paint[8][4];	
    
	/**
	 * Handler bound to the Looper of the thread that built the view. Workers post here, so every
	 * item change and invalidate happens on that one thread.
	 */
	static Handler mHandlerThread1; 

	/**
	 * Builds the touch pool, paints, usable screen size, handler and executor; no animation starts
	 * until onScreenDrawFrame.
	 */
	public MainView7(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		mTouchScreenCircle = new TouchScreenCircleItem[NO_TOUCH_SCREENS];
		setupColor();
		// Every slot starts at the origin and hidden, so onTouchEvent can take any of them.
		for (int i = 0; i < NO_TOUCH_SCREENS; i++)		
			mTouchScreenCircle[i] = new TouchScreenCircleItem(0, 0, 0, TOUCH_SCREEN_RADIUS_END,  CIRCLE_TYPE_6 );
			
		mCancelAnimation = false;
		// In landscape the width and height from MyImageMap swap roles, and the height loses the
		// action bar, the status bar and eight density units. Example: width 1080, action bar 112,
		// status bar 48, density 2 gives 1080 - 176 = 904.
		if (MyImageMap.getLandscape()) {
			mScreenWidth=MyImageMap.getScreenHeight();
			mScreenHeight =MyImageMap.getScreenWidth() - (MyImageMap.getActionBarHeight()+MyImageMap.getStatusBarHeight()+(HEIGHT_ADJUSTMENT*MyImageMap.getDensity()));
		}
		else {
			mScreenWidth = MyImageMap.getScreenWidth();
			mScreenHeight = MyImageMap.getScreenHeight() - (MyImageMap.getActionBarHeight() + MyImageMap.getStatusBarHeight()) ;
		}
	      if (Build.VERSION.SDK_INT <= 18)
	            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
  	      
		mHandlerThread1 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// Every other message is ignored once both the frame loop and the circle loop have
				// stopped. Touch-circle ones come from the touch worker alone, which ends only once
				// they have stepped its circles through.
				if (mAnimate1 == true || mAnimate2 == true || msg.arg1 >= REFRESH_TOUCH_SCREEN_CIRCLE) {
					switch (msg.arg1) {

					// Extends each unfinished frame line by 10 px. The circle worker is started
					// once, as soon as every line has passed its checkpoint at a quarter of its
					// length.
					case REFRESH_PATH:
						for (int i = 0; i < mPathItem.length; i++) {
							if (mPathItem[i] != null && (mPathItem[i].getCompleted() == false)) {
								mPathItem[i].setNewPath();
							}
						}
						if (mStartCircleAnimation == false) {
							boolean s = true;
							// Null slots count as past the checkpoint.
							for (int b = 0; b < mPathItem.length; b++) {
								if (mPathItem[b] != null && mPathItem[b].checkBreakPoint() == false) {
									s = false;
								}
							}
							if (s == true) {
								mStartCircleAnimation = true;
								onScreenDrawCircle();
							}
						}
						refreshCanvas();
						break;

					// Grows each unfinished major circle by one unit per message. Once none is
					// still growing, the stage moves on and minor circles become visible.
					case REFRESH_CIRCLE:
						// Messages posted just before a stage change arrive after it and are
						// dropped by this stage check.
						if (mCycleStage2 == 1) {
							boolean s = true;
							for (int i=0; i<mCircleItem.length; i++) {
								if (  mCircleItem[i].getCircleType() == CIRCLE_TYPE_1)
									if (mCircleItem[i].getCompleted() == false) {
										float rad = mCircleItem[i].getRadius();							
										mCircleItem[i].setRadius(rad+ 1);
										s = false;
									}
							}
							if (s == true) {
								mCycleStage2++;
								mDrawMinorCircle = true;			    
							}
							refreshCanvas();	
						}
						break;

					// Grows the very large circles toward VERY_LARGE_RADIUS_END and, after 40
					// worker passes, the large circles as well. The stage ends only when both sets
					// are complete, which stops the very large worker.
					case REFRESH_VERY_LARGE_CIRCLE:
						if (mCycleStage3 == 1) {

							boolean s = true;
							for (int i=0; i<mCircleItem.length; i++) {
								if (  mCircleItem[i].getCircleType() == CIRCLE_TYPE_3)
									if (mCircleItem[i].getCompleted() == false) {
										float rad = mCircleItem[i].getRadius();						
										mCircleItem[i].setRadius(rad+ 1,VERY_LARGE_RADIUS_END);
										s = false;
									}
							}
							
							if (mLargeCircleCount> 40) {
								for (int i=0; i<mCircleItem.length; i++) {
									if (  mCircleItem[i].getCircleType() == CIRCLE_TYPE_4)
										if (mCircleItem[i].getCompleted() == false) {
											float rad = mCircleItem[i].getRadius();							
											mCircleItem[i].setLargeRadius(rad+ 1);
											s = false;
										}
								}
							}
							else {
								// the inner large circles have not started growing yet
								s = false;
							}
							
							if (s == true) {
								mCycleStage3++;
							}
							
							refreshCanvas();							
						}
						break; 

					// Stages 7 to 9 shrink in turn: major circles, then minor ones, then very
					// large and large together. Each message removes one unit until CircleItem
					// marks the circle complete.
					case SHRINK_MAJOR_CIRCLE:
						if (mCycleStage2 == 7) {
							boolean s = true;
							for (int i=0; i<mCircleItem.length; i++) {
								if (  mCircleItem[i].getCircleType() == CIRCLE_TYPE_1)
									if (mCircleItem[i].getCompleted() == false) {
										float rad = mCircleItem[i].getRadius();							
										mCircleItem[i].setRadius(rad-1);
										s = false;
									}
							}
							if (s == true) {
								mCycleStage2++;
							}
							refreshCanvas();	
						}
						break;

					case SHRINK_MINOR_CIRCLE:
						if (mCycleStage2 == 8) {
							boolean s = true;
							for (int i=0; i<mCircleItem.length; i++) {
								if (  mCircleItem[i].getCircleType() == CIRCLE_TYPE_2)
									if (mCircleItem[i].getCompleted() == false) {
										float rad = mCircleItem[i].getRadius();							
										mCircleItem[i].setRadius(rad-1);
										s = false;
									}
							}
							if (s == true) {
								mCycleStage2++;			    
							}
							refreshCanvas();	
						}
						break;

					case SHRINK_LARGE_CIRCLE:
						if (mCycleStage2 == 9) {
							boolean s = true;
							for (int i=0; i<mCircleItem.length; i++) {
								if (  mCircleItem[i].getCircleType() == CIRCLE_TYPE_3)
									if (mCircleItem[i].getCompleted() == false) {
										float rad = mCircleItem[i].getRadius();							
										mCircleItem[i].setRadius(rad-1,VERY_LARGE_RADIUS_END);
										s = false;
									}
								if (  mCircleItem[i].getCircleType() == CIRCLE_TYPE_4)
									if (mCircleItem[i].getCompleted() == false) {
										float rad = mCircleItem[i].getRadius();							
										mCircleItem[i].setLargeRadius(rad-1);
										s = false;
									}							
							}
							if (s == true) {
								mCycleStage2++;			    
							}
							refreshCanvas();	
						}
						break;

					// Second growth stage: minor circles grow through setMinorRadius while stage 2
					// holds.
					case REFRESH_MINOR_CIRCLE:
						if (mCycleStage2 == 2) {
							boolean s = true;
							for (int i=0; i<mCircleItem.length; i++) {
								if (  mCircleItem[i].getCircleType() == CIRCLE_TYPE_2)
									if (mCircleItem[i].getCompleted() == false) {
										float rad = mCircleItem[i].getRadius();							
										mCircleItem[i].setMinorRadius(rad+1 );
										s = false;
									}	
							}
							if (s == true) {
								mCycleStage2++;			    
							}
							refreshCanvas();	
						}
						break;

					// Starts the very large circle worker; the circle worker posts this once per
					// loop from stage 3.
					case START_DRAW_LARGE_CIRCLE:
						onScreenDrawVeryLargeCircle();
						break; 

					// End of a loop: clears the minor and large draw flags and hands RADIUS_START
					// to every circle's reset call. Because RADIUS_START is zero, esize is zero at
					// any density. mDrawCircle stays set.
					case RESET_CIRCLE_START:
						int esize = MyImageMap.getDensity()*RADIUS_START;	
						
						mDrawMinorCircle= false;
						mDrawLargeCircle = false;
						for (int i=0; i<mCircleItem.length; i++) {
							if (  mCircleItem[i].getCircleType() == CIRCLE_TYPE_1 || mCircleItem[i].getCircleType() == CIRCLE_TYPE_2) 										
								mCircleItem[i].resetCircle(esize);
							if (  mCircleItem[i].getCircleType() == CIRCLE_TYPE_3 || mCircleItem[i].getCircleType() == CIRCLE_TYPE_4) 										
								mCircleItem[i].resetCompleted(esize);
						}
						refreshCanvas();
						break; 

					case RESET_CIRCLE:// do not refresh the display circles in this, this is a reset
						// Runs once per loop: after it moves to stage 7, repeated RESET_CIRCLE
						// posts from the still-sleeping worker are dropped. Each type's completion
						// is reset against its own end radius so the shrink stages have work to
						// do.
						if (mCycleStage2 == 6) {
							int majendrad=RADIUS_END;
							int minorendrad=MINOR_RADIUS_END;
							int largeendrad=VERY_LARGE_RADIUS_END;

							int largedrad=LARGE_RADIUS_END;
							for (int i=0; i<mCircleItem.length; i++) {
								if (  mCircleItem[i].getCircleType() == CIRCLE_TYPE_1) 								
									mCircleItem[i].resetCompleted(majendrad);
								if (  mCircleItem[i].getCircleType() == CIRCLE_TYPE_2)						
									mCircleItem[i].resetCompleted(minorendrad);	
								if (  mCircleItem[i].getCircleType() == CIRCLE_TYPE_3) 								
									mCircleItem[i].resetCompleted(largeendrad);
								if (  mCircleItem[i].getCircleType() == CIRCLE_TYPE_4) 									
									mCircleItem[i].resetCompleted(largedrad);
							}
							mCycleStage2++;
						} 
						break; 

					// Orbit stage: each major and minor circle moves one degree clockwise around
					// its parent's start point and is placed again through calcPointInCircle.
					case MOVE_CIRCLE:
						if (mCycleStage2 == 4) {
							//move the orbiting circles one degree round their parent
							double orbitdegrees=1d;

					    	for(int i=0; i<mCircleItem.length; i++) {

								if (  mCircleItem[i].getCircleType() == CIRCLE_TYPE_1 ||  mCircleItem[i].getCircleType() == CIRCLE_TYPE_2) {								    									
									mCircleItem[i].setDegrees(mCircleItem[i].getDegrees() + orbitdegrees);
									float circleRadius;
									int major = mCircleItem[i].getParentNo();					    							
								    // Minor circles orbit at MINOR_RADIUS_END and major circles at
								    // their parent's end radius, the same distances
								    // onScreenDrawFrame used to place them.
								    if (  mCircleItem[i].getCircleType() == CIRCLE_TYPE_2)  
								    	circleRadius = MINOR_RADIUS_END;
								    else
										circleRadius = mCircleItem[major].getEndRadius() ;
								    																		
									Point a = calcPointInCircle(i,mCircleItem[major].getXPointStart(),mCircleItem[major].getYPointStart(),circleRadius,mCircleItem[i].getDegrees());
									mCircleItem[i].setXPoint(a.x);
									mCircleItem[i].setYPoint(a.y);
								}							
							}
					    	// The worker increments mMoveCount before posting, so this stage ends
					    	// after about 179 one-degree steps.
					    	if (mMoveCount >= 179)
								mCycleStage2++;						
							refreshCanvas();
						}
						break;

					// For these three messages arg2 carries the touch slot index.
					case REFRESH_TOUCH_SCREEN_CIRCLE:
						refreshTouchScreen(msg.arg2);
						break; 
					case PAUSE_TOUCH_SCREEN_CIRCLE:
						pauseTouchScreen(msg.arg2);
						break;
					case FADE_TOUCH_SCREEN_CIRCLE:
						fadeTouchScreen(msg.arg2);
						break;

					} /* end of switch */
				}
			}
		};
		
		service = Executors.newFixedThreadPool(4);
		
	}

	/**
	 * Clears every draw flag and the pause, so a reattached view shows nothing until
	 * onScreenDrawFrame runs again. Stage counters and running workers are left as they are.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		mDrawCircle = false;
		mDrawLargeCircle = false;
		mDrawMinorCircle = false;
		mDrawFrame = false;
		mPauseMain = false;
		mCancelAnimation = false;
	}

	/**
	 * A tap shorter than one second starts a ring at the view-relative point in the first hidden
	 * slot. Every event is consumed, since the method always returns true.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x, y ;
		int c;
		long g;
		boolean ret = true;

        final int action = event.getAction();

        // Masking the action with itself leaves it unchanged, so only plain ACTION_DOWN and
        // ACTION_UP reach the cases.
        switch (action & event.getAction()) {
        	case MotionEvent.ACTION_DOWN: {
        	    gStartRawX = event.getRawX();
        	    gStartRawY = event.getRawY();
        	    break;
            }
        case MotionEvent.ACTION_UP:
        	//only short taps start a touch circle
        	g = TimeUnit.MILLISECONDS.toSeconds(event.getEventTime()- event.getDownTime());
        	if (g < 1) {
        		
             x = event.getX() ;
             y = event.getY() ;
             
              		gStartRawX = event.getRawX();
                	gStartRawY = event.getRawY();

            	// If all 40 slots are showing, the loop finds none and the tap leaves no ring.
            	for (c=0;c<NO_TOUCH_SCREENS;c++) {
                	if (mTouchScreenCircle[c].getDisplayCircle() == false) {
                		mTouchScreenCircle[c].updateCircle(x, y, TOUCH_SCREEN_RADIUS_END);
                		break;
                	}
            	}
            	// A running touch worker scans every slot on each pass and picks up the new one,
            	// so a new worker is started only while mAnimate5 is false.
            	if (mAnimate5== false)
            		startTouchScreen();
        	}
        	break;

        }

        return ret;
	}
	
	/**
	 * Builds the 20 frame lines and 55 circles from the stored screen size, turns frame drawing on
	 * and starts the frame worker; REFRESH_PATH later starts the circle worker. Calling it again
	 * replaces both arrays.
	 */
	public void onScreenDrawFrame() {
		mAnimate2 = true;
		mPathItem = new PathItem[NO_PATHS];
		// 55 is filled exactly. Each outer group takes 25 slots (one very large circle, four
		// majors, and four large circles with four minors each), and the middle group takes 5, so
		// 25 + 5 + 25.
		mCircleItem = new CircleItem[55];

		int screenWidth, screenHeight;
		float MARGIN1; 
		screenWidth=mScreenWidth;
		screenHeight=mScreenHeight;
		MARGIN1=MARGIN*MyImageMap.getDensity();

		float frameLeft = MARGIN1;
		float frameTop = MARGIN1;
		float frameRight = screenWidth - MARGIN1;
		float frameBottom = screenHeight - MARGIN1;
		// Integer division: on an odd width the midpoint is rounded down before it becomes a
		// float.
		float midX = screenWidth/2;
		float midY = screenHeight/2;

		//Rectangle	
		calcLinePath(0,frameLeft,frameTop,midX,frameTop);
		calcLinePath(1,frameRight,frameTop,midX,frameTop);
		calcLinePath(2,frameLeft,frameTop,frameLeft,midY);
		calcLinePath(3,frameLeft,frameBottom,frameLeft,midY);
		calcLinePath(4,frameRight,frameBottom,midX,frameBottom);
		calcLinePath(5,frameLeft,frameBottom,midX,frameBottom);
		calcLinePath(6,frameRight,frameBottom,frameRight,midY);
		calcLinePath(7,frameRight,frameTop,frameRight,midY);

		//second border box and its corner links
		calcScreenBorder(0);

		//Circles
		float esize=  MyImageMap.getDensity()*RADIUS_START;
		int groups =3;
		int width = screenWidth/20;
		int groupStart=0;
		int circleindex;
		float prevEnd = 0f;

		float left;
		float right ;
		float end1;
		float xPos, xPos3;
		float yPos, yPos2;

		// Example with density 2 and width 1080: MARGIN1 is 20 and width is 54. xMargin is 20 +
		// (280 + 54) / 2 = 187, and xwidth is (1080 - 374) / 3 ≈ 235.3. The group centres fall
		// near 304.7, 540 and 775.3.
		float xMargin = MARGIN1 + (WIDTH_MARGIN_L * MyImageMap.getDensity() + width) / 2;
		float xwidth = (screenWidth - (xMargin * 2)) / groups;
		
		for(int i=1; i<= groups;i++) {
			//one very large circle per group with four major circles round it
			left = xMargin + ((i-1)*xwidth);
			right = xMargin + (i*xwidth);
			end1 = ( left) + ((( right) - left) / 2);
			// Very large circle at the column centre on the middle row, built with LARGE_RADIUS as
			// its end radius.
			mCircleItem[groupStart] = new CircleItem(end1, midY,
				esize, LARGE_RADIUS,CIRCLE_TYPE_3);
			circleindex = groupStart+1;
			double orbitdegrees1 = 0d;
			// Four major circles sit on the parent's end radius at 0, 90, 180 and 270 degrees:
			// above, right of, below and left of it.
			for (int j = 0; j < 4; j++) {
				Point a = calcPointInCircle(circleindex,mCircleItem[groupStart].getXPointStart(),mCircleItem[groupStart].getYPointStart(),mCircleItem[groupStart].getEndRadius(),orbitdegrees1);					
				xPos = a.x;
				yPos2 = a.y;
				mCircleItem[circleindex] = new CircleItem(xPos, yPos2,
					esize, CIRCLE_TYPE_1,groupStart,orbitdegrees1);	
			
				orbitdegrees1 = orbitdegrees1 + 90;
				circleindex++;
			}
			if (i==1 || i==3) {
				//the outer groups also get four large circles, each with four minor circles
				for (int b = 0; b < 2; b++) {
					// Large circles sit on either side of this centre, at half the gap to the
					// previous centre. For the first group prevEnd is 0, so with the example
					// numbers they land near 152.3 and 457; for the third group they land near
					// 657.7 and 893.
					if (b ==0) xPos3 = end1 - ((end1-prevEnd) / 2);
					else 	   xPos3 = end1 + ((end1-prevEnd) / 2);
					for (int j = 0; j < 2; j++) {
						// Each of these columns gets one large circle at a quarter of the height
						// and one at three quarters.
						if (j ==0) 	yPos = screenHeight* 0.25f;
						else 			yPos = screenHeight* 0.75f;
						mCircleItem[circleindex] = new CircleItem(xPos3,
								yPos, esize, LARGE_RADIUS_END,CIRCLE_TYPE_4);											
						// The four minor circles take the next four slots and orbit their large
						// circle at MINOR_RADIUS_END.
						int circleindex2=circleindex+1;
						double orbitdegrees2 = 0d;
						for (int k = 0; k < 4; k++) {
							Point a = calcPointInCircle(circleindex2,mCircleItem[circleindex].getXPointStart(),mCircleItem[circleindex].getYPointStart(),MINOR_RADIUS_END,orbitdegrees2);					
							xPos = a.x;
							yPos2 = a.y;						
							mCircleItem[circleindex2] = new CircleItem(xPos, yPos2,
								esize, CIRCLE_TYPE_2,circleindex,orbitdegrees2);										
							orbitdegrees2 = orbitdegrees2 + 90;
							circleindex2++;			
						}	
						circleindex=circleindex2;
					}
				}
			}
			// circleindex has already moved past every circle added for this group, so groupStart is
			// always the next free slot.
			groupStart=circleindex;
			prevEnd = end1;
		}
		
		// Frame drawing is on before the worker starts, so the first frames show the still-empty
		// paths.
		mDrawFrame = true;
		
		// Frame worker: waits four seconds, then posts REFRESH_PATH every 80 ms until onDraw moves
		// stage 1 to 2. Case 2 then clears mAnimate1 and falls through into default.
		service.execute(new Runnable() {
			public void run() {
				mStartCircleAnimation = false;
				mAnimate1 = true;
				mCycleStage1 = 1;
				
				try{
	    			Thread.sleep(4000);
    			} catch (InterruptedException e) {
    				Thread.currentThread().interrupt();
    			}				
				while (mAnimate1 == true) {
					if (mPauseMain == true) {
	    				try{
	    	    			Thread.sleep(1000);
	    				} catch (InterruptedException e) {
	    	    			Thread.currentThread().interrupt();
	    				}				
	    			}
					else {
						switch (mCycleStage1) {
						
						// Example: a 500 px line needs 51 posts, about four seconds, because a
						// line is complete only once the step passes its length.
						case 1:
							try{
								Thread.sleep(80);
								Message message = new Message();
			        			message.arg1 = REFRESH_PATH;
			        			mHandlerThread1.sendMessage(message);
			    			} catch (InterruptedException e) {
			    				Thread.currentThread().interrupt();
			    			}
							break;
						case 2:
							mAnimate1 = false;
						default:
							break;
						}
					}
				}	
			}
		});
	}

	/**
	 * Turns major circle drawing on and starts the circle worker, which walks mCycleStage2 through
	 * ten stages per loop for four loops. Stages 1, 2, 4 and 6-9 post and wait for the handler to
	 * advance the stage, while stages 3, 5 and 10 advance it themselves.
	 */
	public void onScreenDrawCircle() {
		
		mDrawCircle = true;

		service.execute(new Runnable() {
			public void run() {
				// Reset at each start so the worker begins at loop 1, stage 1.
				mAnimate2 = true;
				mCycleStage2 = 1;
				mMoveCount = 0;
				mScreenLoop=1;
				while (mAnimate2 == true) {					
					if (mPauseMain == true) {
	    				try{
	    	    			Thread.sleep(1000);
	    				} catch (InterruptedException e) {
	    	    			Thread.currentThread().interrupt();
	    				}				
	    			}
					else {
						switch (mCycleStage2) {
						
						case 1:
		    				try{
		    					// The tick length comes from MyImageMap.getSpeed: growth uses
		    					// level 7, and the minor and large shrinks use level 3.
		    					Thread.sleep(MyImageMap.getSpeed(7));
		    					Message message = new Message();
		    	   				message.arg1 = REFRESH_CIRCLE;
		    	   				mHandlerThread1.sendMessage(message);
		    					} catch (InterruptedException e) {
		    					Thread.currentThread().interrupt();
		    				}
							break;
						case 2:
		    				try{
		    					Thread.sleep(MyImageMap.getSpeed(7));
		    					Message message = new Message();
		    	   				message.arg1 = REFRESH_MINOR_CIRCLE;
		    	   				mHandlerThread1.sendMessage(message);
		    				} catch (InterruptedException e) {
		    					Thread.currentThread().interrupt();
		    				}
							break;
						// Pauses two seconds after the minor circles finish, then starts the very
						// large worker once and moves on to orbiting.
						case 3:
		    				try{
		    					Thread.sleep(2000);
		    					} catch (InterruptedException e) {
		    					Thread.currentThread().interrupt();
		    				}
		    				Message message = new Message();
	    	   				message.arg1 = START_DRAW_LARGE_CIRCLE;					
	    	   				mHandlerThread1.sendMessage(message);
	    					mCycleStage2++;
							break;
						case 4:
							// Counted before the post, so the handler sees this step's count when
							// it decides whether orbiting is done.
							mMoveCount++;
		    				Message message1 = new Message();
	    	   				message1.arg1 = MOVE_CIRCLE;					
	    	   				mHandlerThread1.sendMessage(message1);
	    					try{
	    						Thread.sleep(30);
	    						} catch (InterruptedException e) {
	    		        		Thread.currentThread().interrupt();
	    					}						
							break;
						case 5:
							//wait for the large circles to finish, for about a minute at most
							boolean swait1 = true;
							int swait2 = 0;
							while (swait1) {
							try{
								Thread.sleep(1000);
		    				} catch (InterruptedException e) {
		    					Thread.currentThread().interrupt();
		    				}
							// ++swait2 runs only while mAnimate3 is still true. After 60
							// one-second checks the wait ends anyway, and three more seconds pass
							// before the reset stage.
							if (mAnimate3 == false || ++swait2 > 60)
								swait1=false;
							}
		    				try{
		    					Thread.sleep(3000);
		    					} catch (InterruptedException e) {
		    					Thread.currentThread().interrupt();
		    				}
							mCycleStage2++;
							break;
						case 6:
		    				// Repeats every second until the handler performs the reset and moves
		    				// to stage 7.
		    				Message message4 = new Message();
	    	   				message4.arg1 = RESET_CIRCLE;					
	    	   				mHandlerThread1.sendMessage(message4);
						  	try{
						    	Thread.sleep(1000);
			    			} catch (InterruptedException e) {
			    				Thread.currentThread().interrupt();
			    			}				
							break;
						case 7:
		    				try{
		    					Thread.sleep(MyImageMap.getSpeed(7));
		    					Message message5 = new Message();
		    					message5.arg1 = SHRINK_MAJOR_CIRCLE;
		    					mHandlerThread1.sendMessage(message5);
		    				} catch (InterruptedException e) {
		    					Thread.currentThread().interrupt();
		    				}
							break;
						case 8:
		    				try{
		    					Thread.sleep(MyImageMap.getSpeed(3));
		    					Message message6 = new Message();
		    					message6.arg1 = SHRINK_MINOR_CIRCLE;
		    					mHandlerThread1.sendMessage(message6);
		    				} catch (InterruptedException e) {
		    					Thread.currentThread().interrupt();
		    				}
							break;
						case 9:
		    				try{
		    					Thread.sleep(MyImageMap.getSpeed(3));
		    					Message message7 = new Message();
		    					message7.arg1 = SHRINK_LARGE_CIRCLE;
		    					mHandlerThread1.sendMessage(message7);
		    				} catch (InterruptedException e) {
		    					Thread.currentThread().interrupt();
		    				}
							break;
						case 10:
		    				// Posts the reset once, waits four seconds with the circles cleared,
		    				// then goes on to the next loop.
		    				Message message9 = new Message();
	    	   				message9.arg1 = RESET_CIRCLE_START;					
	    	   				mHandlerThread1.sendMessage(message9);
		    	   			try{
		    	   				Thread.sleep(4000);
		    	   				} catch (InterruptedException e) {
		    	   				Thread.currentThread().interrupt();
		    	   			}

							mCycleStage2++;
							break;
						default:
							//start the next screen loop, stop after the fourth
							mScreenLoop++;
							// Loop 4 ends with mScreenLoop at 5, which stops the worker; onDraw
							// then falls back to colour column 0.
							if (mScreenLoop > 4)
								mAnimate2 = false;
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
	 * Turns large circle drawing on and runs a worker that posts REFRESH_VERY_LARGE_CIRCLE on each
	 * level-3 tick while stage 1 holds. When the handler moves to stage 2, the loop clears
	 * mAnimate3, which ends it and releases the circle worker's stage 5 wait.
	 */
	public void onScreenDrawVeryLargeCircle() {
		
		mDrawLargeCircle = true;
		
		service.execute(new Runnable() {
			public void run() {
				
				mAnimate3 = true;
				mLargeCircleCount=1;
				mCycleStage3 = 1;

				while (mAnimate3 == true) {
					if (mPauseMain == true) {
	    				try{
	    	    			Thread.sleep(1000);
	    				} catch (InterruptedException e) {
	    	    			Thread.currentThread().interrupt();
	    				}				
					}
					else {
					
						switch (mCycleStage3) {
						case 1:
		    				try{
		    					Thread.sleep(MyImageMap.getSpeed(3));
		    					Message message = new Message();
		    					message.arg1 = REFRESH_VERY_LARGE_CIRCLE;
		    					mHandlerThread1.sendMessage(message);
		   				} catch (InterruptedException e) {
		    					Thread.currentThread().interrupt();
		    				}				
							break;
						default:
							mAnimate3 = false;
							break;
						}
						// Counts every unpaused pass, so the handler's threshold of 40 means
						// roughly 40 ticks before the large circles start growing.
						mLargeCircleCount ++;
					}
				}
			}
		});
	}
	
	/**
	 * True until the circle worker finishes its fourth loop or setAnimateOff runs; it is also true
	 * before any worker has run.
	 */
	public boolean checkAnimation2() {
		return (mAnimate2);
	}


	/**
	 * Paints in layers: frame lines, then very large and large circles, then major and minor
	 * circles, with tap rings on top. Whenever a frame or circle flag is set, this relies on
	 * onScreenDrawFrame having built the arrays.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		int d;

		if (mDrawFrame) {	
			for (d = 0; d < mPathItem.length; d++) {
				if (mPathItem[d] != null)
					canvas.drawPath(mPathItem[d].getNewPath(), myPaintLine1a);
			}
			
		}
		// colorStage cycles through columns 0-3 over the four loops, and stageLoop through 0-1
		// because rows 6 and 7 have only two columns.
		int colorStage = ((mScreenLoop-1) % 4);
		int stageLoop =((mScreenLoop-1) % 2);
	
		if (mDrawLargeCircle) {
			for(int i=0; i<mCircleItem.length; i++) {
				if (  mCircleItem[i].getCircleType() == CIRCLE_TYPE_3) {
					float rad = mCircleItem[i].getRadius();							
					// A very large circle is a filled disc one density unit larger under a thin
					// stroke ring. Large circles reverse the two, so their ring sits outside the
					// fill.
					canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(), rad+MyImageMap.getDensity(), myPaint[7][stageLoop]);//outer
					canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(), rad , myPaint[6][stageLoop]);//inner		
				}
			  if (  mCircleItem[i].getCircleType() == CIRCLE_TYPE_4) {
				float rad = mCircleItem[i].getRadius();							
				// Large circles are skipped at radius 0, before they start growing.
				if (rad > 0)
				{
					canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(), rad, myPaint[7][stageLoop]);
					canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(), rad+MyImageMap.getDensity(), myPaint[6][stageLoop]);
				}
				}
			}
		}
		if (mDrawCircle){
			float midRad;
			float xPoint;
			float yPoint;
			for(int i=0; i<mCircleItem.length; i++) {
			    if (  mCircleItem[i].getCircleType() == CIRCLE_TYPE_1)  	
			    {
					float rad = mCircleItem[i].getRadius();
					// The outline ring stays at radius 0 until the circle has size, then sits two
					// density units outside it.
					midRad=0;
					if (rad > 0)
					{
						midRad = rad + MyImageMap.getDensity()*2;	
					}
					xPoint = mCircleItem[i].getXPoint();
					yPoint = mCircleItem[i].getYPoint();

					canvas.drawCircle(xPoint, yPoint, rad, myPaint[0][colorStage]);
					canvas.drawCircle(xPoint, yPoint, midRad, myPaint[3][colorStage]);
				
					// Inner rings appear as the circle grows. Example at density 2 and radius 50:
					// outline at 54, inner rings at 30 and 10.
					if (rad > MyImageMap.getDensity()*11) {
						float rad1 = rad - MyImageMap.getDensity()*10;
						canvas.drawCircle(xPoint, yPoint, rad1, myPaint[1][colorStage]);
						if (rad > MyImageMap.getDensity()*21) {
							float rad2 = rad - MyImageMap.getDensity()*20;
							canvas.drawCircle(xPoint, yPoint, rad2, myPaint[2][colorStage]);
						}
					}
			    }
			} 
		}

		if (mDrawMinorCircle){
			float midRad;
			float xPoint;
			float yPoint;
			for(int i=0; i<mCircleItem.length; i++) {
			    if (  mCircleItem[i].getCircleType() == CIRCLE_TYPE_2)  	
			    {
					float rad = mCircleItem[i].getRadius();
					midRad=0;
					if (rad > 0)
					{
						midRad = rad + MyImageMap.getDensity()*2;	
					}
					xPoint = mCircleItem[i].getXPoint();
					yPoint = mCircleItem[i].getYPoint();

					canvas.drawCircle(xPoint, yPoint, rad, myPaint[4][colorStage]);
					canvas.drawCircle(xPoint, yPoint, midRad, myPaint[5][colorStage]);
			    }
			} 
		}
		
		if (mDrawFrame) {

			// The frame stage advances here, during drawing: once every path is complete, stage 1
			// becomes 2 and the frame worker stops on its next pass. It keeps posting until a draw
			// sees every path complete.
			if(mCycleStage1 == 1) {
				boolean allCompleted = true;
				for (int i = 0; i < mPathItem.length; i++) {
					if (mPathItem[i] != null && (mPathItem[i].getCompleted() == false)) 
						allCompleted = false;
				}

				if (allCompleted)
					mCycleStage1++;
			}
		}
	    // Tap rings need MyImageMap's touch-screen setting and mDrawTouchScreen, which
	    // startTouchScreen sets and stopTouchScreen clears.
	    if (MyImageMap.getTouchScreen() == true) {		      
	    	if (mDrawTouchScreen) {
				for(int i=0; i<mTouchScreenCircle.length; i++) {
					if (mTouchScreenCircle[i].getDisplayCircle() == true)	{
						if (mTouchScreenCircle[i].getRadius() > 0) {
				        	// Gradient from the centre outward through the three shader colours,
				        	// spaced evenly because the positions are null, and clamped at the
				        	// edge. The shader and Paint are rebuilt for each ring on each draw,
				        	// so faded colours are picked up.
				        	RadialGradient shader = new RadialGradient(
					            		mTouchScreenCircle[i].getXPoint(),
					            		mTouchScreenCircle[i].getYPoint(),
					            		mTouchScreenCircle[i].getRadius(),
					            		mTouchScreenCircle[i].getCircleShaderColors(), 
					            		null, 
					            		Shader.TileMode.CLAMP);
						
							myPaintCircle = new Paint();
							myPaintCircle.setStyle(Paint.Style.FILL_AND_STROKE);
							myPaintCircle.setShader(shader);
							float rad = mTouchScreenCircle[i].getRadius() ;
							float rad2 = mTouchScreenCircle[i].getRadius() + (MyImageMap.getDensity()*4);
							canvas.drawCircle(mTouchScreenCircle[i].getXPoint(), mTouchScreenCircle[i].getYPoint(), rad , myPaintCircle);
							// The outer ring uses paint 4, four density units beyond the
							// gradient's edge.
							canvas.drawCircle(mTouchScreenCircle[i].getXPoint(), mTouchScreenCircle[i].getYPoint(), rad2 , mTouchScreenCircle[i].getPaint4());

						}
					}
				}
	    	}
	    }
	}

	/**
	 * Fills the myPaint table. Later paints are copies of earlier ones, so they inherit stroke,
	 * cap, style and antialiasing: rows 0-2, 4 and 5 keep the 6-unit stroke, rows 3 and 6 use 1
	 * unit, and row 7 is a fill copied from myPaint[0][0].
	 */
	private void setupColor() {

		float strokeWidth;
		strokeWidth = MyImageMap.getDensity() * 6;
		float strokeWidthInner = MyImageMap.getDensity() * 2;
		float strokeWidth1 = MyImageMap.getDensity(); 
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(getResources().getColor(R.color.frag7b));
		paint.setStrokeWidth(strokeWidth);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.MITER);
		myPaint[0][0] = paint;
		
		Paint paint1 = new Paint(paint);
		paint1.setColor(getResources().getColor(R.color.frag7c));
		myPaint[1][0] = paint1;
		
		Paint paint2 = new Paint(paint);
		paint2.setColor(getResources().getColor(R.color.frag7d));
		myPaint[2][0] = paint2;
		
		Paint paint3 = new Paint(paint);
		paint3.setColor(getResources().getColor(R.color.frag7x1));
		paint3.setStrokeWidth(strokeWidth1);
		myPaint[3][0] = paint3;
		
		paint = new Paint(paint);
		paint.setColor(getResources().getColor(R.color.frag7b2));
		myPaint[0][1] = paint;

		paint1 = new Paint(paint);
		paint1.setColor(getResources().getColor(R.color.frag7c2));
		myPaint[1][1] = paint1;
		
		paint2 = new Paint(paint);
		paint2.setColor(getResources().getColor(R.color.frag7d2));
		myPaint[2][1] = paint2;
		
		paint3 = new Paint(paint);
		paint3.setColor(getResources().getColor(R.color.frag7x2));
		paint3.setStrokeWidth(strokeWidth1);
		myPaint[3][1] = paint3;
		
		Paint paint4 = new Paint(paint);
		paint4.setColor(getResources().getColor(R.color.frag7a3));
		myPaint[4][0] = paint4;

		Paint paint5 = new Paint(paint);
		paint5.setColor(getResources().getColor(R.color.frag7b3));
		myPaint[5][0] = paint5;
		
		Paint paint6 = new Paint(paint);
		paint6.setColor(getResources().getColor(R.color.frag7a4));
		myPaint[4][1] = paint6;

		Paint paint7 = new Paint(paint4);
		paint7.setColor(getResources().getColor(R.color.frag7b4));
		myPaint[5][1] = paint7;
		
		paint = new Paint(paint);
		paint.setColor(getResources().getColor(R.color.frag7b5));
		myPaint[0][2] = paint;

		paint1 = new Paint(paint);
		paint1.setColor(getResources().getColor(R.color.frag7c5));
		myPaint[1][2] = paint1;
		
		paint2 = new Paint(paint);
		paint2.setColor(getResources().getColor(R.color.frag7d5));
		myPaint[2][2] = paint2;
		
		paint3 = new Paint(paint);
		paint3.setColor(getResources().getColor(R.color.frag7x3));
		paint3.setStrokeWidth(strokeWidth1);
		myPaint[3][2] = paint3;
		// Columns 2 and 3 of rows 4 and 5 share one Paint object, so changing one changes both.
		Paint paint8 = new Paint(paint);
		paint8.setColor(getResources().getColor(R.color.frag7b6));
		myPaint[4][2] = paint8;
		myPaint[4][3] = paint8;

		Paint paint9 = new Paint(paint);
		paint9.setColor(getResources().getColor(R.color.frag7c6));
		myPaint[5][2] = paint9;
		myPaint[5][3] = paint9;
		
		paint = new Paint(paint);
		paint.setColor(getResources().getColor(R.color.frag7b7));
		myPaint[0][3] = paint;

		paint1 = new Paint(paint);
		paint1.setColor(getResources().getColor(R.color.frag7c7));
		myPaint[1][3] = paint1;
		
		paint2 = new Paint(paint);
		paint2.setColor(getResources().getColor(R.color.frag7d7));
		myPaint[2][3] = paint2;
		
		paint3 = new Paint(paint);
		paint3.setColor(getResources().getColor(R.color.frag7x4));
		paint3.setStrokeWidth(strokeWidth1);
		myPaint[3][3] = paint3;

		paint = new Paint(paint);
		paint.setColor(getResources().getColor(R.color.frag7y2));
		paint.setStrokeWidth(strokeWidth1);
		myPaint[6][0] = paint;
		
		paint1 = new Paint(myPaint[0][0]);
		paint1.setColor(getResources().getColor(R.color.frag7y1));
		paint1.setStyle(Paint.Style.FILL);
		myPaint[7][0] = paint1;
		
		paint2 = new Paint(paint);
		paint2.setColor(getResources().getColor(R.color.frag7y3));
		myPaint[6][1] = paint2;
		
		paint3 = new Paint(paint1);
		paint3.setColor(getResources().getColor(R.color.frag7y4));
		myPaint[7][1] = paint3;
		
		// Frame line paint, built fresh with a 2-unit stroke.
		myPaintLine1a = new Paint();
		myPaintLine1a.setAntiAlias(true);
		myPaintLine1a.setColor(getResources().getColor(R.color.frag7a2));
		myPaintLine1a.setStrokeWidth(strokeWidthInner);
		myPaintLine1a.setStrokeCap(Paint.Cap.ROUND);
		myPaintLine1a.setStyle(Paint.Style.STROKE);
		myPaintLine1a.setStrokeJoin(Paint.Join.MITER);
		
	}

	/**
	 * Only marks the view for redraw; the handler calls it after each change.
	 */
	public void refreshCanvas() {
		this.invalidate();
	}

	/**
	 * Hides everything except tap rings without stopping the workers, which go on changing items
	 * in the background.
	 */
	public void restoreBlankCanvas() {
		mDrawCircle = false;
		mDrawMinorCircle = false;
		mDrawLargeCircle = false;
		mDrawFrame = false;
		invalidate();
	}

	/**
	 * Workers notice a pause within one sleep interval and then check again once per second.
	 */
	protected void startPause() {
		  mPauseMain=true;
	}
	protected void stopPause() {
		  mPauseMain=false;
	}
	/**
	 * shutdown lets tasks already running continue, including the touch worker, which is not
	 * stopped here; a pause is lifted, so it ends once its circles fade. The executor is created
	 * only in the constructor, so nothing can be started again until a new view is built.
	 */
	public static void setAnimateOff() {
		mAnimate1 = false;
		mAnimate2 = false;
		mAnimate3 = false;
		// Lifting the pause lets sleeping workers reach their flag check and end, instead of
		// polling forever.
		mPauseMain = false;
		mCancelAnimation=true;
		service.shutdown();
	}

	/**
	 * Adds paths 8-19. They form an inner box inset by six outer margins plus midMarginIn density
	 * units, drawn like the outer box as halves meeting at the side midpoints, plus four diagonals
	 * from its corners to the outer frame corners. At density 2 and midMarginIn 0, the inset is
	 * 120.
	 */
	protected void calcScreenBorder( int midMarginIn) {
		int screenWidth, screenHeight;
		float MARGIN1, outerMargin; 

		screenWidth=mScreenWidth;
		screenHeight=mScreenHeight;
		
		outerMargin=MARGIN*MyImageMap.getDensity();
		MARGIN1=6*outerMargin+(midMarginIn*MyImageMap.getDensity());

		float frameLeft = MARGIN1;
		float frameTop = MARGIN1;
		float frameRight = screenWidth - MARGIN1;
		float frameBottom =	screenHeight - MARGIN1;
		float midX = screenWidth/2;
		float midY = screenHeight/2;
		float xOuter = screenWidth - outerMargin;
		float yOuter = screenHeight - outerMargin;

		//inner border box
		calcLinePath(8,frameLeft,frameTop,midX,frameTop);
		calcLinePath(9,frameRight,frameTop,midX,frameTop);
		calcLinePath(10,frameLeft,frameTop,frameLeft,midY);
		calcLinePath(11,frameLeft,frameBottom,frameLeft,midY);
		calcLinePath(12,frameRight,frameBottom,midX,frameBottom);
		calcLinePath(13,frameLeft,frameBottom,midX,frameBottom);
		calcLinePath(14,frameRight,frameBottom,frameRight,midY);
		calcLinePath(15,frameRight,frameTop,frameRight,midY);

		//links from its corners to the outer frame corners
		calcLinePath(16,frameLeft,frameTop,outerMargin,outerMargin);
		calcLinePath(17,frameRight,frameTop,xOuter,outerMargin);
		calcLinePath(18,frameLeft,frameBottom,outerMargin,yOuter);
		calcLinePath(19,frameRight,frameBottom,xOuter,yOuter);

		// With a positive inset the twelve paths appear fully drawn at once. At 0, as
		// onScreenDrawFrame passes it, they grow with the outer frame.
		if (midMarginIn > 0)
		for (int i = 8; i < 20; i++) {
		mPathItem[i].setNewPathCompleted();
		}
	}

	/**
	 * Stores a straight line as a type 1 path, so its checkpoint is a quarter of its length and
	 * its visible part starts empty.
	 */
	public void calcLinePath(int pathNo, float startX, float startY, float endX, float endY) {
		mPathItem[pathNo] = new PathItem(startX,startY);
		Path path = new Path();
		path.moveTo(startX, startY);
		path.lineTo(endX, endY);

		mPathItem[pathNo].setPath(path,1);
		
	}

	/**
	 * Returns the point at degreesAngle clockwise from straight up, in screen coordinates where y
	 * grows downward: 0 is above the centre, 90 to the right, 180 below and 270 to the left.
	 */
	public Point calcPointInCircle(int circleNo, float xCentre, float yCentre, float radius, double degreesAngle) {
		// An angle of 360 or more, or a negative one, gives a quadrant outside 0-3; then no branch
		// runs and the result is (0, 0).
		int quadrant = (int) Math.floor(degreesAngle / 90);
		float oppLen;
		float adjLen;
		float xp = 0;
		float yp = 0;
		int xOffset, yOffset;
		double radDeg = 0d;
	
				if (quadrant == 0)
					radDeg = (90 - degreesAngle);
				else if (quadrant == 1)
					radDeg = (degreesAngle-90);
				else if (quadrant == 2)
					radDeg = (270-degreesAngle);
				else if (quadrant == 3)
					radDeg = (degreesAngle-270);
			// Each quadrant is turned into an angle from the horizontal, so cos gives the x offset
			// and sin the y offset. Example: centre (100, 200), radius 50 and 30 degrees give
			// radDeg 60, offsets 25 and 43 after rounding, and the point (125, 157).
			oppLen = (float) Math.cos(Math.toRadians(radDeg)) * radius;
			adjLen = radius * (float) Math.sin(Math.toRadians(radDeg));
	
			// Offsets are rounded to whole pixels, and the final cast truncates a fractional
			// centre.
			xOffset = Math.round(oppLen);
			yOffset = Math.round(adjLen);
	
			if (quadrant == 0) {
				xp = xCentre + xOffset;
				yp = yCentre - yOffset;
			}
			else if (quadrant == 1){
				xp = xCentre + xOffset;
				yp = yCentre + yOffset;
			}
			else if (quadrant == 2){
				xp = xCentre - xOffset;
				yp = yCentre + yOffset;
			}
			else if (quadrant == 3){
				xp = xCentre - xOffset;
				yp = yCentre - yOffset;
			}
			
		
		return new Point((int)xp,(int)yp);
		
	}

	/**
	 * Grows a tap ring by one unit per message. Once CircleItem reports it complete, the slot
	 * moves to the hold level.
	 */
	private void refreshTouchScreen(int circleNo) {
    	mTouchScreenCircle[circleNo].setLargeRadius(mTouchScreenCircle[circleNo].getRadius() + 1);
    	if (mTouchScreenCircle[circleNo].getCompleted()) {
    		mTouchScreenCircle[circleNo].setProcessLevel(2);
    	}
    	refreshCanvas();
	}

	/**
	 * Hold level: the ring starts fading on the 61st message.
	 */
	private void pauseTouchScreen(int circleNo) {
		mTouchScreenCircle[circleNo].setProcessCount(mTouchScreenCircle[circleNo].getProcessCount() + 1);
		if (mTouchScreenCircle[circleNo].getProcessCount() > 60) {
			mTouchScreenCircle[circleNo].setProcessLevel(3);	
		}
	}

	/**
	 * Fades the four tones by one step each. A tone updates its paint and shader colour only when
	 * its alpha actually changed.
	 */
	private void fadeTouchScreen(int circleNo) {
		boolean s = true;
    	if (mTouchScreenCircle[circleNo].getColor1().incrementAlpha(-1)){
			mTouchScreenCircle[circleNo].refreshColor1();
		}
    	if (mTouchScreenCircle[circleNo].getColor2().incrementAlpha(-1)){
			mTouchScreenCircle[circleNo].refreshColor2();
		}
    	if (mTouchScreenCircle[circleNo].getColor3().incrementAlpha(-1)){
			mTouchScreenCircle[circleNo].refreshColor3();
		}
    	//the circle is hidden once the outer ring can fade no further
    	if (mTouchScreenCircle[circleNo].getColor4().incrementAlpha(-1)){
			mTouchScreenCircle[circleNo].refreshColor4();
			 s = false;
		}
    	// s stays true only when tone 4 did not change in this step. The slot is then freed for a
    	// new tap and drops out of the worker's active count.
    	if (s) {
			mTouchScreenCircle[circleNo].setProcessLevel(0);
			mTouchScreenCircle[circleNo].setDisplayCircle(false);	
	   	}
    	refreshCanvas();
	}

	/**
	 * Touch worker: each pass visits all 40 slots and posts one step for each active ring,
	 * sleeping 12 ms per growing or holding ring and 30 ms per fading one, so steps slow as more
	 * rings are active. Example: two growing rings make a pass of about 24 ms, so each grows one
	 * unit every 24 ms. It ends on the first pass that finds no active slot.
	 */
	protected void startTouchScreen() {
		mDrawTouchScreen = true;

		service.execute(new Runnable() {
			public void run() {
				mAnimate5 = true;
				while (mAnimate5 == true) {
					if (mPauseMain == true) {
	    				try{
	    	    			Thread.sleep(1000);
	    				} catch (InterruptedException e) {
	    	    			Thread.currentThread().interrupt();
	    				}				
					}
					else {
						int active = 0;
						for (int i = 0; i < NO_TOUCH_SCREENS; i++) {
							switch (mTouchScreenCircle[i].getProcessLevel()) {
							case 1:
								active++;
								Message message = new Message();
								message.arg1 = REFRESH_TOUCH_SCREEN_CIRCLE;
								message.arg2 = i;
								mHandlerThread1.sendMessage(message);
								try{
									Thread.sleep(12);
								} catch (InterruptedException e) {
									Thread.currentThread().interrupt();
								}
								break;
							case 2:
								active++;
								Message message1 = new Message();
								message1.arg1 = PAUSE_TOUCH_SCREEN_CIRCLE;
								message1.arg2 = i;
								mHandlerThread1.sendMessage(message1);
								try{
									Thread.sleep(12);
								} catch (InterruptedException e) {
									Thread.currentThread().interrupt();
								}
								break;
							case 3:
								active++;
								Message message2 = new Message();
								message2.arg1 = FADE_TOUCH_SCREEN_CIRCLE;
								message2.arg2 = i;
								mHandlerThread1.sendMessage(message2);
								try{
									Thread.sleep(30);
								} catch (InterruptedException e) {
									Thread.currentThread().interrupt();
								}
								break;
							}
						}
						if (active == 0)
							mAnimate5 = false;
					}
				}
			}
		});
	}

	/**
	 * Only hides the rings; a running worker keeps stepping them.
	 */
	protected void stopTouchScreen() {
		mDrawTouchScreen = false;
	}

/**
 * Reveals a line bit by bit: path holds the full line, newPath the part shown so far, and
 * stopPoint how far along the shown part reaches.
 */
class PathItem {
	float xPoint;
	float yPoint;
	Path newPath;
	Path path;
	PathMeasure pMeasure;
	float stopPoint;
	float checkPoint;
	boolean completed;

	protected PathItem(float x1, float y1) {
		xPoint = x1;
		yPoint = y1;
		stopPoint = 0;
		completed = false;
		path = new Path();
		newPath = new Path();
	}

	/**
	 * Type 2 puts the checkpoint at half the length and any other type at a quarter. The shown
	 * part is emptied and starts again from 0.
	 */
	protected void setPath(Path path1,int type) {
		path = path1;
		pMeasure = new PathMeasure(path, false);
		if (type ==2)
			checkPoint = pMeasure.getLength() / 2;
		else
			checkPoint = pMeasure.getLength() / 4;
		
		newPath.reset();
		stopPoint = 0;
	}

	/**
	 * Example: a 300 px line reaches 300 after 30 calls but is marked completed only on the 31st,
	 * when 310 is clamped back to 300.
	 */
	protected void setNewPath() {

		stopPoint = stopPoint + 10;

		if (stopPoint > pMeasure.getLength()) {
			stopPoint = pMeasure.getLength();
			completed = true;
		}

		newPath.reset();

		// getSegment appends to newPath, so the reset above keeps each step to a single segment
		// from the start.
		pMeasure.getSegment(0, stopPoint, newPath, true);

	}

	protected Path getNewPath() {
		return newPath;
	}

	/**
	 * Shows the whole line at once and marks it completed.
	 */
	protected void setNewPathCompleted() {

		stopPoint = pMeasure.getLength();
			completed = true;
		

		newPath.reset();

		pMeasure.getSegment(0, stopPoint, newPath, true);

	}

	/**
	 * True once the shown part reaches strictly beyond the checkpoint.
	 */
	protected boolean checkBreakPoint() {
		boolean ret = false;
		
		if (stopPoint > checkPoint) 
			ret = true;
		
		return ret;

	}

	protected boolean getCompleted() {
		return completed;
	}
	
}

/**
 * A CircleItem that adds the colours and level state of one tap ring: updateCircle arms it, and
 * the touch worker's messages step its processLevel and fade its tones.
 */
class TouchScreenCircleItem extends CircleItem {
	private newColor colorTone1;
	private newColor colorTone2;
	private newColor colorTone3;
	private newColor colorTone4;
	private Paint myPaint1;
	private Paint myPaint2;
	private Paint myPaint3;
	private Paint myPaint4;
	private int processLevel;
	private int processCount;
	private boolean displayCircle;
	private int [] circleShaderColors;
	
	/**
	 * Starts hidden at level 0, so the slot is free.
	 */
	protected TouchScreenCircleItem(float x, float y,float sr,float er,int type) {
		super(x,y,sr,er,type);
		processLevel = 0;
		processCount = 0;
		displayCircle = false;
		circleShaderColors = new int[3];
	}

	/**
	 * Re-arms the slot for a tap. It moves the ring, sets its radius, clears its completed flag,
	 * builds fresh paints and tones from the colour resources and moves to level 1, dropping any
	 * fade state from earlier use.
	 */
	protected void updateCircle(float x, float y, float r) {
		super.setXPoint(x);
		super.setYPoint(y);
		super.setRadius(r);
		super.setCompleted(false);
		
		float strokeWidth1;
		float strokeWidth2;
		strokeWidth1 = MyImageMap.getDensity() * 18;
		strokeWidth2 = MyImageMap.getDensity() * 2;
		
		myPaint1 = new Paint();
		myPaint1.setAntiAlias(true);
		myPaint1.setColor(MainView7.this.getResources().getColor(R.color.frag7x11));
		myPaint1.setStrokeCap(Paint.Cap.ROUND);
		myPaint1.setStyle(Paint.Style.FILL);
		myPaint1.setStrokeJoin(Paint.Join.MITER);
		colorTone1 = new newColor(
				MainView7.this.getResources().getColor(R.color.frag7x11));
		// The shader takes tones 1-3 from the centre outward; tone 4 colours only the outer ring
		// paint.
		circleShaderColors[0] = MainView7.this.getResources().getColor(R.color.frag7x11);

		myPaint2 = new Paint(myPaint1);
		myPaint2.setColor(MainView7.this.getResources().getColor(R.color.frag7x12));
		myPaint2.setStrokeWidth(strokeWidth1);
		myPaint2.setStyle(Paint.Style.STROKE);
		colorTone2 = new newColor(
				MainView7.this.getResources().getColor(R.color.frag7x12));
		circleShaderColors[1] = MainView7.this.getResources().getColor(R.color.frag7x12);

		myPaint3 = new Paint(myPaint1);
		myPaint3.setColor(MainView7.this.getResources().getColor(R.color.frag7x13));
		myPaint3.setStyle(Paint.Style.STROKE);
		myPaint3.setStrokeWidth(strokeWidth2);
		colorTone3 = new newColor(
				MainView7.this.getResources().getColor(R.color.frag7x13));
		circleShaderColors[2] = MainView7.this.getResources().getColor(R.color.frag7x13);

		myPaint4 = new Paint(myPaint1);
		myPaint4.setColor(MainView7.this.getResources().getColor(R.color.frag7x14));
		myPaint4.setStyle(Paint.Style.STROKE);
		myPaint4.setStrokeWidth(strokeWidth2);
		colorTone4 = new newColor(
				MainView7.this.getResources().getColor(R.color.frag7x14));

		processLevel = 1;
		processCount = 0;
		displayCircle = true;
	}

	protected Paint getPaint1(){
		return myPaint1;
	}
	protected Paint getPaint2(){
		return myPaint2;
	}
	protected Paint getPaint3(){
		return myPaint3;
	}
	protected Paint getPaint4(){
		return myPaint4;
	}
	protected newColor getColor1(){
		return colorTone1;
	}
	protected newColor getColor2(){
		return colorTone2;
	}
	protected newColor getColor3(){
		return colorTone3;
	}
	protected newColor getColor4(){
		return colorTone4;
	}
	protected int getBaseColor1(){
		return colorTone1.getColor();
	}
	protected int getBaseColor2(){
		return colorTone2.getColor();
	}
	protected int getBaseColor3(){
		return colorTone3.getColor();
	}
	/**
	 * Each refresh copies the faded tone into both the paint and the shader array, so the gradient
	 * and the paint stay in step.
	 */
	protected void refreshColor1(){
		myPaint1.setColor(colorTone1.getColor());
		circleShaderColors[0] = colorTone1.getColor();
	}
	protected void refreshColor2(){
		myPaint2.setColor(colorTone2.getColor());
		circleShaderColors[1] = colorTone2.getColor();
	}
	protected void refreshColor3(){
		myPaint3.setColor(colorTone3.getColor());
		circleShaderColors[2] = colorTone3.getColor();
	}
	protected void refreshColor4(){
		myPaint4.setColor(colorTone4.getColor());
	}
	protected int getProcessLevel(){
		return processLevel;
	}
	protected void setProcessLevel(int level){
		processLevel = level;
	}
	protected int getProcessCount(){
		return processCount;
	}
	protected void setProcessCount(int count){
		processCount = count;
	}
	protected boolean getDisplayCircle(){
		return displayCircle;
	}
	protected void setDisplayCircle(boolean display){
		displayCircle = display;
	}
	protected int[] getCircleShaderColors(){
		return circleShaderColors;
	}
}

/**
 * Holds a colour split into channels plus a running percent. Fading and tinting both scale by this
 * percent and overwrite newColor, the value getColor returns.
 */
class newColor {
	
	private int baseColor;
	private int alpha;
	private int red;
	private int green;
	private int blue;
	private int newColor;
	private int percent;
	
	protected newColor(int color){
		baseColor = color;
		alpha = Color.alpha(baseColor);
		red = Color.red(baseColor);
		green = Color.green(baseColor);
		blue = Color.blue(baseColor);
		percent = 100;
		newColor = Color.argb(alpha, red, green, blue);
	}

	/**
	 * Adds increment to percent, scales the original red, green and blue by it and caps each at
	 * 255. Example: +10 makes percent 110, so red 200 becomes 220 and red 240 is capped at 255.
	 */
	protected void incrementColor(int increment){
		percent = percent + increment;
		
		int b = blue;
		int r = red;
		int g = green;
		if (b>0)
			b = (int) (blue * (percent/100f));
		if (r>0)
			r = (int) (red * (percent/100f));
		if (g>0)
			g = (int) (green * (percent/100f));
		if (b > 255)
			b = 255;
		if (r > 255)
			r = 255;
		if (g > 255)
			g = 255;
		newColor = Color.argb(alpha, r, g, b);
	}
	/**
	 * Each call lowers percent by one and multiplies the current alpha by it, so the drops
	 * compound: from alpha 200 it goes to 198, then 194, then 188, and below 4 it snaps to 0. It
	 * returns true only when alpha was neither 0 nor 255 before the call, so a fully opaque or
	 * fully clear colour never changes.
	 */
	protected boolean incrementAlpha(int increment){
		boolean ret = false;
		
		if (alpha != 255 && alpha != 0) {
			percent = percent + increment;
			if (alpha>0)
				alpha = (int) (alpha * (percent/100f));
			if (alpha > 255)
				alpha = 255;
			if (alpha < 4)
				alpha = 0;
			newColor = Color.argb(alpha, red, green, blue);
			ret = true;
		}			
		return ret;
	}

	protected int getColor(){
		return newColor;
	}
	protected int getAlpha(){
		return alpha;
	}

}

}
