/*
 * Handles the result of a wearable node query: it logs how many entries a() returns and, only when
 * that list is empty, calls b() on the client given at construction.
 */
package com.solvidor.TimeToCall;

import android.content.Context;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.k;
import com.google.android.gms.wearable.n;

import com.solvidor.infrastructure.logging.Logger;

/**
 * Learns at start which watches are connected; with none, it closes the connection again.
 */
public class WearableConnectionCallback implements ResultCallback<n> {

    private final Context context;
    private final k client;

    public WearableConnectionCallback(Context context, k client) {
        this.context = context;
        this.client = client;
    }

    @Override
    public void onResult(n nodes) {
        Logger.getInstance().info("WearableConnectionCallback: %1$s watches connected to %2$s", nodes.a().size(), context.getPackageName());
        // With one or more nodes the client is left as it is.
        if (nodes.a().isEmpty()) {
            client.b();
        }
    }
}
