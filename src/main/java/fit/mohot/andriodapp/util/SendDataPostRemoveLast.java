/*
 * Sends one object as a JSON POST body through Volley and hands the parsed reply to a
 * DownloadDataCallback; the whole call happens inside the constructor. Before adding its request,
 * it cancels any pending request tagged MUST_REMOVE in the queue that Helper returns. It then tags
 * its own request the same way. On success, the reply is read as a ResponseHead. On a network or
 * HTTP failure, the callback gets null.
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
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;

import fit.mohot.andriodapp.model.ResponseHead;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class
SendDataPostRemoveLast {

    public SendDataPostRemoveLast(final Context context, final String API_url,
                                  Object table, final DownloadDataCallback dataCallback) {

        RequestQueue mRequestQueue = Helper.getRequestQueue(context);
        // Volley does not deliver results for cancelled requests, so when the queue is the same,
        // only the newest MUST_REMOVE request reaches its callback. The callbacks of older
        // requests are never called.
        mRequestQueue.cancelAll("MUST_REMOVE");


        try {
            Gson deliGson = new Gson();
            StringBuffer json = new StringBuffer(deliGson.toJson(table));

            JsonRequest<JSONObject> mJsonObjectRequest = null;
            // A null table serializes to the text null, and a collection serializes to a JSON
            // array. Either one makes this throw JSONException, which the catch below logs, so no
            // request is sent and the callback is never called.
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

                                ResponseHead r = new Gson().fromJson(response.toString(), ResponseHead.class);

                                // On success the callback receives one of two types: the error
                                // object when the server reported one, otherwise the whole
                                // response part. Callers must check which one they got.
                                if (r.response.err != null) {
                                    Helper.log(r.response.err.message);
                                    dataCallback.serverRequest_Callback(r.response.err);
                                } else {
                                    dataCallback.serverRequest_Callback(r.response);
                                }

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.e("=== Service Error=== ", "Data == " + error.getMessage());
                    Log.e("=== Service Error=== ", "Data == " + error.getLocalizedMessage());

                    if (dataCallback != null)
                        dataCallback.serverRequest_Callback(null);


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

            mJsonObjectRequest.setTag("MUST_REMOVE");
            // Uses a 30000 ms timeout, one retry and a multiplier of 1.0. The first attempt waits
            // 30 s, and the retry waits 30 + 30 = 60 s before the error listener fires.
            mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                    1, 1.0f));
            mRequestQueue.add(mJsonObjectRequest);

        } catch (JSONException e) {
            Log.e("Error", "Json Error " + e.getMessage());
            e.printStackTrace();
        }

    }
}
