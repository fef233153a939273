package com.solvidor.infrastructure.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.solvidor.common.util.ScreenUtils;

/**
 * What the app reads about this device: its SIM, the width its dialogs get, whether its
 * connection carries video.
 */
public final class DeviceIdentity {

    private DeviceIdentity() {
    }

    /**
     * The SIM's subscriber id, or "" when there is no SIM or it may not be read.
     */
    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * The width a dialog gets on this device.
     */
    public static int fromContext(Context context) {
        return ScreenUtils.getDialogWidth(context);
    }

    public static int getDeviceId(Context context) {
        return fromContext(context);
    }

    /**
     * A video call needs Wi-Fi or a mobile network faster than 2G.
     */
    public static boolean canPlaceVideoCall(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            default:
                return true;
        }
    }
}
