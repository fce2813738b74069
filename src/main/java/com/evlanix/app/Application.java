/*
 * Abstract base that stores each new instance in a static field, so platform-neutral code can
 * reach the current implementation.
 */
package com.evlanix.app;

/**
 * Platform neutral view of the running application: named resources and version info. The
 * instance built last (see the constructor) is the one getApplication() returns.
 */
public abstract class Application {
    private static volatile Application sApplication = null;

    protected Application() {
        // Assigned before any subclass constructor body runs, and volatile so that other threads
        // see it; the field is never cleared.
        sApplication = this;
    }

    // Null until an implementation has been built.
    public static Application getApplication() {
        return sApplication;
    }

    // Null when no resource is stored under resName.
    public abstract Object getResource(String resName);

    public abstract int getVersionCode();

    public abstract String getVersionName();
}
