/*
 * Keeps one preference row per match in a local SQLite table keyed by match id, holding an integer
 * support value and a start time as text. The helper creates the table on first open, and on a
 * version upgrade drops and recreates it, which discards every stored row. The insert and update
 * methods each open the writable database and close it afterwards. The reader returns a
 * MatchPreference left at its default values when no row matches.
 */
package com.evnevo.AndroidApp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	//database
    private static final int database_VERSION = 1; 
    private static final String database_NAME = "MatchPreferenceDB";
    
    //Match Preference table 
    private static final String table_NAME = "MatchPreferenceTB";    
    
    //Columns of Match Preference table
    private static final String match_ID = "matchId"; 
    private static final String team_SUPPORT = "support";
    private static final String match_TIME= "startTime";

    
    //store columns array
    private static final String[] COLUMNS = {match_ID,team_SUPPORT,match_TIME};

    public DBHelper(Context context) {
        super(context, database_NAME, null, database_VERSION);
    }

   @Override
    public void onCreate(SQLiteDatabase db) {
        // Column names are spelled out literally here, so they must stay equal to the constants
        // that the insert, query and update calls use.
        String CREATE_TABLE = "CREATE TABLE " + table_NAME + " ( " +
                "matchId INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "support INTEGER , "+ 
                "startTime TEXT )";
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS "+table_NAME);
        onCreate(db);
    }
    
    //Create the Match preference
    public void createMatchPreference(MatchPreference mp) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(match_ID, mp.getMatchId());
        values.put(team_SUPPORT,mp.getSupport());
        values.put(match_TIME,mp.getStartTime());
        // A failed insert, such as a second row with a matchId already stored, is reported through
        // insert's return value rather than an exception, so the existing row stays unchanged.
        db.insert(table_NAME, null, values);	
        db.close();
    }
    

    // Read the preference according to the matchid     
    public MatchPreference readMatchPreference(long matchid) {    
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(table_NAME, COLUMNS, " "+match_ID+" = ?", new String[] { String.valueOf(matchid) }, null, null, null, null); 
        MatchPreference mp = new MatchPreference();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Columns are read by position in the order of COLUMNS: 0 is the id, 1 support, 2
            // start time.
            mp.setMatchId(cursor.getInt(0));
            mp.setSupport(cursor.getInt(1));
            mp.setStartTime(cursor.getString(2));   	      
        }		
        cursor.close();
        return mp;
    }
    
    // Update the match preference
    public void updateMatchPreference(long matchId,int support) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(team_SUPPORT,support);
        //Update values in the row with the given matchId 
        db.update(table_NAME, values, " "+match_ID+" = "+matchId,null);
        db.close(); 
    }
	
	public void deleteMatchPreference(){
	                     
	} 
	

}
