// Stand-in for the backend's API (see Api.java): the endpoints of the teaching jobs.
package backend;

final class TeachingApi {
    static void register(Api api) {
    }
}
