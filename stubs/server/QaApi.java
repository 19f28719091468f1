// Part of the replacement backend (see AppServer): answer analysis, topic notes, error reports, topic comments and questions (QA).
package server;

final class QaApi {

    private QaApi() {
    }

    static void register(AppServer s) {
    }
}
