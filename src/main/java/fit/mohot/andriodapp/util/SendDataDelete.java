/*
 * Sends one DELETE request to the given URL when constructed; both success and failure are only
 * logged.
 */
package fit.mohot.andriodapp.util;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

public class SendDataDelete {
    /**
     * Takes no callback, so callers cannot learn whether the deletion succeeded or wait for it to
     * finish.
     */
    public  <T> SendDataDelete(Context context, String API_url){
        RequestQueue requestQueue = Helper.getRequestQueue(context);

        //Delete connect
        StringRequest request = new StringRequest(Request.Method.DELETE, API_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("=====取得資料===== ", API_url + " \n " + response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are logged and otherwise dropped; no retry policy beyond Volley's default
                // is set.
                Log.e("=== Service Error=== ", "Data == " + error.getMessage());

            }
        });
        Log.v("===== send url=====", API_url);
        requestQueue.add(request);

    }
}
