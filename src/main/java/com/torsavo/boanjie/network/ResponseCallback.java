/*
 * Callback used by ApiClient.post; onSuccess receives null when the server returns code "11".
 */
package com.torsavo.boanjie.network;

public interface ResponseCallback {

    //回调成功
    void onSuccess(String responseBody);

    //回调失败
    void onFailure(Exception e);
}
