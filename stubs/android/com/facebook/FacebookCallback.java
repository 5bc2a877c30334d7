// Stand-in for com.facebook.FacebookCallback (Facebook SDK 4.x).
package com.facebook;

/**
 * Told how a Facebook operation, such as a login, ended.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
