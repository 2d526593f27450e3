/*
 * Maps a uri returned by a file picker to a file system path: file uris give their path directly,
 * content uris are asked for their MediaStore data column, and any other scheme or a failed lookup
 * gives null.
 */
package com.elvalio.itelmobiledialer.afilechooser;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns the uri of a picked file into a path on disk.
 */
public final class FileChooserUtils {

	/**
	 * Only static methods are used, so no instance is made.
	 */
	private FileChooserUtils() {
	}

	/** The path of a file uri, or the _data column of a content uri; null when neither holds. */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (!"content".equalsIgnoreCase(uri.getScheme())) {
			return null;
		}
		// Only the data column is requested, so the cursor's column 0 is that path.
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// A uri with no row gives null; the finally block closes the cursor even if reading
			// throws.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
