package com.lanvofen.android.ym.view.subscaleview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Interface for image decoding classes.
 */
public interface ImageDecoder {

    /**
     * Decode an image.
     *
     * @param context the current context
     * @param uri     a URI representing the image.
     * @return a decoded bitmap
     */
    Bitmap decode(Context context, Uri uri) throws Exception;

}
