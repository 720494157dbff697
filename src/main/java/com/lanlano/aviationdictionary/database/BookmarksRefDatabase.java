/*
 * Keeps bookmark references in a SQLite table, one row per bookmarked item holding the item's id,
 * the name of the table that item belongs to, and a bookmarked-date string. The constructor opens
 * one writable connection, so the database is created or upgraded as soon as the helper is built,
 * and every query and change method reuses that connection.
 */
package com.lanlano.aviationdictionary.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BookmarksRefDatabase extends SQLiteOpenHelper {
  private static final int DATABASE_VERSION = 1;
  public static final String DATABASE_NAME = "bookmarks_ref";
  public static final String KEY_TABLE = "bookmarks_ref";
  private static final String TABLE = "refs";
  private static final String KEY_ID = "_id";
  public static final String KEY_ITEM_ID = "item_id";
  public static final String KEY_BOOKMARKED_DATE = "bookmarked_date";

  /**
   * Opened once in the constructor and never closed here.
   */
  private final SQLiteDatabase mDb;

  public BookmarksRefDatabase(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
    mDb = getWritableDatabase();
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE " + TABLE +
            "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_ITEM_ID + " INTEGER," +
            KEY_TABLE + " TEXT," +
            KEY_BOOKMARKED_DATE + " TEXT)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Any version change discards every stored reference and rebuilds an empty table.
    db.execSQL("DROP TABLE IF EXISTS " + TABLE);
    onCreate(db);
  }

  public Cursor fetchAllRefs(){
   // Rows come back grouped by source table name, in ascending text order.
   return mDb.query(TABLE, new String[] {KEY_ID, KEY_ITEM_ID, KEY_TABLE, KEY_BOOKMARKED_DATE},
            null, null,
            null, null, KEY_TABLE + " ASC");
  }

  public boolean addRef(int itemId, String tableName, String bookmarkedDate){
    ContentValues values = new ContentValues();
    values.put(KEY_ITEM_ID, itemId);
    values.put(KEY_TABLE, tableName);
    values.put(KEY_BOOKMARKED_DATE, bookmarkedDate);
    // SQLite insert returns -1 on failure, so true means a row was added.
    return mDb.insert(TABLE, null, values) != -1;
  }

  public boolean deleteRef(int itemId, String table){
    // Matches on item_id, not _id, within the item's table: ids repeat across tables.
    return mDb.delete(TABLE, KEY_ITEM_ID + " = " +itemId + " AND " + KEY_TABLE + " = ?", new String[] {table}) > 0;
  }

  /**
   * Removes every reference that points into the given table, and returns false when there were
   * none.
   */
  public boolean deleteRef(String table){
    return mDb.delete(TABLE, KEY_TABLE + " = ?", new String[] {table}) > 0;
  }

}
