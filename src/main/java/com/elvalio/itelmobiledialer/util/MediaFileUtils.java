/*
 * Makes an empty, uniquely named jpg in the public Pictures folder for a camera shot.
 */
package com.elvalio.itelmobiledialer.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Files for pictures taken by the camera.
 */
public final class MediaFileUtils {

	private MediaFileUtils() {
	}

	/** A new, empty file in the shared pictures folder, named after the time it is made. */
	public static File createImageFile() throws IOException {
		File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		folder.mkdirs();
		// createTempFile adds a random part after the time stamp, so two files made in the same
		// second don't collide.
		String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		return File.createTempFile("IMG_" + stamp + "_", ".jpg", folder);
	}
}
