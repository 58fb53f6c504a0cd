// Stand-in for Android Image Cropper's CropImageView: shows the image fitted to the view with the
// crop rectangle (10% in from each edge at first); a drag selects a new rectangle from where it
// starts to where it ends.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {
    public enum Guidelines { ON }

    private final Bitmap bitmap;
    private final boolean guidelines;
    private final RectF crop; // in image pixels
    private final Matrix matrix = new Matrix(), inverse = new Matrix();
    private final Paint paint = new Paint();
    private float downX, downY;

    public CropImageView(Context context, Bitmap bitmap, boolean guidelines) {
        super(context);
        this.bitmap = bitmap;
        this.guidelines = guidelines;
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        crop = new RectF(w * 0.1f, h * 0.1f, w * 0.9f, h * 0.9f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        matrix.invert(inverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, null);
        RectF r = new RectF();
        matrix.mapRect(r, crop);
        canvas.drawRect(r, paint);
        if (guidelines) {
            for (int i = 1; i < 3; i++) {
                float x = r.left + r.width() * i / 3, y = r.top + r.height() * i / 3;
                canvas.drawLine(x, r.top, x, r.bottom, paint);
                canvas.drawLine(r.left, y, r.right, y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        p[0] = Math.max(0, Math.min(bitmap.getWidth(), p[0]));
        p[1] = Math.max(0, Math.min(bitmap.getHeight(), p[1]));
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = p[0];
            downY = p[1];
        } else if (Math.abs(p[0] - downX) >= 1 && Math.abs(p[1] - downY) >= 1) {
            crop.set(Math.min(downX, p[0]), Math.min(downY, p[1]), Math.max(downX, p[0]), Math.max(downY, p[1]));
            invalidate();
        }
        return true;
    }

    public Bitmap getCroppedImage() {
        Rect r = new Rect();
        crop.round(r);
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }
}
