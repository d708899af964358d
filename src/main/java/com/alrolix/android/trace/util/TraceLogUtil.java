/*
 * Writes a string to a file inside a directory, creating the directory first, and reports the
 * outcome as a boolean instead of throwing.
 */
package com.alrolix.android.trace.util;

import java.io.File;
import java.io.FileOutputStream;

public class TraceLogUtil {

	public static boolean saveTraceLog(String savePath, String fileName, String json, boolean append) {
		boolean success = false;
		try {
			File dirFile = new File(savePath);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			File file = new File(savePath + File.separator + fileName);
			FileOutputStream fOut = new FileOutputStream(file, append);
			try {
				// Null json writes zero bytes; with append false the file is still created or
				// truncated. The text is encoded with the platform default charset.
				byte[] bytes = (json == null ? "" : json).getBytes();
				fOut.write(bytes);

				fOut.flush();
			} finally {
				fOut.close();
			}

			success = true;

		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

}
