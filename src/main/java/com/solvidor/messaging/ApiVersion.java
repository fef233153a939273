package com.solvidor.messaging;

/**
 * Message API version sent with each request; later versions add attachment kinds and groups.
 */
public enum ApiVersion {
    Original("1"),
    ContactAttachment("2"),
    ImageAttachment("3"),
    LocationAttachment("4"),
    VideoAttachment("5"),
    GroupMessaging("6");

    private final String value;

    ApiVersion(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
