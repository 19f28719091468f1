/*
 * Serializable description of one media item to play: video and audio addresses, playback position
 * and its maximum.
 */
package com.sellatia.cpa.mvp.bean;

import java.io.Serializable;

public class PlayVideoInfo implements Serializable {
    public String  videoUrl;
    public String  audioUrl;
    public long    progress;
    public int     maxProgress;
    public static final int TYPE_UNSPECIFIED = 0;
    public static final int TYPE_VIDEO       = 1;
    public static final int TYPE_AUDIO       = 2;
    /**
     * Stays TYPE_UNSPECIFIED until a caller sets video or audio.
     */
    public int       playType  = TYPE_UNSPECIFIED;
}
