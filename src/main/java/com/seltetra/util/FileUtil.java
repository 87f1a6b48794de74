/*
 * File helpers: open an asset, copy a stream into a file, test that a path exists, and format a
 * byte count. IO errors are logged and come back as null instead of being thrown.
 */
package com.seltetra.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class FileUtil {

    /**
     * Returns null when the asset can't be opened. The caller owns the stream it gets and must
     * close it.
     */
    public static InputStream getInputStreamFromAsset(Context context, String path) {
        try {
            return context.getAssets().open(path);
        } catch (IOException e) {
            LogUtil.e(e);
            return null;
        }
    }

    /**
     * Copies the stream into dir/fileName and closes it; null when it could not be written.
     */
    public static File write2SDFromInput(String dir, String fileName, InputStream input) {
        if (input == null) return null;
        File folder = new File(dir);
        // The mkdirs result isn't checked. If the folder can't be made, opening the output throws,
        // and the method returns null.
        folder.mkdirs();
        File file = new File(folder, fileName);
        // Both streams are closed here, including the caller's input, on success and on failure
        // alike.
        try (InputStream in = input; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException e) {
            LogUtil.e(e);
            return null;
        }
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    public static String displayFileSize(long size) {
        // 1023 gives "1023B", 1536 gives "1.5KB", and 5 * 1024 * 1024 gives "5.0MB". Locale.US
        // keeps the decimal separator a dot.
        if (size < 1024) return size + "B";
        if (size < 1024 * 1024) return String.format(Locale.US, "%.1fKB", size / 1024f);
        if (size < 1024L * 1024 * 1024) return String.format(Locale.US, "%.1fMB", size / 1024f / 1024f);
        return String.format(Locale.US, "%.2fGB", size / 1024f / 1024f / 1024f);
    }
}
