package com.zalralix.family.rdp;

import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalralix.family.account.AppPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Upload RDP log file to FTP server
 */
public final class RdpLogUploader {
    /**
     * Fetched on the first upload and reused by every later one until the process restarts. A
     * failed fetch leaves it null or empty, so the next upload tries again.
     */
    static String ftpServer = null;
    /**
     * One client shared by all uploads. Callers check uploading before starting another upload.
     */
    private static FTPClient ftpClient = new FTPClient();
    private static String fileEncoding = System.getProperty("file.encoding");
    // Log file path
    public static String logFilePath = null;
    // Upload status
    public static Boolean uploading = false;
    // Date format
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");

    /**
     * Build the log file path and create its directory
     */
    public static void createLogFile() {
        // Path is <external storage>/<package>/logs/<account>.txt. Only the directory is created
        // here, not the file.
        StringBuffer dir = new StringBuffer();
        dir.append(Environment.getExternalStorageDirectory()).append("/");
        dir.append(RdpAppManager.getPackageName()).append("/");
        dir.append("logs/");

        StringBuffer filePath = new StringBuffer();
        filePath.append(dir.toString());
        filePath.append(AppPreferences.getAccountName()).append(".txt");
        logFilePath = filePath.toString();

        File file = new File(dir.toString());
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public static void upload(final File logFile, final String note, final String ftpFileName, final Handler handler) {
        // Work runs on a new thread. The handler always gets what=1. arg1 is the compressed size
        // in bytes on success and 0 on any failure, so the handler must run on a thread with a
        // Looper.
        Thread task = new Thread(new Runnable() {
            public final void run() {
                int ret = 0;
                if (ftpServer == null || ftpServer.equals("")) {
                    ftpServer = fetchServerAddress();
                }

                if (ftpServer == null || ftpServer.equals("")) {
                    logInfo("fail to get ftp server address");
                    if (handler != null) {
                        handler.obtainMessage(1, 0, 0).sendToTarget();
                    }
                    return;
                }

                logInfo("upload to " + ftpServer);
                // Set before compression and cleared in finally, so delete and upload requests
                // from the settings screen are refused meanwhile.
                uploading = true;
                FileInputStream gzipIn = null;
                try {
                    String gzipfile = compressLog(logFile.getAbsolutePath(), note);
                    if (gzipfile == null) {
                        logInfo("gzip null ");
                        uploading = false;
                        if (handler != null) {
                            handler.obtainMessage(1, 0, 0).sendToTarget();
                        }
                        return;
                    }
                    gzipIn = new FileInputStream(gzipfile);
                    boolean result = ftpUpload(ftpServer, "YOUR_FTP_USER",
                            "YOUR_FTP_PASSWORD", ftpFileName, gzipIn);
                    // delete gzip useless file
                    File gzipFile = new File(gzipfile);
                    if (result) {
                        // Reports the gzip size, not the size of the source log.
                        ret = (int) gzipFile.length();
                    }
                    // The gzip copy is removed whether or not the upload worked. The source log is
                    // left to the caller.
                    gzipFile.delete();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (gzipIn != null) {
                        try {
                            gzipIn.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    uploading = false;
                }

                // Notify
                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.arg1 = ret;
                    handler.sendMessage(msg);
                }
            }
        });

        task.start();
    }

    /**
     * Upload file to FTPServer
     */
    public static boolean ftpUpload(String serverAddress, String userName,
            String userPassword, String destFileName, InputStream in) {
        boolean flag = false;
        try {
            // Setup connection to ftp server
            ftpClient.connect(serverAddress, 21);
            ftpClient.login(userName, userPassword);
            ftpClient.setControlEncoding(fileEncoding);
            ftpClient.setControlKeepAliveTimeout(60);

            // Passive mode: the client opens the data connection.
            ftpClient.enterLocalPassiveMode();

            int reply;
            reply = ftpClient.getReplyCode();
            // No command is sent between login and this check, so the reply code here is the login
            // reply. A rejected login ends here with false.
            if (!FTPReply.isPositiveCompletion(reply)) {
                logInfo("ftp connect fail");
                ftpClient.disconnect();
                return flag;
            }

            // Set binary file transferring
            ftpClient.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
            // Each byte of the name in the platform encoding becomes one ISO-8859-1 character, so
            // the bytes go out unchanged.
            destFileName = new String(destFileName.getBytes(fileEncoding),
                    "iso-8859-1");
            flag = ftpClient.storeFile(destFileName, in);
            logInfo("ftp upload result = " + flag);
            // Closes the caller's stream. The caller's own close in finally is then a second
            // close.
            in.close();
            ftpClient.logout();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including failures after connect.
            if (ftpClient.isConnected()) {
                try {
                    ftpClient.disconnect();
                } catch (IOException ioe) {
                }
            }
        }
        return flag;
    }

    /**
     * gzip text file, when it finishes, return gzip file name
     * @param path, filename
     * @param note
     * @return path of the gzip file, or null on failure
     */
    static String compressLog(String path, String note) {
        String gzipPath = null;
        try {
            // The suffix is appended to the full path, so "a.txt" compresses to "a.txt.txt.gz". An
            // existing file with that name is overwritten.
            gzipPath = path + ".txt.gz";
            GZIPOutputStream compressedOut = null;
            try {
                compressedOut = new GZIPOutputStream(new FileOutputStream(gzipPath));
            } catch (FileNotFoundException e) {
                logInfo("Could not create file: " + gzipPath);
                return null;
            }

            FileInputStream entryIn = null;
            try {
                entryIn = new FileInputStream(path);
            } catch (FileNotFoundException e) {
                logInfo("File not found. " + path);
                compressedOut.close();
                return null;
            }

            // Write Device Manufacture & Model
            String devInfo = Build.MANUFACTURER + ":" + Build.MODEL + "\n";
            if (note != null && !note.equals("")) {
                if (note.length() > 256) {
                    note = note.substring(0, 256);
                }
                devInfo = devInfo + "Note:" + note + "\n\n";
            }
            compressedOut.write(devInfo.getBytes());

            // Transfer bytes from text file to the GZIP file
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of file. A 0-byte read cannot happen with a non-empty buffer,
            // so "> 0" ends only at EOF.
            while ((len = entryIn.read(buffer)) > 0) {
                compressedOut.write(buffer, 0, len);
            }
            // Complete the entry and close stream
            entryIn.close();
            compressedOut.finish();
            compressedOut.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Any I/O error while compressing returns null. upload then reports failure.
            gzipPath = null;
        }
        return gzipPath;
    }

    /**
     * log info
     * @param info
     */
    static void logInfo(String info) {
        final String TAG = "RdpLogger";
        Log.e(TAG, info);
    }

    /**
     * Get ftp server address
     */
    static String fetchServerAddress() {
        // Request server address
        String ftpServerAddress = null;
        HttpParams httpParameters = new BasicHttpParams();
        // Only the connect timeout (3 s) is set. Reading the response has no timeout here.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
        HttpClient client = new DefaultHttpClient(httpParameters);
        String url = "http://monitor.logs.example/data/logcollector.html";
        HttpGet request = new HttpGet(url);
        try {
            HttpResponse execute = client.execute(request);
            HttpEntity entity = execute.getEntity();
            // The body is URL-decoded with the platform default charset, so a "+" turns into a
            // space. That space, like CR and LF, is stripped on the next line. Any failure returns
            // null.
            ftpServerAddress = URLDecoder.decode(EntityUtils.toString(entity));

            // Remove spaces and line breaks
            ftpServerAddress = ftpServerAddress.replaceAll(" |\r|\n", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ftpServerAddress;
    }
}
