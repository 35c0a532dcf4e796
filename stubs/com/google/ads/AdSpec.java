/*
 * Stand-in for the old Google ads SDK (com.google.ads), which no registry serves. Ad services are
 * not rebuilt and no screen shows ads; this holds just the members the app's ad spec calls.
 */
package com.google.ads;

import android.content.Context;

import java.util.List;

/**
 * Describes an ad request as a list of name/value parameters.
 */
public interface AdSpec {

	List<Parameter> generateParameters(Context context);

	/**
	 * One name/value parameter of an ad request.
	 */
	public static class Parameter {

		private final String name;
		private final String value;

		public Parameter(String name, String value) {
			this.name = name;
			this.value = value;
		}
	}
}
