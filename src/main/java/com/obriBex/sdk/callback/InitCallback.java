/*
 * Receives the outcome of SdkManager.init as a plain status text.
 */
package com.obriBex.sdk.callback;

public interface InitCallback {
    public void onSuccess(String paramStr);
    public void onFailure(String paramStr);
}
