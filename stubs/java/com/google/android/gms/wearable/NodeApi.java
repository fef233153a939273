package com.google.android.gms.wearable;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.k;

import java.util.Collections;

/**
 * Stand-in for the Wearable node API: no watch is ever connected, so the node list is empty.
 */
public final class NodeApi {

    NodeApi() {
    }

    /** The connected nodes (getConnectedNodes). */
    public PendingResult<n> a(k client) {
        return new PendingResult<n>(new n(Collections.<l>emptyList()));
    }
}
