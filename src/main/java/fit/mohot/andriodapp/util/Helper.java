/*
 * Static helpers shared across the app: a lazily built Volley request queue and image loader,
 * SharedPreferences storage for login, user, language, ad and floating-window settings, unit
 * conversions, date and string formatting, bitmap processing, and HTML or plain summaries of
 * exercise sets. Many methods first fill the shared static context mcontext, from the caller's
 * context or from the application context, when it is still null, and then work through it. So the
 * first context stored is the one later calls use until setContext replaces it. The resource
 * getters, GodMode, getFileName and getFormatAgoTime skip that fallback and need mcontext set
 * beforehand. Language choice flows from the saved "lang" preference or the device locale through
 * getLanguageType into the label lookups, the action-map cache check and the restart triggered by
 * resetLanguage.
 */
package fit.mohot.andriodapp.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fit.mohot.andriodapp.LoadingActivity;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.ActionData;
import fit.mohot.andriodapp.model.ActionGroup;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.Sponsor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Holds only static members and static state, so every caller in the process shares one request
 * queue, one image cache, one image loader and one context.
 */
public class Helper {
    /**
     * Volley queue created on the first getRequestQueue call and reused afterwards; removeQueue
     * dereferences it, so it must exist by then.
     */
    private static RequestQueue rq;
    /**
     * Image loader built once around the shared cache; the queue handed to later getImageLoader
     * calls is ignored because the first loader is returned.
     */
    private static ImageLoader imgLoader;
    private static ClearableImageCache imgCache;
    /**
     * Shared "#.##" formatter used by both summary builders: it prints at most two decimals and
     * drops trailing zeros, so 20.0 becomes "20" and 2.456 becomes "2.46".
     */
    private static final DecimalFormat df = new DecimalFormat("#.##");

    private static Toast mToast;
    /**
     * Context used by most methods below; the lazy "if null" paths only fill it once, so a context
     * stored early keeps being used until setContext overwrites it.
     */
    private static Context mcontext;

    /**
     * Overwrites the shared context unconditionally, unlike the lazy fallbacks elsewhere, and
     * builds an empty short toast from the new context.
     */
    public static void setContext(Context context) {
        mcontext = context;
        mToast = Toast.makeText(mcontext, "", Toast.LENGTH_SHORT);
    }

    //volley
    public static RequestQueue getRequestQueue(Context context) {
        // The queue is built from mcontext, so the argument is only used when no shared context
        // has been stored yet; later calls return the existing queue whatever context they pass.
        if (rq == null) {
            if (mcontext == null) {
                mcontext = context;
            }
            rq = Volley.newRequestQueue(mcontext);
        }

        return rq;
    }

    public static ClearableImageCache getImageCache() {
        // The cache is created on first request so that getImageLoader and any direct caller of
        // getImageCache see the same instance.
        if (imgCache == null) {
            imgCache = new ClearableImageCache();
        }
        return imgCache;
    }

    public static ImageLoader getImageLoader(RequestQueue requestQueue) {
        // Once created, the loader stays bound to the queue passed on this first call.
        if (imgLoader == null) {
            imgLoader = new ImageLoader(requestQueue, getImageCache());
        }
        return imgLoader;
    }

