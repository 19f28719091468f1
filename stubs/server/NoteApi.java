// Part of the replacement backend (see AppServer): quick notes, memory cards, sharing, push binding and the analytics collector.
package server;

final class NoteApi {

    private NoteApi() {
    }

    static void register(AppServer s) {
    }
}
