// Stand-in for the backend's API (see Api.java): the endpoints of the joining jobs.
package backend;

final class JoiningApi {
    static void register(Api api) {
    }
}
