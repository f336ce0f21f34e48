// Stand-in for UCrop's crop screen: decodes the source Uri (downsampled, EXIF-rotated), lets the user move,
// pinch-scale and rotate the image under a fixed crop frame (the aspect ratio given, else the image's),
// writes the framed part to the output Uri in the chosen format/quality and returns RESULT_OK with it;
// cancel (or any failure) returns RESULT_CANCELED with no Intent.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Differs from uCrop's crop screen in ending a failure with RESULT_CANCELED and no Intent rather
 * than RESULT_ERROR carrying the error, in letting the image leave the crop frame without snapping
 * back, and in cropping from the decoded, possibly downsampled bitmap rather than from the source
 * file.
 */
public class UCropActivity extends Activity implements View.OnClickListener {
    public static final int SCALE = 1, ROTATE = 2, ALL = 3;
    private static final int MAX = 2048;
    private CropView cropView;
    private TextView cancel, done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent in = getIntent();
        Bitmap bitmap = load((Uri) in.getParcelableExtra(UCrop.SOURCE));
        if (bitmap == null) {
            finish();
            return;
        }
        float x = in.getFloatExtra(UCrop.RATIO_X, 0), y = in.getFloatExtra(UCrop.RATIO_Y, 0);
        int gestures = in.getIntExtra(UCrop.Options.GESTURES, ALL), barColor = in.getIntExtra(UCrop.Options.BAR_COLOR, 0xFF333333);
        if (Build.VERSION.SDK_INT >= 21) getWindow().setStatusBarColor(in.getIntExtra(UCrop.Options.STATUS_COLOR, barColor));
        cropView = new CropView(this, bitmap, x > 0 && y > 0 ? x / y : (float) bitmap.getWidth() / bitmap.getHeight(), gestures,
                in.getBooleanExtra(UCrop.Options.FRAME, true), in.getBooleanExtra(UCrop.Options.GRID, true));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(barColor);
        cancel = text(bar, "取消", 0);
        String title = in.getStringExtra(UCrop.Options.TITLE);
        text(bar, title == null ? "裁剪" : title, 1).setOnClickListener(null);
        done = text(bar, "确定", 0);
        root.addView(bar);
        root.addView(cropView, new LinearLayout.LayoutParams(-1, 0, 1));
        // The bottom bar holds only a 90° turn button, while uCrop's bottom controls have tabs for
        // aspect ratio, rotation and scale.
        if (!in.getBooleanExtra(UCrop.Options.HIDE_CONTROLS, false) && (gestures & ROTATE) != 0) {
            LinearLayout bottom = new LinearLayout(this);
            bottom.setBackgroundColor(barColor);
            text(bottom, "旋转90°", 1);
            root.addView(bottom);
        }
        setContentView(root);
    }

    private TextView text(LinearLayout parent, String s, float weight) {
        TextView t = new TextView(this);
        t.setText(s);
        t.setTextColor(0xFFFFFFFF);
        t.setTextSize(16);
        t.setGravity(Gravity.CENTER);
        int p = (int) (14 * getResources().getDisplayMetrics().density);
        t.setPadding(p, p, p, p);
        t.setOnClickListener(this);
        parent.addView(t, new LinearLayout.LayoutParams(weight > 0 ? 0 : -2, -2, weight));
        return t;
    }

    @Override
    public void onClick(View v) {
        if (v == done) {
            save();
        } else if (v == cancel) {
            finish();
        } else {
            cropView.rotate();
        }
    }

    private void save() {
        Intent in = getIntent();
        Uri output = in.getParcelableExtra(UCrop.OUTPUT);
        String format = in.getStringExtra(UCrop.Options.FORMAT);
        try {
            OutputStream os = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath())
                    : getContentResolver().openOutputStream(output);
            try {
                cropView.crop().compress(Bitmap.CompressFormat.valueOf(format == null ? "JPEG" : format),
                        in.getIntExtra(UCrop.Options.QUALITY, 90), os);
            } finally {
                os.close();
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.OUTPUT, output));
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Bitmap load(Uri uri) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            decode(uri, o);
            o.inSampleSize = 1;
            while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > MAX) o.inSampleSize *= 2;
            o.inJustDecodeBounds = false;
            Bitmap b = decode(uri, o);
            int degrees = 0;
            try {
                InputStream is = getContentResolver().openInputStream(uri);
                int orientation = new ExifInterface(is).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                is.close();
                degrees = orientation == 6 ? 90 : orientation == 3 ? 180 : orientation == 8 ? 270 : 0;
            } catch (Throwable t) {
                // no EXIF (or API < 24): keep as decoded
            }
            if (degrees == 0) return b;
            Matrix m = new Matrix();
            m.postRotate(degrees);
            return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
        } catch (Exception e) {
            return null;
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options o) throws IOException {
        InputStream is = getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(is, null, o);
        } finally {
            is.close();
        }
    }

    static class CropView extends View {
        private final Bitmap bitmap;
        private final float ratio;
        private final int gestures;
        private final boolean showFrame, showGrid;
        private final Matrix matrix = new Matrix();
        private final RectF frame = new RectF();
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private float lastX, lastY, lastDist, lastAngle;
        private int lastCount;

        CropView(Context context, Bitmap bitmap, float ratio, int gestures, boolean showFrame, boolean showGrid) {
            super(context);
            this.bitmap = bitmap;
            this.ratio = ratio;
            this.gestures = gestures;
            this.showFrame = showFrame;
            this.showGrid = showGrid;
            setBackgroundColor(0xFF000000);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldW, int oldH) {
            float pad = 16 * getResources().getDisplayMetrics().density, fw = w - 2 * pad, fh = fw / ratio;
            if (fh > h - 2 * pad) {
                fh = h - 2 * pad;
                fw = fh * ratio;
            }
            frame.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
            float s = Math.max(fw / bitmap.getWidth(), fh / bitmap.getHeight());
            matrix.setScale(s, s);
            matrix.postTranslate(frame.centerX() - s * bitmap.getWidth() / 2, frame.centerY() - s * bitmap.getHeight() / 2);
        }

        @Override
        protected void onDraw(Canvas c) {
            c.drawBitmap(bitmap, matrix, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x99000000);
            int w = getWidth(), h = getHeight();
            c.drawRect(0, 0, w, frame.top, paint);
            c.drawRect(0, frame.bottom, w, h, paint);
            c.drawRect(0, frame.top, frame.left, frame.bottom, paint);
            c.drawRect(frame.right, frame.top, w, frame.bottom, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFFFFFFFF);
            if (showFrame) c.drawRect(frame, paint);
            for (int i = 1; showGrid && i < 3; i++) {
                float x = frame.left + frame.width() * i / 3, y = frame.top + frame.height() * i / 3;
                c.drawLine(x, frame.top, x, frame.bottom, paint);
                c.drawLine(frame.left, y, frame.right, y, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            int n = e.getPointerCount(), action = e.getActionMasked();
            float x = e.getX(0), y = e.getY(0), dist = 0, angle = 0;
            if (n > 1) {
                float dx = e.getX(1) - x, dy = e.getY(1) - y;
                x += dx / 2;
                y += dy / 2;
                dist = (float) Math.hypot(dx, dy);
                angle = (float) Math.toDegrees(Math.atan2(dy, dx));
            }
            if (action == MotionEvent.ACTION_MOVE && n == lastCount) {
                matrix.postTranslate(x - lastX, y - lastY);
                // Moves are applied as given: nothing keeps the image covering the frame or limits
                // its scale, so parts of the frame left uncovered come out transparent in the
                // cropped bitmap.
                if (n > 1 && (gestures & SCALE) != 0 && lastDist > 0) matrix.postScale(dist / lastDist, dist / lastDist, x, y);
                if (n > 1 && (gestures & ROTATE) != 0) matrix.postRotate(angle - lastAngle, x, y);
                invalidate();
            }
            lastCount = action == MotionEvent.ACTION_POINTER_UP ? 0 : n;
            lastX = x;
            lastY = y;
            lastDist = dist;
            lastAngle = angle;
            return true;
        }

        void rotate() {
            matrix.postRotate(90, frame.centerX(), frame.centerY());
            invalidate();
        }

        Bitmap crop() {
            float[] v = new float[9];
            matrix.getValues(v);
            // A frame fully covered by a 5000x3000 photo decoded at inSampleSize 4 (1250x750)
            // gives at most 1250x750 pixels, because k keeps one output pixel per decoded pixel
            // and no more than 2048 on the longer side.
            float k = Math.min(1 / (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]), MAX / Math.max(frame.width(), frame.height()));
            Bitmap out = Bitmap.createBitmap(Math.max(1, Math.round(frame.width() * k)), Math.max(1, Math.round(frame.height() * k)),
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(out);
            c.scale(k, k);
            c.translate(-frame.left, -frame.top);
            c.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
            return out;
        }
    }
}
