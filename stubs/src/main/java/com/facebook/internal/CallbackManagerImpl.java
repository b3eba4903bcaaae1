// Part of the stand-in for the Facebook SDK (com.facebook.internal.CallbackManagerImpl), what
// CallbackManager.Factory.create() gives LoginActivity and RegisterActivity; not the real library.
// Routes the activity results those screens forward (onActivityResult) to the callbacks registered for
// each request code (the stand-in LoginManager registers its login callback here).
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
