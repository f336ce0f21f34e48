/*
 * Collects finger strokes into one Path and draws that path with one shared Paint, both on screen
 * and, on request, into a bitmap. onTouchEvent extends the path and marks it drawn once a move
 * adds a segment. clear empties it. getSignatureBitmap renders the same path into a transparent
 * bitmap of the view's size, or returns null while nothing is drawn or the view has no size yet.
 */
package com.evtelin.signature.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hand-drawn signature: finger strokes in one colour (black by default).
 */
public class SignatureView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float lastX;
    private float lastY;
    private boolean hasDrawn;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // The width is 3 dp in pixels, so at density 2 the stroke is 6 px wide.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the stroke.
                getParent().requestDisallowInterceptTouchEvent(true);
                // A down only starts a new sub-path at the touch point, so a tap with no move
                // leaves hasDrawn false and draws nothing.
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Smooths the line by curving through the previous point toward the midpoint of
                // the previous and current points. For example, last (10,10) and now (20,30) ends
                // the curve at (15,20).
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                hasDrawn = true;
                invalidate();
                break;
            default:
                break;
        }
        // Saved after every action, down included, so the next move curves on from this point.
        lastX = x;
        lastY = y;
        return true;
    }

    public void clear() {
        path.reset();
        hasDrawn = false;
        invalidate();
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * The strokes on a transparent background, view-sized; null when nothing has been drawn.
     */
    public Bitmap getSignatureBitmap() {
        // Width or height is 0 before layout, and createBitmap rejects a zero size.
        if (!hasDrawn || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawPath(path, paint);
        return bitmap;
    }
}
