// Part of the replacement backend (see AppServer): study packages, courses, playing, materials, downloads and the Baidu net disk (OAuth and REST).
package server;

final class CourseApi {

    private CourseApi() {
    }

    static void register(AppServer s) {
    }
}
