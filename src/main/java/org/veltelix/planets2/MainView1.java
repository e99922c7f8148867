/*
 * Animates a full-screen scene on a custom Android view: a frame of border lines that draw
 * themselves in, groups of rings that grow, orbit and shrink, sliding gradient lines, timed
 * bursts, and fading rings at tap points. Each animation is a loop on a shared four-thread
 * executor that sleeps, checks a stage counter and posts messages whose arg1 names a step. The
 * handler built in the constructor changes the item geometry and colours and calls invalidate.
 * onDraw then paints whatever the drawing flags enable. onScreenDrawFrame must run first, because
 * it builds the path, line and circle arrays that the later stages use.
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

/**
 * Most animation state lives in static fields, so the arrays, stage counters and flags are shared
 * by every instance, and constructing a new view replaces them. The item classes below are inner
 * classes bound to the view that created them, because they read its resources.
 */
public class MainView1 extends View  { 

	private static final String TAG = "MainView1";

	/**
	 * Multiplied by the density to get the outer frame inset; with density 3 this gives 30 px.
	 */
	private static final float MARGIN = 10f;
	/**
	 * These sizes set the line, frame path, burst and tap-ring arrays, and the worker loops and
	 * onDraw iterate by them, so each array must have exactly these lengths.
	 */
	private static final int NO_LINES = 5;
	private static final int NO_PATHS = 20;
	private static final int NO_BANGS = 10;
	private static final int NO_TOUCH_SCREENS = 40;
	/**
	 * Density-scaled and used in onScreenDrawFrame to work out the inset of the first ring group
	 * from the screen edge.
	 */
	private static final float WIDTH_MARGIN_L = 140f;
	/**
	 * Density-scaled amount subtracted from the height only in the landscape branch of the
	 * constructor.
	 */
	private static final int HEIGHT_ADJUSTMENT = 8;
	
	
	private static final int RADIUS_START = 0;
	/**
	 * These radii are scaled by MyImageMap.getDensity() when the class loads, so the density must
	 * already be final before MainView1 is first used; with density 3, RADIUS_END is 84 px and
	 * VERY_LARGE_RADIUS_END is 144 px.
	 */
	private static final int RADIUS_END = (28 * MyImageMap.getDensity());
	private static final int VERY_LARGE_RADIUS_END = (48 * MyImageMap.getDensity());
	private static final int MINOR_RADIUS_END = (22 * MyImageMap.getDensity());
	private static final int BIG_BANG_RADIUS_END = (52 * MyImageMap.getDensity());
	private static final int TOUCH_SCREEN_RADIUS_END = (40 * MyImageMap.getDensity());
	
	/**
	 * Raw screen coordinates of the latest down or quick up event; onTouchEvent is the only place
	 * that writes them.
	 */
	private float gStartRawX;
	private float gStartRawY;
	
	private Paint myPaintLine;	
	private Paint myPaintPath1;
	private Paint myPaintCircle;
	private Paint myPaintCircleOrangeTop;
	private Paint myPaintCircleRedRim;
	private Paint myPaintCircleDarkRed;
	private Paint myPaintCircleDarkRed2;
	private Paint myPaintCircleRedTop;
	private Paint myPaintCircleRedTop2;
	private Paint myPaintCircleYellow1;
	private Paint myPaintCircleYellow2;
	private Paint myPaintCircleYellow3;
	
	/**
	 * Placeholder gradient; onDraw builds a new one for every line on every frame so that the
	 * colours follow the moving segment.
	 */
	private LinearGradient mLineShader;
    private int[] mLineShaderColors;
	/**
	 * Drawing switches read by onDraw: frame paths, ring groups with bursts, and tap rings.
	 */
	private boolean mDrawCircle = false;
	private boolean mDrawFrame = false;
	private boolean mDrawTouchScreen = false;
	
	/**
	 * Fixed slots for bursts and tap rings; the constructor fills every slot, so the loops index
	 * them without null checks.
	 */
	private static BigBangCircleItem[] mBigBang;
	private static TouchScreenCircleItem[] mTouchScreenCircle;
	/**
	 * Each row is one of the five sliding lines, and column 0 holds the LineItem that
	 * onScreenDrawFrame builds for it.
	 */
	private LineItem[][] mLineItem = new LineItem[NO_LINES][2];
	private static PathItem[] mPathItem;
	private static CircleItem[] mCircleItem;
	private Path mPath;
	private PathMeasure mPathMeasure;
	/**
	 * The first index picks the ring layer (outer, middle, inner) of a type-1 circle; the second
	 * picks the palette that onDraw selects from mScreenLoop. mColorTone holds the matching tones
	 * at the same indexes.
	 */
	private static Paint[][] myPaint;
	private static newColor[][] mColorTone;
	/**
	 * Each worker loop keeps running while its own flag is set; setAnimateOff clears the first
	 * four.
	 */
	private static boolean mAnimate1;
	private static boolean mAnimate2 = true;
	private static boolean mAnimate3 = true;
	private static boolean mAnimate4 = true;
	private static boolean mAnimate5 = true;
	/**
	 * Stage counters for the frame, circle and line loops; the handler and the loops both read and
	 * advance them.
	 */
	private static int mCycleStage1;
	private static int mCycleStage2;
	private static int mCycleStage3;
	private static int mCycleStage4;
	/**
	 * onDraw draws the type-3 circles while this is set; stage 3 sets it, and the end of stage 9
	 * and the start of each new pass clear it.
	 */
	private static boolean mLargeCircleAnimation;
	private static boolean mDrawLine;
	/**
	 * While this is set, every worker loop sleeps for one second per check and posts nothing.
	 */
	private static boolean mPauseMain;
	private static boolean mCancelAnimation;
	/**
	 * Recreated by each constructor call and shut down by setAnimateOff.
	 */
	private static ExecutorService service;
	/**
	 * Counts the circle passes from 1 to 6; onDraw also uses it to choose the palette of the major
	 * rings.
	 */
	private static int mScreenLoop = 1;
	/**
	 * Drawing area in pixels, worked out in the constructor and used by all layout code.
	 */
	private static int mScreenWidth;
	private static int mScreenHeight;
	/**
	 * Circle roles as used below: 1 and 2 orbit a parent, 3 is the parent at a group centre, 4
	 * sits between rows, 5 is a burst and 6 is a tap ring.
	 */
	private static final int CIRCLE_TYPE_1 = 1;
	private static final int CIRCLE_TYPE_2 = 2;
	private static final int CIRCLE_TYPE_3 = 3;
	private static final int CIRCLE_TYPE_4 = 4;
	private static final int CIRCLE_TYPE_5 = 5;
	private static final int CIRCLE_TYPE_6 = 6;
	/**
	 * Used as a divisor to place the type-4 circles halfway between rows, and in onDraw as the rim
	 * offset in density units.
	 */
	private static final int DEPTH_RATIO = 2;
	/**
	 * Number of orbit steps posted in the current pass; MOVE_CIRCLE ends stage 6 once it reaches
	 * 89.
	 */
	private static int mMoveCount;
	/**
	 * Makes sure the circle loop starts only once per frame animation.
	 */
	private static boolean mStartCircleAnimation;
	
	
	
	
	/**
	 * Values carried in Message.arg1. Because the handler filters on arg1 < REFRESH_LINE, new
	 * frame or circle steps must stay below 400 and any other kind of step must be 400 or above.
	 */
	private static final int REFRESH_CIRCLE = 300;
	private static final int REFRESH_PATH = 200;
	private static final int REFRESH_LINE = 400;
	private static final int RESET_LINE = 401;
	private static final int RESET_CIRCLE_END = 301;
	private static final int RESET_CIRCLE_START = 306;
	private static final int RESET_VERY_LARGE_CIRCLE = 309;
	private static final int MOVE_CIRCLE = 302;
	private static final int SHRINK_MAJOR_CIRCLE = 303;
	private static final int SHRINK_MINOR_CIRCLE = 304;
	private static final int REFRESH_MINOR_CIRCLE = 305;
	private static final int REFRESH_LARGE_CIRCLE = 307;
	private static final int SHRINK_LARGE_CIRCLE = 308;
	private static final int PAUSE_BIG_BANG_CIRCLE = 602;
	private static final int REFRESH_BIG_BANG_CIRCLE = 601;
	private static final int FADE_BIG_BANG_CIRCLE = 603;
	private static final int ADD_BIG_BANG_CIRCLE = 604;
	private static final int CHECK_BIG_BANG_CIRCLE = 605;
	private static final int PAUSE_TOUCH_SCREEN_CIRCLE = 702;
	private static final int FADE_TOUCH_SCREEN_CIRCLE = 703;
	private static final int REFRESH_TOUCH_SCREEN_CIRCLE = 701;
	
	/**
	 * Static, and replaced on each construction; the no-argument Handler constructor binds it to
	 * the Looper of the thread that builds the view, which is where every posted step runs.
	 */
	static Handler mHandlerThread1;

	/**
	 * A burst made of a filled disc, a thick stroke ring and a thin outer ring, each with a
	 * newColor tone whose alpha fades. Its level goes from 1 to 4 through handler steps posted by
	 * the startAnimation4 loop.
	 */
	class BigBangCircleItem extends CircleItem {
		
		private Paint myPaint1;
		private Paint myPaint2;
		private Paint myPaint3;
		
		private newColor colorTone1; 
		private newColor colorTone2; 
		private newColor colorTone3;
				
		private int processLevel = 0;  //0 idle, 1 growing, 2 paused, 3 fading, 4 finished
		private int processCount = 0;  
		private boolean displayCircle = false;  
		
		/**
		 * Only the geometry is set here; the paints stay null until updateCircle, and onDraw
		 * avoids them because displayCircle starts false.
		 */
		protected BigBangCircleItem(float initialXPoint, float initialYPoint,
				float initialRadius, float endRadius, int circleType) {
			super(initialXPoint, initialYPoint, initialRadius, endRadius, circleType);
			
		}
		
