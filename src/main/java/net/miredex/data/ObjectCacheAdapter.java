package net.miredex.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import java.util.Date;

import net.miredex.entities.NetworkBase;

public class ObjectCacheAdapter extends Adapter {
	public ObjectCacheAdapter(Context context) {
		this.context = context;
		DATABASE_TABLE = Tables.ObjectCache;
		// The table's string form is used as its create SQL.
		this.DATABASE_CREATE = DATABASE_TABLE.toString();
		this.DATABASE_VERSION = DATABASE_TABLE.getVersion();
		this.helper = new GsnDbHelper(this.context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/** Open the connection to the database. */
	public ObjectCacheAdapter open() throws SQLException {
		this.database = this.helper.getWritableDatabase();
		return this;
	}
	
	/** Close the connection to the database. */
	public void close() {
		if (this.database != null) {
			this.database.close();
		}
	}

	/** Returns the {@link ObjectCache} for the provided objectKey. */
	public ObjectCache getObjectCache(String objectKey) {
		ObjectCache value = null;
		
		if (objectKey != null) {
			String where = DATABASE_TABLE.getWhere();
			String[] whereArgs = {objectKey};
			Cursor result = this.database.query(DATABASE_TABLE.getName(), DATABASE_TABLE.getColumnNames(), where, whereArgs, null, null, null);
			if (result.moveToFirst()) {
				value = new ObjectCache(result);
			}
			// Only the first matching row is read.
			result.close();
		}
		
		return value;
	}
	
	/** Save the network base object.
	 *  Automatically creates a {@link ObjectCache} object with the {@link NetworkBase} object's data for saving in the database.
	 * @param object The {@link NetworkBase} object.. */
	public boolean save(NetworkBase object) {
		boolean did = false;
		if (object == null) {
			return did;
		}
		
		// Check if the local cache entry exists.
		String key = object.getKey();
		if (key == null) {
			return did;
		}
		// An existing row takes the new object's data and date, and is updated.
		ObjectCache cache = getObjectCache(key);
		if (cache == null) {
			cache = new ObjectCache(object);
		} else {
			cache.load(object);
		}

		did = save(cache);
		return did;
	}
	
	/** Save or update the {@link ObjectCache} entry in the local database.
	 * @param cache The {@link ObjectCache} to save.
	 * @return A flag indicating if it saved correctly. */
	public boolean save(ObjectCache cache) {
		boolean did = false;
		if (cache != null) {
			if (cache.getIsNew()) {
				did = insert(cache);
			} else {
				did = update(cache);
			}
		}
		return did;
	}
	
	/** Insert the cache entry.
	 * @param cache The {@link ObjectCache} to insert.
	 * @return A flag indicating if it saved correctly. */
	public boolean insert(ObjectCache cache) {
		boolean did = false;
		if (cache != null) {
			ContentValues values = cache.getContentValues();
			if (values != null) {
				long result = this.database.insert(this.DATABASE_TABLE.getName(), null, cache.getContentValues());
				// SQLiteDatabase.insert returns -1 on failure.
				did = result >= 0 ? true : false;
			}
		}
		return did;
	}
	
	/** Updates the object cache entry.
	 * @param cache The {@link ObjectCache} to update.
	 * @return A flag indicating if it updated correctly. */
	public boolean update(ObjectCache cache) {
		boolean did = false;
		if (cache != null) {
			String where = this.DATABASE_TABLE.getWhere();
			String[] values = { cache.getObjectKey() };
			ContentValues cv = cache.getContentValues();
			if (where != null && cv != null) { 
				int result = this.database.update(this.DATABASE_TABLE.getName(), cache.getContentValues(), where, values);
				// Zero rows updated still counts as success.
				did = result >= 0 ? true : false;
			}
		}
		return did;
	}
	
	/** Removes the object cache entry.
	 * @param cache The {@link ObjectCache} to remove.
	 * @return A flag indicating if it updated correctly. */
	public boolean remove(ObjectCache cache) {
		boolean did = false;
		if (cache != null) {
			String where = this.DATABASE_TABLE.getWhere();
			String[] values = { cache.getObjectKey() };
			if (where != null) { 
				int result = this.database.delete(this.DATABASE_TABLE.getName(), where, values);
				// Zero rows deleted still counts as success.
				did = result >= 0 ? true : false;
			}
		}
		return did;
	}
	
	/** Deletes any {@link ObjectCache} entries that have expired and can be purged.
	 * @param olderThan Any objects created prior to this date will be removed.*/
	public void purge(Date olderThan) {
		if (olderThan != null) {
			// Needs CanPurge stored as "true" text and CreateDate as epoch milliseconds, matching
			// getContentValues.
			String where = "CanPurge = ? AND CreateDate < ?";
			String[] arguments = { Boolean.toString(true), Long.toString(olderThan.getTime()) };
			this.database.delete(this.DATABASE_TABLE.getName(), where, arguments);
		}
	}
}
