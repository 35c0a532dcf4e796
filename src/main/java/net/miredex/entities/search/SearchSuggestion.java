/*
 * A suggested search word with its hit count, read from JSON. toString exposes the word so the
 * object can be displayed directly.
 */
package net.miredex.entities.search;

import net.miredex.data.IJSONBindable;
import net.miredex.utilities.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchSuggestion implements IJSONBindable {
	
	// Members
	private int hits;
	private String word;
	
	// Accessors
	public String getWord() {
		return word;
	}
	public void setWord(String word) {
		this.word = word;
	}
	public int getHits() {
		return hits;
	}
	public void setHits(int hits) {
		this.hits = hits;
	}
	
	// Constructors
	public SearchSuggestion(){		
	}
	
	public SearchSuggestion(JSONObject searchSuggestion){
		populate(searchSuggestion);
	}
	
	// IJSONBindable Implementation
	@Override
	public void populate(JSONObject searchSuggestion) {
		if (searchSuggestion != null){
			word = Utilities.getString(searchSuggestion, "Word");
			hits = searchSuggestion.optInt("Hits");
		}
	}
	
	// toString Implementations
	@Override
	public String toString(){
		// Anything that renders items through toString shows the word. Before populate has run,
		// this returns null.
		return this.word;
	}

	// Static methods
	public static SearchSuggestion[] getArray(JSONArray searchSuggestionArray){
		// Stays null when the input array is null. Otherwise each element becomes one suggestion,
		// and a non-object element becomes an empty suggestion.
		SearchSuggestion[] suggestions = null;
		
		if (searchSuggestionArray != null){
			suggestions = new SearchSuggestion[searchSuggestionArray.length()];
			for (int i=0; i<suggestions.length; i++){
				JSONObject searchSuggestion = searchSuggestionArray.optJSONObject(i);
				suggestions[i] = new SearchSuggestion(searchSuggestion);
			}
		}
		
		return suggestions;
	}

}