		/**
		 * Resets the position, the completion flag and the radius (updateBigBangArray passes 0).
		 * Paints and tones are rebuilt from the resource colours each time, so a slot that has
		 * already faded starts again at full colour. Level 1 makes the burst loop start posting
		 * grow steps.
		 */
		protected void updateCircle(float initialXPoint, float initialYPoint, float endRadius) {
			
			super.setXPoint(initialXPoint);
			super.setYPoint(initialYPoint);
			super.setRadius(endRadius);
			super.setCompleted(false);
			
			// Density-scaled stroke widths: the thick ring uses 14 units and the thin outer ring
			// uses 2.
			float strokeWidth  = (14 * MyImageMap.getDensity());
			float strokeWidth2 = (2 * MyImageMap.getDensity());
			
			myPaint1 = new Paint();
			myPaint1.setAntiAlias(true);
			myPaint1.setColor(getResources().getColor(R.color.frag1x3));
	        myPaint1.setStrokeCap(Paint.Cap.ROUND);
	        myPaint1.setStyle(Paint.Style.FILL);  
	        myPaint1.setStrokeJoin(Paint.Join.MITER);
	        //need color class because alphas change
	        colorTone1 = new newColor(getResources().getColor(R.color.frag1x3)); 
	        
	        
	        // Copying myPaint1 keeps its anti-aliasing, cap and join before the colour, width and
	        // style are overridden.
	        myPaint2 = new Paint(myPaint1);
			myPaint2.setColor(getResources().getColor(R.color.frag1x4));
	        myPaint2.setStrokeWidth(strokeWidth); 
	        myPaint2.setStyle(Paint.Style.STROKE);
	     	colorTone2 = new newColor(getResources().getColor(R.color.frag1x4)); 

	     	myPaint3 = new Paint(myPaint1);
			myPaint3.setColor(getResources().getColor(R.color.frag1x5));
			myPaint3.setStyle(Paint.Style.STROKE);
			myPaint3.setStrokeWidth(strokeWidth2); 
			colorTone3 = new newColor(getResources().getColor(R.color.frag1x5)); 
			
	     	// The pause counter restarts so that a reused slot holds for the full pause again.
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
		
		protected newColor getColor1() {
			return colorTone1;
		}
		
		protected newColor getColor2() {
			return colorTone2;
		}
		protected newColor getColor3() {
			return colorTone3;
		}
		
		/**
		 * Copies the tone's current colour into the paint; the fade step calls this after
		 * incrementAlpha reports a change.
		 */
		protected void refreshColor1() {
			myPaint1.setColor(colorTone1.getColor());
		}
		
		protected void refreshColor2() {
			myPaint2.setColor(colorTone2.getColor());
		}
		
		protected void refreshColor3() {
			myPaint3.setColor(colorTone3.getColor());
		}
		

		protected int getProcessLevel() {
			return processLevel;
		}
		
		protected void setProcessLevel(int processLevel) {
			this.processLevel = processLevel;
		}
		
		
		protected int getProcessCount() {
			return processCount;
		}
		
		protected void setProcessCount(int processCount) {
			this.processCount = processCount;
		}
		
		protected boolean getDisplayCircle() {
			return displayCircle;
		}
		
		protected void setDisplayCircle(boolean displayCircle) {
			this.displayCircle = displayCircle;
		}

	} //BigBangCircleItem
	
	
	
/**
 * A tap ring with four paints. The first three colours also feed a radial gradient fill, and the
 * fourth colour strokes a thin rim. Its level goes 1, 2, 3 and then back to 0 with displayCircle
 * cleared, which frees the slot for the next tap.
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
		
		/**
		 * The same array object is handed to RadialGradient on every frame, so writes from
		 * refreshColor1 to refreshColor3 show up in the next frame's gradient.
		 */
		private int[] circleShaderColors;
		
				
		private int processLevel = 0;  //0 idle, 1 growing, 2 paused, 3 fading
		private int processCount = 0;  
		private boolean displayCircle = false;  
		
		protected TouchScreenCircleItem(float initialXPoint, float initialYPoint,
				float initialRadius, float endRadius, int circleType) {
			super(initialXPoint, initialYPoint, initialRadius, endRadius, circleType);

			this.circleShaderColors = new int[3];
		}
		
		/**
		 * Puts the ring at the tap point and rebuilds its paints and tones from the resource
		 * colours, so a slot that faded earlier starts at full colour. Level 1 starts growth in
		 * the touch loop.
		 */
		protected void updateCircle(float initialXPoint, float initialYPoint, float endRadius) {
			
			super.setXPoint(initialXPoint);
			super.setYPoint(initialYPoint);
			super.setRadius(endRadius);
			super.setCompleted(false);
			
			// Density-scaled: 18 units for the thick ring and 2 units for the rims.
			float strokeWidth  = (18 * MyImageMap.getDensity());
			float strokeWidth2 = (2 * MyImageMap.getDensity());
			
			myPaint1 = new Paint();
			myPaint1.setAntiAlias(true);
			myPaint1.setColor(getResources().getColor(R.color.frag1x11));
	        myPaint1.setStrokeCap(Paint.Cap.ROUND);
	        myPaint1.setStyle(Paint.Style.FILL);  
	        myPaint1.setStrokeJoin(Paint.Join.MITER);
	        //need color class because alphas change
	        colorTone1 = new newColor(getResources().getColor(R.color.frag1x11));
	        // In a radial gradient index 0 is at the centre and the last index is at the edge, so
	        // this colour fills the middle of the ring.
	        circleShaderColors[0] = getResources().getColor(R.color.frag1x11);
	        
	        myPaint2 = new Paint(myPaint1);
			myPaint2.setColor(getResources().getColor(R.color.frag1x12));
	        myPaint2.setStrokeWidth(strokeWidth); 
	        myPaint2.setStyle(Paint.Style.STROKE);
	     	colorTone2 = new newColor(getResources().getColor(R.color.frag1x12)); 
	     	circleShaderColors[1] = getResources().getColor(R.color.frag1x12);

	     	myPaint3 = new Paint(myPaint1);
			myPaint3.setColor(getResources().getColor(R.color.frag1x13));
			myPaint3.setStyle(Paint.Style.STROKE);
			myPaint3.setStrokeWidth(strokeWidth2); 
			colorTone3 = new newColor(getResources().getColor(R.color.frag1x13));
			circleShaderColors[2] = getResources().getColor(R.color.frag1x13);

	     	myPaint4 = new Paint(myPaint1);
			myPaint4.setColor(getResources().getColor(R.color.frag1x14));
			myPaint4.setStyle(Paint.Style.STROKE);
			myPaint4.setStrokeWidth(strokeWidth2); 
			colorTone4 = new newColor(getResources().getColor(R.color.frag1x14));
			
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
		 * Returns the tone's current colour, including any fade already applied, not the original
		 * resource colour.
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
			return processLevel;
		}
		
		protected void setProcessLevel(int processLevel) {
			this.processLevel = processLevel;
		}
		
		
		protected int getProcessCount() {
			return processCount;
		}
		
		protected void setProcessCount(int processCount) {
			this.processCount = processCount;
		}
		
		protected boolean getDisplayCircle() {
			return displayCircle;
		}
		
		protected void setDisplayCircle(boolean displayCircle) {
			this.displayCircle = displayCircle;
		}
		
		protected int[] getCircleShaderColors() {
			return circleShaderColors;
		}

	} //TouchScreenCircleItem
	
	
	
	/**
	 * A frame line that draws itself in: path holds the whole line, and newPath holds the prefix
	 * from its start up to stopPoint.
	 */
	class PathItem {
		Path path;
		PathMeasure pathMeasure;
		Path newPath;
		/**
		 * stopPoint is the length drawn so far; checkPoint is the distance that must be passed
		 * before checkBreakPoint reports true.
		 */
		float stopPoint = 0;
		float checkPoint;
		float xPoint;
		float yPoint;
		boolean completed = false;
		
		protected PathItem() {
			this.path = new Path(); 
			this.newPath = new Path();
			
		}

		/**
		 * Records the line's start coordinates.
		 */
		protected void updatePathItem(float xPoint, float yPoint) {
			this.xPoint = xPoint;
			this.yPoint = yPoint;
		}
		
		
		/**
		 * An indicator of 2 puts the break point at half the length, and any other value puts it
		 * at a quarter; calcLinePath passes 1. The drawn prefix is cleared, so the line starts
		 * again from nothing.
		 */
		protected void setPath(Path path, int indicator) {
		
			this.path = path;
			pathMeasure = new PathMeasure(path, false);
			
			if (indicator == 2) {
				checkPoint = pathMeasure.getLength() / 2;
			}
			else {
				checkPoint = pathMeasure.getLength() / 4;
			}
			
			newPath.reset();
			stopPoint = 0;
		}
		
		/**
		 * Adds 10 px per call and clamps at the full length, which also marks the path completed.
		 * For a 510 px line, call 51 reaches exactly 510 without completing, because the test is
		 * strict, and call 52 clamps and completes it.
		 */
		protected void setNewPath() {
			stopPoint = stopPoint + 10;	
			if (stopPoint > pathMeasure.getLength()) {
				stopPoint = pathMeasure.getLength();
				completed = true;
			}
	    	newPath.reset();
	    	pathMeasure.getSegment(0, stopPoint, newPath, true);
		}
		

		/**
		 * Jumps straight to the full line; calcScreenBorder uses this when it is given a non-zero
		 * delay.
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
	     * The test is strict, so a quarter point of 127.5 px is passed on the 13th step, at 130
	     * px.
	     */
	    protected boolean checkBreakPoint() {
	    	
	    	if (stopPoint > checkPoint) {
	    		return true;
	    	}
	    	else {
	    		return false;
	    	}
	    }
	    
	    protected boolean getCompleted() {
	    	return completed;
	    }
	    
	}
	
	
	/**
	 * A window of fixed length that slides along a straight line, from a start point that may lie
	 * left of the screen to the right edge at the end height.
	 */
	class LineItem {
		
		/**
		 * With density 3 the window moves 12 px per step, is 720 px long and starts at -300 px.
		 */
		private final int STEP_VALUE = (4 * MyImageMap.getDensity());
		private final int LINE_LENGTH_VALUE = (240 * MyImageMap.getDensity());
		private final int LINE_X1_START_POINT = (-100 * MyImageMap.getDensity());
			
		Path path;
		Path[] newPath;
		
		Point pointA, pointB;
		
		PathMeasure pathMeasure;
		
		float[] startPoint;
		float[] stopPoint;
		
		boolean[] completed;

		
		/*
		 * LineItem constructor
		 * 
		 *  incrementNo staggers the start of each line to the left,
		 *  x and y are the heights of the start and end points
		 *  
		 */
		protected LineItem(int incrementNo, int x, int y) {
			
			int firstPointA;
			
			if (incrementNo > 0) {
				//calculate stagger distance based on number in list
				firstPointA = (incrementNo * LINE_X1_START_POINT);
			}
			else {
				firstPointA = 0;
			}
			
			pointA = new Point(firstPointA, x);
			// The line ends at the right edge, so mScreenWidth must already be set when a LineItem
			// is built.
			pointB = new Point(mScreenWidth, y); 
	
			path = new Path();
			newPath = new Path[3];
			newPath[0] = new Path();
			newPath[1] = new Path();
			newPath[2] = new Path();
	     	
	     	path.moveTo(pointA.x,x);
	     	path.lineTo(pointB.x,y); 
			pathMeasure = new PathMeasure(path, false);
			
			// The window starts at a negative distance; PathMeasure.getSegment pins distances into
			// the range from 0 to the length, so at first the visible part grows out from the
			// start of the path.
			startPoint = new float[3];
			startPoint[0] = LINE_X1_START_POINT;
	     	stopPoint = new float[3];
	     	stopPoint[0] = LINE_X1_START_POINT + LINE_LENGTH_VALUE;
			
			completed = new boolean[3];
		}
	    
	    /**
	     * Both ends move forward by one step. The stop end is held at the path length, so the
	     * window shrinks at the end, and the line counts as completed once the start end passes
	     * the length. For a 1500 px line at density 3, that happens on step 151, when the start
	     * would reach 1512.
	     */
	    protected void setNewPath(int pathIndex) {
	    	stopPoint[pathIndex] = stopPoint[pathIndex] + STEP_VALUE;
	    	startPoint[pathIndex] = startPoint[pathIndex] + STEP_VALUE;
	    	
	    	if (stopPoint[pathIndex] > pathMeasure.getLength()) {
	    		stopPoint[pathIndex] = pathMeasure.getLength();
	    	}
	    	
	    	if (startPoint[pathIndex] > pathMeasure.getLength()) {
	    		startPoint[pathIndex] = pathMeasure.getLength();
	    		completed[pathIndex] = true;
	    	}
	    	
	    	newPath[pathIndex].reset();
	    	pathMeasure.getSegment(startPoint[pathIndex], stopPoint[pathIndex], newPath[pathIndex], true);
	    	
	    }
	    
