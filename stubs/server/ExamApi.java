// Part of the replacement backend (see AppServer): mock and real papers, mock races, exam points, subjective topics, wrong book, collections, notes and search.
package server;

final class ExamApi {

    private ExamApi() {
    }

    static void register(AppServer s) {
    }
}
