/*
 * Turns any failure into the three strings the upload log reports. The code is chosen by exception
 * type, and HTTP failures are split further by cause and status. For any non-null failure the
 * message and stack trace are copied from the throwable.
 */
package com.sina.weibo.uploadkit.upload.utils;

import com.sina.weibo.uploadkit.upload.api.WBApi;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Sorts a failure into the code, message and stack trace the upload log reports.
 */
public final class ErrorInfoParser {
    private ErrorInfoParser() {
    }

    public static class ErrorInfo {
        public String errorCode;
        public String errorMessage;
        public String errorTrace;
    }

    public static ErrorInfo parseErrorInfo(Throwable e) {
        ErrorInfo info = new ErrorInfo();
        // A null failure gives an ErrorInfo whose three fields are all null.
        if (e == null) {
            return info;
        }
        if (e instanceof WBApi.HttpException) {
            WBApi.HttpResult result = ((WBApi.HttpException) e).getHttpResult();
            // A parse failure wins over the status code, even when a status is present.
            if (e.getCause() instanceof WBApi.ParseException) {
                info.errorCode = "parse_error";
            } else if (result != null && result.statusCode() > 0) {
                // E.g. status 404 gives "http_404"; a missing result or a status of zero or less
                // falls through to "network_error".
                info.errorCode = "http_" + result.statusCode();
            } else {
                info.errorCode = "network_error";
            }
        } else if (e instanceof SocketTimeoutException) {
            info.errorCode = "timeout";
        } else if (e instanceof UnknownHostException) {
            info.errorCode = "unknown_host";
        } else if (e instanceof FileNotFoundException) {
            info.errorCode = "file_not_found";
        } else {
            // Any other type reports its simple class name, e.g. "IOException", or an empty string
            // for an anonymous class.
            info.errorCode = e.getClass().getSimpleName();
        }
        info.errorMessage = e.getMessage();
        StringWriter writer = new StringWriter();
        // The trace includes the cause chain, as printStackTrace prints it.
        e.printStackTrace(new PrintWriter(writer));
        info.errorTrace = writer.toString();
        return info;
    }
}
