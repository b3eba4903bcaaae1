// Stand-in for the Facebook SDK's FacebookCallback (com.facebook), implemented by LoginActivity and
// RegisterActivity for the sign-in result; not the real library.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
