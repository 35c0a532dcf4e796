/*
 * Collects what one service call needs: a URL, a filter value, query parameters, headers and JSON
 * bodies. The Add methods keep at most one entry per name or object, replacing an earlier entry
 * rather than duplicating it.
 */
package net.miredex.entities;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RequestObject {

    /**
     * Null until AddParam or setParams is called, so getParams can return null, unlike getHeaders.
     */
    ArrayList<NameValuePair> params;
    ArrayList<NameValuePair> headers;
    ArrayList<JSONObject> jsonObjects;
    private String url;
    private String filter;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public ArrayList<NameValuePair> getParams() {
        return params;
    }

    public void setParams(ArrayList<NameValuePair> params) {
        this.params = params;
    }

    public void AddParam(String name, String value) {
        if (params == null) {
            params = new ArrayList<NameValuePair>();
        }


        NameValuePair nvp = null;

        for (NameValuePair param : params) {
            // Names match case-insensitively, and name must not be null. Calling
            // AddParam("Output","xml") after ("output","json") drops the old pair and appends
            // Output=xml, moving it to the end of the list.
            if (name.equalsIgnoreCase(param.getName())) {
                nvp = param;
                break;
            }
        }

        if (nvp != null) {
            params.remove(nvp);
        }

        params.add(new BasicNameValuePair(name, value));


    }

    public ArrayList<NameValuePair> getHeaders() {
        // Created on demand, so callers can add to the returned list directly.
        if (headers == null) {
            headers = new ArrayList<NameValuePair>();
        }
        return headers;
    }

    public void setHeaders(ArrayList<NameValuePair> headers) {
        this.headers = headers;
    }

    public void AddHeader(String name, String value) {
        if (headers == null) {
            headers = new ArrayList<NameValuePair>();
        }

        NameValuePair nvp = null;

        for (NameValuePair header : headers) {
            // Follows the same replace-and-append rule as AddParam, ignoring case on the name.
            if (name.equalsIgnoreCase(header.getName())) {
                nvp = header;
                break;
            }
        }

        if (nvp != null) {
            headers.remove(nvp);
        }

        headers.add(new BasicNameValuePair(name, value));
    }

    public ArrayList<JSONObject> getJSONObjects() {
        return jsonObjects;
    }

    public void setJSONObjects(ArrayList<JSONObject> jsonObj) {
        jsonObjects = jsonObj;
    }

    public void AddJSONObject(JSONObject jsonObj) {
        if (jsonObjects == null) {
            jsonObjects = new ArrayList<JSONObject>();
        }

        JSONObject existingObj = null;

        for (JSONObject obj : jsonObjects) {
            // If an equal object is already held, one equal entry is removed before the argument
            // is appended, so the argument appears once, at the end.
            if (obj.equals(jsonObj)) {
                existingObj = obj;
                break;
            }
        }

        if (existingObj != null) {
            jsonObjects.remove(jsonObj);
        }

        jsonObjects.add(jsonObj);
    }
}
