/*
 * Issues one GET request at construction with a JSON content type and a GM2-Client-Time header,
 * and parses the reply into UGResponseHeadGetData via Gson. The callback gets the first ErrPairs
 * entry when its ErrCode is non-zero. It gets the full parsed head when ErrPairs is null or that
 * code is 0, and null when Volley reports a network or HTTP error.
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

import fit.mohot.andriodapp.model.UGResponseHeadGetData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SendDataByUGymGetData {

    public  <T> SendDataByUGymGetData(Context context, String API_url, DownloadDataCallback dataCallback){
        RequestQueue requestQueue = Helper.getRequestQueue(context);

        //Get connect
        StringRequest request = new StringRequest(Request.Method.GET, API_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Helper.log("=====取得資料===== " + API_url + " \n " + response);
                if (dataCallback != null) {
                    Gson gson = new Gson();
                    UGResponseHeadGetData responseHead = gson.fromJson(response, UGResponseHeadGetData.class);

                    // A null ErrPairs counts as success. Otherwise only the first pair decides, so
                    // a list starting with ErrCode 0 is treated as success whatever follows.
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
                    // The null argument lets the callback tell a transport failure apart from a
                    // server error pair.
                    dataCallback.serverRequest_Callback(null);
                }
            }
        }){
            // Headers are built when Volley sends the request, so each send carries a fresh local
            // timestamp in the pattern yyyy-MM-dd HH:mm:ss.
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
