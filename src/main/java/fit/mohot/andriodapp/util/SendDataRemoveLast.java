/*
 * Fetches a URL with a Volley GET from inside the constructor and hands the parsed reply to a
 * DownloadDataCallback. It uses the same MUST_REMOVE tag as SendDataPostRemoveLast, so on the same
 * queue a new call cancels pending requests from either class. The body is read as a ResponseHead.
 * The callback gets its error part or its response part, or null on failure.
 */
package fit.mohot.andriodapp.util;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import fit.mohot.andriodapp.model.ResponseHead;

public class SendDataRemoveLast {


    public <T> SendDataRemoveLast(final Context context, final String API_url, final DownloadDataCallback dataCallback) {
        // 一切都是用mRequestQueue這個變數來做事，所以我們直接在一進來接收到資料的時候就先把mRequestQueue準備好。
        RequestQueue mRequestQueue = Helper.getRequestQueue(context);
        // 每次丟出請求前先將之前丟過的請求舆以取消。
        mRequestQueue.cancelAll("MUST_REMOVE");
        // 接下來就是要準備丟出請求的東西(Request)，我們使用StringRequest物件，把我們的網址連結給他，讓他整理成一個請求，準備重後面的mRequestQueue中進行。
        StringRequest mStringRequest = new StringRequest(API_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("=====取得資料===== ", API_url + " \n " + response);
                if (dataCallback != null) {
                    // StringRequest already delivers the body as text, so Gson parses it directly
                    // without a JSONObject step.
                    ResponseHead r = new Gson().fromJson(response, ResponseHead.class);

                    // The callback receives either the error object or the response part, and
                    // callers must tell which one they got.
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

                if (dataCallback != null)
                    dataCallback.serverRequest_Callback(null);
            }
        });

        // 接著我們把組合好的StringRequest(Request) 交給mRequestQueue物件中去進行。
        Log.v("===== send url=====", API_url);
        // 為這個 request 設定tag
        mStringRequest.setTag("MUST_REMOVE");
        // The three-argument StringRequest constructor sends a GET. The timeout is 30 s for the
        // first attempt and 60 s for the single retry.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f));
        mRequestQueue.add(mStringRequest);

    }
}
