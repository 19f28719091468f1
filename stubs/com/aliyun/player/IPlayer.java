// Stand-in for the unserved library Aliyun player (package com.aliyun.player): only the members this
// app calls. The player's states, seek modes and listener types.
package com.aliyun.player;

import android.graphics.Bitmap;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.nativeclass.MediaInfo;

public interface IPlayer {
    int idle = 0;
    int initalized = 1;
    int prepared = 2;
    int started = 3;
    int paused = 4;
    int stopped = 5;
    int completion = 6;
    int error = 7;

    enum SeekMode {
        Accurate,
        Inaccurate
    }

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnErrorListener {
        void onError(ErrorInfo errorInfo);
    }

    interface OnLoadingStatusListener {
        void onLoadingBegin();

        void onLoadingProgress(int percent, float netSpeed);

        void onLoadingEnd();
    }

    interface OnStateChangedListener {
        void onStateChanged(int newState);
    }

    interface OnInfoListener {
        void onInfo(InfoBean infoBean);
    }

    interface OnTrackReadyListener {
        void onTrackReady(MediaInfo mediaInfo);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete();
    }

    interface OnRenderingStartListener {
        void onRenderingStart();
    }

    interface OnSnapShotListener {
        void onSnapShot(Bitmap bitmap, int width, int height);
    }
}
