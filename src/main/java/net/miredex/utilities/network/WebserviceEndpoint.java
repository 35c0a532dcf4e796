/*
 * Holds a service base URL with the content and accept types for requests, and builds per-method
 * URLs from it. Subclasses and same-package code can change the values through the protected
 * setters. The nested classes hold the media type strings for JSON and form-encoded bodies.
 */
package net.miredex.utilities.network;

public class WebserviceEndpoint {
    protected String URL;
    protected String ContentType;
    protected String AcceptType;

    public WebserviceEndpoint(String url, String contentType, String acceptType){
        this.URL = url;
        this.ContentType = contentType;
        this.AcceptType = acceptType;
    }

    public  String getURL(){
        return this.URL;
    }
    protected void setURL(String value){
        this.URL = value;
    }

    public String getContentType(){
        return this.ContentType;
    }
    protected void setContentType(String value){
        this.ContentType = value;
    }

    public String getAcceptType(){
        return this.AcceptType;
    }
    protected void setAcceptType(String value){
        this.AcceptType = value;
    }

    /**
     * Adds one slash only when the base lacks a trailing one: "api" and "m" give "api/m", as do
     * "api/" and "m". A leading slash on webmethod is kept, and a null URL throws
     * NullPointerException.
     */
    public String getWebmethodURL(String webmethod){
        if(this.URL.endsWith("/")){
            return URL.concat(webmethod);
        } else {
            return URL + "/" + webmethod;
        }
    }


    public final class AcceptTypes{
        public static final String JSON = "application/json";
    }

    /**
     * The JSON content type carries a UTF-8 charset parameter, while the accept type is the bare
     * media type.
     */
    public final class ContentTypes{
        public static final String JSON ="application/json; charset=utf-8";
        public static final String FORM_ENCODED = "application/x-www-form-urlencoded";
    }

}