	    protected Path getNewPath(int pathIndex) {
	    	return newPath[pathIndex];
	    }
	    
	    /**
	     * Reports on window 0 alone, and the handler and onDraw drive only that window.
	     */
	    protected boolean isCompleted() {
	    	return completed[0];
	    }

	    
	    /**
	     * Keeps both x ends, including the left stagger, and builds a new path at the given
	     * heights. The window is rewound to its starting offsets so the line can slide again.
	     */
	    protected void resetLine(int lineStart, int lineEnd) {
	    	
	    	//default same x for start and end point
	    	pointA.y = lineStart;
	    	pointB.y = lineEnd;	
	    	
			path = new Path();
			
	     	path.moveTo(pointA.x, lineStart);
	     	path.lineTo(pointB.x, lineEnd); 
			
			pathMeasure = new PathMeasure(path, false);
			
			completed[0] = false;
	     	startPoint[0] = LINE_X1_START_POINT;
	     	stopPoint[0] = LINE_X1_START_POINT + LINE_LENGTH_VALUE;
	    }

	}

	
	/**
	 * Holds the original channels of a colour and a cumulative percent that the two increment
	 * methods both change, and returns the scaled result from getColor.
	 */
	class newColor {
		
		int baseColor;
		int newColor;
		int alpha;
		int red;
		int green;
		int blue;
		
		int percent;
		
		protected newColor(int baseColor) {
			this.baseColor = baseColor;
			
			this.alpha = Color.alpha(baseColor);
			this.red = Color.red(baseColor);
			this.green = Color.green(baseColor);
			this.blue = Color.blue(baseColor);
			
			this.percent = 100;
			this.newColor = Color.argb(alpha, red, green, blue);
		}
		
		
		/**
		 * Scales the original RGB values by the running percent and clamps each at 255, leaving
		 * alpha unchanged; because the channels themselves are not overwritten, scaling does not
		 * compound. After two calls of -5, red 200 becomes 200 * 0.90 = 180.
		 */
		protected void incrementColor(int increment) {
			
			percent = percent + increment;

			
			int cBlue=blue;
			int cRed=red;
			int cGreen=green;
			
			if (blue > 0) {
				cBlue = (int) (blue * (percent/100.0f));				
			}
			if (red > 0) {
				cRed = (int) (red * (percent/100.0f));				
			}
			if (green > 0) {
				cGreen = (int) (green * (percent/100.0f));				
			}
			
			if (cBlue > 255) {
				cBlue = (int) 255;
			}
			if (cRed > 255) {
				cRed = (int) 255;
			}
			if (cGreen > 255) {
				cGreen = (int) 255;
			}
	
			newColor = Color.argb(this.alpha, cRed, cGreen, cBlue);
	
		}
		
		
		/**
		 * The alpha value is overwritten on each call and the percent also keeps falling, so the
		 * fade speeds up. Starting from alpha 200, the first call of -1 gives 198 and the next
		 * gives 194. An alpha of exactly 0 or 255 is left alone, and the method then returns
		 * false.
		 */
		protected boolean incrementAlpha(int increment) {
			
			boolean refreshColor = false;
			
			if (this.alpha != 255) { //optimise
				if (this.alpha != 0) { //optimise
					
					this.percent = this.percent + increment;

					if (this.alpha > 0) {
						this.alpha = (int) (this.alpha * (this.percent/100.0f));		
					}
					
					if (this.alpha > 255) {
						this.alpha = (int)255;
					}
					
					// Once the alpha drops below 4 it is set to 0, which makes later calls return
					// false; the fade steps read that false as the end of the fade.
					if (this.alpha < 4) {
						this.alpha = (int)0;
					}
			
					newColor = Color.argb(this.alpha, red, green, blue);
					
					refreshColor = true;
				}
			}
	
			return refreshColor;
		}
		
		protected int getColor() {
			return this.newColor;
		}
		
		protected int getAlpha() {
			return this.alpha;
		}
		
	
	}