    /**
     * Cancels every pending request on the shared queue, because the filter accepts every request;
     * getRequestQueue has to run first, since rq is null until then.
     */
    static public void removeQueue() {
        rq.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    /***
     * Debug log
     */
    static public void log(String log) {
        // Both log helpers write under the single tag "DEBUG", debug level here and error level in
        // logE.
        Log.d("DEBUG", log);
    }


    static public void logE(String log) { Log.e("DEBUG", log); }

    /**
     * Great-circle distance in metres by the haversine formula on a sphere with the equatorial
     * radius 6378137 m; the four inputs are in degrees and are converted through rad.
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        //earth radius meter
        double earth_radius = 6378137.0;
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        // a and b are the latitude and longitude differences in radians; s is the central angle
        // between the two points before it is scaled by the radius.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * earth_radius;
        // Rounds to four decimal places: 1234.567891 m becomes 12345678.91, rounds to 12345679 and
        // is divided back to 1234.5679.
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }

    /**
     * Degrees to radians, so 180 becomes π and 90 becomes π/2.
     */
    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /***
     * save data
     */

    public static void saveKeepLoginEmailData(Context context, String Email) {
        // Stores the e-mail under key "Login" in the "Login" file; getKeepLoginEmailData reads it
        // back and returns null when nothing was saved.
        if (mcontext == null) {
            mcontext = context;
        }
        SharedPreferences sharedPreferences = mcontext.getSharedPreferences("Login", Context.MODE_MULTI_PROCESS);
        sharedPreferences.edit().putString("Login", Email).apply();
    }

    /**
     * Stores token and user id in the "TOKEN" file together with the current time in milliseconds,
     * which checkLogin later compares against a seven-day window.
     */
    public static void saveLoginData(Context context, String token, String userID) {
        if (mcontext == null)
            mcontext = context;

        SharedPreferences sharedPreferences = mcontext.getSharedPreferences("TOKEN", Context.MODE_MULTI_PROCESS);
        Calendar calendarTime = Calendar.getInstance();
        long time = calendarTime.getTimeInMillis();
        sharedPreferences.edit().putString("TOKEN", token).putString("USER_ID", userID).putLong("LOGINTIME", time).apply();
    }

    /**
     * Sets the hide-until time to now plus three days; 3 * 24 * 3600 * 1000 = 259,200,000 ms,
     * which still fits in int before it is added to the long time.
     */
    public static void saveNoShowOnThreeData(Context context) {
        if (mcontext == null) {
            mcontext = context;
        }
        SharedPreferences sharedPreferences = mcontext.getSharedPreferences("NO_SHOW", Context.MODE_MULTI_PROCESS);
        Calendar calendarTime = Calendar.getInstance();
        long time = calendarTime.getTimeInMillis() + (3 * 24 * 3600 * 1000);
        sharedPreferences.edit().putLong("NO_SHOW_TIME", time).apply();
    }

    /**
     * True once the current time has passed the time stored by saveNoShowOnThreeData; with nothing
     * stored the default 0 makes it true right away.
     */
    public static boolean checkNoShowOnThreeData(Context context) {
        if (mcontext == null) {
            mcontext = context;
        }
        SharedPreferences sharedPreferences = mcontext.getSharedPreferences("NO_SHOW", Context.MODE_MULTI_PROCESS);//取得現在的時間
        Calendar calendarTime = Calendar.getInstance();
        long time = calendarTime.getTimeInMillis();
        long userStorageTime = sharedPreferences.getLong("NO_SHOW_TIME", 0);

        return time > userStorageTime;
    }

    /**
     * Resets the application's in-memory user data and clears the "TOKEN" and "USERDATA" files.
     * Because saveFireBaseToken and saveFirstOpen also write into "USERDATA", the FireBase token
     * and the first-open flag are wiped along with the user record.
     */
    public static void logout() {
        if (mcontext == null) {
            mcontext = NorneTroApplication.application.getApplicationContext();
        }
        NorneTroApplication.resetUserData();
        mcontext.getSharedPreferences("TOKEN", Context.MODE_MULTI_PROCESS).edit().clear().apply();
        mcontext.getSharedPreferences("USERDATA", Context.MODE_MULTI_PROCESS).edit().clear().apply();
    }

    /**
     * Stores the whole ResponseData as one Gson JSON string under "USERDATA"; getUserData parses
     * it back into an object.
     */
    public static void saveUserData(ResponseData userData) {
        if (mcontext == null) {
            mcontext = NorneTroApplication.application.getApplicationContext();
        }
        mcontext.getSharedPreferences("USERDATA", Context.MODE_MULTI_PROCESS).edit().putString("USERDATA", new Gson().toJson(userData)).apply();
    }

    /**
     * Stores the raw action-map string together with the current getLanguageType value, so
     * isTheSameLanguageType can later tell whether the cached map was saved under another
     * language.
     */
    public static void saveActionMapStringData(String data) {
        if (mcontext == null) {
            mcontext = NorneTroApplication.application.getApplicationContext();
        }
        mcontext.getSharedPreferences("ActionMap", Context.MODE_MULTI_PROCESS).edit().putString("ACM", data).putInt("Language", getLanguageType()).apply();
    }

    public static void saveSwitchFloatType(boolean type) {
        if (mcontext == null) {
            mcontext = NorneTroApplication.application.getApplicationContext();
        }
        // Read back by getSwitchFloatType, which returns false when nothing has been saved.
        mcontext.getSharedPreferences("SwitchFloat", Context.MODE_MULTI_PROCESS).edit().putBoolean("type", type).apply();
    }

    public static boolean getSwitchFloatType() {
        if (mcontext == null) {
            mcontext = NorneTroApplication.application.getApplicationContext();
        }
        return mcontext.getSharedPreferences("SwitchFloat", Context.MODE_MULTI_PROCESS).getBoolean("type", false);
    }

    /**
     * Saves the floating-window position that getWMParams restores; saving x as -1 would make
     * getWMParams treat the position as unset.
     */
    public static void saveWMParams(int x, int y) {
        if (mcontext == null) {
            mcontext = NorneTroApplication.application.getApplicationContext();
        }
        mcontext.getSharedPreferences("WMParams", Context.MODE_MULTI_PROCESS).edit().putInt("X", x).putInt("Y", y).apply();
    }

    /**
     * Fills the given layout params with the stored floating-window position and returns the same
     * object it was given.
     */
    public static WindowManager.LayoutParams getWMParams(int height, WindowManager.LayoutParams params) {
        if (mcontext == null) {
            mcontext = NorneTroApplication.application.getApplicationContext();
        }
        SharedPreferences sharedPreferences = mcontext.getSharedPreferences("WMParams", Context.MODE_MULTI_PROCESS);
        // A stored X of -1, including the missing-key default, means no position yet: x becomes 24
        // and y half the given height, so a height of 1920 gives y = 960, and both are saved for
        // the next call.
        if (sharedPreferences.getInt("X", -1) == -1) {
            // no saved position yet: use the default one and store it
            params.x = 24;
            params.y = height / 2;
            sharedPreferences.edit().putInt("X", params.x).putInt("Y", params.y).apply();
        } else {
            params.x = sharedPreferences.getInt("X", -1);
            params.y = sharedPreferences.getInt("Y", -1);
        }
        return params;
    }

    public static void saveTemplateReminded(boolean OpenReminded) {
        if (mcontext == null) {
            mcontext = NorneTroApplication.application.getApplicationContext();
        }
        // getTemplateReminded returns true until this stores false.
        mcontext.getSharedPreferences("TemplateReminded", Context.MODE_MULTI_PROCESS).edit().putBoolean("TemplateReminded", OpenReminded).apply();
    }

    public static void saveADData(String data) {
        if (mcontext == null) {
            mcontext = NorneTroApplication.application.getApplicationContext();
        }
        // A null value leaves the earlier ad data in place rather than clearing it.
        if (data == null) return;
        mcontext.getSharedPreferences("ADDATA", Context.MODE_MULTI_PROCESS).edit().putString("ADDATA", data).apply();
    }

    public static void saveFireBaseToken(Context context, String firebasetoken) {
        if (mcontext == null)
            mcontext = context;

        // Written into the "USERDATA" file, so logout removes the FireBase token together with the
        // user record.
        SharedPreferences sharedPreferences = mcontext.getSharedPreferences("USERDATA", Context.MODE_MULTI_PROCESS);
        sharedPreferences.edit().putString("FireBaseToken", firebasetoken).apply();
    }

    public static void saveUserSystem(boolean userSystem) {
        if (mcontext == null) {
            mcontext = NorneTroApplication.application.getApplicationContext();
        }
        // userSystemIsMetricSystem reads this back and treats a missing value as metric.
        mcontext.getSharedPreferences("UserSystem", Context.MODE_MULTI_PROCESS).edit().putBoolean("UserSystem", userSystem).apply();
    }

    public static void saveReminded(boolean OpenReminded) {
        if (mcontext == null) {
            mcontext = NorneTroApplication.application.getApplicationContext();
        }
        mcontext.getSharedPreferences("Reminded", Context.MODE_MULTI_PROCESS).edit().putBoolean("Reminded", OpenReminded).apply();
    }

    /**
     * Generic string store in the "KEEP" file; any key can be written, and getKeepData returns
     * null for a key that was never saved.
     */
    public static void saveKeepData(String Key, String Item) {
        if (mcontext == null) {
            mcontext = NorneTroApplication.application.getApplicationContext();
        }
        SharedPreferences sharedPreferences = mcontext.getSharedPreferences("KEEP", Context.MODE_MULTI_PROCESS);

        sharedPreferences.edit().putString(Key, Item).apply();
    }

    public static String getKeepData(String Key) {
        if (mcontext == null) {
            mcontext = NorneTroApplication.application.getApplicationContext();
        }
        SharedPreferences sharedPreferences = mcontext.getSharedPreferences("KEEP", Context.MODE_MULTI_PROCESS);

        return sharedPreferences.getString(Key, null);
    }

    public static void saveUserLoginShowData(Context context, String profile_type) {
        if (mcontext == null)
            mcontext = context;

        // Read by getUserLoginShowData, which falls back to "NORNETRO" when nothing was stored.
        SharedPreferences sharedPreferences = mcontext.getSharedPreferences("UserLoginShow", Context.MODE_MULTI_PROCESS);
        sharedPreferences.edit().putString("USER_TAG", profile_type).apply();
    }

    /***
     * get data
     */

    public static String getUserLoginShowData(Context context) {
        if (mcontext == null)
            mcontext = context;

        SharedPreferences sharedPreferences = mcontext.getSharedPreferences("UserLoginShow", Context.MODE_MULTI_PROCESS);
        return sharedPreferences.getString("USER_TAG", "NORNETRO");
    }

    /**
     * Returns null before saveLoginData runs, after logout, and after checkLogin has cleared an
     * expired session.
     */
    public static String getToken(Context context) {
        if (mcontext == null)
            mcontext = context;

        SharedPreferences sharedPreferences = mcontext.getSharedPreferences("TOKEN", Context.MODE_MULTI_PROCESS); //取得SharedPreferences
        return sharedPreferences.getString("TOKEN", null);
    }

    public static String getKeepLoginEmailData(Context context) {
        if (mcontext == null) {
            mcontext = context;
        }
        // Reads the e-mail stored by saveKeepLoginEmailData; logout does not touch the "Login"
        // file, so the remembered address survives it.
        SharedPreferences sharedPreferences = mcontext.getSharedPreferences("Login", Context.MODE_MULTI_PROCESS);
        return sharedPreferences.getString("Login", null);
    }

    /**
     * Returns the cached action-map string, or null before saveActionMapStringData has run.
     */
    public static String getActionMapStringData() {
        if (mcontext == null) {
            mcontext = NorneTroApplication.application.getApplicationContext();
        }
        SharedPreferences sharedPreferences = mcontext.getSharedPreferences("ActionMap", Context.MODE_MULTI_PROCESS); //取得SharedPreferences
        return sharedPreferences.getString("ACM", null);
    }

    /**
     * Compares the current language type with the one saved next to the action map. Since
     * getLanguageType only returns 1 or 2, the default -1 for a missing entry always gives false.
     */
    public static boolean isTheSameLanguageType() {
        if (mcontext == null) {
            mcontext = NorneTroApplication.application.getApplicationContext();
        }
        SharedPreferences sharedPreferences = mcontext.getSharedPreferences("ActionMap", Context.MODE_MULTI_PROCESS); //取得SharedPreferences
        log("AAAAA  2" + sharedPreferences.getInt("Language", -1));
        return getLanguageType() == sharedPreferences.getInt("Language", -1);
    }

    /**
     * Returns the raw ad JSON last stored by saveADData, or null; getADData parses it into the
     * sponsor map.
     */
    public static String getSaveADData() {
        if (mcontext == null) {
            mcontext = NorneTroApplication.application.getApplicationContext();
        }
        SharedPreferences sharedPreferences = mcontext.getSharedPreferences("ADDATA", Context.MODE_MULTI_PROCESS); //取得SharedPreferences
        return sharedPreferences.getString("ADDATA", null);
    }

    /**
     * User id saved by saveLoginData in the same "TOKEN" file as the token, so logout and
     * checkLogin expiry remove it too.
     */
    public static String getUserID(Context context) {
        if (mcontext == null)
            mcontext = context;

        SharedPreferences sharedPreferences = mcontext.getSharedPreferences("TOKEN", Context.MODE_MULTI_PROCESS); //取得SharedPreferences
        return sharedPreferences.getString("USER_ID", null); //取得"userid"的內容
    }

    /**
     * Reads the flag that only saveFirstOpen sets; it is false until then and false again after
     * logout clears "USERDATA".
     */
    public static boolean checkFirstOpen() {
        if (mcontext == null) {
            mcontext = NorneTroApplication.application.getApplicationContext();
        }
        SharedPreferences shared = mcontext.getSharedPreferences("USERDATA", Context.MODE_MULTI_PROCESS);
        return shared.getBoolean("FirstOpen", false);
    }

    public static String getSayHiString() {
        if (mcontext == null) {
            mcontext = NorneTroApplication.application.getApplicationContext();
        }
        // Returns the greeting stored by saveSayHiString, or null when none was saved.
        SharedPreferences sayHi = mcontext.getSharedPreferences("SayHi", Context.MODE_MULTI_PROCESS);
        return sayHi.getString("SayHi", null);
    }

    /***
     * Boolean
     */

    public static void saveFirstOpen() {
        if (mcontext == null) {
            mcontext = NorneTroApplication.application.getApplicationContext();
        }
        mcontext.getSharedPreferences("USERDATA", Context.MODE_MULTI_PROCESS).edit().putBoolean("FirstOpen", true).apply();
    }

    public static void saveSayHiString(String welcome_words) {
        if (mcontext == null) {
            mcontext = NorneTroApplication.application.getApplicationContext();
        }
        mcontext.getSharedPreferences("SayHi", Context.MODE_MULTI_PROCESS).edit().putString("SayHi", welcome_words).apply();
    }

    /**
     * Decodes the JSON stored by saveUserData; returns null when the entry is missing or empty,
     * for example right after logout.
     */
    public static ResponseData getUserData() {
        if (mcontext == null) {
            mcontext = NorneTroApplication.application.getApplicationContext();
        }
        SharedPreferences shared = mcontext.getSharedPreferences("USERDATA", Context.MODE_MULTI_PROCESS);
        String userDataString = shared.getString("USERDATA", null);
        if (!TextUtils.isEmpty(userDataString)) {
            ResponseData res = new Gson().fromJson(userDataString, ResponseData.class);
            return res;
        } else {
            return null;
        }
    }

    /**
     * The value lands in the "WeightDialogType" file, which getWeightDialogType checks first.
     */
    public static void saveWeightDialogType(int month) {
        if (mcontext == null) {
            mcontext = NorneTroApplication.application.getApplicationContext();
        }
        mcontext.getSharedPreferences("WeightDialogType", Context.MODE_MULTI_PROCESS).edit().putInt("MONTH", month).apply();
    }

    /**
     * Returns the saved month, checking the "WeightDialogType" file first and then the "MONTH"
     * entry of "USERDATA". A value found only in "USERDATA" is copied into "WeightDialogType", so
     * later calls find it even after logout clears "USERDATA"; -1 means neither holds a month.
     */
    public static long getWeightDialogType() {
        if (mcontext == null) {
            mcontext = NorneTroApplication.application.getApplicationContext();
        }
        SharedPreferences shared = mcontext.getSharedPreferences("WeightDialogType", Context.MODE_MULTI_PROCESS);
        SharedPreferences sharedData = mcontext.getSharedPreferences("USERDATA", Context.MODE_MULTI_PROCESS);
        int month = shared.getInt("MONTH", -1);

        int dataMonth = sharedData.getInt("MONTH", -1);
        if (month != -1) {
            return month;
        } else if (dataMonth != -1) {
            shared.edit().putInt("MONTH", dataMonth).apply();
            return dataMonth;
        }
        return -1;
    }

    /**
     * True means metric; a user who never chose gets metric by default.
     */
    public static boolean userSystemIsMetricSystem() {
        if (mcontext == null) {
            mcontext = NorneTroApplication.application.getApplicationContext();
        }
        SharedPreferences sharedPreferences = mcontext.getSharedPreferences("UserSystem", Context.MODE_MULTI_PROCESS); //取得SharedPreferences
        return sharedPreferences.getBoolean("UserSystem", true);
    }

    public static boolean getReminded() {
        if (mcontext == null) {
            mcontext = NorneTroApplication.application.getApplicationContext();
        }
        SharedPreferences shared = mcontext.getSharedPreferences("Reminded", Context.MODE_MULTI_PROCESS);
        // Defaults to true when saveReminded was never called.
        return shared.getBoolean("Reminded", true);
    }

    /**
     * Returns the language saved by resetLanguage, or -1 when none was chosen so getLanguageType
     * falls back to the device locale. This file is opened with MODE_PRIVATE, while the other
     * stores here use MODE_MULTI_PROCESS.
     */
    public static int getSaveLanguageType() {
        if (mcontext == null) {
            mcontext = NorneTroApplication.application.getApplicationContext();
        }
        SharedPreferences shared = mcontext.getSharedPreferences("Language", Context.MODE_PRIVATE);
        return shared.getInt("lang", -1);
    }

    /**
     * Same lookup through a caller-supplied context, leaving the shared mcontext untouched.
     */
    static int getSaveLanguageType(Context context) {
        SharedPreferences shared = context.getSharedPreferences("Language", Context.MODE_PRIVATE);
        return shared.getInt("lang", -1);
    }

    public static boolean getTemplateReminded() {
        if (mcontext == null) {
            mcontext = NorneTroApplication.application.getApplicationContext();
        }
        SharedPreferences shared = mcontext.getSharedPreferences("TemplateReminded", Context.MODE_MULTI_PROCESS);
        return shared.getBoolean("TemplateReminded", true);
    }

    /**
     * Returns false and clears the "TOKEN" file when more than seven days have passed since
     * saveLoginData stored LOGINTIME; otherwise the stored session stays and the method returns
     * true.
     */
    public static boolean checkLogin(Context context) {
        if (mcontext == null)
            mcontext = context;
        //取得現在的時間
        SharedPreferences sharedPreferences = mcontext.getSharedPreferences("TOKEN", Context.MODE_MULTI_PROCESS);
        Calendar calendarTime = Calendar.getInstance();
        long time = calendarTime.getTimeInMillis();
        // A missing LOGINTIME falls back to a default close to the epoch, so the seven-day window
        // is long over and the method clears the file and returns false.
        long userStorageTime = sharedPreferences.getLong("LOGINTIME", 4);
        // 7 * 24 * 3600 * 1000 = 604,800,000 ms, computed in int without overflow before it is
        // added to the long value.
        if (time > (userStorageTime + (7 * 24 * 3600 * 1000))) {
            //超過 7 天
            sharedPreferences.edit().clear().apply();
            return false;
        }
        return true;
    }


    /***
     * Unit Change
     */
    //kg to lb
    public static int kgToLb(double kg) {
        // Grams divided by grams per pound, rounded: 70 kg gives 70000 / 453.59237 = 154.32,
        // returned as 154.
        double k = kg * 1000 / 453.59237;
        int b = (int) Math.round(k);
        return b;
    }

    //mile to km
    public static int mileToKm(int mile) {
        // Rounded to whole kilometres: 10 miles gives 16.09, returned as 16.
        int k = (int) Math.round(mile * 1.609);
        return k;
    }

    //km To mile
    public static int kmToMile(int km) {
        // The int is divided by a double, so no integer division happens: 10 km gives 6.215,
        // returned as 6.
        int mile = (int) Math.round(km / 1.609);
        return mile;
    }

    //cm to in
    public static String cmToIn(int cm) {
        // Whole feet are truncated, and the leftover centimetres are rounded to inches: 180 cm
        // gives 5 ft, leaving 27.6 cm, which is 10.87 in, rounded to 11, so "5'11\"".
        int ft = (int) (cm / 30.48);
        int in = (int) Math.round((cm - ft * 30.48) / 2.54);

        // Rounding can reach a full foot: 182 cm gives 5 ft and 29.6 cm, which is 11.65 in,
        // rounded to 12, so the result carries to 6 ft 0 in.
        if (in == 12) {
            ft += 1;
            in = 0;
        }
        // Zero inches prints feet only ("6'"), and under a foot prints inches only, e.g. 20 cm
        // gives "8\"".
        if (ft > 0 && in != 0) {
            return ft + "'" + in + "\"";
        } else if (ft > 0) {
            return ft + "'";
        } else {
            return in + "\"";
        }
    }

    /**
     * Plain centimetres to rounded whole inches: 180 cm gives 70.87, returned as 71.
     */
    public static int cmToInInt(double cm) {
        return (int) Math.round(cm / 2.54);
    }

    /**
     * Inverse of cmToInInt without rounding, so 71 in gives 180.34 cm.
     */
    public static double inIntToCm(double in) {
        return (double) in * 2.54;
    }

    //in to cm
    public static double inToCm(String in) {
        // Reverses cmToIn's format: the text before the apostrophe is feet, and when the string is
        // longer than two characters the text between the apostrophe and the double quote is
        // inches.
        if (in.contains("'")) {
            int feet = Integer.valueOf(in.substring(0, in.indexOf("'")));
            int inch = 0;
            if (in.length() > 2)
                inch = Integer.valueOf(in.substring(in.indexOf("'") + 1, in.indexOf("\"")));
            double inches = inch * 2.54 + feet * 30.48;
            // "5'11\"" gives 11 * 2.54 + 5 * 30.48 = 180.34, rounded to 180; "6'" has length two,
            // so inches stay 0 and 182.88 rounds to 183.
            double cm = (int) Math.round(inches);
            return cm;
        } else {
            // Inches only: "70\"" gives 177.8, rounded to 178.
            return (int) Math.round(Integer.valueOf(in.substring(0, in.indexOf("\""))) * 2.54);
        }
    }

    //lb to kg
    public static double lbToKg(double lb) {
        // No rounding here: 154 lb gives 69.85 kg.
        double b = lb * 453.59237 / 1000;
        return b;
    }


    /***
     *
     *   Other
     */
    public static String formatDate(String dateString, String input, String output) throws ParseException {

        // Both patterns use the default locale; a string that does not fit the input pattern
        // raises ParseException for the caller to handle.
        SimpleDateFormat imputDate = new SimpleDateFormat(input);
        Date date = imputDate.parse(dateString);
        SimpleDateFormat outputDate = new SimpleDateFormat(output);
        return outputDate.format(date);
    }

    public static String[] getStringArray(int resid) {
        // These resource getters read mcontext without the null fallback, so setContext or an
        // earlier lazily-initialising call must have run first.
        return mcontext.getResources().getStringArray(resid);
    }

    public static int[] getIntegerArray(int resid) {
        return mcontext.getResources().getIntArray(resid);
    }

    public static String getString(int resid) {
        return mcontext.getString(resid);
    }

    public static int getColor(int rid) {
        return ContextCompat.getColor(mcontext, rid);
    }

    public static Drawable getDrawable(int drawableId) {
        return ContextCompat.getDrawable(mcontext, drawableId);
    }

    /**
     * Returns the lowercase hex MD5 of the UTF-8 bytes; if the platform lacks MD5, it prints a
     * message and exits the process.
     */
    public static String getMd5(String str) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(str.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            System.out.println("NoSuchAlgorithmException caught!");
            System.exit(-1);
        }
        byte[] byteData = md.digest();

        //convert the byte to hex format
        StringBuilder hexStringBuffer = new StringBuilder();
        for (int i = 0; i < byteData.length; i++) {
            // Masking with 0xff turns the signed byte into 0 to 255; values under 16 give one hex
            // digit and get a leading "0", so 0x0a is written as "0a".
            String hex = Integer.toHexString(byteData[i] & 0xff);
            if (hex.length() == 1) {
                hexStringBuffer.append("0");
                hexStringBuffer.append(Integer.toHexString(byteData[i] & 0xff));
            } else {
                hexStringBuffer.append(Integer.toHexString(byteData[i] & 0xff));
            }
        }

        // The 16-byte digest always yields 32 characters, so the substring keeps the whole string.
        return hexStringBuffer.substring(0, 32);
    }

