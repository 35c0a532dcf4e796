/*
 * Enumerates static page types, pairing the numeric id sent as staticpagetypeid with a display
 * label; Unknown (-1) means no filter.
 */
package net.miredex.staticcontent;

public enum StaticPageType {

	Unknown(-1,"Unknown"), 
	Test(43, "Test"), 
	MobilePromotion(258,"Mobile Deals");
	
	private int typeid;
	private String displayName;
	public static String HANDLE = "StaticPageTypeID";
	
	StaticPageType(int id, String name)
	{
		this.typeid = id;
		this.displayName = name;
	}
	
	public int getStaticPageTypeID()
	{
		return this.typeid;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	
	
}
