/*
 * Factory whose createHolder supplies a new holder of the type parameter.
 */
package com.lanvofen.android.ym.banner.adapter;

public interface CBViewHolderCreator<Holder> {
    public Holder createHolder();
}
