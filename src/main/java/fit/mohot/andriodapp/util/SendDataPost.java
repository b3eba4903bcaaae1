/*
 * Serializes a request object to JSON with Gson and POSTs it once, at construction, with JSON
 * Accept and Content-Type headers. Volley delivers the reply as a JSONObject, which is turned back
 * into a string and parsed into ResponseHead. The callback then gets err when the server reports
 * one, the response part otherwise, and null on a transport or HTTP failure. The request uses a
 * 30-second timeout with Volley's default retry count and backoff.
 */
package fit.mohot.andriodapp.util;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import fit.mohot.andriodapp.model.ResponseHead;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendDataPost {

    public  SendDataPost(Context context, String API_url, Object callAPI, DownloadDataCallback dataCallback){
        RequestQueue requestQueue = Helper.getRequestQueue(context);

        try{
            StringBuffer callData = new StringBuffer(new Gson().toJson(callAPI));
            // Throws JSONException unless the Gson output is a JSON object; a list, for instance,
            // serializes to an array, and the catch below then skips sending altogether.
            JSONObject jsonObject=new JSONObject(callData.toString());

            Log.v("===== send url =====", API_url);
            Log.v("===== send data =====", callData.toString()+ "");

            //Post connect
           JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, API_url, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Helper.log("=====取得資料===== " + API_url + " \n " + response);
                            if (dataCallback != null) {
                                Gson gson = new Gson();
                                // Gson cannot read org.json objects directly, so the reply goes
                                // through its string form.
                                ResponseHead responseHead = gson.fromJson(response.toString(), ResponseHead.class);

                                if (responseHead.response.err != null) {
                                    Helper.log(responseHead.response.err.message);
                                    dataCallback.serverRequest_Callback(responseHead.response.err);
                                } else {
                                    dataCallback.serverRequest_Callback(responseHead.response);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("=== Service Error=== ", "Data == " + error.getMessage());
                Log.e("=== Service Error=== ", "Data == " + error.getLocalizedMessage());
                if (dataCallback != null) {
                    // Null is the only signal of a network or HTTP failure; the error itself is
                    // just logged above.
                    dataCallback.serverRequest_Callback(null);
                }
            }
        })
            {
                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }

            };

            request.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);


        } catch(JSONException e){
            // On this path no request is queued and dataCallback is never called, so a caller
            // waiting on it gets no answer.
            Log.e("Error", "Json Error " + e.getMessage());
            e.printStackTrace();
        }
    }
}
