// Stand-in for the backend's API (see Api.java): the endpoints of the buying jobs.
package backend;

final class BuyingApi {
    static void register(Api api) {
    }
}
