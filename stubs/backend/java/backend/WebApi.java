// Stand-in for the backend's API (see Api.java): the endpoints of the web jobs.
package backend;

final class WebApi {
    static void register(Api api) {
    }
}
