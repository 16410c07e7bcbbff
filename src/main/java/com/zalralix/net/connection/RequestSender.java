/*
 * Turns a JSON string into a queued POST ConnectionTask and relays the task's timeout and error
 * callbacks to the Handler as Messages 311 and 310, with requestId as arg2.
 */
package com.zalralix.net.connection;

import android.os.Handler;
import android.util.Log;

import com.zalralix.config.ConfigInfo;

/**
 * 网络请求
 */
public final class RequestSender implements ConnectionCallback {

    /**
     * Last task built by sendPostRequest.
     */
    public ConnectionTask connectionTask;
    public String uri;
    /**
     * ConnectionTask 标识符号
     */
    private int requestId = 0;

    private int errorCode = 0;

    private Handler handler;

    public RequestSender(String url) {
        uri = url;
    }

    public void setRequestId(int req) {
        requestId = req;
    }

    @Override
    public void onConnectionError(int resCode, String msg) {
        if (handler != null) {
            // Message 310 carries the HTTP status in arg1 and the error text in obj.
            handler.sendMessage(handler.obtainMessage(310, resCode, requestId, msg));
        }
    }

    public void setHandler(Handler h) {
        handler = h;
    }

    @Override
    public void onTimeout(String rawData) {
        if (handler != null) {
            // Message 311 uses -1 as arg1 and passes rawData as obj.
            handler.sendMessage(handler.obtainMessage(311, -1, requestId, rawData));
        }
    }

    /**
     * 界面上的json通信
     */
    public void sendPostRequest(String request, int resultType) {
        // Without a Handler the request is dropped, because results arrive only as Handler
        // messages.
        if (handler == null)
            return;
        
        Log.e("request", "uri, =" + uri);
        Log.e("request", "sendPostRequest, body=" + request);
        connectionTask = new ConnectionTask(this, ConfigInfo.timeOut, handler);
        connectionTask.setResultType(requestId);
        connectionTask.setUrl(uri);
        // getBytes uses the platform default charset.
        byte[] bs = request.getBytes();
        connectionTask.setPost();
        connectionTask.setPostData(bs);
        connectionTask.setRequestId(resultType);
        AssistCommandAdapter assist = AssistCommandAdapter.getInstance();
        // The task is added to the shared AssistCommandAdapter instance rather than run here.
        assist.add(connectionTask);
    }

}
