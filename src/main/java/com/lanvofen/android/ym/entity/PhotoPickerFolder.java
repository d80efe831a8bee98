/*
 * Picker folder with a name, path, cover image and image list. Equality depends only on path
 * through TextUtils.equals, which also counts two null paths as equal.
 */
package com.lanvofen.android.ym.entity;

import android.text.TextUtils;

import java.util.List;

/****************************************************
 * @logo 图片目录
 ****************************************************/
public class PhotoPickerFolder {
    public String name;
    public String path;
    public PhotoPickerImage cover;
    public List<PhotoPickerImage> images;

    @Override
    public boolean equals(Object o) {
        try {
            // A non-PhotoPickerFolder argument throws ClassCastException here; the exception is
            // logged, and the fallback is Object identity.
            PhotoPickerFolder other = (PhotoPickerFolder) o;
            return TextUtils.equals(other.path, path);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }
}
