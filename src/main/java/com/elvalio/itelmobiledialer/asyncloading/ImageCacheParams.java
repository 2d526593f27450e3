/*
 * Holds the two settings fixed when an ImageCache is made: its disk directory and its memory limit
 * in kilobytes.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import java.io.File;

/**
 * Where an ImageCache keeps its files and how much memory its bitmaps may take.
 */
public final class ImageCacheParams {
	public final File diskCacheDir;
	public final int memCacheSizeKb;

	public ImageCacheParams(File diskCacheDir, int memCacheSizeKb) {
		this.diskCacheDir = diskCacheDir;
		this.memCacheSizeKb = memCacheSizeKb;
	}
}