    /**
     * Repaints the bitmap in one colour: the SRC_IN filter keeps each pixel's alpha but replaces
     * its colour, so the shape stays and everything visible takes the given colour. A new bitmap
     * of the same size and config is returned and the original is unchanged.
     */
    public static Bitmap drawBg4Bitmap(int color, Bitmap orginBitmap) {
        Bitmap paintingBitmap = Bitmap.createBitmap(orginBitmap.getWidth(), orginBitmap.getHeight(), orginBitmap.getConfig());
        Canvas canvas = new Canvas(paintingBitmap);
        Paint paint = new Paint();
        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(filter);
        canvas.drawBitmap(orginBitmap, 0, 0, paint);
        return paintingBitmap;
    }

    /**
     * Looks at the first running task and checks whether its top activity's component string
     * contains cmdName, so any substring such as a class name matches.
     */
    public static boolean isTopActivity(String cmdName, Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        String cmpNameTemp = null;
        if (null != runningTaskInfos) {
            cmpNameTemp = ((runningTaskInfos.get(0).topActivity).toString());
        }
        return cmpNameTemp != null && cmpNameTemp.contains(cmdName);
    }

    public static void showServerError(Context context) {
        // A null context shows nothing; otherwise the toast is built from mcontext, which may be
        // an earlier stored context rather than the one passed in.
        if (context == null) return;
        if (mcontext == null)
            mcontext = context;
        Toast.makeText(mcontext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String msg) {
        if (context == null) return;
        if (mcontext == null)
            mcontext = context;
        Toast.makeText(mcontext, msg, Toast.LENGTH_SHORT).show();
    }

    //1:台灣 2:English 3:簡體中文
    public static int getLanguageType() {
        // Result is 1 or 2 only; simplified Chinese is folded into 2 here, unlike
        // getFAKELanguageType.
        if (mcontext == null) {
            mcontext = NorneTroApplication.application.getApplicationContext();
        }
        // A saved choice wins over the locale: 2 stays 2, and any other saved value, including 3,
        // becomes 1.
        if (getSaveLanguageType() != -1) {
            if (getSaveLanguageType() == 2) {
                return 2;
            } else {
                return 1;
            }
        }
        // Without a saved choice, a zh locale whose country contains tw or hk gives 1; every other
        // locale gives 2.
        String language = mcontext.getResources().getConfiguration().locale.getLanguage();
        if (!TextUtils.isEmpty(language) && language.toLowerCase().contains("zh")) {
            if (mcontext.getResources().getConfiguration().locale.getCountry().toLowerCase().contains("tw") || mcontext.getResources().getConfiguration().locale.getCountry().toLowerCase().contains("hk")) {
                return 1;
            } else {
                return 2; //英文
            }
        } else {
            return 2; //英文
        }
    }

    /**
     * Same lookup as getLanguageType, but it returns the saved value unchanged and separates
     * simplified Chinese, so a zh locale outside TW and HK gives 3 instead of 2.
     */
    public static int getFAKELanguageType() {
        if (mcontext == null) {
            mcontext = NorneTroApplication.application.getApplicationContext();
        }
        if (getSaveLanguageType() != -1) {
            return getSaveLanguageType();
        }

        String language = mcontext.getResources().getConfiguration().locale.getLanguage();
        if (!TextUtils.isEmpty(language) && language.toLowerCase().contains("zh")) {
            if (mcontext.getResources().getConfiguration().locale.getCountry().toLowerCase().contains("tw") || mcontext.getResources().getConfiguration().locale.getCountry().toLowerCase().contains("hk")) {
                return 1;
            } else {
                return 3;//簡體中文
            }
        } else {
            return 2;
        }
    }

    public static String getCountry() {
        if (mcontext == null) {
            mcontext = NorneTroApplication.application.getApplicationContext();
        }
        // Country code of the current configuration locale, which can be an empty string for a
        // language-only locale.
        return mcontext.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * Saves the chosen language and restarts the app into LoadingActivity. Types 1, 2 and 3 map to
     * traditional Chinese, English and simplified Chinese, and any other type leaves the resource
     * locale unchanged.
     */
    public static void resetLanguage(final Context mcontext, int type) {
        // Only below Android N is the resource configuration updated in place here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Resources resources = mcontext.getResources();//获得res资源对象
            DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
            Configuration config = resources.getConfiguration();//获得设置对象
            switch (type) {
                case 1://台灣
                    config.locale = Locale.TAIWAN;
                    break;
                case 2://English
                    config.locale = Locale.ENGLISH;
                    break;
                case 3://简体中文
                    config.locale = Locale.CHINA;
                    break;
            }
            resources.updateConfiguration(config, dm);
        }

        // Runs once on the write below: it unregisters itself, clears the task and starts
        // LoadingActivity in a new one, deletes the cached action map, and finishes the calling
        // activity if the context is one.
        SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
                Intent intent = new Intent(mcontext, LoadingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                NorneTroApplication.deleteActionMap();
                mcontext.startActivity(intent);
                if (mcontext instanceof Activity) {
                    ((Activity) mcontext).finish();
                }
                // Below Android O the whole process is also killed, so the next start reloads
                // resources under the new locale.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    Runtime.getRuntime().exit(0);
                }
            }
        };

