// Stand-in for UCrop: builds the request for UCropActivity (source, destination, aspect ratio, options read
// when start() runs) and reads the cropped image Uri back from the result Intent.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    static final String SOURCE = "ucrop.source", OUTPUT = "ucrop.output", RATIO_X = "ucrop.ratioX", RATIO_Y = "ucrop.ratioY";
    private final Uri source, destination;
    private Options options = new Options();
    private float ratioX, ratioY;

    private UCrop(Uri source, Uri destination) {
        this.source = source;
        this.destination = destination;
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        this.options = options;
        return this;
    }

    public UCrop withAspectRatio(float x, float y) {
        ratioX = x;
        ratioY = y;
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(intent(activity), REQUEST_CROP);
    }

    public void start(Context context, Fragment fragment) {
        fragment.startActivityForResult(intent(context), REQUEST_CROP);
    }

    private Intent intent(Context context) {
        return new Intent(context, UCropActivity.class).putExtras(options.bundle).putExtra(SOURCE, source)
                .putExtra(OUTPUT, destination).putExtra(RATIO_X, ratioX).putExtra(RATIO_Y, ratioY);
    }

    /**
     * The result carries only this Uri; uCrop's result also holds the crop's size, offset and
     * aspect ratio.
     */
    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(OUTPUT);
    }

    public static class Options {
        static final String FORMAT = "ucrop.format", QUALITY = "ucrop.quality", GESTURES = "ucrop.gestures",
                BAR_COLOR = "ucrop.barColor", STATUS_COLOR = "ucrop.statusColor", TITLE = "ucrop.title",
                FRAME = "ucrop.frame", GRID = "ucrop.grid", HIDE_CONTROLS = "ucrop.hideControls";
        final Bundle bundle = new Bundle();

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            bundle.putString(FORMAT, format.name());
        }

        public void setCompressionQuality(int quality) {
            bundle.putInt(QUALITY, quality);
        }

        /**
         * Ors the three per-tab settings into one mask used for every gesture, where uCrop keeps
         * one setting per tab; setAllowedGestures(SCALE, ROTATE, ALL) gives 1|2|3 = 3 here.
         */
        public void setAllowedGestures(int tabScale, int tabRotate, int tabAspectRatio) {
            bundle.putInt(GESTURES, tabScale | tabRotate | tabAspectRatio);
        }

        public void setToolbarColor(int color) {
            bundle.putInt(BAR_COLOR, color);
        }

        public void setStatusBarColor(int color) {
            bundle.putInt(STATUS_COLOR, color);
        }

        public void setToolbarTitle(String title) {
            bundle.putString(TITLE, title);
        }

        public void setShowCropFrame(boolean show) {
            bundle.putBoolean(FRAME, show);
        }

        public void setShowCropGrid(boolean show) {
            bundle.putBoolean(GRID, show);
        }

        public void setHideBottomControls(boolean hide) {
            bundle.putBoolean(HIDE_CONTROLS, hide);
        }
    }
}
