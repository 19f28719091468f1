/*
 * Callback for player events. The string constants are event codes meant for the code argument of
 * onVideoEvent, and obj carries whatever payload the sender attaches, which may be null.
 */
package com.sellatia.video;

public interface VideoEventListener {
    String start = "start";
    String pause = "pause";
    String stop = "stop";
    String onPrepared = "onPrepared";
    String onError = "onError";
    String onCompletion = "onCompletion";
    String onSeekComplete = "onSeekComplete";
    String empty = "empty";
    String prepare = "prepare";
    String onProgress = "onProgress";
    String onLoadingProgress = "onLoadingProgress";
    String onBuffered = "onBuffered";
    String onLoadingBegin = "onLoadingBegin";
    String onLoadingEnd = "onLoadingEnd";
    String speedChange = "speedChange";
    void onVideoEvent(String code, Object obj);
}
