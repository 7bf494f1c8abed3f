/*
 * Creates, on first open, a SQLite database holding two single-column text tables; the shorter
 * constructors supply version 1 and a null cursor factory, and an upgrade only logs.
 */
package com.galsavan.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galsavan.utils.MyLog;

public class DatabaseHelper_keyword extends SQLiteOpenHelper {
 
  public DatabaseHelper_keyword(Context context, String name, SQLiteDatabase.CursorFactory factory,
          int version) {
      // 必须通过super调用父类的构造函数
      super(context, name, factory, version);
  }
  
  public DatabaseHelper_keyword(Context context, String name) {
      this(context, name, VERSION);
  }
  
  public DatabaseHelper_keyword(Context context, String name, int version) {
      this(context, name, null, version);
  }
  
  @Override
  public void onCreate(SQLiteDatabase db) {
	  // Runs only when the database file does not exist yet, so edits here never reach existing
	  // installs.
	  MyLog.i("sql", "11111");
      //execSQL函数用于执行SQL语句
      db.execSQL("create table user(keyword varchar(20))");
      db.execSQL("create table orderNum(number varchar(20))");
  }
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	  MyLog.i("sql", "22222");
  }
  
  private static final int VERSION = 1;
}
