/*
 * Sends HTTP requests to the service and keeps their replies in a local object cache. For
 * NetworkBase objects, fetch is the common path. It returns a cached entry for the object's key
 * when one exists. Otherwise it checks connectivity, encodes the parameters as a query string or
 * form body, runs the request through execute and caches the reply under the same key. getData,
 * getJSONObject and GetData differ only in how they parse that reply and whether a failure throws
 * or yields null, while ExecuteRequest skips the cache and posts a RestClient's JSON objects
 * merged into one body.
 */
package net.miredex.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import net.miredex.data.ObjectCache;
import net.miredex.data.ObjectCacheAdapter;
import net.miredex.entities.NetworkBase;
import net.miredex.entities.RequestMethod;
import net.miredex.entities.RequestObject;
import net.miredex.entities.RestClient;
import net.miredex.utilities.network.WebserviceEndpoint;

import org.apache.http.NameValuePair;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP access to the service and the local object cache. Objects are read from the cache by their
 * key first; replies are cached under that key. A null key or a null context skips the cache.
 */
public final class Network {

	/** Hours a cache entry counts as current when a caller asks for current data only. */
	private static final int CURRENT_CACHE_HOURS = 24;
	/**
	 * Connect and read timeouts of 30 seconds each; a slower server makes execute throw a
	 * NetworkException that wraps the timeout.
	 */
	private static final int TIMEOUT = 30000;

	/**
	 * Built once by getObjectMapper, whose class lock keeps two threads from creating separate
	 * mappers.
	 */
	private static ObjectMapper objectMapper;

	private Network() { }

