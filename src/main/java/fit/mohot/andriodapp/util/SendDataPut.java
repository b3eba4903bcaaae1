/*
 * Sends one Gson-serialized object as a JSON PUT body through Volley from inside the constructor
 * and passes the reply to a DownloadDataCallback as JSON text. It uses no tag and cancels nothing,
 * so overlapping calls all complete. Every failure, whether network or HTTP, reaches the callback
 * as null.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendDataPut {

    public SendDataPut(final Context context, final String API_url,
                       Object table, final DownloadDataCallback dataCallback) {

        RequestQueue mRequestQueue = Helper.getRequestQueue(context);

        Gson deliGson = new Gson();
        // Serialization runs before the try, so an unchecked exception from Gson leaves the
        // constructor. Only the JSONObject parse below is caught.
        StringBuilder json = new StringBuilder(deliGson.toJson(table));

        try {
            JsonRequest<JSONObject> mJsonObjectRequest = null;
            // A body that is not a JSON object, such as null or an array, throws here. It is only
            // logged, so no request goes out and the callback is never called.
            JSONObject jsonObject = new JSONObject(json.toString());

            Log.v("===== send url =====", API_url);
            Log.v("===== send data =====", "" + json.toString());


            mJsonObjectRequest = new JsonObjectRequest(
                    Request.Method.PUT,
                    API_url, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            Log.v("=====取得資料===== ", API_url + " \n " + response);

                            if (dataCallback != null)
                                dataCallback.serverRequest_Callback(response.toString());


                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.e("=== Service Error=== ", "Data == " + error.getMessage());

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
            // Waits 30 s on the first attempt, then makes one retry with a 60 s timeout.
            mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                    1, 1.0f));
            mRequestQueue.add(mJsonObjectRequest);

        } catch (JSONException e) {
            Log.e("Error", "Json Error " + e.getMessage());
            e.printStackTrace();
        }

    }


}
