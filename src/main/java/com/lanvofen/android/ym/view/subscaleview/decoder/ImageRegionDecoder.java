package com.lanvofen.android.ym.view.subscaleview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

/**
 * Interface for region decoding classes.
 */
public interface ImageRegionDecoder {

    /**
     * Initialise the decoder and return the dimensions of the image.
     *
     * @param context the app's current context
     * @param uri     a URI representing the image.
     * @return the dimensions of the image.
     */
    Point init(Context context, Uri uri) throws Exception;

    /**
     * Decode a region of the image.
     *
     * @param sRect      the region to be decoded, in source image coordinates.
     * @param sampleSize sample size for subsampling - 2, for example, means load every other pixel.
     * @return the decoded bitmap.
     */
    Bitmap decodeRegion(Rect sRect, int sampleSize);

    /**
     * @return true if the decoder has been initialised and is ready to decode regions.
     */
    boolean isReady();

    /**
     * Recycle the decoder.
     */
    void recycle();

}
