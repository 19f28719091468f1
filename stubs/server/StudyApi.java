// Part of the replacement backend (see AppServer): the study tab, study plans, daily tasks, challenges and energy.
package server;

final class StudyApi {

    private StudyApi() {
    }

    static void register(AppServer s) {
    }
}
