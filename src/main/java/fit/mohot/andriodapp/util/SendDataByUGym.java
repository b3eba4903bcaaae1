/*
 * Sends one GET request when constructed, adding a JSON content type and a client timestamp
 * header, and parses the reply into UGResponseHead with Gson. Success or failure is judged by the
 * first entry of ErrPairs. A non-zero ErrCode sends that entry to the callback, while a null
 * ErrPairs or an ErrCode of 0 sends the whole head. Transport and HTTP failures deliver null.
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

import fit.mohot.andriodapp.model.UGResponseHead;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SendDataByUGym {

    public  <T> SendDataByUGym(Context context, String API_url, DownloadDataCallback dataCallback){
        RequestQueue requestQueue = Helper.getRequestQueue(context);

        //Get connect
        StringRequest request = new StringRequest(Request.Method.GET, API_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Helper.log("=====取得資料===== " + API_url + " \n " + response);
                if (dataCallback != null) {
                    Gson gson = new Gson();
                    UGResponseHead responseHead = gson.fromJson(response, UGResponseHead.class);

                    // Only index 0 is examined; for example, a first ErrCode of 0 means success
                    // even if later entries hold other codes.
                    if (responseHead.ErrPairs != null && responseHead.ErrPairs.get(0).ErrCode != 0) {

                        Helper.log(responseHead.ErrPairs.get(0).ErrMsg);
                        dataCallback.serverRequest_Callback(responseHead.ErrPairs.get(0));
                    } else {
                        dataCallback.serverRequest_Callback(responseHead);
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
        }){
            // Volley asks for headers when it performs the request, so the timestamp reflects send
            // time, formatted as year-month-day hours:minutes:seconds in the device's default time
            // zone.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("GM2-Client-Time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
                return headers;
            }
        };
        Helper.log("===== send url=====" +API_url);
        requestQueue.add(request);

    }
}
