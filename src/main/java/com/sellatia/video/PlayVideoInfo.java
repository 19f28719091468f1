/*
 * Holds one playback's video and audio URLs, a progress value with a maximum of 1000 by default,
 * and a play type taken from the TYPE_ constants.
 */
package com.sellatia.video;

import java.io.Serializable;

public class PlayVideoInfo implements Serializable {
    /**
     * unspecified
     */
    public static final int TYPE_UNSPECIFIED = 0;
    /**
     * 视频讲解
     */
    public static final int TYPE_VIDEO = 1;
    /**
     * 音频讲解
     */
    public static final int TYPE_AUDIO = 2;
    public String videoUrl;
    public String audioUrl;
    public int maxProgress = 1000;
    public long progress;
    /**
     * 区分音频讲解 或者 视频讲解
     */
    public int playType = TYPE_UNSPECIFIED;

}
