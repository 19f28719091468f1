// Stand-in for the unserved library Aliyun player (package com.aliyun.player): only the members this
// app calls. A player without decoding: it keeps the source, state, position and speed, and calls the
// listeners as the real player would. prepare() reads the duration on a worker thread (the #EXTINF
// sum of a local .m3u8, else MediaMetadataRetriever; 0 if unknown, or the value given to
// setDuration) and then reports onTrackReady/onPrepared on the main looper. While started, the
// position advances by config.mPositionTimerIntervalMs x speed on each tick, is reported through
// onInfo(CurrentPosition/BufferedPosition), and reaching the duration completes playback.
package com.aliyun.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;

public class AliPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerConfig config = new PlayerConfig();
    private boolean autoPlay;
    private float speed = 1f;
    private UrlSource source;
    private int state = IPlayer.idle;
    private long position;
    private long duration;
    private long fixedDuration = -1;
    private boolean renderingStarted;
    private int generation;
    private SurfaceHolder display;

    private IPlayer.OnPreparedListener onPrepared;
    private IPlayer.OnCompletionListener onCompletion;
    private IPlayer.OnErrorListener onError;
    private IPlayer.OnLoadingStatusListener onLoadingStatus;
    private IPlayer.OnStateChangedListener onStateChanged;
    private IPlayer.OnInfoListener onInfo;
    private IPlayer.OnTrackReadyListener onTrackReady;
    private IPlayer.OnSeekCompleteListener onSeekComplete;
    private IPlayer.OnRenderingStartListener onRenderingStart;
    private IPlayer.OnSnapShotListener onSnapShot;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != IPlayer.started) return;
            int interval = Math.max(1, config.mPositionTimerIntervalMs);
            position += (long) (interval * speed);
            if (duration > 0 && position >= duration) {
                position = duration;
                reportPosition();
                setState(IPlayer.completion);
                if (onCompletion != null) onCompletion.onCompletion();
                return;
            }
            reportPosition();
            handler.postDelayed(this, interval);
        }
    };

    AliPlayer(Context context) {
    }

    public void setDataSource(UrlSource source) {
        generation++;
        handler.removeCallbacks(tick);
        this.source = source;
        position = 0;
        duration = 0;
        renderingStarted = false;
        setState(IPlayer.initalized);
    }

    public void prepare() {
        final int gen = ++generation;
        final String uri = source == null ? null : source.getUri();
        if (uri == null || uri.isEmpty()) {
            handler.post(() -> fail(gen, 1, "no data source"));
            return;
        }
        new Thread(() -> {
            // An unreadable or unknown source here gives a duration of 0 and still reaches
            // prepared with no error, while the real player reports a source it cannot open
            // through onError, so the missing data source is the only error this stub raises.
            final long length = fixedDuration >= 0 ? fixedDuration : readDuration(uri);
            handler.post(() -> {
                if (gen != generation) return;
                duration = length;
                position = 0;
                setState(IPlayer.prepared);
                if (onTrackReady != null) onTrackReady.onTrackReady(new MediaInfo((int) length));
                if (onPrepared != null) onPrepared.onPrepared();
                if (autoPlay && state == IPlayer.prepared) start();
            });
        }, "AliPlayer-prepare").start();
    }

    public void start() {
        if (state != IPlayer.prepared && state != IPlayer.paused && state != IPlayer.completion
                && state != IPlayer.started) return;
        if (state == IPlayer.started) return;
        if (state == IPlayer.completion) position = 0;
        setState(IPlayer.started);
        if (!renderingStarted) {
            renderingStarted = true;
            if (onRenderingStart != null) onRenderingStart.onRenderingStart();
        }
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, Math.max(1, config.mPositionTimerIntervalMs));
    }

    public void pause() {
        if (state != IPlayer.started) return;
        handler.removeCallbacks(tick);
        setState(IPlayer.paused);
    }

    public void stop() {
        if (state == IPlayer.idle || state == IPlayer.stopped) return;
        generation++;
        handler.removeCallbacks(tick);
        setState(IPlayer.stopped);
    }

    public void seekTo(long position) {
        seekTo(position, IPlayer.SeekMode.Inaccurate);
    }

    public void seekTo(long position, IPlayer.SeekMode mode) {
        if (state != IPlayer.prepared && state != IPlayer.started && state != IPlayer.paused
                && state != IPlayer.completion) return;
        long target = Math.max(0, position);
        if (duration > 0) target = Math.min(target, duration);
        this.position = target;
        handler.post(() -> {
            if (onSeekComplete != null) onSeekComplete.onSeekComplete();
            reportPosition();
        });
    }

    public void reset() {
        generation++;
        handler.removeCallbacks(tick);
        source = null;
        position = 0;
        duration = 0;
        renderingStarted = false;
        setState(IPlayer.idle);
    }

    public void release() {
        reset();
        handler.removeCallbacksAndMessages(null);
        onPrepared = null;
        onCompletion = null;
        onError = null;
        onLoadingStatus = null;
        onStateChanged = null;
        onInfo = null;
        onTrackReady = null;
        onSeekComplete = null;
        onRenderingStart = null;
        onSnapShot = null;
        display = null;
    }

    /** Duration in ms; 0 until prepared or when it could not be read. */
    public long getDuration() {
        return duration;
    }

    /** Stand-in only: the duration the next prepare() reports instead of reading it; -1 reads it again. */
    public void setDuration(long durationMs) {
        fixedDuration = durationMs;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        if (speed > 0) this.speed = speed;
    }

    public PlayerConfig getConfig() {
        return config;
    }

    public void setConfig(PlayerConfig config) {
        if (config != null) this.config = config;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * The holder is kept only to size snapshot frames, since nothing is drawn on it here, unlike
     * the real player, which renders the video into it.
     */
    public void setDisplay(SurfaceHolder holder) {
        display = holder;
    }

    /**
     * Empty in this stub, whereas the real player repaints the current frame on its display.
     */
    public void redraw() {
    }

    /** Reports the current frame; there is no decoded picture here, so it is a black frame of the display's size. */
    public void snapshot() {
        int width = 320;
        int height = 180;
        if (display != null) {
            Rect frame = display.getSurfaceFrame();
            if (frame != null && frame.width() > 0 && frame.height() > 0) {
                width = frame.width();
                height = frame.height();
            }
        }
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        final int w = width;
        final int h = height;
        handler.post(() -> {
            if (onSnapShot != null) onSnapShot.onSnapShot(bitmap, w, h);
        });
    }

    public void setOnPreparedListener(IPlayer.OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnCompletionListener(IPlayer.OnCompletionListener l) {
        onCompletion = l;
    }

    public void setOnErrorListener(IPlayer.OnErrorListener l) {
        onError = l;
    }

    /**
     * The listener is stored but never called in this stub, while the real player reports
     * buffering begin, progress and end through it.
     */
    public void setOnLoadingStatusListener(IPlayer.OnLoadingStatusListener l) {
        onLoadingStatus = l;
    }

    public void setOnStateChangedListener(IPlayer.OnStateChangedListener l) {
        onStateChanged = l;
    }

    public void setOnInfoListener(IPlayer.OnInfoListener l) {
        onInfo = l;
    }

    public void setOnTrackReadyListener(IPlayer.OnTrackReadyListener l) {
        onTrackReady = l;
    }

    public void setOnSeekCompleteListener(IPlayer.OnSeekCompleteListener l) {
        onSeekComplete = l;
    }

    public void setOnRenderingStartListener(IPlayer.OnRenderingStartListener l) {
        onRenderingStart = l;
    }

    public void setOnSnapShotListener(IPlayer.OnSnapShotListener l) {
        onSnapShot = l;
    }

    private void setState(int newState) {
        if (state == newState) return;
        state = newState;
        if (onStateChanged != null) onStateChanged.onStateChanged(newState);
    }

    private void fail(int gen, int code, String msg) {
        if (gen != generation) return;
        handler.removeCallbacks(tick);
        setState(IPlayer.error);
        ErrorInfo info = new ErrorInfo();
        info.setCode(code);
        info.setMsg(msg);
        if (onError != null) onError.onError(info);
    }

    private void reportPosition() {
        if (onInfo == null) return;
        InfoBean current = new InfoBean();
        current.setCode(InfoCode.CurrentPosition);
        current.setExtraValue(position);
        onInfo.onInfo(current);
        InfoBean buffered = new InfoBean();
        buffered.setCode(InfoCode.BufferedPosition);
        long ahead = position + config.mMaxBufferDuration;
        buffered.setExtraValue(duration > 0 ? Math.min(duration, ahead) : ahead);
        onInfo.onInfo(buffered);
    }

    private static long readDuration(String uri) {
        String path = uri.startsWith("file://") ? uri.substring(7) : uri;
        boolean remote = path.startsWith("http://") || path.startsWith("https://");
        if (!remote && path.toLowerCase().endsWith(".m3u8")) {
            double seconds = 0;
            try (BufferedReader reader = new BufferedReader(new FileReader(new File(path)))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("#EXTINF:")) {
                        String value = line.substring(8);
                        int comma = value.indexOf(',');
                        seconds += Double.parseDouble((comma >= 0 ? value.substring(0, comma) : value).trim());
                    }
                }
            } catch (Exception e) {
                return 0;
            }
            return (long) (seconds * 1000);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (remote) {
                retriever.setDataSource(path, new HashMap<>());
            } else {
                retriever.setDataSource(path);
            }
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
