/*
 * Posts one Gson-serialized object as JSON through Volley from inside the constructor and reports
 * the parsed reply to a DownloadDataCallback. It sets no tag and cancels nothing, so overlapping
 * calls all complete. On success the reply is read as a ResponseHead, and failures give null. Its
 * retry timeout is half that of the other senders.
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

public class SendDataSN {

    public SendDataSN(final Context context, final String API_url,
                      Object table, final DownloadDataCallback dataCallback) {

        RequestQueue mRequestQueue = Helper.getRequestQueue(context);

        try {
            Gson deliGson = new Gson();
            StringBuffer json = new StringBuffer(deliGson.toJson(table));

            JsonRequest<JSONObject> mJsonObjectRequest = null;
            // A null table or a collection yields text that is not a JSON object. That throws
            // JSONException, which is logged below, and the callback is never called.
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

                                // The reply is written back to text only so Gson can map it onto
                                // ResponseHead.
                                ResponseHead r = new Gson().fromJson(response.toString(), ResponseHead.class);

                                // The error object goes to the callback when the server set one;
                                // otherwise the whole response part does. Callers must check the
                                // type.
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
                    // A timeout after the retry, a connection failure and an HTTP error status all
                    // reach the callback as null.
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
            // Uses 15000 ms with one retry and a multiplier of 1.0: 15 s for the first attempt and
            // 30 s for the retry, half the 30 s and 60 s that the other senders allow.
            mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000,
                    1, 1.0f));
            mRequestQueue.add(mJsonObjectRequest);

        } catch (JSONException e) {
            Log.e("Error", "Json Error " + e.getMessage());
            e.printStackTrace();
        }

    }
}
