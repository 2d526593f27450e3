/*
 * Runs one profile picture upload off the main thread. uploadProfilePicture stores the target view
 * and calls execute with the base url, user name, password and path, in that order; doInBackground
 * reads them as args[0] to args[3]. The background step checks that the file decodes, sends its
 * bytes in a PUT, and only on a 2xx reply copies the file over the own picture file and decodes
 * that copy. onPostExecute then shows the bitmap, or a toast when any step gave null.
 * UploadCompleteReceiver also uses getProfilePictureFile and decodeBitmap on their own.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads the user's profile picture to the profile picture server (a PUT of the image to the base
 * url and the user's name, with the user's name and password), keeps it as the saved profile
 * picture and shows it.
 */
final class ProfilePictureLoader extends AsyncTask<String, Void, Bitmap> {
	private final Context context;
	private ImageView imageView;

	ProfilePictureLoader(Context context) {
		// The application context ties no screen to the running task, and it still serves for the
		// files directory and the toast.
		this.context = context.getApplicationContext();
	}

	/** Starts the upload of the image at path; the view shows it once it is stored. */
	void uploadProfilePicture(String baseUrl, ImageView imageView, String username, String password,
			String path) {
		this.imageView = imageView;
		// An AsyncTask can execute only once, so each upload needs a new loader; the argument
		// order here fixes the args indices below.
		execute(baseUrl, username, password, path);
	}

	@Override
	protected Bitmap doInBackground(String... args) {
		// What is not an image is neither uploaded nor saved over the picture kept before.
		if (BitmapFactory.decodeFile(args[3]) == null) {
			return null;
		}
		try {
			// Uri.encode keeps the user name inside one path segment: user "a b" is appended as
			// "/a%20b".
			HttpURLConnection connection = (HttpURLConnection) new URL(args[0] + "/"
					+ Uri.encode(args[1])).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("PUT");
			// The credentials are user:password in UTF-8, encoded as Base64 with NO_WRAP so that
			// no line break ends up inside the header value.
			connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(
					(args[1] + ":" + args[2]).getBytes("UTF-8"), Base64.NO_WRAP));
			// copy closes both streams, which ends the request body before getResponseCode waits
			// for the reply.
			copy(new FileInputStream(args[3]), connection.getOutputStream());
			// 204 / 100 is 2 and passes; 301 / 100 is 3 and fails, so the picture saved before
			// stays in place.
			if (connection.getResponseCode() / 100 != 2) {
				return null;
			}
			// The own picture file is overwritten only after the server accepted the upload, by
			// reading the source path a second time.
			File saved = getProfilePictureFile(context, null);
			copy(new FileInputStream(args[3]), new FileOutputStream(saved));
			// Decoding the saved copy shows what later readers of that file get; 0, 0 asks for
			// full size.
			return decodeBitmap(saved.getAbsolutePath(), 0, 0);
		} catch (IOException e) {
			// Failures while connecting, sending or saving also end in null, so onPostExecute
			// shows the toast.
			Log.e("ImsStatus", "Upload failed " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap picture) {
		// onPostExecute runs on the main thread, so setting the view's bitmap here is allowed.
		if (picture != null) {
			imageView.setImageBitmap(picture);
		} else {
			Toast.makeText(context, R.string.upload_failed, Toast.LENGTH_SHORT).show();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} finally {
			// Because copy closes both streams, callers pass freshly opened streams they do not
			// use afterwards.
			in.close();
			out.close();
		}
	}

	/** Where the picture of the number is kept; null: the user's own. */
	static File getProfilePictureFile(Context context, String number) {
		// The file sits in the app's private files directory: null gives "own_picture.jpg" and
		// number 123 gives "123_picture.jpg".
		return new File(context.getFilesDir(), (number == null ? "own" : number) + "_picture.jpg");
	}

	/**
	 * The image at path, scaled down by powers of two while it stays at least height x width
	 * (0: full size); null when there is no such image.
	 */
	static Bitmap decodeBitmap(String path, int height, int width) {
		// A missing file returns null before any decoding is tried.
		if (!new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, the first pass only fills outHeight and outWidth and
		// allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Height 400 and width 200 on a 2000x1000 image give 2 (1000x500), then 4 (500x250), and
		// stop because 8 would give 250x125. A 0 for either size skips the loop.
		while (height > 0 && width > 0 && options.outHeight / (options.inSampleSize * 2) >= height
				&& options.outWidth / (options.inSampleSize * 2) >= width) {
			options.inSampleSize *= 2;
		}
		// The second pass decodes the pixels at the chosen sample size.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
