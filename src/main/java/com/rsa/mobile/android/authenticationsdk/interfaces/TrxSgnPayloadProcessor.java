/*
 * Declares a payload processor that reports its processor type as a string.
 */
package com.rsa.mobile.android.authenticationsdk.interfaces;

/**
 * A Payload processor
 *
 */
public interface TrxSgnPayloadProcessor {
    String getProcessorType();
}
