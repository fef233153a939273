/*
 * The receiver is registered once, in the constructor, so the context given must live as long as
 * pushes should be heard. onPush hands the payload on first, then builds a reception report only
 * when a push id, a report URL and an account are all present, and posts it in the background.
 */
package com.solvidor.TimeToCall.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.format.DateFormat;

import com.google.gson.Gson;
import com.solvidor.TimeToCall.ARS.Ver3.Proxies.Data.GCM.PushReceptionRequestData;
import com.solvidor.TimeToCall.ARS.Ver3.Proxies.Data.GCM.PushReceptionRequestMessage;
import com.solvidor.TimeToCall.AccountInfo;
import com.solvidor.TimeToCall.Pref;
import com.solvidor.TimeToCall.SyncService;
import com.solvidor.infrastructure.config.RemoteConfig;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.network.BaseRequest;
import com.solvidor.infrastructure.network.BaseResponse;
import com.solvidor.infrastructure.network.HttpMethod;
import com.solvidor.infrastructure.util.StringUtils;
import com.solvidor.messaging.AppSession;

/**
 * Receives the server's pushes: "com.google.android.c2dm.intent.RECEIVE" broadcasts whose "data"
 * extra is the notify payload and whose "solvidorPushId" extra names the push. Each payload goes
 * to SyncService as a notify from push, and its reception is reported to the PUSH_REPORT_URL
 * setting.
 */
public class C2dmManager {

    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private final Context context;

    public C2dmManager(Context context) {
        this.context = context;
        // The anonymous receiver only forwards to onPush, where all push handling lives.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                onPush(intent);
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_RECEIVE);
        // The pushes come from the push service, another application.
        if (Build.VERSION.SDK_INT >= 33) {
            // From API 33 a runtime receiver must state its export flag; both branches require
            // senders to hold the SEND permission.
            context.registerReceiver(receiver, filter, "com.google.android.c2dm.permission.SEND", null, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, "com.google.android.c2dm.permission.SEND", null);
        }
    }

    final void onPush(Intent intent) {
        String pushId = intent.getStringExtra("solvidorPushId");
        Logger.getInstance().log("C2dmManager.onPush() pushId=" + pushId);
        // The payload is handed on even without a push id or a session, so a push is handled
        // whether or not it is reported.
        SyncService.handleMessage(context, intent.getStringExtra("data"), true);
        // The empty default means no report is sent until the remote config defines the URL.
        String reportUrl = RemoteConfig.getInstance().getSettings().getString("PUSH_REPORT_URL", "");
        AccountInfo session = AppSession.getInstance().getSession();
        if (pushId != null && !StringUtils.isEmpty(reportUrl) && session != null && session.getAccountData() != null) {
            // One instant is used twice, as epoch milliseconds in the request and as local
            // yyyy-MM-dd HH:mm:ss text in its single message, so both agree.
            long now = System.currentTimeMillis();
            PushReceptionRequestData report = new PushReceptionRequestData(
                    session.getAccountData().getSipData().getSolvidorId(),
                    Pref.getInstance().getGcmRegistrationId(),
                    "Android",
                    session.getClientVersion(),
                    Long.toString(now),
                    new PushReceptionRequestMessage[]{new PushReceptionRequestMessage(pushId, DateFormat.format("yyyy-MM-dd HH:mm:ss", now).toString())});
            // The listener only logs the response code, so push handling neither waits for the
            // report nor depends on it.
            new ReceptionReportRequest(reportUrl, new Gson().toJson(report)).executeAsync(new BaseRequest.Listener<BaseResponse>() {
                @Override
                public void onResponse(BaseResponse response) {
                    Logger.getInstance().log("C2dmManager push reception report: " + response.getResponseCode());
                }
            });
        }
    }

    /**
     * Posts one push reception report as JSON.
     */
    static class ReceptionReportRequest extends BaseRequest<BaseResponse> {

        ReceptionReportRequest(String url, String json) {
            super("PushReceptionRequest", HttpMethod.POST, false);
            // The remote config URL is the whole base URL; the body is the Gson JSON built in
            // onPush.
            setRequestBaseURL(url);
            setBody(json);
        }

        @Override
        protected BaseResponse createResponseObject() {
            return new BaseResponse("PushReceptionResponse") {
                @Override
                public boolean parseOKResponseBody() {
                    return true;
                }
            };
        }
    }
}
