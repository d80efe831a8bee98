/*
 * Opens the app's local SQLite database and, on first creation, builds four tables and fills
 * _capital_table from the capital.txt asset. That asset is read whole into one string and parsed
 * as a JSON array of objects whose "capital" and "c" keys become the _capital and _car_no columns.
 * On a version change, onUpgrade rebuilds _capital_table through a temporary copy that keeps its
 * three columns, then creates gps_data and ec_data where they are absent. The schema version comes
 * from PrivinceCapitalDBOper.DB_VERSION.
 */
package com.lanvofen.android.ym.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivinceCapitalDatabase extends SQLiteOpenHelper {

	public Context context;
	
	public static int m_refNums = 0;

	public PrivinceCapitalDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory) {
		// Raising PrivinceCapitalDBOper.DB_VERSION above the version stored in the database file
		// makes the helper run onUpgrade on the next open.
		super(context, name, factory, PrivinceCapitalDBOper.DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS _capital_table (_id INTEGER PRIMARY KEY,_capital TEXT,_car_no TEXT)";
		db.execSQL(sql);

		String sql1 = "CREATE TABLE IF NOT EXISTS _alert_table (_id INTEGER PRIMARY KEY,_cnt INTEGER,_ci INTEGER,_cs INTEGER,"
				+ "_server_cs INTEGER,_eventid INTEGER,_userid TEXT,_sn TEXT,_insert_time TEXT)";
		db.execSQL(sql1);
		
		String gpsSql = "CREATE TABLE IF NOT EXISTS gps_data (_id INTEGER PRIMARY KEY,content TEXT)";
		db.execSQL(gpsSql);
		
		String ecSql = "CREATE TABLE IF NOT EXISTS ec_data (_id INTEGER PRIMARY KEY,num TEXT,name TEXT,phone TEXT,rs TEXT)";
		db.execSQL(ecSql);
		
		// Default rows go into the same database handle that onCreate received, right after
		// _capital_table exists.
		insertDefaultData(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "";
		// Renaming before recreating keeps the existing rows; the INSERT below names _id, _capital
		// and _car_no, so only those three columns carry over before the copy is dropped.
		sql = String.format("ALTER TABLE _capital_table RENAME TO _temp__capital_table");
		db.execSQL(sql);
		sql = "CREATE TABLE IF NOT EXISTS _capital_table (_id INTEGER PRIMARY KEY,_capital TEXT,_car_no TEXT)";
		db.execSQL(sql);
		sql = "INSERT INTO _capital_table SELECT _id,_capital,_car_no FROM _temp__capital_table";
		db.execSQL(sql);
		sql = String.format("DROP TABLE IF EXISTS _temp__capital_table");
		db.execSQL(sql);
		
		// With IF NOT EXISTS, these statements do nothing where the tables are already present and
		// create them where they are absent.
		String gpsSql = "CREATE TABLE IF NOT EXISTS gps_data (_id INTEGER PRIMARY KEY,content TEXT)";
		db.execSQL(gpsSql);
		
		String ecSql = "CREATE TABLE IF NOT EXISTS ec_data (_id INTEGER PRIMARY KEY,num TEXT,name TEXT,phone TEXT,rs TEXT)";
		db.execSQL(ecSql);
	}

	private void insertDefaultData(SQLiteDatabase db){
		// The asset's lines are joined with no separator, so a JSON value that spans a line break
		// loses that break; on a read failure this returns null instead of text.
		String json = getFromAssets(context, "capital.txt");
		try {
			JSONArray array = new JSONArray(json);
			for(int i=0;i<array.length();i++){
				JSONObject obj = array.getJSONObject(i);
				String capital = obj.getString("capital");
				// The JSON key "c" supplies the value stored in the _car_no column.
				String carNo = obj.getString("c");
				db.insert("_capital_table", null, getCapitalValues(capital,carNo));	
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public String getFromAssets(Context context,String fileName){ 
		// An empty asset yields "", while any exception while opening or reading replaces the
		// result with null.
		String result="";
		try { 
			InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader); 
			String line=""; 
			// readLine strips line terminators, so for example lines "[{" and "}]" become "[{}]".
			while((line = bufReader.readLine()) != null) 
				result += line; 
			bufReader.close();
			inputReader.close();
		} catch (Exception e) { 
		e.printStackTrace(); 
		result = null;
		}
		return result; 
	} 
	/**
	 * _id is left out, so SQLite assigns it as the INTEGER PRIMARY KEY.
	 */
	private ContentValues getCapitalValues(String capital, String carNo) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("_capital", capital);
		initialValues.put("_car_no", carNo);
		return initialValues;
	}


}
