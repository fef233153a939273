package com.solvidor.messaging;

/**
 * Kind of content of a message row. The ordinal travels as the ATTACHMENT_TYPE extra and is stored
 * in the messages table, so keep this order.
 */
public enum MessageType {
    Text,
    Image,
    Video,
    Audio,
    System
}
