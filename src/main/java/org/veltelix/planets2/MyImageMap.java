/*
 * Keeps app-wide state in static fields and loads settings tuned to the device from a content
 * provider. onCreate stores the instance and content resolver. It then finds a speed id for this
 * device's manufacturer and model, falling back to parameter 5, and fills a table of sleep
 * milliseconds for that speed. The other static getters and setters carry screen size,
 * orientation, density, bar heights, the current screen and fragment, and a captured date between
 * callers. The provider helpers use mCr and getAvailableMemory uses instance, so all of them need
 * onCreate to have run first.
 */
package org.veltelix.planets2;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import java.util.Calendar;
import java.util.Date;

public class MyImageMap extends Application {
	private static final String TAG = MyImageMap.class.getSimpleName();
	private static MyImageMap instance;
	private static ContentResolver mCr;
	
	private static boolean mLandscape;
	private static boolean mTouchScreen;
	/**
	 * Stays 1 until setDensity rounds a float scale, for example 2.75 becomes 3.
	 */
	private static int mDensity = 1;
	private static int mActionBarHeightL;
	private static int mActionBarHeightP;
	private static int mStatusBarHeight;
	private static int screenHeight;
	private static int screenWidth;
	private static int screenWidthDp;
	private static int screenHeightDp;
	private static Calendar mToday;
	private static String mScreenId;
	private static int mFragmentId;
	private static int mCurrentScreenNo;
	private static String mManufacturer;
	private static String mModel;
	private static int mSpeedId;
	/**
	 * Indexed by sleepId with 20 slots, so sleep ids must fall in 0..19. Slots with no row for the
	 * current speed stay 0.
	 */
	private static int[] mSpeedMSeconds;

	@Override
    public void onCreate() {
          super.onCreate();
          instance = this;
          mCr = getApplicationContext().getContentResolver();
          mLandscape = false;
          mTouchScreen = false;
          mScreenId = DataContentProvider.P_DEFAULT_SCREEN_NO;
          mFragmentId = DataContentProvider.P_DEFAULT_FRAGMENT;
    	  mManufacturer = Build.MANUFACTURER;
    	  mModel = Build.MODEL;
          // getModel sets mSpeedId, which getSpeedMSeconds filters on, so this call must come
          // first and the array must exist before it is filled.
          getModel();
          mSpeedMSeconds = new int[20];
    	  getSpeedMSeconds();
    }
	
	public static String getCurrentScreenId() {
		return mScreenId;
	}

	public static int getCurrentFragmentId() {
		return mFragmentId;
	}

	public static void setCurrentScreenId(String screenId, int fragmentId) {
		mScreenId = screenId;
		mFragmentId = fragmentId;
	}

	public static int getCurrentScreenNo() {
		return mCurrentScreenNo;
	}

	public static void setCurrentScreenNo(int currentScreenNo) {
		mCurrentScreenNo = currentScreenNo;
	}

	/**
	 * Returns the value of the last matching row, or null when no row matches or the query returns
	 * no cursor.
	 */
	public static String getParameter(int argParamId){

		String paramValue = null;
		Cursor c = null;

        String[] columns = {"parameterId","parameterValue"};

		String where = "parameterId = " + argParamId;

		c =mCr.query(DataContentProvider.PARAM_CONTENT_URI, columns, where, null, null);

		if(c != null){
			//loop records here
			while (c.moveToNext()) {
				paramValue = c.getString(1);
			}

			//close cursor
			c.close();
		}

		return paramValue;

	}
	
	/**
	 * Sets mSpeedId rather than returning a model; if several rows match, the last one wins.
	 */
	public static void getModel() {

	  	  Cursor c = null;
	
	  	  int speedId = 0;
  	  	
	      String[] columns = {"speedId"};

	      String where = "manufacturer = \"" + mManufacturer + "\" AND model = \"" + mModel + "\"";

	  	  c = mCr.query(DataContentProvider.MODEL_CONTENT_URI, columns, where, null, null);

	  	  if(c != null){
		  		//loop records here
		  		while (c.moveToNext()) {
		  			speedId = c.getInt(0);
		  		}
		  		//close cursor
		  		c.close();
		  	  }
	  	  
	  	  // A missing row and a stored speedId of 0 both fall back to parameter 5.
	  	  // Integer.parseInt throws NumberFormatException if that parameter is absent (null) or
	  	  // not numeric.
	  	  if (speedId == 0) {
	  		  //Get the default speed
	  		  speedId = Integer.parseInt(getParameter(5));
	  	  }
	  	  mSpeedId = speedId;
	  	  
	}

