// Stand-in for Luban: on a background thread reads the image Uri; up to ignoreBy KB it is copied unchanged
// into the target dir, larger ones are downsampled (longest side <= 1280, halved until smaller than the
// original) and written as PNG when they have alpha (keeping transparency), else as JPEG.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Luban {
    private final Context context;
    private Uri uri;
    private int ignoreBy = 100;
    private String targetDir;
    private OnCompressListener listener;

    private Luban(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(Uri uri) {
        this.uri = uri;
        return this;
    }

    public Luban ignoreBy(int kb) {
        ignoreBy = kb;
        return this;
    }

    public Luban setTargetDir(String dir) {
        targetDir = dir;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                Throwable error = null;
                try {
                    file = compress();
                } catch (Throwable t) {
                    error = t;
                }
                final File f = file;
                final Throwable e = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (e == null) listener.onSuccess(f);
                        else listener.onError(e);
                    }
                });
            }
        }).start();
    }

    private File compress() throws IOException {
        if (uri == null) throw new IOException("no image");
        InputStream in = context.getContentResolver().openInputStream(uri);
        ByteArrayOutputStream src = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) src.write(buf, 0, n);
        } finally {
            in.close();
        }
        byte[] data = src.toByteArray();
        ByteArrayOutputStream out = src;
        boolean png = data.length > 0 && data[0] == (byte) 0x89;
        if (data.length > ignoreBy * 1024L) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, o);
            o.inSampleSize = 1;
            while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > 1280) o.inSampleSize *= 2;
            o.inJustDecodeBounds = false;
            Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length, o);
            if (b == null) throw new IOException("not an image");
            // PNG is chosen here whenever the decoded bitmap has alpha, while Luban itself writes
            // JPEG unless setFocusAlpha(true) was called; Luban also rotates a JPEG by its EXIF
            // orientation, which this stub never does.
            png = b.hasAlpha();
            while (true) {
                out = new ByteArrayOutputStream();
                b.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 60, out);
                if (out.size() < data.length || b.getWidth() < 32 || b.getHeight() < 32) break;
                b = Bitmap.createScaledBitmap(b, b.getWidth() / 2, b.getHeight() / 2, true);
            }
        }
        File dir = targetDir == null ? context.getCacheDir() : new File(targetDir);
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + (png ? ".png" : ".jpg"));
        FileOutputStream fos = new FileOutputStream(file);
        try {
            out.writeTo(fos);
        } finally {
            fos.close();
        }
        return file;
    }
}
