package net.miredex.entities;

import net.miredex.utilities.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An uncached call to a JSON web method: its URL, headers and the JSON objects that
 * Network.ExecuteRequest merges into one request body.
 */
public class RestClient extends RequestObject {

    public RestClient(String url) {
        setUrl(url);
    }

    /** Adds one named value to the request body. */
    public void AddJSONObject(String name, Object value) {
        // Each call adds a separate object. When Network.merge combines them, a name added again
        // later replaces the earlier value.
        JSONObject obj = new JSONObject();
        try {
            obj.put(name, value);
        } catch (JSONException ex) {
            // After a failed put, the empty object is still added and contributes nothing to the
            // body.
            Utilities.LogMessage(ex);
        }
        AddJSONObject(obj);
    }
}
