/*
 * Crash-handling helpers: finding a throwable's innermost cause and installing this package's
 * handlers on a CrashHandler.
 */
package com.evlanix.android.app.exceptionhandler;

import com.evlanix.android.app.CrashHandler;

public class Utils {
    // The innermost cause of ex (ex itself when it has none); null for null.
    public static Throwable getLastCause(Throwable ex) {
        // For a chain where a is caused by b and b by c, the loop steps to b, then c, and returns
        // c.
        Throwable last = ex;
        // The depth limit stops at a cause chain that loops back on itself.
        for (int i = 0; i < 64 && last != null && last.getCause() != null; i++) {
            last = last.getCause();
        }
        return last;
    }

    /**
     * Adds this package's handlers: restart the main activity when one is configured, otherwise
     * show the crash dialog and exit.
     */
    public static void addDefaultHandlers(CrashHandler crashHandler) {
        // Order matters: CrashHandler tries handlers in the order they were added, so the second
        // one sees a crash only when the first does not handle it.
        crashHandler.addExceptionHandler(new CommonExceptionHandler());
        crashHandler.addExceptionHandler(new FatalExceptionHandler());
    }
}
