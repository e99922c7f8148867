/*
 * Serves three SQLite tables, params, sleep and models, through a content provider. On first open
 * they are created and filled from string-array resources whose rows are split on '|', and a
 * separator parameter row is added. Raising the version drops and rebuilds all three tables from
 * those resources. Queries reach whichever table the URI matches. Delete and update act only on
 * params and notify observers of the URI, while insert returns null and getType throws.
 */
package org.veltelix.planets2;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class DataContentProvider extends ContentProvider {
	
	private static final String TAG = "DataContentProvider";
	private static final String AUTHORITY = "content://org.veltelix.planets/DataContentProvider";

	private static final String DATABASE_NAME = "planets2";
	/**
	 * Changing this number makes SQLiteOpenHelper call onUpgrade on existing installs, which
	 * discards stored parameter changes and reseeds every table.
	 */
	private static final int DATABASE_VERSION = 40;
	
	private DbHelper dbHelper;
	
    public static final String PARAM_TABLE = "params";
    private static final String PARAM_TABLE_CREATE 
    		= "create table params " + "(_id integer primary key autoincrement, " +
    		"parameterId integer, " + "parameterValue text, " + "parameterDesc text );";
    public static final String C_PARAMETER_ID = "parameterId";
    public static final String C_PARAMETER_VALUE = "parameterValue";
    public static final String C_PARAMETER_DESC = "parameterDesc";
    /**
     * Its path "params" matches the matcher entry, so this URI routes to the params table.
     */
    public static final Uri PARAM_CONTENT_URI = Uri.parse(
    		"content://org.veltelix.planets2.DataContentProvider/params");
    public static final String GET_PARAM_ORDER_BY = " parameterId ASC ";
    
    public static final String SLEEP_TABLE = "sleep";
    private static final String SLEEP_TABLE_CREATE 
    		= "create table sleep " +
    				"(_id integer primary key autoincrement, " +
    				"speedId integer, "+ "sleepId integer, " +
    				"sleepMSeconds integer );";
    public static final String C_SPEED_ID = "speedId";
    public static final String C_SLEEP_ID = "sleepId";
    public static final String C_SLEEP_MSECONDS = "sleepMSeconds";
    public static final Uri SLEEP_CONTENT_URI = Uri.parse(
    		"content://org.veltelix.planets2.DataContentProvider/sleep");

    public static final String MODEL_TABLE = "models";
    private static final String MODEL_TABLE_CREATE 
    		= "create table models " +
    				"(_id integer primary key autoincrement, " +
    				"modelId integer, "+ "speedId integer, " +
    				"manufacturer text, " + "model text );";
    public static final String C_MODEL_ID = "modelId";
    public static final String C_MANUFACTURER = "manufacturer";
    public static final String C_MODEL = "model";
    /**
     * The path is "model", singular, which is what the matcher registers, even though the table is
     * named "models".
     */
    public static final Uri MODEL_CONTENT_URI = Uri.parse(
    		"content://org.veltelix.planets2.DataContentProvider/model");

	/**
	 * Match codes the UriMatcher returns; any other path yields UriMatcher.NO_MATCH, which none of
	 * the switch statements handle.
	 */
	private static final int PARAMS = 6;
	private static final int MODEL = 4;
	private static final int SLEEP = 5;
	private static final UriMatcher uriMatcher;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		// Add URIs.
		uriMatcher.addURI(
				"org.veltelix.planets2.DataContentProvider", 
				"params", PARAMS);
		uriMatcher.addURI(
				"org.veltelix.planets2.DataContentProvider", 
				"model", MODEL);
		uriMatcher.addURI(
				"org.veltelix.planets2.DataContentProvider", 
				"sleep", SLEEP);
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper; the database is opened on the first getReadableDatabase or
		// getWritableDatabase call, which is when DbHelper.onCreate or onUpgrade runs.
		dbHelper = new DbHelper(getContext());

		return true;
	}	// end method - onCreate()

	/**
	 * An inner class, so populateTables can be called on the provider; it keeps the context so the
	 * seed resources can be read while the tables are created.
	 */
	public class DbHelper extends SQLiteOpenHelper {
		Context mContext;
		
		public DbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.mContext = context;
		}	// end constructor

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Only SQLException is caught and printed, so a failed statement leaves whatever was
			// built and opening continues; a malformed resource row throws a parse or index
			// exception that is not caught here.
			try {
				db.execSQL(PARAM_TABLE_CREATE);
				db.execSQL(SLEEP_TABLE_CREATE);
				db.execSQL(MODEL_TABLE_CREATE);
				
				populateTables(db, mContext);
			}	// populate db tables - parameters, models and sleep times
			catch (SQLException e) {
				e.printStackTrace();
			}	// SQLException
		}	// end onCreate() for database

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops all three tables whatever the old version, then rebuilds them through
			// onCreate, so rows changed through update revert to the resource values.
			db.execSQL("DROP TABLE IF EXISTS " + PARAM_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + SLEEP_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + MODEL_TABLE);

			onCreate(db);
		}	// end onUpgrade() for database
	}	// end internal helper class - DbHelper

	protected static final String P_DEFAULT_SCREEN_NO = "4";
	protected static final int P_DEFAULT_FRAGMENT = 1;
	protected static final int P_DEFAULT_MODEL_ID = 5;
	/**
	 * The parameter id of the separator row that populateTables inserts.
	 */
	protected static final int P_SEPARATOR = 11;
	
	/**
	 * Fills params first, then the separator row, then models, then sleep; each string-array entry
	 * becomes one row.
	 */
	void populateTables(SQLiteDatabase db, Context context) {
		Resources resources = context.getResources();
		final String P_DATA_SPLIT = "|";
		String[] rows;
		
		// Populate Parameters table
		rows = resources.getStringArray(R.array.parameters);
		for (int i = 0; i < rows.length; i++) {
			populateParameters(db, rows[i], P_DATA_SPLIT);
		}	// end for(parameters)
		
		// Add a parameter row for the data separator
		ContentValues values = new ContentValues();
		// Appended after the resource parameters with value "|" and parameter id P_SEPARATOR,
		// which is 11.
		values.put(C_PARAMETER_ID, P_SEPARATOR); 
		values.put(C_PARAMETER_VALUE, "|");
		values.put(C_PARAMETER_DESC, "Separator");
		db.insert(PARAM_TABLE, null, values);
		values.clear();

		// Populate Models Table
		rows = resources.getStringArray(R.array.models);
		for (int i = 0; i < rows.length; i++) {
			populateModels(db, rows[i], P_DATA_SPLIT);
		}	// end for(models)

		// Populate Sleep Table
		values.clear();
		rows = resources.getStringArray(R.array.sleep);
		for (int i = 0; i < rows.length; i++) {
			populateSleep(db, rows[i], P_DATA_SPLIT);
		}	// end for(sleep)
		values.clear();
	}	// end method populateTables()
	
	private long populateParameters(SQLiteDatabase db, 
			String dataIn, String dataSplit) {
		
		// Expects "id|value|desc": "7|12|Delay" gives id 7, value "12" and description "Delay";
		// the description takes the rest of the string, so later '|' characters stay in it. A row
		// without both delimiters throws StringIndexOutOfBoundsException, and a non-numeric id
		// throws NumberFormatException.
		int delim1 = dataIn.indexOf(dataSplit);
		int paramID = Integer.parseInt(dataIn.substring(0, delim1));
		int delim2 = dataIn.indexOf(dataSplit, delim1 + 1);
		String paramvalue = dataIn.substring(delim1 + 1, delim2);
		String paramDesc = dataIn.substring(delim2 + 1);
		
		ContentValues values = new ContentValues();
		values.put(C_PARAMETER_ID, paramID); 
		values.put(C_PARAMETER_VALUE, paramvalue);
		values.put(C_PARAMETER_DESC, paramDesc);
		
		// insert returns the new row id or -1 on failure; populateTables ignores the result.
		long rc = db.insert(PARAM_TABLE, null, values);
		values.clear();
		
		return rc;
	}	// end method populateParameters()
	
	private long populateModels(SQLiteDatabase db, 
			String dataIn, String dataSplit) {
		
		// Expects "modelId|speedId|manufacturer|model": "5|2|MakeA|M1" gives 5, 2, "MakeA" and
		// "M1", with the model name taking the rest of the string.
		int delim1 = dataIn.indexOf(dataSplit);
		int modelID = Integer.parseInt(dataIn.substring(0, delim1));
		
		int delim2 = dataIn.indexOf(dataSplit, delim1 + 1);
		int speedID = Integer.parseInt(dataIn.substring(delim1 + 1, delim2));

		int delim3 = dataIn.indexOf(dataSplit, delim2 + 1);
		String make = dataIn.substring(delim2 + 1, delim3);
		String model = dataIn.substring(delim3 + 1);
		
		ContentValues values = new ContentValues();
		values.put(C_MODEL_ID, modelID); 
		values.put(C_SPEED_ID, speedID);
		values.put(C_MANUFACTURER, make);
		values.put(C_MODEL, model);
		
		long rc = db.insert(MODEL_TABLE, null, values);
		
		return rc;
	}	// end method - populateModels()
	
	private long populateSleep(SQLiteDatabase db, 
			String dataIn, String dataSplit) {
		
		// Expects "speedId|sleepId|milliseconds": "2|3|40" gives 2, 3 and "40". The milliseconds
		// stay text, and the integer column affinity stores numeric text as an integer.
		int delim1 = dataIn.indexOf(dataSplit);
		int speedID = Integer.parseInt(dataIn.substring(0, delim1));
		
		int delim2 = dataIn.indexOf(dataSplit, delim1 + 1);
		int sleepID = Integer.parseInt(dataIn.substring(delim1 + 1, delim2));
		
		String sleepMSeconds = dataIn.substring(delim2 + 1);
		
		ContentValues values = new ContentValues();
		values.put(C_SPEED_ID, speedID); 
		values.put(C_SLEEP_ID, sleepID);
		values.put(C_SLEEP_MSECONDS, sleepMSeconds);
		
		long rc = db.insert(SLEEP_TABLE, null, values);
		
		return rc;
	}	// end method - populateSleep()
	
	@Override
	public Cursor query(Uri uri, String[] projection, String where, 
			String[] whereArgs, String sortOrder) {
		
		Cursor results = null;

		// sortOrder (for params, for example GET_PARAM_ORDER_BY) is passed on to the query.
		switch (uriMatcher.match(uri)) {
		case PARAMS:
			results = getParams(projection, where, whereArgs, sortOrder);
			break;
		case SLEEP:
			results = getSleep(projection, where, whereArgs, sortOrder);
			break;
		case MODEL:
			results = getModel(projection, where, whereArgs, sortOrder);
			break;
		}

		return results;
	} 	// end SELECT

	public Cursor getParams(String[] projection, String where, String[] whereArgs, String sortOrder) {
		// Each getter opens the readable database, names its single table and passes the caller's
		// projection, filter and sort with no grouping or having; the caller owns the returned
		// cursor.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(PARAM_TABLE);

		Cursor c = qb.query(db, projection, where, whereArgs, null, null, sortOrder);

		return c;
	}	// end SELECT - parameters

	public Cursor getModel(String[] projection, String where, String[] whereArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(MODEL_TABLE);

		Cursor c = qb.query(db, projection, where, whereArgs, null, null, sortOrder);

		return c;
	}	// end SELECT - model

	public Cursor getSleep(String[] projection, String where, String[] whereArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(SLEEP_TABLE);

		Cursor c = qb.query(db, projection, where, whereArgs, null, null, sortOrder);

		return c;
	}	// end SELECT - sleep

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		int count = 0;

		// Only the params URI deletes anything; sleep, model and unmatched URIs return 0 without
		// touching the database.
		switch (uriMatcher.match(uri)) {
		case PARAMS:
			count = deleteParams(uri, where, whereArgs);
			break;
		}

		return count;
	}

	/**
	 * Deletes the params rows that the caller's where clause picks; a null where deletes every row.
	 */
	public int deleteParams(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		int count = db.delete(PARAM_TABLE, where, whereArgs);

		// Observers are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, 
			String[] whereArgs) {
		
		int count = 0;

		// Like delete, only params is writable here; other URIs report 0 rows changed.
		switch (uriMatcher.match(uri)) {
		case PARAMS:
			count = updateParam(uri, values, where, whereArgs);
			break;
		}	// end switch(uri)

		return count;
	}	// end UPDATE

	public int updateParam(Uri uri, ContentValues values, 
			String where, String[] whereArgs) {
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// With CONFLICT_IGNORE a row that would break a constraint is skipped instead of failing
		// the statement, and count covers only rows actually changed, so observers hear of a
		// change only when one happened.
		int count = db.updateWithOnConflict(
				PARAM_TABLE, values, where, whereArgs, 
				SQLiteDatabase.CONFLICT_IGNORE);

		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}

		return count;
	}	// end method - updateParam()

	@Override
	public String getType(Uri uri) {
		// The params case only breaks out of the switch, so every URI, params included, ends at
		// the throw.
		switch (uriMatcher.match(uri)) {
		case PARAMS:
			break;
		}

		throw new IllegalArgumentException("Unsupported URI: " + uri);
	}	// end method - getType()

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}	// inserts are not supported

}	// end class DataContentProvider
