/*
 * Serializable image entry whose path, name and long time are all set in the constructor; equality
 * compares path alone.
 */
package com.lanvofen.android.ym.entity;

import android.text.TextUtils;

import java.io.Serializable;

/****************************************************
 * @logo 图片实体
 ****************************************************/
public class PhotoPickerImage implements Serializable {
    private static final long serialVersionUID = 1L;
    public String path;
    public String name;
    public long time;

    public PhotoPickerImage(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        try {
            PhotoPickerImage other = (PhotoPickerImage) o;
            // Two images with the same path but different names or times compare equal, e.g. both
            // at the same path with time 1 and time 2.
            return TextUtils.equals(this.path, other.path);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }
}
