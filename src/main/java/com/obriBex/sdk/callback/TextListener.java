/*
 * Callback that receives either one string or a pair.
 */
package com.obriBex.sdk.callback;

public interface TextListener {
    public void onText(String text);
    public void onTextPair(String text1, String text2);
}
