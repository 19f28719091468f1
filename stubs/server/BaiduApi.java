// Part of the replacement backend (see AppServer): the Baidu net disk's OAuth and REST calls (the app
// points at them through the setting cpa.baidu.url), course study-time records and the analytics collector.
package server;

final class BaiduApi {

    private BaiduApi() {
    }

    static void register(AppServer s) {
    }
}
