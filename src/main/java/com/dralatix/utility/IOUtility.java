/*
 * Stream and file helpers: reading a whole stream as UTF-8 text, unpacking the first zip entry,
 * writing text to a file, copying an asset out to external storage, and copying files or folder
 * trees. All copying goes through one buffered loop. Streams passed in by the caller stay open;
 * streams opened here are closed in finally.
 */
package com.dralatix.utility;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipInputStream;

public class IOUtility {

	/**
	 * Reads the stream to its end as UTF-8 text. The stream is not closed.
	 */
	public static String getStreamContents(Context context, InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		// Decoding once at the end keeps multi-byte characters intact that a buffer boundary would
		// split.
		return out.toString("UTF-8");
	}

	/**
	 * Reads the first entry of a zip stream as UTF-8 text; an empty archive gives "".
	 */
	public static String uncompressStreamContents(Context context, InputStream in) throws IOException {
		// The zip stream wraps the caller's stream and is not closed, so the caller's stream stays
		// open.
		ZipInputStream zip = new ZipInputStream(in);
		String contents = "";
		// Only the first entry is read; later entries are ignored.
		if (zip.getNextEntry() != null) {
			contents = getStreamContents(context, zip);
		}
		return contents;
	}

	/**
	 * Writes the text as UTF-8, creating missing folders and replacing an existing file.
	 */
	public static void writeContentsToFile(String path, String contents) throws IOException {
		File file = new File(path);
		// A bare file name has no parent, so there is no folder to create.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		// FileOutputStream truncates an existing file, so old content longer than the new text
		// does not remain.
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(contents.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/**
	 * Copies an app asset into the DralaTix folder of external storage and returns its path.
	 */
	public static String writeAssetToExternal(Context context, String assetName) throws IOException {
		// The target is a fixed folder on external storage; an existing copy is overwritten.
		File file = new File(Environment.getExternalStorageDirectory().getPath() + "/DralaTix/" + assetName);
		file.getParentFile().mkdirs();
		InputStream in = context.getAssets().open(assetName);
		OutputStream out = new FileOutputStream(file);
		try {
			copy(in, out);
		} finally {
			in.close();
			out.close();
		}
		return file.getAbsolutePath();
	}

	/**
	 * Copies a file, or a folder with everything in it, to the target path.
	 */
	public static void copyFileOrDirectory(File src, File dst) throws IOException {
		if (src.isDirectory()) {
			dst.mkdirs();
			String[] children = src.list();
			// list() returns null for an unreadable folder, which then copies as an empty folder.
			for (int i = 0; children != null && i < children.length; i++) {
				copyFileOrDirectory(new File(src, children[i]), new File(dst, children[i]));
			}
		} else {
			// An existing target file is overwritten.
			InputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(dst);
			try {
				copy(in, out);
			} finally {
				in.close();
				out.close();
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int length;
		// Only -1 marks the end; a read of 0 bytes simply loops again.
		while ((length = in.read(buffer)) != -1) {
			out.write(buffer, 0, length);
		}
	}

}
