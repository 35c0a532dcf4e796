/*
 * Holds one dietary preference; toString returns its Description for display.
 */
package net.miredex.entities;

public class DietaryPreference {
	public int DietaryPreferenceID;
	public int NutrientDefinitionID;
	public String Description;

	@Override
	public String toString() {
		return Description;
	}
}
