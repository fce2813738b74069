/*
 * Checked exception that carries only its message and adds nothing to Exception.
 */
package com.evlanix.app;

/**
 * The server refused an operation; the message is the server's reason, fit to show to the user.
 */
public class OperationFailedException extends Exception {
    private static final long serialVersionUID = 1L;

    public OperationFailedException(String message) {
        super(message);
    }
}
