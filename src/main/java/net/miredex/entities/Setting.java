/*
 * A name and value pair that can be filled from JSON, built into arrays from a JSONArray, and
 * written back as JSON-like text.
 */
package net.miredex.entities;

import net.miredex.data.IJSONBindable;
import net.miredex.utilities.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

public class Setting implements IJSONBindable {
	public String Name;
	public String Value;
	
	public Setting(){
		
	}
	
	public Setting(JSONObject source){
		populate(source);
	}
	
	public Setting(String name, String value){
		Name = name;
		Value = value;
	}
	
	public String getName(){
		return Name;
	}
	
	public void setName(String value){
		Name = value;
	}
	
	public String getValue(){
		return Value;
	}
	public void setValue(String value){
		Value = value;
	}
	
	@Override
	public String toString() {
		
		// Plain concatenation: Name "a" with Value null gives { "Name":"a", "Value":"null" }.
		return "{ \"Name\":\"" + Name +  "\", \"Value\":\"" + Value + "\" }";
	}

	@Override
	public void populate(JSONObject source) {
		if(source != null){
			this.Name = Utilities.getString(source, "Name");
			this.Value = Utilities.getString(source, "Value");
		}
	}
	
	public static Setting[] getArray(JSONArray source){
		
		// A null source gives null; non-object elements yield Settings with a null Name and Value.
		Setting[] array = null;
		
		if(source != null){
			array = new Setting[source.length()];
			for (int i = 0; i < array.length; i++) {
				array[i] = new Setting(source.optJSONObject(i));
			}
		}
		return array;
	}
	
}
