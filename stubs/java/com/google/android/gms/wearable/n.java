package com.google.android.gms.wearable;

import java.util.List;

/**
 * Stand-in for the connected-nodes result (obfuscated name n): a() lists the nodes.
 */
public final class n {

    private final List<l> nodes;

    n(List<l> nodes) {
        this.nodes = nodes;
    }

    public List<l> a() {
        return nodes;
    }
}
