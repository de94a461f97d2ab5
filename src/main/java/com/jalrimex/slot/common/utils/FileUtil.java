/*
 * Reads a whole asset into a String through a 4 KB buffer, closing the stream on every path.
 */
package com.jalrimex.slot.common.utils;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

	/**
	 * assets 中文件的全部文本（UTF-8）
	 */
	public static String getFromAssets(AssetManager assets, String name) throws IOException {
		try (InputStream in = assets.open(name)) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int len;
			// Stops at end of stream, when read returns -1.
			while ((len = in.read(b)) > 0) {
				buf.write(b, 0, len);
			}
			// Bytes are decoded only at the end, so a multi-byte UTF-8 character split across two
			// reads is still read whole.
			return buf.toString("UTF-8");
		}
	}
}
