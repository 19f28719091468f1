// Stand-in for the unserved library Aliyun player (package com.aliyun.player): only the members this
// app calls. Buffer and network settings; the stand-in player uses mPositionTimerIntervalMs.
package com.aliyun.player.nativeclass;

public class PlayerConfig {
    public int mMaxDelayTime = 5000;
    public int mNetworkTimeout = 15000;
    public int mNetworkRetryCount = 2;
    public int mMaxBufferDuration = 50000;
    public int mHighBufferDuration = 3000;
    public int mStartBufferDuration = 500;
    public boolean mClearFrameWhenStop = false;
    public int mPositionTimerIntervalMs = 500;
}
