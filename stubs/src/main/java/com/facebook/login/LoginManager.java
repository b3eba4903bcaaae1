// Stand-in for the Facebook SDK's LoginManager (com.facebook.login), used by LoginActivity and
// RegisterActivity (getInstance, registerCallback, logInWithReadPermissions, logOut); not the real
// library. There is no Facebook app or web sign-in here:
// logInWithReadPermissions signs in the account of the Java system property facebook.account (a JSON
// object, see com.facebook.internal.StandInAccount), granting the permissions asked for. As the real
// sign-in screen would, it hands its outcome back as an activity result of the calling activity
// (request code LOGIN_REQUEST_CODE, on the main looper); the activity forwards it to its CallbackManager,
// which calls the registered FacebookCallback: onSuccess with a new current AccessToken for the account,
// onCancel when the property is not set, onError (FacebookAuthorizationException) when it cannot be read.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.StandInAccount;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 64206;

    private static final String EXTRA_USER_ID = "com.facebook.login.standin.USER_ID";
    private static final String EXTRA_PERMISSIONS = "com.facebook.login.standin.PERMISSIONS";
    private static final String EXTRA_ERROR = "com.facebook.login.standin.ERROR";

    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                deliver(resultCode, data, callback);
                return true;
            }
        });
    }

    public void logInWithReadPermissions(final Activity activity, Collection<String> permissions) {
        final Intent data = new Intent();
        int resultCode;
        try {
            JSONObject account = StandInAccount.read();
            if (account == null) {
                resultCode = Activity.RESULT_CANCELED;
            } else {
                resultCode = Activity.RESULT_OK;
                data.putExtra(EXTRA_USER_ID, account.getString("id"));
                data.putStringArrayListExtra(EXTRA_PERMISSIONS,
                        new ArrayList<>(permissions == null ? new ArrayList<String>() : permissions));
            }
        } catch (JSONException e) {
            resultCode = Activity.RESULT_OK;
            data.putExtra(EXTRA_ERROR, "cannot read " + StandInAccount.PROPERTY + ": " + e.getMessage());
        }
        final int code = resultCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                returnActivityResult(activity, code, data);
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** Calls the activity's onActivityResult, as the system does when the sign-in screen finishes. */
    private static void returnActivityResult(Activity activity, int resultCode, Intent data) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                    int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, LOGIN_REQUEST_CODE, resultCode, data);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot return the sign-in result", e);
        }
    }

    private static void deliver(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCancel();
            return;
        }
        String error = data.getStringExtra(EXTRA_ERROR);
        if (error != null) {
            callback.onError(new FacebookAuthorizationException(error));
            return;
        }
        String userId = data.getStringExtra(EXTRA_USER_ID);
        ArrayList<String> permissions = data.getStringArrayListExtra(EXTRA_PERMISSIONS);
        if (permissions == null) {
            permissions = new ArrayList<>();
        }
        AccessToken token = new AccessToken(newTokenString(), "stand-in", userId, permissions);
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
    }

    private static String newTokenString() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder("EAA");
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        for (int i = 0; i < 120; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }
}
