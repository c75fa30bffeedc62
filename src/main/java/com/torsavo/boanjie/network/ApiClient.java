/*
 * Posts a JSON string as application/json through OkHttpUtils and maps the outcome onto
 * ResponseCallback. A transport error goes to onFailure. A body whose responseStatus.code is
 * anything but "11" is passed to onSuccess unchanged, so callers must still check the code
 * themselves. Code "11" sends a local broadcast and calls onSuccess with null. A body that is not
 * JSON, or that lacks responseStatus or code, goes to onFailure.
 */
package com.torsavo.boanjie.network;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    /**
     * Post请求发送Json数据...
     *
     * @param responseCallback 请求响应回调
     * @param url              请求Url
     * @param jsonParams       请求的Json参数
     */
    public static void post(final Context context, String jsonParams, String url,
                                final ResponseCallback responseCallback) {
        // execute sends the request without waiting; the result arrives later through the
        // StringCallback.
        OkHttpUtils
                .postString()
                .url(url)
                .content(jsonParams)
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        responseCallback.onFailure(e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        parseResponse(response, id);
                    }

                    public void parseResponse(String response, int id) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // getJSONObject and getString throw JSONException when a key is
                            // missing, which sends the response to the catch block and onFailure.
                            String code = json.getJSONObject("responseStatus").getString("code");
                            if (code.equals("00")) {
                                responseCallback.onSuccess(response);
                            } else if (code.equals("11")) {
                                // 通知登录失效，结果按空响应回调
                                Intent intent = new Intent("com.boanjie.dialog");
                                intent.putExtra("LOGOUT_TYPE", 3);
                                // Goes only to receivers registered in this app for the
                                // "com.boanjie.dialog" action.
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                // Callers get null rather than the body, so they must check for an
                                // empty response, as the payment list does with TextUtils.isEmpty.
                                responseCallback.onSuccess(null);
                            } else {
                                // Non-"00" codes other than "11" still arrive as success with the
                                // full body.
                                responseCallback.onSuccess(response);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            responseCallback.onFailure(e);
                        }
                    }
                });
    }
}
