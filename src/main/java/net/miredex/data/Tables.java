/*
 * Defines the local database schema: a single ObjectCache table at version 1 with four text
 * columns.
 */
package net.miredex.data;

/** Defines the local database tables. */
public class Tables {

	/**
	 * Callers read these columns by index 0 to 3, so their order matters.
	 */
	public static Table ObjectCache =
		new Table("ObjectCache", 1, new Column[] {
				new Column("ObjectKey", Column.DataType.TEXT, false, true),
				new Column("ObjectName", Column.DataType.TEXT, false, false),
				new Column("CreateDate", Column.DataType.TEXT, false, false),
				new Column("CanPurge", Column.DataType.TEXT, false, false) });

	public static Table[] AllTables = { ObjectCache };
}
