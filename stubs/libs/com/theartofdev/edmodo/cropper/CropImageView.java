// Stand-in for Android Image Cropper's com.theartofdev.edmodo.cropper.CropImageView: the view that
// shows the image to crop. It fits the image into the view, frames the crop area (the whole image:
// no aspect ratio is asked for) and, with Guidelines.ON, draws lines at its thirds; getCroppedImage
// returns the framed area.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

public class CropImageView extends View {

    public enum Guidelines {
        ON
    }

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final RectF shownFrame = new RectF();
    private final Rect cropRect = new Rect();
    private Bitmap bitmap;
    private Guidelines guidelines;

    public CropImageView(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics()));
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setColor(0xAAFFFFFF);
        guidePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()));
    }

    void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }

    boolean hasImage() {
        return bitmap != null;
    }

    Bitmap getCroppedImage() {
        return Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Fit the whole image into the view, centred.
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        float dx = (getWidth() - bitmap.getWidth() * scale) / 2;
        float dy = (getHeight() - bitmap.getHeight() * scale) / 2;
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);

        shownFrame.set(cropRect);
        matrix.mapRect(shownFrame);
        canvas.drawRect(shownFrame, framePaint);
        if (guidelines == Guidelines.ON) {
            for (int i = 1; i < 3; i++) {
                float x = shownFrame.left + shownFrame.width() * i / 3;
                float y = shownFrame.top + shownFrame.height() * i / 3;
                canvas.drawLine(x, shownFrame.top, x, shownFrame.bottom, guidePaint);
                canvas.drawLine(shownFrame.left, y, shownFrame.right, y, guidePaint);
            }
        }
    }
}
