/*
 * Integer ids that the binding's setVariable switch maps to its two variables.
 */
package com.valtevo.appupdater;

public class BR {
    public static final int _all = 0;
    public static final int appUpdateStatusInfo = 1;
    public static final int operationHandler = 2;
}