	/** The shared mapper: public fields only, unknown properties ignored. */
	public static synchronized ObjectMapper getObjectMapper() {
		if (objectMapper == null) {
			ObjectMapper om = new ObjectMapper();
			// Auto-detection of getters, setters and creators is switched off first, so the next
			// line leaves public fields as the only bound members.
			om.setVisibility(JsonMethod.ALL, Visibility.NONE);
			om.setVisibility(JsonMethod.FIELD, Visibility.PUBLIC_ONLY);
			// Reply properties with no matching field are skipped instead of failing the whole
			// bind.
			om.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			objectMapper = om;
		}
		return objectMapper;
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both a null ConnectivityManager and no active network count as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// Requests for NetworkBase objects

	public static String getData(NetworkBase object, Context context) throws NetworkException {
		return fetch(object, context, false);
	}

	/**
	 * As getData(object, context), but a cache entry is used only while it is current when
	 * currentOnly is set. Returns null on any failure.
	 */
	public static String getData(NetworkBase object, Context context, boolean currentOnly) {
		try {
			return fetch(object, context, currentOnly);
		} catch (NetworkException ex) {
			Utilities.LogMessage(ex);
			return null;
		}
	}

	private static String fetch(NetworkBase object, Context context, boolean currentOnly) throws NetworkException {
		RequestObject request = object.getRequestData();
		String key = object.getKey();

		// A cache hit returns before connectivity is checked, so cached data is still served
		// offline.
		if (key != null && context != null) {
			String cached = getObjectFromCache(key, currentOnly, context);
			if (cached != null) {
				return cached;
			}
		}

		// With a null context the connectivity check is skipped and the request is attempted
		// anyway.
		if (context != null && !isConnected(context)) {
			throw new NetworkException(Constants.NetworkUnavailableMessage, null);
		}

		RequestMethod method = object.getRequestMethod();
		String body = null;
		String contentType = null;
		String url = request.getUrl();
		String query = encode(request.getParams());

		// POST sends the parameters as a form body; other methods append them to the URL, so
		// params a=1 and b="x y" give "url?a=1&b=x+y", and an empty query leaves the URL
		// unchanged.
		if (method == RequestMethod.POST) {
			body = query;
			contentType = WebserviceEndpoint.ContentTypes.FORM_ENCODED;
		} else if (query.length() > 0) {
			url += "?" + query;
		}

		String data = execute(url, method, request.getHeaders(), contentType, body);

		// Reached only after a 2xx reply, because execute throws otherwise; the reply is stored
		// with the object's purge flag.
		if (key != null && context != null) {
			cacheObject(key, data, object.getCanPurge(), context);
		}
		return data;
	}

	public static JSONObject getJSONObject(NetworkBase object, Context context) throws NetworkException {
		return getJSONObject(object, context, false);
	}

	public static JSONObject getJSONObject(NetworkBase object, Context context, boolean currentOnly) throws NetworkException {
		String data = fetch(object, context, currentOnly);
		try {
			// A reply that is a JSON array or plain text fails here and surfaces as a
			// NetworkException carrying the parse error.
			return new JSONObject(data);
		} catch (JSONException ex) {
			throw new NetworkException("The reply is not a JSON object.", ex);
		}
	}

	/**
	 * Fetches the object's data. Objects that populate themselves are filled and returned; others
	 * are bound by Jackson from the node named by the request's filter into a new instance.
	 * Returns null on any failure.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends NetworkBase> T GetData(T object, Context context) {
		try {
			// The throwing getData is used, and its NetworkException is caught below like any
			// parse failure, so callers see only null.
			String data = getData(object, context);
			if (data == null) {
				return null;
			}
			if (object.getJsonPopulate()) {
				object.populate(new JSONObject(data));
				return object;
			}

			ObjectMapper om = getObjectMapper();
			JsonNode node = om.readTree(data);
			RequestObject request = object.getRequestData();
			// The filter first picks a direct child of the root, then falls back to findValue's
			// search of the whole tree; if neither matches, the root itself is bound, so filter
			// "Items" on {"Result":{"Items":[...]}} finds the nested array.
			String filter = request == null ? null : request.getFilter();
			if (filter != null && node != null) {
				JsonNode filtered = node.get(filter);
				if (filtered == null) {
					filtered = node.findValue(filter);
				}
				if (filtered != null) {
					node = filtered;
				}
			}
			// Jackson builds a new instance of the object's runtime class; the argument supplies
			// only its request and type.
			return (T) om.readValue(node, object.getClass());
		} catch (Exception ex) {
			Utilities.LogMessage(ex);
			return null;
		}
	}

	// Requests for web methods

	/** Posts the client's JSON objects, merged into one, with its headers; returns the reply. */
	public static String ExecuteRequest(RestClient client, RequestMethod method) throws NetworkException {
		// The body always goes with the JSON content type, but execute writes it only for POST.
		return execute(client.getUrl(), method, client.getHeaders(), WebserviceEndpoint.ContentTypes.JSON,
				merge(client.getJSONObjects()).toString());
	}

	private static JSONObject merge(List<JSONObject> objects) {
		JSONObject merged = new JSONObject();
		if (objects != null) {
			for (JSONObject object : objects) {
				// Names repeated in later objects overwrite earlier ones, so {a:1} then {a:2,b:3}
				// merge to {a:2,b:3}.
				Iterator<?> keys = object.keys();
				while (keys.hasNext()) {
					String name = (String) keys.next();
					try {
						merged.put(name, object.opt(name));
					} catch (JSONException ex) {
						Utilities.LogMessage(ex);
					}
				}
			}
		}
		return merged;
	}

	private static String encode(List<NameValuePair> params) throws NetworkException {
		StringBuilder output = new StringBuilder();
		if (params != null) {
			try {
				for (NameValuePair param : params) {
					if (output.length() > 0) {
						output.append('&');
					}
					output.append(URLEncoder.encode(param.getName(), "UTF-8"));
					output.append('=');
					// A null value still writes the name and "=", giving "name=".
					if (param.getValue() != null) {
						output.append(URLEncoder.encode(param.getValue(), "UTF-8"));
					}
				}
			} catch (java.io.UnsupportedEncodingException ex) {
				throw new NetworkException("Could not encode the request.", ex);
			}
		}
		return output.toString();
	}

	/** Runs one request; a reply outside 2xx throws with its status and body. */
	private static String execute(String url, RequestMethod method, List<NameValuePair> headers,
			String contentType, String body) throws NetworkException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// Any method other than POST is sent as GET.
			connection.setRequestMethod(method == RequestMethod.POST ? "POST" : "GET");
			if (contentType != null) {
				connection.setRequestProperty("Content-Type", contentType);
			}
			if (headers != null) {
				for (NameValuePair header : headers) {
					connection.setRequestProperty(header.getName(), header.getValue());
				}
			}

			if (method == RequestMethod.POST) {
				// A null body posts zero bytes; fixed-length mode declares the exact byte count,
				// which must equal what is written.
				byte[] bytes = (body == null ? "" : body).getBytes("UTF-8");
				connection.setDoOutput(true);
				connection.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = connection.getOutputStream();
				out.write(bytes);
				out.close();
			}

			int status = connection.getResponseCode();
			// For 4xx and 5xx the body is on the error stream, since getInputStream would throw
			// there; a null error stream becomes null data through read.
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			String data = read(in);
			// Statuses below 200 or from 300 to 399 are read normally but still throw with their
			// body.
			if (status < 200 || status > 299) {
				throw new NetworkException(status, data);
			}
			return data;
		} catch (NetworkException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new NetworkException("Request to " + url + " failed.", ex);
		} finally {
			// Runs on success and failure alike, after the reply has been fully read.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws java.io.IOException {
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			// Bytes are collected first and decoded once, so a multi-byte UTF-8 character split
			// across buffer reads decodes correctly.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	// Local cache

	/**
	 * The cached data for the key, or null. With currentOnly set, an entry older than
	 * CURRENT_CACHE_HOURS counts as missing.
	 */
	public static String getObjectFromCache(String key, boolean currentOnly, Context context) {
		if (key == null || context == null) {
			return null;
		}
		ObjectCacheAdapter adapter = new ObjectCacheAdapter(context);
		try {
			adapter.open();
			ObjectCache cache = adapter.getObjectCache(key);
			// A missing entry, or with currentOnly an entry older than 24 hours, returns null,
			// which sends fetch to the network.
			if (cache == null || (currentOnly && !cache.isCurrent(CURRENT_CACHE_HOURS))) {
				return null;
			}
			return cache.getObjectData();
		} catch (Exception ex) {
			// A database failure is logged and treated as a cache miss.
			Utilities.LogMessage(ex);
			return null;
		} finally {
			adapter.close();
		}
	}

	/** Stores the data under the key, replacing any entry already there. */
	public static void cacheObject(String key, String data, boolean canPurge, Context context) {
		// Null data is never stored, so a failed read cannot leave an empty entry behind.
		if (key == null || data == null || context == null) {
			return;
		}
		ObjectCacheAdapter adapter = new ObjectCacheAdapter(context);
		try {
			adapter.open();
			ObjectCache cache = adapter.getObjectCache(key);
			if (cache == null) {
				adapter.insert(new ObjectCache(key, data, canPurge));
			} else {
				cache.setObjectData(data);
				cache.setCanPurge(canPurge);
				cache.setCreateDate(Calendar.getInstance().getTime());
				adapter.update(cache);
			}
		} catch (Exception ex) {
			Utilities.LogMessage(ex);
		} finally {
			adapter.close();
		}
	}

	public static boolean removeCachedObject(String key, Context context) {
		if (key == null || context == null) {
			return false;
		}
		ObjectCacheAdapter adapter = new ObjectCacheAdapter(context);
		try {
			adapter.open();
			// Removal goes by key alone, so a bare ObjectCache carries just the key; the adapter's
			// result is returned, or false on any error.
			ObjectCache cache = new ObjectCache();
			cache.setObjectKey(key);
			return adapter.remove(cache);
		} catch (Exception ex) {
			Utilities.LogMessage(ex);
			return false;
		} finally {
			adapter.close();
		}
	}
}
