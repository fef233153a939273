package com.solvidor.TimeToCall.Contacts;

/**
 * Which contacts a contact list shows: all of them, or only app users.
 */
public enum ContactScope {
    All,
    Onnet
}
