package com.zalralix.net.connection;

/**
 * 连接超时和错误的回调
 */
public interface ConnectionCallback {

    /**
     * 响应超时
     */
    public void onTimeout(String rawData);

    /**
     * 响应错误：服务器返回异常码等
     */
    public void onConnectionError(int respCode, String message);

}
