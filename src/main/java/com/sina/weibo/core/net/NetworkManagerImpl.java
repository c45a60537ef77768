/*
 * Performs HTTP GET, form-encoded POST and resumable file downloads over HttpURLConnection, each
 * driven by a RequestParam that supplies the URL, query bundle, body bundle and timeouts. GET and
 * POST merge the query bundle into the URL with UriUtil.buildCompleteUrl, connect, and wrap the
 * status code together with a stream in a ResponseImpl. That stream is the body, the error stream,
 * or, for a matching redirect, the Location text. download writes into a "_temp" sibling file and
 * sends a Range header, so an interrupted transfer resumes from the temp file's length. It reports
 * progress, success and failure through the DownloadManager singleton, keyed by the raw URL, and
 * renames the temp file to the final name once its length reaches the expected total.
 */
package com.sina.weibo.core.net;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.sina.weibo.core.DownloadCallback;
import com.sina.weibo.core.DownloadManager;
import com.sina.weibo.core.utils.LogUtil;
import com.sina.weibo.core.utils.UriUtil;
import com.sina.weibo.core.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Set;

/**
 * Description:NetworkManager的default实现
 */

public class NetworkManagerImpl implements NetworkManager {
    private static final String TAG = "NetworkManagerImpl";

    private static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * Appended to saveName to form the partial-download file; finding that file on a later call is
     * what lets download resume instead of starting over.
     */
    private static final String TEMP_FILE_SUFFIX = "_temp";

    /**
     * 10 KiB read buffer for download; progress is recomputed after each chunk read into it.
     */
    private static final int BUFFER_SIZE = 10 * 1024;


    @Override
    public Response get(RequestParam requestParam) throws Throwable {
        InputStream in = null;
        Response response = null;
        try {
            String url = requestParam.getUrl();
            Bundle bundle = requestParam.getParams();
            // Query parameters are merged into the URL only when the bundle has entries; a null or
            // empty bundle leaves the URL as given.
            if (null != bundle && bundle.size() != 0) {
                url = UriUtil.buildCompleteUrl(url, bundle);
            }

            URL tempUrl = new URL(url);

            HttpURLConnection connection = (HttpURLConnection) tempUrl.openConnection();
            // 不自动跟随重定向，301和302由下方自行处理
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("GET");

            connection.setReadTimeout(requestParam.getReadTimeout());
            connection.setConnectTimeout(requestParam.getConnectTimeout());
            connection.connect();

            int responseCode = connection.getResponseCode();
            // On 200 the body stream is used. On 301 or 302 the stream is set only when the
            // redirect passes the host check below; otherwise in stays null and the ResponseImpl
            // carries a null stream. Any other code uses the error stream.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                in = connection.getInputStream();
            } else if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                    || responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                // 只有跳转到redirect_uri所在host时，才把Location作为结果返回
                String location = connection.getHeaderField("Location");
                // redirect_uri is read from the same query bundle that was sent, so the caller
                // must have added it as a GET param for the host check to match.
                String redirectUri = null == bundle ? null : bundle.getString("redirect_uri");
                String host = TextUtils.isEmpty(redirectUri) ? null : Uri.parse(redirectUri).getHost();
                Uri data = Uri.parse(location);
                // Example: a redirect_uri with host h and a Location whose host is also h makes
                // the Location text the response body. A Location on any other host, or a missing
                // redirect_uri, yields a null body.
                if (!TextUtils.isEmpty(host) && host.equals(data.getHost())) {
                    in = new ByteArrayInputStream(location.getBytes());
                }

            } else {
                in = connection.getErrorStream();
            }

