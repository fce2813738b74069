// Stand-in for the backend's API (see Api.java): the endpoints of the sites jobs.
package backend;

final class SitesApi {
    static void register(Api api) {
    }
}
