/*
 * Turns a data value, the phone number, into a bitmap over HTTP for the worker's background load;
 * every failure gives null so the view keeps its placeholder. The server address is read on each
 * call, so a change takes effect at the next load.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a number's profile picture from the profile picture server (the base url and the
 * number); none while there is no server or it has no picture for the number.
 */
public final class ImageFetcher extends ImageWorker {

	public ImageFetcher(Context context) {
		super(context);
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		String base = SIPProvider.getInstance().profilePictureBaseUrl;
		// An empty base url means there is no server to ask, so no request is made.
		if (base.isEmpty()) {
			return null;
		}
		try {
			// The number is encoded as one path segment, so a number "+15550100" is requested as
			// the base url followed by "/%2B15550100".
			HttpURLConnection connection = (HttpURLConnection) new URL(base + "/"
					+ Uri.encode(String.valueOf(data))).openConnection();
			// Any status other than 200 means no picture, and the body is not read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				// decodeStream gives null when the body is not an image; the stream is closed
				// either way.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e("ImageFetcher", "No picture for " + data + ": " + e);
			return null;
		}
	}
}
