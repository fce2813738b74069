/*
 * Overwrites latest_version and required_version in the seed's client object, storing them as
 * given, with no check that latest is at least required.
 */
package backend;

/** The web area's tests: what the backend stand-in's version answers say. */
public final class WebSeed {
    /** The newest version code the backend gives, and the oldest one it still supports. */
    public static void versions(BackendServer s, int latest, int required) {
        s.api.seed.getJSONObject("client").put("latest_version", latest);
        s.api.seed.getJSONObject("client").put("required_version", required);
    }
}
