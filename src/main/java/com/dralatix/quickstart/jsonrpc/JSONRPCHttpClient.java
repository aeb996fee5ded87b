/*
 * Sends a JSON-RPC request object as a UTF-8 JSON body in an HTTP POST to the stored service URI
 * and parses the reply into a JSONObject. The string overload parses its text and hands the result
 * to the object overload. The object overload builds the POST, runs it on the client obtained at
 * construction, and rejects any reply whose "error" member is present and not JSON null. Every
 * failure in that path, including a server error reply, is logged and reaches the caller wrapped
 * in a JSONRPCException.
 */
package com.dralatix.quickstart.jsonrpc;

import android.util.Log;

import com.dralatix.webservice.MyDefaultHttpClient;
import com.dralatix.webservice.MyDefaultHttpPost;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON-RPC client that posts requests over HTTP to a service URI.
 */
public class JSONRPCHttpClient extends JSONRPCClient {


    public static final String TAG = JSONRPCHttpClient.class.getSimpleName();
    private String serviceUri;

    private HttpClient httpClient;

    /**
     * Applied to every request's parameters, so each POST is sent as HTTP/1.0.
     */
    final private static ProtocolVersion PROTOCOL_VERSION = new ProtocolVersion("HTTP", 1, 0);

    /**
     * Creates a client for the given service URI.
     *
     * @param serviceUri URI the requests are posted to
     */
    public JSONRPCHttpClient(String serviceUri) {
        // The client is fetched once here and reused for every request made through this instance.
        this.httpClient = MyDefaultHttpClient.getMyDefaultHttpClient();
        this.serviceUri = serviceUri;
    }

    /**
     * Performs Json Request and Returns result.
     * Parameter @JSONObject
     *
     * @throws JSONRPCException
     */
    @Override
    protected JSONObject doJSONRequest(JSONObject request)
            throws JSONRPCException {

        try {
            HttpPost postRequest = MyDefaultHttpPost
                    .getMyDefaultHttpPost(serviceUri);

            // A fresh parameter set replaces whatever the factory-built POST carried; 300000 ms is
            // five minutes for both connecting and waiting on socket reads.
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 300000);
            HttpConnectionParams.setSoTimeout(params, 300000);
            HttpProtocolParams.setVersion(params, PROTOCOL_VERSION);
            postRequest.setParams(params);


            JSONEntity entity = new JSONEntity(request, "UTF-8");
            postRequest.setEntity(entity);
            postRequest.setHeader("Accept", "application/json");
            postRequest.setHeader("Content-Type", "application/json");
            postRequest.setHeader("User-Agent", "Android");

            // Only the execute call is timed, so the logged figure leaves out reading and parsing
            // the body.
            long t = System.currentTimeMillis();
            HttpResponse httpResponse = httpClient.execute(postRequest);

            t = System.currentTimeMillis() - t;

            Log.d("json-rpc", "Request time :" + t);

            // Trimming keeps leading or trailing whitespace in the body from breaking the JSON
            // parse.
            String responseStr = EntityUtils.toString(httpResponse.getEntity())
                    .trim();
            JSONObject response = new JSONObject(responseStr);

            if (response.has("error")) {
                // In org.json an explicit null member is JSONObject.NULL, which equals null, so a
                // reply with "error": null is returned as a success.
                if (!response.get("error").equals(null)) {
                    throw new JSONRPCException(response.get("error"));
                }
            }

            return response;
        } catch (Exception e) {

            Log.e(TAG, e.getClass().getSimpleName()
                    + " while performing JSON RPC", e);
            // This catch also takes the JSONRPCException thrown for an error reply, so the
            // server's error object reaches the caller as the cause of this wrapper.
            throw new JSONRPCException("Unexpected error occurred", e);
        }
    }

    /**
     * Performs Json Request and Returns result.
     * Parameter @String
     *
     * @throws JSONRPCException
     */
    @Override
    protected JSONObject doJSONRequest(String request) throws JSONRPCException {
        try {
            // Only JSONException is caught here, so a JSONRPCException from the delegated call
            // passes through unchanged.
            JSONObject jsonObject = new JSONObject(request);
            return doJSONRequest(jsonObject);
        } catch (JSONException e) {
            throw new JSONRPCException("Unable to parse " + request
                    + " to JSONObject", e);
        }
    }

}
