/*
 * Runs one HTTP request from a task queue. onQueued arms a timeout task, and onStart drives up to
 * retryCount attempts of connectionProcess. Each attempt opens the connection (optionally through
 * a proxy and over TLS), sends the POST body, checks the status, copies cookies and hands the body
 * to one of five readers chosen by mode. The readers post results to the Android Handler as
 * Messages whose what code marks the outcome and whose arg2 is requestId; failures reach the
 * ConnectionCallback only after the last attempt. The flags set by onResult and onCancelled are
 * polled between reads, and closeStreams, guarded by lock, releases the shared stream, connection
 * and file fields.
 */
package com.zalralix.net.connection;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.CookieManager;

import com.zalralix.cache.FileUtil;
import com.zalralix.cache.SdCardUtils;
import com.zalralix.cache.SdNotEnoughSpaceException;
import com.zalralix.cache.SdUnavailableException;
import com.zalralix.cache.StringUtils;
import com.zalralix.config.ConfigInfo;
import com.zalralix.taskqueue.TaskListener;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连接任务（网络请求主要实现逻辑）
 */
public final class ConnectionTask implements TaskListener {

    /**
     * Held for progress and completion reports, but ConnectionObserver declares no methods, so
     * each branch that checks it only logs or does nothing.
     */
    private ConnectionObserver observer;
    /**
     * Output file for modes 1 and 2; opened by openFile, then closed and set to null by
     * closeStreams.
     */
    private RandomAccessFile file;
    /**
     * Path handed to FileUtil.getFile when the download target is opened.
     */
    public String filePath;

    /**
     * cancelled is set by a timeout in onResult and stopped by onCancelled; the read loops and
     * onStart poll them to abandon the request.
     */
    private boolean cancelled = false, stopped = false, finished = false,
            paused = false;

    private String url;

    private HttpURLConnection connection;

    /**
     * 0 selects POST and any other value selects GET.
     */
    private int method = 0;

    /**
     * Only the value gbk changes decoding in readAsJson; any other value, including null, decodes
     * as UTF-8.
     */
    private String charset = "utf-8";

    private Timer timer = new Timer();

    /**
     * Milliseconds, used both as the connect timeout and as the delay before the queued timeout
     * task runs.
     */
    private int timeout = ConfigInfo.timeOut;

    private TimerTask timerTask;

    /**
     * Request body; written only for POST and only when non-null.
     */
    private byte[] postData = null;

    /**
     * Sent as arg2 of every result Message so the Handler can match the result to its request.
     */
    private int requestId;

    /**
     * Last HTTP status, passed along with error reports; it stays 0 if a failure happens before
     * any response arrives.
     */
    private int responseCode;

    /** 非列表结果消息的 arg1（从未赋值，始终为 0） */
    private int resultStatus;

    /**
     * Body stream of the current attempt, either the normal or the error stream; it is shared with
     * closeStreams.
     */
    private InputStream inputStream = null;

    /** 数据提取方式：0 JSON，1 下载到文件（带进度），2 写入文件，3 原始数据，4 字节流 */
    private int mode = 0;

    /**
     * Only a RANGE entry is read from this table, and it is forwarded as a request header.
     */
    private Hashtable headers = null;

    /**
     * Byte offset subtracted from the content-range total when Content-Length is absent.
     */
    private long rangeStart = 0;

    /**
     * Set only when readBody reads the whole body without being stopped, paused or cancelled; it
     * is reset before each mode 1 attempt.
     */
    private boolean completed = false;

    /**
     * Guards closeStreams so that a close from onResult and a close from the request thread do not
     * interleave.
     */
    private Object lock = new Object();
    /** 其他请求头参数 */
    public String[] extraHeaders = null;
    public String contentType = "application/json";
    /** 类型信息，主要用于区分列表的请求和一般请求 */
    private int resultType = 0;
    /** 连接失败时，最多重试次数 */
    private int retryCount = 2;

