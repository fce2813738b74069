/*
 * Fixed integer ids for two named properties, with _all as zero.
 */
package com.evlanix.valtevo;

public class BR {
    public static final int _all = 0;
    public static final int appUpdateStatusInfo = 1;
    public static final int operationHandler = 2;
}
