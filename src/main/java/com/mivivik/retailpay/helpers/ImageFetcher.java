package com.mivivik.retailpay.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.mivivik.retailpay.data.entities.UserSession;
import com.mivivik.retailpay.singletons.Globals;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Product pictures, kept as JPEG files named image_&lt;id&gt;.jpg in the "images" folder of the
 * app's files directory. A negative id is a picture taken on this device and not uploaded yet, so
 * the file is the only copy; a positive id is the server's picture, fetched from images/{id} the
 * first time and served from the file afterwards. Id 0 means no picture.
 */
public class ImageFetcher {

	private final int mImageId;
	private final ImageView mTarget;

	public ImageFetcher(int imageId, ImageView target) {
		mImageId = imageId;
		mTarget = target;
	}

	private File getFile() {
		File dir = new File(mTarget.getContext().getFilesDir(), "images");
		dir.mkdirs();
		return new File(dir, "image_" + mImageId + ".jpg");
	}

	/**
	 * Loads the picture off the main thread and shows it in the target on the main thread. Nothing
	 * happens for id 0 or when there is no picture.
	 */
	public void start() {
		if (mImageId == 0) return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] bytes = readBitmap();
				final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				if (bitmap == null) return;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						mTarget.setImageBitmap(bitmap);
					}
				});
			}
		}).start();
	}

	/**
	 * The stored JPEG bytes, fetched from the server first for a positive id that is not stored
	 * yet. Empty when there is no picture.
	 */
	public byte[] readBitmap() {
		File file = getFile();
		try {
			if (!file.exists() && mImageId > 0) {
				saveBitmap(download());
			}
			return Utils.getFileAsByteArray(file);
		} catch (IOException e) {
			Utils.out("Image " + mImageId + " not available: " + e);
			return new byte[0];
		}
	}

	public void saveBitmap(byte[] jpegBytes) throws IOException {
		OutputStream out = new FileOutputStream(getFile());
		try {
			out.write(jpegBytes);
		} finally {
			out.close();
		}
	}

	private byte[] download() throws IOException {
		URL url = new URL(Globals.getSettings().getServerUrl() + "images/" + mImageId);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			UserSession session = Globals.getUserSession();
			if (session != null && session.getAuthToken() != null) {
				conn.setRequestProperty("Authorization", "Bearer " + session.getAuthToken());
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			return Utils.readFully(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}
}