    /**
     * Receives timeouts and connection errors in every mode except 1.
     */
    private ConnectionCallback listener;

    /**
     * Receives every result Message; readAsJson, readBytes and readToFile use it without a null
     * check.
     */
    private Handler handler;
    
    /**
     * 校验https所使用的主机名
     */
    HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        // Delegates to the platform default verifier, so host names are checked as for any other
        // HttpsURLConnection.
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * Keeps the ConfigInfo.timeOut and mode 0 defaults; listener and handler stay null.
     */
    public ConnectionTask() {
    }

    /**
     * Mode is forced to 0, so a task built here parses the body as JSON.
     */
    public ConnectionTask(ConnectionCallback listener, int timeout,
            Handler handler) {
        this.listener = listener;
        this.timeout = timeout;
        this.handler = handler;
        this.mode = 0;
    }

    /**
     * Forwards to the listener when one is set; without a listener the error is dropped.
     */
    private void setConnError(int respCode, String message) {

        if (listener != null) {
            listener.onConnectionError(respCode, message);
            Log.d("ConnectionTask", "---setConnError responseCode is:"
                    + respCode);
        }
    }

    /**
     * Mode 1: streams the body into the file. It first cancels the timeout task so a long download
     * is not cut off by the request timeout. The expected length comes from Content-Length, or,
     * when that header is missing, from the content-range total minus rangeStart. It is then
     * raised to fileLength or to available() when either is larger.
     */
    private void readBody(long fileLength) throws IOException,
            InterruptedException {
        // 这里获取的 Content-Length 是指请求范围，而不是整个文件的长度
        onCancel();
        String cl = connection.getHeaderField("Content-Length");
        long getLen = 0;
        if (cl != null && cl.length() > 0) {
            try {
                getLen = Long.parseLong(cl.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // 如果header中获取不到Content-Length，则从content-range中读取
            String range = connection.getHeaderField("content-range");
            if (range != null) {
                // For example, 'bytes 0-99/1000' split on '/' gives '1000' as the total in the
                // second part.
                String[] ra = StringUtils.split(range, "/");
                getLen = Long.parseLong(ra[1]) - rangeStart;
            }

        }

        int downloaded = 0;
        long readLen = 0;
        try {
            long nov = inputStream.available();
            if (fileLength > getLen)
                getLen = fileLength;
            if (getLen <= nov)
                getLen = nov;

            notifyProgress();
            byte buffer[];
            buffer = new byte[512];
            int temp = -1;

            Thread.sleep(2000);
            openFile();
            // Each 512-byte read is copied into an array of exactly temp bytes, so FileUtil.write
            // never sees stale bytes left from an earlier, longer read.
            while ((temp = inputStream.read(buffer)) != -1) {
                // Flags are checked before and after each write, so a stop or timeout takes effect
                // within one buffer.
                if (stopped || paused || cancelled)
                    throw new InterruptedException();
                if (temp > 0) {

                    if (!SdCardUtils.isMounted()) {
                        // 手机拔出SD卡，下载异常停止
                        throw new InterruptedException();
                    }
                    byte[] realbytes = new byte[temp];
                    System.arraycopy(buffer, 0, realbytes, 0, temp);
                    downloaded = FileUtil.write(file, realbytes);

                    // FileUtil.write signals failure with -1; otherwise its return value is added
                    // to readLen.
                    if (downloaded == -1)
                        throw new InterruptedException();

                    Log.d("ConnectionTask", "---getLen =" + readLen);
                    readLen += downloaded;

                    notifyProgress();

                    if (stopped || paused || cancelled)
                        throw new InterruptedException();

                }
            }
            if (getLen != readLen)
                notifyProgress();
        } catch (IOException e) {
            throw new IOException();
        } catch (SdUnavailableException e) {
            throw new InterruptedException(e.getMessage());
        } catch (SdNotEnoughSpaceException e) {
            throw new InterruptedException(e.getMessage());
        }

        // A flag set during the final read still counts as an interruption, so completed stays
        // false.
        if (paused || stopped || cancelled)
            throw new InterruptedException();
        // 全部完成
        completed = true;
    }

    /**
     * In mode 1 errors go to setError, which only logs when an observer is set; all other modes
     * report through the listener, using the exception's toString as the message.
     */
    private void handleException(Exception e) {
        if (mode == 1) {
            e.toString();
            setError(responseCode);
        } else {
            setConnError(responseCode, e.toString());
        }
    }

    private void setError(int respCode) {
        if (observer != null) {
            Log.d("ConnectionTask", "---setError responseCode is:" + respCode);
        }
    }

    /**
     * Mode 2: copies the body into the file the same way readBody does, but without length checks
     * or progress, then posts Message 301 carrying requestId.
     */
    private void readToFile() throws IOException, InterruptedException {
        int downloaded = 0;
        byte buffer[];
        buffer = new byte[512];
        try {

            Thread.sleep(2000);
            openFile();
            int temp = -1;
            while ((temp = inputStream.read(buffer)) != -1) {
                if (stopped || paused || cancelled)
                    throw new InterruptedException();
                if (temp > 0) {

                    if (!SdCardUtils.isMounted()) {
                        // 手机拔出SD卡，下载异常停止
                        throw new InterruptedException();
                    }
                    byte[] realbytes = new byte[temp];
                    System.arraycopy(buffer, 0, realbytes, 0, temp);
                    downloaded = FileUtil.write(file, realbytes);

                    if (downloaded == -1)
                        throw new InterruptedException();

                }
            }
        } catch (IOException e) {
            throw new IOException();
        } catch (SdUnavailableException e) {
            throw new InterruptedException(e.getMessage());
        } catch (SdNotEnoughSpaceException e) {
            throw new InterruptedException(e.getMessage());
        }

        Message msg = handler.obtainMessage(301, resultStatus, requestId, null);
        handler.sendMessage(msg);

    }

    /**
     * Mode 0: buffers the whole body, gunzips it when Content-Encoding is gzip, decodes it, strips
     * a leading 'ok' and surrounding whitespace, and posts the parsed JSON. An empty result posts
     * 501 and a top-level array posts 300 with the JSONArray. Anything else is wrapped in brackets
     * and its first element is taken as a JSONObject, posted as 500 when its code field equals 2
     * and as 300 otherwise.
     */
    private void readAsJson() throws IOException, InterruptedException, JSONException {

        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int get;
            while ((get = inputStream.read(buffer)) != -1) {
                // Only stopped aborts this loop; cancelled and paused are not checked here.
                if (stopped) {
                    byte[] temp = baos.toByteArray();
                    baos.close();
                    throw new InterruptedException();
                }
                baos.write(buffer, 0, get);
            }

            byte[] bytes = baos.toByteArray();
            String encoding = connection.getHeaderField("Content-Encoding");
            
            if ("gzip".equals(encoding))
                bytes = FileUtil.ungzip(bytes);
            boolean isJsonArray = true;
            String result = null;
            if (charset != null && "gbk".equals(charset)) {
                result = new String(bytes, "gbk");
                // gbk 只用于本次解码，之后恢复为 utf-8
                charset = null;
            } else {
                result = new String(bytes, "utf-8");
            }

            // A body such as 'ok{"a":1}' becomes '{"a":1}' before it is trimmed.
            if (result.startsWith("ok"))
                result = result.substring(2);
            result = result.trim();
            for (int i = 0; i <= result.length() / 1000; i++) {
                int start = (i * 1000);
                int end = ((i + 1) * 1000) > result.length() ? result
                        .length() : ((i + 1) * 1000);
            }
            if (result == null || "".equals(result)) {
                Message msg = handler.obtainMessage(501, resultStatus, requestId, null);
                handler.sendMessage(msg);
                return;
            }
            // For example, '{"code":2}' becomes '[{"code":2}]'; its element 0 has code 2, so
            // Message 500 is sent with resultStatus as arg1.
            if (!result.startsWith("[")) {
                result = "[" + result + "]";
                isJsonArray = false;
            }
            if (isJsonArray) {
                JSONArray jsonArray = new JSONArray(result);

                Log.d("ConnectionTask", ("---array =" + jsonArray.toString()));
                // arg1 carries resultType so the Handler can tell list requests from other
                // requests.
                Message msg = handler.obtainMessage(300,
                        resultType, requestId, jsonArray);
                handler.sendMessage(msg);
            } else {
                JSONArray jsonArray = new JSONArray(result);
                JSONObject jsonObject = jsonArray.optJSONObject(0);
                String json = jsonObject.toString();
                // Logs the JSON in 1000-character slices; a 2500-character string gives the slices
                // 0-1000, 1000-2000 and 2000-2500.
                for (int j = 0; j <= json.length() / 1000; j++) {
                    int start = (j * 1000);
                    int end = ((j + 1) * 1000) > json.length() ? json
                            .length() : ((j + 1) * 1000);
                    Log.d("ConnectionTask", "---"
                            + json.substring(start, end));
                }
                if (jsonObject.has("code")) {
                    // getInt throws JSONException when code is not numeric, and onStart reports
                    // that after the last attempt.
                    if (jsonObject.getInt("code") == 2) {
                        Message msg = handler.obtainMessage(500,
                                resultStatus, requestId, jsonObject);
                        handler.sendMessage(msg);
                    } else {
                        Message msg = handler.obtainMessage(300,
                                resultType, requestId, jsonObject);
                        handler.sendMessage(msg);
                    }

                } else {
                    Message msg = handler.obtainMessage(300,
                            resultType, requestId, jsonObject);
                    handler.sendMessage(msg);
                }
            }
        } finally {
            if (null != baos)
                baos.close();
        }

    }

    /**
     * Mode 4: buffers the body, gunzips it if needed and posts the bytes undecoded as Message 303.
     */
    private void readBytes() throws IOException, InterruptedException {

        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int get;
            while ((get = inputStream.read(buffer)) != -1) {
                if (stopped) {
                    byte[] temp = baos.toByteArray();
                    baos.close();
                    throw new InterruptedException();
                }
                baos.write(buffer, 0, get);
            }

            byte[] bytes = baos.toByteArray();
            String encoding = connection.getHeaderField("Content-Encoding");
            if ("gzip".equals(encoding))
                bytes = FileUtil.ungzip(bytes);
            Message msg = handler.obtainMessage(303,
                    resultStatus, requestId, bytes);
            handler.sendMessage(msg);

        } finally {
            if (null != baos)
                baos.close();
        }

    }

