/*
 * Shows one image centered at a uniform scale, from a resource Drawable or from a Uri decoded into
 * a down-sampled Bitmap. setImage drops the previous image, records the saved scale and
 * invalidates. onDraw then asks scaleFor for a scale built from the minimum scale type, minScale
 * and the saved scale, and places the image from the current view size on every draw.
 */
package com.lanvofen.android.ym.view.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.InputStream;

/**
 * 大图查看控件：按采样率解码图片，居中显示，缩放不小于最小比例
 */
public class SubsamplingScaleImageView extends View {

    private static final String TAG = "SubsamplingScaleImageView";
    /** 最小缩放类型：整图显示在控件内 */
    public static final int SCALE_TYPE_CENTER_INSIDE = 1;
    /** 最小缩放类型：填满控件 */
    public static final int SCALE_TYPE_CENTER_CROP = 2;
    /** 最小缩放类型：只用 setMinScale 给出的比例 */
    public static final int SCALE_TYPE_CUSTOM = 3;
    private static final int MAX_DECODE_SIZE = 2048;

    private int minimumScaleType = SCALE_TYPE_CENTER_INSIDE;
    /**
     * 0 means no floor, and SCALE_TYPE_CUSTOM then falls back to center-inside in scaleFor.
     */
    private float minScale = 0f;
    private float stateScale = 0f;

    private Bitmap bitmap;
    private Drawable drawable;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public SubsamplingScaleImageView(Context context) {
        super(context);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setMinimumScaleType(int scaleType) {
        this.minimumScaleType = scaleType;
        invalidate();
    }

    public final void setMinScale(float minScale) {
        this.minScale = minScale;
        invalidate();
    }

    public final void setImage(ImageSource imageSource) {
        setImage(imageSource, null);
    }

    public final void setImage(ImageSource imageSource, ImageViewState state) {
        stateScale = state == null ? 0f : state.getScale();
        // Both are cleared first, so a failed Uri decode leaves no image and hasImage returns
        // false.
        bitmap = null;
        drawable = null;
        if (imageSource.getResource() != null) {
            drawable = getResources().getDrawable(imageSource.getResource());
        } else {
            bitmap = decode(imageSource.getUri());
        }
        invalidate();
    }

    public boolean hasImage() {
        return bitmap != null || drawable != null;
    }

    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, opts);
            in.close();
            int sample = 1;
            // Doubles the sample until both sides fit: for 5000x3000, 1 gives 5000 and 2 gives
            // 2500, which are too large, while 4 gives 1250x750, so sample is 4.
            while (opts.outWidth / sample > MAX_DECODE_SIZE || opts.outHeight / sample > MAX_DECODE_SIZE) {
                sample *= 2;
            }
            // New options clear inJustDecodeBounds for the real decode, and the stream is reopened
            // because the first pass consumed it.
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            in = getContext().getContentResolver().openInputStream(uri);
            Bitmap bmp = BitmapFactory.decodeStream(in, null, opts);
            in.close();
            return bmp;
        } catch (Exception e) {
            Log.w(TAG, "Failed to decode " + uri, e);
            return null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int vw = getWidth();
        int vh = getHeight();
        if (vw == 0 || vh == 0) {
            return;
        }
        if (drawable != null) {
            // A Drawable reporting no intrinsic size (non-positive) is sized as the view, so the
            // scale stays finite.
            int dw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : vw;
            int dh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : vh;
            float scale = scaleFor(dw, dh, vw, vh);
            int w = (int) (dw * scale);
            int h = (int) (dh * scale);
            // Centers the scaled bounds: for a 1080x1920 view and a 200x100 drawable with
            // center-inside, the scale is 5.4, giving 1080x540 and bounds (0, 690, 1080, 1230).
            drawable.setBounds((vw - w) / 2, (vh - h) / 2, (vw + w) / 2, (vh + h) / 2);
            drawable.draw(canvas);
        } else if (bitmap != null) {
            float scale = scaleFor(bitmap.getWidth(), bitmap.getHeight(), vw, vh);
            matrix.reset();
            matrix.postScale(scale, scale);
            // The translate is posted after the scale so it stays in view pixels; applied first,
            // it would be scaled too.
            matrix.postTranslate((vw - bitmap.getWidth() * scale) / 2f, (vh - bitmap.getHeight() * scale) / 2f);
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    private float scaleFor(int sw, int sh, int vw, int vh) {
        float scale;
        // Center-crop takes the larger ratio so the image covers the view: for a 1000x1000 view
        // and a 2000x500 image, max(0.5, 2) = 2.
        if (minimumScaleType == SCALE_TYPE_CENTER_CROP) {
            scale = Math.max(vw / (float) sw, vh / (float) sh);
        } else if (minimumScaleType == SCALE_TYPE_CUSTOM && minScale > 0) {
            scale = minScale;
        } else {
            scale = Math.min(vw / (float) sw, vh / (float) sh);
        }
        // A saved scale can only enlarge the computed one.
        if (stateScale > scale) {
            scale = stateScale;
        }
        // minScale is a floor for every scale type.
        return Math.max(scale, minScale);
    }
}
