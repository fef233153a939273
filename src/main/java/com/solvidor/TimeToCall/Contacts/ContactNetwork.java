package com.solvidor.TimeToCall.Contacts;

/**
 * Which contacts a picker offers: all of them, or only app users.
 */
public enum ContactNetwork {
    All,
    Onnet
}
