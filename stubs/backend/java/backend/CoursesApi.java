// Stand-in for the backend's API (see Api.java): the endpoints of the courses jobs.
package backend;

final class CoursesApi {
    static void register(Api api) {
    }
}
