package com.solvidor.infrastructure.logging;

/**
 * Area a log line belongs to; its name is prefixed to the line.
 */
public enum LogCategory {
    GENERAL, ACTIVITIES, ACCOUNT, CALLS, CONTACTS, GROUP_MESSAGES, NETWORK, VoXIP
}
