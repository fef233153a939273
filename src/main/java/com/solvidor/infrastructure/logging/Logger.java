/*
 * Funnels every public method into write, which picks an android.util.Log priority, builds the
 * text and prefixes the category name when one is given. Most methods differ only in priority and
 * in whether they take a category; the message-only ones pass no arguments, so their text is never
 * read as a pattern. The network methods tag lines with NETWORK and the request's name in
 * brackets. The tag comes from appName, shared by every call, so setAppName must run before init
 * for the start line to carry it.
 */
package com.solvidor.infrastructure.logging;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.solvidor.infrastructure.util.DebugMode;

import org.apache.http.client.methods.HttpUriRequest;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * The app's log. Every line goes to android.util.Log under the app name as tag, so it lands in
 * the device log that SendLogActivity collects with logcat. A message with arguments is a
 * String.format pattern; a message without any '%' gets its arguments appended, so
 * (tag, message) pairs read as "tag message".
 */
public class Logger {

    private static final Logger instance = new Logger();

    /**
     * Tag of every line; it stays "Solvidor" until setAppName replaces it, and each later write
     * uses the new value.
     */
    private String appName = "Solvidor";

    public static Logger getInstance() {
        return instance;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void init() {
        // Logs the process id so the lines of a new process can be told apart in a collected log.
        Log.i(appName, "Logger started, process " + android.os.Process.myPid());
    }

    public void verbose(LogCategory category, String format, Object... args) {
        write(Log.VERBOSE, category, format, args);
    }

    public void debug(String format, Object... args) {
        write(Log.DEBUG, null, format, args);
    }

    public void debug(LogCategory category, String format, Object... args) {
        write(Log.DEBUG, category, format, args);
    }

    public void info(String format, Object... args) {
        write(Log.INFO, null, format, args);
    }

    public void info(LogCategory category, String format, Object... args) {
        write(Log.INFO, category, format, args);
    }

    public void warn(String format, Object... args) {
        write(Log.WARN, null, format, args);
    }

    public void warn(LogCategory category, String format, Object... args) {
        write(Log.WARN, category, format, args);
    }

    public void error(String format, Object... args) {
        write(Log.ERROR, null, format, args);
    }

    public void error(LogCategory category, String format, Object... args) {
        write(Log.ERROR, category, format, args);
    }

    public void log(String format, Object... args) {
        write(Log.INFO, null, format, args);
    }

    public void log(LogCategory category, String format, Object... args) {
        write(Log.INFO, category, format, args);
    }

    public void infof(String format, Object... args) {
        write(Log.INFO, null, format, args);
    }

    public void logInfo(String format, Object... args) {
        write(Log.INFO, null, format, args);
    }

    public void logFormat(String format, Object... args) {
        write(Log.INFO, null, format, args);
    }

    public void logFormatted(LogCategory category, String format, Object... args) {
        write(Log.INFO, category, format, args);
    }

    /**
     * Passes no arguments, so write skips formatting and a '%' in message is printed as written.
     */
    public void logCategory(LogCategory category, String message) {
        write(Log.INFO, category, message);
    }

    public void logCategoryData(LogCategory category, String message, Object data) {
        // data is joined by string concatenation, so a null prints as "null" and any other object
        // through its toString.
        write(Log.INFO, category, message + " data=" + data);
    }

    public void logWarning(String message) {
        write(Log.WARN, null, message);
    }

    public void logError(String message) {
        write(Log.ERROR, null, message);
    }

    public void logException(String message, Throwable e) {
        write(Log.ERROR, null, message + "\n" + Log.getStackTraceString(e));
    }

    public void logException(LogCategory category, String message, Throwable e) {
        write(Log.ERROR, category, message + "\n" + Log.getStackTraceString(e));
    }

    public void logRequest(String tag, HttpUriRequest request) {
        // getURI includes the query string, so the client info parameters a BaseRequest adds show
        // in the line.
        write(Log.INFO, LogCategory.NETWORK, "[%1$s] request %2$s %3$s", tag, request.getMethod(), request.getURI());
    }

    public void logRequestWithBody(String tag, HttpUriRequest request, String body) {
        write(Log.INFO, LogCategory.NETWORK, "[%1$s] request %2$s %3$s body=%4$s", tag, request.getMethod(), request.getURI(), body);
    }

    public void logResponse(String tag, int statusCode, String body) {
        write(Log.INFO, LogCategory.NETWORK, "[%1$s] response %2$s body=%3$s", tag, statusCode, body);
    }

    /**
     * Writes every row of the cursor, only in debug mode; the cursor's position is kept.
     */
    public void dumpCursor(String title, Cursor cursor) {
        if (DebugMode.isEnabled()) {
            write(Log.DEBUG, null, title + "\n" + DatabaseUtils.dumpCursorToString(cursor));
        }
    }

    private void write(int priority, LogCategory category, String format, Object... args) {
        // String.valueOf turns a null pattern into "null" instead of failing on indexOf.
        String message = String.valueOf(format);
        if (args != null && args.length > 0) {
            // With no '%' the arguments are appended, each after a space: error("load failed", e)
            // gives "load failed" followed by e's stack trace.
            if (message.indexOf('%') < 0) {
                StringBuilder sb = new StringBuilder(message);
                for (Object arg : args) {
                    sb.append(' ').append(arg instanceof Throwable ? Log.getStackTraceString((Throwable) arg) : arg);
                }
                message = sb.toString();
            } else {
                try {
                    // Locale.US keeps numbers in the same form on every device, whatever its
                    // language.
                    message = String.format(Locale.US, message, args);
                } catch (IllegalFormatException e) {
                    // A pattern that doesn't fit its arguments, such as "%1$d" given a String, is
                    // logged raw with the arguments after it rather than throwing.
                    message = message + " " + java.util.Arrays.toString(args);
                }
            }
        }
        // Example: logResponse("Config", 200, "{}") prints "NETWORK: [Config] response 200
        // body={}" at INFO.
        Log.println(priority, appName, category == null ? message : category.name() + ": " + message);
    }
}
