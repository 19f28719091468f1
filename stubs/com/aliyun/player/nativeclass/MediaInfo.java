// Stand-in for the unserved library Aliyun player (package com.aliyun.player): only the members this
// app calls. What onTrackReady reports about the prepared media.
package com.aliyun.player.nativeclass;

public class MediaInfo {
    private final int duration;

    public MediaInfo(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }
}
