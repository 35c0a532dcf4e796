/*
 * Stand-in for the old Google ads SDK (com.google.ads), which no registry serves. Ad services are
 * not rebuilt and no screen shows ads; this holds just the members the app's ad spec calls.
 */
package com.google.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad request for one DoubleClick key name.
 */
public class DoubleClickSpec implements AdSpec {

	private final String keyname;

	public DoubleClickSpec(String keyname) {
		this.keyname = keyname;
	}

	/**
	 * The request's parameters: its key name.
	 */
	public List<AdSpec.Parameter> generateParameters(Context context) {
		List<AdSpec.Parameter> parameters = new ArrayList<AdSpec.Parameter>();
		parameters.add(new AdSpec.Parameter("keyname", keyname));
		return parameters;
	}
}
