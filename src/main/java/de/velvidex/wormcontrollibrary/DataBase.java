/*
 * Keeps one high score per game id in a SQLite table, seeded at creation with zero scores. Each
 * read or write opens the writable database, stores the handle in a field, runs one query or
 * update and closes it again, so open must come before getDatabase or close. onUpgrade drops the
 * table and reseeds it, which loses any stored scores.
 */
package de.velvidex.wormcontrollibrary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataBase extends SQLiteOpenHelper {

	private SQLiteDatabase database;
	  private static final String DATABASE_NAME = "hiscores.db";
	  private static final int DATABASE_VERSION = 1;

	  // Database creation sql statement
	  private static final String DATABASE_CREATE = "create table tb_hiscores (gameid integer primary key, hiscore integer not null);";

	  public DataBase(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	  }
	  
	  @Override
	  public void onCreate(SQLiteDatabase newDatabase) {
  	      Log.d("DB", String.format("Creating tables"));
	    newDatabase.execSQL(DATABASE_CREATE);
	    ContentValues newValues = new ContentValues();
	    // The loop runs for i from 0 to 98, giving 99 rows; ids of 99 or more have no row.
	    for (int i=0; i < 99; i++)
	    {
    	    newValues.clear();
    	    newValues.put("gameid", i);
    	    newValues.put("hiscore", 0);
    	    newDatabase.insert("tb_hiscores", null, newValues);	    	
	    }
	  }

	  @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    // Wird nur für neue Versionen ausgeführt
	    db.execSQL("DROP TABLE IF EXISTS tb_hiscores");
	    onCreate(db);
	  }
	  
	  /**
	   * Datenbank öffen
	   * 
	   */
	  public void open() throws SQLException
	  {
		// On first use, getWritableDatabase creates hiscores.db and runs onCreate, which seeds the
		// table.
		database = this.getWritableDatabase();
	  }
	  
	  /**
	   * 
	   * Datenbank schließen
	   * 
	   */
	  @Override
	  public void close()
	  {
	     database.close();
	  }
	  
	  /**
	   * 
	   * @return SQLDatabase um direkt z.B. ein Query ausführen zu können
	   */
	  public SQLiteDatabase getDatabase() {
          return this.database;
      }
	  
	  /**
	   * 
	   * @param gameID
	   * @return hiscore für angegebene gameID
	   */
	  public int dbGetHiscore(int gameID)
	  {
	      // This stays -1 when no row matches gameID, for example id 99.
	      int retValue = -1;
		  open();
		  
		  String[] cols = new String[] { "hiscore" };
		  Cursor cur = this.getDatabase().query("tb_hiscores", cols, String.format("gameid=%d", gameID), null, null, null, null);
          cur.moveToFirst();
          // The loop acts as an if: it reads the first row and then breaks.
          while (!cur.isAfterLast()) {
        	  retValue = cur.getInt(0);
              break;
          }
          cur.close();
		  close();
		  return retValue;
	  }
	  
	  /**
	   * 
	   * @param gameID
	   * @param hiScore
	   */
	  public boolean dbSetHiscore(int gameID, int hiScore)
	  {
          open();
	      ContentValues newValues = new ContentValues();
	      newValues.put("hiscore", hiScore);
	      // Only an existing row is changed; for an id without a row nothing is written. The
	      // update count is not checked and true is returned regardless.
	      getDatabase().update("tb_hiscores", newValues, String.format("gameid=%d", gameID), null);
		  close();
	      return true;
	  }

	  /**
	   * Replaces the handle that getDatabase and close use, until the next open overwrites it.
	   */
	  public void setDatabase(SQLiteDatabase database) {
		  this.database = database;
	  }
	
}
