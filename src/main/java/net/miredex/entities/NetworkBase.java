/*
 * Base for objects loaded from or sent to the service. It holds the cached request and the HTTP
 * method, and gives default answers for caching and population that subclasses override. It also
 * turns any object into JSON with the shared Jackson mapper.
 */
package net.miredex.entities;

import android.accounts.NetworkErrorException;
import android.content.Context;

import java.io.StringWriter;

import net.miredex.utilities.Network;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class NetworkBase {
	protected RequestObject requestData;
	/**
	 * Subclasses such as ErrorLog switch this to POST in their constructor.
	 */
	protected RequestMethod requestMethod = RequestMethod.GET;
	protected Boolean isExecuting = false;

	public RequestObject getRequestData() {
		return requestData;
	}

	public RequestMethod getRequestMethod() {
		return requestMethod;
	}

    public <T extends NetworkBase> T populate(Context context) throws NetworkErrorException {
        // The default returns null; subclasses override it to fetch themselves.
        return null;
    }

    /**
     * Gets the key used to uniquely identify the object for caching purposes.
     */
    public String getKey() {
        return null;
    }

    /**
     * Can this cached object be purged if the app running low on memory
     */

    public boolean getCanPurge() {
        return true;
    }

    public boolean getJsonPopulate() {
        return false;
    }


    public void populate(JSONObject source) {

    }

    public static String serialize(Object object){
        // Stays null if writing fails, so callers get null rather than an exception.
        String data = null;

        StringWriter stringWriter = new StringWriter();
        try{
            ObjectMapper om = Network.getObjectMapper();
            om.writeValue(stringWriter, object);
            data = stringWriter.toString();

            stringWriter.flush();
            stringWriter.close();


        }catch(Exception ex){
            ex.printStackTrace();
        }

        return data;
    }

    public String serialize(){
       return serialize(this);
    }
}
