/*
 * Builds DoubleClick ad requests with extra key/value parameters. populateDefaults reads
 * "key=value" strings from a resource array into the parameter list, and generateParameters
 * returns the superclass parameters followed by the custom ones.
 */
package net.miredex.ads;

import android.content.Context;

import com.google.ads.AdSpec;
import com.google.ads.DoubleClickSpec;

import java.util.ArrayList;
import java.util.List;

import net.miredex.FestivalFoods.R;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Utilities;

/**
 * Add support for keywords and custom parameters.
 *
 */
public class GSNDoubleClickSpec extends DoubleClickSpec {
	
	public static final String KEYNAME = Constants.AdKeyword;
	
	private ArrayList<AdSpec.Parameter> parameters;

	public GSNDoubleClickSpec(String adUnitId) {
		super(adUnitId);
		this.parameters = new ArrayList<AdSpec.Parameter>();
	}
	
	/**
	 * Duplicate keys are not merged; each call adds another entry.
	 */
	public void addParameter(String key, String value) {
		this.parameters.add(new AdSpec.Parameter(key, value));
	}
	
	@Override
	public List<AdSpec.Parameter> generateParameters(Context context) {
		// Parameters from superclass.
		List<AdSpec.Parameter> output = new ArrayList<AdSpec.Parameter>(super.generateParameters(context));
		
		// Custom parameters.
		if (Utilities.hasData(this.parameters)) {
			// Custom parameters come after the superclass ones, in the order they were added.
			for (AdSpec.Parameter p : this.parameters) {
				output.add(p);
			}
		}
		
		return output;
	}
	
	public void populateDefaults(final Context context) {
		final String[] options = context.getResources().getStringArray(R.array.AdSenseOptions);
		if (Utilities.hasData(options)) {
			for (String s : options) {
				// Only entries with exactly one "=" and text after it are kept: "pos=top" adds
				// (pos, top), "a=b=c" splits into three parts and "pos=" into one, so both are
				// skipped.
				final String[] data = s.split("=");
				if (data != null && data.length == 2) {
					addParameter(data[0], data[1]);
				}
			}
		}
	}
};
