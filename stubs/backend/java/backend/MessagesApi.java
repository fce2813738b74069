// Stand-in for the backend's API (see Api.java): the endpoints of the messages jobs.
package backend;

final class MessagesApi {
    static void register(Api api) {
    }
}