    /**
     * Mode 3: reads the whole body in 1024-byte chunks, gunzips it if needed, logs it decoded as
     * GBK and posts the raw bytes as Message 302. IO errors are caught and reported here, so they
     * never reach onStart and cause no retry.
     */
    private void readRaw() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int get;
            while ((get = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, get);
            }
            byte[] bytes = baos.toByteArray();
            String encoding = connection.getHeaderField("Content-Encoding");
            if ("gzip".equals(encoding))
                bytes = FileUtil.ungzip(bytes);
            String s = new String(bytes, "gbk");
            Log.d("ConnectionTask", ("---data=" + s));
            baos.close();
            if (handler != null) {
                Message msg = handler.obtainMessage(302,
                        resultStatus, requestId, bytes);

                handler.sendMessage(msg);

            }
        } catch (IOException e) {
            e.printStackTrace();
            handleException(e);
        }
    }

    /**
     * Arms the timeout: the task supplied through setTimeoutTask runs once after timeout
     * milliseconds.
     */
    @Override
    public void onQueued() {
        if (timer != null)
            timer.schedule(timerTask, timeout);
    }

    /**
     * Result 2 is handled as a timeout. Mode 0 tells the listener and other modes go to setError.
     * The task is then marked cancelled, so onStart starts no further attempt, and its streams are
     * closed.
     */
    @Override
    public void onResult(int result) {
        switch (result) {
            case 2:
                if (mode == 0) {
                    if (listener != null) {
                        listener.onTimeout("TIMEOUT");
                        Log.d("ConnectionTask", "---setTimeOut responseCode is:-1");
                    }
                } else
                    setError(-1);
                cancelled = true;
                closeStreams();
                break;
            default:
                break;
        }
    }

    /**
     * Stopping makes the read loops throw InterruptedException and keeps onStart from starting
     * another attempt.
     */
    @Override
    public void onCancelled() {
        stopped = true;
    }

    /**
     * Cancels the pending timeout task; readBody calls this so a download is not bound by the
     * request timeout.
     */
    @Override
    public void onCancel() {
        if (timerTask != null)
            timerTask.cancel();
    }

    /**
     * 建立连接，发送请求并按提取方式处理返回结果
     */
    private void connectionProcess() throws IOException, InterruptedException, JSONException {

        try {
            Log.d("ConnectionTask", "---connectionProcess called---");

            String query_URL = url;
            if (ConfigInfo.useProxy) {
                int index = url.indexOf('/', "http://".length());
                query_URL = "http://" + "10.0.0.172" + ":" + 80
                        + url.substring(index);
            }
            URL url2=new URL(query_URL);

            // HTTPS connections get a TLS context built with the default key and trust managers.
            // setDefaultSSLSocketFactory is static, so it applies to every HttpsURLConnection
            // opened afterwards in the process. If building the context fails, the error is only
            // printed and the previous default factory stays in use.
            if(url2.getProtocol().toLowerCase().equals("https")){
                // 创建安全套接字工厂（使用系统默认的证书校验）
                SSLContext context = null;
                try {
                    context = SSLContext.getInstance("TLS");
                    context.init(null, null, new SecureRandom());
                    // 设置创建好的安全套接字工厂
                    HttpsURLConnection.setDefaultSSLSocketFactory(context
                            .getSocketFactory());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 打开连接
                HttpsURLConnection httpsconn = (HttpsURLConnection) url2.openConnection();
                // 设置主机名校验
                httpsconn.setHostnameVerifier(hostnameVerifier);

                this.connection = httpsconn;
            }
            else 
                this.connection = (HttpURLConnection) url2.openConnection();

            /**解决服务器过滤请求问题，请求链接添加header*/
            connection.setRequestProperty("sysid", "2");
            connection.setRequestProperty("Content-Type","text/plain");

            connection.setConnectTimeout(timeout);
            // setFollowRedirects is static and applies to all HttpURLConnection instances.
            HttpURLConnection.setFollowRedirects(true); // 默认支持http跳转
            connection.setUseCaches(false); // 从服务器获取最新方式

            if(method == 0){
                connection.setRequestMethod("POST");
            }else{
                connection.setRequestMethod("GET");
            }

            if (headers != null && headers.containsKey("RANGE")) {
                connection.addRequestProperty("RANGE", (String) headers
                        .get("RANGE"));
            }
            // 添加把请求标记为 Ajax 请求的头部信息
            connection.setRequestProperty("X-Requested-With",
                    "XMLHttpRequest");
            // 请求之初，添加 x-online-host
            connection.setRequestProperty("X-Online-Host", url.indexOf('/',
                    "http://".length()) == -1 ? url.substring(0) : url
                    .substring("http://".length(), url.indexOf('/',
                            "http://".length())));
            // 请求之初，添加 User-Agent
            connection.addRequestProperty("User-Agent", ConfigInfo.userAgent);

            // POST 请求时写入请求内容
            if (method == 0/*post request*/ && postData != null) {
                // The body is sent only for POST with postData set; Content-Length is the byte
                // count of postData.
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Charset", "UTF-8");
                connection
                .setRequestProperty("Content-Length", String.valueOf(postData.length));

                DataOutputStream ds = new DataOutputStream(
                        connection.getOutputStream());
                ds.write(postData);
                ds.flush();
                ds.close();
                Log.d("ConnectionTask", "---outStream=" + ds.toString());
                // A stop or timeout during the upload aborts the attempt before the response is
                // read.
                if (stopped || paused || cancelled) {
                    Log.d("ConnectionTask", "attention, throw InterruptedException...");
                    throw new InterruptedException();
                }
            }

            responseCode = connection.getResponseCode();
            Log.d("ConnectionTask", "the http responseCode=" + responseCode);

            // 判断连接
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    Log.d("ConnectionTask", connection.getResponseMessage());
                    break;

                // 206 is accepted unless the content type is a WAP page, which is treated as an IO
                // failure and retried.
                case HttpURLConnection.HTTP_PARTIAL:
                    // 返回 WAP 页面时断开连接
                    String contentType = connection
                    .getHeaderField("Content-type");
                    if (contentType != null) {
                        if (contentType.startsWith("text/vnd.wap.wml")
                                || contentType
                                .startsWith("application/vnd.wap.wmlc")) {
                            connection.disconnect();
                            connection = null;
                            throw new IOException("Connection response is a WAP page");
                        }
                    }
                    break;

                // 400 is only logged; its body is then read from the error stream in the chosen
                // mode.
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    Log.d("ConnectionTask",
                            "---HttpStatus.SC_BAD_REQUEST"
                            + connection.getResponseMessage());
                    break;

                // Any other status throws IOException, so onStart retries, or reports the failure
                // on the last attempt.
                default:
                    // 建立连接出错
                    throw new IOException(
                            "Connection response status not OK:"
                            + responseCode);

            }

            // 已经请求完毕,开始处理返回结果
            if (stopped || paused || cancelled) {
                Log.d("ConnectionTask", "throw InterruptedException");
                throw new InterruptedException();
            }

            // Index 0 is skipped and the scan ends at the first null key; each Set-Cookie value is
            // stored in the WebView CookieManager under the request url.
            for (int i = 1; connection.getHeaderFieldKey(i) != null; i++) {
                if (connection.getHeaderFieldKey(i).toLowerCase().equals("set-cookie")) {
                    Log.d("ConnectionTask", "---setcookie---");
                    CookieManager.getInstance().setCookie(url,connection.getHeaderField(i));
                }
            }
            long fileLength;
            // getContentLength returns -1 when the length is unknown; only readBody uses this
            // value.
            fileLength = connection.getContentLength();
            Log.d("ConnectionTask", "---fileLenght:" + fileLength);
            // 2xx statuses read the normal stream and others, such as 400, read the error stream.
            if (connection.getResponseCode() / 100 == 2)
                inputStream = connection.getInputStream();
            else
                inputStream = connection.getErrorStream();
            switch (mode) {
                case 0:
                    readAsJson();
                    break;
                case 1:
                    readBody(fileLength);
                    break;
                case 2:
                    readToFile();
                    break;
                case 3:
                    readRaw();
                    break;
                case 4:
                    readBytes();
                    break;
                default:
                    break;
            }

        } finally {
            // Runs on success and on failure, so each attempt releases its connection before
            // onStart retries.
            this.closeStreams();
        }

        if (mode == 1 && completed && observer != null) {
            // ConnectionObserver 没有声明回调
        }
    }


    /**
     * Errors while closing are ignored and the fields are set to null in finally, so a second
     * call, such as the one from onStart right after connectionProcess, finds nothing left to
     * close.
     */
    private void closeStreams() {
        synchronized (lock) {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (connection != null)
                    connection.disconnect();
                if (file != null)
                    file.close();
            } catch (Exception e) {
            } finally {
                file = null;
                inputStream = null;
                connection = null;
            }
        }
    }

    private void handleStopped() {
        if (observer != null) {
            // ConnectionObserver 没有声明回调
        }
    }

    private void handlePaused() {
        if (observer != null) {
            // ConnectionObserver 没有声明回调
        }
    }

    private void notifyProgress() {
        if (observer != null) {
            // ConnectionObserver 没有声明回调
        }
    }

    /**
     * If the file cannot be opened, the error is swallowed and this.file stays null.
     */
    private void openFile() {
        File file = FileUtil.getFile(filePath);
        try {
            this.file = new RandomAccessFile(file, "rw");
        } catch (IOException e) {
        }
    }

    /**
     * @param type 参数类型
     */
    public void setResultType(int type) {
        resultType = type;
    }

    /**
     * @param u 参数地址
     */
    public void setUrl(String u) {
        url = u;
    }

    /**
     * Supplies the task that onQueued schedules and onCancel cancels.
     */
    @Override
    public void setTimeoutTask(TimerTask task) {
        timerTask = task;
    }

    /**
     * The array is stored as given and written out as the POST body.
     */
    public void setPostData(byte[] bs) {
        postData = bs;
    }

    public void setPost() {
        method = 0;
    }

    public void setRequestId(int requestid) {
        requestId = requestid;
    }

    /**
     * Runs attempts until one finishes or the task is cancelled or stopped, at most retryCount of
     * them. Errors are reported only once retryCount has reached 0. With the default of 2, a first
     * IOException is dropped and retried, and a second one goes to handleException, which in mode
     * 0 calls listener.onConnectionError.
     */
    @Override
    public void onStart() {
        while (true) {
            if (retryCount == 0 || finished || cancelled || stopped)
                break;

            retryCount--;
            try {
                if (this.mode == 1) {
                    completed = false;
                    if (observer != null) {
                        // ConnectionObserver 没有声明回调
                    }
                }

                connectionProcess();
                finished = true;

            } catch (SecurityException e) {
                if (retryCount == 0)
                    handleException(e);

            } catch (InterruptedIOException e) {
                // InterruptedIOException, which covers socket timeouts, is caught before
                // IOException. On the last attempt a cancelled task reports nothing, because
                // onResult has already reported the timeout.
                if (retryCount == 0) {
                    if (stopped) {
                        handleStopped();
                    } else if (paused) {
                        handlePaused();
                    } else if (!cancelled) {

                        handleException(e);
                    }
                }
            } catch (InterruptedException e) {
                if (retryCount == 0) {
                    if (stopped) {
                        handleStopped();
                    } else if (paused) {
                        handlePaused();
                    } else if (!cancelled) {

                        handleException(e);
                    }
                }
            } catch (SocketException e) {
                if (retryCount == 0)
                    handleException(e);
            } catch (UnsupportedEncodingException e) {
                // Encoding and JSON errors report the exception message rather than its toString.
                if (retryCount == 0)
                    setConnError(responseCode, e.getMessage());
            } catch (JSONException e) {
                if (retryCount == 0)
                    setConnError(responseCode, e.getMessage());
            } catch (IOException e) {
                if (retryCount == 0)
                    handleException(e);
            } catch (Exception e) {
                if (retryCount == 0)
                    handleException(e);

            } catch (Error e) {
                // Errors such as OutOfMemoryError are also reported on the last attempt; mode 1
                // stays silent once the task is cancelled.
                if (retryCount == 0) {
                    if (mode == 1) {
                        if (!cancelled) {
                            e.toString();
                            setError(responseCode);
                        }
                    } else {
                        setConnError(responseCode, e.toString());
                    }
                }
            } finally {
                this.closeStreams();
            }
        }// while
    }// method

}