            response = new ResponseImpl(responseCode, in);
        } catch (Exception e) {
            // Every exception is rewrapped as a plain Throwable carrying only the message, so
            // callers see neither the original type nor its stack.
            throw new Throwable(e.getMessage());
        }
        return response;
    }

    @Override
    public Response post(RequestParam requestParam) throws Throwable {
        String url = requestParam.getUrl();
        Bundle bundle = requestParam.getParams();
        if (null != bundle && bundle.size() != 0) {
            url = UriUtil.buildCompleteUrl(url, bundle);
        }

        InputStream responseStream = null;
        Response response = null;
        // URL construction and openConnection run outside the try, so a malformed URL or an
        // IOException here propagates with its own type rather than being rewrapped.
        URL tempUrl = new URL(url);

        HttpURLConnection connection = (HttpURLConnection) tempUrl.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", DEFAULT_CHARSET);
            Bundle headerBundle = new Bundle();
            headerBundle.putString("Content-Type", "application/x-www-form-urlencoded");
            setRequestHeader(connection, headerBundle);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setReadTimeout(requestParam.getReadTimeout());
            connection.setConnectTimeout(requestParam.getConnectTimeout());

            connection.connect();

            // The body must be written before getResponseCode, because once the response has been
            // read HttpURLConnection no longer hands out the output stream.
            writeToStream(connection.getOutputStream(), requestParam);
            int responseCode = connection.getResponseCode();
            // Only 200 reads the normal body; every other code, including other 2xx codes, takes
            // the error stream.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                responseStream = connection.getInputStream();
            } else {
                responseStream = connection.getErrorStream();
            }

            response = new ResponseImpl(responseCode, responseStream);
        } catch (Exception e) {
            throw new Throwable(e.getMessage());
        }
        return response;
    }

    /**
     * Adds each bundle entry as a request header, with values turned into text by String.valueOf.
     * addRequestProperty appends rather than replaces a header of the same name.
     */
    private void setRequestHeader(HttpURLConnection conn, Bundle params) {
        if (null == params) {
            return;
        }
        Set<String> keySet = params.keySet();
        for (String key : keySet) {
            conn.addRequestProperty(key, String.valueOf(params.get(key)));
        }
    }

    private void writeToStream(OutputStream outputStream, RequestParam requestParam) {
        // 把post参数编码为表单格式写入请求体
        Bundle bundle = requestParam.postParams();

        StringBuilder sb = new StringBuilder();
        // first suppresses the separator before the first pair, so a bundle holding a=1 and b=2 is
        // written as a=1&b=2, in the bundle's key order.
        boolean first = true;
        Set<String> keySet = bundle.keySet();
        for (String key : keySet) {
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }

            // String.valueOf turns a null bundle value into the text "null", which is then encoded
            // like any other value.
            String value = String.valueOf(bundle.get(key));
            try {
                sb.append(URLEncoder.encode(key, "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        try {
            DataOutputStream dos = new DataOutputStream(outputStream);
            dos.write(sb.toString().getBytes("UTF-8"));
            // Closing the DataOutputStream also closes the connection's output stream, which
            // completes the request body before post reads the response code.
            dos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String download(RequestParam requestParam, String savePath, String saveName, DownloadCallback downloadCallback) {
        // checkDownloadParams returns true when the URL is not http or https, or when either path
        // part is empty; in that case nothing is registered and no callback fires.
        if (checkDownloadParams(requestParam, savePath, saveName)) {
            return "";
        }

        String downloadUrl = requestParam.getUrl();
        DownloadManager downloadManager = DownloadManager.getInstance();
        // The callback is keyed by the URL before query parameters are added, and all later
        // notifications use that same URL.
        downloadManager.registerCallback(downloadUrl, downloadCallback);
        downloadManager.notifyCancelled(downloadUrl);

        File path = new File(savePath);
        // 如果保存文件夹不存在,那么则创建该文件夹
        path.mkdirs();
        File resultFile = new File(savePath, saveName);
        // An existing final file counts as already downloaded: success is reported with its
        // absolute path, and no request is made.
        if (resultFile.exists()) {
            String resultPath = resultFile.getAbsolutePath();
            downloadManager.notifySuccess(downloadUrl, resultPath);
            return resultPath;
        }

        File cacheFile = new File(savePath, saveName + TEMP_FILE_SUFFIX);
        long currentFileSize = 0L;
        long resultFileSize = 0L;

        InputStream in = null;
        RandomAccessFile cacheAccessFile = null;
        try {

            // A leftover temp file sets the resume offset to its length. For example, 4096 bytes
            // already saved produces "bytes=4096-", while a fresh temp file asks for "bytes=0-".
            if (cacheFile.exists()) {
                currentFileSize = cacheFile.length();
            } else {
                cacheFile.createNewFile();
            }

            Bundle bundle = requestParam.getParams();
            String completeUrl = downloadUrl;
            if (null != bundle && bundle.size() != 0) {
                completeUrl = UriUtil.buildCompleteUrl(downloadUrl, bundle);
            }

            HttpURLConnection connection = (HttpURLConnection) new URL(completeUrl).openConnection();
            Bundle headerBundle = new Bundle();
            // HTTP header names are case-insensitive, so RANGE acts as the standard Range header.
            headerBundle.putString("RANGE", "bytes=" + currentFileSize + "-");
            setRequestHeader(connection, headerBundle);

            connection.setReadTimeout(requestParam.getReadTimeout());
            connection.setConnectTimeout(requestParam.getConnectTimeout());

            connection.connect();

            int responseCode = connection.getResponseCode();
            // A 200 means the server is sending the whole file, so the expected total is
            // Content-Length and writing restarts at offset 0, over whatever the temp file already
            // held.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                resultFileSize = connection.getContentLength();
                in = connection.getInputStream();
                // 服务器返回完整内容，从文件开头重新写入
                currentFileSize = 0L;
            } else if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
                String contentRange = connection.getHeaderField("Content-Range");
                // For 206 the total is the part of Content-Range after the slash; "bytes
                // 4096-9999/10000" gives 10000.
                resultFileSize = Long.parseLong(contentRange.substring(contentRange.indexOf("/") + 1));
                in = connection.getInputStream();
            }


            // Any status other than 200 or 206 leaves in null, so the download fails and the temp
            // file is left as it was.
            if (null == in) {
                downloadManager.notifyFailure(downloadUrl, null);
                return "";
            }

            cacheAccessFile = new RandomAccessFile(cacheFile, "rw");
            cacheAccessFile.seek(currentFileSize);

            int byteReads;
            byte[] buffer = new byte[BUFFER_SIZE];
            float downloadProgress = 0.00f;
            float lastDownloadProgress = 0.00f;
            while ((byteReads = in.read(buffer)) != -1) {

                // Cancellation is checked after each read but before the write, so the chunk just
                // read is dropped and the temp file keeps everything written so far for a later
                // resume.
                if (downloadManager.isCancelled(downloadUrl)) {
                    break;
                }

                cacheAccessFile.write(buffer, 0, byteReads);

                currentFileSize = currentFileSize + byteReads;
                // Progress is the saved fraction of the full file, counting the resumed prefix. A
                // notification fires only once progress has grown by more than 0.01 since the last
                // one; for example, 0.005 after one chunk is held back until the total passes
                // 0.01.
                downloadProgress = (float) currentFileSize / (float) resultFileSize;
                if (downloadProgress - lastDownloadProgress > 0.01) {
                    downloadManager.notifyProgress(downloadUrl, downloadProgress);
                    lastDownloadProgress = downloadProgress;
                }
            }

            // A cancelled download unregisters its callback and returns an empty string without
            // calling notifyFailure or notifySuccess, and the temp file is kept.
            if (downloadManager.isCancelled(downloadUrl)) {
                downloadManager.unregisterCallback(downloadUrl);
                return "";
            }

            // 下载的文件长度和实际的不一样，删除缓存文件
            if (cacheFile.length() < resultFileSize) {
                // Deleting the temp file means the next call starts again from byte 0 instead of
                // resuming.
                cacheFile.delete();
                downloadManager.notifyFailure(downloadUrl, new RuntimeException(""));
                return "";
            }

            // The final name appears only at this point, which is what the early
            // resultFile.exists() shortcut relies on in later calls.
            cacheFile.renameTo(resultFile);
            downloadManager.notifySuccess(downloadUrl, resultFile.getPath());
            return resultFile.getPath();
        } catch (Exception e) {
            // Any exception, including one caused by a missing or malformed Content-Range, is
            // reported as a failure with that exception. The method then returns an empty string
            // after the finally block closes both streams.
            downloadManager.notifyFailure(downloadUrl, e);
            LogUtil.e(TAG, e.getMessage());
        } finally {
            Utils.close(cacheAccessFile);
            Utils.close(in);
        }
        return "";
    }

    /**
     * Returns true when the parameters are unusable: URLUtil.isNetworkUrl rejects the URL (it is
     * neither http nor https), or savePath or saveName is empty.
     */
    private boolean checkDownloadParams(RequestParam requestParam, String savePath, String saveName) {
        if (null == requestParam) {
            return false;
        } else if (!URLUtil.isNetworkUrl(requestParam.getUrl()) || TextUtils.isEmpty(savePath)
                || TextUtils.isEmpty(saveName)) {
            return true;
        }

        return false;
    }
}
