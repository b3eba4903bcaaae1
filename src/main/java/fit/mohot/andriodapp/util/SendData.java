/*
 * Sends one GET request to the given URL when constructed and reports the outcome through
 * DownloadDataCallback. The body is parsed with Gson into ResponseHead. The callback receives the
 * err object when the server reports one, the parsed response part otherwise, and null on a
 * transport or HTTP error.
 */
package fit.mohot.andriodapp.util;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import fit.mohot.andriodapp.model.ResponseHead;

public class SendData {


    public  <T> SendData(Context context, String API_url, DownloadDataCallback dataCallback){
        RequestQueue requestQueue = Helper.getRequestQueue(context);

        //Get connect
        StringRequest request = new StringRequest(Request.Method.GET, API_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Helper.log("=====取得資料===== " + API_url + " \n " + response);
                if (dataCallback != null) {
                    Gson gson = new Gson();
                    ResponseHead responseHead = gson.fromJson(response, ResponseHead.class);

                    // Both cases go through the same callback method, so callbacks must tell them
                    // apart by runtime type.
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
                if (dataCallback != null) {
                    // Null marks a Volley failure such as a timeout or an error status, as
                    // distinct from a server-reported err.
                    dataCallback.serverRequest_Callback(null);
                }
            }
        });
        Helper.log("===== send url=====" +API_url);
        // Queueing starts the request; the constructor returns at once and the listeners run
        // later, when Volley delivers the result.
        requestQueue.add(request);

    }
}
