package com.example.indofunsdk.model;

/**
 * The server's {status, message} answer, as SdkPyResult reads it.
 */
public class SdkUpdateProfile extends SdkPyResult {
}
