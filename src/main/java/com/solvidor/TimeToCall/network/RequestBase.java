/*
 * Builds the URL for each network request when the request is constructed. If the concrete request
 * class equals the static classOnTest, the URL comes from the testing preference instead of the
 * given value. Otherwise it is the given URL, or the server plus the path. The four-argument
 * constructor also builds a shared client-info query string from the app version name and the
 * product name, the first time it runs.
 */
package com.solvidor.TimeToCall.network;

import android.content.Context;

import com.solvidor.ARS.ClientProduct;
import com.solvidor.TimeToCall.Pref;
import com.solvidor.TimeToCall.R;

public abstract class RequestBase {

    // Request class whose url is taken from the testing preference
    protected static Class<? extends RequestBase> classOnTest = null;

    protected String url;
    protected Context context;

    protected static String clientInfo = null;

    public RequestBase(Context context, String url, Class<? extends RequestBase> requestClass) {
        if (classOnTest == requestClass) {
            this.url = Pref.getInstance().getTestingUrl();
        } else
            this.url = url;

        this.context = context;
    }

    public RequestBase(Context context, String server, String urlPath, Class<? extends RequestBase> requestClass) {
        if (classOnTest == requestClass) {
            this.url = Pref.getInstance().getTestingUrl();
        } else
            this.url = server + urlPath;

        this.context = context;

        if (clientInfo == null)
            clientInfo = "clientType=Android&clientVersion=" + context.getString(R.string.app_versionName) + "&productName=" + ClientProduct.TTC2.name();
    }

    /**
     * Set this before constructing the requests that should be redirected; instances already built
     * keep their URL.
     */
    public static void setClassOnTest(Class<? extends RequestBase> classOnTest) {
        RequestBase.classOnTest = classOnTest;
    }

}
