package com.lanvofen.android.ym.view.subscaleview.decoder;

/**
 * Factory that creates decoder instances.
 */
public interface DecoderFactory<T> {

    /**
     * Creates a decoder.
     *
     * @return a new instance of your decoder.
     * @throws IllegalAccessException if the decoder cannot be accessed.
     * @throws InstantiationException if the decoder cannot be instantiated.
     */
    T make() throws IllegalAccessException, InstantiationException;

}
