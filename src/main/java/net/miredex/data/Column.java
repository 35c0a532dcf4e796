/*
 * Holds one column's name, type, nullability and primary-key flag, and renders them as that
 * column's clause in a CREATE TABLE statement, which Table joins with commas.
 */
package net.miredex.data;

/** A column of a local database table. */
public class Column {

	public enum DataType { TEXT }

	private String name;
	private DataType dataType;
	private boolean allowNull;
	private boolean primaryKey;

	public Column(String name, DataType dataType, boolean allowNull, boolean primaryKey) {
		this.name = name;
		this.dataType = dataType;
		this.allowNull = allowNull;
		this.primaryKey = primaryKey;
	}

	public String getName() { return this.name; }
	public boolean isPrimaryKey() { return this.primaryKey; }

	/** The column's definition in a CREATE TABLE statement. */
	@Override
	public String toString() {
		StringBuilder sql = new StringBuilder();
		sql.append(this.name).append(' ').append(this.dataType.name());
		// The key clause always comes before NOT NULL, so a non-null key column "id" gives "id
		// TEXT PRIMARY KEY NOT NULL".
		if (this.primaryKey) {
			sql.append(" PRIMARY KEY");
		}
		if (!this.allowNull) {
			sql.append(" NOT NULL");
		}
		return sql.toString();
	}
}
