package com.solvidor.messaging;

/**
 * An attachment whose file cannot be read or sent.
 */
public class AttachmentException extends Exception {

    private static final long serialVersionUID = 1L;

    public AttachmentException(String message) {
        super(message);
    }
}
