/*
 * Base for table adapters: a subclass sets DATABASE_TABLE, DATABASE_CREATE and DATABASE_VERSION,
 * then builds a GsnDbHelper, which reads those fields from its outer instance. The helper runs
 * DATABASE_CREATE when the database is first created, and on a version change drops the table and
 * recreates it, so all its rows are lost.
 */
package net.miredex.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public abstract class Adapter {
	
	// Constants
	protected static final String DATABASE_NAME = "miredex.db";

	// Fields
	protected int DATABASE_VERSION;
	public Table DATABASE_TABLE = null;
	protected String DATABASE_CREATE = null;
	protected Context context;
	protected SQLiteDatabase database;
	protected GsnDbHelper helper;

	/**
	 * An inner class, so the outer fields must be set before the database is first opened.
	 */
	public class GsnDbHelper extends SQLiteOpenHelper {
		public GsnDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			if (db != null && DATABASE_CREATE != null) {
				db.execSQL(DATABASE_CREATE);
			}
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (db != null) {
				String message = String.format("Updating from version %s to version %s, all existing data will be destroyed.", oldVersion, newVersion);
				Log.w(GsnDbHelper.class.getSimpleName(), message);
				// DATABASE_TABLE must be set here, since its name is read without a null check.
				db.execSQL(String.format("DROP TABLE IF EXISTS %s", DATABASE_TABLE.getName()));
				onCreate(db);
			}
		}
	}
}
