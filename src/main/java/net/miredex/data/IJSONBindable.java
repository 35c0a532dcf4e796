package net.miredex.data;

import org.json.JSONObject;

/** Provides a common interface for populating an object from JSON */
public interface IJSONBindable {
	// Methods
	void populate(JSONObject data);
}
