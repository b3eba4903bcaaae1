/*
 * Sends one GET request when constructed, with a longer timeout than Volley's default. A
 * successful response reaches the callback as the raw JSON string, so callers parse it themselves.
 * A server-reported err still arrives as the parsed err object, and a transport failure arrives as
 * null.
 */
package fit.mohot.andriodapp.util;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import fit.mohot.andriodapp.model.ResponseHead;

public class SendDataFromMenu {
    public  <T> SendDataFromMenu(Context context, String API_url, DownloadDataCallback dataCallback){
        RequestQueue requestQueue = Helper.getRequestQueue(context);

        //Get connect
        StringRequest request = new StringRequest(Request.Method.GET, API_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Helper.log("=====取得資料===== " + API_url + " \n " + response);
                if (dataCallback != null) {
                    Gson gson = new Gson();
                    ResponseHead responseHead = gson.fromJson(response, ResponseHead.class);

                    if (responseHead.response.err != null) {
                        Helper.log(responseHead.response.err.message);
                        dataCallback.serverRequest_Callback(responseHead.response.err);
                    } else {
                        // The raw string is passed, not the parsed ResponseHead, even though the
                        // body was parsed above to check for err.
                        dataCallback.serverRequest_Callback(response);
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("=== Service Error=== ", "Data == " + error.getMessage());
                if (dataCallback != null) {
                    dataCallback.serverRequest_Callback(null);
                }
            }
        });
        // The first attempt times out after 30000 ms. One retry is allowed, and with a backoff
        // multiplier of 1.0 its timeout grows by 30000 to 60000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f));
        Helper.log("===== send url=====" +API_url);
        requestQueue.add(request);

    }
}
