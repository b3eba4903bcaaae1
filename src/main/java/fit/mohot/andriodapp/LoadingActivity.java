/*
 * Startup screen that decides where the user goes next. On create it tints the status bar and
 * sends a request for system key-values, whose action menu is parsed on a PriorityExecutor. At the
 * same time it checks the stored login: without one it opens the guide pages; with one it gets
 * location permission where needed, starts location, and refreshes the token via reFlashToken. The
 * refresh response is stored and may raise an update dialog before toLogin opens the first-login
 * screen or the main screen, sometimes after first syncing the Facebook profile picture URL with
 * the server.
 */
package fit.mohot.andriodapp;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.google.gson.Gson;

import fit.mohot.andriodapp.View.BaseDialog;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.UpdateUserDataObject;
import fit.mohot.andriodapp.ui.Login.GuidePagesActivity;
import fit.mohot.andriodapp.ui.Login.FirstLoginActivity;
import fit.mohot.andriodapp.ui.Login.RegisterActivity;
import fit.mohot.andriodapp.ui.MainActivity;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.NewLocationUtils;
import fit.mohot.andriodapp.util.PriorityExecutor;
import fit.mohot.andriodapp.util.PriorityRunnable;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        // Window.setStatusBarColor and the system-bar-background flag only exist from API 21, so
        // older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            //清除透明 flag
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //讓視窗繪製狀態列背景
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //改狀態列顏色
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));


        }

        // Only a String response is acted on; any other callback value is ignored and the action
        // map keeps whatever it held before.
        DownloadTask.getInstance().getSystemKV(getApplication(), new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(final Object response) {
                if (response instanceof String) {

                    // The JSON parse is wrapped as a HIGH priority task and handed to a new
                    // PriorityExecutor instead of running inside the download callback.
                    PriorityRunnable priorityRunnable = new PriorityRunnable(PriorityRunnable.Priority.HIGH, new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The action map is read from response.actionMenu; if either key
                                // is missing, the JSONException is printed and setActionMap is
                                // never called.
                                NorneTroApplication.setActionMap((Map) NorneTroApplication.parseActionData(new JSONObject((String) response).getJSONObject("response").getJSONObject("actionMenu").toString()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    PriorityExecutor executor = new PriorityExecutor(1, false);
                    executor.execute(priorityRunnable);

                }
            }
        });
        // Runs straight after the system request is sent, without waiting for its reply, so
        // routing does not depend on the action map being loaded.
        checkLogin();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Routes on the stored login state. API 23 and up need runtime location permission first;
     * below that, permissions are granted at install, so location and the token refresh start at
     * once.
     */
    private void checkLogin() {
        if (Helper.checkLogin(getApplicationContext())) {
            if (Build.VERSION.SDK_INT >= 23) {
                // 判断当前的版本
                checkGPSPermission();
            } else {
                new NewLocationUtils(this).start();
                reFlashToken();
            }
        } else {
            gotoLogin();
        }
    }

    private void reFlashToken() {
        // The request carries the stored user id and old token plus NorneTroApplication.Lat and
        // Lng as they stand when it is built, just after location was started.
        String userId = Helper.getUserID(getApplicationContext());
        String token = Helper.getToken(getApplicationContext());
        SendDataObject requestData = new SendDataObject();
        requestData.oldToken = token;
        requestData.ownerId = userId;
        requestData.lat = NorneTroApplication.Lat;
        requestData.lng = NorneTroApplication.Lng;
        requestData.country = Helper.getCountry();
        DownloadTask.getInstance().reflashToken(getApplicationContext(), requestData, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object response) {
                // Anything other than a ResponseData is treated as a failed refresh and sends the
                // user to the guide pages.
                if (response instanceof ResponseData) {
                    // The new token and user id are saved before anything else, so later requests
                    // made from this callback use them.
                    Helper.saveLoginData(LoadingActivity.this, ((ResponseData) response).token, ((ResponseData) response).userId);
                    // A clearCache value of 1 wipes Fresco's disk caches; any other value leaves
                    // them alone.
                    if (((ResponseData) response).clearCache == 1) {
                        ImagePipeline imagePipeline = Fresco.getImagePipeline();
                        imagePipeline.clearDiskCaches();
                    }
                    // The sponsor map is kept in memory on the application class and also saved as
                    // Gson JSON through Helper.saveADData.
                    if (((ResponseData) response).sponsorMap != null) {
                        NorneTroApplication.sponsorMap = ((ResponseData) response).sponsorMap;
                        Helper.saveADData((new Gson()).toJson(NorneTroApplication.sponsorMap));
                    }
                    if (!TextUtils.isEmpty(((ResponseData) response).userBindGym)) {
                        Helper.saveUserLoginShowData(getApplicationContext(), ((ResponseData) response).userBindGym);
                    }
                    NorneTroApplication.actiontourl = ((ResponseData) response).actiontourl;

                    try {
                        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        // The update prompt appears only when the server sends a non-empty version
                        // other than "0.0" that checkV ranks above the installed versionName, e.g.
                        // installed "2.1" and server "2.2".
                        if (!TextUtils.isEmpty(((ResponseData) response).androidVersion) && !((ResponseData) response).androidVersion.equals("0.0") && checkV(packageInfo.versionName, ((ResponseData) response).androidVersion)) {
                            // The dialog is not cancelable, so the user has to pick one of its two
                            // buttons to leave it.
                            new BaseDialog(LoadingActivity.this).setTitle(getString(R.string.app_is_update_title))
                                    .addContentText(getString(R.string.app_is_update_context, ((ResponseData) response).androidVersion))
                                    .setButton(getString(R.string.app_is_update_button), new BaseDialog.OnAddContentViewClickListener() {
                                        @Override
                                        public void onClick(View view, BaseDialog dialog) {
                                            dialog.dismiss();
                                            Intent myIntent = new Intent(Intent.ACTION_VIEW);
                                            // Opens the store listing for this package; if no app
                                            // can handle the market URI, the exception is printed
                                            // and the screen still finishes.
                                            myIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
                                            try {
                                                startActivity(myIntent);
                                            } catch (ActivityNotFoundException e) {
                                                e.printStackTrace();
                                            }
                                            finish();
                                        }
                                    }).addButton2(getString(android.R.string.cancel), new BaseDialog.OnAddContentViewClickListener() {
                                @Override
                                public void onClick(View view, BaseDialog dialog) {
                                    // A force value of 0 lets the user continue into the app; any
                                    // other value closes this screen without logging in.
                                    if (((ResponseData) response).force == 0) {
                                        dialog.dismiss();
                                        toLogin((ResponseData) response);
                                    } else {
                                        dialog.dismiss();
                                        finish();
                                    }
                                }
                            }).setCancelable(false).show();
                        } else {
                            toLogin((ResponseData) response);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // If this app's own package info can't be read, the version check is
                        // skipped and login goes ahead.
                        toLogin(((ResponseData) response));
                    }
                } else {
                    gotoLogin();
                }
            }
        });
    }

    /**
     * Saves the response as the current user data, then routes on it. An empty gender means the
     * profile is unfinished, so the first-login screen opens with the user name passed as
     * NAME_TAG.
     */
    private void toLogin(ResponseData response) {
        NorneTroApplication.setUserData(response);
        if (TextUtils.isEmpty(response.gender)) {
            Intent intent = new Intent(this, FirstLoginActivity.class);
            intent.putExtra("NAME_TAG", response.userName);
            startActivity(intent);
            finish();
        } else {
            // The picture is checked only when an openId and an imageUrl exist and the URL
            // contains that host string. The current Graph picture URL is then fetched and
            // compared.
            if (!TextUtils.isEmpty(NorneTroApplication.getUserData().openId) && !TextUtils.isEmpty(NorneTroApplication.getUserData().imageUrl) && NorneTroApplication.getUserData().imageUrl.contains("fbcdn.net")) {
                getFacebookUserPictureAsync(NorneTroApplication.getUserData().openId, new RegisterActivity.FacebookUserImageCallback() {
                    @Override
                    public void onCompleted(final String url) {
                        // When Graph returns the URL already stored, the main screen opens with
                        // nothing to update. Otherwise the new URL is sent to the server as the
                        // imageUrl key.
                        if(!TextUtils.isEmpty(url) && url.equals(NorneTroApplication.getUserData().imageUrl)){
                            Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }else{
                            UpdateUserDataObject requestData = new UpdateUserDataObject();
                            requestData.ownerId = NorneTroApplication.getUserData().userId;
                            requestData.key = "imageUrl";
                            requestData.value = url;
                            DownloadTask.getInstance().updateUserData(LoadingActivity.this.getApplicationContext(), requestData, new DownloadDataCallback() {
                                @Override
                                public void serverRequest_Callback(Object response) {
                                    // The in-memory imageUrl changes only when the server answers
                                    // with ResponseData; the main screen opens whether the update
                                    // worked or not.
                                    if (response instanceof ResponseData) {
                                        ResponseData responseData = NorneTroApplication.getUserData();
                                        responseData.imageUrl = url;
                                        NorneTroApplication.setUserData(responseData);
                                    }
                                    Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                });
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

        }
    }

    /**
     * Static so other screens can reuse it. With a null callback or an empty user id it returns
     * without calling the callback at all.
     */
    public static void getFacebookUserPictureAsync(String userId, final RegisterActivity.FacebookUserImageCallback callback) {
        if (callback == null || userId == null || userId.length() == 0) {
            return;
        }

        Bundle parameters = new Bundle();
        // With redirect false, Graph answers with JSON holding data.url instead of redirecting to
        // the image bytes. The size asked for is 200 by 200.
        parameters.putBoolean("redirect", false);
        parameters.putString("height", "200");
        parameters.putString("type", "normal");
        parameters.putString("width", "200");

        // Uses the SDK's current access token. Each branch below calls exactly one of onFailed or
        // onCompleted and then stops.
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + userId + "/picture",
                parameters,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response == null) {
                            callback.onFailed("get user picture error");
                            return;
                        }

                        FacebookRequestError error = response.getError();
                        if (error != null) {
                            callback.onFailed("get user picture error：" + error.getErrorMessage());
                            return;
                        }

                        JSONObject responseJson = response.getJSONObject();
                        if (responseJson == null) {
                            callback.onFailed("get user picture error");
                            return;
                        }

                        String imageUrl = "";
                        try {
                            // A missing data object or url key throws, and that case is reported
                            // through onFailed, not as an empty URL.
                            imageUrl = responseJson.getJSONObject("data").getString("url");
                        } catch (Exception e) {
                            callback.onFailed("get user picture error :" + e.getStackTrace().toString());
                            return;
                        }

                        callback.onCompleted(imageUrl);
                    }
                }
        ).executeAsync();
    }

    /**
     * Finishing here removes the loading screen, so Back from the guide pages does not return to
     * it.
     */
    private void gotoLogin() {
        startActivity(new Intent(this, GuidePagesActivity.class));
        finish();
    }

    //先判断有没有权限 ，没有就在这里进行权限的申请
    public void checkGPSPermission() {
        // Both fine and coarse location must already be granted to skip the prompt. Request code
        // 20 is what onRequestPermissionsResult matches.
        if (ContextCompat.checkSelfPermission(LoadingActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(LoadingActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            //如果没有授予该权限，就去提示用户请求
            ActivityCompat.requestPermissions(LoadingActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 20);
        } else {
            new NewLocationUtils(LoadingActivity.this).start();
            reFlashToken();
        }
    }

    //回调的结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Results for any request code other than 20 are ignored.
        switch (requestCode) {
            case 20:
                // Location starts when either fine or coarse location is granted. When both are
                // denied the coordinates are reset to 0, and the token refresh runs in both cases.
                if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    new NewLocationUtils(LoadingActivity.this).start();
                } else {
                    NorneTroApplication.Lat = 0;
                    NorneTroApplication.Lng = 0;
                }
                reFlashToken();
                break;
            default:
                break;
        }
    }

    /**
     * The versions are compared segment by segment as numbers, e.g. "2.1" against "2.2" gives
     * true. Each segment uses its leading digits; a missing or non-numeric segment counts as 0.
     */
    private boolean checkV(String v, String s) {
        String[] va = v.split("\\.");
        String[] sa = s.split("\\.");
        for (int i = 0; i < Math.max(va.length, sa.length); i++) {
            int c = compareVersionPart(i < sa.length ? sa[i] : "", i < va.length ? va[i] : "");
            if (c != 0) {
                return c > 0;
            }
        }
        return false;
    }

    /**
     * Each part is cut at its first non-digit and stripped of leading zeros. A longer digit string
     * is the larger number, and same-length strings compare lexically, which matches numeric
     * order. For example "10" against "9" returns 2-1=1, and "010" becomes "10".
     */
    private int compareVersionPart(String a, String b) {
        a = a.replaceFirst("\\D.*$", "").replaceFirst("^0+", "");
        b = b.replaceFirst("\\D.*$", "").replaceFirst("^0+", "");
        if (a.length() != b.length()) {
            return a.length() - b.length();
        }
        return a.compareTo(b);
    }

    /**
     * Maps the saved language code to a Locale: 1 traditional Chinese, 2 English, 3 simplified
     * Chinese. Any other value, including the default 0, uses the device default.
     */
    private Locale getSetLocale() {
        Locale userLocale;
        switch (getSaveLang()) {
            case 2:
                userLocale = Locale.ENGLISH;
                break;
            case 1:
                userLocale = Locale.TRADITIONAL_CHINESE;
                break;
            case 3:
                userLocale = Locale.SIMPLIFIED_CHINESE;
                break;
            default:
                userLocale = Locale.getDefault();
                break;
        }
        return userLocale;
    }

    private int getSaveLang() {
        // Reads "lang" from the private "Language" preferences and gives 0 when it was never
        // saved.
        SharedPreferences pref = getSharedPreferences("Language", Context.MODE_PRIVATE);
        return pref.getInt("lang", 0);
    }


}
