// Part of the replacement backend (see AppServer): answering chapter questions, results, smart paper, free practice, practice history and settings.
package server;

final class AnswerApi {

    private AnswerApi() {
    }

    static void register(AppServer s) {
    }
}
