/*
 * Creates, on first open, a SQLite database with a single cart table of two int columns and one
 * text column; the shorter constructors default to version 1 and a null cursor factory.
 */
package com.galsavan.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper_local_cart extends SQLiteOpenHelper {
 
  public DatabaseHelper_local_cart(Context context, String name, SQLiteDatabase.CursorFactory factory,
          int version) {
      // 必须通过super调用父类的构造函数
      super(context, name, factory, version);
  }
  
  public DatabaseHelper_local_cart(Context context, String name) {
      this(context, name, VERSION);
  }
  
  public DatabaseHelper_local_cart(Context context, String name, int version) {
      this(context, name, null, version);
  }
  
  @Override
  public void onCreate(SQLiteDatabase db) {
      //execSQL函数用于执行SQL语句
      db.execSQL("create table cart(goodsid int(20),peisongleixingString varchar(20),number int(20))");
  }
  /**
   * Empty, so a version bump neither migrates nor recreates the cart table.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }
  
  private static final int VERSION = 1;
}
