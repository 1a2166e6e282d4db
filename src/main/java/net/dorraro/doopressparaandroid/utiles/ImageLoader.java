/*
 * Fetches and decodes each image on its own thread, then sets it on the main looper. Each view's
 * tag records the URL it last asked for, and a bitmap is applied only if the tag still matches.
 */
package net.dorraro.doopressparaandroid.utiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Loads images from their URLs into ImageViews off the UI thread. */
public class ImageLoader {
	private final Handler handler;

	public ImageLoader(Context context) {
		// The handler is bound to the main looper so that bitmaps are set on the UI thread.
		this.handler = new Handler(context.getMainLooper());
	}

	public void cargarImagen(String url, ImageView imageView) {
		// A recycled grid cell shows only the image that it asked for last.
		imageView.setTag(url);
		// Cleared first so that a recycled cell does not show the previous cover while the new one
		// loads.
		imageView.setImageBitmap(null);
		new Thread(() -> {
			try (InputStream in = new URL(url).openStream()) {
				// decodeStream returns null for data it cannot decode, which leaves the view
				// empty.
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				handler.post(() -> { if (url.equals(imageView.getTag())) imageView.setImageBitmap(bitmap); });
			} catch (IOException e) {
				Log.e("ImageLoader", url, e);
			}
		}).start();
	}
}
