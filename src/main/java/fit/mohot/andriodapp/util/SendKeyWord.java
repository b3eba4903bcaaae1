/*
 * Posts a keyword search as JSON through Volley and keeps only the newest search alive. Each
 * setContent call cancels pending requests tagged keyword, then adds its own request with that
 * tag. The object is serialized with Gson and sent with JSON headers. On success the reply is read
 * as a ResponseHead and the callback gets its error part or response part. Failures give null, and
 * setContent returns the same object so calls can be chained.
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

public class SendKeyWord {
    public static RequestQueue mRequestQueue;
    private SendKeyWord instance;

    /**
     * instance is an ordinary field, not static, so each SendKeyWord object keeps its own. The
     * first call on an object creates it, and later calls on that object return the same one.
     */
    public SendKeyWord getInstance() {
        if (instance == null)
            instance = new SendKeyWord();
        return instance;
    }

    public <T> SendKeyWord setContent(final Context context, final String API_url, Object table, final DownloadDataCallback dataCallback) {
// 一切都是用mRequestQueue這個變數來做事，所以我們直接在一進來接收到資料的時候就先把mRequestQueue準備好。
        RequestQueue mRequestQueue = Helper.getRequestQueue(context);
// 每次丟出請求前先將之前丟過的請求舆以取消。
        mRequestQueue.cancelAll("keyword");

        try {
            Gson deliGson = new Gson();
            StringBuffer json = new StringBuffer(deliGson.toJson(table));

            JsonRequest<JSONObject> mJsonObjectRequest = null;
            // A null table or a collection does not serialize to a JSON object, so this throws.
            // The catch only logs it, no request is sent, and the callback is never called.
            JSONObject jsonObject = new JSONObject(json.toString());
            Log.v("===== send url =====", API_url);
            Log.v("===== send data =====", "" + json.toString());

            mJsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    API_url, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Here the reply is logged through Helper.log rather than Log.v, with
                            // the URL and the full response text.
                            Helper.log("=====取得資料===== " + API_url + " \n " + response);
                            if (dataCallback != null) {
                                ResponseHead r = new Gson().fromJson(response.toString(), ResponseHead.class);
                                // The callback receives either the server's error object or the
                                // response part, so it has to check which type arrived.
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
            // The cancelAll at the start of the next setContent matches this tag. Without it, a
            // slower earlier search could still deliver its result after a newer one.
            mJsonObjectRequest.setTag("keyword");
            mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                    1, 1.0f));
            mRequestQueue.add(mJsonObjectRequest);

        } catch (JSONException e) {
            Log.e("Error", "Json Error " + e.getMessage());
            e.printStackTrace();
        }

        // Returning this allows a call such as new SendKeyWord().setContent(...) to be chained.
        // The request is already queued at this point.
        return this;
    }

}
