/*
 * One state with its IDs; toString returns FullName for display.
 */
package net.miredex.entities;

public class State {

	public String Abbreviation;
	public String FullName;
	public int StateID;
    public int CountryID;
	
	@Override
	public String toString(){
		return FullName;
	}
}
