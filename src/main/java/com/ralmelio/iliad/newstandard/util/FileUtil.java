/*
 * Small file helpers on java.io: a folder under the external storage's "iliad" folder, a recursive
 * delete, and a stream copy that reports failure as false.
 */
package com.ralmelio.iliad.newstandard.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
	/** The folder path in the app's folder on the external storage, created. */
	public static File generateMySdFilePath(String path) {
		File dir = new File(new File(Environment.getExternalStorageDirectory(), "iliad"), path);
		// mkdirs does nothing when the folder already exists, so the call can repeat.
		dir.mkdirs();
		return dir;
	}

	/** Deletes the file, or the folder with all it holds. */
	public static void deletefile(String path) {
		File file = new File(path);
		// listFiles gives null for a plain file or a missing path, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deletefile(child.getAbsolutePath());
			}
		}
		// Runs after the children are gone, since a folder is only deleted when it is empty.
		file.delete();
	}

	/** Copies the picture file src to dest; false when it could not. */
	public static boolean copyPicture(String src, String dest) {
		try {
			InputStream in = new FileInputStream(src);
			try {
				OutputStream out = new FileOutputStream(dest);
				try {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			// Any open, read or write error, a missing src included, gives false.
			return false;
		}
	}
}
