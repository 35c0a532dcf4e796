package net.miredex.data;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Calendar;
import java.util.Date;

import net.miredex.entities.NetworkBase;

/** The {@link ObjectCache} is a utility class used to cache object data over the local sqlite database. */
public class ObjectCache {

	// Fields
	private String objectKey;
	private String objectData;
	private Date createDate;
	private boolean canPurge = true;
	private boolean isNew = true;
	
	// Utility Support
	public ObjectCache() { }
	
	/**
	 * Reads columns by their position in the table definition; a missing column leaves its field
	 * at the default.
	 */
	public ObjectCache(Cursor cursor) {
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex(Tables.ObjectCache.getColumns()[0].getName());
			if (columnIndex >= 0) {
				this.objectKey = cursor.getString(columnIndex);
			}
			
			columnIndex = cursor.getColumnIndex(Tables.ObjectCache.getColumns()[1].getName());
			if (columnIndex >= 0) {
				this.objectData = cursor.getString(columnIndex);
			}
			
			columnIndex = cursor.getColumnIndex(Tables.ObjectCache.getColumns()[2].getName());
			if (columnIndex >= 0) {
				long createDateValue = cursor.getLong(columnIndex);
				this.createDate = new Date(createDateValue);
			}
			
			columnIndex = cursor.getColumnIndex(Tables.ObjectCache.getColumns()[3].getName());
			if (columnIndex >= 0) {
				// Reads the flag as text; anything other than "true", ignoring case, gives false.
				this.canPurge = Boolean.parseBoolean(cursor.getString(columnIndex));
			}
			
			// Set the flag indicating if this item requires an update
			this.isNew = this.objectKey == null ? true : false;
		}
	}
	
	public ObjectCache(String objectKey, String objectData, boolean canPurge) {
		this.objectKey = objectKey;
		this.objectData = objectData;
		this.canPurge  = canPurge;
		Calendar c = Calendar.getInstance();
		this.createDate = c.getTime(); 
	}
	
	public ObjectCache(NetworkBase object) { load(object); }
	
	// Methods
	public String getObjectKey() { return this.objectKey; }
	public void setObjectKey(String value) { this.objectKey = value; }
	public String getObjectData() { return this.objectData; }
	public void setObjectData(String value) { this.objectData = value; }
	public Date getCreateDate() { return this.createDate; }
	public void setCreateDate(Date value) { this.createDate = value; }
	public boolean getCanPurge() { return this.canPurge; }
	public void setCanPurge(boolean value) { this.canPurge = value; }
	public boolean getIsNew() { return this.isNew; }
	
	/** Load a {@link NetworkBase} */
	public void load(NetworkBase object) {
		if (object != null) {
			this.objectKey = object.getKey();
			this.objectData = NetworkBase.serialize(object);
			this.canPurge = object.getCanPurge();
			Calendar c = Calendar.getInstance();
			this.createDate = c.getTime(); 
		}
	}
	
	/** Returns the {@link ContentValues} for this object. */
	public ContentValues getContentValues() {
		ContentValues values = null;
		if (this.objectKey != null) {
			values = new ContentValues();
			values.put(Tables.ObjectCache.getColumns()[0].getName(), this.objectKey);
			values.put(Tables.ObjectCache.getColumns()[1].getName(), this.objectData);
			// Throws if createDate is null, which happens with the no-argument constructor unless
			// it is set.
			values.put(Tables.ObjectCache.getColumns()[2].getName(), this.createDate.getTime());
			// Stored as text so it can be parsed back and matched by purge
			values.put(Tables.ObjectCache.getColumns()[3].getName(), Boolean.toString(this.canPurge));
		}
		return values;
	}
	
	/** Returns a flag indicating if the data is current. <br/><br/>
	 *  @param hours The maximum number of hours this value can be cached. */
	public boolean isCurrent(int hours) {
		boolean isCurrent = false;
		if (this.createDate != null) {
			Calendar c = Calendar.getInstance();
			Date d = c.getTime();
			// The deprecated Date.setHours is used, and it rolls past midnight into the previous
			// day.
			d.setHours(d.getHours() - hours);
			isCurrent = d.before(this.createDate);
		}
		return isCurrent;
	}
}
