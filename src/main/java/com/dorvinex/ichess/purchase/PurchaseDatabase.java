/*
 * Stores owned product ids in a local SQLite database named purchase.db, version 1. The
 * constructor opens it writable at once, so each instance must be closed. The purchased table rows
 * get quantity 1 on insert and are removed by id. The history table is created but only dropped
 * and recreated here.
 */
package com.dorvinex.ichess.purchase;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.dorvinex.ichess.ui.store.StoreParentActivity;

public class PurchaseDatabase
{
  private static final String[] COLUMNS = { "_id", "quantity" };
  private SQLiteDatabase database;
  private DatabaseHelper helper;
  
  public PurchaseDatabase(Context context)
  {
    this.helper = new DatabaseHelper(context);
    // Opening here means every instance holds a database handle until close is called.
    this.database = this.helper.getWritableDatabase();
  }
  
  private class DatabaseHelper extends SQLiteOpenHelper
  {
    public DatabaseHelper(Context context) {
      super(context, "purchase.db", null, 1);
    }
    
    private void createTables(SQLiteDatabase db) {
      db.execSQL("CREATE TABLE history(_id TEXT PRIMARY KEY, state INTEGER, productId TEXT, developerPayload TEXT, purchaseTime INTEGER)");
      db.execSQL("CREATE TABLE purchased(_id TEXT PRIMARY KEY, quantity INTEGER)");
    }
    
    @Override
	public void onCreate(SQLiteDatabase db) {
      createTables(db);
    }
    
    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // Target version 1 keeps existing tables; any other target drops both tables and recreates
      // them, losing all stored purchases.
      if (newVersion == 1) {
        return;
      }
      
      db.execSQL("DROP TABLE IF EXISTS history");
      db.execSQL("DROP TABLE IF EXISTS purchased");
      createTables(db);
    }
  }
  
  public void close() {
    this.helper.close();
  }
  
  public void removePurchased(String[] skuList) {
    // Each array element is bound to the single placeholder in the where clause.
    this.database.delete("purchased", "_id=?", skuList);
  }
  
  /**
   * The caller owns the returned cursor over every purchased row and must finish with it before
   * close.
   */
  public Cursor getPurchased() {
    Cursor cursor = this.database.query(
        "purchased",
        COLUMNS,
        null,
        null,
        null,
        null,
        null);
    
    return cursor;
  }
  
  public void addPurchased(String[] skuList) {
    try {
      // Each id is inserted with quantity 1; since _id is the primary key, a duplicate throws, and
      // the catch ends the loop, so ids after it are not inserted.
      SQLiteStatement insertStatement = this.database.compileStatement("INSERT INTO purchased VALUES (?,1)");
      
      for (int i = 0; i < skuList.length; ++i)
      {
        String sku = skuList[i];
        StoreParentActivity.passThrough(sku);
        insertStatement.bindString(1, sku);
        insertStatement.executeInsert();
      }
    }
    catch (SQLException e) {
      Log.w("PurchaseDatabase", "SQLiteException " + e.getMessage());
    }
  }
}
