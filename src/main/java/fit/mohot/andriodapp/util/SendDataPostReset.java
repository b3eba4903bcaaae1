/*
 * Posts one Gson-serialized object as JSON through Volley from inside the constructor and passes
 * the raw reply to a DownloadDataCallback. It sets no tag and cancels nothing, so every call runs
 * to completion. The callback gets the reply JSONObject on success. It gets an empty string when
 * the failure message mentions JSONException, and null for any other failure.
 */
package fit.mohot.andriodapp.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendDataPostReset {

    public SendDataPostReset(final Context context, final String API_url,
                             Object table, final DownloadDataCallback dataCallback) {

        RequestQueue mRequestQueue = Helper.getRequestQueue(context);




        try {
            Gson deliGson = new Gson();
            StringBuffer json = new StringBuffer(deliGson.toJson(table));

            JsonRequest<JSONObject> mJsonObjectRequest = null;
            // A null table (serialized as null) or a collection (serialized as an array) throws
            // JSONException here. The catch logs it, and the callback is never called.
            JSONObject jsonObject = new JSONObject(json.toString());
            Log.v("===== send url =====", API_url);
            Log.v("===== send data =====", "" + json.toString());

            mJsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    API_url, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            Log.v("=====取得資料===== ", API_url + " \n " + response);

                            if (dataCallback != null) {
                                // The reply is passed on as the JSONObject itself, without being
                                // read into a ResponseHead.
                                dataCallback.serverRequest_Callback(response);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.e("=== Service Error=== ", "Data == " + error.getMessage());
                    Log.e("=== Service Error=== ", "Data == " + error.getLocalizedMessage());

                    // A reply that Volley cannot parse as a JSON object, such as an empty body,
                    // surfaces as a ParseError whose message names JSONException. That case
                    // reaches the callback as "" so callers can tell it apart from a failed
                    // request. TextUtils.isEmpty also covers a null message, so contains is never
                    // called on null.
                    if(dataCallback !=null && !TextUtils.isEmpty(error.getMessage()) && error.getMessage().contains("JSONException")) {
                        dataCallback.serverRequest_Callback("");
                    }else {
                        if (dataCallback != null)
                            dataCallback.serverRequest_Callback(null);

                    }
                }
            }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };
            // Allows 30 s for the first attempt and one retry at 60 s, since the multiplier 1.0
            // doubles the timeout once.
            mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                    1, 1.0f));
            mRequestQueue.add(mJsonObjectRequest);

        } catch (JSONException e) {
            Log.e("Error", "Json Error " + e.getMessage());
            e.printStackTrace();
        }

    }
}
