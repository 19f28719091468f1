package com.sellatia.logsave;

/**
 * Result of {@link LogSaveManager#upload}: the saved log files are packed into one zip file.
 * Callbacks run on the log writer thread, not on the main thread.
 */
public interface ExtractCall {

    /** Packing starts. */
    void onPreZip(int code, String message);

    /** Nothing could be packed; message says why. */
    void onZipFail(int code, String message);

    /** path is the absolute path of the zip file. */
    void onZipSuc(int code, String path);
}