	/**
	 * Each row sets one slot of mSpeedMSeconds. For example, a row with sleepId 3 and
	 * sleepMSeconds 40 makes getSpeed(3) return 40. A sleepId outside 0..19 would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void getSpeedMSeconds() {
	  	
		Cursor c = null;
	  	
	  	  int sleepId = 0;
	  	  int sleepMSeconds = 0;
	  	  
	      String[] columns = {"sleepId","sleepMSeconds"};

	      String where = "speedId = " + mSpeedId;

	  	  c = mCr.query(DataContentProvider.SLEEP_CONTENT_URI, columns, where, null, null);
	
	  	  if(c != null){
	  		//loop records here
	  		while (c.moveToNext()) {
	  			sleepId = c.getInt(0);
	  			sleepMSeconds = c.getInt(1);
	  			mSpeedMSeconds[sleepId] = sleepMSeconds;
	  		}
	  		//close cursor
	  		c.close();
	  	  }
		
	}

	/**
	 * Returns 0 for a sleep id that had no row for the current speed id.
	 */
	public static int getSpeed(int sleepId) {
  	  return mSpeedMSeconds[sleepId];
	}
	
	/**
	 * Returns the provider's count of updated rows, so 0 means no parameter had that id.
	 */
	public static int updateParameter(int argParamId, String argParamValue){
		
		int result = 0;
		
		ContentValues values = new ContentValues();
		values.put("parameterValue", argParamValue);

		String where = "parameterId = " + argParamId;
		
		result = mCr.update(DataContentProvider.PARAM_CONTENT_URI, values , where, null);
		
		return result;
	}

    protected static ActivityManager.MemoryInfo getAvailableMemory() {

        ActivityManager activityManager = (ActivityManager) instance.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

	protected static boolean getLandscape() {
		return mLandscape;
	}

	protected static boolean getTouchScreen() {
		return mTouchScreen;
	}

	protected static void setTouchScreen(boolean touch) {
		mTouchScreen = touch;
	}

	protected static void setDensity(float d) {
		mDensity = Math.round(d);
	}

	protected static int getDensity() {
		return mDensity;
	}

	/**
	 * The first argument is the portrait height and the second is the landscape height.
	 */
	protected static void setActionBarHeight(int height, int landscape) {
		mActionBarHeightP = height;
		mActionBarHeightL = landscape;
	}

	/**
	 * Chooses a height from the orientation flag last passed to setScreenDimensions.
	 */
	protected static int getActionBarHeight() {
		if(getLandscape()) {
			return mActionBarHeightL;
		}
		else {
			return mActionBarHeightP;
		}		
	}

	protected static void setStatusBarHeight(int height) {
		mStatusBarHeight = height;
	}

	protected static int getStatusBarHeight() {
		return mStatusBarHeight;
	}

	protected static void setScreenDimensions(int width, int height, boolean landscape) {
		screenWidth = width;
		screenHeight = height;
		mLandscape = landscape;
	}

	protected static void setScreenDpDimensions(int widthDp, int heightDp) {
		screenWidthDp = widthDp;
		screenHeightDp = heightDp;
	}

	protected static int getScreenWidth() {
		return screenWidth;
	}

	protected static int getScreenHeight() {
		return screenHeight;
	}

	protected static void setDateTime() {
		mToday = Calendar.getInstance();
	}

	/**
	 * mToday starts null, so setDateTime must be called first. The date stays fixed at that moment
	 * until setDateTime is called again.
	 */
	protected static Date getDateTime() {
		return mToday.getTime();
	}

	/**
	 * Reads the clock on every call, unlike getDateTime.
	 */
	protected static Date getCurrentDateTime() {
		return Calendar.getInstance().getTime();
	}
	
}
