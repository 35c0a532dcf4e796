/*
 * Captures an exception's message and stack frames along with source and server names. It turns
 * them into a POST request to the error log service and sends it through Network.getData in save,
 * either directly or via run when handed to a thread. The request parameters are fixed on the
 * first getRequestData call, so all fields must be set before that.
 */
package net.miredex.entities;

import android.util.Log;

import net.miredex.utilities.Constants;
import net.miredex.utilities.Network;

public class ErrorLog extends NetworkBase implements Runnable {

    private String source;
    private String message;
    private String stackTrace;
    private String urlReferrer;
    private String pageUrl;
    private String serverName;

    public ErrorLog(String source, String serverName, Exception ex) {
        // Overrides the GET default inherited from NetworkBase.
        this.requestMethod = RequestMethod.POST;

        this.source = source;
        this.serverName = serverName;

        // A null exception leaves message and stackTrace null.
        if (ex != null) {
            this.message = ex.getMessage();

            StringBuilder strb = new StringBuilder();
            // Each frame becomes one line such as "at: Foo.bar(Foo.java:12)", and a debug info
            // line follows the last frame.
            for (StackTraceElement frame : ex.getStackTrace()) {
                strb.append("at: ");
                strb.append(frame);
                strb.append("\n");
            }
            strb.append("\n DebugInfo:" + Constants.getDebugInfoData());
            this.stackTrace = strb.toString();

        }
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getUrlReferrer() {
        return urlReferrer;
    }

    public void setUrlReferrer(String urlReferrer) {
        this.urlReferrer = urlReferrer;
    }

    @Override
    public RequestObject getRequestData() {
        RequestObject ro = null;
        // Once built, the request is reused, so setPageUrl, setUrlReferrer or other setters called
        // later do not change it.
        if (requestData != null) {
            ro = requestData;
        } else {
            ro = new RequestObject();
            String url = Constants.ServiceHost
                    + Constants.ErrorLogService;
            ro.setUrl(url);
            ro.AddParam("source", this.source);
            ro.AddParam("message", this.message);
            ro.AddParam("stacktrace", this.stackTrace);
            ro.AddParam("servername", this.serverName);
            ro.AddParam("pageurl", this.pageUrl);
            ro.AddParam("urlreferrer", this.urlReferrer);
            requestData = ro;
        }

        return ro;
    }

    /**
     * Save the error log to the server
     */
    public void save() {

        try {
            // Passes a null Context. Any exception is logged to the Android log and swallowed, so
            // a failed upload never reaches the caller.
            Network.getData(this, null);
        } catch (Exception ex) {
            Log.e("ErrorLog", "Failed to save error log.", ex);
        }
    }

    @Override
    public void run() {
        save();
    }
}
