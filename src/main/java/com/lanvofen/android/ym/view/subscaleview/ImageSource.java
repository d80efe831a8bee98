/*
 * Carries one image origin for the scale view: a resource id or a Uri, never both, because each
 * factory passes null for the other field; the view tells them apart by whether getResource
 * returns null.
 */
package com.lanvofen.android.ym.view.subscaleview;

import android.net.Uri;

/**
 * 图片来源：资源 id 或 Uri（file:// 或 content://）
 */
public final class ImageSource {

    private final Uri uri;
    private final Integer resource;

    private ImageSource(Uri uri, Integer resource) {
        this.uri = uri;
        this.resource = resource;
    }

    public static ImageSource resource(int resId) {
        return new ImageSource(null, resId);
    }

    public static ImageSource uri(Uri uri) {
        if (uri == null) {
            throw new NullPointerException("Uri must not be null");
        }
        return new ImageSource(uri, null);
    }

    Uri getUri() {
        return uri;
    }

    Integer getResource() {
        return resource;
    }
}
