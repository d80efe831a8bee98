/*
 * Compresses and inflates byte arrays in the zlib format with java.util.zip.
 */
package com.lanvofen.commcenter.utils;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib-wrapped deflate of message bodies.
 */
public class ZLibUtils {

	public static byte[] compress(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		// finish marks the input complete; without it finished() never turns true and this loop
		// would not end.
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 16);
		byte[] buf = new byte[1024];
		while (!deflater.finished()) {
			int n = deflater.deflate(buf);
			out.write(buf, 0, n);
		}
		deflater.end();
		return out.toByteArray();
	}

	/** Returns null when the data is not a zlib stream. */
	public static byte[] decompress(byte[] data) {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2 + 16);
		byte[] buf = new byte[1024];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				// No output while the inflater wants more input or a dictionary means truncated or
				// dictionary-bound data; returning null stops an endless loop.
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					return null;
				}
				out.write(buf, 0, n);
			}
		} catch (DataFormatException e) {
			e.printStackTrace();
			return null;
		} finally {
			// end frees the native zlib memory on every path.
			inflater.end();
		}
		return out.toByteArray();
	}
}
