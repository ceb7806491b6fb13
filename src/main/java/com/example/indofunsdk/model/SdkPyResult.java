package com.example.indofunsdk.model;

/**
 * The server's plain answer: a status (1 is success) and a message to show.
 */
public class SdkPyResult {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
