// Stand-in for the unserved library M3U8Downloader (package jaygoo.library.m3u8downloader): only the
// members this app calls. One playlist download: its address, state, progress (0..1) and speed
// (bytes per second).
package jaygoo.library.m3u8downloader.bean;

public class M3U8Task {
    public static final int DEFAULT = 0;
    public static final int PENDING = -1;
    public static final int PREPARE = 1;
    public static final int DOWNLOADING = 2;
    public static final int SUCCESS = 3;
    public static final int ERROR = 4;
    public static final int PAUSE = 5;
    public static final int ENOSPC = 6;

    private final String url;
    private volatile int state = DEFAULT;
    private volatile float progress;
    private volatile long speed;

    public M3U8Task(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }
}
