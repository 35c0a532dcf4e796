/*
 * Fixed value holder for one circular page entry to display: a name, an image string, an optional
 * type ID and a count, all set by the constructor and read through getters.
 */
package net.miredex.entities.circular;

public class CircularPageDisplay {
	
	private String name;
	private String image;
	private Integer typeid;
	private int count;
	
	public CircularPageDisplay(String name, String image, Integer typeid, int count) {
		this.name = name;
		this.image = image;
		this.typeid = typeid;
		this.count = count;
	}
	
	public String getName() { return this.name; }
	public String getImage() { return this.image; }
	public Integer getTypeID() { return this.typeid; }
	public int getCount() { return this.count; }
}
