// Stand-in for the Facebook SDK's CallbackManager (com.facebook), used by LoginActivity and
// RegisterActivity (Factory.create, onActivityResult); not the real library. See CallbackManagerImpl.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
