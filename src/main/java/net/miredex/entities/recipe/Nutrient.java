/*
 * A nutrition line read from JSON, with an ordering for display. getArray builds the array and
 * sorts it, using the first element as the comparator. Nutrients are ordered by the position of
 * their NutrientDefinitionID in DEFAULT_SORT, then by description. IDs not in DEFAULT_SORT share
 * index Integer.MAX_VALUE, so they come after all listed ones and are ordered by description among
 * themselves.
 */
package net.miredex.entities.recipe;

import java.util.Arrays;
import java.util.Comparator;

import net.miredex.data.IJSONBindable;

import org.json.JSONArray;
import org.json.JSONObject;

public class Nutrient implements IJSONBindable, Comparable<Nutrient>, Comparator<Nutrient> {
	
	public int NutrientDefinitionID;
	public int ProductNutrientID;
	public String Description;
	public double Amount;
	public int DisplayAmount;
	public String MeasureUnit;
	public int PctDailyValue;
	public int RDA;
	/**
	 * A value's position here is its sort rank; getIndex returns that position, e.g. 204 gives 2.
	 */
	public static int[] DEFAULT_SORT = {208, 0, 204, 606, 601, 307, 203, 205, 269, 291, 301, 303, 318, 401};
	
	public Nutrient() {}
	
	public Nutrient(JSONObject source) {
		populate(source);
	}
	
	@Override
	public void populate(JSONObject source) {
		if (source != null)
		{
			try
			{
				// Fields are read in this order with throwing getters, so the first missing or
				// invalid key stops the reads and leaves the rest at their defaults.
				this.NutrientDefinitionID = source.getInt("NutrientDefinitionID");
				this.ProductNutrientID = source.getInt("ProductNutrientID");
				this.Description = source.getString("Description");
				this.Amount = source.getDouble("Amount");
				this.DisplayAmount = source.getInt("DisplayAmount");
				this.MeasureUnit = source.getString("MeasureUnit");
				this.PctDailyValue = source.getInt("PctDailyValue");
				this.RDA = source.getInt("RDA");
				
			} catch (Exception ex) { }
		}
	}

	public double getAmount() {
		return Amount;
	}

	public void setAmount(double value) {
		this.Amount = value;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String value) {
		this.Description = value;
	}

	public int getDisplayAmount() {
		return DisplayAmount;
	}

	public void setDisplayAmount(int value) {
		this.DisplayAmount = value;
	}

	public String getMeasureUnit() {
		return MeasureUnit;
	}

	public void setMeasureUnit(String value) {
		this.MeasureUnit = value;
	}

	public int getNutrientDefinitionID() {
		return NutrientDefinitionID;
	}

	public void setNutrientDefinitionID(int value) {
		this.NutrientDefinitionID = value;
	}

	public int getPctDailyValue() {
		return PctDailyValue;
	}

	public void setPctDailyValue(int value) {
		this.PctDailyValue = value;
	}

	public int getProductNutrientID() {
		return ProductNutrientID;
	}

	public void setProductNutrientID(int value) {
		this.ProductNutrientID = value;
	}

	public int getRda() {
		return RDA;
	}

	public void setRda(int value) {
		this.RDA = value;
	}
	
	public static Nutrient[] getArray(JSONArray source) {
		Nutrient[] array = null;
		if (source != null)
		{
			array = new Nutrient[source.length()];
			for (int i = 0; i < array.length; i++)
				array[i] = new Nutrient(source.optJSONObject(i));
			
			// Any instance works as the comparator because compare uses no instance state. The
			// length check avoids indexing an empty array, and the constructor never leaves a null
			// element.
			if (array.length > 0)
				Arrays.sort(array, array[0]);
			
		}
		
		return array;
	}

	@Override
	public int compare(Nutrient n1, Nutrient n2) {
		// A null n1 returns -1; otherwise the result comes from n1.compareTo.
		int value = -1;
		
		if(n1 != null) {
			value = n1.compareTo(n2);
		}
		
		return value;
	}

	@Override
	public int compareTo(Nutrient other) {
		// A null other returns -1. Otherwise ranks decide first: index 2 against index 0 gives 1,
		// so this one sorts later.
		int value = -1;
		if(other != null) {
			
			int index = getIndex(this.getNutrientDefinitionID());
			int otherIndex = getIndex(other.getNutrientDefinitionID());
			
			if(index == otherIndex)
				value = 0;
			else if(index > otherIndex)
				value = 1;
			
			// Equal indexes, including two unlisted IDs, fall back to the description; a null
			// description sorts after any other and equals another null.
			if(value == 0 && this.getDescription() != null)
				value = (other.getDescription() == null) ? -1 : this.getDescription().compareTo(other.getDescription());
			else if(value == 0 && other.getDescription() != null)
				value = 1;
			
		}
		
		return value;
	}
	
	/**
	 * Gets the default sort index based on nutrient definition id.
	 * @param nutrientDefinitionID The nutrient definition id to find
	 * @return The sort for the nutrient definition id.  If not found {@link Integer#MAX_VALUE}
	 */
	public static int getIndex(int nutrientDefinitionID) {
		int index = Integer.MAX_VALUE;
		// Linear scan with the first match winning; an ID absent from DEFAULT_SORT keeps the
		// MAX_VALUE start.
		for(int i = 0; i < DEFAULT_SORT.length; i++) {
			if(DEFAULT_SORT[i] == nutrientDefinitionID) {
				index = i;
				break;
			}
		}
		return index;
	}
	
}
