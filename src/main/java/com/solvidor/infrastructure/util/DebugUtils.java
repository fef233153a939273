package com.solvidor.infrastructure.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.solvidor.infrastructure.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Locale;

/**
 * Version, exception and device helpers used around the app, mostly for logs and support mails.
 */
public final class DebugUtils {

    private DebugUtils() {
    }

    /**
     * Logs any crash before the previous handler ends the process.
     */
    public static void init() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                Logger.getInstance().error("Uncaught exception in thread %1$s: %2$s", thread.getName(), getStackTraceString(e));
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }

    /**
     * Compares dotted versions part by part as numbers: "1.10" is newer than "1.9". A missing part
     * counts as 0 and a part that is no number as 0.
     */
    public static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int diff = Integer.compare(versionPart(pa, i), versionPart(pb, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getAppVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getInternalVersion(Context context) {
        return getAppVersion(context) + " (" + getVersionCode(context) + ")";
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * "Solvidor/&lt;version&gt; (Android &lt;release&gt;; &lt;model&gt;)", sent with every request.
     */
    public static String getUserAgent(Context context) {
        return "Solvidor/" + getAppVersion(context) + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /**
     * The number of views in the activity's window.
     */
    public static int getViewCount(Activity activity) {
        return activity.getWindow() == null ? 0 : countViews(activity.getWindow().getDecorView());
    }

    private static int countViews(View view) {
        int count = 1;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                count += countViews(group.getChildAt(i));
            }
        }
        return count;
    }

    public static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static String getExceptionMessage(Throwable e) {
        return e.getClass().getSimpleName() + ": " + e.getMessage();
    }

    public static String getStackTraceString(Throwable e) {
        return Log.getStackTraceString(e);
    }

    public static String getStackTrace(Throwable e) {
        return getStackTraceString(e);
    }

    public static String stackTraceToString(Throwable e) {
        return getStackTraceString(e);
    }

    /**
     * A push payload with the message text replaced, for the log. Other text comes back as is.
     */
    public static String sanitize(String text) {
        if (text != null && text.trim().startsWith("{")) {
            try {
                JSONObject json = new JSONObject(text);
                if (json.has("Text")) {
                    json.put("Text", "***");
                    return json.toString();
                }
            } catch (JSONException e) {
                // not JSON: logged as is
            }
        }
        return text;
    }

    public static Object formatForLog(Object value) {
        return value instanceof String ? sanitize((String) value) : value;
    }

    /**
     * A byte count as "512 B", "1.5 KB" or "2.0 MB".
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
        }
        return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0));
    }

    /**
     * A balance in dollars with two decimals, e.g. "$4.50".
     */
    public static String formatCredit(double credit) {
        return String.format(Locale.US, "$%.2f", credit);
    }

    /**
     * A mail to the given address (none when null) with subject and body filled in.
     */
    public static Intent createEmailIntent(String to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        if (to != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }

    /**
     * An SMS to all the given numbers carrying the invitation text.
     */
    public static Intent createInviteIntent(Collection<String> numbers, String text) {
        StringBuilder to = new StringBuilder();
        for (String number : numbers) {
            if (to.length() > 0) {
                to.append(';');
            }
            to.append(number);
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(to.toString())));
        intent.putExtra("sms_body", text);
        return intent;
    }
}