	/*
	 * MainView constructor
	 * 
	 * 
	 */
	public MainView1(Context context, AttributeSet attrs) {
		 
		// Builds the item arrays, paints and drawing area and creates the handler and the
		// executor; the frame, line and circle layout waits for onScreenDrawFrame.
		super (context, attrs);
		
		mDrawCircle = false;
		
		mBigBang = new BigBangCircleItem[NO_BANGS];
		mTouchScreenCircle = new TouchScreenCircleItem[NO_TOUCH_SCREENS];
		mPathItem = new PathItem[NO_PATHS];
		//8 circle groups of five plus three very large circles
		mCircleItem = new CircleItem[43];
		myPaint = new Paint[3][3];
		mColorTone = new newColor[3][3];
		
		// Every burst and tap slot is created up front with a zero centre and level 0, so onDraw
		// and the loops can read every slot at once.
		for (int i=0; i < 10; i++) {
			
			mBigBang[i] = new BigBangCircleItem(0, 0, 0, BIG_BANG_RADIUS_END, 5);
		}		

		for (int i=0; i < 40; i++) {
			
			mTouchScreenCircle[i] = new TouchScreenCircleItem(0, 0, 0, TOUCH_SCREEN_RADIUS_END, 6);
		}		
		
		setupColor();
		
		mPath = new Path();
		mPathMeasure = new PathMeasure();

		// In portrait, the action bar and status bar heights are taken off the screen height to
		// give the drawing height.
		if (MyImageMap.getLandscape()==false) {

			mScreenWidth = MyImageMap.getScreenWidth();
		
			mScreenHeight = MyImageMap.getScreenHeight() - (MyImageMap.getActionBarHeight() + MyImageMap.getStatusBarHeight());
			
		}
		else {
			
			// In landscape, the two MyImageMap screen dimensions are swapped, and the extra
			// HEIGHT_ADJUSTMENT is taken off along with the bars.
			mScreenWidth = MyImageMap.getScreenHeight();
			int heightAdjustment = (HEIGHT_ADJUSTMENT * MyImageMap.getDensity());
			mScreenHeight = MyImageMap.getScreenWidth() - (MyImageMap.getActionBarHeight() + MyImageMap.getStatusBarHeight() + heightAdjustment);
				
		}
		
		// On API level 18 and below the view is drawn in a software layer.
		if (Build.VERSION.SDK_INT <= 18) {
			this.setLayerType(LAYER_TYPE_SOFTWARE, null);	//Software
		}
		
		mHandlerThread1 = new Handler() {
			
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				// Frame and circle messages end with their loops. Line, bang and touch messages come
				// from loops of their own, which end only once the handler has stepped them through.
				if (!mAnimate1 && !mAnimate2 && msg.arg1 < REFRESH_LINE) {
					return;
				}
				
		     	// Each circle-stage case acts only when mCycleStage2 equals its own stage. A loop
		     	// may post several steps before the handler advances the stage, so the extra steps
		     	// that arrive afterwards do nothing.
		     	switch (msg.arg1) {

			     	// Every unfinished frame path grows by 10 px. Once each existing path is past
			     	// its break point, the circle loop starts, and the flag makes sure it starts
			     	// just once.
			     	case REFRESH_PATH: {

			     		for (int i=0; i<mPathItem.length; i++) {
			     			if (mPathItem[i] != null) {	
				     			if (!mPathItem[i].getCompleted()) {
					     			mPathItem[i].setNewPath();
				     			}
			     			}
			     		}

			     		if (!mStartCircleAnimation) {
			     			
			     			boolean groupComplete = true;
			     			
				     		for (int i=0; i<mPathItem.length; i++) {
				     			if (mPathItem[i] != null) {	
					     			if (!mPathItem[i].checkBreakPoint()) {
					     				groupComplete = false;
					     			}
				     			}
				     		}	
				     		
				     		if (groupComplete) {
				     			mStartCircleAnimation = true;
				     			onScreenDrawCircle();
				     		}
			     			
			     		}
			     		
				     	refreshCanvas();
			     		break;
			     	}
			     	// Stage 1 grows each unfinished type-1 ring by 1 px. When none is left
			     	// unfinished, stage 2 begins.
			     	case REFRESH_CIRCLE: {
			     		
			     		
			 			if (mCycleStage2 == 1) {
				     		boolean circleComplete = true;
				     		
				     		for (int i=0; i<mCircleItem.length; i++) {
				     			if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_1) { 
					     			if (!mCircleItem[i].getCompleted()) {
					     				mCircleItem[i].setRadius(mCircleItem[i].getRadius() + 1);
					     				circleComplete = false;
					     			}
				     			}
				     		}	
				     		
				     		if (circleComplete) {
				     			//advance to next stage
								mCycleStage2 = mCycleStage2 + 1;
				     		}
				     		
					     	refreshCanvas();
			     		}
			     		break;
			     	}
			     		
			     	// Clears the completion of types 1, 2 and 3 so that the shrink stages step
			     	// them again. The case acts only in stage 8, which is why that loop stage
			     	// waits before moving on.
			     	case RESET_CIRCLE_END: {
			     		
			     		if (mCycleStage2 == 8) {
				     		for (int i=0; i<mCircleItem.length; i++) {
				     			if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_1) { 
				     				mCircleItem[i].resetCompleted(RADIUS_END);
				     			} 
				     			if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_2) { 
				     				mCircleItem[i].resetCompleted(MINOR_RADIUS_END);
				     			} 
				     			if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_3) { 
				     				mCircleItem[i].setCompleted(false);
				     			}
				     		}	
			     		}
			     		break;
			     	}
			     	
			     	// Slides each line's window by one step; when all five report completed, the
			     	// line loop sees mCycleStage3 move past 1 and ends.
			     	case REFRESH_LINE: {

			     		boolean pathComplete = true;

			     		for (int i=0; i<NO_LINES; i++) {
			     		
				     		if (mLineItem[i][0] != null) {
				     			mLineItem[i][0].setNewPath(0);
				     		}
			     			
				    		//check path trackers
				     		if (!mLineItem[i][0].isCompleted())
				     			pathComplete = false;
			     		}
			     		
				    	if (pathComplete) {
			     			//advance to next stage
							mCycleStage3 = mCycleStage3 + 1;
				    	}

				    	refreshCanvas();	
				     	break;
			     	}
			     	
			     	case RESET_LINE: {
			     		resetLine();
			     		break;
			     	}
			     		
			     	// No stage check here: types 1 and 2 go back to the start radius of 0, and
			     	// types 3 and 4 are marked unfinished so that the next pass can grow them
			     	// again.
			     	case RESET_CIRCLE_START: {
			     		
			     		int startRadius = MyImageMap.getDensity() * RADIUS_START;
			     		
				     	for (int i=0; i<mCircleItem.length; i++) {
				     		if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_1 || mCircleItem[i].getCircleType() == CIRCLE_TYPE_2) {
				     			mCircleItem[i].resetCircle(startRadius);
				     		}
			     			if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_3 || mCircleItem[i].getCircleType() == CIRCLE_TYPE_4) {
			     				mCircleItem[i].setCompleted(false);
			     			}	
				     	}
			     		break;
			     	}
			     	

			     	
			     	// Marks the type-4 circles unfinished after they have grown, so that stage 10
			     	// can shrink them.
			     	case RESET_VERY_LARGE_CIRCLE: {
			     		
	 		     		for (int i=0; i<mCircleItem.length; i++) {
				     		if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_4) {
			     				mCircleItem[i].setCompleted(false);
			     			}
	 		     		}
			     		break;
			     	}
			     	
			     	// Stage 3 grows the parent and between-row circles together and turns on
			     	// drawing of the type-3 circles in onDraw.
			     	case REFRESH_LARGE_CIRCLE: {
			     		
			 			if (mCycleStage2 == 3) {
				     		if (!mLargeCircleAnimation) {
				     			mLargeCircleAnimation = true;
				     		}
			     		
				     		boolean circleComplete = true;
				     		
				     		for (int i=0; i<mCircleItem.length; i++) {
				     			if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_3 || mCircleItem[i].getCircleType() == CIRCLE_TYPE_4) { 

					     			if (!mCircleItem[i].getCompleted()) {
					     				mCircleItem[i].setLargeRadius(mCircleItem[i].getRadius() + 1);
					     				circleComplete = false;
					     			}
				     			}
				     		}	
				     		
				     		if (circleComplete) {
				     			//advance to next stage
								mCycleStage2 = mCycleStage2 + 1;
				     		}
				     		
					     	refreshCanvas();
			     		}
			     		break;
			     	}
			     	
			     	// Stage 9 shrinks the type-3 parents alone; when they finish, onDraw stops
			     	// drawing them.
			     	case SHRINK_LARGE_CIRCLE: {
			     		
			 			if (mCycleStage2 == 9) {
			     		
				     		boolean circleComplete = true;
				     		
				     		for (int i=0; i<mCircleItem.length; i++) {
				     			if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_3) { 

					     			if (!mCircleItem[i].getCompleted()) {
					     				mCircleItem[i].setLargeRadius(mCircleItem[i].getRadius() - 1);
					     				circleComplete = false;
					     			}
				     			}
				     		}	
				     		
				     		if (circleComplete) {
				     			//advance to next stage
								mCycleStage2 = mCycleStage2 + 1;
								mLargeCircleAnimation = false;
				     		}
				     		
					     	refreshCanvas();
			     		}
			     		break;
			     	}
			     	
			     	// Stage 10 shrinks the major rings and the between-row circles together.
			     	case SHRINK_MAJOR_CIRCLE: {
			     		
			 			if (mCycleStage2 == 10) {
			     		
				     		boolean circleComplete = true;
				     		
				     		for (int i=0; i<mCircleItem.length; i++) {
				     			if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_1) { 

					     			if (!mCircleItem[i].getCompleted()) {
					     				mCircleItem[i].setRadius(mCircleItem[i].getRadius() - 1);
					     				circleComplete = false;
					     			}
				     			}
				     			if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_4) { 

					     			if (!mCircleItem[i].getCompleted()) {
	            						mCircleItem[i].setLargeRadius(mCircleItem[i].getRadius() - 1);
							            circleComplete = false;
							        }
				     			}
				     		}	
				     		
				     		if (circleComplete) {
				     			//advance to next stage
								mCycleStage2 = mCycleStage2 + 1;
				     		}
				     		
					     	refreshCanvas();
			     		}
			     		break;
			     	}
			     	
			     	// Stage 11 shrinks the minor rings; when they finish, the loop moves to stage
			     	// 12.
			     	case SHRINK_MINOR_CIRCLE: {
			     		
			 			if (mCycleStage2 == 11) {
			     		
				     		boolean circleComplete = true;
				     		
				     		for (int i=0; i<mCircleItem.length; i++) {
				     			if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_2) { 

					     			if (!mCircleItem[i].getCompleted()) {
					     				mCircleItem[i].setRadius(mCircleItem[i].getRadius() - 1);
					     				circleComplete = false;
					     			}
				     			}
				     		}	
				     		
				     		if (circleComplete) {
				     			//advance to next stage
								mCycleStage2 = mCycleStage2 + 1;
				     		}
				     		
					     	refreshCanvas();
			     		}
			     		break;
			     	}
			     	
			     	// Stage 2 grows the minor rings with setMinorRadius; when none is left
			     	// unfinished, stage 3 begins.
			     	case REFRESH_MINOR_CIRCLE: {
			     		
			 			if (mCycleStage2 == 2) {
			     		
				     		boolean circleComplete = true;
				     		
				     		for (int i=0; i<mCircleItem.length; i++) {
				     			if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_2) { 

					     			if (!mCircleItem[i].getCompleted()) {
					     				mCircleItem[i].setMinorRadius(mCircleItem[i].getRadius() + 1);
					     				circleComplete = false;
					     			}
				     			}
				     		}	
				     		 
				     		if (circleComplete) {
				     			//advance to next stage
								mCycleStage2 = mCycleStage2 + 1;
				     		}
				     		
					     	refreshCanvas();
			     		}
			     		break;
			     	}
			     		
			     	// Stage 6 moves each orbiting ring one degree clockwise around the start
			     	// centre of its parent, at the parent's end radius, and finishes after 89
			     	// counted steps, about a quarter turn.
			     	case MOVE_CIRCLE: {
			     		
			 			if (mCycleStage2 == 6) {

				     		for (int i=0; i<mCircleItem.length; i++) {
				     			if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_1 || mCircleItem[i].getCircleType() == CIRCLE_TYPE_2) {
				     				
					     			double d = mCircleItem[i].getDegrees() + 1;
					     			// The angle wraps from 360 back to 0 because calcPointInCircle
					     			// maps 360 to quadrant 4, which it places at (0, 0).
					     			if (d == 360) {
					     				d = 0;
					     			}
					     			mCircleItem[i].setDegrees(d);
					     			
					     			int parentIndex = mCircleItem[i].getParentNo();
					     			Point p = calcPointInCircle(i, mCircleItem[parentIndex].getXPointStart(), mCircleItem[parentIndex].getYPointStart(), 
				     						mCircleItem[parentIndex].getEndRadius(), mCircleItem[i].getDegrees());
				     				
					     			mCircleItem[i].setXPoint(p.x);
					     			mCircleItem[i].setYPoint(p.y);
					     			
				     			}
				     			
		     				}
				     		
				     		if ((mMoveCount >= 89)) {
				     			//advance to next stage
				     			mCycleStage2 = mCycleStage2 + 1;
				     		}

		     				refreshCanvas();	    	
			 			}
	     				break;
			     	}
			     	
			     	// Burst and tap messages carry the slot index in arg2.
			     	case REFRESH_BIG_BANG_CIRCLE: {
		    			refreshBigBang(msg.arg2);
		    			break;
		    		}
		     	
		    		case PAUSE_BIG_BANG_CIRCLE: {
		    			pauseBigBang(msg.arg2);
		    			break;
		    		}
		    		case FADE_BIG_BANG_CIRCLE: {
		    			fadeBigBang(msg.arg2);
		    			break;
		    		}

			     	case ADD_BIG_BANG_CIRCLE: {
		     		
		    			updateBigBangArray(msg.arg2);
		    			break;
		    		}
			     	
			     	case CHECK_BIG_BANG_CIRCLE: {
		     		
		    			checkBigBang();
		    			break;
		    		}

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
		};
	     	
		
		// With four threads and five kinds of loop, a fifth loop submitted while four are running
		// waits in the executor queue until one of them ends.
		service = Executors.newFixedThreadPool(4);
		
	}

	/**
	 * Clears the drawing and pause flags, so a reattached view draws nothing until its animations
	 * are started again.
	 */
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		mLargeCircleAnimation = false;
		mDrawCircle = false;
		mDrawFrame = false;
		mDrawLine = false;
		mPauseMain = false;

		mCancelAnimation = false;
	}
	

	
	/**
	 * Returning true keeps this view receiving the rest of each gesture, which the ACTION_UP
	 * branch needs.
	 */
	public boolean onTouchEvent(MotionEvent event) {
	
		switch (event.getAction() & event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				gStartRawX = event.getRawX();
				gStartRawY = event.getRawY();
				break;
			}

					
			case MotionEvent.ACTION_UP:
	        	long now = event.getEventTime();
	        	long duration = event.getDownTime();
	        	// toSeconds truncates, so a press of 999 ms counts as 0 s and makes a ring, while
	        	// 1000 ms counts as 1 s and does not.
	        	if (TimeUnit.MILLISECONDS.toSeconds(now - duration) < 1) {
	            	float x = event.getX();
	            	float y = event.getY();
	    	    	
		        	gStartRawX=event.getRawX();
		        	gStartRawY=event.getRawY();
			
					// The first free slot takes the ring; if all 40 are showing, the tap adds
					// nothing.
					for (int i=0; i<NO_TOUCH_SCREENS; i++) {
						
						if (!mTouchScreenCircle[i].getDisplayCircle()) {
							mTouchScreenCircle[i].updateCircle(x, y, TOUCH_SCREEN_RADIUS_END);
							break;
						}
					}

					// The touch loop sets this flag when it starts and clears it when no ring is
					// active, so a tap starts a new loop only when the flag is clear.
					if (!mAnimate5) {
						startTouchScreen();
					}
				}
				break;

			default: {
				break;
			}
		} //case action
						
		return true;
		
	}
		
	
	/**
	 * Lays out the frame paths, the sliding lines and the 43 ring-group circles, then starts the
	 * frame loop that grows the paths.
	 */
	public void onScreenDrawFrame() {
		
		mAnimate2 = true; //enable animation
		
		// All 20 path items must exist before calcLinePath writes into them.
		for (int i=0; i<NO_PATHS; i++) {
			createLinePath(i);
		}
		
		
		float a = MyImageMap.getDensity() * MARGIN;
		
		// Eight outer lines run from the corners to the middle of each edge, in meeting pairs.
		// With a width of 1080 and a = 30, both top lines end at x 540 and are 510 px long.
		calcLinePath(0, a, a, mScreenWidth/2, a); //top
		calcLinePath(1, mScreenWidth - a, a, mScreenWidth/2, a); //top
		
		
		calcLinePath(2, a, a, a, mScreenHeight/2); //left
		calcLinePath(3, a, mScreenHeight - a, a, mScreenHeight/2); //left
		
		calcLinePath(4, mScreenWidth - a, mScreenHeight - a, mScreenWidth/2, mScreenHeight - a); //bottom
		calcLinePath(5, a, mScreenHeight - a, mScreenWidth/2, mScreenHeight - a); //bottom
		
		calcLinePath(6, mScreenWidth - a, mScreenHeight - a, mScreenWidth - a, mScreenHeight/2); //right
		calcLinePath(7, mScreenWidth - a, a, mScreenWidth - a, mScreenHeight/2); //right


		calcScreenBorder(0);
		
		
		// With a height of 1400, hMod is 200 and hMod2 is 100; the start height inc is a random
		// value from 400 to 999, and the five lines end at 300, 500, 700, 900 and 1100.
		int hMod = mScreenHeight / 7;
		int hMod2 = mScreenHeight / 14;
		
		Random r2 = new Random();
		int inc = r2.nextInt(hMod * 3) + (hMod * 2);
		
		
		for (int i=0; i<NO_LINES; i++) {
			// The arguments are the stagger index, the shared start height and this line's end
			// height.
			mLineItem[i][0] = new LineItem(i, inc, (((i+1) * hMod) + (hMod2)));

		} //for

		

		float marginLeftRight = (WIDTH_MARGIN_L * MyImageMap.getDensity()); 
		float ringStartRadius = mScreenWidth / 20;
		float radius = (MyImageMap.getDensity() * RADIUS_START);
		float radiusPortrait = ((MyImageMap.getLandscape()) ? mScreenHeight : mScreenWidth);
		float radiusLarge = (radiusPortrait / 10.0f);
		

		// x1 is the inset of the first group, and x3 or y3 splits what remains into thirds, which
		// gives four rows. In portrait at 1080 by 1800 with density 3: x1 = 30 + (420 + 54) / 2 =
		// 267, y3 = (1800 - 534) / 3 = 422, so the rows sit at 267, 689, 1111 and 1533.
		float x1 = a + ((marginLeftRight + ringStartRadius)/2);
		float x3 = MainView1.mScreenWidth - (2 * x1);
		x3 = x3/3;
		float y3 = MainView1.mScreenHeight - (2 * x1);
		y3 = y3/3;
		float x4 = 0;
		float y4 = 0;
		int circleNo = 0;
		// Four rows of two groups; each group is a type-3 parent with four orbiting children, and
		// there are three type-4 circles between rows, which makes the 43 entries.
		for (int i=0; i<4; i++) {
			for (int j=0; j<2; j++) {
				
				//centre of the very large circle, half way to the previous group
				float r3;
				float r4;
	            if (MyImageMap.getLandscape()) {
	            	float next = x1 + (i * x3);
		            r4 = mScreenHeight / 2.0f;
		            r3 = x4 + ((next - x4) / DEPTH_RATIO);
		            x4 = next;
	            	y4 = (((j + 1) * 3) + j) * (mScreenHeight / 10.0f); 
	            }
	            else {
	            	// The portrait columns sit at 3/10 and 7/10 of the width; at a width of 1080
	            	// these are 324 and 756, and radiusLarge is 108.
	            	x4 = (((j + 1) * 3) + j) * (mScreenWidth / 10.0f);
		            float next = x1 + (i * y3);
		            r3 = mScreenWidth / 2.0f; 
		            // When i > 0 and j == 0, y4 still holds the previous row, so r4 lands halfway
		            // between that row and the new one.
		            r4 = y4 + ((next - y4) / DEPTH_RATIO);
		            y4 = next;
	            }
	            
	            // Children store this index so that MOVE_CIRCLE can look up the centre and end
	            // radius of their parent.
	            int parentNo = circleNo;
	            mCircleItem[circleNo] = new CircleItem(x4, y4, radius, radiusLarge, 3);
	            
	    			circleNo++;
		
	            //landscape
	            if (MyImageMap.getLandscape()) {
	            	// Each row after the first gets one between-row circle, added before its first
	            	// group: three in all.
	            	if (i > 0 && j == 0) {	            	
	            		mCircleItem[circleNo] = new CircleItem(r3, r4, radius, VERY_LARGE_RADIUS_END, 4); 	
	            		circleNo++;
	            	}
		            // Children are set at radiusLarge from the parent centre, with the start angle
		            // passed as the last argument.
		            mCircleItem[circleNo] = new CircleItem(x4, y4 - radiusLarge, radius, 1, parentNo, 0); 
		            circleNo++;
		            mCircleItem[circleNo] = new CircleItem(x4, y4 + radiusLarge, radius, 1, parentNo, 180); 
		            circleNo++;
		            mCircleItem[circleNo] = new CircleItem(x4 - radiusLarge, y4, radius, 2, parentNo, 270); 
		            circleNo++;
		            mCircleItem[circleNo] = new CircleItem(x4 + radiusLarge, y4, radius, 2, parentNo, 90); 
		            circleNo++;
	            }
	            //portrait
	            else {
	            	if (i > 0 && j == 0) {
	            		mCircleItem[circleNo] = new CircleItem(r3, r4, radius, VERY_LARGE_RADIUS_END, 4); 	            		
	            		circleNo++;
	            	}
		            mCircleItem[circleNo] = new CircleItem(x4 - radiusLarge, y4, radius, 1, parentNo, 90); 
		            circleNo++;
		            mCircleItem[circleNo] = new CircleItem(x4 + radiusLarge, y4, radius, 1, parentNo, 270); 
		            circleNo++;
		            mCircleItem[circleNo] = new CircleItem(x4, y4 - radiusLarge, radius, 2, parentNo, 180); 
		            circleNo++;
		            mCircleItem[circleNo] = new CircleItem(x4, y4 + radiusLarge, radius, 2, parentNo, 0); 
		            circleNo++;
	            }
			}
			
		}
		
		mDrawFrame = true;  

		service.execute(new Runnable() 
		{
			public void run() 
			{
				mStartCircleAnimation = false;
				mAnimate1 = true; //enable animation
				mCycleStage1 = 1;
				try {
					// The frame loop waits four seconds before the first path step.
					Thread.sleep(4000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
						
				while (mAnimate1)
				{
					if (mPauseMain) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
						}
						continue;
					}
					
					// Stage 1 posts a path step every getSpeed(1) ms. onDraw moves the stage to 2
					// once every path is complete, and stage 2 ends the loop.
					switch (mCycleStage1) {
					
						case 1: {
							try {
								Thread.sleep(MyImageMap.getSpeed(1));
								Message msg = new Message();
								msg.arg1 = REFRESH_PATH;
								mHandlerThread1.sendMessage(msg);
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}
						
						break;
						}
						case 2: {
							mAnimate1 = false;
							break;
							
						}
						
						
					} 
				} //while
				
			} //run
			
		});		
	
	}
	
	
	/**
	 * Picks a new shared start height and the same five end heights as in onScreenDrawFrame, so
	 * the next line run fans out from a different point; it runs on the handler after RESET_LINE.
	 */
	private void resetLine() {
		
		int hMod = mScreenHeight / 7;  //7 divisions
		int hMod2 = mScreenHeight / 14;
		
		Random r2 = new Random();
		int inc = r2.nextInt(hMod * 3) + (hMod * 2);
		
		for (int i=0; i<NO_LINES; i++) {
	     		
     		if (mLineItem[i][0] != null) {
     			mLineItem[i][0].resetLine(inc, (((i+1) * hMod) + (hMod2)));
     		}

		}
		
	}
	

	
	/**
	 * Turns on ring and burst drawing and starts the 12-stage circle loop; REFRESH_PATH calls it
	 * once the frame paths pass their break points.
	 */
	public void onScreenDrawCircle() {
	
		mDrawCircle = true;  
		
		MyImageMap.setDateTime();
		
		
		
		service.execute(new Runnable() 
		{
			public void run() 
			{
				mAnimate2 = true; //enable animation
				
				//start indicators
				mScreenLoop = 1; 
				mCycleStage2 = 1;
				mMoveCount = 0;
			
				while (mAnimate2)
				{	
					
					if (mPauseMain) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
						}
						continue;
					}
					
					// Stages 1 to 3, 6 and 9 to 11 keep posting steps until the handler advances
					// the stage, while stages 4, 5, 7, 8 and 12 advance the stage themselves.
					switch (mCycleStage2) {
						case 1: {
							try {
								Thread.sleep(MyImageMap.getSpeed(3));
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
								Thread.sleep(MyImageMap.getSpeed(3));
								Message msg = new Message();
								msg.arg1 = REFRESH_MINOR_CIRCLE;
								mHandlerThread1.sendMessage(msg);
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}
							break;	
						}
						case 3: {
							try {
								Thread.sleep(MyImageMap.getSpeed(3));
								Message msg = new Message();
								msg.arg1 = REFRESH_LARGE_CIRCLE;
								mHandlerThread1.sendMessage(msg);
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}
							break;	
						}

						// The reset is posted and the loop moves on at once, because that handler
						// case does not check the stage.
						case 4: {
							Message msg = new Message();
							msg.arg1 = RESET_VERY_LARGE_CIRCLE;
							mHandlerThread1.sendMessage(msg);
							mCycleStage2++;	
							break;	
						
						}
						case 5: {
							//pause for large circle
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}
							mCycleStage2++;	
							break;	
						}
						
						case 6: {
							//move circle coords
							
							mMoveCount++;
							
							Message msg = new Message();
							msg.arg1 = MOVE_CIRCLE;
							mHandlerThread1.sendMessage(msg);
							
							//pause between moves
							try {
								Thread.sleep(MyImageMap.getSpeed(0));
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}
							
							break;
					
						}
						case 7: {
							
							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}
							mCycleStage2++;	
							break;	
						}
						// The one-second wait leaves the stage at 8 long enough for the handler,
						// whose RESET_CIRCLE_END case acts only in stage 8.
						case 8: {
							//reset outer ring values
							Message msg = new Message();
							msg.arg1 = RESET_CIRCLE_END;
							mHandlerThread1.sendMessage(msg);
							
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}
							mCycleStage2++;	
							break;	

						}
						case 9: {
							
							try {
								Thread.sleep(MyImageMap.getSpeed(7));
								Message msg = new Message();
								msg.arg1 = SHRINK_LARGE_CIRCLE;
								mHandlerThread1.sendMessage(msg);
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}
							break;	
						}
						
						case 10: {
						
							try {
								Thread.sleep(MyImageMap.getSpeed(7));
								Message msg = new Message();
								msg.arg1 = SHRINK_MAJOR_CIRCLE;
								mHandlerThread1.sendMessage(msg);
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}
							break;	
						}
						
						case 11: {
										
							try {
								Thread.sleep(MyImageMap.getSpeed(7));
								Message msg = new Message();
								msg.arg1 = SHRINK_MINOR_CIRCLE;
								mHandlerThread1.sendMessage(msg);
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}
							break;	
						}
						
						case 12: {
							try {
								Thread.sleep(MyImageMap.getSpeed(7));
								Message msg = new Message();
								msg.arg1 = RESET_CIRCLE_START;
								mHandlerThread1.sendMessage(msg);
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}
							
							mCycleStage2++;	
							break;	

						}
						
						// After stage 12 the pass ends; the sixth pass raises mScreenLoop to 7 and
						// stops the loop, and any earlier pass restarts at stage 1 with the move
						// count cleared.
						default: {
					     	
					     	mScreenLoop++;
					     	
					     	if (mScreenLoop > 6) {
					     		mAnimate2 = false;
					     	}
					     	else {

					     		mCycleStage2 = 1;
					     		mMoveCount = 0;
					     		mLargeCircleAnimation = false;
					     	}
						}
					}
				}	

			}
		});
	
	}
	
	
	
	
	public boolean checkAnimation2() {
		return mAnimate2;
	}
	
	
	/**
	 * Layers are drawn in this order, with later ones on top: frame paths, sliding lines,
	 * between-row circles, minor rings, major rings, parent circles, bursts, then tap rings.
	 */
	public void onDraw(Canvas canvas) {

		
				if (mDrawFrame) {

					for (int i=0; i < NO_PATHS; i++) {
						if (mPathItem[i] != null) {
						
							Path p = mPathItem[i].getNewPath();
							canvas.drawPath(p, myPaintLine);
			
						}
					}

				}
				
				if (mDrawLine) {

			     	mPath = null;
			     	
			     	float[] posA = {0,0};
		     		float[] posB = {0,0};
			     	
			     	for (int i=0; i < NO_LINES; i++) {
			     	
			     		mPath = mLineItem[i][0].getNewPath(0);
			     	 
				     	// bindPathMeasure
				     	mPathMeasure = new PathMeasure(mPath, false);
				     	// An empty segment, such as the one left after the window runs off the
				     	// end, makes getPosTan return false, and that line is skipped.
				     	boolean k = mPathMeasure.getPosTan(0, posA, null);
				     	boolean l = mPathMeasure.getPosTan(mPathMeasure.getLength(), posB, null);
				     	// based on boolean determine if we can continue
				     	if (( k && l)) {
				     		
					     	// The gradient spans the two ends of the visible segment, so the
					     	// colour run moves with it.
					     	mLineShader = new LinearGradient(posA[0], posA[1], posB[0], posB[1], mLineShaderColors, null, Shader.TileMode.CLAMP);
					    	myPaintPath1.setShader(mLineShader);

				     		canvas.drawPath(mPath, myPaintPath1);
				     	}
	
			     	}
			     	
				}
	 			
				if (mDrawCircle) {
				

		     		for (int i=0; i<mCircleItem.length; i++) {
		     			//draw outer large circle
		     			if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_4) {
		     				float r1 = mCircleItem[i].getRadius();
		     				if (r1 > 0) {
		     					// The rim circle is drawn DEPTH_RATIO density units outside the
		     					// ring.
		     					float r2 = r1+ (DEPTH_RATIO * MyImageMap.getDensity());
		     					canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(),  r1, myPaintCircleDarkRed2);
	     						canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(),  r2, myPaintCircleRedTop2);
		     				}
		     			}
		     		}

		     		for (int i=0; i<mCircleItem.length; i++) {
			
		     			//draw outer circle yellow circle
		     			if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_2) {
		     		

		     				float r1 = mCircleItem[i].getRadius();
		     				float r2;
		     				if (r1 > 0) {
		     					r2 = r1+ (DEPTH_RATIO * MyImageMap.getDensity());
		     				} 
		     				else {
		     					r2 = 0;
		     				}
		     				
		     				int k = ((mScreenLoop - 1) % 3);

		     				canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(),  r1, myPaintCircleYellow1);
		     				canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(),  r2, myPaintCircleRedRim);
		     				
		     				// Inner rings appear as the ring grows: at density 3 and r1 = 84,
		     				// rings are drawn at 84, 54 and 24 px.
		     				if (r1 > (11 * MyImageMap.getDensity())) {
		     					float r3 = r1 - (10 * MyImageMap.getDensity());
		     					canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(),  r3, myPaintCircleYellow2);
		     					if (r1 > (21 * MyImageMap.getDensity())) {
			     					float r4 = r1 - (20 * MyImageMap.getDensity());
			     					canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(),  r4, myPaintCircleYellow3);
		     					}

		     				}
		     			}
		     		}

		     		for (int i=0; i<mCircleItem.length; i++) {
					
		     			//draw major circle
		     			if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_1) {
		     		
		     				float r1 = mCircleItem[i].getRadius();
		     				float r2;
		     				if (r1 > 0) {
		     					r2 = r1+ (DEPTH_RATIO * MyImageMap.getDensity());
		     				} 
		     				else {
		     					r2 = 0;
		     				}
		     				
		     				// The palette cycles with each pass: passes 1 and 4 use set 0, passes
		     				// 2 and 5 use set 1, and passes 3 and 6 use set 2.
		     				int k = ((mScreenLoop - 1) % 3);

		     				// The tone colour is copied into the paint on every frame before
		     				// drawing.
		     				int colour1 = mColorTone[0][k].getColor();
		     				myPaint[0][k].setColor(colour1);
		     				
		     				canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(),  r1, myPaint[0][k]);
		     				canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(),  r2, myPaintCircleOrangeTop);
		     				
		     				if (r1 > (11 * MyImageMap.getDensity())) {
		     					float r3 = r1 - (10 * MyImageMap.getDensity());
		     					int colour2 = mColorTone[1][k].getColor();
			     				myPaint[1][k].setColor(colour2);
		     					canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(),  r3, myPaint[1][k]);
		     					if (r1 > (21 * MyImageMap.getDensity())) {
		     						float r4 = r1 - (20 * MyImageMap.getDensity());
			     					int colour3 = mColorTone[2][k].getColor();
				     				myPaint[2][k].setColor(colour3);
			     					canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(),  r4, myPaint[2][k]);
		     					}
		     				}
		     			}
		     		}
		     	
				}
				
				
				if (mLargeCircleAnimation) {
			     		for (int i=0; i<mCircleItem.length; i++) {
			     			//draw outer large circle
			     			if (mCircleItem[i].getCircleType() == CIRCLE_TYPE_3) {
	
			     				float r1 = mCircleItem[i].getRadius();

			     				float r2 = r1+ (DEPTH_RATIO * MyImageMap.getDensity());
			     				canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(),  r1, myPaintCircleDarkRed);
	     						canvas.drawCircle(mCircleItem[i].getXPoint(), mCircleItem[i].getYPoint(),  r2, myPaintCircleRedTop);
	     					}	
			     		} //for
				} //if large circle animation
				


				
				// big bang drawings
				
				if (mDrawCircle) {
				
					for (int i=0; i < NO_BANGS; i++) {
						if (mBigBang[i].getDisplayCircle()) {
							
							if (mBigBang[i].getRadius() > 0) {
								
								float r1 = mBigBang[i].getRadius();
			     				float r2 = mBigBang[i].getRadius()+ (4 * MyImageMap.getDensity());
			     				
				     			canvas.drawCircle(mBigBang[i].getXPoint(), mBigBang[i].getYPoint(),  r1, mBigBang[i].getPaint1());
			     				canvas.drawCircle(mBigBang[i].getXPoint(), mBigBang[i].getYPoint(),  r1, mBigBang[i].getPaint2());
			     				canvas.drawCircle(mBigBang[i].getXPoint(), mBigBang[i].getYPoint(),  r2, mBigBang[i].getPaint3());
		     				
		     				}
						}
					}
				}
				
				// Frame completion is checked here: once every path is fully drawn, mCycleStage1
				// becomes 2 and the frame loop ends.
				if (mDrawFrame && mCycleStage1 == 1) { //initial animation
					//check if frame complete
		    		boolean frameComplete = true;
		    		
					for (int i=0; i < NO_PATHS; i++) {
						if (mPathItem[i] != null) {
			    		
				    		if (!mPathItem[i].getCompleted()) {
				    			frameComplete = false;
				    		}
						}
					}
					
		    		if (frameComplete) {
		    			mCycleStage1++;
		    		}

				}
				
				
				//touch screens
				
				if (MyImageMap.getTouchScreen()) {
					if (mDrawTouchScreen) {
				
						for (int i=0; i < NO_TOUCH_SCREENS; i++) {
							if (mTouchScreenCircle[i].getDisplayCircle()) {
								
								if (mTouchScreenCircle[i].getRadius() > 0) {
									
									// A new gradient is built on every frame because the centre
									// and radius change, and it runs from colour 0 at the centre
									// to colour 2 at the rim.
									RadialGradient mShader = new RadialGradient(mTouchScreenCircle[i].getXPoint(), 
											mTouchScreenCircle[i].getYPoint(), mTouchScreenCircle[i].getRadius(), 
											mTouchScreenCircle[i].getCircleShaderColors(), null, Shader.TileMode.CLAMP);
								     
								     myPaintCircle = new Paint();
								     myPaintCircle.setStyle(Paint.Style.FILL_AND_STROKE);
								     myPaintCircle.setShader(mShader);
						     
									float r1 = mTouchScreenCircle[i].getRadius();
				     				// The thin rim sits 4 density units outside the filled disc.
				     				float r2 = mTouchScreenCircle[i].getRadius()+ (4 * MyImageMap.getDensity());
				     				
					     			canvas.drawCircle(mTouchScreenCircle[i].getXPoint(), mTouchScreenCircle[i].getYPoint(),  r1, myPaintCircle);
				     				canvas.drawCircle(mTouchScreenCircle[i].getXPoint(), mTouchScreenCircle[i].getYPoint(),  r2, mTouchScreenCircle[i].getPaint4());
			     				
			     				}
							}
						}
					}
				}
		}
	
	/**
	 * myPaintX is the template stroke that most ring paints copy; each ring paint then overrides
	 * the colour and sometimes the width.
	 */
	private void setupColor() {

		float strokeWidth  = (24 * MyImageMap.getDensity());
		float strokeWidth2 = (8 * MyImageMap.getDensity());
		float strokeWidth3 = (6 * MyImageMap.getDensity());
		float strokeWidth4 = (2 * MyImageMap.getDensity());
		float strokeWidth5 = (1 * MyImageMap.getDensity());
		
		Paint myPaintX = new Paint();
		myPaintX.setAntiAlias(true);
		myPaintX.setColor(getResources().getColor(R.color.frag1b));
        myPaintX.setStrokeWidth(strokeWidth3); 
        myPaintX.setStrokeCap(Paint.Cap.ROUND);
        myPaintX.setStyle(Paint.Style.STROKE);
        myPaintX.setStrokeJoin(Paint.Join.MITER);
        
        myPaint[0][0] = myPaintX;
        mColorTone[0][0] = new newColor(getResources().getColor(R.color.frag1b)); 
		
        
		Paint myPaintX3 = new Paint(myPaintX);
		myPaintX3.setColor(getResources().getColor(R.color.frag1c));
        
		myPaint[1][0] = myPaintX3;
	    mColorTone[1][0] = new newColor(getResources().getColor(R.color.frag1c)); 
        
		Paint myPaintX4 = new Paint(myPaintX);
		myPaintX4.setColor(getResources().getColor(R.color.frag1d));
        
		myPaint[2][0] = myPaintX4;
	    mColorTone[2][0] = new newColor(getResources().getColor(R.color.frag1d)); 
        
        
		myPaintCircleOrangeTop = new Paint(myPaintX);
		myPaintCircleOrangeTop.setColor(getResources().getColor(R.color.frag1x1));
		myPaintCircleOrangeTop.setStrokeWidth(strokeWidth5); 
		
		myPaintCircleRedRim = new Paint(myPaintCircleOrangeTop);
		myPaintCircleRedRim.setColor(getResources().getColor(R.color.frag1x6));
		
		
		Paint myPaintX5 = new Paint(myPaintX);
		myPaintX5.setColor(getResources().getColor(R.color.frag1a2));
		
		myPaint[0][1] = myPaintX5;
	    mColorTone[0][1] = new newColor(getResources().getColor(R.color.frag1a2)); 
        
		Paint myPaintX6 = new Paint(myPaintX);
		myPaintX6.setColor(getResources().getColor(R.color.frag1b2));
        
		myPaint[1][1] = myPaintX6;
	    mColorTone[1][1] = new newColor(getResources().getColor(R.color.frag1b2)); 
        
		Paint myPaintX7 = new Paint(myPaintX);
		myPaintX7.setColor(getResources().getColor(R.color.frag1c2));
        
		myPaint[2][1] = myPaintX7;
	    mColorTone[2][1] = new newColor(getResources().getColor(R.color.frag1c2)); 
       
		
		Paint myPaintX9 = new Paint(myPaintX);
		myPaintX9.setColor(getResources().getColor(R.color.frag1a6));
		
		myPaint[0][2] = myPaintX9;
	    mColorTone[0][2] = new newColor(getResources().getColor(R.color.frag1a6)); 
        
		Paint myPaintX10 = new Paint(myPaintX);
		myPaintX10.setColor(getResources().getColor(R.color.frag1b6));
        
		myPaint[1][2] = myPaintX10;
	    mColorTone[1][2] = new newColor(getResources().getColor(R.color.frag1b6)); 
        
		Paint myPaintX11 = new Paint(myPaintX);
		myPaintX11.setColor(getResources().getColor(R.color.frag1c6));
        
		myPaint[2][2] = myPaintX11;
	    mColorTone[2][2] = new newColor(getResources().getColor(R.color.frag1c6)); 
       
		
		myPaintCircleYellow1 = new Paint(myPaintX);
		myPaintCircleYellow1.setColor(getResources().getColor(R.color.frag1a3));
              
		myPaintCircleYellow2 = new Paint(myPaintX);
		myPaintCircleYellow2.setColor(getResources().getColor(R.color.frag1b3));

		myPaintCircleYellow3 = new Paint(myPaintX);
		myPaintCircleYellow3.setColor(getResources().getColor(R.color.frag1c3));

		
		myPaintLine = new Paint();
		myPaintLine.setAntiAlias(true);
		myPaintLine.setColor(getResources().getColor(R.color.frag1a));
        myPaintLine.setStrokeWidth(strokeWidth4);
        myPaintLine.setStrokeCap(Paint.Cap.ROUND);
        myPaintLine.setStyle(Paint.Style.STROKE);
        myPaintLine.setStrokeJoin(Paint.Join.MITER);
        
        // The four line colours; onDraw places them between the two ends of each visible segment.
        mLineShaderColors = new int[4];
        mLineShaderColors[0] = getResources().getColor(R.color.frag1x7);
        mLineShaderColors[1] = getResources().getColor(R.color.frag1x8);
        mLineShaderColors[2] = getResources().getColor(R.color.frag1x9);
        mLineShaderColors[3] = getResources().getColor(R.color.frag1x10);
		
		mLineShader = new LinearGradient(0, 0, 200, 200, mLineShaderColors, null, Shader.TileMode.CLAMP);
		
		myPaintPath1 = new Paint(myPaintLine);
        myPaintPath1.setShader(mLineShader);
        myPaintPath1.setStrokeWidth(strokeWidth);
		
		
		myPaintCircleDarkRed = new Paint(myPaintX);
		myPaintCircleDarkRed.setColor(getResources().getColor(R.color.frag1a4));
	
		myPaintCircleDarkRed2 = new Paint(myPaintCircleDarkRed);
		myPaintCircleDarkRed2.setStrokeWidth(strokeWidth2);
		myPaintCircleDarkRed2.setColor(getResources().getColor(R.color.frag1a5));
		
		
		myPaintCircleRedTop = new Paint(myPaintX);
		myPaintCircleRedTop.setColor(getResources().getColor(R.color.frag1b4));
		myPaintCircleRedTop.setStrokeWidth(strokeWidth4); 
		
		myPaintCircleRedTop2 = new Paint(myPaintX);
		myPaintCircleRedTop2.setColor(getResources().getColor(R.color.frag1b5));
		myPaintCircleRedTop2.setStrokeWidth(strokeWidth4); 
		
	}


    /**
     * Android requires invalidate on the UI thread; the worker loops never call this and reach it
     * through the handler.
     */
    public void refreshCanvas() {
    	invalidate();
    }
 
    /**
     * Stops frame, ring and burst drawing; lines and tap rings follow their own flags.
     */
    public void restoreBlankCanvas() {
    	mDrawCircle = false;
		mDrawFrame = false;
    	invalidate();
    }
    

    
	/**
	 * Each loop exits at its next flag check. After the pool shuts down, any later execute call
	 * throws RejectedExecutionException until a new view builds a new pool.
	 */
	public static void setAnimateOff() {
		mAnimate1 = false;
		mAnimate2 = false;
		mAnimate3 = false;
		mAnimate4 = false;
		mPauseMain = false;
		mCancelAnimation = true;
		service.shutdown();
	}

	
	/**
	 * Builds the inner border, inset by 6a plus the density times timeDelay, and four diagonals
	 * that join its corners to the outer corners. At density 3 and a delay of 0, the inset is 180
	 * px. A non-zero delay makes those twelve paths appear fully drawn at once.
	 */
	protected void calcScreenBorder(int timeDelay) {
						
		int w = mScreenWidth;
		int h = mScreenHeight;

		
		float xi = MyImageMap.getDensity() * MARGIN;
		
		float y = (MyImageMap.getDensity() * timeDelay) + (6 * xi);

		calcLinePath(8, y, y, mScreenWidth/2, y); //top

		
		calcLinePath(9, w - y, y, mScreenWidth/2, y); //top
		
		
		calcLinePath(10, y, y, y, mScreenHeight/2); //left
		calcLinePath(11, y, mScreenHeight - y, y, mScreenHeight/2); //left
		
		calcLinePath(12, w - y, mScreenHeight - y, mScreenWidth/2, mScreenHeight - y); //bottom
		calcLinePath(13, y, mScreenHeight - y, mScreenWidth/2, mScreenHeight - y); //bottom
		
		calcLinePath(14, w - y, mScreenHeight - y, mScreenWidth - y, mScreenHeight/2); //right
		calcLinePath(15, w - y, y, mScreenWidth - y, mScreenHeight/2); //right

		calcLinePath(16, y, y, xi, xi); //top left
		calcLinePath(17, w - y, y, w - xi, xi); //top right
		calcLinePath(18, y, mScreenHeight - y, xi, mScreenHeight - xi); //bottom left
		calcLinePath(19, w - y, mScreenHeight - y, w - xi, mScreenHeight - xi); //bottom right
	
		if (timeDelay > 0) {
			for (int i=8; i < 20; i++) {
				mPathItem[i].setNewPathCompleted();
			}
			
		}
		
	}
	
	
				
	private void createLinePath(int number) {

		mPathItem[number] = new PathItem();

	}
	
	
	
	/*
	 * 
	 * Set up a straight line path from (startPoint, topNow) to (endPoint, bottomNow) in mPathItem 
	 * 
	 */
	public void calcLinePath(int element, float startPoint, float topNow, float endPoint, float bottomNow) {

		// The element must already exist through createLinePath; setPath is given indicator 1, so
		// the break point falls at a quarter of the length.
		mPathItem[element].updatePathItem(startPoint, topNow);
		
		Path pathLine = new Path();
		
     	pathLine.moveTo(startPoint,topNow);
     	pathLine.lineTo(endPoint,bottomNow); 
     	
     	mPathItem[element].setPath(pathLine, 1);
		
	} 
	
	
	
	
	/**
	 * Degrees run clockwise from the top of the circle in screen coordinates: 0 is above the
	 * centre, 90 to the right, 180 below and 270 to the left. For r = 100 and 30 degrees, radDeg
	 * is 60, the offsets are 50 and 87, and the point is (cx + 50, cy - 87).
	 */
	public Point calcPointInCircle(int pathNo, float cx, float cy, float radius, double degrees) {

		float xPoint=0;
		float yPoint=0;
		double radDeg = 0;

		// Values of 360 or more, and negative values, fall outside quadrants 0 to 3 and end in the
		// default case at (0, 0).
		int quadrant = (int) Math.floor(degrees / 90);
		
		switch (quadrant) {
	
	    	//top right
	    	case 0:
	    		radDeg = 90 - degrees;
	    		break;
	    		
	    	//bottom right
	    	case 1:
	    		radDeg = (degrees - 90);
	    		break;

	    		
	    	//bottom left.     	
	    	case 2:
	    		radDeg = (270 - degrees);
	    		break;
	    	
  		//top left
	    	case 3:
	    		radDeg = (degrees - 270);
	    		break;
	
	    	default:
	    		radDeg = 0;

	    }
		
		// The offsets are rounded to whole pixels before they are added to the centre.
		float xOffset = Math.round((float) Math.cos(Math.toRadians(radDeg)) * radius);
		float yOffset = Math.round(radius * (float) Math.sin(Math.toRadians(radDeg)));

		switch (quadrant) {
			
	    	//top right
	    	case 0:
				xPoint = cx + xOffset;
				yPoint = cy - yOffset;
	    		break;
	    		
	    	//bottom right
	    	case 1:
				xPoint = cx + xOffset;
				yPoint = cy + yOffset;
	    		break;

	    		
	    	//bottom left.     	
	    	case 2:
				xPoint = cx - xOffset;
				yPoint = cy + yOffset;
	    		break;
	    	
	    	//top left
	    	case 3:
				xPoint = cx - xOffset;
				yPoint = cy - yOffset;
	    		break;
	    		
	    	default:
	    		xPoint = 0;
				yPoint = 0;
	    }
		
		return new Point((int)xPoint, (int)yPoint);
 
	}
	
	/**
	 * After a one-second wait, turns on line drawing and posts a line step every getSpeed(10) ms.
	 * Once the handler moves the stage past 1, the loop posts RESET_LINE, stops line drawing and
	 * ends.
	 */
	public static void startAnimation3() {
	
		
		service.execute(new Runnable() 
		{
			public void run() 
			{
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			
				
				mDrawLine = true;
				mAnimate3 = true; //enable animation
				mCycleStage3 = 1;
			
				while (mAnimate3)
				{	
					if (mPauseMain) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
						}
						continue;
					}
					
					
					if (mCycleStage3 != 1) {
						//turn off line animation
						
						Message msg = new Message();
						msg.arg1 = RESET_LINE;
						mHandlerThread1.sendMessage(msg);
						
						mAnimate3 = false;
						mDrawLine = false;

						continue;
						
					} 
						
					try {
						Thread.sleep(MyImageMap.getSpeed(10));
						
						Message msg = new Message();
						msg.arg1 = REFRESH_LINE;
						mHandlerThread1.sendMessage(msg);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
						
				} //while
				
			} //run
			
		});		
	
	}
	
	
	public static void startAnimation4() {
		
		// The first burst is placed on the calling thread before the loop starts, so slot 0 is
		// already growing on the first pass.
		updateBigBangArray(0);
		
		service.execute(new Runnable() 
		{
			public void run() 
			{		
				mAnimate4 = true; //enable animation
				int bangPoint = 1;
				int loopCount = 0;
				
				
				while (mAnimate4)
				{		
					if (mPauseMain) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
						}
						continue;
					}
		
					
					// Each active burst gets one step per pass, followed by a short sleep, so a
					// pass lasts longer when more bursts are active.
					for (int i=0; i<NO_BANGS; i++) {
						
						switch (mBigBang[i].getProcessLevel()) {
							//0 = initial setup
							case 1: {
								
								Message msg = new Message();
								msg.arg1 = REFRESH_BIG_BANG_CIRCLE;
								msg.arg2 = i;
								mHandlerThread1.sendMessage(msg);
								try {
									Thread.sleep(16);
								} catch (InterruptedException e) {
									Thread.currentThread().interrupt();
								}
								
								continue;
							
							}
							
							case 2: {
								Message msg = new Message();
								msg.arg1 = PAUSE_BIG_BANG_CIRCLE;
								msg.arg2 = i;
								mHandlerThread1.sendMessage(msg);
								try {
									Thread.sleep(20);
								} catch (InterruptedException e) {
									Thread.currentThread().interrupt();
								}
								
								continue;
							
							}
							
							case 3: {
								Message msg = new Message();
								msg.arg1 = FADE_BIG_BANG_CIRCLE;
								msg.arg2 = i;
								mHandlerThread1.sendMessage(msg);
								try {
									Thread.sleep(30);
								} catch (InterruptedException e) {
									Thread.currentThread().interrupt();
								}
								
								continue;
							}
							
						}
					}
					
					// A new burst is added every 24 passes until slots 1 to 9 are in use; after
					// that each pass asks checkBigBang whether all have finished.
					if (bangPoint < NO_BANGS) {
				        
						loopCount++;
						
						if (loopCount % 24 == 0) {
							
							Message msg = new Message();
							msg.arg1 = ADD_BIG_BANG_CIRCLE;
							msg.arg2 = bangPoint;
							mHandlerThread1.sendMessage(msg);
							
							bangPoint++;
						
						}
							
					}
					
					else { 
						
						Message msg = new Message();
						msg.arg1 = CHECK_BIG_BANG_CIRCLE;
						mHandlerThread1.sendMessage(msg);
						
					}
					
				} //while
				
			} //run
			
		});		
	
	}
	
	protected void startPause() {
		mPauseMain = true;
	}
	
	protected void stopPause() {
		mPauseMain = false;
	}
	
	
	/**
	 * Turns on tap-ring drawing and starts a loop that posts one step per active ring on each
	 * pass.
	 */
	protected void startTouchScreen() {
		
	
		mDrawTouchScreen = true;
		
		service.execute(new Runnable() 
		{
			public void run() 
			{		
				mAnimate5 = true; //enable animation
	
				
				while (mAnimate5)
				{		
					if (mPauseMain) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
						}
						continue;
					}
					
					// Counts the rings in levels 1 to 3; a pass with none ends the loop.
					int count1 = 0;
					
					for (int i=0; i<NO_TOUCH_SCREENS; i++) {
				
						
						switch (mTouchScreenCircle[i].getProcessLevel()) {
							//0 = initial setup
							case 1: {
								count1++;

							    Message msg = new Message();
								msg.arg1 = REFRESH_TOUCH_SCREEN_CIRCLE;
								msg.arg2 = i;
								mHandlerThread1.sendMessage(msg);
								try {
									Thread.sleep(12);
								} catch (InterruptedException e) {
									Thread.currentThread().interrupt();
								}
								continue;
							
							}
							
							case 2: {
								count1++;
								Message msg = new Message();
								msg.arg1 = PAUSE_TOUCH_SCREEN_CIRCLE;
								msg.arg2 = i;
								mHandlerThread1.sendMessage(msg);
								try {
									Thread.sleep(12);
								} catch (InterruptedException e) {
									Thread.currentThread().interrupt();
								}
								
								continue;
							
							}
							
							case 3: {
								count1++;

								Message msg = new Message();
								msg.arg1 = FADE_TOUCH_SCREEN_CIRCLE;
								msg.arg2 = i;
								mHandlerThread1.sendMessage(msg);
								try {
									Thread.sleep(30);
								} catch (InterruptedException e) {
									Thread.currentThread().interrupt();
								}
								
								continue;
							}
							
						}
					}

					if (count1 == 0) {
						mAnimate5 = false;
					}
					
				} //while
				
			} //run
			
		});	
		
	}

	
	/**
	 * Hides the tap rings, while any running touch loop carries on stepping them.
	 */
	protected void stopTouchScreen() {
		mDrawTouchScreen = false;
	}


	/**
	 * Chooses the region from the slot index mod 5 on a 6-by-6 grid: top-left, top-right,
	 * bottom-left, bottom-right, then a 2-by-2 centre block. At a width of 1080, wMod is 180, so
	 * slot 0 gets an x from 180 to 359 and slot 4 from 360 to 719. Random.nextInt needs a positive
	 * bound, so both reduced dimensions must be at least 6 px.
	 */
	private static void updateBigBangArray(int arrayPoint) {
		
		float x, y;
		
		int h = mScreenHeight;
		int w = mScreenWidth; 
		int ah = MyImageMap.getStatusBarHeight() + MyImageMap.getActionBarHeight();
		// The bar heights come off the height again here, on top of the constructor's adjustment.
		h = h - ah;
		
		Random r = new Random();
		
		int hMod = h / 6;
		int wMod = w / 6;
		
		int modPoint = (arrayPoint % 5);
		
		switch (modPoint) {
		
			case 0: {

				x = (wMod) + (r.nextInt(wMod));
				r = new Random();
				y = (hMod) + (r.nextInt(hMod)); 
				break;
			}
			
			case 1: {
				x = (wMod * 4) + (r.nextInt(wMod));
				r = new Random();
				y = (hMod) + (r.nextInt(hMod));
				break;
			
			}
			
			case 2: {
				x = (wMod) + (r.nextInt(wMod));
				r = new Random();
				y = (hMod * 4) + (r.nextInt(hMod));
				break;
			}

			case 3: {
				x = (wMod * 4) + (r.nextInt(wMod));
				r = new Random();
				y = (hMod * 4) + (r.nextInt(hMod));
				break;
			}
			
			case 4: {
				x = (wMod * 2) + (r.nextInt(wMod * 2));
				r = new Random();
				y = (hMod * 2) + (r.nextInt(hMod * 2));
				break;
			}
			
			default: {
				x = 0;
				y = 0;
			}
		}
		
		
		mBigBang[arrayPoint].updateCircle(x, y, 0);
	}
	

	/**
	 * Grows the burst by 1 px; once it reports completed, it moves to the pause level.
	 */
	private void refreshBigBang(int bangPoint) {
		
		mBigBang[bangPoint].setLargeRadius(mBigBang[bangPoint].getRadius() + 1);
		
		if (mBigBang[bangPoint].getCompleted()) {
			mBigBang[bangPoint].setProcessLevel(2);
		}

		refreshCanvas();

	}
	

	/**
	 * The hold ends after 61 steps; since the burst loop sleeps 20 ms after each pause step, the
	 * hold lasts at least 1.22 s.
	 */
	private void pauseBigBang(int bangPoint) {
		
		//hold the circle for a while before fading

		mBigBang[bangPoint].setProcessCount(mBigBang[bangPoint].getProcessCount() + 1);
		
		if (mBigBang[bangPoint].getProcessCount() > 60) {
			mBigBang[bangPoint].setProcessLevel(3);
		}

		
	}
	
	/**
	 * All three tones lose alpha together. The burst reaches level 4 when the third tone stops
	 * changing, which includes the case where its alpha is 0 or 255. Level 4 is final until
	 * updateCircle reuses the slot.
	 */
	private void fadeBigBang(int bangPoint) {
		
		
		boolean fadeComplete = false;
		boolean refreshColor = false;
		
		
		refreshColor = mBigBang[bangPoint].getColor1().incrementAlpha(-1);
		
		if (refreshColor) {
			mBigBang[bangPoint].refreshColor1();
		}
		
		refreshColor = mBigBang[bangPoint].getColor2().incrementAlpha(-1);
		
		if (refreshColor) {
			mBigBang[bangPoint].refreshColor2();
		}
		
		refreshColor = mBigBang[bangPoint].getColor3().incrementAlpha(-1);
		
		if (refreshColor) {
			mBigBang[bangPoint].refreshColor3();
		}
		else {
			fadeComplete = true;
		}
		
		if (fadeComplete) {
			mBigBang[bangPoint].setProcessLevel(4);
		}

		
		refreshCanvas();

	
	}
	
	/**
	 * Ends the burst loop once all 10 bursts are at level 4.
	 */
	private void checkBigBang() {
		
		int counter = 0;
		
		for (int i=0; i<NO_BANGS; i++) {
			if (mBigBang[i].getProcessLevel() > 3) {
				counter++;
			}
		}
		
		if (counter == NO_BANGS) {
			mAnimate4 = false;
		}
		
		
	}
	

	/**
	 * The index is a tap-ring slot; growth works the same way as for a burst.
	 */
	private void refreshTouchScreen(int bangPoint) {
		
		mTouchScreenCircle[bangPoint].setLargeRadius(mTouchScreenCircle[bangPoint].getRadius() + 1);
		
		if (mTouchScreenCircle[bangPoint].getCompleted()) {
			mTouchScreenCircle[bangPoint].setProcessLevel(2);
		}

		refreshCanvas();
	
	}
	

	/**
	 * The hold lasts 61 steps, at least 732 ms with the loop's 12 ms sleep.
	 */
	private void pauseTouchScreen(int bangPoint) {
		
		//hold the circle for a while before fading

		mTouchScreenCircle[bangPoint].setProcessCount(mTouchScreenCircle[bangPoint].getProcessCount() + 1);
		
		if (mTouchScreenCircle[bangPoint].getProcessCount() > 60) {
			mTouchScreenCircle[bangPoint].setProcessLevel(3);
		}

		
	}
	
	
	/**
	 * Ends when the fourth tone stops changing; the slot then returns to level 0 and is hidden, so
	 * onTouchEvent can reuse it.
	 */
	private void fadeTouchScreen(int bangPoint) {
		
		
		boolean fadeComplete = false;
		boolean refreshColor = false;
		
		
		refreshColor = mTouchScreenCircle[bangPoint].getColor1().incrementAlpha(-1);
		
		if (refreshColor) {
			mTouchScreenCircle[bangPoint].refreshColor1();
		}
		
		
		refreshColor = mTouchScreenCircle[bangPoint].getColor2().incrementAlpha(-1);
		
		if (refreshColor) {
			mTouchScreenCircle[bangPoint].refreshColor2();
		}
		
		
		refreshColor = mTouchScreenCircle[bangPoint].getColor3().incrementAlpha(-1);
		
		if (refreshColor) {
			mTouchScreenCircle[bangPoint].refreshColor3();
		}

		
		refreshColor = mTouchScreenCircle[bangPoint].getColor4().incrementAlpha(-1);
		
		if (refreshColor) {
			mTouchScreenCircle[bangPoint].refreshColor4();
		}
		else {
			fadeComplete = true;
		}
		
		
		if (fadeComplete) {
			mTouchScreenCircle[bangPoint].setProcessLevel(0);
			mTouchScreenCircle[bangPoint].setDisplayCircle(false);
		}

		
		refreshCanvas();

	
	}

}
