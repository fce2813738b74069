/*
 * Stand-in for the Instant Run runtime's IncrementalChange (Android Studio's hot-swap support,
 * served by no registry). Instrumented classes hand their calls to one only when their static
 * $change field is set; nothing sets it here, so they run their own bodies.
 */
package com.android.tools.fd.runtime;

public interface IncrementalChange {
    Object _access$dispatch(String method, Object... args);
}