        // The listener is registered before apply, so the change to "lang" made here is what fires
        // it.
        SharedPreferences sharedPreferences = mcontext.getSharedPreferences("Language", Context.MODE_PRIVATE);
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
        sharedPreferences.edit().putInt("lang", type).apply();
    }

    /**
     * Returns the label for a training category: 1 and 2 have their own labels and any other key
     * falls to the default. getLanguageType yields 1 or 2, so the Chinese text appears exactly
     * when it yields 1.
     */
    public static String getLanguageMapKey(int key) {
        int type = getLanguageType();
        switch (key) {
            case 1:
                return (type == 1 || type == 3) ? "伸展/有氧" : "Stretch/Aerobics";
            case 2:
                return (type == 1 || type == 3) ? "功能性訓練" : "Functional training";
            default:
                return (type == 1 || type == 3) ? "孤立訓練" : "Isolation exercises";
        }
    }

    /**
     * Same pattern for the body-part groups: keys 1 to 6 have labels, and any other key gives the
     * scapular-stability label.
     */
    public static String getIsoMapKey(int key) {
        int type = getLanguageType();
        switch (key) {
            case 1:
                return (type == 1 || type == 3) ? "推" : "Press";
            case 2:
                return (type == 1 || type == 3) ? "拉" : "Pull";
            case 3:
                return (type == 1 || type == 3) ? "下肢" : "Lower limbs";
            case 4:
                return (type == 1 || type == 3) ? "軀幹" : "Trunk";
            case 5:
                return (type == 1 || type == 3) ? "髖部穩定" : "Hip stability";
            case 6:
                return (type == 1 || type == 3) ? "核心穩定" : "Core stability";
            default:
                return (type == 1 || type == 3) ? "肩胛穩定" : "Scapular stability";
        }
    }


    /**
     * dp單位轉換成px
     *
     * @param dp 欲轉換的dp值
     * @return 轉換後的px值
     */
    public static int dp2px(int dp) {
        // Uses the system display metrics rather than an activity's; the result is truncated, so
        // 10 dp at density 2.75 gives 27.5, returned as 27.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm);
    }

    /**
     * px單位轉換成dp
     *
     * @param px 欲轉換的px值
     * @return 轉換後的dp值
     */
    public static int px2dp(int px) {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // Divides by density and truncates: 100 px at density 2.75 gives 36.36, returned as 36.
        return (int) (px / dm.density);
    }

    public static int getDisplayMetricsHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Height in pixels of the activity's default display as reported by getMetrics.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * 將時間戳轉為指定格式的字串
     *
     * @param format 輸出格式
     * @param time   時間戳(s)
     */
    public static String getDTUTC(String format, long time) {
        // The input is in seconds and is multiplied by 1000 for Date; the formatter uses the
        // default time zone and locale.
        SimpleDateFormat df = new SimpleDateFormat(format);
        Date date_new = new Date(time * 1000);
        return df.format(date_new);
    }


    public static boolean checkURL(String path) {
        String regex = "(https?|ftp|file)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]";
        return path.matches(regex);
    }


    /**
     * 取得設備內的某個檔案實體路徑
     */
    public static String queryAbsolutePath(final Context context, final Uri uri) {
        // Looks up the "_data" column for the URI and returns the first row's value; any exception
        // is printed and gives null, and the cursor is closed in every case.
        Cursor c = null;
        final String path = "_data";
        String[] pros = {path};

        if (mcontext == null)
            mcontext = context;

        try {
            c = mcontext.getContentResolver().query(uri, pros, null, null, null);
            if (c != null && c.moveToFirst()) {
                final int index = c.getColumnIndexOrThrow(path);
                return c.getString(index);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return null;
    }


    /**
     * Accepts whatever Double.parseDouble accepts, such as "1e3", " 5 " or "NaN"; null or
     * unparseable text throws inside and becomes false.
     */
    public static boolean isNumOrNot(String number) {

        try {
            Double.parseDouble(number);
            return true;
        } catch (Exception e) {
            return false;
        }

    }


    /**
     * Builds an HTML fragment with values in orange and units in black: the set count, then load,
     * operation and duration ranges, then rest time. Each range shows "min ~ max" when the sets
     * differ and one value when they agree, and units are taken from the first element only. The
     * list needs at least one element, because get(0) is read after the loop.
     */
    public static String getActionSummary(List<ActionData> actionDataList) {
        StringBuffer buffer = new StringBuffer("<font color=\"#FE9600\"> " + Integer.toString(actionDataList.size()) + " </font><font color=\"#000000\"> sets/</font>");

        // Maxima start at 0 and minima at the largest value, so the first set's values replace
        // them; loads 20, 25 and 25 give the range 20 ~ 25.
        double maxload = 0, minload = Double.MAX_VALUE, maxoperation = 0, minoperation = Double.MAX_VALUE, maxduration = 0, minduration = Double.MAX_VALUE;
        int maxrest = 0, minrest = Integer.MAX_VALUE;

        for (ActionData actionData : actionDataList) {
            if (maxload < actionData.load)
                maxload = actionData.load;
            if (minload > actionData.load)
                minload = actionData.load;
            if (maxoperation < actionData.operation)
                maxoperation = actionData.operation;
            if (minoperation > actionData.operation)
                minoperation = actionData.operation;
            if (maxrest < actionData.restTime)
                maxrest = actionData.restTime;
            if (minrest > actionData.restTime)
                minrest = actionData.restTime;
            if (maxduration < actionData.duration)
                maxduration = actionData.duration;
            if (minduration > actionData.duration)
                minduration = actionData.duration;
        }

        // Load is shown only when the first set carries a non-empty load unit.
        if (actionDataList.get(0) != null && actionDataList.get(0).loadUnit != null && !TextUtils.isEmpty(actionDataList.get(0).loadUnit)) {

            // A load stored in cm is shown in whole inches for users on the imperial setting, e.g.
            // 30 cm becomes 12 in.
            if (actionDataList.get(0).loadUnit.equals("cm") && !userSystemIsMetricSystem()) {
                //英制
                if (maxload != minload) {
                    buffer.append("<font color=\"#FE9600\"> ");
                    buffer.append(df.format(cmToInInt(minload)));
                    buffer.append(" ~ ");
                    buffer.append(df.format(cmToInInt(maxload)));
                    buffer.append("</font><font color=\"#000000\">  in/</font>");
                } else {
                    buffer.append("<font color=\"#FE9600\"> ");
                    buffer.append(df.format(cmToInInt(minload)));
                    buffer.append("</font><font color=\"#000000\"> in/</font>");
                }
            } else {
                if (maxload != minload) {
                    buffer.append("<font color=\"#FE9600\"> ");
                    buffer.append(df.format(minload));
                    buffer.append(" ~ ");
                    buffer.append(df.format(maxload));
                    buffer.append("</font><font color=\"#000000\"> ");
                    buffer.append(actionDataList.get(0).loadUnit);
                    buffer.append("/</font>");
                } else {
                    buffer.append("<font color=\"#FE9600\"> ");
                    buffer.append(df.format(minload));
                    buffer.append("</font><font color=\"#000000\"> ");
                    buffer.append(actionDataList.get(0).loadUnit);
                    buffer.append("/</font>");
                }
            }
        }

        if (actionDataList.get(0) != null && actionDataList.get(0).operationUnit != null && !TextUtils.isEmpty(actionDataList.get(0).operationUnit)) {

            // "speed" values keep up to two decimals through df; every other operation unit is
            // cast to int, which truncates 12.9 to 12.
            if (actionDataList.get(0).operationUnit.equals("speed")) {
                if (maxoperation != minoperation) {
                    buffer.append("<font color=\"#FE9600\"> ");
                    buffer.append(df.format(minoperation));
                    buffer.append(" ~ ");
                    buffer.append(df.format(maxoperation));
                    buffer.append("</font><font color=\"#000000\"> ");
                    buffer.append(actionDataList.get(0).operationUnit);
                    buffer.append("/</font>");
                } else {
                    buffer.append("<font color=\"#FE9600\"> ");
                    buffer.append(df.format(minoperation));
                    buffer.append("</font><font color=\"#000000\"> ");
                    buffer.append(actionDataList.get(0).operationUnit);
                    buffer.append("/</font>");
                }
            } else {
                if (maxoperation != minoperation) {
                    buffer.append("<font color=\"#FE9600\"> ");
                    buffer.append((int) minoperation);
                    buffer.append(" ~ ");
                    buffer.append((int) maxoperation);
                    buffer.append("</font><font color=\"#000000\"> ");
                    buffer.append(actionDataList.get(0).operationUnit);
                    buffer.append("/</font>");
                } else {
                    buffer.append("<font color=\"#FE9600\"> ");
                    buffer.append((int) minoperation);
                    buffer.append("</font><font color=\"#000000\"> ");
                    buffer.append(actionDataList.get(0).operationUnit);
                    buffer.append("/</font>");
                }
            }
        }

        // Duration follows the same rule: "min" keeps decimals, cm is converted for imperial
        // users, and anything else is truncated to int.
        if (actionDataList.get(0) != null && actionDataList.get(0).durationUnit != null && !TextUtils.isEmpty(actionDataList.get(0).durationUnit)) {

            if (actionDataList.get(0).durationUnit.equals("min")) {
                if (maxduration != minduration) {
                    buffer.append("<font color=\"#FE9600\"> ");
                    buffer.append(df.format(minduration));
                    buffer.append(" ~ ");
                    buffer.append(df.format(maxduration));
                    buffer.append("</font><font color=\"#000000\"> ");
                    buffer.append(actionDataList.get(0).durationUnit);
                    buffer.append("/</font>");
                } else {
                    buffer.append("<font color=\"#FE9600\"> ");
                    buffer.append(df.format(minduration));
                    buffer.append("</font><font color=\"#000000\"> ");
                    buffer.append(actionDataList.get(0).durationUnit);
                    buffer.append("/</font>");
                }
            } else if (actionDataList.get(0).durationUnit.equals("cm") && !userSystemIsMetricSystem()) {
                //英制
                if (maxduration != minduration) {
                    // Duration in cm is converted to whole inches for imperial users, e.g. 30 cm
                    // shows as 12 in.
                    buffer.append("<font color=\"#FE9600\"> ");
                    buffer.append(cmToInInt((int) minduration));
                    buffer.append(" ~ ");
                    buffer.append(Integer.toString(cmToInInt((int) maxduration)));
                    buffer.append("</font><font color=\"#000000\"> in/</font>");
                } else {
                    buffer.append("<font color=\"#FE9600\"> ");
                    buffer.append(cmToInInt((int) minduration));
                    buffer.append("</font><font color=\"#000000\"> in/</font>");
                }
            } else {
                if (maxduration != minduration) {
                    buffer.append("<font color=\"#FE9600\"> ");
                    buffer.append((int) minduration);
                    buffer.append(" ~ ");
                    buffer.append((int) maxduration);
                    buffer.append("</font><font color=\"#000000\"> ");
                    buffer.append(actionDataList.get(0).durationUnit);
                    buffer.append("/</font>");
                } else {
                    buffer.append("<font color=\"#FE9600\"> ");
                    buffer.append((int) minduration);
                    buffer.append("</font><font color=\"#000000\"> ");
                    buffer.append(actionDataList.get(0).durationUnit);
                    buffer.append("/</font>");
                }
            }
        }

        // Rest time is always appended, prefixed with "r"; rest values of 60 and 90 give "r 60 ~
        // 90 sec".
        if (maxrest != minrest) {
            buffer.append("<font color=\"#FE9600\">r ");
            buffer.append(minrest);
            buffer.append(" ~ ");
            buffer.append(maxrest);
            buffer.append("</font><font color=\"#000000\"> sec</font>");
        } else {
            buffer.append("<font color=\"#FE9600\">r ");
            buffer.append(minrest);
            buffer.append("</font><font color=\"#000000\"> sec</font>");
        }

        return buffer.toString();
    }

    /**
     * Plain-text version of getActionSummary with the same range rules, but it never converts cm
     * to inches. A single 20 kg set with 60 s rest reads "1 sets/ 20 kg/r 60 sec".
     */
    public static String getActionSummaryNoColor(List<ActionData> list) {
        StringBuilder builder = new StringBuilder(list.size() + " sets/");
        double maxload = 0, minload = Double.MAX_VALUE, maxoperation = 0, minoperation = Double.MAX_VALUE, maxduration = 0, minduration = Double.MAX_VALUE;
        int maxrest = 0, minrest = Integer.MAX_VALUE;

        for (ActionData actionData : list) {
            if (maxload < actionData.load)
                maxload = actionData.load;
            if (minload > actionData.load)
                minload = actionData.load;
            if (maxoperation < actionData.operation)
                maxoperation = actionData.operation;
            if (minoperation > actionData.operation)
                minoperation = actionData.operation;
            if (maxrest < actionData.restTime)
                maxrest = actionData.restTime;
            if (minrest > actionData.restTime)
                minrest = actionData.restTime;
            if (maxduration < actionData.duration)
                maxduration = actionData.duration;
            if (minduration > actionData.duration)
                minduration = actionData.duration;
        }

        if (list.get(0) != null && list.get(0).loadUnit != null && !TextUtils.isEmpty(list.get(0).loadUnit)) {

            if (maxload != minload) {
                builder.append(" ");
                builder.append(df.format(minload));
                builder.append(" ~ ");
                builder.append(df.format(maxload));
                builder.append(" ");
                builder.append(list.get(0).loadUnit);
                builder.append("/");
            } else {
                builder.append(" ");
                builder.append(df.format(minload));
                builder.append(" ");
                builder.append(list.get(0).loadUnit);
                builder.append("/");
            }
        }

        if (list.get(0) != null && list.get(0).operationUnit != null && !TextUtils.isEmpty(list.get(0).operationUnit)) {

            if (list.get(0).operationUnit.equals("speed")) {
                if (maxoperation != minoperation) {
                    builder.append(" ");
                    builder.append(df.format(minoperation));
                    builder.append(" ~ ");
                    builder.append(df.format(maxoperation));
                    builder.append(" ");
                    builder.append(list.get(0).operationUnit);
                    builder.append("/");
                } else {
                    builder.append(" ");
                    builder.append(df.format(minoperation));
                    builder.append(" ");
                    builder.append(list.get(0).operationUnit);
                    builder.append("/");
                }
            } else {
                if (maxoperation != minoperation) {
                    builder.append(" ");
                    builder.append((int) minoperation);
                    builder.append(" ~ ");
                    builder.append((int) maxoperation);
                    builder.append(" ");
                    builder.append(list.get(0).operationUnit);
                    builder.append("/");
                } else {
                    builder.append(" ");
                    builder.append((int) minoperation);
                    builder.append(" ");
                    builder.append(list.get(0).operationUnit);
                    builder.append("/");
                }
            }
        }

        if (list.get(0) != null && list.get(0).durationUnit != null && !TextUtils.isEmpty(list.get(0).durationUnit)) {

            if (list.get(0).durationUnit.equals("min")) {
                if (maxduration != minduration) {
                    builder.append(" ");
                    builder.append(df.format(minduration));
                    builder.append(" ~ ");
                    builder.append(df.format(maxduration));
                    builder.append(" ");
                    builder.append(list.get(0).durationUnit);
                    builder.append("/");
                } else {
                    builder.append(" ");
                    builder.append(df.format(minduration));
                    builder.append(" ");
                    builder.append(list.get(0).durationUnit);
                    builder.append("/");
                }
            } else {
                if (maxduration != minduration) {
                    builder.append(" ");
                    builder.append((int) minduration);
                    builder.append(" ~ ");
                    builder.append((int) maxduration);
                    builder.append(" ");
                    builder.append(list.get(0).durationUnit);
                    builder.append("/");
                } else {
                    builder.append(" ");
                    builder.append((int) minduration);
                    builder.append(" ");
                    builder.append(list.get(0).durationUnit);
                    builder.append("/");
                }
            }
        }

        // No space is added before "r", so the rest part follows the last "/" directly.
        if (maxrest != minrest) {
            builder.append("r ");
            builder.append(minrest);
            builder.append(" ~ ");
            builder.append(maxrest);
            builder.append(" sec");
        } else {
            builder.append("r ");
            builder.append(minrest);
            builder.append(" sec");
        }

        return builder.toString();
    }

    /**
     * An empty details string defers to the user's saved unit system; otherwise only the exact
     * text "metric_system" counts as metric.
     */
    public static boolean checkMetricSystem(String details) {
        if (TextUtils.isEmpty(details)) {
            return userSystemIsMetricSystem();
        } else {
            return details.equals("metric_system");
        }
    }

    /**
     * Returns a random sponsor for the placement, or null when no ad data is saved or the
     * placement has no sponsors. The saved JSON is parsed only when the application's sponsor map
     * is null, so a loaded map is reused as is.
     */
    public static Sponsor getADData(Activity activity, String placement) {
        if (NorneTroApplication.sponsorMap == null) {
            String string = getSaveADData();
            if (string == null)
                return null;
            // Anonymous TypeToken subclass keeps the generic map-of-lists type so Gson can build
            // Map<String, List<Sponsor>>.
            Type listType = new TypeToken<Map<String, List<Sponsor>>>() {
            }.getType();
            NorneTroApplication.sponsorMap = new Gson().fromJson(string, listType);
        }

        if (NorneTroApplication.sponsorMap.containsKey(placement) && NorneTroApplication.sponsorMap.get(placement) != null && NorneTroApplication.sponsorMap.get(placement).size() > 0) {
            // getRandom(0, size) yields an index from 0 to size - 1, so any sponsor in the list
            // can be picked.
            Sponsor sp = NorneTroApplication.sponsorMap.get(placement).get(getRandom(0, NorneTroApplication.sponsorMap.get(placement).size()));
            // Analytics are only sent when the shared context is set, although they use the given
            // activity: Firebase gets a "Show_AD" screen and the tracker a screen view named by
            // placement and sponsor name.
            if (mcontext != null) {
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                Tracker mTracker = ((NorneTroApplication) activity.getApplication()).getDefaultTracker();
                mFirebaseAnalytics.setCurrentScreen(activity, "Show_AD", null);
                mTracker.setScreenName(placement + " " + sp.sponsorName);
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
            return sp;
        } else {
            return null;
        }
    }

    public static String getFileName() {
        String strDirectory;
        // From Android P the file goes to the app's own pictures directory; below P it goes to a
        // public "NORNETRO/template" folder created by makeDir, under a different file name.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            strDirectory = mcontext.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/workout_title_image_out.jpg";
        } else {
            makeDir();
            strDirectory = Environment.getExternalStorageDirectory().toString() + "/NORNETRO/template"
                    + "/workout_title_image.jpg";
        }
        return strDirectory;
    }

    /**
     * nextInt(max) plus min gives min to min + max - 1, and max must be positive.
     */
    private static int getRandom(int min, int max) {
        Random ran = new Random();
        return ran.nextInt(max) + min;
    }

    private static void makeDir() {
        // mkdirs creates any missing parent folders as well; an existing folder is left alone.
        File file = new File(Environment.getExternalStorageDirectory().toString() + "/NORNETRO/template");
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Reads the image at routefile, scales it down so its longer side is at most image_width, and
     * writes it as JPEG quality 100 to the path in image. Nothing happens when the source file is
     * missing or empty.
     */
    public static void imageFilesSetSize(String routefile, String image, int image_width) throws IOException {
        File file = new File(routefile);
        if (file.exists() && file.length() > 0) {
            android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inPurgeable = true;// 同時設置才會有效
            options.inInputShareable = true;// 當系統記憶體不夠的時候可以自動回收
            Bitmap im_bitmap = BitmapFactory.decodeFile(routefile, options);
            Matrix matrix = new Matrix(); // 單位矩陣
            float scale = 1;
            // A portrait image taller than the limit is scaled by height: 3000x4000 with limit
            // 1000 gives 0.25, so 750x1000. Otherwise a width over the limit decides, so 4000x3000
            // gives 1000x750 and a square 2000x2000 gives 1000x1000; 800x600 stays at scale 1.
            if (im_bitmap.getHeight() > image_width && im_bitmap.getHeight() > im_bitmap.getWidth()) {
                scale = (float) ((float) image_width / (float) im_bitmap.getHeight());
            } else if (im_bitmap.getWidth() > image_width) {
                scale = (float) ((float) image_width / (float) im_bitmap.getWidth());
            }
            matrix.postScale(scale, scale); //進行縮放
            /*
             * Bitmap bm, int x, int y, int width, int height，
             * Matrix m, boolean filter)
             * bitmap 原圖，x y表示起始位置像素點 width height 每一行每一列的像素個數
             */
            Bitmap bitmap = Bitmap.createBitmap(im_bitmap, 0, 0, im_bitmap.getWidth(), im_bitmap.getHeight(), matrix, true);

            // The target file is created if absent and then overwritten through the stream.
            File newfile = new File(image);
            // 建立新檔
            newfile.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(newfile);
            //壓縮bitmap到輸出流中
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) {
                fileOutputStream.flush();
                fileOutputStream.close();
            }
            // 銷毀
            im_bitmap.recycle();
            // Both the decoded and the scaled bitmap are recycled, so neither may be used after
            // this call.
            bitmap.recycle();
        }
    }

    /**
     * True when the current user's id equals one of the entries of the g_id string array resource;
     * an empty id or an empty array gives false.
     */
    static public boolean GodMode() {
        String gid = NorneTroApplication.getUserData().id;
        String[] gstringArray = mcontext.getResources().getStringArray(R.array.g_id);
        if (gstringArray.length >= 1 && !TextUtils.isEmpty(gid)) {
            for (String g_id : gstringArray) {
                if (g_id.equals(gid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts days inclusively: the millisecond difference is truncated to whole days and 1 is
     * added, so two dates 36 hours apart give 2 and the same instant gives 1.
     */
    public static int date(Date startdate, Date enddate) {

        long time = enddate.getTime() - startdate.getTime();

        log("  time " + time);
        // 1000 * 3600 * 24 = 86,400,000 ms per day, which fits in int.
        int k = (int) (time / (1000 * 3600 * 24));

        log("  k " + k);
        return k + 1;
    }

    /**
     * Produces a relative time such as "5 minutes ago" with second resolution, switching to an
     * absolute date beyond one week and showing the time of day; it reads mcontext without the
     * null fallback.
     */
    public static synchronized String getFormatAgoTime(long times) {
        return DateUtils.getRelativeDateTimeString(mcontext, times, DateUtils.SECOND_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_SHOW_TIME).toString();
    }

    /**
     * Maps a localized category label back to its fixed key. The map is rebuilt on each call from
     * the current strings, an unknown label gives null, and if two labels translate to the same
     * text the later put wins.
     */
    public static String getPieChartKey(Context context, String value) {
        if (mcontext == null)
            mcontext = context;

        Map<String, String> maps = new HashMap<>();
        maps.put(mcontext.getString(R.string.chest), "chest");
        maps.put(mcontext.getString(R.string.shoulder), "shoulder");
        maps.put(mcontext.getString(R.string.back), "back");
        maps.put(mcontext.getString(R.string.hipleg), "hipleg");
        maps.put(mcontext.getString(R.string.core), "core");
        maps.put(mcontext.getString(R.string.rotation), "rotation");
        maps.put(mcontext.getString(R.string.calf), "calf");
        maps.put(mcontext.getString(R.string.arm), "arm");
        maps.put(mcontext.getString(R.string.other), "other");
        maps.put(mcontext.getString(R.string.Upress), "Upress");
        maps.put(mcontext.getString(R.string.Upull), "Upull");
        maps.put(mcontext.getString(R.string.Hpress), "Hpress");
        maps.put(mcontext.getString(R.string.Hpull), "Hpull");
        maps.put(mcontext.getString(R.string.Vpress), "Vpress");
        maps.put(mcontext.getString(R.string.Vpull), "Vpull");
        maps.put(mcontext.getString(R.string.Lpress), "Lpress");
        maps.put(mcontext.getString(R.string.Lpull), "Lpull");
        maps.put(mcontext.getString(R.string.CoreAE), "CoreAE");
        maps.put(mcontext.getString(R.string.CoreInit), "CoreInit");
        maps.put(mcontext.getString(R.string.UpperLSJ), "UpperLSJ");
        maps.put(mcontext.getString(R.string.LowerLSJ), "LowerLSJ");
        maps.put(mcontext.getString(R.string.Plyometric), "Plyometric");
        maps.put(mcontext.getString(R.string.PowerTrn), "PowerTrn");
        maps.put(mcontext.getString(R.string.Walk), "Walk");
        maps.put(mcontext.getString(R.string.Getup), "Getup");
        maps.put(mcontext.getString(R.string.mt_other), "mt_other");
        return maps.get(value);
    }

    /**
     * Copies only the image URL and the two names of each group into fresh ActionGroup objects, so
     * other fields take their defaults; a null source gives an empty list.
     */
    public static List<ActionGroup> cleanActionData(List<ActionGroup> source) {
        List<ActionGroup> output = new ArrayList<>();
        if (source == null)
            return output;
        for (int i = 0; i < source.size(); i++) {
            ActionGroup actionGroup = new ActionGroup();
            actionGroup.actImageUrl = source.get(i).actImageUrl;
            actionGroup.actionName = source.get(i).actionName;
            actionGroup.actionNameEN = source.get(i).actionNameEN;
            output.add(actionGroup);
        }

        return output;
    }

    /**
     * Draws the app icon centred on a copy of the bitmap, shrinking it by powers of two until it
     * fits within a fifth of the base width and height; the original bitmap is not changed.
     */
    public static Bitmap addLogo(Context context, Bitmap bitmap01) {
        Bitmap bitmap03 = BitmapFactory.decodeResource(context.getResources(), R.mipmap.mohoticon);
        //生成合成后的bitmap
        int width01 = bitmap01.getWidth();
        int height01 = bitmap01.getHeight();
        int width03 = bitmap03.getWidth();
        int height03 = bitmap03.getHeight();
        Bitmap bitmapTemp = Bitmap.createBitmap(width01, height01, Bitmap.Config.ARGB_8888);

        //利用bitmap生成画布
        Canvas canvas = new Canvas(bitmapTemp);

        //把bitmap01画到画布上
        canvas.drawBitmap(bitmap01, 0, 0, null);

        canvas.save();
        float k = 1;

        // For a 1000x800 base the limits are 200 and 160, so a 512x512 logo goes 512, then 256,
        // then 128 and stops at k = 4.
        while (true) {
            if (width03 / k > width01 / 5 || height03 / k > height01 / 5) {
                k = k * 2;
            } else {
                break;
            }
        }
        // Scaling around the base's centre keeps the logo centred: it is drawn at the unscaled
        // centred offset and then shrunk toward the middle; save and restore limit the scale to
        // the logo.
        canvas.scale(1.0f / (float) k, 1.0f / (float) k, width01 / 2, height01 / 2);
        canvas.drawBitmap(bitmap03, (width01 - width03) / 2, (height01 - height03) / 2, null);
        canvas.restore();

        return bitmapTemp;
    }

    /**
     * Decodes the image behind the URI with ImageDecoder from Android P and with BitmapFactory
     * below; an IOException is printed and gives null.
     */
    public static Bitmap getBitmap(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                ImageDecoder.Source source = ImageDecoder.createSource(context.getContentResolver(), uri);
                return ImageDecoder.decodeBitmap(source);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // try-with-resources closes the input stream even when decoding fails.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Writes the bitmap to the file as PNG; an IOException is printed and the method returns
     * normally.
     */
    public static void convertBitmaptoFile(File file, Bitmap bitmap) {
        try {
            file.createNewFile();
            //将bitmap转为byte数组
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 0 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
            byte[] bitmapdata = bos.toByteArray();
            //将byte写入目标文件
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the seconds between two "yyyy-MM-dd'T'HH:mm:ss" timestamps read in the default time
     * zone, e.g. 10:00:00 and 10:01:30 on the same day give 90; an end before the start gives a
     * negative result.
     */
    public static int getUGRestTime(String startTime, String endTime) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        long diff;
        long second = 0;
        try {
            Date startDate = formatter.parse(startTime);
            Date endDate = formatter.parse(endTime);
            diff = endDate.getTime() - startDate.getTime();//这样得到的差值是毫秒级别
            second = diff / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // When either timestamp fails to parse, second keeps its initial 0, so the result is 0.
        return (int) second;
    }
}
