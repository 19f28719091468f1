/*
 * Gives the collection module a stable device id. The first call with a context reads
 * files/datacollect/device_id, and if the file is missing or blank it creates a random id and
 * saves it. The result is kept in a static field that answers every later call. Calls with a null
 * context before that read only borrow DataCache.$device_id and cache nothing.
 */
package com.sellatia.datacollect;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Keeps the device id of the collection module in files/datacollect/device_id: made once, then
 * read back on later starts.
 */
public final class FileHelper {

    /**
     * Read outside the lock on the fast path, so volatile makes an id set by one thread visible to
     * the others.
     */
    private static volatile String sDeviceId;

    private FileHelper() {
    }

    /**
     * The saved device id. A null context (events read back from the database) gets the id read
     * earlier in this process, or DataCache.$device_id.
     */
    public static String getDeviceId(Context context) {
        if (sDeviceId != null) {
            return sDeviceId;
        }
        if (context == null) {
            return DataCache.$device_id;
        }
        synchronized (FileHelper.class) {
            // Checked again under the lock so that two first callers cannot each create and save a
            // different id.
            if (sDeviceId == null) {
                File file = new File(new File(context.getFilesDir(), "datacollect"), "device_id");
                String id = read(file);
                if (id == null || id.isEmpty()) {
                    // A UUID without its dashes is 32 hex characters.
                    id = UUID.randomUUID().toString().replace("-", "");
                    write(file, id);
                }
                sDeviceId = id;
            }
            return sDeviceId;
        }
    }

    private static String read(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            int len;
            while (off < bytes.length && (len = in.read(bytes, off, bytes.length - off)) != -1) {
                off += len;
            }
            // Trim drops surrounding whitespace, so a file holding only whitespace counts as empty
            // and a new id is made.
            return new String(bytes, 0, off, StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return null;
        }
    }

    private static void write(File file, String text) {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e("FileHelper", "save device id failed: " + e.getMessage());
        }
    }
}
