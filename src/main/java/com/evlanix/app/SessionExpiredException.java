/*
 * Checked exception with a fixed message, so catch sites tell it apart by its type alone.
 */
package com.evlanix.app;

/**
 * The server no longer accepts the session; the user has to log in again.
 */
public class SessionExpiredException extends Exception {
    private static final long serialVersionUID = 1L;

    public SessionExpiredException() {
        super("Session expired");
    }
}
