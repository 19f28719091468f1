// Part of the replacement backend (see AppServer): the My tab screens: feedback, addresses, logistics, messages, errata, questions, honours, calendar and clock-in.
package server;

final class MyApi {

    private MyApi() {
    }

    static void register(AppServer s) {
    }
}
