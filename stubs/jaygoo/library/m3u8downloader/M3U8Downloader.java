// Stand-in for the unserved library M3U8Downloader (package jaygoo.library.m3u8downloader): only the
// members this app calls. Downloads one playlist at a time (others wait as PENDING): reads the .m3u8
// from a local path or over HTTP (OkHttp), follows the first variant of a master playlist, fetches
// every segment into MUtils.getSaveFileDir(url) (segments already there are kept, so a paused
// download resumes), then writes local.m3u8 pointing at the local segments. Every listener added
// is told about every task, on the main thread.
package jaygoo.library.m3u8downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jaygoo.library.m3u8downloader.bean.M3U8Task;
import jaygoo.library.m3u8downloader.utils.MUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class M3U8Downloader {
    private static final M3U8Downloader INSTANCE = new M3U8Downloader();
    private static final String LOCAL_PLAYLIST = "local.m3u8";

    private final OkHttpClient client = new OkHttpClient();
    /**
     * This stub fetches a task's segments one after another on this single thread. The library
     * downloads segments on several threads, and their number is set through M3U8DownloaderConfig.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, OnM3U8DownloadListener> listeners = new LinkedHashMap<>();
    private final Map<String, Job> jobs = new LinkedHashMap<>();

    public interface OnDeleteTaskListener {
        void onSuccess();

        void onFail(Throwable error);
    }

    private static class Job {
        final M3U8Task task;
        final CountDownLatch finished = new CountDownLatch(1);
        volatile boolean stop;
        Future<?> future;

        Job(String url) {
            task = new M3U8Task(url);
        }
    }

    private interface Event {
        void send(OnM3U8DownloadListener listener);
    }

    public static M3U8Downloader getInstance() {
        return INSTANCE;
    }

    public synchronized void addOnM3U8DownloadListener(String url, OnM3U8DownloadListener listener) {
        listeners.put(url, listener);
    }

    public synchronized void download(String url) {
        if (url == null) return;
        Job old = jobs.get(url);
        if (old != null && isActive(old.task.getState())) return;
        final Job job = new Job(url);
        jobs.put(url, job);
        job.task.setState(M3U8Task.PENDING);
        dispatch(l -> l.onDownloadPending(job.task));
        job.future = worker.submit(() -> run(job));
    }

    public synchronized void pause(String url) {
        Job job = jobs.get(url);
        if (job == null || !isActive(job.task.getState())) return;
        job.stop = true;
        job.future.cancel(false);
        job.task.setState(M3U8Task.PAUSE);
        dispatch(l -> l.onDownloadPause(job.task));
    }

    /** Stops the download of url if any and deletes its folder; the listener (may be null) is told on the main thread. */
    public void cancelAndDelete(final String url, final OnDeleteTaskListener listener) {
        final Job job;
        synchronized (this) {
            job = jobs.remove(url);
        }
        new Thread(() -> {
            try {
                if (job != null) {
                    job.stop = true;
                    if (!job.future.cancel(false)) job.finished.await();
                }
                deleteAll(new File(MUtils.getSaveFileDir(url)));
                if (listener != null) main.post(listener::onSuccess);
            } catch (Exception e) {
                if (listener != null) main.post(() -> listener.onFail(e));
            }
        }, "M3U8Downloader-delete").start();
    }

    public synchronized int getStatus(String url) {
        Job job = jobs.get(url);
        if (job != null) return job.task.getState();
        return checkM3U8IsExist(url) ? M3U8Task.SUCCESS : M3U8Task.DEFAULT;
    }

    public boolean checkM3U8IsExist(String url) {
        return url != null && new File(getM3U8Path(url)).exists();
    }

    /** The local playlist of a finished download of url. */
    public String getM3U8Path(String url) {
        return new File(MUtils.getSaveFileDir(url), LOCAL_PLAYLIST).getAbsolutePath();
    }

    private static boolean isActive(int state) {
        return state == M3U8Task.PENDING || state == M3U8Task.PREPARE || state == M3U8Task.DOWNLOADING;
    }

    private void dispatch(Event event) {
        main.post(() -> {
            List<OnM3U8DownloadListener> targets;
            synchronized (this) {
                targets = new ArrayList<>(listeners.values());
            }
            for (OnM3U8DownloadListener listener : targets) {
                if (listener != null) event.send(listener);
            }
        });
    }

    private void run(Job job) {
        M3U8Task task = job.task;
        try {
            if (job.stop) return;
            task.setState(M3U8Task.PREPARE);
            dispatch(l -> l.onDownloadPrepare(task));
            File dir = new File(MUtils.getSaveFileDir(task.getUrl()));
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
            String base = task.getUrl();
            List<String> lines = readLines(base);
            for (int i = 0; i < lines.size(); i++) {
                if (lines.get(i).startsWith("#EXT-X-STREAM-INF")) {
                    for (int j = i + 1; j < lines.size(); j++) {
                        if (isUri(lines.get(j))) {
                            base = resolve(base, lines.get(j).trim());
                            lines = readLines(base);
                            break;
                        }
                    }
                    break;
                }
            }
            int total = 0;
            for (String line : lines) if (isUri(line)) total++;
            if (total == 0) throw new IOException("no segments in " + base);
            task.setState(M3U8Task.DOWNLOADING);
            StringBuilder local = new StringBuilder();
            long started = System.currentTimeMillis();
            long bytes = 0;
            int done = 0;
            for (String line : lines) {
                if (job.stop) return;
                if (!isUri(line)) {
                    local.append(line).append('\n');
                    continue;
                }
                File segment = new File(dir, done + ".ts");
                if (!segment.exists()) bytes += fetch(resolve(base, line.trim()), segment, job);
                if (job.stop) return;
                done++;
                local.append(segment.getAbsolutePath()).append('\n');
                long elapsed = Math.max(1, System.currentTimeMillis() - started);
                task.setSpeed(bytes * 1000 / elapsed);
                task.setProgress(done / (float) total);
                dispatch(l -> l.onDownloadProgress(task));
            }
            File tmp = new File(dir, LOCAL_PLAYLIST + ".tmp");
            try (OutputStream out = new FileOutputStream(tmp)) {
                out.write(local.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (!tmp.renameTo(new File(dir, LOCAL_PLAYLIST))) throw new IOException("cannot write " + LOCAL_PLAYLIST);
            task.setState(M3U8Task.SUCCESS);
            dispatch(l -> l.onDownloadSuccess(task));
        } catch (Exception e) {
            if (job.stop) return;
            String message = String.valueOf(e.getMessage());
            task.setState(message.contains("ENOSPC") || message.contains("No space") ? M3U8Task.ENOSPC : M3U8Task.ERROR);
            dispatch(l -> l.onDownloadError(task, e));
        } finally {
            job.finished.countDown();
        }
    }

    private static boolean isUri(String line) {
        String trimmed = line.trim();
        return !trimmed.isEmpty() && !trimmed.startsWith("#");
    }

    private static boolean isRemote(String location) {
        return location.startsWith("http://") || location.startsWith("https://");
    }

    private static String localPath(String location) {
        return location.startsWith("file://") ? URI.create(location).getPath() : location;
    }

    private static String resolve(String base, String ref) {
        if (isRemote(ref) || ref.startsWith("file://")) return ref;
        if (isRemote(base)) return URI.create(base).resolve(ref).toString();
        if (ref.startsWith("/")) return ref;
        return new File(new File(localPath(base)).getParentFile(), ref).getPath();
    }

    private InputStream open(String location, List<Response> holder) throws IOException {
        if (!isRemote(location)) return new FileInputStream(localPath(location));
        Response response = client.newCall(new Request.Builder().url(location).build()).execute();
        holder.add(response);
        if (!response.isSuccessful() || response.body() == null) {
            response.close();
            throw new IOException("HTTP " + response.code() + " for " + location);
        }
        return response.body().byteStream();
    }

    private List<String> readLines(String location) throws IOException {
        List<Response> holder = new ArrayList<>();
        try (InputStream in = open(location, holder)) {
            String text = new String(readAll(in), StandardCharsets.UTF_8);
            if (!text.trim().startsWith("#EXTM3U")) throw new IOException("not an m3u8 playlist: " + location);
            return new ArrayList<>(Arrays.asList(text.split("\r?\n")));
        } finally {
            for (Response r : holder) r.close();
        }
    }

    private long fetch(String location, File target, Job job) throws IOException {
        File tmp = new File(target.getPath() + ".tmp");
        List<Response> holder = new ArrayList<>();
        long count = 0;
        try (InputStream in = open(location, holder); OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (job.stop) return count;
                out.write(buffer, 0, n);
                count += n;
            }
        } finally {
            for (Response r : holder) r.close();
        }
        if (!tmp.renameTo(target)) throw new IOException("cannot write " + target);
        return count;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteAll(child);
        file.delete();
    }
}
