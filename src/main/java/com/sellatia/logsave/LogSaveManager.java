/*
 * Records trace lines into one text file per day and packs them into a zip on request. All file
 * work runs on a single daemon thread, so lines land in call order. init creates that thread once
 * and queues directory setup and cleanup before it publishes the log dir, so every record or
 * upload task is queued behind that setup and finds mZipDir set. The writer, its file, mZipDir and
 * the date formats are only touched on that thread, which is why they need no locking. Until init
 * has run, record does nothing and upload fails at once.
 */
package com.sellatia.logsave;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Saves the app's trace lines to local files, one file a day under files/logsave, so that the
 * feedback screen can upload them (upload packs them into one zip in cache/logsave).
 * Lines are written in call order on one background thread; before init nothing is recorded.
 */
public class LogSaveManager {

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAIL = -1;

    private static final String DIR_NAME = "logsave";
    private static final String FILE_PREFIX = "log_";
    private static final String FILE_SUFFIX = ".txt";
    /** Files older than this many days are deleted by init. */
    private static final int KEEP_DAYS = 7;
    /**
     * Indexed by android.util.Log priority, VERBOSE 2 to ASSERT 7; for example WARN (5) gives 'W',
     * and 0 and 1 give '?'.
     */
    private static final char[] LEVELS = {'?', '?', 'V', 'D', 'I', 'W', 'E', 'A'};

    private static volatile LogSaveManager sInstance;

    /**
     * SimpleDateFormat is not thread-safe, so these are used only on the log thread.
     */
    private final SimpleDateFormat mLineTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private final SimpleDateFormat mFileDay = new SimpleDateFormat("yyyyMMdd", Locale.US);
    private final SimpleDateFormat mZipTime = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

    /**
     * Volatile because record and upload read it without a lock; non-null means init has queued
     * its setup.
     */
    private volatile File mLogDir;
    private File mZipDir;
    private ExecutorService mExecutor;
    private BufferedWriter mWriter;
    private File mWriterFile;

    public static LogSaveManager getInstance() {
        if (sInstance == null) {
            synchronized (LogSaveManager.class) {
                if (sInstance == null) {
                    sInstance = new LogSaveManager();
                }
            }
        }
        return sInstance;
    }

    private LogSaveManager() {
    }

    /**
     * Called from the application's onCreate: logs go to that application's files dir.
     */
    public synchronized void init(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        File logDir = new File(app.getFilesDir(), DIR_NAME);
        File zipDir = new File(app.getCacheDir(), DIR_NAME);
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor(r -> {
                Thread thread = new Thread(r, "log_save_thread");
                thread.setDaemon(true);
                return thread;
            });
        }
        mExecutor.execute(() -> {
            mZipDir = zipDir;
            logDir.mkdirs();
            deleteOldFiles(logDir);
        });
        // Set only after the setup task is queued, so no record or upload can be queued ahead of
        // it.
        mLogDir = logDir;
    }

    /**
     * Appends one line: time, level (android.util.Log priority), path and message.
     */
    public void record(int level, String path, String message) {
        if (mLogDir == null) {
            return;
        }
        // Time and thread name are taken on the caller, so the line shows when and where it was
        // logged, not when the queue reached it.
        long time = System.currentTimeMillis();
        String thread = Thread.currentThread().getName();
        File logDir = mLogDir;
        mExecutor.execute(() -> write(logDir, time, level, path, message, thread));
    }

    /**
     * Packs every saved log file into a new zip file and reports its path.
     */
    public void upload(ExtractCall call) {
        if (call == null) {
            return;
        }
        if (mLogDir == null) {
            call.onZipFail(CODE_FAIL, "log not initialized");
            return;
        }
        File logDir = mLogDir;
        mExecutor.execute(() -> zip(logDir, call));
    }

    private void write(File logDir, long time, int level, String path, String message, String thread) {
        Date date = new Date(time);
        try {
            // The file follows the line's own time, so a line recorded just before midnight goes
            // to that day's file even if it is written after midnight.
            File file = new File(logDir, FILE_PREFIX + mFileDay.format(date) + FILE_SUFFIX);
            if (mWriter == null || !file.equals(mWriterFile)) {
                closeWriter();
                logDir.mkdirs();
                // Append mode keeps the earlier lines of the same day across restarts.
                mWriter = new BufferedWriter(new FileWriter(file, true));
                mWriterFile = file;
            }
            char levelChar = level >= 0 && level < LEVELS.length ? LEVELS[level] : '?';
            mWriter.write(mLineTime.format(date) + " " + levelChar + " " + path + " [" + thread + "]: " + message);
            mWriter.newLine();
            // Flushed after each line so the file holds everything written so far if the process
            // dies.
            mWriter.flush();
        } catch (IOException e) {
            // The failed line is lost, and closing makes the next write open the file again.
            closeWriter();
        }
    }

    private void zip(File logDir, ExtractCall call) {
        call.onPreZip(CODE_SUCCESS, "start");
        // Closing releases the day file before it is read; the next record reopens it in append
        // mode.
        closeWriter();
        File[] files = logDir.listFiles((dir, name) -> name.startsWith(FILE_PREFIX) && name.endsWith(FILE_SUFFIX));
        if (files == null || files.length == 0) {
            call.onZipFail(CODE_FAIL, "no log file");
            return;
        }
        // File names carry yyyyMMdd, so name order is date order inside the zip.
        Arrays.sort(files);
        mZipDir.mkdirs();
        // The name changes only once a second, so two uploads in the same second reuse one name.
        File zipFile = new File(mZipDir, "log_" + mZipTime.format(new Date()) + ".zip");
        byte[] buffer = new byte[8192];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File file : files) {
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
                out.closeEntry();
            }
        } catch (IOException e) {
            // A partly written zip is removed before the failure is reported.
            zipFile.delete();
            call.onZipFail(CODE_FAIL, e.getMessage());
            return;
        }
        call.onZipSuc(CODE_SUCCESS, zipFile.getAbsolutePath());
    }

    private void deleteOldFiles(File logDir) {
        // 7 days is 7 × 86,400,000 = 604,800,000 ms before now.
        long limit = System.currentTimeMillis() - KEEP_DAYS * 24L * 60 * 60 * 1000;
        File[] files = logDir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Age is judged by last-modified time, and any file in the dir can be deleted, not
                // only log_ files.
                if (file.lastModified() < limit) {
                    file.delete();
                }
            }
        }
        // Every zip left by earlier uploads is deleted at init.
        File[] zips = mZipDir.listFiles();
        if (zips != null) {
            for (File zip : zips) {
                zip.delete();
            }
        }
    }

    private void closeWriter() {
        if (mWriter != null) {
            try {
                mWriter.close();
            } catch (IOException ignored) {
            }
            mWriter = null;
            mWriterFile = null;
        }
    }
}
