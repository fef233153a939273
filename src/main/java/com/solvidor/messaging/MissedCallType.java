package com.solvidor.messaging;

/**
 * Kind of call in the call log: direction, network and media. Missed_* come from the message
 * server's missed-call records; the others describe calls made on this device.
 */
public enum MissedCallType {
    Outgoing_Onnet,
    Outgoing_Offnet,
    Outgoing_Onnet_Video,
    Outgoing_Onnet_VDV,
    Incoming_Onnet,
    Incoming_Roaming,
    Incoming_Onnet_Video,
    Incoming_Onnet_VDV,
    Incoming_Offnet,
    Missed_Onnet,
    Missed_Onnet_VDV,
    Missed_Onnet_Video,
    Missed_Offnet,
    Missed_Roaming;

    /**
     * The value stored and passed in intents: the ordinal.
     */
    public int getType() {
        return ordinal();
    }
}
