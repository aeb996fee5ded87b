/*
 * The first call writes a random UUID to a file in the app's files directory. Every later call
 * reads it back once and caches it in a static field. The method is synchronized, so concurrent
 * first calls in one process do not race.
 */
package com.dralatix.analytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

import android.content.Context;

/**
 * The id of this installation: a UUID made on the first call and kept in the app's files.
 */
public class Installation {

	private static final String INSTALLATION = "INSTALLATION";
	private static String sID = null;

	public synchronized static String id(Context context) {
		if (sID == null) {
			File installation = new File(context.getFilesDir(), INSTALLATION);
			try {
				if (!installation.exists()) {
					FileOutputStream out = new FileOutputStream(installation);
					out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
					out.close();
				}
				RandomAccessFile in = new RandomAccessFile(installation, "r");
				byte[] bytes = new byte[(int) in.length()];
				in.readFully(bytes);
				in.close();
				sID = new String(bytes, "UTF-8");
			} catch (IOException e) {
				// I/O failures surface as unchecked exceptions and leave sID null, so the next
				// call tries again.
				throw new RuntimeException(e);
			}
		}
		return sID;
	}
}
