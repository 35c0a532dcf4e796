package net.miredex.data;

/** A local database table: its name, schema version and columns. */
public class Table {

	private String name;
	private int version;
	private Column[] columns;

	public Table(String name, int version, Column[] columns) {
		this.name = name;
		this.version = version;
		this.columns = columns;
	}

	public String getName() { return this.name; }
	public int getVersion() { return this.version; }
	public Column[] getColumns() { return this.columns; }

	/**
	 * One name per column, in the same order as getColumns.
	 */
	public String[] getColumnNames() {
		String[] names = new String[this.columns.length];
		for (int i = 0; i < this.columns.length; i++) {
			names[i] = this.columns[i].getName();
		}
		return names;
	}

	/** The where clause matching the primary key, with one argument. */
	public String getWhere() {
		// Only the first primary key column is used. With no primary key column, the result is
		// null.
		for (Column column : this.columns) {
			if (column.isPrimaryKey()) {
				return column.getName() + " = ?";
			}
		}
		return null;
	}

	/** The CREATE TABLE statement for this table. */
	@Override
	public String toString() {
		StringBuilder sql = new StringBuilder("CREATE TABLE ").append(this.name).append(" (");
		for (int i = 0; i < this.columns.length; i++) {
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(this.columns[i]);
		}
		// Example: table "Cache" with a nullable TEXT column a and a non-null TEXT column b gives
		// "CREATE TABLE Cache (a TEXT, b TEXT NOT NULL)".
		return sql.append(')').toString();
	}
}
