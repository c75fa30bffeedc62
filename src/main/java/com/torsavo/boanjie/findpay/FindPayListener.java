package com.torsavo.boanjie.findpay;

/**
 * 请求回调监听
 */

public interface FindPayListener {

    // 响应回调
    void onResponse(FindPayResult response);

    // 错误回调
    void onError(FindPayResult error);

    // 处理完毕回调
    void onComplete(FindPayResult complete);

}
