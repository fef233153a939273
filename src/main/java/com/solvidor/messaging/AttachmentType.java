package com.solvidor.messaging;

/**
 * Kind of attached file. The name is written into the attachment metadata.
 */
public enum AttachmentType {
    Image,
    Video,
    Audio,
    Contact,
    Location
}
