// Stand-in for the unserved library Aliyun player (package com.aliyun.player): only the members this
// app calls. The address of the media to play.
package com.aliyun.player.source;

public class UrlSource {
    private String uri;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
