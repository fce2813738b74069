/*
 * Stand-in for the Instant Run runtime's InstantReloadException: thrown by instrumented classes
 * when a hot-swapped call names a method they do not know.
 */
package com.android.tools.fd.runtime;

public class InstantReloadException extends Exception {
    public InstantReloadException(String message) {
        super(message);
    }
}
