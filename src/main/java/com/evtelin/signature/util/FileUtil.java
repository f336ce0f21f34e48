package com.evtelin.signature.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.evtelin.signature.SignatureApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * All images of the app live in one folder: the app's external files folder "images" (internal
 * files folder if there is no external storage). "清除缓存" empties it and the app's cache folder.
 */
public class FileUtil {

    private static File getDir(Context context) {
        File dir = context.getExternalFilesDir("images");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "images");
        }
        dir.mkdirs();
        return dir;
    }

    /**
     * The same name is used to save and to read; a name without extension gets ".png".
     */
    private static File getImageFile(String name) {
        return new File(getDir(SignatureApplication.mContext), name.contains(".") ? name : name + ".png");
    }

    /**
     * Saves the bitmap as PNG (transparency kept). False for a null bitmap or a failed write.
     */
    public static boolean saveImage(String name, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(getImageFile(name));
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The file saved under this name, or null when there is none.
     */
    public static File readImageFile(String name) {
        File file = getImageFile(name);
        return file.exists() ? file : null;
    }

    /**
     * A file (not yet written) in the image folder, e.g. for the camera's EXTRA_OUTPUT.
     */
    public static File createFile(Context context, String name) {
        return new File(getDir(context != null ? context : SignatureApplication.mContext), name);
    }

    public static String getSDCARDDir() {
        return getDir(SignatureApplication.mContext).getAbsolutePath();
    }

    /**
     * Empties the image folder, the files of the app's cache folder (the crop screens' output) and
     * Glide's caches (the disk cache, a folder in the cache folder, off the main thread).
     */
    public static void clearCaches() {
        deleteFiles(getDir(SignatureApplication.mContext));
        deleteFiles(SignatureApplication.mContext.getCacheDir());
        final Glide glide = Glide.get(SignatureApplication.mContext);
        glide.clearMemory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                glide.clearDiskCache();
            }
        }).start();
    }

    /**
     * Deletes the files in the folder; the folders in it stay.
     */
    private static void deleteFiles(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }
}
