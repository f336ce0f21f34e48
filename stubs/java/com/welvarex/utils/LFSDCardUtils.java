// Stand-in for the vendor SDK's storage helper: external-storage root and small file copy/write/delete
// (parent folders are made; text is UTF-8).
package com.welvarex.utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class LFSDCardUtils {
    public static String getSDCardBaseDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean copyFile(String from, String to) {
        try (InputStream in = new FileInputStream(from)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return write(new File(to), out.toByteArray());
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean saveFile(File file, String content) {
        return content != null && write(file, content.getBytes(StandardCharsets.UTF_8));
    }

    /** Writes data to file, making its folder; false for null data or an I/O error. */
    public static boolean write(File file, byte[] data) {
        if (data == null) return false;
        File dir = file.getParentFile();
        if (dir != null) dir.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteFile(c);
            }
        }
        return file.delete();
    }
}
